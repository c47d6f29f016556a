/*
 * Drives the eight-seat microphone strip of a voice room: each server seat list is diffed against
 * the previous snapshot to redraw avatars, ward icons and video buttons, while volume callbacks
 * swing the avatars and ripple the seats of loud speakers. The snapshot in seatDataList is the
 * shared state, and most handlers return early unless it holds exactly eight seats, so
 * updateMicList must run before taps, volume updates or video toggles take effect. Video state
 * lives in the RoomManager singleton, and this class keeps the seat icons in step with which
 * stream is playing or being published. Seat taps open a user popup, and the kick, mute and admin
 * helpers build GET requests on a shared Volley queue and report results as toasts.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.AvatarView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.VolumeRippleView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomMotionView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomOnlineDialog;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.LiveUpMicView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for all eight seat views and the fold button, and onClick routes each
 * tap by view id.
 */
public class RoomMicList implements View.OnClickListener {

    /**
     * Host activity, used as the context for toasts, string lookups and the kick confirmation
     * popup.
     */
    private Activity activity;
    /**
     * Container of the seat row. Its visibility is the fold state: toggleFold flips it and
     * updateMicList reads it.
     */
    private LinearLayout linear_mic;
    /**
     * Resolved once in the constructor, and getSeatView maps seat numbers 1 to 8 onto these views.
     */
    private View seat1, seat2, seat3, seat4, seat5, seat6, seat7, seat8;
    private ImageView ivTalkListFoldOrExpand;
    /**
     * Last accepted seat snapshot. Handlers use it only when it has exactly eight entries.
     * clearTalkUserList sets it to an empty list, which turns those handlers off until the next
     * full update.
     */
    private List<TalkUserList.SeatData> seatDataList;
    private LiveRoomPresenter liveRoomPresenter;
    /**
     * One rotation animator per seat number, created lazily by getAudioAnimator and reused
     * afterwards.
     */
    private Map<Integer, ObjectAnimator> animators;

    //声音阈值
    private static final float SOUND_LEVEL = 5;
    /**
     * Thresholds for the two volume paths: updateAnimation compares a float sound level with 5,
     * and updateAudioVolumeIndication compares an int volume with 28. A value must exceed its
     * threshold, so exactly 5 or 28 counts as quiet.
     */
    private static final float AGORA_SOUND_LEVEL = 28;

