/*
 * Draws expanding rings centred at (mRadius, mRadius). Each ring's stroke grows outward from the
 * inner radius to mRadius while its alpha fades from the start alpha to zero. startRipple runs
 * this on the shared mPaint as a repeating set that invalidates the view on every frame.
 * triggerRipple adds a one-shot ring with its own Paint in mPaints, removed when its set ends or
 * is cancelled. onDraw draws the main ring and then each ring in mPaints.
 */
package com.pelvonor.chat.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.laolaiyue.dating.R;

import java.util.ArrayList;
import java.util.List;

public class RippleView extends View {

    private boolean mIsRunning = false;
    private AnimatorSet mRippleSet;
    private Paint mPaint;//画笔
    private int mRadius = 0;//View的半径
    private int mInnerRadius = 0;//波纹内环半径
    public int mFillRadius;

    /**
     * 波纹颜色
     */
    private int mColor;
    /**
     * 动画起始透明度
     */
    private int mStartAlpha;

    /**
     * 扩散波动画时长
     */
    private static final int RIPPLE_DURATION = 1000;
    private static final int TRIGGER_RIPPLE_DURATION = 800;
    private List<Paint> mPaints;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RippleView);
        // Styleable indices 2, 1, 0 and 3 are read into the outer radius, inner radius, colour and
        // start alpha; the start alpha is 153 when the attribute is absent.
        mRadius = typedArray.getDimensionPixelSize(2, 0);
        mInnerRadius = typedArray.getDimensionPixelSize(1, 0);
        mColor = typedArray.getColor(0, getContext().getResources().getColor(R.color.send_gift_1));
        mStartAlpha = typedArray.getInt(3, 153);
        typedArray.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mColor);
        mPaints = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //中心点坐标和半径
        int center = mRadius;
        // The centre uses mRadius on both axes. Drawing at the inner radius plus half the stroke
        // places the ring between the inner radius and the inner radius plus the stroke: with
        // mRadius 100 and mInnerRadius 40, the stroke reaches 60, the circle radius is 70, and the
        // ring spans 40 to 100.
        float radius = mInnerRadius + mPaint.getStrokeWidth() / 2;
        canvas.drawCircle(center, center, radius, mPaint);

        for (Paint ripplePaint : mPaints) {
            radius = mInnerRadius + ripplePaint.getStrokeWidth() / 2;
            canvas.drawCircle(center, center, radius, ripplePaint);
        }


    }

    /**
     * 开始扩散波纹
     */
    public void startRipple() {
        // Keeps one repeating set at a time; a second call while running is ignored until
        // stopRipple clears the flag.
        if (mIsRunning) {//同一时间只能有一个动画在进行
            return;
        }
        mIsRunning = true;
        createRipple(true);

    }

    /**
     * 停止扩散波纹
     */
    public void stopRipple() {
        mIsRunning = false;
        if (mRippleSet != null) {
            // Cancelling and nulling the set lets a later startRipple build a fresh one.
            mRippleSet.cancel();
            mRippleSet = null;
        }
    }

    /**
     * 触发一个扩散
     */
    public void triggerRipple() {
        // Each trigger gets its own Paint, so several rings can fade at different stages alongside
        // the main one.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        mPaints.add(paint);
        paint.setAntiAlias(true);
        paint.setColor(mPaint.getColor());

        ValueAnimator widthAnimator = ValueAnimator.ofFloat(0, mRadius - mInnerRadius);
        // These listeners change only the paint and do not call invalidate; the ring appears when
        // the view is next redrawn, such as by the repeating set's updates.
        widthAnimator.addUpdateListener(animation -> paint.setStrokeWidth((Float) animation.getAnimatedValue()));

        ValueAnimator alphaAnimator = ValueAnimator.ofInt(mStartAlpha, 0);
        alphaAnimator.addUpdateListener(animation -> paint.setAlpha((Integer) animation.getAnimatedValue()));

        AnimatorSet set = new AnimatorSet();
        set.playTogether(widthAnimator, alphaAnimator);
        set.setDuration(TRIGGER_RIPPLE_DURATION);
        set.setInterpolator(new LinearInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mPaints != null) {
                    // Removing the paint on both end and cancel keeps mPaints from filling up with
                    // finished rings.
                    mPaints.remove(paint);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (mPaints != null) {
                    mPaints.remove(paint);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * 创建波纹
     */
    private void createRipple(final boolean first) {
        //宽度变化动画
        ValueAnimator widthAnimator = ValueAnimator.ofFloat(0, mRadius - mInnerRadius);
        widthAnimator.addUpdateListener(animation -> {
            mPaint.setStrokeWidth((Float) animation.getAnimatedValue());
            invalidate();
        });
        // Both animators repeat forever, so the set stops only through stopRipple.
        widthAnimator.setRepeatCount(ValueAnimator.INFINITE);

        //透明度变化动画
        ValueAnimator alphaAnimator = ValueAnimator.ofInt(mStartAlpha, 0);
        // The alpha set here overrides the alpha in mColor, going from the start alpha (153 by
        // default) to 0 over each 1000 ms cycle.
        alphaAnimator.addUpdateListener(animation -> mPaint.setAlpha((Integer) animation.getAnimatedValue()));
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);

        //动画集
        AnimatorSet set = new AnimatorSet();
        set.playTogether(widthAnimator, alphaAnimator);
        set.setDuration(RIPPLE_DURATION);
        set.setInterpolator(new LinearInterpolator());
        mRippleSet = set;
        set.start();
    }

}
