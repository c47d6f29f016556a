/*
 * Runs one timed sequence on two child views inflated from a layout. Both views fade in from a
 * large scale, pulse a number of times derived from the total duration, then fly out, while a
 * Lottie view plays during the pulses. Completion of the s view drives each next stage, and only
 * the end of its exit clears the started flag and calls the caller's listener, so startVS calls
 * made before then are ignored. startVS needs a laid-out view, because it scales from measured
 * sizes.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.laolaiyue.dating.R;

public class VSAnimationView extends FrameLayout {
    private View vView;
    private View sView;
    private boolean isAnimationStarted;
    /**
     * Layout translations, captured once so every run resets to them and the exit offsets from
     * them.
     */
    private float initvViewTx;
    private float initsViewTx;
    private LottieAnimationView animation_view;

    public interface OnAnimateEndListener {
        void onAnimateEnd();
    }

    public VSAnimationView(Context context) {
        this(context, null);
    }

    public VSAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.vs_animation_view, this, false);
        addView(view);
        vView = findViewById(R.id.v);
        sView = findViewById(R.id.s);
        animation_view = findViewById(R.id.animation_view);
        initsViewTx = sView.getTranslationX();
        initvViewTx = vView.getTranslationX();
        vView.setAlpha(0);
        sView.setAlpha(0);
    }

    public void startVS(final long duration, final OnAnimateEndListener listener) {
        if (isAnimationStarted) {
            return;
        }
        isAnimationStarted = true;
        //恢复原始位置
        vView.setAlpha(0);
        sView.setAlpha(0);
        vView.setTranslationX(initvViewTx);
        vView.setTranslationY(0);
        sView.setTranslationX(initsViewTx);
        sView.setTranslationY(0);

        //v和S都由大到小
        float vScare = Math.min(getWidth(), getHeight()) / (float) Math.min(vView.getWidth(), vView.getHeight()) * 3;

        vView.setScaleX(vScare);
        vView.setScaleY(vScare);

        sView.setScaleX(vScare);
        sView.setScaleY(vScare);

        // A tenth of the duration goes to entry, and the rest, less room for exit, goes to 800 ms
        // pulses: 10000 ms gives 1000 ms entry and (10000 - 2000) / 800 = 10 pulses.
        final long startDuration = (long) (duration / 10f);
        final int centerCount = (int) ((duration - startDuration - startDuration) / 800);
        vView.animate().alpha(1).scaleX(1).scaleY(1).setDuration(startDuration).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bounce(vView, 800, centerCount, () -> {

                });
            }
        }).setInterpolator(new DecelerateInterpolator()).start();

        // Delayed by half the entry time, so the s view's pulses end after the v view's and are
        // the ones that trigger the exit.
        sView.animate().alpha(1).scaleX(1).scaleY(1).setDuration(startDuration).setStartDelay(startDuration / 2).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                circleImageViewAnimationStart();
                bounce(sView, 800, centerCount, () ->
                        endVS(startDuration, listener));
            }
        }).start();

    }

    /**
     * Runs for the entry time passed in. Clearing the v listener stops the pulse listener, which
     * ViewPropertyAnimator keeps across animations, from restarting a bounce.
     */
    private void endVS(final long duration, final OnAnimateEndListener listener) {
        circleImageViewAnimationEnd();

        vView.animate().alpha(0).setDuration(duration).setStartDelay(0).translationX(vView.getWidth() + initvViewTx).translationY(-vView.getHeight() * 2).setInterpolator(new AccelerateInterpolator()).setListener(null).start();
        sView.animate().alpha(0).setDuration(duration).setStartDelay(0).translationX(-sView.getWidth() + initsViewTx).translationY(sView.getHeight() * 2).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before notifying, so the listener may start a new run at once.
                isAnimationStarted = false;
                if (listener != null) {
                    listener.onAnimateEnd();
                }
            }
        }).start();
    }

    /**
     * Each pulse spends half of duration scaling to 1.04 and half scaling back to 1, then recurses
     * with count - 1. A count of 0 or 1 gives one pulse and then calls listener, which must be
     * non-null.
     */
    private void bounce(final View view, final long duration, final int count, final OnAnimateEndListener listener) {
        final long half = duration / 2;

        view.animate().setDuration(half).scaleY(1.04f).scaleX(1.04f).setStartDelay(0)
                .setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setStartDelay(0).setInterpolator(new DecelerateInterpolator()).scaleX(1).scaleY(1)
                        .setDuration(half).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (count > 1) {
                            bounce(view, duration, count - 1, listener);
                        } else {
                            listener.onAnimateEnd();
                        }
                    }
                }).start();
            }
        }).start();
    }

    private void circleImageViewAnimationStart() {
        animation_view.setVisibility(VISIBLE);
        animation_view.playAnimation();
    }

    private void circleImageViewAnimationEnd(){
        animation_view.setVisibility(GONE);
    }
}
