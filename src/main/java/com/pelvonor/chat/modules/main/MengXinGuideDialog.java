/*
 * A full-screen dialog whose content pages through a ViewPager on a timer and slides up out of
 * view when closed. startTurning posts a shared AdSwitchTask on contentLayout. Each run moves one
 * page forward and returns to the first page after the last. It then reposts itself with the same
 * delay for as long as turning stays true. stopTurning clears that flag and removes the pending
 * post. dismiss calls stopTurning first, so no page change runs during the exit animation.
 * setWindowAttributes makes the window transparent, dimmed to 0.6, full width, screenHeight tall,
 * and drawn behind the system bars.
 */
package com.pelvonor.chat.modules.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MengXinGuideDialog extends AppCompatDialog {

    private View contentLayout;
    private ViewPager viewPager;
    private int screenHeight;
    private OnNextListener onNextListener;

    /**
     * Set to true by startTurning and never reset here, unlike turning, which stopTurning clears.
     */
    private boolean canTurn = false;
    private boolean turning;
    /**
     * One instance is kept for the dialog's lifetime so removeCallbacks can find and cancel the
     * exact Runnable that was posted.
     */
    private AdSwitchTask adSwitchTask;
    /**
     * The delay in milliseconds, used both for the first post and for every repost from
     * AdSwitchTask.
     */
    private long autoTurningTime;
    private ArrayList<ImageView> mPointViews = new ArrayList<>();

    public MengXinGuideDialog(Activity activity) {
        // Passing 0 lets the dialog take its theme from the activity's theme.
        super(activity, 0);
        setContentView(R.layout.dialog_mengxin_dialog);
        contentLayout = findViewById(R.id.contentLayout);
        adSwitchTask = new AdSwitchTask(this);
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setDimAmount(0.6f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window height comes from screenHeight rather than MATCH_PARENT, so it is only
        // correct once that field holds the screen size.
        layoutParams.height = screenHeight;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(0);
        // On Lollipop and later the window draws transparent bars itself, while KitKat alone can
        // only mark the bars translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    @Override
    public void dismiss() {
        stopTurning();
        // Moves the content up by screenHeight over 240 ms, and the dialog is really dismissed
        // only when the animation ends.
        contentLayout.animate()
                .translationY(-screenHeight)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(240)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Calling the superclass method directly avoids re-entering this override
                        // and starting the animation again.
                        MengXinGuideDialog.super.dismiss();
                    }
                })
                .start();
    }

    /**
     * Any running cycle is stopped first, so at most one post of adSwitchTask is pending at a
     * time.
     */
    public void startTurning(long time) {
        if (turning) {
            stopTurning();
        }
        canTurn = true;
        autoTurningTime = time;
        turning = true;
        contentLayout.postDelayed(adSwitchTask, time);
    }

    public void stopTurning() {
        turning = false;
        contentLayout.removeCallbacks(adSwitchTask);
    }

    public void setOnNextListener(OnNextListener onNextListener) {
        this.onNextListener = onNextListener;
    }

    /**
     * Static and held through a WeakReference, so a pending post does not keep a closed dialog in
     * memory.
     */
    static class AdSwitchTask implements Runnable {

        private final WeakReference<MengXinGuideDialog> reference;

        AdSwitchTask(MengXinGuideDialog ad) {
            this.reference = new WeakReference<>(ad);
        }

        @Override
        public void run() {
            MengXinGuideDialog ad = reference.get();
            // The turning check stops the cycle after stopTurning even if a run was already
            // queued.
            if (ad != null && ad.viewPager != null && ad.turning) {
                int position = ad.viewPager.getCurrentItem();
                // With three pages, position 2 jumps to 0 without animation, while position 0
                // scrolls smoothly to 1.
                if (position == ad.viewPager.getAdapter().getCount() - 1) {
                    ad.viewPager.setCurrentItem(0, false);
                } else {
                    ad.viewPager.setCurrentItem(position + 1);
                }
                // Reposting from inside run is what keeps the cycle going, and the cycle ends once
                // the checks above fail.
                ad.contentLayout.postDelayed(ad.adSwitchTask, ad.autoTurningTime);
            }
        }
    }


    public interface OnNextListener {
        void onNext();
    }

}
