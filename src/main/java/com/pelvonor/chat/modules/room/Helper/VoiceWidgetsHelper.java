/*
 * Builds and drives the voice room's widgets: it looks up its views once a root view is set, wires
 * the mic, follow and fans-club buttons, and shows a timed horn banner. Click handlers read shared
 * room state from the RoomController singleton (anchor flag, RoomManager, room id) and pass
 * actions to the voice-room presenter or the base room helper. The queue flag set through
 * setOpenQueue decides what a non-anchor's mic tap does. One Handler and Runnable pair hides the
 * horn when its end time passes, and each new horn restarts that timer.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.share.GalaShareDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.widget.DragonBallBoomAnimationView;
import com.pelvonor.chat.modules.chatroom.widget.LiveRoomBottomPopupWindow;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.chatroom.widget.RoomMyHandleListener;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomUserList;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.CurrentConnectMicListDialog;
import com.pelvonor.chat.modules.room.widgets.FansGroupDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

/**
 * Hellper类，维护声音房间UI和操作,具体逻辑在代码内注释
 */

public class VoiceWidgetsHelper extends AWidgetsHelper {
    private ImageView ivVoiceRoomBg;//背景图片
    private VoiceRoomUserList roomUserList;//维护用戶列表
    private View roomAwardLayout;//大礼物动画显示布局
    private VoiceRoomSeatView voiceRoomSeatView;//上麦下麦区域
    private DragonBallBoomAnimationView dragonBallBoomAnimationView;
    private RoomCommonAwardView room_common_award_view_big;//大礼物
    private View up_mic;//上麦按钮
    private ImageView iv_up_mic;//开麦按钮
    private ConstraintLayout connectMicLayout;//连麦区域
    private SimpleDraweeView connectMicAvatar,sdv_wait_up_mic_avatar;//连麦头像
    private View iv_wait_up_mic_icon;//等待连麦角标
    private View iv_fav;
    private View iv_fans;

    /**
     * Set only through setOpenQueue and read by the up_mic click handler; while true, a
     * non-anchor's tap always sends a mic request instead of going up directly.
     */
    private boolean isOpenQueue = false;//是否开启排麦
    /**
     * Created on the first fans tap and reused by later taps, so the dialog object lives as long
     * as this helper.
     */
    private FansGroupDialog fansGroupDialog;

    /**
     * The presenter must be a VoiceRoomPresenter, because getRoomUserList casts it to that type.
     */
    public VoiceWidgetsHelper(ARoomPresenter aRoomPresenter) {
        this.aRoomPresenter = aRoomPresenter;
    }

