/*
 * Drives a nine-cell seat grid inflated from a layout. One cell, at index mAnchorSeatPos, is the
 * anchor's video or voice cell, and the other eight are audience seats numbered 1 to 8, mapped to
 * view indices by getSeatViewBySeatPos. updateMicList pushes each incoming seat entry into its
 * cell and into the BaseRoomHelper seat map, then keeps the list in globalTalkUserList for later
 * lookups such as getMySeat, volume indication and isUserOnSeat. Taps are routed by room role:
 * audience taps take an empty seat or open a user popup, while anchor taps open a bottom sheet
 * whose actions send Volley requests. init(presenter, listener) must run before any tap or
 * request, since those paths use roomPresenter and mRoomMyHandleListener.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.VolumeView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.module.UserInfoPopListener;
import com.pelvonor.chat.modules.chatroom.widget.RoomMyHandleListener;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiLiveSudokuSeatView extends ConstraintLayout {

    /**
     * Message codes 101 to 108 stand for seats 1 to 8: handleMessage subtracts 100 to get the
     * seat, and closeAnimation removes seat + 100, so both sides must keep that offset.
     */
    private MyHandler mHandler = new MyHandler(this);
    private static final int WHAT_CLOSE_ANIMATION_1 = 101;
    private static final int WHAT_CLOSE_ANIMATION_2 = 102;
    private static final int WHAT_CLOSE_ANIMATION_3 = 103;
    private static final int WHAT_CLOSE_ANIMATION_4 = 104;
    private static final int WHAT_CLOSE_ANIMATION_5 = 105;
    private static final int WHAT_CLOSE_ANIMATION_6 = 106;
    private static final int WHAT_CLOSE_ANIMATION_7 = 107;
    private static final int WHAT_CLOSE_ANIMATION_8 = 108;

    private static final int MSG_CLOSE_ANIMATION_DELAYED = 100 * 12;
    private static final int ANCHOR_POSITION = 0;

    /**
     * Last seat list accepted by updateMicList. It is null until the first update and again after
     * detach or clear(); while null, getMySeat returns null, isUserOnSeat returns false and volume
     * updates do nothing.
     */
    private TalkUserList globalTalkUserList;
    private boolean hasMixed;

    private RoomMyHandleListener mRoomMyHandleListener;

    private List<HiLiveSeatView> seatViews;
    private NoDoubleClickListener noDoubleClickListener;
    /**
     * Captured once while the view is constructed, and getUserSeat searches this map object rather
     * than fetching it again. If no BaseRoomHelper existed at that moment, this is a fresh empty
     * HashMap that updateMicList never writes to.
     */
    private Map<Integer, TalkUserList.SeatData> seat_map = getSeatMap();

    public HiLiveSudokuSeatView(Context context) {
        this(context, null);
    }

    public HiLiveSudokuSeatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HiLiveSudokuSeatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.hilive_seats, this);
        // The list must exist before onFinishInflate fills it. The framework calls onFinishInflate
        // only when this view is itself inflated from XML, so a view built with new stays without
        // seats.
        seatViews = new ArrayList<>();
        noDoubleClickListener = new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                HiLiveSudokuSeatView.this.onSeatClick((HiLiveSeatView) v);
            }
        };
    }

    /**
     * View index of the anchor cell; every 1-based audience seat number is translated around it.
     * changeSeat moves it.
     */
    private int mAnchorSeatPos = 0;
    private int mAudienceSeatPos = -1;

    /**
     * Must be called before any seat tap, dialog or request, because those read roomPresenter and
     * mRoomMyHandleListener without null checks.
     */
    public void init(ARoomPresenter roomPresenter, RoomMyHandleListener roomMyHandleListener) {
        this.roomPresenter = roomPresenter;
        this.mRoomMyHandleListener = roomMyHandleListener;
    }

    public HiLiveSeatView getAnchorSeat() {
        return seatViews.get(mAnchorSeatPos);
    }

    /**
     * Finds the current user's entry in the last list and turns its 1-based seat into a position.
     * For example, seat 2 becomes position 1, which is view index 2 with the anchor at 0. Returns
     * null when there is no list or the user holds no seat.
     */
    public HiLiveSeatView getMySeat() {
        if (globalTalkUserList != null && globalTalkUserList.getSeat_list_data() != null) {
            for (TalkUserList.SeatData data : globalTalkUserList.getSeat_list_data()) {
                if (data.getUid() == PreferenceManager.getInstance().getUserId()) {
                    return getSeatViewBySeatPos(data.getSeat() - 1);
                }
            }
        }
        return null;
    }

    /**
     * Returns the seat-number key of an entry whose uid matches, or -1 when none does. If several
     * entries share the uid, the map's iteration order decides which key comes back.
     */
    public int getUserSeat(long uid) {
        for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
            int key = entry.getKey();
            if (seat_map.get(key).getUid() == uid) {
                return key;
            }
        }
        return -1;
    }

    /**
     * 获取座位数据
     */
    public Map<Integer, TalkUserList.SeatData> getSeatMap() {
        // Without a helper, the caller gets a new empty map, and writes to it reach no other code.
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            return helper.getSeatMap();
        }
        return new HashMap<>();
    }

    public int getAnchorAvatorViewMeasure() {
        // The width is 0 until the anchor cell has gone through a measure pass.
        return getAnchorSeat().getMeasuredWidth();
    }

    /**
     * 获取观众位置
     */
    public int[] getAudiencelocation(int seat) {
        int[] location = new int[2];
        // seat is 1-based. With the anchor at index 0, seat 1 becomes position 0 and then view
        // index 1.
        getSeatViewBySeatPos(seat - 1).getLocationOnScreen(location);
        return location;
    }

    /**
     * 获取主播位置
     */
    public int[] getAnchorLocation() {
        int[] location = new int[2];
        getAnchorSeat().getLocationOnScreen(location);
        return location;
    }

    /**
     * 设置主播推流
     */
    public HiLiveSeatView initAnchor(String hostUid, String publishStreamId) {
        HiLiveSeatView anchorSeat = getAnchorSeat();
        anchorSeat.setPushView(hostUid, publishStreamId);
        return anchorSeat;
    }

    /**
     * 其它人推流
     */
    public ViewLive startVideo(int seatNumber, String publishStreamId) {
        HiLiveSeatView seatView;
        // A seatNumber of -1 selects the anchor cell; any other value is a 1-based audience seat.
        // For example, seat 3 becomes position 2, which is view index 3 when the anchor is at 0.
        if (seatNumber == -1) {
            seatView = getAnchorSeat();
        } else {
            seatView = getSeatViewBySeatPos(seatNumber - 1);
        }
        seatView.setPushView(publishStreamId);
        return seatView.getViewLive();
    }

    /**
     * 拉流
     */
    public void playAnchorStream(RoomStateInfo roomStateInfo) {
        getAnchorSeat().playAnchorStream(roomStateInfo);
    }

    /**
     * 显示语聊样式
     */
    private void showAnchorVoiceView() {
        getAnchorSeat().showVoiceOnlyView();
    }

    /**
     * 重播流
     */
    private void replayAnchorStream() {
        getAnchorSeat().replayAnchorStream();
    }

    /**
     * Accepts a new seat list, switches the anchor cell between voice and video for audience
     * members, trims the list to the eight audience seats, updates each cell and the helper's seat
     * map, then stores the list.
     */
    public void updateMicList(TalkUserList mtalkUserList) {
        if (mtalkUserList == null) {
            return;
        }

        List<TalkUserList.SeatData> seat_list_data = mtalkUserList.getSeat_list_data();
        PreferenceManager.getInstance().getUserId();

        /**
         * 判断视频语音状态
         */
        if ("audience".equals(RoomController.getInstance().getRoomManager().getRoomRole())) {
            //原来的状态
            if (globalTalkUserList != null && globalTalkUserList.getMaster_video() != mtalkUserList.getMaster_video()) {
                if (mtalkUserList.getMaster_video() == 0) {
                    showAnchorVoiceView();
                } else {
                    replayAnchorStream();
                }
            }
        }

        // 座位数据不超过主播以外的座位数
        int prevSeatCount = seatViews.size() - 1;
        int len = seat_list_data.size();
        if (len > prevSeatCount) {
            seat_list_data.removeAll(seat_list_data.subList(prevSeatCount, len));
            len = seat_list_data.size();
        }
        for (int i = 0; i < len; ++i) {
            // Each entry is placed by its own seat number, not by its index i, and the map is
            // keyed by that seat number too.
            TalkUserList.SeatData data = seat_list_data.get(i);
            updateSeatView(data);
            BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
            if (helper != null) {
                helper.getSeatMap().put(data.getSeat(), data);
            }
        }

        // Stored only after the updates, so the master_video comparison above always compares
        // against the previous list.
        globalTalkUserList = mtalkUserList;
    }

    /**
     * 更新主播的音量
     */
    public void updateAnchorVolumeIndication(int volume) {
        // Volumes at or below 28 are ignored, leaving whatever level the volume view already
        // shows.
        if (volume > AGORA_SOUND_LEVEL) {
            getAnchorSeat().getVolumeView().setVolume(volume);
        }
    }

    /**
     * 根据返回的音量大小去相应更新视图
     *
     * @param volume 音量大小
     */
    public void updateAudioVolumeIndication(TalkUserList.SeatData seatData, int volume, boolean isLocalUser) {
        // Acts only when the stored list holds exactly 8 entries and contains the speaker's uid.
        // The target cell comes from the seat in the seatData argument. For example, a local user
        // at volume 40 with the mic off is forced to 0, which is below 28, so nothing is drawn.
        if (globalTalkUserList == null) {
            return;
        }

        long uid = seatData.getUid();
        int seat = seatData.getSeat();
        List<TalkUserList.SeatData> seat_list_data = globalTalkUserList.getSeat_list_data();
        if (seat_list_data == null || seat_list_data.size() != 8) {
            //不执行操作
            return;
        }

        for (TalkUserList.SeatData data : seat_list_data) {
            if (uid == data.getUid()) {
                float newVoume = volume;
                if (isLocalUser && !RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
                    newVoume = 0;
                }

                if (newVoume > AGORA_SOUND_LEVEL) {
                    getSeatVolumeView(seat).setVolume(newVoume);
                }
                break;
            }
        }
    }

    /**
     * 隐藏显示视频
     */
    public void switchVideo(int seat) {
        // The choice depends on the helper's single isVideoPlaying flag, not on the state of the
        // given seat.
        BaseRoomHelper modeHelper = RoomController.getInstance().getBaseRoomHelper();
        if (modeHelper != null) {
            if (modeHelper.isVideoPlaying()) {
                modeHelper.endVideo(seat);
            } else {
                modeHelper.startVideo(seat);
            }
        }
    }

    private void onSeatClick(HiLiveSeatView seatView) {
        // A missing room manager sends the tap down the anchor path.
        if (RoomController.getInstance().getRoomManager() != null && "audience".equals(RoomController.getInstance().getRoomManager().getRoomRole())) {
            onAudienceClickSeat(seatView);
        } else {
            onAnchorClickSeat(seatView);
        }
    }

    private void onAnchorClickMySelf(HiLiveSeatView seatView) {
        BaseRoomHelper modeHelper = RoomController.getInstance().getBaseRoomHelper();
        // With no helper, the own-seat listener is not called.
        if (modeHelper == null) {
            return;
        }

        mRoomMyHandleListener.onMyClikeHandle();
    }

    private ARoomPresenter roomPresenter;

    private void onAnchorClickSeat(HiLiveSeatView seatView) {
        // Seat data that is null is ignored. The user's own uid opens the own-seat handler, uid 0
        // marks an empty seat and opens the action sheet, and any other uid opens the user popup.
        TalkUserList.SeatData seatData = seatView.getSeatData();
        if (seatData == null) {
            return;
        }

        //判断是否是自己的位置
        if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
            onAnchorClickMySelf(seatView);
        } else {
            if (seatData.getUid() == 0) {
                //空位或者显示邀请上麦
                anchorClickEmptySeat(seatView);
            } else {
                //显示用户信息
                showUserInfoPop(seatView);
            }
        }


    }

    private void anchorClickEmptySeat(HiLiveSeatView seatView) {

        // The sheet offers ids 0 to 2. The labels of items 1 and 2 reflect the current mute and
        // close flags, so the same tap later toggles them. The switch dispatches on the id passed
        // to the listener.
        TalkUserList.SeatData seatData = seatView.getSeatData();
        BSheetDialog.Builder builder = BSheetDialog.Builder(roomPresenter.getActivity());
        builder.addItem(0, R.string.invite_to_video_talk);
        builder.addItem(1, seatData.getMute() == 1 ? R.string.allow_mic : R.string.mute);
        //开闭
        builder.addItem(2, seatData.getClose() == 1 ? R.string.open_seat : R.string.close_seat);
        builder.setOnItemClickListener(actionId -> {
            switch (actionId) {
                case 0:
                    //邀请上麦
                    anchorInviteUpOnLive(seatView);
                    break;
                case 1:
                    anchorToggleUserMic(seatView);
                    break;
                case 2:
                    anchorToggleMicSeat(seatView);
                    break;
                case 11:
                    //送礼物
                    showGiftView(seatData.getUid(), seatData.getUser().getNickname(), seatData.getUser().getAvatar());
                    break;
                case 12:
                    //到用户主页
                    toHomePage(String.valueOf(seatData.getUid()));
                    break;
                case 13: {
                    //闭麦
                    closeUserMic(seatData.getUid());
                    break;
                }
                // The seat is toggled only after the user confirms in the popup.
                case 14: {
                    //确认后开关座位
                    PopConfirmView.getInstance().setTitle(getString(R.string.warning))
                            .setText(getString(R.string.close_seat_tip))
                            .setYesClickListener(v -> {
                                anchorToggleMicSeat(seatView);
                            })
                            .show(roomPresenter.getActivity());
                    break;
                }
                case 15:
                    //踢人
                    doRequestKickOutByList(seatData);
                    break;
                default:
                    break;
            }
        });
        builder.build().show();
    }

    private void changeSeat(int seat) {
        // The old anchor view must be captured before mAnchorSeatPos changes, since getAnchorSeat
        // reads that index. The old view is then reset using the new anchor view's seat data, and
        // the new one is labelled as anchor.
        HiLiveSeatView oldSeatView = getAnchorSeat();
        mAnchorSeatPos = seat;
        HiLiveSeatView anchorSeat = getAnchorSeat();

        oldSeatView.resetToEmpty(anchorSeat.getSeatData());

        anchorSeat.setSeatDesc(getString(R.string.anchor));

        RoomController.getInstance().getRoomManager().showHiLiveAnchorVideo();
    }

    public void changeAudienceSeat(int seat) {
        mAudienceSeatPos = seat;
    }

    private void toHomePage(String userId) {
        // HomepageActivity receives the uid as a string and a created_in value of room.
        Intent intent = new Intent(roomPresenter.getActivity(), HomepageActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("created_in", "room");
        roomPresenter.getActivity().startActivity(intent);
    }

    /**
     * 请求踢人
     */
    public void doRequestKickOutByList(TalkUserList.SeatData data) {
        // The kick request is sent only from the confirmation's yes button.
        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                .setTitle(getString(R.string.kick_out))
                .setText(getString(R.string.kick_it_out))
                .setYesClickListener(v -> {
                    doKickOut(data);
                }).show(getContext());
    }

    /**
     * 踢人处理
     */
    private void doKickOut(TalkUserList.SeatData data) {
        String url;
        String params;
        String room_id = RoomController.getInstance().getRoomManager().getRoomId();

        params = "&uid=" + data.getUid() + "&id=" + room_id;

        int seat = data.getSeat();
        if (seat > 0) {
            params += "&seat=" + seat;
        }
        url = ApiUtils.getApiRoomKick(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (response.optString("status").equalsIgnoreCase("ok")) {
                    ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.succeed), Toast.LENGTH_SHORT).show();
                } else {
                    String error_code = response.getString("err_code");
                    String error_msg = response.getString("err_msg");
                    if (!error_code.equalsIgnoreCase("uid_or_token_err")) {
                        ToastUtils.getInstance().showToast(getContext(), error_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(roomPresenter.getActivity(), error));
        MySingleton.getInstance().sendRequest(jsonObjectRequest);
    }

    /**
     * Closes through the live room presenter only when both the helper and that presenter exist.
     */
    private void endLive() {
        if (RoomController.getInstance().getBaseRoomHelper() != null
                && RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter() != null) {
            RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().onClose();
        }
    }

    private void anchorInviteUpOnLive(HiLiveSeatView seatView) {
        //邀请上麦
        InviteToTalkDialog inviteToTalkDialog = new InviteToTalkDialog();
        Bundle bundle1 = new Bundle();
        bundle1.putString("room_id", RoomController.getInstance().getRoomManager().getRoomId());

        bundle1.putInt("seat", seatView.getSeatData().getSeat());
        inviteToTalkDialog.setArguments(bundle1);
        inviteToTalkDialog.show(((BaseRoomActivity) roomPresenter.getActivity()).getSupportFragmentManager(), "party_invite");
    }

    private void showGiftView(long gift_user_id, String gift_user_nickname, String gift_user_avator) {
        RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().showGiftView(gift_user_id, gift_user_nickname, gift_user_avator);
    }

    private void anchorToggleMicSeat(HiLiveSeatView seatView) {
        // The open-or-close choice uses the seat data held by the view at tap time.
        TalkUserList.SeatData seatData = seatView.getSeatData();
        if (seatData.getClose() == 1) {
            doRequestOpenSeat(seatData.getSeat());
        } else {
            doRequestCloseSeat(seatData.getSeat());
        }
    }

    private void anchorToggleUserMic(HiLiveSeatView seatView) {
        TalkUserList.SeatData data = seatView.getSeatData();
        if (data.getMute() == 1) {
            doRequestOpenMic(data.getSeat());
        } else {
            doRequestCloseMic(data.getSeat());
        }
    }

    /**
     * The four seat and mic requests below share one pattern: query "&id=<room>&seat=<n>",
     * response handed to showErrorCode, and network errors to showVolleyError. None of them
     * changes the seat view here.
     */
    private void doRequestCloseSeat(int seat) {
        String room_id = RoomController.getInstance().getRoomManager().getRoomId();

        String params = "&id=" + room_id + "&seat=" + seat;
        String url = ApiUtils.getApiRoomCloseSeat(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        MySingleton.showErrorCode(getContext(), response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> MySingleton.showVolleyError(roomPresenter.getActivity(), error));
        MySingleton.getInstance().sendRequest(jsonObjectRequest);
    }

    private void doRequestOpenSeat(int seat) {
        String room_id = RoomController.getInstance().getRoomManager().getRoomId();

        String params = "&id=" + room_id + "&seat=" + seat;
        String url = ApiUtils.getApiRoomOpenSeat(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                MySingleton.showErrorCode(getContext(), response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(roomPresenter.getActivity(), error));
        MySingleton.getInstance().sendRequest(jsonObjectRequest);
    }

    private void doRequestCloseMic(int seat) {
        String room_id = RoomController.getInstance().getRoomManager().getRoomId();

        String params = "&id=" + room_id + "&seat=" + seat;
        String url = ApiUtils.getApiRoomCloseMic(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        MySingleton.showErrorCode(getContext(), response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> MySingleton.showVolleyError(roomPresenter.getActivity(), error));
        MySingleton.getInstance().sendRequest(jsonObjectRequest);
    }

    private void doRequestOpenMic(int seat) {
        String room_id = RoomController.getInstance().getRoomManager().getRoomId();

        String params = "&id=" + room_id + "&seat=" + seat;
        String url = ApiUtils.getApiRoomOpenMic(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        MySingleton.showErrorCode(getContext(), response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> MySingleton.showVolleyError(roomPresenter.getActivity(), error));
        MySingleton.getInstance().sendRequest(jsonObjectRequest);
    }


    private void onAudienceClickSeat(HiLiveSeatView seatView) {
        // Seat data that is null is ignored. An empty seat (uid 0) asks the helper to put the
        // current user on that seat number, the user's own seat opens the own-seat handler, and
        // anyone else opens the user popup.
        TalkUserList.SeatData seatData = seatView.getSeatData();
        if (seatData == null) {
            return;
        }

        roomPresenter.getActivity();

        if (seatData.getUid() == 0) {
            //上麦
            BaseRoomHelper modeHelper = RoomController.getInstance().getBaseRoomHelper();
            if (modeHelper != null) {
                modeHelper.doUpMicBySeatInPartyRoom(PreferenceManager.getInstance().getUserId(), seatData.getSeat());
            }
        } else if (PreferenceManager.getInstance().getUserId() == seatData.getUid()) {
            mRoomMyHandleListener.onMyClikeHandle();
        } else {
            showUserInfoPop(seatView);
        }


    }

    private void showUserInfoPop(HiLiveSeatView seatView) {
        TalkUserList.SeatData seatData = seatView.getSeatData();
        // The popup's mic callback acts on this tapped cell, and its video callback toggles video
        // for this seat number.
        roomPresenter.getWidgetsHelper().showUserInfoPopWindow(String.valueOf(seatData.getUid()), seatData
                .getUser().getNickname(), seatData.getUser().getAvatar(), true, new UserInfoPopListener() {
            @Override
            public void onToggleMic() {
                toggleMic(seatView);
            }

            @Override
            public void onToggleVideo() {
                switchVideo(seatData.getSeat());
            }
        }, seatData.getSeat());
    }

    /**
     * 关闭用户的麦
     */
    public void closeUserMic(long uid) {
        // Needs a BaseRoomHelper; there is no null check here.
        RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid);
    }

    //切换摄像头
    private void switchCamera() {
        RoomController.getInstance().getRoomManager().switchCamera();
    }

    /**
     * 自己的麦
     */
    private void toggleMic(HiLiveSeatView seatView) {
        // The user's own toggle flag always flips, but the real mic and the cell's icon change
        // only when the seat is not muted (mute 0). On a muted seat the flag flips while the mic
        // stays as it is.
        BaseRoomHelper modeHelper = RoomController.getInstance().getBaseRoomHelper();
        if (modeHelper != null) {
            modeHelper.setUserMicToggle(!modeHelper.isUserMicToggle());

            //判断是否有管理员静音
            TalkUserList.SeatData seatData = seatView.getSeatData();
            if (seatData.getMute() == 0) {
                modeHelper.toggleMic(!modeHelper.isMicOn());
                seatView.toggleMicByOwn(modeHelper.isUserMicToggle());
            }
        }
    }

    private boolean isMicTurnOn() {
        BaseRoomHelper modeHelper = RoomController.getInstance().getBaseRoomHelper();
        // Reports on when there is no helper.
        return modeHelper != null ? modeHelper.isMicOn() : true;
    }

    private boolean isUserMicTurnOn() {
        BaseRoomHelper modeHelper = RoomController.getInstance().getBaseRoomHelper();
        // Reports on when there is no helper.
        return modeHelper != null ? modeHelper.isUserMicToggle() : true;
    }

    private void closeAnimation(int seat) {
        // Removing any queued seat + 100 message (for example 103 for seat 3) keeps a pending
        // close from firing after this one. The view is hidden and any running animation is
        // cancelled and detached.
        mHandler.removeMessages(seat + 100);
        ImageView seatStateAnimImg = getSeatStateAnimImg(seat);
        seatStateAnimImg.setVisibility(View.GONE);
        if (seatStateAnimImg.getAnimation() != null) {
            seatStateAnimImg.getAnimation().cancel();
            seatStateAnimImg.setAnimation(null);
        }
    }

    /**
     * Volume threshold shared by the anchor and audience volume updates; only values strictly
     * above it are drawn.
     */
    private static final float AGORA_SOUND_LEVEL = 28f;
    private static final float SOUND_LEVEL = 5f;

    private void updateSeatView(TalkUserList.SeatData seatData) {
        // seat is 1-based. For the user's own seat, the local mic is also brought in line with the
        // seat's mute flag.
        int seat = seatData.getSeat();

        HiLiveSeatView viewWrapper = getSeatViewBySeatPos(seat - 1);
        viewWrapper.updateSeatInfo(seatData);

        if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
            setMuteMic(seatData);
        }

    }

    /**
     * 根据位置获取座位视图（跳过主播座位）
     */
    private HiLiveSeatView getSeatViewBySeatPos(int seatPos) {
        // Shifts past the anchor cell. With the anchor at 0, position 0 maps to index 1 and
        // position 7 to index 8. With the anchor at 4, position 3 stays 3 and position 4 becomes
        // 5. A negative position or one of 8 or more makes ArrayList.get throw.
        if (seatPos >= mAnchorSeatPos) {
            seatPos++;
        }
        return seatViews.get(seatPos);
    }

    private ImageView getSeatStateAnimImg(int seat) {
        return getSeatViewBySeatPos(seat - 1).getAnimationView();
    }

    public VolumeView getSeatVolumeView(int seat) {
        return getSeatViewBySeatPos(seat - 1).getVolumeView();
    }

    public TalkUserList getMicList() {
        return RoomController.getInstance().getBaseRoomHelper().getMicList();
    }

    @Override
    protected void onFinishInflate() {
        // The order of these adds fixes the view indices, so index 0 is hilive_seat_1.
        super.onFinishInflate();
        seatViews.add(findViewById(R.id.hilive_seat_1));
        seatViews.add(findViewById(R.id.hilive_seat_2));
        seatViews.add(findViewById(R.id.hilive_seat_3));
        seatViews.add(findViewById(R.id.hilive_seat_4));
        seatViews.add(findViewById(R.id.hilive_seat_5));
        seatViews.add(findViewById(R.id.hilive_seat_6));
        seatViews.add(findViewById(R.id.hilive_seat_7));
        seatViews.add(findViewById(R.id.hilive_seat_8));
        seatViews.add(findViewById(R.id.hilive_seat_9));

        for (int i = 0; i < seatViews.size(); ++i) {
            final HiLiveSeatView view = seatViews.get(i);
            view.setSeatIndex(i);
            if (i == mAnchorSeatPos) {
                view.setSeatDesc(getContext().getString(R.string.anchor));
            } else {
                // Labels are the 1-based audience seat numbers, skipping the anchor's view, so with
                // the anchor at index 0 the other views read 1 to 8.
                view.setSeatDesc(String.valueOf(i < mAnchorSeatPos ? i + 1 : i));
            }

            // Even indices get hili_seat_bg_2 and odd ones hili_seat_bg, so index 0 takes bg_2 and
            // index 1 takes bg.
            view.setBackgroundResource((i + 1) % 2 == 0 ? R.drawable.hili_seat_bg : R.drawable.hili_seat_bg_2);

            view.setOnSeatClickListener(v -> {
                onSeatClick(v);
            });
        }
    }

    public boolean isUserOnSeat(long uid) {
        // A linear scan of the last list. Passing 0 returns true whenever any seat in it is empty.
        if (globalTalkUserList == null) {
            return false;
        }

        for (int i = 0; i < globalTalkUserList.getSeat_list_data().size(); i++) {
            if (uid == globalTalkUserList.getSeat_list_data().get(i).getUid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the view only weakly, so queued messages do not keep a detached view alive, and
     * handling stops once the view has been collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<HiLiveSudokuSeatView> weakRef;

        public MyHandler(HiLiveSudokuSeatView hiLiveSudokuSeatView) {
            weakRef = new WeakReference<>(hiLiveSudokuSeatView);
        }

        @Override
        public void handleMessage(Message msg) {
            HiLiveSudokuSeatView view = weakRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_CLOSE_ANIMATION_1:
                case WHAT_CLOSE_ANIMATION_2:
                case WHAT_CLOSE_ANIMATION_3:
                case WHAT_CLOSE_ANIMATION_4:
                case WHAT_CLOSE_ANIMATION_5:
                case WHAT_CLOSE_ANIMATION_6:
                case WHAT_CLOSE_ANIMATION_7:
                case WHAT_CLOSE_ANIMATION_8:
                    view.closeAnimation(msg.what - 100);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the list means a reattached view waits for the next updateMicList before seat
        // lookups work again.
        super.onDetachedFromWindow();
        globalTalkUserList = null;
    }

    public void clear() {
        globalTalkUserList = null;
    }

    private int dpToPx(int dp) {
        // Uses system display metrics and truncates, so 10 dp at a density of 2.75 gives 27.5,
        // which becomes 27.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    public void setMuteMic(TalkUserList.SeatData seatData) {
        // Returns early when there is no helper. A seat muted by the host (mute 1) turns the mic
        // off if it is on; otherwise the mic is set back to the user's own toggle choice.
        int seat = seatData.getSeat();
        if (RoomController.getInstance().getBaseRoomHelper() == null) {
            return;
        }
        boolean micOn = isMicOn();
        if (getSeatViewBySeatPos(seat - 1) != null && seatData.getMute() == 1) {
            if (micOn) {
                toggleMic(false);
            }
        } else {
            //没有管理员静音权限
            //判断是否操作过自己的麦开关
            BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
            if (helper != null) {
                toggleMic(helper.isUserMicToggle());
            } else {
                onMicEnabled(true);
            }
        }
    }

    public boolean isMicOn() {
        // These delegations need a BaseRoomHelper, since unlike isMicTurnOn they do not check it
        // for null.
        return RoomController.getInstance().getBaseRoomHelper().isMicOn();
    }

    public void onMicEnabled(boolean isSpeakerOn) {
        RoomController.getInstance().getBaseRoomHelper().onMicEnabled(isSpeakerOn);
    }

    public void onMicChecked(boolean isChecked) {
        RoomController.getInstance().getBaseRoomHelper().onMicChecked(isChecked);
    }

    public void toggleMic(boolean isBoolean) {
        RoomController.getInstance().getBaseRoomHelper().toggleMic(isBoolean);
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    private String getString(int res) {
        return getContext().getString(res);
    }
}
