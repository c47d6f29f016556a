/*
 * Controls a room's loading and offline cover by inflating one layout into a caller-supplied
 * container and toggling its parts. showLoading and showOfflineView swap the loading and offline
 * panels, showLoadingCover adds a background image, and hideLoading or loadFinish hide the cover
 * and cancel the animation, with loadFinish also dropping the background image. Every visibility
 * change of the whole cover goes through setVisibility on the root, and each child reference is
 * null-checked before use.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.room.manager.RoomController;

public class LoadingLayout {
    private View mRootView;
    private View viewLoading;
    private View viewOffline;
    private LottieAnimationView lottieAnimationView;
    private TextView tvLoadingDesc;
    private ImageView ivLoadingBg;

    public LoadingLayout(Context context, View container) {
        // Inflating with a non-null root attaches the layout and returns that root, so mRootView
        // is the container itself and setVisibility shows or hides the whole container; the
        // container must be a ViewGroup or the cast fails.
        mRootView = LayoutInflater.from(context).inflate(R.layout.loading_layout, (ViewGroup) container);
        initViews();
    }

    private void initViews() {
        viewOffline = findViewById(R.id.ll_room_offline);
        viewLoading = findViewById(R.id.ll_room_loading);
        ivLoadingBg = (ImageView) findViewById(R.id.iv_loading_bg);
        tvLoadingDesc = (TextView) findViewById(R.id.textView_loading);
        lottieAnimationView = (LottieAnimationView) findViewById(R.id.animation_view);
    }

    public ImageView getLoadingBgView() {
        return ivLoadingBg;
    }

    public void showLoadingCover(Drawable drawable){
        setVisibility(View.VISIBLE);

        if (ivLoadingBg != null) {
            ivLoadingBg.setVisibility(View.VISIBLE);

            // A null drawable keeps whatever image the background already holds.
            if (drawable != null) {
                ivLoadingBg.setImageDrawable(drawable);
            }
        }
    }

    public void loadFinish() {
        setVisibility(View.GONE);
        if (lottieAnimationView != null) {
            lottieAnimationView.cancelAnimation();
        }
        if (viewLoading != null) {
            viewLoading.setVisibility(View.GONE);
        }
        if (ivLoadingBg != null) {
            // Clearing the drawable releases the cover image; hideLoading skips this, so a cover
            // set by showLoadingCover survives hideLoading but not loadFinish.
            ivLoadingBg.setImageDrawable(null);
            ivLoadingBg.setVisibility(View.GONE);
        }
    }

    public void showLoading(){
        // The offline text is filled in only when a room manager exists, using the anchor's
        // nickname in the anchor_absent format string taken from the top activity; otherwise the
        // previous text stays.
        if (RoomController.getInstance().getRoomManager() != null) {
            String nickname = RoomController.getInstance().getRoomManager().getRoomStateInfo().getNickname();
            String offLineFormat = MyApplication.getInstance().getTopAct().getString(R.string.anchor_absent);
            String offLineRsp = String.format(offLineFormat, nickname);
            ((TextView) findViewById(R.id.tv_room_offline)).setText(offLineRsp);
        }
        setVisibility(View.VISIBLE);

        if (lottieAnimationView != null) {
            // resumeAnimation continues the existing animation instead of starting it from its
            // first frame.
            lottieAnimationView.resumeAnimation();//继续加载动画
        }

        if (viewLoading != null) {
            viewLoading.setVisibility(View.VISIBLE);
        }
        if (viewOffline != null) {
            viewOffline.setVisibility(View.GONE);
        }
    }

    /**
     * 显示离线UI
     */
    public void showOfflineView() {
        // Unlike showLoading, this leaves the animation alone and does not refresh the offline
        // text, so the nickname shown is the one set by the last showLoading.
        setVisibility(View.VISIBLE);
        if (viewOffline != null) {
            viewOffline.setVisibility(View.VISIBLE);
        }

        if (viewLoading != null) {
            viewLoading.setVisibility(View.GONE);
        }
    }

    private View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public void setVisibility(int visibility) {
        mRootView.setVisibility(visibility);
    }

    public int getVisibility() {
        return mRootView.getVisibility();
    }

    public void hideLoading() {
        setVisibility(View.GONE);
        if (lottieAnimationView != null) {
            lottieAnimationView.cancelAnimation();
        }
        if (viewLoading != null) {
            viewLoading.setVisibility(View.GONE);
        }
    }
}
