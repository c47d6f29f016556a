/*
 * Builds and shows a small popup above an anchor view with room controls (camera switch, beauty
 * panel, video, share, mic, admin list, releasing the user's own mic) and routes taps to the
 * shared room state. showPopUp inflates the layout and has initView wire each button to this class
 * and pick which buttons are visible from the room type and the user's role and media state. It
 * then measures the layout and places the window. State is read fresh from the RoomController
 * singleton on every check rather than cached. onClick acts on that state and closes the window
 * for every button except camera.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.widgets.RoomAdminListDialog;
import com.pelvonor.chat.utils.OtherUtils;

public class LiveRoomBottomPopupWindow implements IRoomBottomPopupWindow, View.OnClickListener {
    private Activity activity;
    private ImageView micView;
    private PopupWindow mPopupWindow;
    private OnShareClickListener mOnShareClickListener;

    /**
     * Must run before any click arrives, because it stores the activity used by the admin dialog
     * and creates the window that the click handlers close; each call builds a new PopupWindow and
     * replaces the field.
     */
    public void showPopUp(Activity activity, View anchor, OnShareClickListener listener) {
        this.activity = activity;
        mOnShareClickListener = listener;

        View layout = LayoutInflater.from(activity).inflate(R.layout.popup_window_live_room_bottom, null, false);

        initView(layout);

        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background together with focusable=true and outside-touchable lets a touch
        // outside the popup close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.anim.bottom_in);
        mPopupWindow.setOutsideTouchable(true);

        // Measured with UNSPECIFIED specs because the window is not laid out yet, so its
        // wrap-content size is known before placing it.
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int windowHeight = layout.getMeasuredHeight();
        int windowWidth = layout.getMeasuredWidth();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Centres the popup on the anchor horizontally and puts its bottom 4dp above the anchor's
        // top. Example: an anchor at x=100 with width 40 and a popup 200 wide gives x = 100 - 100
        // + 20 = 20; an anchor top at y=1500 with a popup 300 high gives y = 1200 minus 4dp.
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] - windowWidth / 2 + anchor.getWidth() / 2,
                location[1] - windowHeight - OtherUtils.dpToPx(4));
    }

    /**
     * When getBaseRoomHelper() returns null, the visibility and icon rules are skipped and the
     * layout's own defaults stay; only the mic rule below still runs.
     */
    private void initView(View view) {
        View root = view.findViewById(R.id.root);
        View camera = view.findViewById(R.id.camera);
        View beauty = view.findViewById(R.id.beauty);
        View share = view.findViewById(R.id.share);
        View admin = view.findViewById(R.id.admin);
        View rl_wheat = view.findViewById(R.id.wheat);
        ImageView videoView = view.findViewById(R.id.video);
        micView = view.findViewById(R.id.mic);
        camera.setOnClickListener(this);
        beauty.setOnClickListener(this);
        videoView.setOnClickListener(this);
        share.setOnClickListener(this);
        micView.setOnClickListener(this);
        admin.setOnClickListener(this);
        rl_wheat.setOnClickListener(this);

        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            // The wheat button shows only for a non-anchor who has video playing or is on the mic.
            rl_wheat.setVisibility(!isAnchor() && (isVideoPlaying() || isOnMic()) ? View.VISIBLE : View.GONE);
            admin.setVisibility(isAnchor() ? View.VISIBLE : View.GONE);
            videoView.setVisibility(showVideoIcon() ? View.VISIBLE : View.GONE);
            // Camera and beauty share one rule: they are hidden in voice rooms, and otherwise
            // shown for the anchor or anyone with video playing.
            camera.setVisibility(!isVoiceRoom() && (isAnchor() || isVideoPlaying()) ? View.VISIBLE : View.GONE);
            beauty.setVisibility(!isVoiceRoom() && (isAnchor() || isVideoPlaying()) ? View.VISIBLE : View.GONE);
            videoView.setImageResource(isVideoPlaying() ? R.drawable.live_more_video_on : R.drawable.live_more_video_off);
            micView.setImageResource(isMicOn() ? R.drawable.live_more_mic_on : R.drawable.live_more_mic_off);
        }

        // The anchor always sees the mic button; other users see it only when the room manager
        // exists and reports isJoinPublish().
        if (isAnchor()) {
            root.setBackgroundResource(R.drawable.room_more_pop_bg);
            micView.setVisibility(View.VISIBLE);
        } else {
            root.setBackgroundResource(R.drawable.room_more_pop_bg);
            if (RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().isJoinPublish()) {
                micView.setVisibility(View.VISIBLE);
            } else {
                micView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Party rooms always get the video button, live rooms only for a non-anchor on the mic, and
     * any other room type never.
     */
    private boolean showVideoIcon() {
        return isPartyRoom() || (isLiveRoom() && !isAnchor() && isOnMic());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    roomManager.switchCamera();
                }
                break;
            case R.id.beauty:
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null) {
                    baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().showBeautyPanel();
                }
                // Beauty and share close through mPopupWindow directly, so the field keeps its
                // reference; the other closing buttons go through dismiss(), which also clears it.
                mPopupWindow.dismiss();
                break;
            case R.id.video:
                baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null) {
                    // The anchor passes seat -1; other users pass their own seat from the helper.
                    switchVideo(isAnchor() ? -1 : baseRoomHelper.getSeat());
                }
                dismiss();
                break;
            case R.id.share:
                if (mOnShareClickListener != null) {
                    mOnShareClickListener.onShareClick();
                }
                mPopupWindow.dismiss();
                break;
            case R.id.mic:
                baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null) {
                    // Stores the opposite of the current mic state as the user's choice and
                    // applies it, then redraws the icon from the state read back after the toggle.
                    baseRoomHelper.setUserMicToggle(!isMicOn());
                    baseRoomHelper.toggleMic(baseRoomHelper.isUserMicToggle());
                    micView.setImageResource(isMicOn() ? R.drawable.live_more_mic_on : R.drawable.live_more_mic_off);
                }
                dismiss();
                break;
            case R.id.admin:
                new RoomAdminListDialog(activity).show(activity, RoomController.getInstance().getRoomManager().getRoomId());
                dismiss();
                break;
            case R.id.wheat:
                // Closes the mic of the logged-in user, whose id comes from PreferenceManager.
                int userId = PreferenceManager.getInstance().getUserId();
                baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null) {
                    baseRoomHelper.closeUserMic(userId);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles video on the given seat: ends it if the helper reports video playing, otherwise
     * starts it; does nothing without a helper.
     */
    public void switchVideo(int seat) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            if (baseRoomHelper.isVideoPlaying()) {
                baseRoomHelper.endVideo(seat);
            } else {
                baseRoomHelper.startVideo(seat);
            }
        }
    }

    @Override
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    private boolean isPartyRoom() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // The room type is compared with a fixed string; a missing manager or a null type gives
        // false.
        return roomManager != null && "party".equals(roomManager.getRoomType());
    }

    private boolean isLiveRoom() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        return roomManager != null && "live".equals(roomManager.getRoomType());
    }

    private boolean isVoiceRoom() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        return roomManager != null && "voice".equals(roomManager.getRoomType());
    }

    private boolean isAnchor() {
        return RoomController.getInstance().isAnchor();
    }

    /**
     * These state checks return false without a room helper, so the popup then acts as if video is
     * off, the user is off the mic and the mic is off.
     */
    private boolean isVideoPlaying() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            return baseRoomHelper.isVideoPlaying();
        }
        return false;
    }

    private boolean isOnMic() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            return baseRoomHelper.isOnMic();
        }
        return false;
    }

    private boolean isMicOn() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            return baseRoomHelper.isMicOn();
        }
        return false;
    }

    public interface OnShareClickListener {
        void onShareClick();
    }
}
