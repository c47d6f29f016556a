/*
 * A dropdown dialog, pinned to the top of the window, that offers two choices and reports the one
 * picked through OnSelectedListener. show(View) places the panel just below a target view, then
 * unrolls and fades it in. dismiss() plays the reverse animation and closes the window only when
 * that animation ends. Tapping outside the panel goes through the animated dismiss, while the two
 * option buttons close at once without animating.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.utils.OtherUtils;

public class KaiBoDialog extends androidx.appcompat.app.AppCompatDialog {


    /**
     * The panel that is animated; its top margin is recomputed on every show(View).
     */
    private View contentLayout;
    private OnSelectedListener onSelectedListener;

    /**
     * Inside these lambdas, super.dismiss() calls AppCompatDialog's dismiss, so picking an option
     * notifies the listener and then closes the dialog instantly, skipping the exit animation that
     * the outer-area tap plays.
     */
    public KaiBoDialog(Context context) {
        super(context, 0);

        setWindowAttributes();
        setContentView(R.layout.dialog_kaibo);
        findViewById(R.id.contentView).setOnClickListener(v -> {
            dismiss();
        });
        contentLayout = findViewById(R.id.contentLayout);
        findViewById(R.id.startLive).setOnClickListener(v -> {
            if (onSelectedListener != null) {
                onSelectedListener.onSelected(OnSelectedListener.ITEM_START_LIVE);
            }
            super.dismiss();
        });
        findViewById(R.id.myRoom).setOnClickListener(v -> {
            if (onSelectedListener != null) {
                onSelectedListener.onSelected(OnSelectedListener.ITEM_MY_ROOM);
            }
            super.dismiss();
        });
    }

    /**
     * A transparent background and zero decor padding let the layout span the full width. Gravity
     * TOP pins the window to the top, and with window animations off, the only motion comes from
     * the view animations in show and dismiss.
     */
    private void setWindowAttributes() {
        //去掉Dialog默认的padding
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度占满全屏
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(0);
        window.setDimAmount(0.1f);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * Top margin = target's screen y + target height - target bottom padding + 2dp - status bar
     * height. For example, a target at y=100 with height 120 and bottom padding 20, where 2dp=6px
     * and the status bar is 72px, gives 100+120-20+6-72 = 134. The status bar height is subtracted
     * because the window's top is taken to start below the status bar.
     */
    public void show(View target) {
        int[] position = new int[2];
        target.getLocationOnScreen(position);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();

        layoutParams.topMargin = position[1] + target.getHeight() - target.getPaddingBottom() + OtherUtils.dpToPx(2) - ScreenUtil.getStatusBarHeight(getContext());
        contentLayout.setLayoutParams(layoutParams);

        AnimationSet set = new AnimationSet(true);
        // Scales Y from 0 to 1 around the panel's top center (pivot 0.5, 0), so it unrolls
        // downward from the anchor while fading in over 200 ms; with true, both animations share
        // the decelerate interpolator.
        Animation animation = new ScaleAnimation(1, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0);
        set.addAnimation(animation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
        set.addAnimation(alphaAnimation);
        set.setDuration(200);
        set.setInterpolator(new DecelerateInterpolator());
        contentLayout.startAnimation(set);
        show();
    }

    /**
     * Plays the reverse unroll-and-fade with acceleration; the real close waits for
     * onAnimationEnd. It has to call KaiBoDialog.super.dismiss there, because a plain dismiss()
     * would re-enter this override and loop forever.
     */
    @Override
    public void dismiss() {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new ScaleAnimation(1, 1, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0);
        set.addAnimation(animation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        set.addAnimation(alphaAnimation);
        set.setDuration(200);
        set.setInterpolator(new AccelerateInterpolator());
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                KaiBoDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentLayout.startAnimation(set);
    }

    /**
     * The item value passed to onSelected is ITEM_START_LIVE (0) or ITEM_MY_ROOM (1).
     */
    public interface OnSelectedListener {
        int ITEM_START_LIVE = 0;
        int ITEM_MY_ROOM = 1;

        void onSelected(int item);
    }
}
