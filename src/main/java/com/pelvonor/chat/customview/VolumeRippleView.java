package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Draws filled circles that grow from the centre and fade out. The view is also the Runnable
 * posted as the auto-stop timeout, so run() just stops the ripple.
 */
public class VolumeRippleView extends View implements Runnable {
    private static final String TAG              = "VolumeRippleView";
    private static final int    DURATION         = 1200;
    private static final int    SPEED            = 400;
    private static final int    DEFAULT_RIPPLE_COLOR = 0xffff0000;
    private final Interpolator  mInterpolator    = new LinearInterpolator();
    private final List<Ripple>  mCircleList      = new ArrayList<Ripple>();
    private final Runnable      mCreateCircle    = new Runnable() {

                                                     @Override
                                                     public void run() {
                                                         if (mIsRunning) {
                                                             newCircle();
                                                             // Reposts itself every SPEED ms while running. Once
                                                             // mIsRunning is false, the chain ends at its next
                                                             // run.
                                                             postDelayed(mCreateCircle, SPEED);
                                                         }
                                                     }
                                                 };
    private final Paint         mPaint;
    private int                 mRippleColor     = DEFAULT_RIPPLE_COLOR;
    private int                 mMaxWidth;
    private int                 mMaxHeight;
    private float               mCenterX;
    private float               mCenterY;
    private float               mInitialStartHeight;
    private float               mInitialStartWidth;
    private long                mLastCreateTime;
    private boolean             mIsRunning;
    private LinearGradient linearGradient;
    public VolumeRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public VolumeRippleView(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        mMaxWidth = width;
        mMaxHeight = height;
        mCenterX = width / 2.0f;
        mCenterY = height / 2.0f;
        // Circles start at two thirds of the view height and grow to the full height. Only the
        // height drives the radius; the width only sizes the gradient.
        mInitialStartHeight = height * 0.6666667f;
        mInitialStartWidth = width * 0.6666667f;
        // The gradient spans the start size from the top-left corner and mirrors beyond it.
        linearGradient = new LinearGradient(0, 0, mInitialStartWidth, mInitialStartHeight,
                Color.parseColor("#9A51FF"), Color.parseColor("#D649FF"), Shader.TileMode.MIRROR);
        mPaint.setShader(linearGradient);
    }



    public void startRipple() {
        setVisibility(VISIBLE);
        if (!mIsRunning) {
            mIsRunning = true;
            mCreateCircle.run();
        } else {
            // Drops the pending timeout so only one is queued, and the 1000 ms restarts from this
            // call.
            removeCallbacks(this);
        }
        // stop automatically unless started again within 1000ms
        postDelayed(this, 1000);
    }

    public boolean isRippling() {
        return mIsRunning;
    }

    public void stopRipple() {
        mIsRunning  = false;
        setVisibility(GONE);
        removeCallbacks(this);
    }

    /**
     * onSizeChanged overwrites these start sizes, so call this only after the view has its size.
     */
    public void setStartSizes(int width, int height){//设置音量发散圆初始宽高
        mInitialStartHeight = height;
        mInitialStartWidth = width;
        linearGradient = new LinearGradient(0, 0, mInitialStartWidth, mInitialStartHeight,
                Color.parseColor("#9A51FF"), Color.parseColor("#D649FF"), Shader.TileMode.MIRROR);
        mPaint.setShader(linearGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Iterator<Ripple> itr = mCircleList.iterator();
        Ripple circle;
        long diff;
        while (itr.hasNext()) {
            circle = itr.next();
            diff = System.currentTimeMillis() - circle.mCreateTime;
            // Each circle lives DURATION ms. With one created every SPEED ms, about three are
            // drawn at once.
            if (diff < DURATION) {
                mPaint.setAlpha(getRippleAlpha(circle.getCreatedTime()));
                canvas.drawCircle(mCenterX , mCenterY,
                        getRadius(circle.getCreatedTime()), mPaint);
            } else {
                itr.remove();
            }
        }
        // The roughly 10 ms redraw loop runs only while circles remain, and ends once the last one
        // expires.
        if (mCircleList.size() > 0) {
            postInvalidateDelayed(10);
        }
    }

    /**
     * Create a new circle.
     * Its radius grows from half the initial start height to half the view height,
     * while its alpha falls from 156 to 10, over {@link #DURATION}.
     * <p>
     * No new circle is created if the last one is younger than {@link #SPEED} ms.
     * </p>
     */
    private void newCircle() {
        long currentTime = System.currentTimeMillis();
        // A fresh start can run while an earlier creation post is still queued. This check keeps
        // circles at least SPEED ms apart either way.
        if (currentTime - mLastCreateTime < SPEED) {
            return;
        }
        Ripple circle = new Ripple();
        mCircleList.add(circle);
        invalidate();
        mLastCreateTime = currentTime;

    }

    /**
     * The radius of certain circle will be calculated according to the created time.
     * The radius starts at half of {@link #mInitialStartHeight} and increases to half of
     * {@link #mMaxHeight} over {@link #DURATION}.
     *
     * @param startTime This time that new circle created.
     * @return The radius.
     */
    private float getRadius(long startTime) {
        float radius = (System.currentTimeMillis() - startTime) * 1.0f / DURATION;
        // Example: with height 300 and start 200, at 600 ms the fraction is 0.5, giving diameter
        // 250 and radius 125.
        radius = mInitialStartHeight + mInterpolator.getInterpolation(radius) * (mMaxHeight - mInitialStartHeight);
        return radius/2f;
    }

    /**
     * The alpha of certain circle will be calculated according to the created time.
     * The alpha starts at 156 and decreases to 10 over {@link #DURATION}.
     *
     * @param startTime This time that new circle created.
     * @return The alpha. Scope: [10, 156].
     */
    private int getRippleAlpha(long startTime) {
        float alpha = (System.currentTimeMillis() - startTime) * 1.0f / DURATION;
        // Example: at 600 ms the alpha is 10 + 146 × 0.5 = 83.
        alpha = 10 + 146 * (1 - mInterpolator.getInterpolation(alpha));
        return (int) alpha;
    }

    @Override
    public void run() {
        stopRipple();
    }

    /**
     * The class to describe Circle.
     * <p>
     * A ripple contains the created time.
     * </p>
     */
    private static class Ripple {
        private final long mCreateTime;

        public Ripple() {
            mCreateTime = System.currentTimeMillis();
        }

        /**
         * @return The created time.
         */
        public long getCreatedTime() {
            return mCreateTime;
        }
    }

}
