/*
 * Pulses the image: after start it waits 1500 ms, then scales X and Y together from 1 to 1.2 and
 * back three times in a row. It repeats this every 3700 ms until stop clears mIsRunning. The
 * AnimatorSet is built once in init and restarted by each run of mRunnable.
 */
package com.pelvonor.chat.customview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 头像匹配动画效果
 */

public class DatingMatchView extends AppCompatImageView {

    private static final int DELAY_TIME = 3700; //延迟时间
    private static final int ANIMATION_DURATION = 350;   // 动画时间
    /**
     * The repeat count adds two runs to the first one. At 350 ms each, a pulse lasts about 1050
     * ms, so about 2650 ms pass between pulses.
     */
    private static final int REPEAT_COUNT = 2;
    private static final int FIRST_RUN_DELAY = 1500;
    private boolean mIsRunning = false;
    private AnimatorSet mAnimatorSet;
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsRunning) return;
            doAnimation();
            // The delay is counted from the start of the pulse, not from its end.
            postDelayed(mRunnable, DELAY_TIME);
        }
    };

    public DatingMatchView(Context context) {
        this(context, null);
    }

    public DatingMatchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatingMatchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            postDelayed(mRunnable, FIRST_RUN_DELAY);
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void stop() {
        // This only clears the flag. An animation already running finishes, and the next queued
        // run exits without reposting.
        mIsRunning = false;
    }

    private void doAnimation() {
        mAnimatorSet.start();
    }

    private void init() {
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.2f, 1f);
        objectAnimatorX.setRepeatCount(REPEAT_COUNT);
        objectAnimatorY.setRepeatCount(REPEAT_COUNT);
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(objectAnimatorX, objectAnimatorY);
        // The set's duration is applied to each child animator, so every scale cycle takes 350 ms.
        mAnimatorSet.setDuration(ANIMATION_DURATION);
        mAnimatorSet.setInterpolator(new LinearInterpolator());
    }
}
