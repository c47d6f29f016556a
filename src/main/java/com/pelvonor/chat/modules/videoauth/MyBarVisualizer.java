/*
 * Draws a row of vertical bars from raw audio bytes, easing each bar from its previous target to a
 * new one over several frames. init sizes the bar arrays from mDensity, and setAnimationSpeed sets
 * how many frames each step lasts. On the first draw onDraw seeds every bar at the gravity edge.
 * It then samples new targets at the start of each batch and interpolates toward them on the
 * frames in between.
 */
package com.pelvonor.chat.modules.videoauth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.gauravk.audiovisualizer.base.BaseVisualizer;
import com.gauravk.audiovisualizer.model.AnimSpeed;
import com.gauravk.audiovisualizer.model.PositionGravity;

import java.util.Random;

public class MyBarVisualizer extends BaseVisualizer {

    /**
     * The bar count is BAR_MAX_POINTS times mDensity, floored at BAR_MIN_POINTS: a density of 0.5
     * gives 60 bars, and 0.02 gives 2, which is raised to 3.
     */
    private static final int BAR_MAX_POINTS = 120;
    private static final int BAR_MIN_POINTS = 3;
    private float mBarWidth;
    private Rect mClipBounds;
    private int mMaxBatchCount;
    private int nPoints;
    private int nBatchCount;
    private Random mRandom;
    private float[] mSrcY, mDestY;

    public MyBarVisualizer(Context context) {
        super(context);
    }

    public MyBarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyBarVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        nPoints = (int) (BAR_MAX_POINTS * mDensity);
        if (nPoints < BAR_MIN_POINTS) nPoints = BAR_MIN_POINTS;
        mBarWidth = -1;
        nBatchCount = 0;
        setAnimationSpeed(mAnimSpeed);
        mRandom = new Random();
        mClipBounds = new Rect();

        mSrcY = new float[nPoints];
        mDestY = new float[nPoints];
    }

    @Override
    public void setAnimationSpeed(AnimSpeed speed) {
        super.setAnimationSpeed(speed);
        // Frames per step: ordinal 0 gives 4, and ordinal 2 gives 2.
        mMaxBatchCount = 4 - mAnimSpeed.ordinal();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A width of -1 marks a first draw, when the width and seed values are computed once. For
        // example, a 1080-wide canvas with 120 bars gives a width of 9.
        if (mBarWidth == -1) {
            canvas.getClipBounds(mClipBounds);
            mBarWidth = canvas.getWidth() / nPoints;
            for (int i = 0; i < mSrcY.length; i++) {
                float f = mPositionGravity == PositionGravity.TOP ?
                        mClipBounds.top : mClipBounds.bottom;
                mSrcY[i] = f;
                mDestY[i] = f;
            }
        }

        // With visualization off or no audio data, only the base class draws.
        if (!isVisualizationEnabled || mRawAudioBytes == null) {
            super.onDraw(canvas);
            return;
        }
        if (mRawAudioBytes.length == 0) return;

        if (nBatchCount == 0) {
            // The last bar is given one existing target chosen at random.
            float randomDestY = mDestY[mRandom.nextInt(nPoints)];
            for (int i = 0; i < mSrcY.length; i++) {
                float f;
                // Sample index uses integer division: 1024 bytes over 120 bars gives 8*(i+1), that
                // is 8, 16, … 960; an index of 1024 or more gives 0.
                int index = (int) Math.ceil((mRawAudioBytes.length / nPoints * (i + 1)));
                if (index < 1024) {
                    f = ((byte) (Math.abs(mRawAudioBytes[index]) + 128) * canvas.getHeight() / 128) +
                            canvas.getHeight();
                } else {
                    f = 0;
                }
                f = mPositionGravity == PositionGravity.TOP ? (mClipBounds.bottom - f) : (mClipBounds.top + f);
                // The old target becomes the new start point, so each step continues from where
                // the last one ended.
                mSrcY[i] = mDestY[i];
                mDestY[i] = f;
                if (i == (mSrcY.length - 1)) {
                    mDestY[i] = randomDestY;
                }
            }
        }

        nBatchCount++;

        for (int i = 0; i < mSrcY.length; i++) {
            // Linear step: on frame 1 of 4 a bar is 25% of the way to its target, and on frame 4
            // it reaches it, after which the counter resets.
            float f = mSrcY[i] + ((float) nBatchCount / mMaxBatchCount) * (mDestY[i] - mSrcY[i]);
            float x = (i * mBarWidth) + (mBarWidth / 2);
            float downY = canvas.getHeight() - f;
            // Each bar is centred vertically, with length equal to the height minus its eased
            // value.
            float y = (canvas.getHeight() / 2f) + (downY / 2);
            canvas.drawLine(x, y, x, y - downY, mPaint);
        }

        if (nBatchCount >= mMaxBatchCount) nBatchCount = 0;

        super.onDraw(canvas);
    }
}
