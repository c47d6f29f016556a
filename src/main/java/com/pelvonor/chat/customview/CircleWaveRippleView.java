/*
 * Draws filled circles that grow from the view's centre and fade out, starting a new one every 400
 * ms while running. startRipple sets mIsRunning and runs mCreateCircle, which calls newCircle to
 * add a time-stamped Ripple to mCircleList and then reposts itself. onDraw works out each ripple's
 * radius and alpha from its age, drops ripples older than DURATION, and keeps invalidating every
 * 10 ms while any remain. stopRipple only clears the flag, so ripples already on screen finish
 * growing before drawing stops.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.laolaiyue.dating.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 圆形波纹
 */

public class CircleWaveRippleView extends View {
    private static final String TAG = CircleWaveRippleView.class.getSimpleName();

    /**
     * Lifetime of one ripple in ms. Over this span the radius grows and the alpha falls linearly,
     * and after it onDraw removes the ripple.
     */
    private static final int DURATION = 1200;    // 波纹扩散时间
    /**
     * Gap in ms between ripples. It is both the repost delay in mCreateCircle and the minimum
     * spacing that newCircle enforces.
     */
    private static final int SPEED = 400;   //每个波纹之间间隔

    private final Interpolator mInterpolator = new LinearInterpolator();
    private final List<CircleWaveRippleView.Ripple> mCircleList = new ArrayList<>();

    private static final int DEFAULT_RIPPLE_COLOR = 0xFFFFFF;

    private int mRippleColor;  //颜色
    private Paint mPaint;
    private boolean mIsRunning; //是否显示
    private long mLastCreateTime;
    private float mCenterX;
    private float mCenterY;
    private float mInitialStartHeight, mInitialStartWidth;
    private int mMaxWidth, mMaxHeight; //最大范围
    private final Runnable mCreateCircle = new Runnable() {
        @Override
        public void run() {
            // Once stopRipple has cleared the flag, the next pending run returns without
            // reposting, which ends the chain.
            if (!mIsRunning) return;
            newCircle();
            postDelayed(mCreateCircle, SPEED);
        }
    };

    public CircleWaveRippleView(Context context) {
        this(context, null);
    }

    public CircleWaveRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRippleColor = DEFAULT_RIPPLE_COLOR;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);  //抗锯齿
        mPaint.setStyle(Paint.Style.FILL);

        if (attrs != null) {
            TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleWaveRippleView, 0, 0);
            try {
                // Reads the first attribute of the styleable as the ripple colour and falls back
                // to the default. The finally block makes sure the TypedArray is recycled even if
                // reading fails.
                mRippleColor = array.getColor(0, DEFAULT_RIPPLE_COLOR);
            } finally {
                array.recycle();
            }
        }

        mPaint.setColor(mRippleColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mMaxWidth = w;
        mMaxHeight = h;
        mCenterX = w / 2.0f;
        mCenterY = h / 2.0f;
        // The start size defaults to 60% of the view. A value passed to setStartSizes before a
        // size change is overwritten here.
        mInitialStartHeight = 0.6f * h;
        mInitialStartWidth = 0.6f * w;
    }

    public void startRipple() {
        // The guard keeps a second start from beginning a second posting chain.
        if (!mIsRunning) {
            mIsRunning = true;
            mCreateCircle.run();
        }
    }

    public boolean isRippling() {
        return mIsRunning;
    }

    public void stopRipple() {
        mIsRunning = false;
    }

    public void setStartSizes(int startWidth, int startHeight) {
        mInitialStartHeight = startHeight;
        mInitialStartWidth = startWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Iterator<Ripple> iterator = mCircleList.iterator(); iterator.hasNext(); ) {
            Ripple ripple = iterator.next();
            if ((System.currentTimeMillis() - ripple.getCreatedTime()) < DURATION) {
                // setAlpha replaces the colour's alpha, so each ripple's fade follows its own age
                // whatever alpha the attribute colour had.
                mPaint.setAlpha(getRippleAlpha(ripple.getCreatedTime()));
                canvas.drawCircle(mCenterX, mCenterY, getRadius(ripple.getCreatedTime()), mPaint);
            } else {
                // Iterator removal is used so that expired ripples can be dropped while the list
                // is being traversed.
                iterator.remove();
            }
        }
        if (mCircleList.size() > 0) {
            // The frame loop runs only while ripples exist. When the list empties after a stop,
            // redrawing stops as well.
            postInvalidateDelayed(10);
        }
    }

    private void newCircle() {
        long currentTime = System.currentTimeMillis();
        // This skips creation when less than SPEED ms has passed since the last ripple, so
        // repeated or overlapping calls cannot bunch ripples together.
        if (currentTime - mLastCreateTime < SPEED) return;

        CircleWaveRippleView.Ripple circle = new CircleWaveRippleView.Ripple();
        mCircleList.add(circle);
        invalidate();
        mLastCreateTime = currentTime;
    }

    /**
     * 获得半径
     */
    private float getRadius(long createdTime) {
        long currentTime = System.currentTimeMillis();
        float percent = 1f * (currentTime - createdTime) / DURATION;
        // Only heights are used. For example, with h=200 the start height is 120; at 600 ms the
        // percent is 0.5, the offset is 40 and the radius is 80. Near 1200 ms the radius reaches
        // 100, which is half the height.
        float offset = (mMaxHeight - mInitialStartHeight) * mInterpolator.getInterpolation(percent);
        return (mInitialStartHeight + offset) / 2;
    }

    private int getRippleAlpha(long createdTime) {
        long currentTime = System.currentTimeMillis();
        float percent = 1f * (currentTime - createdTime) / DURATION;
        // The alpha starts at 146 and falls linearly. For example, at 600 ms it is (1-0.5)*146 =
        // 73, and it approaches 0 as the age nears DURATION.
        return (int) ((1 - mInterpolator.getInterpolation(percent)) * 146);
    }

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
