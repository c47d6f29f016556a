/*
 * A rate display of up to two digits: flip_view_1 holds the tens and flip_view_2 holds the units,
 * next to a unit label. setRateData first shows baseRate without animation. It then picks an
 * animation by comparing the decimal lengths of the base and new rates: a show animation when they
 * are equal, otherwise flip paths for two to two, one to one, two to one and one to two digits.
 * Each path starts after a postDelayed pause and chains the digits through NumberFlipView's finish
 * listener. Callbacks check mIsDetachedFromWindow so they stop once the view leaves the window.
 */
package com.pelvonor.chat.customview.numberflip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;

public class RateNumberView extends ConstraintLayout {

    /**
     * Milliseconds to wait before each animation stage; EQUAL_ANIMATION_INTERVAL is the gap
     * between the units and tens in the equal-rate animation.
     */
    private static final int ANIMATION_INTERVAL = 200;
    private static final int EQUAL_ANIMATION_INTERVAL = 250;
    private NumberFlipView mFlipView1;
    private NumberFlipView mFlipView2;
    private TextView mTvRateDanWei;

    private int baseRate = 0;
    private int newRate = 0;

    private String strNewRate = "0";
    private String strBaseRate = "0";


    /**
     * Cleared on attach and set on detach; most delayed callbacks and flip listeners return early
     * while it is true.
     */
    private boolean mIsDetachedFromWindow = false;

    public RateNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RateNumberView(Context context) {
        this(context, null);
    }

    public RateNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        inflate(getContext(), R.layout.rate_number_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mFlipView1 = findViewById(R.id.flip_view_1);
        mFlipView2 = findViewById(R.id.flip_view_2);
        mTvRateDanWei = findViewById(R.id.tv_rate_danwei);
    }

    public void setRateData(int baseRate, int newRate) {

        this.baseRate =baseRate;
        this.newRate =newRate;

        // The string forms decide which animation branch runs and supply the per-digit characters.
        this.strBaseRate = String.valueOf(baseRate);
        this.strNewRate = String.valueOf(newRate);

        String rateStr = String.valueOf(baseRate);
        // For example, baseRate 44 puts "4" in both views, while baseRate 5 puts "5" in the tens
        // view and leaves the units view unchanged.
        if (rateStr.length() == 2) {
            mFlipView1.setText(String.valueOf(rateStr.charAt(0)), false);
            mFlipView2.setText(String.valueOf(rateStr.charAt(1)), false);
        } else {
            mFlipView1.setText(rateStr, false);
        }

        if (baseRate == newRate) {
            showEqualRateAnimation();
        } else {
            showRateAnimate();
        }
    }

    private void showRateAnimate() {
        // Examples of the branches: 44 to 66 has equal lengths of two, 44 to 5 has a longer base,
        // and 2 to 55 has a shorter base.
        if (strBaseRate.length() == strNewRate.length()) {
            //两个位数相等,baserate=44->newrate 66
            if (strBaseRate.length() == 2) {
                showAnimationWithLengthIsTwo();
            } else {
                showAnimationWithLengthIsOne();
            }
        } else if (strBaseRate.length() > strNewRate.length()) {
            //两个位数不相等
            //baserate=44->newrate 5
            showAnimationWithBaseRateGreaterThanNewRate();
        } else {
            //两个位数不相等
            //baserate=2 ->newrate 55
            showAnimationWithBaseRateLessThanNewRate();
        }
    }

    /*两个位数不相等
     *baserate=2 ->newrate 55*/
    private void showAnimationWithBaseRateLessThanNewRate() {

        // For 2 to 55, the views first read "02". After 200 ms the units flips 2, 3, 4, 5, and its
        // finish listener then flips the tens from 0 to 5.
        mFlipView2.setText(strBaseRate, false);
        mFlipView1.setText("0", false);//原始数据

        mFlipView1.setVisibility(VISIBLE);
        mFlipView2.setVisibility(VISIBLE);

        postDelayed(() -> {
            if (mIsDetachedFromWindow) {
                return;
            }
            mFlipView2.setFlipListener(() -> {
                if (mIsDetachedFromWindow) {
                    return;
                }
                mFlipView1.setText(String.valueOf(strNewRate.charAt(0)));//0->5
            });
            mFlipView2.setText(String.valueOf(strNewRate.charAt(1)));
        }, ANIMATION_INTERVAL);
    }

