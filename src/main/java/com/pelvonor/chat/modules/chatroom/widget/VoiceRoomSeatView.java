/*
 * Drives the seat grid of a voice chat room: it binds server seat lists to seat views, turns seat
 * taps into menus and HTTP requests, and keeps speaking animations in step with audio levels. A
 * fresh seat list arrives through updateMicList, which sets up the host seat and host video, binds
 * each seat, records it in seat_map and restarts the per-seat animation loops. seat_map is the
 * shared state that the click handlers, the kick and mute lookups and the audio callbacks all
 * read. Speaking animations come by two routes: volume callbacks checked against
 * AGORA_SOUND_LEVEL, or handler loops that poll sound levels every second against SOUND_LEVEL.
 * Both routes arm a per-seat timer that later clears the animation, and release must run at
 * teardown so the loops stop.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.Room_User_Info;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.module.UserInfoPopListener;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.InviteToTalkDialog;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ChatBackgroundActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements VoiceRoomSeatClickListener so the seat layout reports taps and long taps on the host
 * seat and audience seats here. The close button is wired to noDoubleClickListener rather than to
 * onClick. The context field and the getLayoutId/initView hooks come from CustomBaseViewRelative.
 */
public class VoiceRoomSeatView extends CustomBaseViewRelative implements View.OnClickListener, VoiceRoomSeatLayout.VoiceRoomSeatClickListener {
    public static final String TAG = "VoiceRoomSeatView";
    private VoiceRoomSeatLayout seatLayout;
    /**
     * Maps seat number to the latest SeatData. It is taken once at construction from getSeatMap(),
     * which returns the helper's map, or a fresh empty HashMap when no helper exists yet.
     * setTalkList writes entries and clearSeatMap empties the map. Clicks, kick lookups and audio
     * callbacks read it, and a tap on a seat with no entry does nothing.
     */
    Map<Integer, TalkUserList.SeatData> seat_map = getSeatMap();
    /**
     * Created with the no-argument Handler constructor, so it posts to the Looper of the thread
     * that constructs the view. Every animation loop and switch-off timer runs through it.
     */
    private MyHandler handler = new MyHandler();
    /**
     * Room id, set in init from RoomStateInfo. Owner checks compare it with the logged-in user id,
     * so until init runs it keeps the default 0.
     */
    private long room_id;
    /**
     * Called when the user taps their own seat or, as owner, the host seat. It is dereferenced
     * directly, so it must be set through setRoomMyHandleListener before such taps arrive.
     */
    private RoomMyHandleListener mRoomMyHandleListener;

    /**
     * Threshold for the int volume passed to updateAudioVolumeIndication. A seat lights only when
     * the volume is strictly above this value.
     */
    private static final float AGORA_SOUND_LEVEL = 28;// 声网音量阈值
    /**
     * Threshold for the sound levels that the handler loops poll from RoomManager. A level must be
     * strictly greater than this to light a seat.
     */
    private static final float SOUND_LEVEL = 5;// 音量阈值

    /**
     * Handler codes: 100 loops the user's own seat, and 100 + seat loops a remote seat (seat 3
     * gives 103). 110 loops the owner's own capture level and 111 polls the host stream. A
     * separate range, 200 + seat, holds the timers that switch a seat's animation off.
     */
    private static final int MESSAGE_PUBLISH_QUALITY_UPDATE = 100;// 自己
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_1 = 101;// 别人
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_2 = 102;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_3 = 103;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_4 = 104;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_5 = 105;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_6 = 106;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_7 = 107;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_8 = 108;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_9 = 109;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_HOST = 111;
    private static final int MESSAGE_PUBLISH_QUALITY_UPDATE_HOST = 110;

    /**
     * Period of every polling loop in milliseconds, and also the interval given to the
     * close-button NoDoubleClickListener.
     */
    private static final int REFRESH_ANIM_INTERVAL = 1000;
    /**
     * Delay before a lit seat is switched off on the polling route. Each later reading above
     * SOUND_LEVEL pushes the switch-off back by this amount.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED = 1500;
    /**
     * The same switch-off delay, used on the volume-callback route.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED_AGORA = 1200;

    private DragonBall2 dragonBall;

    public VoiceRoomSeatView(Context context) {
        super(context);
    }

    public VoiceRoomSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voice_room_seat_view;
    }


    @Override
    protected void initView() {
        // Must run before the close button is wired below, because that call passes
        // noDoubleClickListener; before this runs the field is still null.
        initNoDoubleClickListener();
        seatLayout = (VoiceRoomSeatLayout) findViewById(R.id.seat_layout);
        seatLayout.setVoiceRoomSeatClickListener(this);
        findViewById(R.id.close).setOnClickListener(noDoubleClickListener);
        // The owner's user id equals the room id, so the owner sees the host seat as online at
        // once, while others wait for updateMicList. getRoomId returns "0" when there is no
        // RoomManager.
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId())) {
            setMasterOnline(true);
        }
        dragonBall = findViewById(R.id.voiceDragonBall);
        // Each tap builds and shows a new DragonBallHelpDialog.
        dragonBall.setOnClickListener(v -> {
            DragonBallHelpDialog dialog = new DragonBallHelpDialog(context);
            dialog.show();
        });
    }

    private NoDoubleClickListener noDoubleClickListener;
    /**
     * Wraps the close-button handling in NoDoubleClickListener, with REFRESH_ANIM_INTERVAL as its
     * interval. Only the close button's id is acted on.
     */
    private void initNoDoubleClickListener() {
        noDoubleClickListener = new NoDoubleClickListener(REFRESH_ANIM_INTERVAL) {
            @Override
            public void onNoDoubleClick(View v) {
                if (v.getId() == R.id.close) {
                    if (getRoomStateInfo() != null) {
                        // Opens the room menu. The second argument is true when the room id, cast
                        // to int, equals the user id, which gives the owner the anchor items.
                        // Without room state nothing happens.
                        addMenu(getRoomStateInfo().getId(), (int) getRoomStateInfo().getId() == PreferenceManager.getInstance().getUserId());
                    }
                }
            }
        };
    }


    @Override
    public void onClick(View view) {

    }

