/*
 * Draws three stroked rings around the centre, whose radius and fading follow one fraction
 * animated linearly from 0 to 1 every two seconds, repeating without end. startAnimation creates
 * the animator unless one is running, and each update stores the fraction and redraws.
 * stopAnimation cancels and drops the animator, then redraws with no rings; detaching from the
 * window calls it too. While no animator exists, onDraw draws nothing.
 */
package com.pelvonor.chat.modules.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Rings that spread from the centre and fade out, one after another, around the picture of a
 * user who is live or waiting for a dating.
 */
public class CircularWaveView extends View {
    private static final int WAVE_COUNT = 3;
    private static final long DURATION = 2000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public CircularWaveView(Context context) {
        this(context, null);
    }

    public CircularWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        // A 2dp stroke, converted to pixels with the display density.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#FF4081"));
    }

    public void startAnimation() {
        // A second start while the animator is running is ignored, so animators and update
        // listeners do not pile up.
        if (isAnimationPlaying()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        fraction = 0;
        // Because onDraw returns early once animator is null, this redraw clears the rings from
        // the view.
        invalidate();
    }

    public boolean isAnimationPlaying() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Keeps the widest ring inside the smaller half-side, leaving room for the stroke; a view
        // too small for that draws nothing.
        float maxRadius = Math.min(cx, cy) - paint.getStrokeWidth();
        if (maxRadius <= 0) {
            return;
        }
        // Each ring is a third of a cycle behind the one before it.
        for (int i = 0; i < WAVE_COUNT; i++) {
            // Example at fraction 0.5: the rings sit at 0.5, 0.833 and 0.167 of maxRadius, with
            // alpha 127, 42 and 212. When a ring reaches the edge it wraps back to radius 0 at
            // full opacity.
            float f = (fraction + (float) i / WAVE_COUNT) % 1f;
            paint.setAlpha((int) (255 * (1f - f)));
            canvas.drawCircle(cx, cy, maxRadius * f, paint);
        }
    }
}