    /* 两个位数不相等
     * baserate=44->newrate 5*/
    private void showAnimationWithBaseRateGreaterThanNewRate() {

        mFlipView1.setVisibility(VISIBLE);
        mFlipView2.setVisibility(VISIBLE);

        postDelayed(() -> {
            if (mIsDetachedFromWindow) {
                return;
            }
            mFlipView1.setText("0");//4->0
            mFlipView1.setFlipListener(() -> {
                // The listener is replaced with a no-op before anything else, so later finishes of
                // the tens view do not hide it again or reset the units.
                mFlipView1.setFlipListener(() -> { });
                if (mIsDetachedFromWindow) {
                    return;
                }
                // For 44 to 5, the tens is hidden once it reaches 0, and the units then flips from
                // 4 down to 5's value.
                mFlipView1.setVisibility(GONE);
                mFlipView2.setText(strNewRate);
            });
        }, ANIMATION_INTERVAL);
    }

    /*两个位数相等
     *baserate=44->newrate 66*/
    private void showAnimationWithLengthIsTwo() {

        mFlipView1.setVisibility(VISIBLE);
        mFlipView2.setVisibility(VISIBLE);

        postDelayed(() -> {
            if (mIsDetachedFromWindow) {
                return;
            }
            // The units flips first; once it finishes, the tens waits another 200 ms before
            // flipping.
            mFlipView2.setFlipListener(() -> {
                if (mIsDetachedFromWindow) {
                    return;
                }
                mFlipView1.postDelayed(() -> {
                    if (mIsDetachedFromWindow) {
                        return;
                    }
                    mFlipView1.setText(String.valueOf(strNewRate.charAt(0)));
                }, ANIMATION_INTERVAL);
            });
            mFlipView2.setText(String.valueOf(strNewRate.charAt(1)));//4->6

        }, ANIMATION_INTERVAL);

    }

    /**
     * Both rates have one digit, so only the tens view is used. For example, 3 to 7 flips through
     * 4, 5 and 6.
     */
    private void showAnimationWithLengthIsOne() {
        mFlipView1.setVisibility(VISIBLE);
        mFlipView2.setVisibility(GONE);
        mFlipView1.postDelayed(() -> {
            if (mIsDetachedFromWindow) {
                return;
            }
            mFlipView1.setText(strNewRate);
        }, ANIMATION_INTERVAL);
    }

    /*两个数相等
     *baserate=44->newrate 44*/
    private void showEqualRateAnimation() {
        // This instance is used for the first view animated; the tens gets its own instance in the
        // two-digit case.
        Animation rateShowAnimate = AnimationUtils.loadAnimation(getContext(), R.anim.rate_show_animate);
        postDelayed(() -> {
            // With two digits, the units appears first and the tens follows 250 ms later.
            if (String.valueOf(baseRate).length() == 2) {
                mFlipView2.setVisibility(VISIBLE);
                mFlipView2.startAnimation(rateShowAnimate);
                mFlipView1.postDelayed(() -> {
                    if (mIsDetachedFromWindow) {
                        return;
                    }
                    mFlipView1.setVisibility(VISIBLE);
                    Animation rateShowAnimateTop = AnimationUtils.loadAnimation(getContext(), R.anim.rate_show_animate);
                    mFlipView1.startAnimation(rateShowAnimateTop);
                }, EQUAL_ANIMATION_INTERVAL);
            } else {
                mFlipView2.setVisibility(GONE);
                mFlipView1.setVisibility(VISIBLE);
                mFlipView1.startAnimation(rateShowAnimate);
            }
        }, ANIMATION_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsDetachedFromWindow = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsDetachedFromWindow = false;
    }
}
