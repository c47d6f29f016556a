/*
 * Draws its text centred in the view with a horizontal three-colour gradient over a small black
 * drop shadow, replacing TextView's own text drawing. The constructor reads the colours from
 * styled attributes. On each draw, onDraw builds a gradient across the measured width and paints
 * the text twice with the view's own paint.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

public class GradientTextView extends TextView {

    private int mViewWidth = 0;
    private Paint mPaint;
    private LinearGradient mLinearGradient;
    private Rect mTextBound = new Rect();

    private int startColor = Color.BLACK;
    private int centerColor = Color.BLACK;
    private int endColor = Color.BLACK;

    private Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    private int textSize;
    private String text;

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        // Attributes are read by raw position in the GradientTextView styleable, so these indexes
        // must follow the order of that styleable's entries; each colour falls back to black.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView, defStyleAttr, 0);
        startColor = typedArray.getColor(5, Color.BLACK);
        centerColor = typedArray.getColor(1, Color.BLACK);
        endColor = typedArray.getColor(3, Color.BLACK);
        textSize = typedArray.getDimensionPixelSize(7, OtherUtils.dpToPx(14));
        text = typedArray.getString(6);
        typedArray.recycle();
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        mViewWidth = getMeasuredWidth();
        // This is the TextView's own paint, so the typeface, shadow and shader set here stay on it
        // between draws.
        mPaint = getPaint();
        String mText = getText().toString();
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
        mPaint.setTypeface(font);
        mPaint.setShadowLayer(OtherUtils.dpToPx(1), OtherUtils.dpToPx(1), OtherUtils.dpToPx(1), Color.BLACK);
        // x centres the text width; for example, a 200 px view with 80 px text starts at 60. y
        // places the baseline so the text bounds are centred vertically.
        canvas.drawText(mText, getMeasuredWidth() / 2 - mTextBound.width() / 2,
                getMeasuredHeight() / 2 - (mTextBound.top + mTextBound.bottom) / 2, mPaint);
        // The second pass draws the same text at the same spot over the first, shadowed pass, now
        // using the gradient shader; the colours spread evenly from the left edge of the view to
        // the right.
        mLinearGradient = new LinearGradient(0, 0, mViewWidth, 0, new int[]{startColor, centerColor, endColor},
                null, Shader.TileMode.REPEAT);
        //设置渐变
        mPaint.setShader(mLinearGradient);
        canvas.drawText(mText, getMeasuredWidth() / 2 - mTextBound.width() / 2,
                getMeasuredHeight() / 2 - (mTextBound.top + mTextBound.bottom) / 2, mPaint);
    }
}