    /**
     * Prepares the view for a room: it copies rank and exp text into room state, fills the host
     * seat, reveals the layout 60 ms later and asks the helper for this room's mic list. It
     * returns early when there is no room state, and room_id then keeps its previous value.
     */
    public void init() {
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        if (roomStateInfo == null) {
            return;
        }
        room_id = roomStateInfo.getId();
        GiftModel giftModel = new GiftModel();
        giftModel.setRoom_rank(roomStateInfo.getRoom_rank());
        giftModel.setRoom_exp_text(roomStateInfo.getRoom_exp_text());
        // Feeds the room's own rank and exp text back through updateRankAndIntegral. That method
        // writes them into the same RoomStateInfo only when they are non-empty, and for rank only
        // when it is not "0".
        updateRankAndIntegral(giftModel);
        seatLayout.initAnchorSeatUI(roomStateInfo.getAvatar(), roomStateInfo.getNickname());
        // The reveal is posted on the layout, so it runs on the layout's thread after the anchor
        // seat has been filled above.
        seatLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                seatLayout.setVisibility(VISIBLE);
            }
        }, 60);
        // Hands the room id to BaseRoomHelper.getMicList.
        getMicList(roomStateInfo.getId());
    }

    public void closeRoomVoiceOnlineDialog() {
        VoiceRoomOnlineDialog.getInstance().closeDialog();
    }

    /**
     * Resets the view of every seat that has an entry, then empties the map. The resets must come
     * first because the loop needs the keys. A null map is ignored.
     */
    public void clearSeatMap() {
        if (seat_map == null) {
            return;
        }
        for (int seat : seat_map.keySet()) {
            resetSeat(seat);
        }
        seat_map.clear();
    }

    /**
     * Rank is copied into room state only when it is non-empty and not "0", so a "0" never
     * overwrites a known rank. Exp text is copied whenever it is non-empty. Example: rank "0" with
     * exp text "x" updates only the exp text. Without room state nothing is written.
     */
    public void updateRankAndIntegral(GiftModel giftModel) {
        String roomRank = giftModel.getRoom_rank();
        if (!(roomRank == null || roomRank.isEmpty()) && !"0".equals(roomRank)) {
            roomRank = giftModel.getRoom_rank();
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setRoom_rank(roomRank);

            }
        }
        String roomExp = giftModel.getRoom_exp_text();
        if (!(roomExp == null || roomExp.isEmpty())) {
            roomExp = giftModel.getRoom_exp_text();
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setRoom_exp_text(roomExp);

            }
        }

    }


    public void resetMotionView() {

    }


    public void openQueue() {

    }

    /**
     * Marks the queue as closed in the widgets helper. Only while RoomManager reports
     * ROOM_WANT_TALK does it also show the up-mic icon and hide the waiting avatar and icon. It
     * calls through BaseRoomHelper, the voice presenter and the widgets helper directly, so all
     * three must exist.
     */
    public void closeQueue() {
        RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().setOpenQueue(false);
        RoomManager mRoomManager = RoomController.getInstance().getRoomManager();
        if (mRoomManager != null && mRoomManager.getRoomStateType() == RoomStateType.ROOM_WANT_TALK) {
            RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.VISIBLE);
            RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(View.GONE);
            RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(View.GONE);
        }

    }

    public void roomUpdate(RoomUpdate roomUpdate) {

    }

    public void setMotion(String type, String room_id, String data) {

    }

    /**
     * Seat views belong to VoiceRoomSeatLayout; this only looks one up by seat number.
     */
    private VoiceRoomSeat getSeatView(int seatNum) {
        return seatLayout.getSeatView(seatNum);
    }


    /**
     * Entry point for a fresh seat list. It applies the queue flag and updates the host seat's
     * online look, for non-owners only, since initView already set it for the owner. It then
     * chooses the host video and binds the seats. Room state must exist, because getQueue is
     * called on it directly.
     */
    public void updateMicList(List<TalkUserList.TalkUser> talkUserList, List<TalkUserList.SeatData> seatDataList, boolean is_master_online, boolean is_master_video) {
        // A queue value of 1 calls openQueue; any other value calls closeQueue.
        if (getRoomStateInfo().getQueue() == 1) {
            openQueue();
        } else {
            closeQueue();
        }
        if (!TextUtils.equals(String.valueOf(PreferenceManager.getInstance().getUserId()), getRoomId())) {
            setMasterOnline(is_master_online);
        }
        // setHostIcon must run before setTalkList, because setTalkList then checks whether the
        // host video ended up as the playing stream.
        setHostIcon(is_master_online, is_master_video);
        setTalkList(talkUserList, seatDataList, is_master_online, is_master_video);
    }

    /**
     * Picks the video stream for the host. With the host online on video there are four cases:
     * host stream playing and own preview hidden does nothing; host stream playing with own
     * preview shown reactivates the host stream; the owner publishing and showing own video does
     * nothing; anything else activates the host stream. With the host on voice only or offline, a
     * different or missing current stream leads to activation, and an already playing host stream
     * goes to switchVideoPlay with false.
     */
    private void setHostIcon(boolean is_master_online, boolean is_master_video) {
        String host_stream_id = getHostStreamId();
        String host_uid = getHostUid();
        if (is_master_online) {
            if (is_master_video) { // 房主视频
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    // isEqualsStreamId returns false when either id is empty, so when no video is
                    // playing this is false.
                    boolean isPlayingHostVideo = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), host_stream_id);
                    if (isPlayingHostVideo && !roomManager.isShowPublishingVideo()) {
                        // do nothing
                        return;
                    }
                    if (isPlayingHostVideo && roomManager.isShowPublishingVideo()) {
                        roomManager.activateVideoPlayStream(host_stream_id, false);
                        return;
                    }
                    // 自己是房主且正在显示自己的推流视频
                    if (!isPlayingHostVideo && roomManager.isShowPublishingVideo()
                            && roomManager.isPublishingVideo()
                            && TextUtils.equals(getRoomId(), String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                        // do nothing
                        return;
                    }

                    // Reached when the host stream is not the one playing and the owner-preview
                    // case above did not apply.
                    roomManager.activateVideoPlayStream(host_stream_id, false);
                }
            } else { // 房主语音
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    // The voice-only branch and the offline branch make the same choice: activate
                    // the host stream unless it is already the current video.
                    if (!isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), host_stream_id)) {
                        roomManager.activateVideoPlayStream(host_stream_id, false);
                    } else {
                        roomManager.switchVideoPlay(host_uid, host_stream_id, false);
                    }
                }
            }
        } else { // 房主不在线
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                if (!isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), host_stream_id)) {
                    roomManager.activateVideoPlayStream(host_stream_id, false);
                } else {
                    roomManager.switchVideoPlay(host_uid, host_stream_id, false);
                }
            }
        }

    }

    /**
     * The layout takes the inverse flag, so online=true hides the offline look.
     */
    private void setMasterOnline(boolean is_master_online) {
        seatLayout.showAnchorOffLine(!is_master_online);
    }

    /**
     * Applies seat entries one by one: binds the view, sets remote mute for other users, stores
     * the entry in seat_map and, on the user's own seat, syncs the mic controls. A non-anchor
     * found on no seat then has the mic turned off. If the host video is not the playing stream,
     * any other playing video is stopped, and a user publishing video gets their small preview
     * with the host icon recomputed. Finally the background follows the video state and the
     * animations restart. If either list is null, nothing happens.
     */
    public void setTalkList(List<TalkUserList.TalkUser> talk_user, List<TalkUserList.SeatData> talk_data, boolean is_master_online, boolean is_master_video) {
        if (talk_user == null || talk_data == null) {
            return;
        }
        boolean mine = false;
        for (int i = 0; i < talk_data.size(); i++) {
            TalkUserList.SeatData seatData = talk_data.get(i);
            int seat = seatData.getSeat();
            // getSeatView must return a view for every seat number in the data, because the result
            // is used without a check.
            VoiceRoomSeat voiceRoomSeat = getSeatView(seat);
            voiceRoomSeat.bindData(seatData);

            /**
             * 麦位用户改变, 更新静音状态
             */
            int uid = (int) seatData.getUid();
            boolean mute = seatData.getMute() == 1;
            // Uid 0 marks an empty seat, so no remote stream is touched. The user's own uid is
            // skipped because local audio is handled by setMuteMic.
            if (uid != 0) {
                if (uid != PreferenceManager.getInstance().getUserId()) {
                    muteRemoteAudioStream(String.valueOf(uid), mute);
                }
            }

            // Stored after binding. If a seat number appears twice in the list, the later entry
            // replaces the earlier one.
            seat_map.put(seat, seatData);
            if (uid == PreferenceManager.getInstance().getUserId()) {
                setMuteMic(seat);
                mine = true;
            }
        }
        // Turns the mic off for a non-anchor whom the list no longer places on any seat, for
        // example when every seat now lists other uids.
        if (!RoomController.getInstance().isAnchor() && mine == false) {
            toggleMic(false);
        }
        // Computed after setHostIcon, so it reflects the stream that call just chose.
        boolean isHostVideoPlaying = isHostVideoPlaying();
        if (!isHostVideoPlaying) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                String playingVideoStreamID = roomManager.getCurrentPlayingVideoStreamID();
                if (!TextUtils.isEmpty(playingVideoStreamID)) {
                    // Stops whatever non-host video is playing and clears the record of it. If the
                    // user is publishing video, their small preview is shown and setHostIcon runs
                    // again, which may now hit the owner no-op case or activate the host stream.
                    roomManager.stopPlay(playingVideoStreamID);
                    roomManager.setCurrentPlayingVideoStreamID(null);
                    if (roomManager.isPublishingVideo()) {
                        roomManager.showSmallViewPublish();
                        roomManager.setShowPublishingVideo(true);
                        setHostIcon(is_master_online, is_master_video);
                    }
                }
            }
        }
        // The voice background is shown only when neither the host video nor the helper's own
        // video is playing.
        if (isHostVideoPlaying || isMyVideoPlaying()) {
            hideVoiceRoomBG();
        } else {
            showVoiceRoomBG();
        }
        // Starts or stops each listed seat's animation loop from the same data.
        refreshVoiceAnim(talk_data);

    }

    /**
     * Resets only the seat view; the caller handles the map entry.
     */
    private void resetSeat(int seatNum) {
        VoiceRoomSeat voiceRoomSeat = getSeatView(seatNum);
        voiceRoomSeat.resetSeat();
    }

    /**
     * Switching a seat off also cancels its pending 200 + seat timer, since the seat is already
     * off. Switching on leaves the timers to the caller.
     */
    private void updateSeatMicStatus(int seatNum, boolean isTalking) {
        seatLayout.playAudienceAnim(seatNum, isTalking);
        if (!isTalking) {
            handler.removeMessages(200 + seatNum);
        }
    }

    private void updateHostMicStatus(boolean isTalking) {
        seatLayout.playAnchorAnim(isTalking);
    }

    /**
     * Routes a tap by seat state. A closed seat opens the same menu as a long tap on an empty
     * seat, an occupied seat opens the occupant's popup, and an open empty seat goes to
     * onEmptySeatClicked. A seat with no map entry ignores the tap. Example: seat 4 with close 0
     * and uid 0 goes to onEmptySeatClicked.
     */
    @Override
    public void onAudienceSeatClick(int seatNum) {
        if (seat_map.get(seatNum) != null) {
            if (seat_map.get(seatNum).getClose() == 1) {
                onCloseSeat(seatNum);
            } else {
                if (seat_map.get(seatNum).getUid() != 0) {
                    onSeatClicked(seatNum);
                } else {
                    onEmptySeatClicked(seatNum);
                }
            }
        }
    }


    /**
     * A closed seat is handled as a long tap on an empty seat, so a non-owner sees a menu only
     * when the server reports them as admin.
     */
    private void onCloseSeat(int seatNum) {
        onEmptySeatLongClicked(seatNum);
    }

    /**
     * Long taps skip the closed check. An occupied seat opens the occupant's popup; any other seat
     * with an entry goes to onEmptySeatLongClicked.
     */
    @Override
    public void onAudienceSeatLongClick(int seatNum) {
        if (seat_map.get(seatNum) != null) {
            if (seat_map.get(seatNum).getUid() != 0) {
                onSeatLongClicked(seatNum);
            } else {
                onEmptySeatLongClicked(seatNum);
            }
        }
    }

    /**
     * When the owner taps the host seat, control passes to mRoomMyHandleListener; anyone else sees
     * the host's user popup.
     */
    @Override
    public void onAnchorSeatClick() {
        if (room_id == PreferenceManager.getInstance().getUserId()) {
            mRoomMyHandleListener.onMyClikeHandle();
        } else {
            userOperateHost();
        }
    }


    /**
     * Does the same as a plain tap on an occupied seat.
     */
    private void onSeatLongClicked(int seatNum) {
        long uid = seat_map.get(seatNum).getUid();
        doSeatUser(uid, seatNum);
    }

    /**
     * For non-owners, asks the server for the current user's room rights and shows the seat sheet
     * only when is_admin is above 0. The owner goes straight to onEmptySeatClicked. Sheet items
     * are 1 invite, 2 close or open the seat, and 3 mute or allow the mic, which appears only
     * while the seat is open.
     */
    private void onEmptySeatLongClicked(int seatNum) {
        if (room_id != PreferenceManager.getInstance().getUserId()) {
            // Requests the listed fields, joined by |, with the room context appended. No uid
            // parameter is added here, unlike in doOperaUser.
            String url = ApiUtils.getApiUserInfo("shut_up_state|can_close_seat|can_mute_seat|can_kick|can_shut_up|is_admin&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + room_id);
            FastJsonRequest<Room_User_Info> request = new FastJsonRequest<>(url, Room_User_Info.class,
                    (room_user_info, headers) -> {
                        try {
                            // The seat entry is read again inside the callback because the map can
                            // change while the request is in flight. If the entry is missing, no
                            // sheet is shown.
                            if (room_user_info.getIs_admin() > 0 && seat_map.get(seatNum) != null) {
                                BSheetDialog.Builder builder = BSheetDialog.Builder(getContext());
                                builder.addItem(1, R.string.invite_to_voice_talk);
                                // Item labels follow the seat's current flags, so id 2 reads as
                                // close while the seat is open and as open while it is closed.
                                builder.addItem(2, seat_map.get(seatNum).getClose() == 0 ? R.string.close_seat : R.string.open_seat);
                                if (seat_map.get(seatNum).getClose() == 0) {
                                    builder.addItem(3, seat_map.get(seatNum).getMute() == 0 ? R.string.mute : R.string.allow_mic);
                                }
                                // The item listener is attached after show(), and each handler
                                // reads the seat entry again at the moment of the tap.
                                builder.build().show();
                                builder.setOnItemClickListener(new BSheetDialog.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int id) {
                                        switch (id) {
                                            case 1:
                                                VoiceRoomOnlineDialog voiceRoomOnlineDialog = VoiceRoomOnlineDialog.getInstance();
                                                // Admins invite through the online-user dialog,
                                                // which gets the current talk users and the seat
                                                // number.
                                                voiceRoomOnlineDialog.showOnlineDialog(getContext(), getRoomStateInfo(), (ArrayList) getMicList().getTalk_user(), seatNum);
                                                // When the dialog's view is destroyed, the listener
                                                // is detached first, then the dialog is dismissed
                                                // and the singleton closes it.
                                                voiceRoomOnlineDialog.setOnClickDistoryedViewListener(() -> {
                                                    if (voiceRoomOnlineDialog.getDialog() != null && voiceRoomOnlineDialog.getDialog().isShowing()) {
                                                        voiceRoomOnlineDialog.setOnClickDistoryedViewListener(null);
                                                        voiceRoomOnlineDialog.getDialog().dismiss();
                                                        voiceRoomOnlineDialog.closeDialog();
                                                    }
                                                });
                                                break;
                                            case 2:
                                                // 开关座位
                                                if (seat_map.get(seatNum).getClose() == 0) {
                                                    doRequestCloseSeat(seatNum);
                                                } else {
                                                    doRequestOpenSeat(seatNum);
                                                }
                                                break;
                                            case 3:
                                                if (seat_map.get(seatNum).getMute() == 0) {
                                                    doRequestCloseMic(seatNum);
                                                } else {
                                                    doRequestOpenMic(seatNum);
                                                }
                                                break;
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, error -> MySingleton.showVolleyError(context, error));
            // Volley DefaultRetryPolicy(5000, 3, 1): the first attempt times out at 5000 ms, and
            // with multiplier 1 each retry doubles the timeout, to 10000, 20000 and then 40000 ms,
            // for at most four attempts.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
            MySingleton.getInstance().getRequestQueue().add(request);
        } else {
            onEmptySeatClicked(seatNum);
        }
    }

    private void onSeatClicked(int seatNum) {
        long uid = seat_map.get(seatNum).getUid();
        doSeatUser(uid, seatNum);
    }

    /**
     * The owner gets the seat sheet directly, where invite opens InviteToTalkDialog with the room
     * id and the seat. Anyone else tries to take the seat after the audio permission check. The
     * casts require the context to be a BaseActivity, and a BaseRoomActivity for the owner's
     * invite.
     */
    private void onEmptySeatClicked(int seatNum) {
        if (room_id == PreferenceManager.getInstance().getUserId()) {
            if (seat_map.get(seatNum) != null) {
                BSheetDialog.Builder builder = BSheetDialog.Builder(getContext());
                builder.addItem(1, R.string.invite_to_voice_talk);
                builder.addItem(2, seat_map.get(seatNum).getClose() == 0 ? R.string.close_seat : R.string.open_seat);
                if (seat_map.get(seatNum).getClose() == 0) {
                    builder.addItem(3, seat_map.get(seatNum).getMute() == 0 ? R.string.mute : R.string.allow_mic);
                }
                builder.build().show();
                builder.setOnItemClickListener(new BSheetDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int id) {
                        switch (id) {
                            case 1:
                                // 邀请上麦
                                InviteToTalkDialog inviteToTalkDialog = new InviteToTalkDialog();
                                Bundle args = new Bundle();
                                args.putString("room_id", String.valueOf(room_id));
                                args.putInt("seat", seatNum);
                                inviteToTalkDialog.setArguments(args);
                                inviteToTalkDialog.show(((BaseRoomActivity) context).getSupportFragmentManager(), "voice_invite");
                                break;
                            case 2:
                                // 开关座位
                                if (seat_map.get(seatNum).getClose() == 0) {
                                    doRequestCloseSeat(seatNum);
                                } else {
                                    doRequestOpenSeat(seatNum);
                                }
                                break;
                            case 3:
                                if (seat_map.get(seatNum).getMute() == 0) {
                                    doRequestCloseMic(seatNum);
                                } else {
                                    doRequestOpenMic(seatNum);
                                }
                                break;
                        }
                    }
                });
            }
        } else {
            // If checkAudioPermissions returns false, nothing more happens. The up-mic request
            // passes RECORD_AUDIO on to the helper.
            if (RoomController.checkAudioPermissions((BaseActivity) context)) {
                doUpMicBySeat(PreferenceManager.getInstance().getUserId(), seatNum);
            }
        }
    }

    /**
     * Syncs the local mic with the user's seat. A seat muted by the server disables and unchecks
     * the mic button, and turns the mic off if it was on. Otherwise the button is enabled and,
     * only when the helper records that the user switched the mic on, it is checked and the mic is
     * turned on if it is off. Example: mute 0, isUserMicToggle true and mic off lead to
     * toggleMic(true). A missing entry counts as not muted.
     */
    public void setMuteMic(int seatNum) {
        boolean noMute = isMicOn();
        if (seat_map.get(seatNum) != null && seat_map.get(seatNum).getMute() == 1) {
            onMicEnabled(false);
            onMicChecked(false);
            if (noMute) {
                toggleMic(false);
            }
        } else {
            onMicEnabled(true);
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null && baseRoomHelper.isUserMicToggle()) {
                onMicChecked(true);
                if (!noMute) {
                    toggleMic(true);
                }
            }
        }
    }

    /**
     * Scans seat_map and returns the first seat, in iteration order, whose uid matches; it returns
     * -1 when none does. Uid 0 matches any empty seat.
     */
    public int getUserSeat(long uid) {
        for (Map.Entry entry : seat_map.entrySet()) {
            int key = (int) entry.getKey();
            if (seat_map.get(key).getUid() == uid) {
                return key;
            }
        }
        return -1;
    }

    /**
     * Asks the server to close a seat. Local seat state is not changed here, and showErrorCode
     * handles the JSON reply. The three requests that follow use the same pattern with their own
     * endpoints.
     */
    final void doRequestCloseSeat(int seatNum) {
        String url = ApiUtils.getApiRoomCloseSeat("&id=" + room_id + "&seat=" + seatNum);
        JsonObjectRequest request = new JsonObjectRequest(url, null, (response) -> {
            try {
                MySingleton.showErrorCode(getContext(), response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        // Same retry schedule as above: timeouts of 5000, 10000, 20000 and 40000 ms across at most
        // four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    final void doRequestOpenSeat(int seatNum) {
        String url = ApiUtils.getApiRoomOpenSeat("&id=" + room_id + "&seat=" + seatNum);
        JsonObjectRequest request = new JsonObjectRequest(url, null, (response) -> {
            try {
                MySingleton.showErrorCode(getContext(), response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    final void doRequestCloseMic(int seatNum) {
        String url = ApiUtils.getApiRoomCloseMic("&id=" + room_id + "&seat=" + seatNum);
        JsonObjectRequest request = new JsonObjectRequest(url, null, (response) -> {
            try {
                MySingleton.showErrorCode(getContext(), response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    final void doRequestOpenMic(int seatNum) {
        String url = ApiUtils.getApiRoomOpenMic("&id=" + room_id + "&seat=" + seatNum);
        JsonObjectRequest request = new JsonObjectRequest(url, null, (response) -> {
            try {
                MySingleton.showErrorCode(getContext(), response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Asks for confirmation, then kicks the user. The seat is looked up when Yes is pressed, and a
     * user with no seat yields -1, which keeps the seat out of the request.
     */
    public void doRequestKickOutByList(final long user_id) {
        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setTitle(getString(R.string.kick_out)).setText(getString(R.string.kick_it_out))
                .setYesClickListener(v -> {
                    doRequestKickOut(user_id, getUserSeat(user_id));
                }).show(context);
    }

    /**
     * True when any entry in seat_map holds this uid.
     */
    public boolean isUserOnSeat(long userid) {
        int seat_num = getUserSeat(userid);
        return seat_num != -1;
    }


    /**
     * The seat is appended only when it is above 0, so -1 and seat 0 send just the uid and the
     * room id. On status ok a toast shows, and an open online dialog drops the user. Otherwise
     * err_msg is shown, except when err_code is uid_or_token_err, which shows nothing. Example:
     * uid 7 on seat 3 gives "&uid=7&id=" plus the room id plus "&seat=3".
     */
    private void doRequestKickOut(final long user_id, int seat) {
        String url_param = "&uid=" + user_id + "&id=" + room_id;
        String url = ApiUtils.getApiRoomKick(seat > 0 ? url_param + "&seat=" + seat : url_param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, (jsonObject) -> {
            try {
                if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                    ToastUtils.getInstance().showToast(context, getString(R.string.kick_out_suc), Toast.LENGTH_SHORT).show();
                    if (VoiceRoomOnlineDialog.getInstance().getDialog() != null && VoiceRoomOnlineDialog.getInstance().getDialog().isShowing()) {
                        VoiceRoomOnlineDialog.getInstance().kickUserRefresh(user_id);
                    }
                } else {
                    String err_code = jsonObject.getString("err_code");
                    String err_msg = jsonObject.getString("err_msg");
                    if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                        ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, (error) -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    /**
     * Confirmation step before stopVoice; the title and text are inline strings.
     */
    private void confirmStopVoice(final long user_id) {
        PopConfirmView.getInstance().setTitle("语聊停播").setText("是否停播？").setYesClickListener(v -> {
            stopVoice(user_id);
        }).show(context);
    }


    /**
     * Sends the stop request for this user in this room; showErrorCode handles the reply.
     */
    private void stopVoice(long user_id) {
        String url = ApiUtils.getApiRoomStopVoice("&uid=" + user_id + "&id=" + room_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, (jsonObject) -> {
            try {
                MySingleton.showErrorCode(context, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        // Zero retries, so this request gets a single 5000 ms attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    /**
     * The request carries only the uid and the room id; is_muted only picks the toast text.
     * doOperaUser passes the negation of the current shut-up state, so is_muted names the state
     * after the toggle. Example: a user who is currently muted gets false and the allow-mic toast.
     */
    private void setTempMute(final boolean is_muted, long user_id) {
        String url = ApiUtils.getApiRoomShutUp("&uid=" + user_id + "&id=" + room_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, (jsonObject) -> {
            try {
                if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                    ToastUtils.getInstance().showToast(context, is_muted ? context.getString(R.string.muted) : context.getString(R.string.allow_mic));
                } else {
                    String err_code = jsonObject.getString("err_code");
                    String err_msg = jsonObject.getString("err_msg");
                    if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                        ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * is_admin is the state before the request. True shows the cancel-success toast and removes
     * the user from the online dialog's admins; false shows set-success and calls addAdmin. Errors
     * are handled as in doRequestKickOut.
     */
    private void setAdmin(final boolean is_admin, final long user_id) {
        String url = ApiUtils.getApiRoomSetAdmin("&uid=" + user_id + "&id=" + room_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, (jsonObject) -> {
            try {
                if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                    ToastUtils.getInstance().showToast(context, is_admin ? context.getString(R.string.cancel_manager_suc) : context.getString(R.string.set_manager_suc), Toast.LENGTH_SHORT).show();
                    if (is_admin) {
                        VoiceRoomOnlineDialog.getInstance().removeAdmin(user_id);
                    } else {
                        VoiceRoomOnlineDialog.getInstance().addAdmin();
                    }
                } else {
                    String err_code = jsonObject.getString("err_code");
                    String err_msg = jsonObject.getString("err_msg");
                    if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                        ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Both single-argument entry points lead to the non-queue popup.
     */
    public void showUserInfoPopWindow(long user_id) {
        doOperaUser(user_id);
    }

    public void doOperaUser(final long user_id) {
        doOperaUser(user_id, false);
    }


    /**
     * Fetches the target's profile and rights, then builds a pop menu in this order: nickname
     * header, send gift, homepage, then agree-to-mic in queue mode or invite-to-mic otherwise.
     * After that come the owner-only admin toggle, the mute toggle and kick. Passing one's own id
     * returns at once, with no request.
     */
    public void doOperaUser(final long user_id, final boolean isQueue) {
        if (user_id == PreferenceManager.getInstance().getUserId()) {
            return;
        }
        String url = ApiUtils.getApiUserInfo("nickname|avatar|can_kick|can_shut_up|shut_up_state|is_admin|can_stop_live|can_lock|can_invite_talk&uid=" + user_id + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + room_id);
        FastJsonRequest<Room_User_Info> request = new FastJsonRequest<>(url, Room_User_Info.class,
                (room_user_info, headers) -> {
                    try {
                        PopMenuView popMenuView = PopMenuView.getInstance();
                        // Colours are set before items are added and again just before show(); the
                        // background and line colours passed last are the ones in force when it
                        // shows.
                        popMenuView.setBgColor(R.color.dialog_sign_task_bg);
                        popMenuView.setTextColor(R.color.white);
                        popMenuView.setLineColor(R.color.black30);
                        int width = OtherUtils.dpToPx(30);
                        // The first item shows the nickname and has an empty click handler.
                        popMenuView.addMenu(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, width, 12, OtherUtils.dpToPx(0), R.color.gray_9, room_user_info.getNickname(), v -> {
                        });
                        popMenuView.addMenu(R.color.pink_1, "送礼物", v -> {
                            // Closes the online-list dialog before opening the gift view for this
                            // user.
                            VoiceRoomOnlineDialog.getInstance().closeDialog();
                            showGiftView(user_id, room_user_info.getNickname(), room_user_info.getAvatar());
                        });
                        popMenuView.addMenu("查看TA的个人主页", v -> {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            intent.putExtra("uid", (int) user_id);
                            context.startActivity(intent);
                        });
                        if (isQueue) {
                            if (RoomController.getInstance().isAnchor() || room_user_info.isCan_invite_talk()) {
                                popMenuView.addMenu("同意上麦", v -> {
                                    agreeUserUpMic(user_id);
                                });
                            }
                        } else {
                            // Only users on no seat can be invited, and user_id != room_id leaves
                            // out the owner, whose user id is the room id.
                            if (getUserSeat(user_id) == -1) {
                                if (room_user_info.isCan_invite_talk() && user_id != room_id) {
                                    popMenuView.addMenu("邀请上麦", v -> {
                                        // The sent toast appears before inviteMic runs, so it does
                                        // not wait for any reply.
                                        ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.invitation_has_sent), Toast.LENGTH_LONG).show();
                                        inviteMic(user_id);
                                    });
                                }
                            }
                        }
                        if (room_id == PreferenceManager.getInstance().getUserId()) {
                            // The owner sees set admin or remove admin depending on is_admin, and
                            // setAdmin receives that current state.
                            popMenuView.addMenu(room_user_info.getIs_admin() > 0 ? context.getResources().getString(R.string.remove_admin) : context.getResources().getString(R.string.set_admin), v -> setAdmin(room_user_info.getIs_admin() > 0, user_id));
                        }
                        if (room_user_info.isCan_shut_up()) {
                            boolean is_muted = room_user_info.getShut_up_state() > 0;
                            // The label and the argument come from shut_up_state: a value above 0
                            // counts as muted, so the item offers unmute and passes false.
                            popMenuView.addMenu(is_muted ? "取消禁言" : "禁言", v -> setTempMute(!is_muted, user_id));
                        }
                        if (room_user_info.isCan_kick()) {
                            popMenuView.addMenu("踢出房间", v -> doRequestKickOutByList(user_id));
                        }
                        popMenuView.setBgColor(R.color.voice_room_widget_background_color)
                                .setLineColor(R.color.gray_3)
                                .show(getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public void setRoomMyHandleListener(RoomMyHandleListener roomMyHandleListener) {
        mRoomMyHandleListener = roomMyHandleListener;
    }

    /**
     * Returns when there is no voice presenter. For another user it shows the widgets helper's
     * popup with the seat occupant's nickname and avatar and the seat number, so the entry and its
     * user must be present. For the user's own seat it calls mRoomMyHandleListener.
     */
    private void doSeatUser(final long user_id, final int seat) {
        VoiceRoomPresenter voiceRoomPresenter = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter();
        if (voiceRoomPresenter == null) {
            return;
        }
        if (!(user_id == PreferenceManager.getInstance().getUserId())) {
            voiceRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(String.valueOf(user_id), seat_map.get(seat).getUser().getNickname(), seat_map.get(seat).getUser().getAvatar(), true, new UserInfoPopListener() {
                @Override
                public void onToggleVideo() {

                }

                @Override
                public void onToggleMic() {

                }
            }, seat);
        } else {
            mRoomMyHandleListener.onMyClikeHandle();
        }
    }

    private void userOperateHost() {
        showAnchorUserInfoPop();
    }

    public void hostOperateHost() {
        showAnchorUserInfoPop();
    }

    /**
     * Opens the rank screen with from=2 and the room's rank_config. The cast requires that list to
     * be an ArrayList.
     */
    private void startRoomRankActivity() {
        Intent roomRankActivity = new Intent(context, RankActivity.class);
        roomRankActivity.putExtra("from", 2);
        roomRankActivity.putStringArrayListExtra("rank_config", (ArrayList<String>) getRoomStateInfo().getRank_config());
        context.startActivity(roomRankActivity);
    }

    /**
     * The host popup uses room_id as the host's uid and takes the nickname and avatar from room
     * state.
     */
    private void showAnchorUserInfoPop() {
        RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().showUserInfoPopWindow(String.valueOf(room_id),
                RoomController.getInstance().getRoomManager().getRoomStateInfo().getNickname(),
                RoomController.getInstance().getRoomManager().getRoomStateInfo().getAvatar(),
                true, new UserInfoPopListener() {
                    @Override
                    public void onToggleVideo() {

                    }

                    @Override
                    public void onToggleMic() {

                    }
                });
    }

    /**
     * Returns "0" when there is no RoomManager, so the owner checks then compare the user id with
     * "0".
     */
    private String getRoomId() {
        if (RoomController.getInstance().getRoomManager() == null) {
            return "0";
        }
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    /**
     * Reads room state through RoomManager, which must exist; callers such as init check only the
     * returned state for null.
     */
    final RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }


    private String getHostStreamId() {
        return RoomController.getInstance().getRoomManager().getHostStreamId();
    }

    private String getHostUid() {
        return RoomController.getInstance().getRoomManager().getHostUid();
    }

    /**
     * Does nothing when there is no RoomManager.
     */
    private void setPlayVolume(int playVolume, String streamID) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.setPlayVolume(playVolume, streamID);
        }
    }

    /**
     * Mute is forced on when the user is shielded, so a shielded speaker stays silent even on an
     * unmuted seat. isShieldUserAudio is called before the null check, so a RoomManager is
     * required here.
     */
    private void muteRemoteAudioStream(String uid, boolean mute) {
        boolean isShield = RoomController.getInstance().getRoomManager().isShieldUserAudio(String.valueOf(uid));
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.muteRemoteAudioStream(uid, mute || isShield);
        }
    }

    /**
     * Passes the room id to BaseRoomHelper; the delegates that follow forward their arguments to
     * the same helper.
     */
    public void getMicList(long room_id) {
        RoomController.getInstance().getBaseRoomHelper().getMicList(room_id);
    }

    public void closeUserMic(long uid) {
        RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid);
    }

    public void showGiftView(long touid, String nickname, String avatar) {
        RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().showGiftView(touid, nickname, avatar);

    }

    public TalkUserList getMicList() {
        return RoomController.getInstance().getBaseRoomHelper().getMicList();
    }

    /**
     * Asks the helper to put uid on the seat, naming RECORD_AUDIO as the permission it needs.
     */
    public void doUpMicBySeat(long uid, final int seat) {
        RoomController.getInstance().getBaseRoomHelper().doUpMicBySeat(uid, seat, new String[]{Manifest.permission.RECORD_AUDIO});
    }

    public boolean isMicOn() {
        return RoomController.getInstance().getBaseRoomHelper().isMicOn();
    }

    public void onMicEnabled(boolean enable) {
        RoomController.getInstance().getBaseRoomHelper().onMicEnabled(enable);
    }

    public void onMicChecked(boolean checked) {
        RoomController.getInstance().getBaseRoomHelper().onMicChecked(checked);
    }

    public void toggleMic(boolean checked) {
        RoomController.getInstance().getBaseRoomHelper().toggleMic(checked);
    }

    public void inviteMic(final long uid) {
        RoomController.getInstance().getBaseRoomHelper().inviteMic(uid);
    }

    private void agreeUserUpMic(long uid) {
        RoomController.getInstance().getBaseRoomHelper().agreeUserMic(uid);
    }

    /**
     * With no helper, a new empty map is returned, and writes to it reach nothing else. The two
     * getters below follow the same rule.
     */
    public Map<Integer, TalkUserList.TalkUser> getNewTalkMap() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            return helper.getNewTalkMap();
        } else {
            return new HashMap<>();
        }
    }

    public Map<Integer, TalkUserList.TalkUser> getOldTalkMap() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            return helper.getOldTalkMap();
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Provides seat_map's initial value at construction.
     */
    public Map<Integer, TalkUserList.SeatData> getSeatMap() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            return helper.getSeatMap();
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Stops the user's own speaking loop and clears the light. The owner cancels loop 110 and
     * clears the host seat; anyone else cancels loop 100 and clears each seat that holds their
     * uid.
     */
    public void closeMic() {
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId())) {
            handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
            updateHostMicStatus(false);
        } else {
            for (Map.Entry entry : seat_map.entrySet()) {
                int key = (int) entry.getKey();
                TalkUserList.SeatData seatData = (TalkUserList.SeatData) entry.getValue();
                if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE);
                    updateSeatMicStatus(key, false);
                }
            }
        }
    }

    /**
     * Starts the polling route through the String overload of publishQualityUpdate.
     */
    public void openMic() {
        publishQualityUpdate("");
    }

    /**
     * For each listed seat, a seat that is empty, muted or closed is switched off and its 100 +
     * seat loop cancelled, and the own-seat loop 100 too when it is the user's. A live seat starts
     * loop 100 for the user, or loop 100 + seat for anyone else. Example: seat 2 with uid 9, mute
     * 0 and close 0 starts loop 102 with seat 2's stream id.
     */
    public void refreshVoiceAnim(List<TalkUserList.SeatData> talkDataList) {
        for (int index = 0; index < talkDataList.size(); index++) {
            TalkUserList.SeatData seatData = talkDataList.get(index);
            int seat = seatData.getSeat();
            if (seatData.getUid() == 0 || seatData.getMute() == 1 || seatData.getClose() == 1) {
                updateSeatMicStatus(seat, false);
                if (PreferenceManager.getInstance().getUserId() == seatData.getUid()) {
                    handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE);
                }
                handler.removeMessages(100 + seat);
            } else {
                if (PreferenceManager.getInstance().getUserId() == seatData.getUid()) {
                    publishQualityUpdateForSeat(seat, seatData);
                } else {
                    playQualityUpdateForSeat(seatData.getStream_id(), seat, seatData);
                }
            }
        }
    }

//    -------------------------------声网改造-----------------------------------------
    public void updateAudioVolumeIndication(String uid, int volume) {
        // 本地语音高亮 publish
        if (TextUtils.equals(uid, String.valueOf(PreferenceManager.getInstance().getUserId()))) {
            // The user's own uid goes to the local publish path and any other uid to the remote
            // path; uids are compared as strings.
            publishQualityUpdate(volume);
        } else {
            playQualityUpdate(uid, volume);
        }
    }

    // 展示自己的languageAnimation
    public void publishQualityUpdate(int volume) {
        // 房主
        if (TextUtils.equals(String.valueOf(PreferenceManager.getInstance().getUserId()), getRoomId())) {
            // Owner branch: cancels polling loop 110 so only this volume reading decides the host
            // seat, then lights or clears the seat.
            handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
            if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
                updateHostMicStatus(false);
            } else {
                publishQualityUpdateAnimForHost(volume);
            }
        } else { // 麦上用户
            // A non-owner whose mic is off returns here without touching any seat.
            if (RoomController.getInstance().getBaseRoomHelper() != null && !RoomController.getInstance().getBaseRoomHelper().isMicOn()) { // 本地音频状态
                return;
            }
            // hasSelf records whether any seat holds the user. Each own seat that is open and
            // unmuted gets the mic turned back on when the helper says the user switched it on, or
            // when there is no helper. The seat is then animated from this volume.
            boolean hasSelf = false;
            for (Map.Entry entry : seat_map.entrySet()) {
                // 只展开自己对应的seatNum
                int key = (int) entry.getKey();
                TalkUserList.SeatData seatData = (TalkUserList.SeatData) entry.getValue();
                if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    hasSelf = true;
                    if (seatData.getMute() != 0 || seatData.getClose() != 0) {
                        // don't enable mic
                    } else {
                        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            if (baseRoomHelper.isUserMicToggle()) {
                                if (!isMicOn()) {
                                    toggleMic(true);
                                }
                            }
                        } else if (!isMicOn()) {
                            toggleMic(true);
                        }
                    }
                    publishQualityUpdateAnim(key, seatData, volume);
                }
            }
            // A user on no seat has no mic, so it is turned off.
            if (!hasSelf) {
                toggleMic(false);
            }
        }
    }

    // 手机当前登录的为房主
    private void publishQualityUpdateAnimForHost(int volume) {
        // Example: volume 30 is above 28 and lights the host seat, while 28 clears it. No
        // switch-off timer is set for the host; the next reading decides.
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateHostMicStatus(false);
        } else {
            if (volume > AGORA_SOUND_LEVEL) {
                updateHostMicStatus(true);
            } else {
                updateHostMicStatus(false);
            }
        }
    }

    /**
     * Volume route for the user's own seat: above AGORA_SOUND_LEVEL the seat lights and a timer is
     * armed 1200 ms ahead, otherwise it clears. Example: volume 40 at t=0 lights it and arms 200 +
     * seat for t=1200, and another 40 at t=800 moves that to t=2000.
     */
    private void publishQualityUpdateAnim(int seat, TalkUserList.SeatData seatData, int volume) {
        // 沉默或闭麦就不显示动画
        if (seatData.getMute() == 1 || seatData.getClose() == 1) {
            updateSeatMicStatus(seat, false);
        } else {
            // 本地麦克风未开
            if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
                updateSeatMicStatus(seat, false);
            } else {
                if (volume > AGORA_SOUND_LEVEL) {
                    updateSeatMicStatus(seat, true);
                    handler.removeMessages(200 + seat);
                    handler.sendEmptyMessageDelayed(200 + seat, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED_AGORA);
                } else {
                    updateSeatMicStatus(seat, false);
                }
            }
        }
    }
    // 远端用户的音量回调
    public void playQualityUpdate(String uid, int volume) {
        // Host callback: the host is unmuted unless shielded, because muteRemoteAudioStream ORs in
        // the shield flag.
        if (TextUtils.equals(uid, getHostUid())) { // 房主
            muteRemoteAudioStream(uid, false);
            playQualityUpdateAnimForHost(volume);
            return;
        }
        // Each seat holding this uid is unmuted, unless shielded, and animated. A uid on no seat
        // is muted and logged through MqttReceiver.
        boolean isStreamExist = false;
        for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
            int key = (int) entry.getKey();
            TalkUserList.SeatData seatData = entry.getValue();
            if (TextUtils.equals(uid, String.valueOf(seatData.getUid()))) {
                isStreamExist = true;
                muteRemoteAudioStream(uid, false);
                playQualityUpdateAnim(key, seatData, volume);
            }
        }
        // 不在麦位上的用户静音
        if (!isStreamExist) {
            MqttReceiver.getInstance().showLogMsg("VoiceRoomSeatView setVolume:'0'\nuid:" + uid);
            muteRemoteAudioStream(uid, true);
        }
    }

    /**
     * An empty getHostUid counts as the host being off the mic; otherwise the volume is compared
     * with AGORA_SOUND_LEVEL, with no timer.
     */
    private void playQualityUpdateAnimForHost(int volume) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        String hostUid = roomManager.getHostUid();
        if (TextUtils.isEmpty(hostUid)) { // 房主已下麦
            updateHostMicStatus(false);
        } else {
            if (volume > AGORA_SOUND_LEVEL) {
                updateHostMicStatus(true);
            } else {
                updateHostMicStatus(false);
            }
        }
    }

    /**
     * Remote volume route. It follows the same rules as the own-seat route but has no local mic
     * check.
     */
    private void playQualityUpdateAnim(int seat, TalkUserList.SeatData seatData, int volume) {
        // 静音或闭麦就不显示动画
        if (seatData.getMute() == 1 || seatData.getClose() == 1) {
            updateSeatMicStatus(seat, false);
        } else {
            if (volume > AGORA_SOUND_LEVEL) {
                updateSeatMicStatus(seat, true);
                handler.removeMessages(200 + seat);
                handler.sendEmptyMessageDelayed(200 + seat, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED_AGORA);
            } else {
                updateSeatMicStatus(seat, false);
            }
        }
    }

    /**
     * Polling-route counterpart of publishQualityUpdate(int). The owner starts loop 110. A seated
     * user with the mic on gets the mic re-enabled under the same rules and starts loop 100 for
     * each own seat. A user on no seat has the mic turned off. stream_id is not read.
     */
    public void publishQualityUpdate(String stream_id) {
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId())) {
            publishQualityUpdateForHost();
        } else {
            if (RoomController.getInstance().getBaseRoomHelper() != null && !RoomController.getInstance().getBaseRoomHelper().isMicOn()) { // 本地音频状态
                return;
            }
            boolean mine = false;
            for (Map.Entry entry : seat_map.entrySet()) {
                int key = (int) entry.getKey();
                TalkUserList.SeatData seatData = (TalkUserList.SeatData) entry.getValue();
                if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    mine = true;
                    if (seatData.getMute() != 0 || seatData.getClose() != 0) {
                        // don't enable mic
                    } else {
                        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            if (baseRoomHelper.isUserMicToggle()) {
                                if (!isMicOn()) {
                                    toggleMic(true);
                                }
                            }
                        } else if (!isMicOn()) {
                            toggleMic(true);
                        }
                    }
                    publishQualityUpdateForSeat(key, seatData);
                }
            }
            if (!mine) {
                toggleMic(false);
            }
        }
    }

    /**
     * Cancels loop 110 and, when the mic is on, restarts it at once; MyHandler then repeats it
     * every second.
     */
    private void publishQualityUpdateForHost() {

        handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateHostMicStatus(false);
        } else {
            handler.sendEmptyMessage(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
        }
    }

    /**
     * Polling step for the owner: a level above SOUND_LEVEL lights the host seat, but a low level
     * does not clear it here while the mic is on.
     */
    private void publishQualityUpdateAnimForHost() {
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateHostMicStatus(false);
        } else {
            if (RoomController.getInstance().getRoomManager().getCaptureSoundLevel() > SOUND_LEVEL) {
                updateHostMicStatus(true);
            }
        }
    }

    /**
     * Cancels any running own loop. With the mic off it runs a single check, which clears the
     * seat; otherwise it posts a message carrying the seat and seatData, which MyHandler repeats
     * every second.
     */
    private void publishQualityUpdateForSeat(int seat, TalkUserList.SeatData seatData) {
        handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE);
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            publishQualityUpdateAnim(seat, seatData);// 自己展开动画
        } else {
            Message message = Message.obtain();
            message.what = MESSAGE_PUBLISH_QUALITY_UPDATE;
            Bundle bundle = new Bundle();
            bundle.putInt("seat", seat);
            // The loop keeps using the seatData in this bundle until the loop is cancelled or
            // restarted with new data.
            bundle.putSerializable("seatData", seatData);
            message.obj = bundle;
            handler.sendMessage(message);
        }
    }

    /**
     * Polling step for the user's own seat: a level above SOUND_LEVEL lights the seat and moves
     * its 1500 ms switch-off timer, and a lower level changes nothing, so the timer clears it.
     * Example: level 6 at t=0 and t=1000, then 3 at t=2000, keeps the seat lit until t=2500.
     */
    private void publishQualityUpdateAnim(int seat, TalkUserList.SeatData seatData) {
        // 沉默或闭麦就不显示动画
        if (seatData.getMute() == 1 || seatData.getClose() == 1) {
            updateSeatMicStatus(seat, false);
        } else {
            // 本地麦克风未开
            if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
                updateSeatMicStatus(seat, false);
            } else {
                if (RoomController.getInstance().getRoomManager().getCaptureSoundLevel() > SOUND_LEVEL) {
                    updateSeatMicStatus(seat, true);
                    handler.removeMessages(200 + seat);
                    handler.sendEmptyMessageDelayed(200 + seat, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED);
                }
            }
        }
    }

    /**
     * Stream-id route. The host stream gets volume 100 and restarts loop 111. A seated stream gets
     * volume 100 and its 100 + seat loop. Any other stream is set to volume 0 and logged. streamID
     * must not be null, because equals is called on it.
     */
    public void playQualityUpdate(String streamID) {
        if (streamID.equals(getHostStreamId())) { // 房主
            setPlayVolume(100, streamID);
            handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_HOST);
            handler.sendEmptyMessage(MESSAGE_PLAY_QUALITY_UPDATE_HOST);
            return;
        }
        boolean isStreamExist = false;
        for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
            int key = (int) entry.getKey();
            TalkUserList.SeatData seatData = entry.getValue();
            if (streamID.equals(seatData.getStream_id())) {
                isStreamExist = true;
                setPlayVolume(100, streamID);
                playQualityUpdateForSeat(streamID, key, seatData);
            }
        }
        // 不在麦位上的流音量置零
        if (!isStreamExist) {
            MqttReceiver.getInstance().showLogMsg("VoiceRoomSeatView setVolume:'0'\nstreamID:" + streamID);
            setPlayVolume(0, streamID);
        }
    }

    /**
     * Replaces any running loop for this seat with one that carries the given stream id, seat and
     * data.
     */
    private void playQualityUpdateForSeat(String streamID, int seat, TalkUserList.SeatData seatData) {
        handler.removeMessages(100 + seat);
        Message message = Message.obtain();
        message.what = 100 + seat;
        Bundle bundle = new Bundle();
        bundle.putString("streamID", streamID);
        bundle.putInt("seat", seat);
        bundle.putSerializable("seatData", seatData);
        message.obj = bundle;
        handler.sendMessage(message);
    }

    /**
     * Polling step for a remote seat, using RoomManager's level for the stream. Each reading is
     * logged at verbose level, and the timer rule is the same as for the own seat.
     */
    private void playQualityUpdateAnim(String streamID, int seat,
                                       TalkUserList.SeatData seatData) {
        // 静音或闭麦就不显示动画
        if (seatData.getMute() == 1 || seatData.getClose() == 1) {
            updateSeatMicStatus(seat, false);
        } else {
            float soundLevel = RoomController.getInstance().getRoomManager().getSoundLevelOfStream(streamID);
            Log.v(TAG, "playQualityUpdateAnim: seat: " + seat
                    + " streamID: " + streamID
                    + " soundLevel: " + soundLevel);
            if (soundLevel > SOUND_LEVEL) {
                updateSeatMicStatus(seat, true);
                handler.removeMessages(200 + seat);
                handler.sendEmptyMessageDelayed(200 + seat, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED);
            }
        }
    }

    /**
     * A null or empty host stream id clears the host seat. Otherwise a level above SOUND_LEVEL
     * lights it, and a lower level leaves it unchanged.
     */
    private void playQualityUpdateAnimForHost() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        String hostStreamId = roomManager.getHostStreamId();
        if (hostStreamId == null || hostStreamId.isEmpty()) { // 房主已下麦
            updateHostMicStatus(false);
        } else { // 房主在麦上
            if (RoomController.getInstance().getRoomManager().getSoundLevelOfStream(hostStreamId) > SOUND_LEVEL) {
                updateHostMicStatus(true);
            }
        }
    }

    //    ----------------------------------------------------------------------------------------------------------------------

    private String getString(int id) {
        return context.getString(id);
    }

    /**
     * Cancels every loop and timer. This is needed at teardown, because the loops re-post
     * themselves every second.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Reports the helper's own video state, or false when there is no helper.
     */
    private boolean isMyVideoPlaying() {

        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            return baseRoomHelper.isVideoPlaying();
        }
        return false;
    }

    /**
     * Toggles video on the given seat through the helper: ends it if video is playing, otherwise
     * starts it. clickHostVideoIcon passes -1 for the host.
     */
    public void switchVideo(int seatNum) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            if (baseRoomHelper.isVideoPlaying()) {
                baseRoomHelper.endVideo(seatNum);
            } else {
                baseRoomHelper.startVideo(seatNum);
            }
        }
    }

    /**
     * True only when a RoomManager exists and its current video id equals a non-empty host stream
     * id.
     */
    private boolean isHostVideoPlaying() {
        boolean isHostVideoPlaying = false;
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            String host_stream_id = getHostStreamId();
            isHostVideoPlaying = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), host_stream_id);
        }
        return isHostVideoPlaying;
    }

    /**
     * Returns an empty string when there is no manager; otherwise it returns whatever the manager
     * holds, which may be null.
     */
    private String getCurrentPlayingVideoStreamID() {
        String playingVideoStreamID = "";
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            playingVideoStreamID = roomManager.getCurrentPlayingVideoStreamID();
        }
        return playingVideoStreamID;
    }

    /**
     * Returns null when the map or the entry is missing; an entry can still hold a null or empty
     * stream id.
     */
    private String getStreamIdBySeat(int seat) {
        if (seat_map == null) {
            return null;
        }
        if (seat_map.get(seat) == null) {
            return null;
        }
        return seat_map.get(seat).getStream_id();
    }

    /**
     * An empty seat yields "0", because its uid 0 is turned into text.
     */
    private String getUidBySeat(int seat) {
        if (seat_map == null) {
            return null;
        }
        if (seat_map.get(seat) == null) {
            return null;
        }
        TalkUserList.SeatData seatData = seat_map.get(seat);
        if (seatData == null) {
            return null;
        }
        return String.valueOf(seatData.getUid());
    }

    /**
     * For the user's own seat, own video starts when the preview is hidden and otherwise toggles
     * through switchVideo. For another seat, switchVideoPlay gets the own-preview flag if that
     * seat's stream is the current video, and true otherwise. Afterwards the voice background
     * shows only when no video is playing and none is being published.
     */
    public void clickVideoIcon(int seat) {
        if (seat_map == null) {
            return;
        }
        if (seat_map.get(seat) == null) {
            return;
        }
        if (seat_map.get(seat).getUid() == PreferenceManager.getInstance().getUserId()) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                if (!roomManager.isShowPublishingVideo()) {
                    roomManager.startVideo();
                } else {
                    switchVideo(seat);
                }
            }
        } else {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                String streamId = getStreamIdBySeat(seat);
                String uid = getUidBySeat(seat);
                boolean isEqualStreamId = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), streamId);
                if (isEqualStreamId) {
                    roomManager.switchVideoPlay(uid, streamId, roomManager.isShowPublishingVideo());
                } else {
                    roomManager.switchVideoPlay(uid, streamId, true);
                }
                if (TextUtils.isEmpty(roomManager.getCurrentPlayingVideoStreamID()) && !roomManager.isPublishingVideo()) {
                    showVoiceRoomBG();
                } else {
                    hideVoiceRoomBG();
                }
            }
        }
    }

    /**
     * Host-seat counterpart of clickVideoIcon. The owner starts own video or toggles seat -1.
     * Others switch to the host stream, passing true when it is not yet current and the
     * own-preview flag when it is, then update the background by the same rule.
     */
    public void clickHostVideoIcon() {
        if (room_id == PreferenceManager.getInstance().getUserId()) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                if (!roomManager.isShowPublishingVideo()) {
                    roomManager.startVideo();
                } else {
                    switchVideo(-1);
                }
            }
        } else {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                String host_stream_id = getHostStreamId();
                String host_uid = getHostUid();
                if (!isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), host_stream_id)) {
                    roomManager.switchVideoPlay(host_uid, host_stream_id, true);
                } else {
                    roomManager.switchVideoPlay(host_uid, host_stream_id, roomManager.isShowPublishingVideo());
                }
                if (TextUtils.isEmpty(roomManager.getCurrentPlayingVideoStreamID()) && !roomManager.isPublishingVideo()) {
                    showVoiceRoomBG();
                } else {
                    hideVoiceRoomBG();
                }
            }
        }
    }

    /**
     * True only when both ids are non-empty and equal. Two empty ids give false, so "nothing
     * playing" never matches a missing host stream.
     */
    private boolean isEqualsStreamId(String streamId, String streamId1) {
        if (TextUtils.isEmpty(streamId)) {
            return false;
        }
        if (TextUtils.isEmpty(streamId1)) {
            return false;
        }
        if (!streamId.equals(streamId1)) {
            return false;
        }
        return true;
    }

    public void showVoiceRoomBG() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            baseRoomHelper.showVoiceRoomBG();
        }
    }

    public void hideVoiceRoomBG() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            baseRoomHelper.hideVoiceRoomBG();
        }
    }

    /**
     * Returns the seat view's [x, y] position on screen, filled by getLocationOnScreen.
     */
    public int[] getAudiencelocation(int seatNum) {
        int[] location = new int[2];
        seatLayout.getSeatView(seatNum).getLocationOnScreen(location);
        return location;
    }

    public int[] getAnchorLocation() {
        int[] location = new int[2];
        seatLayout.getAnchorSeatView().getLocationOnScreen(location);
        return location;
    }

    /**
     * Returns the measured width, which is 0 until the view has been measured.
     */
    public int getSeatViewMeasure(int position) {
        return seatLayout.getSeatView(position).getMeasuredWidth();
    }

    public int getAnchorAvatorViewMeasure() {
        return seatLayout.getAnchorSeatView().getMeasuredWidth();
    }


    public DragonBall2 getDragonBall() {
        return dragonBall;
    }

    /**
     * Runs the polling loops: each loop message does one check and re-posts itself 1000 ms later
     * with the same payload, and a 200 + seat message clears that seat. Before handling anything,
     * it drops all pending messages and returns if the helper, its activity or the manager is
     * gone, the room type is not "voice", or the activity is finishing. That ends every loop.
     */
    class MyHandler extends Handler {
        MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (RoomController.getInstance().getBaseRoomHelper() == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (RoomController.getInstance().getBaseRoomHelper().getActivity() == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (RoomController.getInstance().getRoomManager() == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            // Leaving voice mode stops every loop, not just this message.
            if (!"voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (RoomController.getInstance().getBaseRoomHelper().getActivity().isFinishing()) {
                removeCallbacksAndMessages(null);
                return;
            }
            Bundle bundle;
            int seat;
            TalkUserList.SeatData seatData;
            switch (msg.what) {
                case MESSAGE_PUBLISH_QUALITY_UPDATE://自己
                    bundle = (Bundle) msg.obj;
                    seat = bundle.getInt("seat");
                    seatData = (TalkUserList.SeatData) bundle.getSerializable("seatData");
                    // Does one own-seat check, then re-posts the same bundle, so the loop
                    // continues until removeMessages(100).
                    publishQualityUpdateAnim(seat, seatData);
                    {
                        Message updateMessage = Message.obtain();
                        updateMessage.what = MESSAGE_PUBLISH_QUALITY_UPDATE;
                        updateMessage.obj = bundle;
                        sendMessageDelayed(updateMessage, REFRESH_ANIM_INTERVAL);
                    }
                    break;
                case MESSAGE_PLAY_QUALITY_UPDATE_HOST:
                    playQualityUpdateAnimForHost();
                    sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_HOST, REFRESH_ANIM_INTERVAL);
                    break;
                // Codes 101 to 109 are the remote-seat loops for seats 1 to 9.
                case MESSAGE_PLAY_QUALITY_UPDATE_1:
                case MESSAGE_PLAY_QUALITY_UPDATE_2:
                case MESSAGE_PLAY_QUALITY_UPDATE_3:
                case MESSAGE_PLAY_QUALITY_UPDATE_4:
                case MESSAGE_PLAY_QUALITY_UPDATE_5:
                case MESSAGE_PLAY_QUALITY_UPDATE_6:
                case MESSAGE_PLAY_QUALITY_UPDATE_7:
                case MESSAGE_PLAY_QUALITY_UPDATE_8:
                case MESSAGE_PLAY_QUALITY_UPDATE_9:
                    bundle = (Bundle) msg.obj;
                    String streamID = bundle.getString("streamID");
                    seat = bundle.getInt("seat");
                    seatData = (TalkUserList.SeatData) bundle.getSerializable("seatData");
                    playQualityUpdateAnim(streamID, seat, seatData);
                    {
                        Message updateMessage = Message.obtain();
                        // Reuses msg.what so the loop keeps its seat code and can be cancelled
                        // with removeMessages(100 + seat).
                        updateMessage.what = msg.what;
                        updateMessage.obj = bundle;
                        sendMessageDelayed(updateMessage, REFRESH_ANIM_INTERVAL);
                    }
                    break;
                case MESSAGE_PUBLISH_QUALITY_UPDATE_HOST:
                    publishQualityUpdateAnimForHost();
                    sendEmptyMessageDelayed(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST, REFRESH_ANIM_INTERVAL);
                    break;
                default:
                    // Switch-off timers: 200 + seat clears that seat if it still has a map entry.
                    // Example: code 205 clears seat 5.
                    if (msg.what >= 200 && seat_map.containsKey(msg.what - 200)) {
                        updateSeatMicStatus(msg.what - 200, false);
                    }
                    break;
            }
        }
    }

    /**
     * Stores the view count in room state only when it is non-empty and room state exists.
     */
    public void updateViewCount(String history_view_count) {
        if (!TextUtils.isEmpty(history_view_count) && getRoomStateInfo() != null) {
            getRoomStateInfo().setView_count(history_view_count);
        }
    }

    /**
     * An owner whose gender value is 2 gets start-live at once. Other owners fetch is_show first
     * and get start-live only when it is 1; if the request or the parsing fails, the menu opens
     * without it. Non-owners get the plain menu.
     */
    private void addMenu(long id, boolean isAnchor) {
        if (isAnchor) {
            if (PreferenceManager.getInstance().getUserGender() == 2) {
                showMenu(id, true, true);
            } else {
                String url = ApiUtils.getApiUserInfo("is_show");
                JsonObjectRequest request = new JsonObjectRequest(url, null, (response) -> {
                    try {
                        User user = JSON.parseObject(response.toString(), User.class);
                        showMenu(id, true, user.getIs_show() == 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMenu(id, true, false);
                    }
                }, error -> showMenu(id, true, false));
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
                MySingleton.getInstance().getRequestQueue().add(request);
            }
        } else {
            showMenu(id, false, false);
        }
    }

    /**
     * Item ids: 4 start live and 1 change background, both owner-only, with 4 also requiring
     * isShow. 2 minimizes through finishActivity and 3 exits through the presenter's logout. The
     * listener is attached before build().
     */
    private void showMenu(long id, boolean isAnchor, boolean isShow) {
        BSheetDialog.Builder builder = BSheetDialog.Builder(context);
        if (isAnchor) {
            if (isShow) {
                builder.addItem(4, R.string.start_live);
            }
            builder.addItem(1, R.string.change_bg_pic);
        }
        builder.addItem(2, R.string.minimize);
        builder.addItem(3, R.string.exit_the_room);
        builder.setOnItemClickListener(id1 -> {
            switch (id1) {
                case 1: {
                    Intent intent = new Intent(context, ChatBackgroundActivity.class);
                    // ChatBackgroundActivity receives the extra type "speek" exactly as written.
                    intent.putExtra("type", "speek");
                    context.startActivity(intent);
                    break;
                }
                case 2: {
                    RoomController.getInstance().getBaseRoomHelper().finishActivity();
                    break;
                }

                case 3: {
                    RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().logout();
                    break;
                }

                case 4: {
                    RoomController.getInstance().getBaseRoomHelper().changeToLive();
                    break;
                }
            }
        });
        builder.build().show();
    }
}
