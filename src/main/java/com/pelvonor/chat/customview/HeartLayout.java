/*
 * Sends heart views up from near the bottom right corner of this layout. Each addFavor adds one
 * child HeartView, moves it along a random cubic curve with a ValueAnimator, and removes it when
 * the animation ends. The shared mBottomOffset sets how far above the bottom hearts start.
 * setGiftLayoutHeght and setFavourtHeight change it, and only hearts added afterwards are
 * affected.
 */
package com.pelvonor.chat.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * The rising hearts of a room's likes. Each addFavor sends one heart of a random colour up from
 * the bottom right along a random curve, fading out as it climbs. The start point sits above the
 * gift picker while it is open (setGiftLayoutHeght) and at the bottom otherwise (setFavourtHeight).
 */
public class HeartLayout extends RelativeLayout {

    /**
     * Each heart gets one entry picked uniformly at random.
     */
    private static final int[] COLORS = {0xFFFF5E7A, 0xFFFFB03A, 0xFF8C6CFF, 0xFF45C7FF, 0xFF4CD964, 0xFFFF6FD8};

    private final Random mRandom = new Random();
    /**
     * The side of the square heart view in pixels, 30dp. At density 3 that is 90 px.
     */
    private final int mHeartSize;
    private final int mDefaultBottom;
    /**
     * The distance from the layout's bottom to the heart's bottom edge at the start.
     */
    private int mBottomOffset;

    public HeartLayout(Context context) {
        this(context, null);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mHeartSize = (int) (30 * density);
        mDefaultBottom = (int) (10 * density);
        mBottomOffset = mDefaultBottom;
    }

    /**
     * Hearts start above a panel of the given height (the open gift picker).
     */
    public void setGiftLayoutHeght(int height) {
        // A negative height counts as 0. For example, a 600 px panel at density 3 gives 600 + 30 =
        // 630.
        mBottomOffset = Math.max(0, height) + mDefaultBottom;
    }

    /**
     * Hearts start at the default place near the bottom.
     */
    public void setFavourtHeight() {
        mBottomOffset = mDefaultBottom;
    }

    public void addFavor() {
        final int width = getWidth();
        final int height = getHeight();
        // Before the first layout the size is 0, so the start point would be meaningless; no heart
        // is added.
        if (width == 0 || height == 0) {
            return;
        }
        final HeartView heart = new HeartView(getContext(), COLORS[mRandom.nextInt(COLORS.length)]);
        LayoutParams lp = new LayoutParams(mHeartSize, mHeartSize);
        addView(heart, lp);

        // With width 1080, height 1920, size 90 and offset 30, the start is (945, 1800).
        final PointF start = new PointF(width - mHeartSize * 1.5f, height - mBottomOffset - mHeartSize);
        // The end is at the top, shifted sideways by up to one heart size either way.
        final PointF end = new PointF(width - mHeartSize * 1.5f + (mRandom.nextFloat() - 0.5f) * mHeartSize * 2, 0);
        // The Math.max(1, ...) guards keep the nextInt bound positive, since nextInt(0) throws.
        final PointF c1 = new PointF(start.x - mRandom.nextInt(Math.max(1, mHeartSize * 2)), start.y * 0.7f);
        final PointF c2 = new PointF(start.x + mRandom.nextInt(Math.max(1, mHeartSize)), start.y * 0.3f);
        heart.setX(start.x);
        heart.setY(start.y);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // Lasts between 2500 and 3299 ms.
        animator.setDuration(2500 + mRandom.nextInt(800));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float t = (float) animation.getAnimatedValue();
            float u = 1 - t;
            // The cubic Bézier equals start at t = 0 and end at t = 1.
            float x = u * u * u * start.x + 3 * u * u * t * c1.x + 3 * u * t * t * c2.x + t * t * t * end.x;
            float y = u * u * u * start.y + 3 * u * u * t * c1.y + 3 * u * t * t * c2.y + t * t * t * end.y;
            heart.setX(x);
            heart.setY(y);
            // Grows from 0.4 to 1 over the first 15% and reaches exactly 1 at t = 0.15. For
            // example, t = 0.1 gives 0.8.
            float scale = t < 0.15f ? 0.4f + 4f * t : 1f;
            heart.setScaleX(scale);
            heart.setScaleY(scale);
            heart.setAlpha(1 - t);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the heart here keeps finished hearts from piling up as children.
                // Cancelling the animation also ends up here.
                removeView(heart);
            }
        });
        animator.start();
    }

    /**
     * One heart shape filled with its colour.
     */
    private static class HeartView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        HeartView(Context context, int color) {
            super(context);
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            mPath.reset();
            // The point sits at the bottom centre. The two lobes are mirror images about w/2, meet
            // at the top centre, and use control points outside the bounds to round them.
            mPath.moveTo(w / 2f, h * 0.9f);
            mPath.cubicTo(-w * 0.25f, h * 0.45f, w * 0.2f, -h * 0.1f, w / 2f, h * 0.25f);
            mPath.cubicTo(w * 0.8f, -h * 0.1f, w * 1.25f, h * 0.45f, w / 2f, h * 0.9f);
            mPath.close();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(mPath, mPaint);
        }
    }
}
