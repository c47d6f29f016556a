/*
 * Shrinks the radio button's text so that text laid out vertically fits the view's height. Text
 * changes and height changes both call refitVerticalText. That method estimates the vertical
 * extent from the measured text width and binary-searches a size between the minimum and the size
 * the view had at construction.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.laolaiyue.dating.R;

/**
 * 字体大小自适应
 */
public class AutoScaleVerticalRadioButton extends AppCompatRadioButton{
    private float preferredTextSize; // 最适合的文字大小
    private float minTextSize; // 文字的最小大小
    private Paint textPaint;
    public AutoScaleVerticalRadioButton(Context context) {
        this(context, null);
    }

    public AutoScaleVerticalRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScaleVerticalRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new Paint();

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.AutoScaleVerticalRadioButton, defStyleAttr, 0);
        // The minimum comes from styleable index 0 and defaults to 10 px when unset.
        minTextSize = typedArray.getDimension(0, 10);
        typedArray.recycle();

        // 获取TextView初始化时设定的字体大小，设定为最适合的字体大小
        preferredTextSize = getTextSize();
    }

    public void setMinTextSize(float minSize) {
        this.minTextSize = minSize;
    }

    private void refitVerticalText(String text, int textHeight) {
        // Returns early while the view has no height yet, for example when text set during
        // construction triggers onTextChanged with getHeight() at 0. It also returns early on
        // empty text.
        if(textHeight <= 0 || (text == null) || (text.length() == 0)) {
            return;
        }

        // Padding is subtracted because only the content area has to hold the text.
        int textHeightWithoutPadding =  textHeight - this.getPaddingTop() - this.getPaddingBottom();

        textPaint.set(this.getPaint());
        textPaint.setTextSize(preferredTextSize);

        // 获取最适合的字体尺寸，如果最适合都装下了，不在调整
        float textSize = (text.length() / 2 + 0.5f) * textPaint.measureText(text);
        if (textSize <= textHeightWithoutPadding) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, preferredTextSize);
            return;
        }

        float lower = minTextSize;
        float higher = preferredTextSize;
        float mid;

        // 二分法计算字体大小，允许调整的最小与最大的平均误差为0.5px
        while (higher - lower > 0.5f) {
            mid = (higher + lower) / 2;
            textPaint.setTextSize(mid);

            if ((text.length() / 2 + 0.5f) * textPaint.measureText(text) >= textHeightWithoutPadding) {
                higher = mid;
            } else {
                lower = mid;
            }
        }

        // lower is the largest tried size whose estimate stayed below the height, or minTextSize
        // if none did.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lower);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        refitVerticalText(text.toString(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a height change can alter the fit, so width-only changes skip the refit.
        if (h != oldh) {
            refitVerticalText(getText().toString(), h);
        }
    }
}
