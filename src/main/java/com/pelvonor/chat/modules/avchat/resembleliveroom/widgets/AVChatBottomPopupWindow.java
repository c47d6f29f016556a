package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.manager.AVChatManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * More-options popup for the video chat room: camera switch, beauty panel and mic toggle. It holds
 * at most one PopupWindow, and dismiss releases it.
 */
public class AVChatBottomPopupWindow implements View.OnClickListener {
    private ImageView cameraView, beautyView;
    private PopupWindow mPopupWindow;
    private Activity activity;

    public void showPopUp(Activity activity, View view) {
        this.activity = activity;
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_avchat_bottom, null, false);
        initView(popupView);
        // Focusable, so it takes touch and key input. The empty BitmapDrawable background,
        // together with outside-touchable, lets a tap outside close it.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(null, (Bitmap) null));
        mPopupWindow.setAnimationStyle(R.anim.bottom_in);
        mPopupWindow.setOutsideTouchable(true);
        // A spec of 0 is UNSPECIFIED on both axes. This gives the popup's natural size before it
        // is shown, which the position below depends on.
        popupView.measure(0, 0);
        int popupHeight = popupView.getMeasuredHeight();
        int popupWidth = popupView.getMeasuredWidth();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Centres the popup over the anchor and places it 4dp above it. Example: an anchor at
        // x=500 that is 100 wide, with a popup 200 wide, gives x = 500 - 100 + 50 = 450.
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                location[0] - popupWidth / 2 + view.getWidth() / 2,
                location[1] - popupHeight - OtherUtils.dpToPx(4));
    }

    private void initView(View view) {
        PreferenceManager2.getInstance().getAvchatMask();
        cameraView = view.findViewById(R.id.camera);
        cameraView.setOnClickListener(this);
        beautyView = view.findViewById(R.id.beauty);
        beautyView.setOnClickListener(this);
        PreferenceManager.getInstance().getUserGender();
        ImageView micView = view.findViewById(R.id.mic);
        micView.setOnClickListener(this);
        AVChatManager avChatManager = AVChatController.getInstance().getAvChatManager();
        // The icon reflects the mic state only at the moment the popup opens.
        micView.setImageResource(avChatManager.getMicState() ? R.drawable.live_more_mic_on : R.drawable.live_more_mic_off);
    }

    private Drawable getDrawable(Context context, int res) {
        Drawable drawable = context.getResources().getDrawable(res);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.beauty:
                // With the mask on, a beauty tap is ignored and the popup stays open, because the
                // return skips dismiss below.
                if (PreferenceManager2.getInstance().getAvchatMask()) {
                    return;
                }
                if (activity instanceof AVChatActivity) {
                    ((AVChatActivity) activity).showBeautyPanel();
                }
                mPopupWindow.dismiss();
                break;
            case R.id.camera:
                AVChatController.getInstance().getAvChatManager().switchCamera();
                break;
            case R.id.loudspeaker:
                AVChatController.getInstance().getAvChatManager().changeSpeaker();
                break;
            case R.id.mic:
                AVChatController.getInstance().getAvChatManager().changeMic();
                break;
        }
        dismiss();
    }

    private void switchMask() {
        boolean isMask = PreferenceManager2.getInstance().getAvchatMask();
        String url = ApiUtils.getApiUserInfo("magisk_change&open_magisk=" + (isMask ? "0" : "1"));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(activity, response)) {
                    boolean isNewMask = !isMask;
                    PreferenceManager2.getInstance().setAvchatMask(isNewMask);
                    Drawable changeBeautyDrawable = getDrawable(activity, isNewMask ? R.drawable.room_gb_camera_w : R.drawable.room_kq_camera_w);
                    Drawable changeMaskDrawable = getDrawable(activity, isNewMask ? R.drawable.room_gbmakeup_w : R.drawable.room_makeup_w);

                    AVChatManager avChatManager = AVChatController.getInstance().getAvChatManager();
                    if (isNewMask) {
                        avChatManager.updatePublishViewMask(true);
                        avChatManager.disableVideo();
                        avChatManager.enableCamera(false);
                        avChatManager.stopPreview();
                        avChatManager.trtcStopLocalPreview();
                        avChatManager.trtcMuteLocalVideo(true);
                    } else {
                        avChatManager.updatePublishViewMask(false);
                        avChatManager.enableVideo();
                        avChatManager.enableCamera(true);
                        avChatManager.startPreview();
                        avChatManager.trtcStartLocalPreview();
                        avChatManager.trtcMuteLocalVideo(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The field is nulled after dismissing, so a second call does nothing.
     */
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
}
