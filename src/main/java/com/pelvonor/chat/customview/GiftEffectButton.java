/*
 * Implements a gift-send button that tells a single tap apart from a press-and-hold combo, and
 * runs a countdown ring after each touch. A press on the inner button pauses the ring and
 * schedules a 300 ms check. If the finger is still down at that point, a 100 ms loop repeats the
 * flicker effect and reports status 1 until release reports 2. A release before the check reports
 * 4 instead, and every release restarts the 4000 ms ring. When the ring empties, or stop() is
 * called, the combo text is cleared and status 3 is reported.
 */
package com.pelvonor.chat.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

public class GiftEffectButton extends ConstraintLayout implements View.OnTouchListener {
    private static final int CONTINUOUS_RUNNABLE_DELAY_MILLIS = 100;
    private static final int ACTION_DOWN_DELAY_MILLIS = 300;
    private static final int DURATION = 4000;
    private RotateTextView comboView;
    private ImageView flickerView;
    private ActionListener listener;
    private AnnulusProgressBar progressBar;
    /**
     * Set on press and cleared on release or cancel; startContinuous checks it, so a hold check
     * that somehow runs after release does nothing.
     */
    private boolean isActionDownRunning = false;
    /**
     * True only while the 100 ms repeat loop is live; on release it decides between reporting the
     * end of a combo (2) and a tap (4).
     */
    private boolean isContinuousRunning = false;
    /**
     * Created once in init so that removeCallbacks receives the same objects that postDelayed
     * queued; a fresh method reference would be a different object and would not be removed.
     */
    private Runnable actionDownRunnable;
    private Runnable continuousRunnable;
    private View mBtn;
    private RippleView mRippleView;

    public interface ActionListener {
        void onAction(int status); //1连击中 2连击结束 3完成 4点击
    }

    public GiftEffectButton(Context context) {
        super(context);
        init();
    }