    @Override
    public void setRootView(View rootView) {
        // The base class stores the root view first, so the findViewById calls in initViews can
        // resolve against it.
        super.setRootView(rootView);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivVoiceRoomBg = findViewById(R.id.iv_voice_room_bg);
        voiceRoomSeatView = findViewById(R.id.voice_seat_view);
        // The seat view's own-seat handle opens the bottom popup anchored on the chat area's more
        // button, and that popup's callback opens the share dialog.
        voiceRoomSeatView.setRoomMyHandleListener(new RoomMyHandleListener() {
            @Override
            public void onMyClikeHandle() {
                new LiveRoomBottomPopupWindow().showPopUp(aRoomPresenter.getActivity(), getRoomMessageList().findViewById(R.id.voiceMoreButton),() -> {
                    new GalaShareDialog().show(((BaseActivity) aRoomPresenter.getActivity()).getSupportFragmentManager(), "share");
                });
            }
        });
        roomAwardLayout = findViewById(R.id.room_award_layout);
        dragonBallBoomAnimationView = findViewById(R.id.dragonBallBoom);
        room_common_award_view_big = findViewById(R.id.room_common_award_view_big);
        //送礼物区域
        RoomGiftsManager.getInstance().setLocalRoomCommonAwardView(room_common_award_view_big);

        //上麦
        up_mic = findViewById(R.id.up_mic);
        // An anchor gets the list of current mic connections; anyone else needs audio permission
        // before any mic action. Any exception, for example a null RoomManager, is only printed,
        // so the tap does nothing.
        up_mic.setOnClickListener(v -> {
            try {
                if (RoomController.getInstance().isAnchor()) {
                    //房主
                    CurrentConnectMicListDialog currentConnectMicListDialog = new CurrentConnectMicListDialog(aRoomPresenter.getActivity());
                    currentConnectMicListDialog.show(aRoomPresenter.getActivity());
                } else {


                    //非房主
                    if (RoomController.checkAudioPermissions((BaseActivity) aRoomPresenter.getActivity())) {
                        //是否开启排麦
                        if (isOpenQueue) {
                            // With queueing on, the tap becomes a request with this room's id and
                            // the local user's id instead of taking a seat.
                            RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().doRequestMic(RoomController.getInstance().getRoomManager().getRoomId(), PreferenceManager.getInstance().getUserId());
                        }else {
                            RoomManager roomManager=RoomController.getInstance().getRoomManager();
                            // Queueing is off here, so the room state decides. In ROOM_WANT_TALK
                            // the user still has to request the mic, and in any other state, or
                            // with no RoomManager, the user goes up directly.
                            if(roomManager!=null&&roomManager.getRoomStateType()==RoomStateType.ROOM_WANT_TALK){
                                //想说话，不排麦直接申请连麦
                                RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().doRequestMic(RoomController.getInstance().getRoomManager().getRoomId(), PreferenceManager.getInstance().getUserId());
                            }else {
                                RoomController.getInstance().getBaseRoomHelper().doUpMic(PreferenceManager.getInstance().getUserId());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        iv_up_mic = findViewById(R.id.iv_up_mic);
        connectMicLayout = findViewById(R.id.connectMicLayout);
        connectMicAvatar = findViewById(R.id.connectMicAvatar);
        sdv_wait_up_mic_avatar = findViewById(R.id.sdv_wait_up_mic_avatar);
        // The waiting avatar always shows the local user's own stored avatar, resolved to a full
        // URL once when the views are built.
        sdv_wait_up_mic_avatar.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));
        iv_wait_up_mic_icon = findViewById(R.id.iv_wait_up_mic_icon);

        iv_fav = findViewById(R.id.iv_fav);
        iv_fav.setOnClickListener(v -> doFav());

        iv_fans = findViewById(R.id.iv_fans);
        iv_fans.setOnClickListener(v -> {
            if (fansGroupDialog == null) {
                fansGroupDialog = new FansGroupDialog(aRoomPresenter.getActivity());
            }
            // The room id is read at each tap, so a reused dialog always loads the current room.
            fansGroupDialog.show(RoomController.getInstance().getRoomManager().getRoomId(), aRoomPresenter.getActivity());

        });
    }

    /**
     * Only an anchor's widgets change. Opening the queue shows the mic button but leaves the
     * connect area alone, while closing it hides both the button and the connect area.
     */
    public void setOpenQueue(boolean openQueue) {
        isOpenQueue = openQueue;
        if (RoomController.getInstance().isAnchor()) {
            if (getIv_up_mic() != null) {
                //房主
                getIv_up_mic().setVisibility(openQueue ? View.VISIBLE : View.GONE);
            }
            if (getConnectMicLayout() != null) {
                if (!openQueue) {
                    //关闭
                    getConnectMicLayout().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * return 获得大礼物显示控件
     */
    public RoomCommonAwardView getRoomCommonAwardViewBig() {
        return room_common_award_view_big;
    }

    /**
     * The base setup runs first, then the gifts manager's local award view is set to this helper's
     * big award view, the same view initViews already registered.
     */
    @Override
    public void initRoomGiftsManager() {
        super.initRoomGiftsManager();
        RoomGiftsManager.getInstance().setLocalRoomCommonAwardView(getRoomCommonAwardViewBig());
    }

    public ImageView getIvVoiceRoomBg() {
        return ivVoiceRoomBg;
    }

    public VoiceRoomSeatView getVoiceRoomSeatView() {
        return voiceRoomSeatView;
    }


    /**
     * The user list is looked up and bound to the presenter on the first call only.
     * clearRoomUserListData does nothing until that first call has happened.
     */
    public VoiceRoomUserList getRoomUserList() {
        if (roomUserList == null) {
            roomUserList = findViewById(R.id.users_container);
            roomUserList.setRoomPresenter((VoiceRoomPresenter) aRoomPresenter);
        }
        return roomUserList;
    }

    //清除用户数据
    public void clearRoomUserListData() {
        if (roomUserList != null) {
            roomUserList.clearData();
        }
    }

    public View getRoomAwardLayout() {
        return roomAwardLayout;
    }

    public void showUserInfoPopWindow(long userId, String nick_name, String avatar) {
        // Only the user id is passed on; the seat view builds the popup from that id.
        getVoiceRoomSeatView().showUserInfoPopWindow(userId);
    }

    //返回键
    public boolean onBackPressed() {
        // A true result means the back press was consumed. The chat list is asked first, and if it
        // declines, the result of hiding the message view is returned. With no chat list the
        // result is false.
        if (getRoomMessageList() != null && getRoomMessageList().onBackPressed() == true) {//收起聊天
            return true;
        }
        if (getRoomMessageList() != null) {
            return getRoomMessageList().hideRoomMessageView();//收起键盘
        }
        return false;
    }


    public DragonBallBoomAnimationView getDragonBallBoomAnimationView() {
        return dragonBallBoomAnimationView;
    }

    //获取上麦按钮
    public View getUp_mic() {
        return up_mic;
    }

    //房主获取开麦按钮
    public View getIv_up_mic() {
        return iv_up_mic;
    }

    public View getConnectMicLayout() {
        return connectMicLayout;
    }

    public SimpleDraweeView getConnectMicAvatar() {
        return connectMicAvatar;
    }

    public SimpleDraweeView getSdv_wait_up_mic_avatar() {
        return sdv_wait_up_mic_avatar;
    }

    public View getIv_wait_up_mic_icon() {
        return iv_wait_up_mic_icon;
    }

    public View getIv_fav() {
        return iv_fav;
    }

    public View getIv_fans() {
        return iv_fans;
    }

    //关注
    private void doFav() {
        // The room id fills fuid, roomid and created_in_id, so this follows the room itself.
        String roomId = RoomController.getInstance().getRoomManager().getRoomId();
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + roomId + "&roomid=" + roomId + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + roomId);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // The success branch runs only when showErrorCode returns false. It then marks the
                // cached room state as followed, swaps the follow button for the fans button when
                // show_club is 1, and updates the chat area.
                if (!MySingleton.showErrorCode(aRoomPresenter.getActivity(), response)) {
                    ToastUtils.getInstance().showToast(aRoomPresenter.getActivity(), aRoomPresenter.getActivity().getString(R.string.followed));
                    if (getRoomStateInfo() != null) {
                        getRoomStateInfo().setIs_fav(true);
                    }
                    iv_fav.setVisibility(View.GONE);
                    if (getRoomStateInfo() != null && getRoomStateInfo().getShow_club() == 1) {
                        iv_fans.setVisibility(View.VISIBLE);
                    }
                    //刷新聊天区域的关注状态
                    RoomMessageList roomMessageList = getRoomMessageList();
                    if (roomMessageList != null) {
                        roomMessageList.setFavOrFans(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(aRoomPresenter.getActivity(), error);
        });
        // The request times out after 5000 ms with zero retries and a backoff multiplier of 1, so
        // a single failure goes straight to the error toast.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Reads the RoomManager's current state on each call instead of keeping a copy, so callers
     * always see the latest room info.
     */
    public RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this helper, which is
     * where hintHornRunnable will run.
     */
    private Handler handler = new Handler();

    /**
     * Nothing happens without a horn view or with a blank room_speaker. Otherwise room_speaker is
     * parsed as JSON and its "data" string becomes the horn text, shown as an audio or video entry
     * depending on the room type.
     */
    @Override
    public void initHornView(RoomStateInfo roomStateInfo) {
        if (getmRoomLaba() == null) {
            return;
        }
        try {
            String room_speaker = roomStateInfo.getRoom_speaker();
            String room_speaker_end_in = roomStateInfo.getRoom_speaker_end_in();
            if (room_speaker == null || room_speaker.trim().isEmpty()) {
                return;
            }
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(room_speaker);
            if (jsonObject != null && jsonObject.get("data") != null) {
                RoomHornEntity entity = new RoomHornEntity(
                        RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO,
                        String.valueOf(roomStateInfo.getId()), jsonObject.getString("data"));
                // room_speaker_end_in is a count of seconds. If it is null or not numeric,
                // Integer.valueOf throws, the exception is caught below, and no horn is shown.
                entity.setEnd_in(Integer.valueOf(room_speaker_end_in));
                showHorn(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showHorn(RoomHornEntity roomHornEntity) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Clean mode or a missing RoomManager suppresses the horn entirely, and any pending hide
        // stays as it was.
        if (roomManager == null || roomManager.isCleanMode()) {
            return;
        }
        // The end time in seconds becomes milliseconds for both the display and the hide timer, so
        // an end_in of 30 gives 30000 ms.
        int timeMillisecond = roomHornEntity.getEnd_in() * 1000;

        getmRoomLaba().setVisibility(View.VISIBLE);
        getmRoomLaba().showHorn(roomHornEntity, timeMillisecond);

        // Removing the pending hide first means only the newest horn's timer runs. Without this,
        // an earlier horn's timer would hide a later horn early.
        handler.removeCallbacks(hintHornRunnable);
        handler.postDelayed(hintHornRunnable, timeMillisecond);
    }

    /**
     * When the timer fires, the horn view is destroyed and then hidden until showHorn is called
     * again.
     */
    private Runnable hintHornRunnable = () -> {
        getmRoomLaba().destroy();
        getmRoomLaba().setVisibility(View.GONE);
    };
}
