/*
 * Shows a small popup of room controls centered above an anchor view and routes its clicks to the
 * room helper and room manager taken from RoomController. showPopUp inflates the content and lets
 * initView set visibility and toggle states from live room state, then measures and positions the
 * window. onClick compares each toggle's new state with the helper before acting, so a toggle that
 * already matches the helper causes no call. The activity passed to showPopUp is kept for the
 * admin dialog, and dismiss closes and forgets the window.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.widgets.RoomAdminListDialog;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;

public class VoiceRoomBottomPopupWindow implements IRoomBottomPopupWindow, View.OnClickListener {

    private PopupWindow mPopupWindow;

    private ToggleButton loudspeakerView, micView, tbEffect;

    private Activity activity;

    public void showPopUp(Activity activity, View anchorView) {
        this.activity = activity;
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.popup_window_voice_room_bottom, null, false);
        initView(contentView);
        mPopupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.anim.bottom_in);
        mPopupWindow.setOutsideTouchable(true);
        // 获取popWindow的宽高
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();
        int[] location = new int[2];
        // 得到 view 在屏幕中的坐标.
        anchorView.getLocationOnScreen(location);
        // Centers the popup over the anchor and places its bottom 4 dp above the anchor's top: an
        // anchor at x 500 and 80 px wide with a 300 px popup gives x = 500 - 150 + 40 = 390.
        mPopupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                location[0] - popupWidth / 2 + anchorView.getWidth() / 2,
                location[1] - popupHeight - OtherUtils.dpToPx(4));
    }

    private void initView(View contentView) {
        View rootView = contentView.findViewById(R.id.root);

        TextView cameraView = contentView.findViewById(R.id.camera);
        TextView beautyView = contentView.findViewById(R.id.beauty);
        loudspeakerView = contentView.findViewById(R.id.loudspeaker);
        micView = contentView.findViewById(R.id.mic);
        tbEffect = contentView.findViewById(R.id.tb_effect);
        TextView adminView = contentView.findViewById(R.id.admin);

        cameraView.setOnClickListener(this);
        beautyView.setOnClickListener(this);
        loudspeakerView.setOnClickListener(this);
        micView.setOnClickListener(this);
        tbEffect.setOnClickListener(this);
        adminView.setOnClickListener(this);

        rootView.setBackgroundResource(R.drawable.room_rq_three_w);

        // Without a helper, camera and beauty keep their layout visibility and the toggles keep
        // their layout state.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            cameraView.setVisibility(baseRoomHelper.isVideoPlaying() ? View.VISIBLE : View.GONE);
            beautyView.setVisibility(baseRoomHelper.isVideoPlaying()? View.VISIBLE : View.GONE);

            loudspeakerView.setChecked(baseRoomHelper.isbSpeakerOn());
            micView.setChecked(baseRoomHelper.isMicOn());
            tbEffect.setChecked(baseRoomHelper.isEffectOn());
        }
        adminView.setVisibility(RoomController.getInstance().isAnchor() ? View.VISIBLE : View.GONE);

        // The mic toggle is shown to the anchor and to users for whom the room manager's
        // isJoinPublish is true, and hidden from everyone else.
        if (RoomController.getInstance().isAnchor()) {
            micView.setVisibility(View.VISIBLE);
        } else if (RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().isJoinPublish()) {
            micView.setVisibility(View.VISIBLE);
        } else {
            micView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.admin:
                new RoomAdminListDialog(activity).show(activity, RoomController.getInstance().getRoomManager().getRoomId());
                break;
            case R.id.beauty:
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null) {
                    baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().showBeautyPanel();
                }
                // Only the beauty action closes the popup; the other actions leave it open.
                mPopupWindow.dismiss();
                break;
            case R.id.camera:
                RoomManager manager = RoomController.getInstance().getRoomManager();
                if (manager != null) {
                    manager.switchCamera();
                }
                break;
            case R.id.loudspeaker:
                BaseRoomHelper baseRoomHelper1 = RoomController.getInstance().getBaseRoomHelper();
                // A ToggleButton flips its checked state before the click listener runs, so
                // isChecked is the new state; the helper is called only when that differs from the
                // helper's current state.
                if (baseRoomHelper1 != null && loudspeakerView.isChecked() != baseRoomHelper1.isbSpeakerOn()) {
                    baseRoomHelper1.toggleSpeaker(loudspeakerView.isChecked());
                }
                break;
            case R.id.mic:
                BaseRoomHelper baseRoomHelperMic = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelperMic != null) {
                    if (micView.isChecked() != baseRoomHelperMic.isMicOn()) {
                        baseRoomHelperMic.toggleMic(micView.isChecked());
                    }
                    // The user's mic choice is recorded even when the helper already matches it.
                    baseRoomHelperMic.setUserMicToggle(micView.isChecked());
                }
                break;
            case R.id.tb_effect:
                toggleEffect();
                break;
        }
    }

    /**
     * Uses the same new-state comparison as the other toggles, logging the requested state before
     * switching gift effects.
     */
    private void toggleEffect() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null && tbEffect.isChecked() != baseRoomHelper.isEffectOn()) {
            LogUtil.log("voice toggleEffect --> " + tbEffect.isChecked());
            baseRoomHelper.toggleGiftEffect(tbEffect.isChecked());
        }
    }

    @Override
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            // Nulling the window makes repeated calls do nothing.
            mPopupWindow = null;
        }
    }
}
