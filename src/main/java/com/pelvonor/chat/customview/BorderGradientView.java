/*
 * Strokes a ring or rounded rectangle with a sweep gradient centred on the view, and rebuilds the
 * shader lazily in onDraw after a colour or size change. Each frame rotates the gradient by
 * mAngle, then advances the angle and posts the next frame, so the animation is a self-posting
 * draw loop that the setters restart through invalidate.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A turning gradient border: a ring (setCircle(true)) or a rounded frame round the view's edge,
 * painted with a sweep of the colours of setColorList that rotates by speed degrees per frame
 * while the view is shown.
 */
public class BorderGradientView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private int[] mColors = {0xffff995d, 0xffffffff, 0xffff7b1c};
    private boolean mCircle;
    private float mSpeed = 1;
    private float mAngle;
    /**
     * The stroke is 2 dp wide, and the shape is inset by half of it so the stroke is not cut off
     * at the view's edges.
     */
    private final float mStrokeWidth;
    private SweepGradient mShader;

    public BorderGradientView(Context context) {
        this(context, null);
    }

    public BorderGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStrokeWidth = 2 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    public void setColorList(int[] colors) {
        if (colors != null && colors.length > 0) {
            // A sweep gradient needs at least two colours, so a single colour is doubled and gives
            // a solid border.
            mColors = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors;
            mShader = null;
            invalidate();
        }
    }

    public void setCircle(boolean circle) {
        mCircle = circle;
        invalidate();
    }

    /**
     * Degrees the gradient turns per frame.
     */
    public void setSpeed(float speed) {
        mSpeed = speed;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping the shader makes onDraw rebuild it around the new centre.
        mShader = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) return;
        if (mShader == null) {
            int[] colors = new int[mColors.length + 1];
            System.arraycopy(mColors, 0, colors, 0, mColors.length);
            // Repeating the first colour at the end closes the sweep, so there is no hard seam at
            // the 0/360 degree line.
            colors[mColors.length] = mColors[0];
            mShader = new SweepGradient(w / 2f, h / 2f, colors, null);
        }
        mMatrix.setRotate(mAngle, w / 2f, h / 2f);
        mShader.setLocalMatrix(mMatrix);
        mPaint.setShader(mShader);
        float half = mStrokeWidth / 2f;
        if (mCircle) {
            canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - half, mPaint);
        } else {
            mRect.set(half, half, w - half, h - half);
            // The corner radius is an eighth of the shorter side, e.g. 12.5 px for a 200 x 100
            // view.
            float r = Math.min(w, h) / 8f;
            canvas.drawRoundRect(mRect, r, r, mPaint);
        }
        // The loop stops while the view is hidden, detached or has speed 0; a later invalidate
        // draws again and restarts it. The modulo keeps the angle within one turn.
        if (getVisibility() == VISIBLE && isAttachedToWindow() && mSpeed != 0) {
            mAngle = (mAngle + mSpeed) % 360;
            postInvalidateOnAnimation();
        }
    }
}
