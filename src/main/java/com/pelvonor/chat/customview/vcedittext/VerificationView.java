/*
 * Draws its own content in onDraw without calling super, so the EditText's typed characters and
 * caret never appear. Each of mFigures boxes gets a bottom line and, once filled, a dot in the
 * text colour. A TextWatcher forwards each edit to OnVerificationCodeChangedListener, then reports
 * completion to both listeners and redraws. A LengthFilter caps input at mFigures characters and
 * onSelectionChanged pins the caret to the end, so the text only grows or shrinks at its tail.
 */
package com.pelvonor.chat.customview.vcedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry of a fixed number of digits (a code or a PIN), drawn as one box per digit with a line
 * under it; the box to type into next has the selected line colour. The listener hears whether
 * all boxes are filled after each change; the digits are entered as dots.
 */
public class VerificationView extends AppCompatEditText implements VerificationAction {

    /**
     * Told after every edit whether the entry is full.
     */
    public interface VerifyInputChangeListener {
        void onVerifyInputChange(boolean isCompleted);
    }

    // Six, so that AdolescentOpenActivity's six-digit official quit password (yyMMdd) fits.
    private int mFigures = 6;
    /**
     * Gap between boxes in px, converted from dp by the constructor and by setVerCodeMargin.
     */
    private int mVerCodeMargin;
    private int mBottomLineHeight;
    private int mBottomNormalColor = 0xFFCCCCCC;
    private int mBottomSelectedColor = 0xFFFF5E7A;
    /**
     * 0 means no background fill behind the selected box.
     */
    private int mSelectedBackgroundColor = 0;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private VerifyInputChangeListener mVerifyInputChangeListener;
    private OnVerificationCodeChangedListener mCodeChangedListener;

    public VerificationView(Context context) {
        this(context, null);
    }

    public VerificationView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mVerCodeMargin = dp(12);
        mBottomLineHeight = dp(2);
        // No background of its own; the boxes drawn in onDraw are the only frame.
        setBackgroundColor(0);
        setCursorVisible(false);
        setLongClickable(false);
        setTextIsSelectable(false);
        setGravity(Gravity.CENTER);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter caps the text at mFigures characters; setFigures replaces it when the count
        // changes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mFigures)});
        mTextPaint.setColor(getCurrentTextColor());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCodeChangedListener != null) {
                    mCodeChangedListener.onVerCodeChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Complete when the length equals mFigures, which the length filter makes the
                // upper bound.
                boolean completed = s.length() == mFigures;
                if (mVerifyInputChangeListener != null) {
                    mVerifyInputChangeListener.onVerifyInputChange(completed);
                }
                // onInputCompleted comes after the general listener and fires only once the last
                // digit is in.
                if (completed && mCodeChangedListener != null) {
                    mCodeChangedListener.onInputCompleted(s);
                }
                // The dots and the selected box depend on the length, so every change redraws.
                invalidate();
            }
        });
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setVerifyInputChangeListener(VerifyInputChangeListener listener) {
        mVerifyInputChangeListener = listener;
    }

    /**
     * The digits entered so far.
     */
    public String getContent() {
        return getText() == null ? "" : getText().toString();
    }

    public void clear() {
        setText("");
    }

    @Override
    public void setFigures(int n) {
        // Counts below 2 are ignored and the previous count stays.
        if (n > 1) {
            mFigures = n;
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(n)});
            invalidate();
        }
    }

    @Override
    public void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener) {
        mCodeChangedListener = listener;
    }

    @Override
    public void setVerCodeMargin(int dp) {
        mVerCodeMargin = dp(dp);
        invalidate();
    }

    @Override
    public void setBottomLineHeight(int dp) {
        mBottomLineHeight = dp(dp);
        invalidate();
    }

    @Override
    public void setBottomNormalColor(int hexColor) {
        mBottomNormalColor = hexColor;
        invalidate();
    }

    @Override
    public void setBottomSelectedColor(int hexColor) {
        mBottomSelectedColor = hexColor;
        invalidate();
    }

    @Override
    public void setSelectedBackgroundColor(int hextColor) {
        mSelectedBackgroundColor = hextColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With 660 px inside the padding, a 36 px margin and 6 figures, each box is (660 - 5 * 36)
        // / 6 = 80 px.
        int boxWidth = (width - mVerCodeMargin * (mFigures - 1)) / mFigures;
        // With too little room for the boxes, or no height, nothing is drawn.
        if (boxWidth <= 0 || height <= 0) return;
        String content = getContent();
        int current = content.length();
        // The dot radius is an eighth of the box's shorter side: 10 px for an 80 px box that is at
        // least 80 px high.
        float dotRadius = Math.min(boxWidth, height) / 8f;
        mTextPaint.setColor(getCurrentTextColor());
        for (int i = 0; i < mFigures; i++) {
            float left = getPaddingLeft() + i * (boxWidth + mVerCodeMargin);
            float top = getPaddingTop();
            mRect.set(left, top, left + boxWidth, top + height);
            // The next box to fill is selected; once all are filled, the last box stays selected.
            boolean selected = i == current || (current == mFigures && i == mFigures - 1);
            if (selected && mSelectedBackgroundColor != 0) {
                mBackgroundPaint.setColor(mSelectedBackgroundColor);
                canvas.drawRect(mRect, mBackgroundPaint);
            }
            // The selected line colour shows only while the view has focus.
            mLinePaint.setColor(selected && isFocused() ? mBottomSelectedColor : mBottomNormalColor);
            canvas.drawRect(left, top + height - mBottomLineHeight, left + boxWidth, top + height, mLinePaint);
            if (i < current) {
                canvas.drawCircle(mRect.centerX(), mRect.centerY(), dotRadius, mTextPaint);
            }
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // the caret always stays at the end
        if (getText() != null && (selStart != getText().length() || selEnd != getText().length())) {
            // Any other selection is replaced by one at the end, so a tap or an arrow key cannot
            // place the caret among the digits.
            setSelection(getText().length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }
}
