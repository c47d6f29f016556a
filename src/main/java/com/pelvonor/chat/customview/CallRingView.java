/*
 * Swings an image back and forth like a ringing bell. start() waits 1500 ms, then a runnable plays
 * the rotation animator and reposts itself every 3700 ms while the running flag is set. stop() and
 * detaching from the window clear the flag and drop the pending post.
 */
package com.pelvonor.chat.customview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

public class CallRingView extends AppCompatImageView {

    //动画延时
    private static final int FIRST_RUN_DELAY = 1500;
    //播放两次摆动
    private static final int REPEAT_COUNT = 2;
    //摆动的时长
    private static final int ANIMATION_DURATION = 350;
    //两个摆动错开的时差
    private static final int DELAY_TIME = 3700;

    private ObjectAnimator mObjAnimator;
    private boolean mIsRunning = false;

    public CallRingView(Context context) {
        super(context);
        init(context);
    }

    public CallRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CallRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            // The running check keeps repeated start calls from queuing extra chains of the
            // runnable.
            postDelayed(mRunnable, FIRST_RUN_DELAY);
        }
    }

    /**
     * This clears the flag and removes a pending runnable. A running swing finishes.
     */
    public void stop() {
        mIsRunning = false;
        removeCallbacks(mRunnable);
    }

    private void doAnimation() {
        mObjAnimator.start();
    }

    //初始化动画
    private void init(Context context) {
        // The rotation goes 0, -35, 0, 35, 0 degrees around the view's pivot, which is its centre
        // by default.
        mObjAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, -35.0f, 0, 35.0f, 0);
        mObjAnimator.setDuration(ANIMATION_DURATION);
        mObjAnimator.setInterpolator(new LinearInterpolator());
        // A repeat count of 2 gives three passes in total, so each burst lasts 3 × 350 = 1050 ms.
        mObjAnimator.setRepeatCount(REPEAT_COUNT);
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is checked again so a run that was already dequeued after stop() does
            // nothing.
            if (mIsRunning) {
                doAnimation();
                // The delay counts from the start of a burst, so about 2650 ms of stillness
                // follows each 1050 ms swing.
                postDelayed(mRunnable, DELAY_TIME);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
        removeCallbacks(mRunnable);
    }
}
