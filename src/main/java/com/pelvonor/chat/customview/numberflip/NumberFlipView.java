/*
 * A one-digit flip counter built from four stacked NumberFlipTextView children (top and bottom,
 * lower and upper), which are inflated from a layout. setText checks that the text is digits only,
 * then either writes it to all four children at once or animates toward it one step at a time. In
 * the animated case, getNextText moves the current value one unit toward the target, and doSetText
 * runs a two-stage flip. Each stage's completion callback updates mCurrentText and recurses. When
 * no step is left, checkFlipFinish tells the listener. onFinishInflate must seed mCurrentText
 * before setText runs, because the step logic parses it.
 */
package com.pelvonor.chat.customview.numberflip;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;

/**
 * 每个个位数数字翻动的View
 */

public class NumberFlipView extends ConstraintLayout {

    private NumberFlipListener mFlipListener;

    private NumberFlipTextView mFlipTopLower;
    private NumberFlipTextView mFlipBottomLower;
    private NumberFlipTextView mFlipTopUpper;
    private NumberFlipTextView mFlipBottomUpper;
    private String mCurrentText;
    private String mTextToSet;
    private boolean mIsAnimate;

    public NumberFlipView(Context context) {
        this(context, null);
    }

    public NumberFlipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberFlipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.number_flip_view, this);
    }

    public void setFlipListener(NumberFlipListener listener) {
        mFlipListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mFlipTopLower = (NumberFlipTextView) findViewById(R.id.flip_top_lower);
        mFlipBottomLower = (NumberFlipTextView) findViewById(R.id.flip_bottom_lower);
        mFlipTopUpper = (NumberFlipTextView) findViewById(R.id.flip_top_upper);
        mFlipBottomUpper = (NumberFlipTextView) findViewById(R.id.flip_bottom_upper);

        // Both the current value and the target start as the digit already shown by the upper-top
        // child, so the first animated call has a number to step from.
        mTextToSet = mCurrentText = mFlipTopUpper.getText();
    }

    public void setText(String numberText) {
        setText(numberText, true);
    }

    // 动画时每次翻动一个数字（加一或减一），直到当前数字与要展示的数字相同
    public void setText(String numberText, boolean isAnimate) {
        // Empty or non-digit input is ignored silently, and the previous target stays in place.
        if (TextUtils.isEmpty(numberText) || !TextUtils.isDigitsOnly(numberText)) {
            return;
        }

        mIsAnimate = isAnimate;
        mTextToSet = numberText;
        if (isAnimate) {
            doSetText(getNextText());
        } else {
            doSetTextWithoutAnimated();
        }
    }

    /**
     * Snaps every layer to the target at once and records it as current, so later animated calls
     * step from this value.
     */
    private void doSetTextWithoutAnimated() {
        mFlipTopUpper.setText(mTextToSet);
        mFlipBottomUpper.setText(mTextToSet);
        mFlipBottomLower.setText(mTextToSet);
        mFlipTopLower.setText(mTextToSet);
        mCurrentText = mTextToSet;
    }

    private void doSetText(String numberText) {
        if (TextUtils.isEmpty(numberText) || !TextUtils.isDigitsOnly(numberText)) {
            // After the parameters are filtered, numberText is empty, and the flip is complete
            checkFlipFinish();
            return;
        }

        // The values are compared as strings, which matches numeric order for single digits. For
        // example, current "3" and next "2" gives a result above 0, so the digit flips down from
        // the bottom; otherwise it flips down from the top.
        if (mCurrentText.compareTo(numberText) > 0) {
            mFlipBottomLower.setText(numberText);
            mFlipBottomUpper.flipFromBottomToCenter(numberText, flipToCenterText -> {
                mFlipTopUpper.setText(flipToCenterText);
                mFlipTopUpper.flipFromCenterToTop(flipToCenterText, flipToTopText -> {
                    mFlipTopLower.setText(flipToTopText);
                    // After both stages finish, the new current value is read back from the child
                    // that ran the first stage.
                    mCurrentText = mFlipBottomUpper.getText();
                    // Recursing advances one step per completed flip. For example, from 2 toward 5
                    // it shows 3, 4 and 5, then gets "" and ends in checkFlipFinish.
                    doSetText(getNextText());
                });
            });
        } else {
            mFlipTopLower.setText(numberText);
            mFlipTopUpper.flipTopToCenter(numberText, flipToCenterText -> {
                mFlipBottomUpper.setText(flipToCenterText);
                mFlipBottomUpper.flipFromCenterToBottom(flipToCenterText, flipToBottomText -> {
                    mFlipBottomLower.setText(flipToBottomText);
                    mCurrentText = mFlipTopUpper.getText();
                    doSetText(getNextText());
                });
            });
        }
    }

    /**
     * Notifies the listener only when the current value has reached the target, and only if a
     * listener is set.
     */
    private void checkFlipFinish() {
        if (TextUtils.equals(mCurrentText, mTextToSet)) {
            if (mFlipListener != null) {
                mFlipListener.onFlipFinish();
            }
        }
    }

    /**
     * Returns "" once the target is reached; otherwise it returns the neighbouring value toward
     * it. For example, current 7 and target 4 gives "6".
     */
    private String getNextText() {
        int curr = Integer.parseInt(mCurrentText);
        int to = Integer.parseInt(mTextToSet);
        if (curr == to) {
            return "";
        } else {
            if (curr < to) {
                return String.valueOf(++curr);
            } else {
                return String.valueOf(--curr);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        clear();
    }

    public void clear() {
    }
}
