/*
 * Draws rounded rectangles that grow out from the centre and fade, as a wave during a call. While
 * running, a self-reposting runnable adds a timestamped Ripple every 400 ms. onDraw works out each
 * ripple's size and alpha from its age and drops ripples older than 1200 ms. It then redraws 10 ms
 * later while any remain. Sizes grow linearly from the setStartSizes values to the view's full
 * size, and alpha falls linearly from 146 to 0. Stopping only halts creation, so ripples already
 * shown play out.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 *通话中 声波
 */

public class CallWaveRippleView extends View {
    private static final String TAG = "CallWaveRippleView";
    //波纹频率
    private static final int SPEED = 400;

    private final Interpolator mInterpolator; // 波纹渐变的插值器
    private final List<Ripple> mCircleList;
    private final RectF mRectF;
    // 波纹初始的宽和高
    private float mInitialStartHeight;
    private float mInitialStartWidth;

    /**
     * This starts at 0, so the first creation is never rate-limited.
     */
    private long mLastCreateTime;
    private boolean mIsRunning;

    private final Paint mPaint;
    private int mMaxWidth; // 波纹的最大尺寸
    private int mMaxHeight;

    private static final int DURATION = 1200; // 波纹持续时间

    //创建波纹
    private final Runnable mCreateCircle = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning) {
                newCircle();
                postDelayed(mCreateCircle, SPEED);
            }
        }
    };


    public CallWaveRippleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mInterpolator = new LinearInterpolator();
        mCircleList = new ArrayList<>();
        mRectF = new RectF();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xFF37D5B2);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public CallWaveRippleView(final Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // The full view size is the final size every ripple grows to.
        mMaxWidth = w;
        mMaxHeight = h;
    }

    public void startRipple() {
        if (!mIsRunning) {
            mIsRunning = true;
            // The runnable is called directly so the first ripple appears at once, and then it
            // reposts itself.
            mCreateCircle.run();
        }
    }

    public void stopRipple() {
        // The pending runnable is not removed: it runs once more, sees the cleared flag and stops
        // reposting.
        mIsRunning = false;
    }


    public void setStartSizes(int startW, int startH) {
        // If this is never called, both values stay 0 and ripples grow from a point.
        mInitialStartHeight = startH;
        mInitialStartWidth = startW;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        for (final Iterator<Ripple> iterator = mCircleList.iterator(); iterator.hasNext(); ) {
            final Ripple circle = iterator.next();
            // Each ripple lives 1200 ms and a new one comes every 400 ms, so about three are on
            // screen at once.
            if (System.currentTimeMillis() - circle.mCreateTime < DURATION) {
                mPaint.setAlpha(getRippleAlpha(circle.getCreatedTime()));
                final float w = getRippleWidth(circle.getCreatedTime());
                final float h = getRippleHeight(circle.getCreatedTime());
                // Centring offsets: for a view 300 wide and a ripple 200 wide, X = 50.
                final float X = (mMaxWidth - w) / 2;
                final float Y = (mMaxHeight - h) / 2;
                mRectF.set(X, Y, X + w, Y + h);
                // 绘制一个圆角矩形
                canvas.drawRoundRect(mRectF, h, h, mPaint);
            } else {
                // Remove the expired ripple from the list
                iterator.remove();
            }
        }
        if (mCircleList.size() > 0) {
            // The 10 ms frame loop ends when the list empties, and newCircle's invalidate starts
            // it again.
            postInvalidateDelayed(10);
        }
    }

    private void newCircle() {
        final long currentTime = System.currentTimeMillis();
        // Creations within 400 ms of the last one are refused, so if a stop and start leave two
        // runnable chains posted, ripples still come no faster than one per 400 ms.
        if (currentTime - mLastCreateTime < SPEED) {
            return;
        }
        final Ripple ripple = new Ripple();
        mCircleList.add(ripple);

        invalidate();
        mLastCreateTime = currentTime;
    }

    private float getRippleHeight(final long createdTime) {
        // Age over duration gives the progress; at 600 ms the factor is 0.5, so a start height of
        // 100 and a view height of 300 give 200.
        final float factor = (System.currentTimeMillis() - createdTime) * 1.0f / DURATION;
        return mInitialStartHeight + mInterpolator.getInterpolation(factor) * (mMaxHeight - mInitialStartHeight);
    }

    private float getRippleWidth(final long createdTime) {
        final float factor = (System.currentTimeMillis() - createdTime) * 1.0f / DURATION;
        return mInitialStartWidth + mInterpolator.getInterpolation(factor) * (mMaxWidth - mInitialStartWidth);
    }

    private int getRippleAlpha(final long createdTime) {
        final float factor = (System.currentTimeMillis() - createdTime) * 1.0f / DURATION;
        // Alpha goes from 146 at birth down to 0; at a factor of 0.5 it is 73.
        return (int) (146 * (1 - mInterpolator.getInterpolation(factor)));
    }

    /**
     * Holds only the creation time; all geometry is derived from it when drawing.
     */
    private static class Ripple {
        private final long mCreateTime;

        public Ripple() {
            mCreateTime = System.currentTimeMillis();
        }

        public long getCreatedTime() {
            return mCreateTime;
        }
    }
}