    /**
     * Binds views from the inflated layout and wires the listeners. The presenter must already
     * have its activity, because the activity is captured here.
     */
    public RoomMicList(final LiveRoomPresenter liveRoomPresenter, View view) {
        this.liveRoomPresenter = liveRoomPresenter;
        activity = liveRoomPresenter.getActivity();
        animators = new ArrayMap<>();
        linear_mic = view.findViewById(R.id.linear_mic);
        seat1 = view.findViewById(R.id.seat_1);
        seat2 = view.findViewById(R.id.seat_2);
        seat3 = view.findViewById(R.id.seat_3);
        seat4 = view.findViewById(R.id.seat_4);
        seat5 = view.findViewById(R.id.seat_5);
        seat6 = view.findViewById(R.id.seat_6);
        seat7 = view.findViewById(R.id.seat_7);
        seat8 = view.findViewById(R.id.seat_8);
        seat1.setOnClickListener(this);
        seat2.setOnClickListener(this);
        seat3.setOnClickListener(this);
        seat4.setOnClickListener(this);
        seat5.setOnClickListener(this);
        seat6.setOnClickListener(this);
        seat7.setOnClickListener(this);
        seat8.setOnClickListener(this);

        //视频点击事件
        for (int position = 0 ; position <= 8; position++) {
            // Position 0 resolves through getSeatView's default to seat1's video icon, and
            // position 1 then replaces that listener. As a result each of the eight icons ends up
            // calling clickVideoIcon with its own seat number.
            final int finalSeat = position;
            getVideo(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickVideoIcon(finalSeat);
                }
            });
        }

        ivTalkListFoldOrExpand = view.findViewById(R.id.iv_fold_expand);
        ivTalkListFoldOrExpand.setOnClickListener(this);
    }

    /**
     * Maps a seat number to its view. Any number outside 1 to 8, including 0, falls back to seat1.
     */
    private View getSeatView(int seat) {
        switch (seat) {
            case 1:
                return seat1;
            case 2:
                return seat2;
            case 3:
                return seat3;
            case 4:
                return seat4;
            case 5:
                return seat5;
            case 6:
                return seat6;
            case 7:
                return seat7;
            case 8:
                return seat8;
            default:
                return seat1;
        }
    }

    /**
     * The per-seat lookups below search inside the seat view, so each seat layout must contain
     * these ids, because findViewById returns null when an id is absent.
     */
    private AvatarView getAvatar(int seat) {
        return getSeatView(seat).findViewById(R.id.sdv_avatar);
    }

    private VoiceRoomMotionView getVoiceRoomMotionView(int seat) {
        return getSeatView(seat).findViewById(R.id.mic_animation);
    }

    private VolumeRippleView getSeatStateVolumeRippleView(int seat) {
        return getSeatView(seat).findViewById(R.id.volume_ripple_view);
    }

    private ImageView getShouHu(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_shouhu);
    }

    private ImageView getVideo(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_video);
    }

    //麦位初始化
    private void clearTalkUserList() {
        // An empty list has size 0, not 8. So the next hasDataSeat call takes the first-entry
        // path, and the guarded handlers return early.
        seatDataList = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            noDataSeat(i);
        }

        // Stays hidden until updateMicList finds at least one occupied seat.
        ivTalkListFoldOrExpand.setVisibility(View.GONE);
    }

    /**
     * Resets the mic-button state when room info exists, then empties the seat strip and stops all
     * seat animations. getRoomStateInfo dereferences the RoomManager directly, so the manager must
     * exist before this runs.
     */
    public void init() {
        if (getRoomStateInfo() != null) {
            LiveUpMicView upMicView = liveRoomPresenter.getWidgetsHelper().getUpMicView();
            upMicView.initMicStatus();
        }
        clearTalkUserList();
        clearAnimation();
    }

    /**
     * Applies one server seat list. Each seat is drawn or hidden, copied into the helper's seat
     * map and, for other users, muted according to the shield setting. Afterwards the playing
     * video is stopped if its seat left, the fold button is refreshed, and the big view is shown
     * when nothing plays or publishes.
     */
    public void updateMicList(TalkUserList talkUserList) {
        List<TalkUserList.SeatData> seatDataTemp = talkUserList.getSeat_list_data(); //最新麦位信息
        // Trims the server list so that at most eight seats are processed.
        if (seatDataTemp.size() > 8) {
            seatDataTemp.removeAll(seatDataTemp.subList(8, seatDataTemp.size()));
        }

        // Read once before the loop so that every incoming seat can be checked against the playing
        // stream.
        String currentPlayingVideoStreamID = getCurrentPlayingVideoStreamID(); //当前正在播放视频流
        List<TalkUserList.TalkUser> talkUserList_no_audio = talkUserList.getTalk_user();

        boolean isPlaying = false;
        boolean haveUserData = false;
        for (TalkUserList.SeatData seatData : seatDataTemp) {
            int seatNumber = seatData.getSeat();
            long uid = seatData.getUid();
            // Keeps the helper's seat map, keyed by seat number, in step with every incoming seat,
            // including empty ones, so an emptied seat overwrites its old entry.
            BaseRoomHelper voiceRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (voiceRoomHelper != null) {
                Map<Integer, TalkUserList.SeatData> seatMap = voiceRoomHelper.getSeatMap();
                seatMap.put(seatData.getSeat(), seatData);
            }

            // A seat counts as occupied only when it has a nonzero uid and a user object; any
            // other seat is hidden.
            if (uid != 0 && seatData.getUser() != null) {
                haveUserData = true;

                //查找对应的用户信息
                TalkUserList.TalkUser user_not_audio = null;
                // The loop has no break, so if the talk-user list repeats a uid, the last match
                // wins. The result is null when the uid is absent, and then the ward icon ignores
                // the club level.
                for (TalkUserList.TalkUser tempUser : talkUserList_no_audio) {
                    if (uid == tempUser.getUid()) {
                        user_not_audio = tempUser;
                    }
                }

                // seatDataList still holds the previous snapshot here, because it is replaced only
                // after the loop. hasDataSeat relies on this to diff the old list against the new
                // one.
                hasDataSeat(seatNumber, seatData, user_not_audio);

                //除我之外的麦上用户
                if (uid != PreferenceManager.getInstance().getUserId()) {
                    RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    boolean isMute;
                    if (roomManager != null) { //判段该用户的语音是否屏蔽
                        isMute = roomManager.isShieldUserAudio(String.valueOf(uid));
                    } else isMute = false;
                    muteRemoteAudioStream(String.valueOf(uid), isMute); //按屏蔽设置静音
                }
            } else {
                noDataSeat(seatNumber);
            }

            // A stream match on any incoming seat, occupied or not, keeps the current video alive.
            if (isEqualsStreamId(currentPlayingVideoStreamID, seatData.getStream_id())) {
                isPlaying = true;
            }
        }
        // Replaces the snapshot only after every seat has been drawn against the old one.
        seatDataList = seatDataTemp;
        //当前正在播放，已经关播了，
        if (!TextUtils.isEmpty(currentPlayingVideoStreamID)
                && !isPlaying) { //正在播放视频的流下麦了
            // Reached when a stream was playing and no incoming seat carries it. Playback stops
            // and the current stream id is cleared, so later reads see no video. Example: seat 3
            // played stream s3, and the new list has s3 on no seat, so s3 is stopped.
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                roomManager.stopPlay(currentPlayingVideoStreamID);
                roomManager.setCurrentPlayingVideoStreamID(null);
                // While publishing, the own preview returns to the small view, and every seat's
                // video icon is recomputed against the cleared playing stream. That recomputation
                // runs over the new eight-seat snapshot assigned above.
                if (roomManager.isPublishingVideo()) { //正在直播中
                    roomManager.showSmallViewPublish();
                    roomManager.setShowPublishingVideo(true);
                    if (seatDataList != null && seatDataList.size() == 8) {
                        for (TalkUserList.SeatData seatData : seatDataList) {
                            setVideoIcon(seatData);
                        }
                    }
                }
            }
        }

        // With occupants, the fold button is shown and its icon reflects whether the seat row is
        // currently visible; with none, the button is hidden.
        if (haveUserData) { //有数据才显示按钮
            boolean isShow = linear_mic.getVisibility() == View.VISIBLE;
            setTalkListFold(isShow);
        } else {
            ivTalkListFoldOrExpand.setVisibility(View.GONE);
        }

        //没有播放视频也没有推流时显示大窗
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // The playing stream is read again instead of reusing the earlier value, because the block
        // above may have cleared it. The big view appears only when nothing plays and nothing is
        // published.
        if (roomManager != null && TextUtils.isEmpty(getCurrentPlayingVideoStreamID()) && !roomManager.isPublishingVideo()) {
            roomManager.showBigView();
        }
    }

    //麦位列表按钮展开收起
    private void setTalkListFold(boolean isShow) {
        // isShow true means the row is visible, so the button offers folding; false means it
        // offers expanding. The button itself is always made visible.
        ivTalkListFoldOrExpand.setVisibility(View.VISIBLE); //展开收起按钮
        if (isShow) { //点击收起来
            ivTalkListFoldOrExpand.setImageResource(R.drawable.ic_mic_fold); //收起
        } else { //展开
            ivTalkListFoldOrExpand.setImageResource(R.drawable.ic_mic_expand);
        }
    }

    /**
     * Draws one occupied seat. Without a full previous snapshot, every part is set from scratch.
     * Otherwise the old entry with the same seat number decides between a full redraw for a new
     * occupant and a partial refresh for the same occupant. If the old snapshot has no entry with
     * this seat number, nothing is drawn.
     */
    private void hasDataSeat(int seatNumber, TalkUserList.SeatData seatData, TalkUserList.TalkUser user_not_audio) {
        if (seatDataList == null || seatDataList.size() != 8) {
            //第一次进入房间
            TalkUserList.SeatData.User seatUser = seatData.getUser();

            //麦位头像
            getAvatar(seatNumber).setAvatar(OtherUtils.getFileUrl(seatUser.getAvatar()), "1");
            getAvatar(seatNumber).setVisibility(View.VISIBLE);

            //守护图标
            int wardRes;
            String clubLevel = user_not_audio != null ? user_not_audio.getClub_level() : null;
            // The seat user must carry ward data, because getWard_data is dereferenced directly.
            wardRes = getShowHuRes(seatUser.getWard_data().getLevel(), clubLevel);
            setShowHuRes(seatNumber, wardRes);
            getShouHu(seatNumber).setVisibility(View.VISIBLE);

            //视频按钮和状态
            setVideoIcon(seatData);
            // The seat view is made visible last, after its avatar, ward icon and video icon are
            // set.
            getSeatView(seatNumber).setVisibility(View.VISIBLE);
        } else {
            for (TalkUserList.SeatData data : seatDataList) {
                if (seatNumber == data.getSeat()) {
                    long uidFromTemp = seatData.getUid();
                    long uidFromList = data.getUid();
                    // For a new occupant, the previous occupant's rotation is reset before the
                    // avatar is swapped, so the new avatar does not start tilted.
                    if (uidFromTemp != uidFromList) { //直接换头像和守护标识
                        cancelAudioAnimation(seatNumber); //取消音频动画

                        //头像
                        TalkUserList.SeatData.User seatUser = seatData.getUser();
                        getAvatar(seatNumber).setAvatar(OtherUtils.getFileUrl(seatUser.getAvatar()), "1");
                        getAvatar(seatNumber).setVisibility(View.VISIBLE);

                        //守护图标
                        int wardRes;
                        String clubLevel = user_not_audio != null ? user_not_audio.getClub_level() : null;
                        wardRes = getShowHuRes(seatUser.getWard_data().getLevel(), clubLevel);
                        setShowHuRes(seatNumber, wardRes);
                        getShouHu(seatNumber).setVisibility(View.VISIBLE);

                        //视频按钮和状态
                        setVideoIcon(seatData);
                        getSeatView(seatNumber).setVisibility(View.VISIBLE);
                    } else { //同一个麦位人，有头像更新
                        TalkUserList.SeatData.User seatUser = seatData.getUser();
                        TalkUserList.SeatData.User listUser = data.getUser();
                        // Only a changed avatar string triggers a reload, so repeated updates for
                        // the same user do not fetch the image again.
                        if (!TextUtils.equals(seatUser.getAvatar(), listUser.getAvatar())) { //头像不同更新
                            getAvatar(seatNumber).setAvatar(OtherUtils.getFileUrl(seatUser.getAvatar()), "1");
                        }

                        getAvatar(seatNumber).setVisibility(View.VISIBLE);

                        //守护等级
                        int wardRes;
                        String clubLevel = user_not_audio != null ? user_not_audio.getClub_level() : null;
                        wardRes = getShowHuRes(seatUser.getWard_data().getLevel(), clubLevel);
                        // Compares the new id with the drawable id that setShowHuRes stored as the
                        // view tag, so the icon is set again only when the computed id differs.
                        // The tag must already have been set on this seat, which the first-entry
                        // and new-occupant paths do.
                        Integer lastTimeHuRes = (Integer) getShouHu(seatNumber).getTag();
                        if (lastTimeHuRes != wardRes) { //守护图标有变化时更新
                            setShowHuRes(seatNumber, wardRes);
                        }
                        getShouHu(seatNumber).setVisibility(View.VISIBLE);

                        //视频按钮和状态
                        setVideoIcon(seatData);
                        getSeatView(seatNumber).setVisibility(View.VISIBLE);
                    }
                    // Only the first old entry with this seat number is used.
                    break;
                }
            }
        }
    }

    /**
     * Picks the ward drawable. Any level other than "0", null included, uses the ward icon for
     * that level. Level "0" with a non-empty club level uses the fan-group icon for that number;
     * anything else gets the default. Example: level "0" and club level "3" give the fan-group
     * icon for 3. Integer.valueOf throws NumberFormatException on a non-numeric club level.
     */
    private int getShowHuRes(String level, String clubLevel) {
        int wardRes;
        if (!TextUtils.equals("0", level)) {
            wardRes = ImageRes.getLiveRoomConnectMicWardRes(level);
        } else if (!TextUtils.isEmpty(clubLevel)) { //粉丝团
            wardRes = ImageRes.getFansGroupVoiceRoomIcon(Integer.valueOf(clubLevel));
        } else {
            wardRes = R.drawable.yy_pt; //默认图标
        }
        return wardRes;
    }

    /**
     * The ward icon is drawn and its id is kept as the view tag. The same-occupant branch reads
     * this tag to decide whether the ward icon changed.
     */
    private void setShowHuRes(int seatNumber, int wardRes) {
        getShouHu(seatNumber).setImageResource(wardRes);
        getShouHu(seatNumber).setTag(wardRes);
    }

    /**
     * Hides the whole seat view. Its children keep their old contents until the seat is drawn
     * again.
     */
    private void noDataSeat(int seat) {
        getSeatView(seat).setVisibility(View.GONE);
    }

    /**
     * Copies a non-empty free-talk flag into the cached room state, and for non-anchors only,
     * refreshes the up-mic button. Updates without the flag change nothing.
     */
    public void roomUpdate(RoomUpdate roomUpdate) {
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        if (roomStateInfo != null && !TextUtils.isEmpty(roomUpdate.getFree_talk_closed())) {
            roomStateInfo.setFree_talk_closed(roomUpdate.getFree_talk_closed());
            LiveUpMicView upMicView = liveRoomPresenter.getWidgetsHelper().getUpMicView();
            if (!RoomController.getInstance().isAnchor()) {
                upMicView.initMicStatus();
            }
        }
    }

    /**
     * Volume path driven by stream sound levels. The seat is found by stream id in the snapshot,
     * but the animation goes to the seat number of the passed seatData. Own volume comes from the
     * capture level and is forced to 0 when the mic is off; others use their stream's level.
     * Example: 6 starts the swing and ripple, and 5 does not.
     */
    public void updateAnimation(TalkUserList.SeatData seatData, boolean isMyself) {
        String streamId = seatData.getStream_id();
        int seatNumber = seatData.getSeat();
        if (seatDataList == null || seatDataList.size() != 8) {
            return;
        }
        for (TalkUserList.SeatData data : seatDataList) {
            if (TextUtils.equals(streamId, data.getStream_id())) {
                float volume;
                if (isMyself) {
                    volume = RoomController.getInstance().getRoomManager().getCaptureSoundLevel();

                    boolean microphone = RoomController.getInstance().getBaseRoomHelper().isMicOn();//是否开麦
                    if (!microphone) volume = 0;
                } else {
                    volume = RoomController.getInstance().getRoomManager().getSoundLevelOfStream(streamId);
                }

                if (volume > SOUND_LEVEL) {
                    ObjectAnimator animator = getAudioAnimator(seatNumber);
                    // The animator plays once without repeating, so a loud reading restarts it
                    // only after the previous swing has ended. Readings during a swing leave it
                    // running.
                    if (!animator.isRunning()) {
                        animator.start();
                    }
                    getSeatStateVolumeRippleView(seatNumber).startRipple();
                } else {
                    closeAnimation(seatNumber);
                }

                // Stops at the first stream match. With no match, the method does nothing.
                return;
            }
        }
    }

    /**
     * Works like updateAnimation, but the seat is matched by uid and the int volume is compared
     * with 28: for example, 29 animates and 28 does not. For the own user, a closed mic forces the
     * volume to 0 before the comparison.
     */
    public void updateAudioVolumeIndication(TalkUserList.SeatData seatData, int volume, boolean isMyself) {
        long uid = seatData.getUid();
        int seatNumber = seatData.getSeat();
        if (seatDataList == null || seatDataList.size() != 8) {
            return;
        }
        for (TalkUserList.SeatData data : seatDataList) {
            if (uid == data.getUid()) {
                if (isMyself) {
                    boolean microphone = RoomController.getInstance().getBaseRoomHelper().isMicOn();//是否开麦
                    if (!microphone) volume = 0;
                }

                if (volume > AGORA_SOUND_LEVEL) {
                    ObjectAnimator animator = getAudioAnimator(seatNumber);
                    if (!animator.isRunning()) {
                        animator.start();
                    }
                    getSeatStateVolumeRippleView(seatNumber).startRipple();
                } else {
                    closeAnimation(seatNumber);
                }

                return;
            }
        }
    }

    //音频动画
    private ObjectAnimator getAudioAnimator(int seat) {
        // Created on first use for each seat. It swings the avatar from 0 to -45 degrees and back
        // over 1000 ms at constant speed, and it targets the avatar view found at creation time.
        if (!animators.containsKey(seat)) {
            ObjectAnimator audioAnimator = ObjectAnimator.ofFloat(getAvatar(seat), "rotation", 0f, -45f, 0f);
            audioAnimator.setInterpolator(new LinearInterpolator());
            audioAnimator.setDuration(1000);
            animators.put(seat, audioAnimator);
        }
        return animators.get(seat);
    }

    /**
     * cancel leaves the avatar at whatever angle it had reached, so a zero-duration animator snaps
     * the rotation back to 0. This call also creates the seat's cached animator if none existed.
     */
    private void cancelAudioAnimation(int seat) {
        ObjectAnimator animator = getAudioAnimator(seat);
        animator.cancel();
        ObjectAnimator cancelAnimator = ObjectAnimator.ofFloat(getAvatar(seat), "rotation", 0f);
        cancelAnimator.setDuration(0);
        cancelAnimator.start();
    }

    private void closeAnimation(int seatNumber) {
    }
    /**
     * Stops ripples and resets rotation on all eight seats. A seat whose layout lacks the ripple
     * view skips the ripple step, but its rotation is still reset.
     */
    private void clearAnimation() {
        for (int i = 1; i <= 8; i++) {
            if (getSeatStateVolumeRippleView(i) != null) {
                getSeatStateVolumeRippleView(i).stopRipple(); //直接隐藏水波动画
            }
            cancelAudioAnimation(i);
        }
    }

    //监听
    @Override
    public void onClick(View v) {
        // A seat view opens the occupant popup for its number, and the fold button toggles the
        // row. Video icons have their own listeners and never reach this switch.
        int id = v.getId();
        switch (id) {
            case R.id.seat_1:
                showUserMenu(1);
                break;
            case R.id.seat_2:
                showUserMenu(2);
                break;
            case R.id.seat_3:
                showUserMenu(3);
                break;
            case R.id.seat_4:
                showUserMenu(4);
                break;
            case R.id.seat_5:
                showUserMenu(5);
                break;
            case R.id.seat_6:
                showUserMenu(6);
                break;
            case R.id.seat_7:
                showUserMenu(7);
                break;
            case R.id.seat_8:
                showUserMenu(8);
                break;
            case R.id.iv_fold_expand:
                toggleFold(); //点击展开收起
                break;
        }
    }

    /**
     * Needs a full snapshot. A tap on a seat with no matching entry does nothing.
     */
    private void showUserMenu(int number) {
        if (seatDataList == null || seatDataList.size() != 8) {
            return;
        }
        for (TalkUserList.SeatData seatData : seatDataList) {
            if (number == seatData.getSeat()) {
                doSeatUser(number, seatData);
                break;
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the folded row keeps its layout space. The button icon
     * is set to match the new state.
     */
    public void toggleFold() {
        if (linear_mic.getVisibility() != View.VISIBLE) {
            linear_mic.setVisibility(View.VISIBLE);
            setTalkListFold(true);
        } else {
            linear_mic.setVisibility(View.INVISIBLE);
            setTalkListFold(false);
        }
    }

    //获取数据
    private String getRoomId() {
        // Requires the RoomManager to exist, as does getRoomStateInfo below.
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    //设置远端用户音频静音
    private void muteRemoteAudioStream(String uid, boolean stop) {
        // Does nothing when no RoomManager exists.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null)
            roomManager.muteRemoteAudioStream(uid, stop);
    }


    //点击麦位
    private void doSeatUser(int number, TalkUserList.SeatData seatData) {
        showUserInfoPopSeatUser(number, seatData);
    }

    //点击麦位，显示用户信息
    private void showUserInfoPopSeatUser(int number, TalkUserList.SeatData seatData) {
        // A seat without a user object opens nothing. The popup receives the seat number along
        // with the uid, nickname and avatar.
        if (seatData == null || seatData.getUser() == null) {
            return;
        }
        String uid = String.valueOf(seatData.getUser().getUid());
        String nickname = seatData.getUser().getNickname();
        String avatar = seatData.getUser().getAvatar();
        liveRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(uid, nickname, avatar, true, null, number);
    }

    //踢出用户，确认
    public void doRequestKickOutByList(final long uid, final int seat) {
        // The kick request is sent only from the popup's yes listener.
        PopConfirmView.getInstance().
                setText("是否踢出？")
                .setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doRequestKickOut(uid, seat);
                    }
                }).show(activity);
    }

    //踢出请求
    private void doRequestKickOut(final long user_id, int seat) {
        // Query string for the kick API, with the seat appended only when it is positive. Example:
        // uid 42, room r1 and seat 3 give "&uid=42&id=r1&seat=3", while seat 0 leaves the seat
        // part out.
        String params = "&uid=" + user_id + "&id=" + getRoomId();
        if (seat > 0) {
            params = params + "&seat=" + seat;
        }
        String url = ApiUtils.getApiRoomKick(params);
        // A null body makes Volley send a GET. Any status other than ok (case-insensitive) shows
        // the server's err_msg, except uid_or_token_err, which stays silent. A missing field
        // throws JSONException, which the catch only logs.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(activity, activity.getString(R.string.kick_out_suc), 0).show();
                        //踢出用户后更新用户列表
                        if (VoiceRoomOnlineDialog.getInstance().getDialog() != null &&
                                VoiceRoomOnlineDialog.getInstance().getDialog().isShowing()) {
                            // Refreshes the online-user dialog only while it is showing.
                            VoiceRoomOnlineDialog.getInstance().kickUserRefresh(user_id);
                        }

                    } else {
                        String errCode = jsonObject.getString("err_code");
                        String errMsg = jsonObject.getString("err_msg");
                        if (!errCode.equalsIgnoreCase("uid_or_token_err")) {
                            ToastUtils.getInstance().showToast(activity, errMsg, 0).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(activity, volleyError);
            }
        });
        // Timeout of 5000 ms with up to 3 retries. Volley adds the current timeout times the
        // multiplier 1 on each retry, so the attempts wait 5, 10, 20 and 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    //禁言
    private void setTempMute(final boolean isMuted, long user_id) {
        // The request carries only the uid and room id. isMuted is not sent; it only picks which
        // success toast appears.
        String url = ApiUtils.getApiRoomShutUp("&uid=" + user_id + "&id=" + getRoomId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(activity, isMuted ? activity.getString(R.string.muted) : activity.getString(R.string.allow_mic));
                    } else {
                        String errCode = jsonObject.getString("err_code");
                        String errMsg = jsonObject.getString("err_msg");
                        if (!errCode.equalsIgnoreCase("uid_or_token_err")) {
                            ToastUtils.getInstance().showToast(activity, errMsg, 0).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(activity, volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    //设置管理员
    private void setAdmin(final boolean isAdmin, final long user_id) {
        // isAdmin is not sent either. When true, success shows the cancel message and removes the
        // user from the online dialog; when false, it shows the set message and asks the dialog to
        // add an admin.
        String url = ApiUtils.getApiRoomSetAdmin("&uid=" + user_id + "&id=" + getRoomId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(activity, isAdmin ? activity.getString(R.string.cancel_manager_suc) : activity.getString(R.string.set_manager_suc), 0).show();
                        if (isAdmin) {
                            VoiceRoomOnlineDialog.getInstance().removeAdmin(user_id);
                        } else {
                            VoiceRoomOnlineDialog.getInstance().addAdmin();
                        }
                    } else {
                        String errCode = jsonObject.getString("err_code");
                        String errMsg = jsonObject.getString("err_msg");
                        if (!errCode.equalsIgnoreCase("uid_or_token_err")) {
                            ToastUtils.getInstance().showToast(activity, errMsg, 0).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(activity, volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    //主播点击关麦
    public void closeUserMic(long uid) {
        // Requires the room helper to exist.
        RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid);
    }

    //判断是否有视频在播放
    private boolean isMyVideoPlaying() {
        // Returns false when no room helper exists.
        BaseRoomHelper voiceRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (voiceRoomHelper != null) {
            return voiceRoomHelper.isVideoPlaying();
        } else {
            return false;
        }
    }

    //麦上用户开、关视频
    public void switchVideo(int seat) {
        // Toggles on the helper's playing flag: it ends video on the seat when video is playing
        // and starts it otherwise. A missing helper makes this do nothing.
        BaseRoomHelper voiceRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (voiceRoomHelper != null) {
            if (voiceRoomHelper.isVideoPlaying()) {
                voiceRoomHelper.endVideo(seat);
            } else {
                voiceRoomHelper.startVideo(seat);
            }
        }
    }

    public void showGiftView(long uid, String nick_name, String avator) {
        // Opens the gift panel through the helper's presenter, not the presenter held by this
        // class.
        RoomController.getInstance().getBaseRoomHelper().getARoomPresenter()
                .getWidgetsHelper().showGiftView(uid, nick_name, avator);
    }

    //两个streamId相等
    private boolean isEqualsStreamId(String streamID_Playing, String streamID) {
        // Both ids must be non-empty and equal. Two empty or null ids never match, so a seat
        // without a stream never counts as playing.
        if (!TextUtils.isEmpty(streamID_Playing) && !TextUtils.isEmpty(streamID)
                && streamID_Playing.equals(streamID)) {
            return true;
        }
        return false;
    }

    //获得当前播放视频的流ID
    private String getCurrentPlayingVideoStreamID() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Defaults to an empty string when no RoomManager exists. Callers test the result with
        // TextUtils.isEmpty, which also covers a null id from the manager.
        String streamID = "";
        if (roomManager != null) {
            streamID = roomManager.getCurrentPlayingVideoStreamID();
        }
        return streamID;
    }

    /**
     * Syncs one seat's video icon with playback and returns whether that seat's stream is the
     * playing one. A seat without a stream id is left untouched and returns false. The icon is
     * shown only for another user whose video flag is 1. For the own seat, or a seat without
     * video, the icon is hidden and the stream is deactivated, or switched off if it was playing.
     */
    private boolean setVideoIcon(TalkUserList.SeatData seatData) {
        int seat = seatData.getSeat();
        String stream_id = seatData.getStream_id();
        String uid = String.valueOf(seatData.getUid());

        if (TextUtils.isEmpty(stream_id)) return false;

        boolean isPlayingVideo = false;
        ImageView ivVideo = getVideo(seat);
        //我自己是有视频但不显示
        if (seatData.getUid() != 0 && seatData.getUid() != PreferenceManager.getInstance().getUserId() && seatData.getVideo() == 1) { //有视频
            ivVideo.setVisibility(View.VISIBLE);
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                isPlayingVideo = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), stream_id);
                // icon_guanshipin marks the seat whose stream is playing while the own publish
                // preview is hidden. Seats that fall to the last branch get icon_kaishipin and
                // have their stream deactivated.
                if (isPlayingVideo && !roomManager.isShowPublishingVideo()) { //当前播放视频的流
                    ivVideo.setImageResource(R.drawable.icon_guanshipin);

                } else if (!isPlayingVideo && roomManager.isShowPublishingVideo() && roomManager.isPublishingVideo()
                        && seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    ivVideo.setImageResource(R.drawable.icon_guanshipin);
                } else {
                    ivVideo.setImageResource(R.drawable.icon_kaishipin);
                    roomManager.activateVideoPlayStream(stream_id, false);
                }
            }
        } else { //没有视频
            ivVideo.setVisibility(View.GONE);
            ivVideo.setImageResource(R.drawable.icon_kaishipin);
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                // Dropping video on the playing seat switches playback off for that user; on any
                // other seat the stream is only deactivated.
                boolean isSameStreamId = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), stream_id);
                if (isSameStreamId) {
                    roomManager.switchVideoPlay(uid, stream_id, false);
                } else {
                    roomManager.activateVideoPlayStream(stream_id, false);
                }
            }
        }

        return isPlayingVideo;
    }

    //点击x号关闭视频
    public void closeVideoByStreamID(String streamID) {
        // Finds the seat carrying the stream and hands it to clickVideoIcon, which toggles it. An
        // empty id or an unmatched stream does nothing.
        if (TextUtils.isEmpty(streamID)) return;

        if (seatDataList == null || seatDataList.size() != 8) {
            return;
        }
        for (TalkUserList.SeatData seatData : seatDataList) {
            if (TextUtils.equals(streamID, seatData.getStream_id())) {
                clickVideoIcon(seatData.getSeat());
                break;
            }
        }
    }

    /**
     * Toggles video for a seat. On the own seat it starts publishing unless the publish preview is
     * already shown. On another seat it switches that user's playback, then sets icons from the
     * resulting state.
     */
    public void clickVideoIcon(int number) {
        if (seatDataList == null || seatDataList.size() != 8) {
            return;
        }
        for (TalkUserList.SeatData seatData : seatDataList) {
            if (number == seatData.getSeat()) {
                if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) { //我上麦
                    final RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    if (roomManager != null && !roomManager.isShowPublishingVideo()) {
                        roomManager.startVideo();
                        // The own icon is switched first, and changeOtherVideoIcon then skips this
                        // seat number when resetting the others.
                        getVideo(number).setImageResource(R.drawable.icon_guanshipin);

                        //其它播放关闭
                        changeOtherVideoIcon(number);
                    }
                } else {  //其它人上麦
                    final RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    if (roomManager != null) {
                        String streamID = seatData.getStream_id();
                        String uid = String.valueOf(seatData.getUid());
                        boolean isSameStreamId = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), streamID);
                        // If this seat is playing, the third argument is whether the publish
                        // preview is shown; otherwise it is true.
                        if (isSameStreamId) { //关视频
                            roomManager.switchVideoPlay(uid, streamID, roomManager.isShowPublishingVideo());
                        } else { //开视频
                            roomManager.switchVideoPlay(uid, streamID, true);
                        }

                        // The playing stream is read again after switchVideoPlay, because that
                        // call may change it, and the icon and the reset of other seats follow the
                        // new state. Example: seat 2 is idle; a tap makes its stream current, so
                        // seat 2 gets icon_guanshipin and the other seats are reset.
                        final boolean isSameStreamId2 = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), streamID);
                        int playingImage = R.drawable.icon_kaishipin;
                        if (isSameStreamId2) {
                            playingImage = R.drawable.icon_guanshipin;
                        }
                        getVideo(number).setImageResource(playingImage);
                        //其它播放关闭
                        if (isSameStreamId2)
                            changeOtherVideoIcon(number);
                    }
                }
                break;
            }
        }
    }

    /**
     * Resets the video icon of every other seat to icon_kaishipin unless that seat's stream is
     * playing. A playing seat is also reset when the publish preview is shown and publishing is
     * on. Example: seat 4 is playing and the preview is hidden, so seat 4 keeps its icon.
     */
    public void changeOtherVideoIcon(int number) {
        if (seatDataList == null || seatDataList.size() != 8) {
            return;
        }
        for (TalkUserList.SeatData seatData : seatDataList) {
            int seat = seatData.getSeat();
            if (seat != number) {
                final RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    String streamID = seatData.getStream_id();
                    boolean isSameStreamId2 = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), streamID);

                    boolean needChangeVideoIcon;
                    if (!isSameStreamId2) {
                        needChangeVideoIcon = true;
                    } else { //正在播放时
                        if (!roomManager.isShowPublishingVideo()) {
                            needChangeVideoIcon = false;
                        } else {
                            if (roomManager.isPublishingVideo()) {
                                needChangeVideoIcon = true;
                            } else {
                                needChangeVideoIcon = false;
                            }
                        }
                    }
                    if (needChangeVideoIcon)
                        getVideo(seat).setImageResource(R.drawable.icon_kaishipin);
                }
            }
        }
    }


    //停推流处理
    public void changeMyVideoIcon(int number, boolean isPublishing) {
        // When publishing, the back live view is shown and the own icon switches; otherwise only
        // the icon switches. Other seats are reset in both cases. Nothing happens without a
        // RoomManager.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            ImageView ivVideo = getVideo(number);
            if (isPublishing) {
                roomManager.showBackViewLive();
                ivVideo.setImageResource(R.drawable.icon_guanshipin);
            } else {
                ivVideo.setImageResource(R.drawable.icon_kaishipin);
            }
            changeOtherVideoIcon(number);
        }
    }

    //设置麦位用户的动效
    public void setMotion(String created_by, String type, String room_id, String data) {
        // Compares the effect's creator with each seat uid as strings, ignoring case, and applies
        // the effect to the first match, if that seat has a motion view. Unlike the other
        // handlers, this needs no full eight-seat snapshot, only a non-null one.
        for (TalkUserList.SeatData seatData : seatDataList) {
            if (!String.valueOf(seatData.getUid()).equalsIgnoreCase(created_by)) {
                continue;
            }
            VoiceRoomMotionView voiceRoomMotionView = getVoiceRoomMotionView(seatData.getSeat());
            if (voiceRoomMotionView != null)
                voiceRoomMotionView.setMotion(type, room_id, data);
            break;
        }
    }

}