    public GiftEffectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GiftEffectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_gift_effect_button, this, true);

        comboView = findViewById(R.id.comboView);
        flickerView = findViewById(R.id.flickerView);
        mBtn = findViewById(R.id.btn);
        mBtn.setOnTouchListener(this);

        mRippleView = findViewById(R.id.ripple_view);

        progressBar = findViewById(R.id.progressBar);
        // Runs when the ring reaches zero or stop() forces an end; the combo label is cleared
        // before status 3 goes out, so the listener sees an empty counter.
        progressBar.setAnimEndListener(() -> {
            updateCombo(0);
            if (listener != null) {
                listener.onAction(3);
            }
        });

        actionDownRunnable = this::startContinuous;
        continuousRunnable = this::runContinuous;
    }

    /**
     * Starts a full 4000 ms countdown from 360 degrees, replacing any countdown already running.
     */
    public void startProgressAnimation() {
        if (progressBar != null) {
            progressBar.startProgressAnimation(DURATION);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            mRippleView.startRipple();
        } else {
            mRippleView.stopRipple();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // actionUp restarts the countdown from a full ring before deciding which event to
                // report. A released press that never reached the 300 ms mark counts as a tap, and a
                // cancelled one reports nothing.
                actionUp();
                if (isContinuousRunning) {
                    stopContinuous();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    flickerViewAnim();
                    if (listener != null) {
                        listener.onAction(4);
                    }
                }
                break;
        }
        // Consumes every event so the button keeps receiving the rest of the gesture, including
        // the ACTION_UP that ends it.
        return true;
    }

    private void actionDown() {
        isActionDownRunning = true;
        // Freezes the ring where it is while the finger is down; release or the hold check then
        // restarts it or resets it to full.
        progressBar.pauseProgressAnimation();
        // After 300 ms startContinuous runs; a release removes this callback first, so a quick tap
        // never starts a combo.
        postDelayed(actionDownRunnable, ACTION_DOWN_DELAY_MILLIS);
    }

    private void actionUp() {
        isActionDownRunning = false;
        removeCallbacks(actionDownRunnable);
        progressBar.startProgressAnimation(DURATION);
    }

    /**
     * Example: press at 0 ms and still held at 300 ms, so the ring is reset to full and the first
     * status 1 fires at once, then again at about 400 ms, 500 ms and so on.
     */
    private void startContinuous() {
        if (isActionDownRunning) {
            isContinuousRunning = true;
            progressBar.stopProgressAnimation();
            runContinuous();
        }
    }

    /**
     * Removing the queued tick ensures no further status 1 is sent after the 2.
     */
    private void stopContinuous() {
        isContinuousRunning = false;
        removeCallbacks(continuousRunnable);
        if (listener != null) {
            listener.onAction(2);
        }
    }

    /**
     * Reschedules itself every 100 ms while the flag holds; clearing the flag or removing the
     * callback ends the loop.
     */
    private void runContinuous() {
        if (isContinuousRunning) {
            flickerViewAnim();
            if (listener != null) {
                listener.onAction(1);
            }
            postDelayed(continuousRunnable, CONTINUOUS_RUNNABLE_DELAY_MILLIS);
        }
    }

    private void flickerViewAnim() {
        // Cancelling first drops any running scale, so ticks every 100 ms restart the pop instead
        // of stacking end actions; the button settles slightly enlarged at 1.02.
        if (null != mRippleView) {
            mRippleView.triggerRipple();
            final ViewPropertyAnimator scaleAnimator = mBtn.animate();
            scaleAnimator.cancel();
            scaleAnimator.scaleX(1.1f).scaleY(1.1f)
                    .setDuration(20)
                    .withEndAction(() -> {
                        scaleAnimator.scaleX(1.02f).scaleY(1.02f).start();
                    }).start();
        }
    }

    /**
     * Clears pending hold checks and combo ticks, shows a full idle ring and a blank label, and
     * reports nothing to the listener.
     */
    public void rest() {
        removeCallbacks(actionDownRunnable);
        removeCallbacks(continuousRunnable);

        progressBar.stopProgressAnimation();
        comboView.setText("");
    }

    /**
     * Ends the countdown at once and, through the end listener set in init, clears the combo and
     * reports 3.
     */
    public void stop() {
        progressBar.stopProgressAnimationWithEndListener();
    }

    /**
     * Zero clears the label; any other count shows an x followed by the number, padded with
     * spaces, and pops the label to 1.1 and back to normal size.
     */
    public void updateCombo(int num) {
        if (num != 0) {
            String comboText = "                         x" + num + "    ";
            comboView.setText(comboText);
            final ViewPropertyAnimator animator = comboView.animate();
            if (null != animator) {
                animator.cancel();
                animator.scaleX(1.1f).scaleY(1.1f)
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(50).withEndAction(() -> animator.scaleX(1f).scaleY(1f).start()).start();
            }
        } else {
            comboView.setText("");
        }
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }


    //圆环
    public static class AnnulusProgressBar extends View {
        private Paint paint;
        private RectF rectF;
        /**
         * Degrees of ring still drawn; 360 is a full circle and also the idle state, and 0 means
         * the countdown is over.
         */
        private float sweepAngle = 360;
        private ValueAnimator animator;

        private AnimEndListener animEndListener;

        public interface AnimEndListener {
            void onAnimEnd();
        }

        public AnnulusProgressBar(Context context) {
            this(context, null);
        }

        public AnnulusProgressBar(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public AnnulusProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            paint = new Paint();
            paint.setAntiAlias(true);
            //设置画笔颜色为白色
            paint.setColor(Color.WHITE);
            //设置圆弧为空心
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            //设置圆弧的宽度
            paint.setStrokeWidth(OtherUtils.dpToPx(2));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Takes the largest centred square, then insets it by half the stroke width so the
            // stroke stays inside the view. Example: a 100 by 80 view gives a square from x 10 to
            // 90 and y 0 to 80 before the inset.
            if (w > h) {
                rectF = new RectF((w - h) / 2f, 0, (w - h) / 2f + h, h);
            } else {
                rectF = new RectF(0, (h - w) / 2f, w, (h - w) / 2f + w);
            }
            rectF.set(rectF.left + paint.getStrokeWidth() / 2, rectF.top + paint.getStrokeWidth() / 2,
                    rectF.right - paint.getStrokeWidth() / 2, rectF.bottom - paint.getStrokeWidth() / 2);

            invalidate();
        }

        public void startProgressAnimation(int duration) {
            stopProgressAnimation();
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            // Counts down linearly from 360 to 0 over the given duration, redrawing the ring on
            // each frame.
            animator = ValueAnimator.ofFloat(360, 0);
            animator.setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                sweepAngle = (Float) animation.getAnimatedValue();
                invalidate();
                // On the last frame the ring is reset to full and the animator is dropped before
                // the end listener runs, so the listener can start a new countdown.
                if (sweepAngle == 0) {
                    stopProgressAnimation();
                    if (animEndListener != null) {
                        animEndListener.onAnimEnd();
                    }
                }
            });
            animator.start();
        }

        public void pauseProgressAnimation() {
            if (animator != null) {
                animator.pause();
            }
        }

        /**
         * Cancelling here does not call the end listener; the ring is simply redrawn full.
         */
        public void stopProgressAnimation() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            sweepAngle = 360;
            invalidate();
        }

        public void stopProgressAnimationWithEndListener() {
            stopProgressAnimation();
            if (animEndListener != null) {
                animEndListener.onAnimEnd();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Starts at the top (270 degrees) and sweeps counter-clockwise by the negated angle,
            // so the arc shrinks back toward the top as sweepAngle falls.
            canvas.drawArc(rectF, 270, -sweepAngle, false, paint);
        }

        public void setAnimEndListener(AnimEndListener listener) {
            this.animEndListener = listener;
        }
    }
}
