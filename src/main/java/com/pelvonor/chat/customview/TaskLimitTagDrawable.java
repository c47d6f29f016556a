/*
 * Draws a small self-sizing tag: text drawn over a filled rounded rectangle. The constructor
 * parses both colors, sets 10 dp text and 2/2/4/5 dp padding (top, bottom, left, right), then cal
 * measures the text to fix the width and height. It then sets bounds and intrinsic size to that
 * width and height. draw ignores later bounds and always paints in that fixed rectangle from the
 * origin. Color strings must be parseable by Color.parseColor and content must be non-null, or the
 * constructor throws.
 */
package com.pelvonor.chat.customview;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class TaskLimitTagDrawable extends Drawable {



    private int mPaddingTop;
    private int mPaddingBottom;
    private int mPaddingLeft;
    private int mPaddingRight;
    private String content;

    private RectF mRectFBackground;
    private Paint mBackgroundPaint;
    /**
     * In dp; converted with the system display density when the text paint is set up.
     */
    private int mTextSize = 10;
    private Paint mTxtPaint;


    private int mHeight;
    private int mWidth;

    public TaskLimitTagDrawable(String bgColor, String txtColor, String content) {
        this.content = content;
        mBackgroundPaint = new Paint();

        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(Color.parseColor(bgColor));

        mTxtPaint = new Paint();
        mTxtPaint.setTextSize(dpToPx(mTextSize));
        mTxtPaint.setColor(Color.parseColor(txtColor));
        mTxtPaint.setStyle(Paint.Style.FILL);
        mTxtPaint.setStrokeWidth(8);
        mPaddingTop = dpToPx(2);
        mPaddingBottom = dpToPx(2);
        mPaddingLeft = dpToPx(4);
        mPaddingRight = dpToPx(5);

        // Must run after the paint and padding are set, since measurement uses the text size and
        // adds the padding.
        cal();

        setBounds(0, 0, mWidth, mHeight);
    }

    //计算要绘制区域的大小
    private void cal() {
        Rect bounds = new Rect();
        // For example, at density 2 with text measuring 30 by 20 px: height is 4+4+20 = 28 and
        // width is 8+30+10 = 48.
        mTxtPaint.getTextBounds(content, 0, content.length(), bounds);
        int textWidth = bounds.width();
        int textHeight = bounds.height();
        // An empty string measures 0 high, so the tag is just the vertical padding.
        mHeight = mPaddingTop + mPaddingBottom + Math.max(0, textHeight);
        mWidth = mPaddingLeft + textWidth + mPaddingRight;
        mRectFBackground = new RectF(0, 0, mWidth, mHeight);
    }

    @Override
    public void draw(Canvas canvas) {

        canvas.translate(0, 0);

        // Corner radius of 2 dp, computed again on every draw.
        canvas.drawRoundRect(mRectFBackground, dpToPx(2), dpToPx(2), mBackgroundPaint);

        Paint.FontMetrics mFontMetricsAll = mTxtPaint.getFontMetrics();

        // Gives the baseline offset that centers the text's full top-to-bottom extent; with top
        // -22 and bottom 6 it is 14-6 = 8, and adding centerY 14 puts the baseline at 22, so the
        // glyphs span 0 to 28.
        float baseLineAll = (mFontMetricsAll.bottom - mFontMetricsAll.top) / 2 - mFontMetricsAll.bottom;

        baseLineAll += mRectFBackground.centerY();

        // Text starts at the left padding; the right padding only widens the background.
        canvas.drawText(content, mPaddingLeft, baseLineAll, mTxtPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    private static int dpToPx(int dp) {
        // Uses the system density and truncates toward zero, e.g. 2 dp at density 2.625 gives 5
        // px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


}
