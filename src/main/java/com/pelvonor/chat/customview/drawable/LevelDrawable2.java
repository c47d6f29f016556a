/*
 * Draws a pill-shaped level badge: a fully rounded background in the given color, a fixed 12dp
 * icon and the level number in white, mirrored for right-to-left layouts. The constructor builds
 * the paints and dp paddings, then calls cal, which measures the text and fixes the size used as
 * bounds and intrinsic size. Unlike LevelDrawable, it neither scales the icon nor reads the room
 * state, so the background always starts at x = 0.
 */
package com.pelvonor.chat.customview.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.pelvonor.chat.utils.OtherUtils;

public class LevelDrawable2 extends Drawable {

    private Drawable mIconDrawable;

    private String mLevel;

    //文字为dp，内部自适应为px单位
    private int mTextSize = 12;
    private boolean mIsFullRound = false;
    private int mLimitHeight;

    private Paint mBackgroundPaint;
    private Paint mTxtPaint;

    private int mPaddingTop;
    private int mPaddingBottom;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingFromIconToTxt;

    private int mIconWidth;
    private int mIconHeight;

    private int mWidth;
    private int mHeight;

    private RectF mRectFBackground;

    /**
     * limitHeight is a floor for the content height, and the 2dp top and bottom paddings are added
     * on top. The badge is therefore at least limitHeight plus 4dp tall.
     */
    public LevelDrawable2(int backgroundColor, int level, Drawable iconDrawable, int limitHeight) {

        mLevel = level + "";
        mIconDrawable = iconDrawable;
        mLimitHeight = limitHeight;

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(backgroundColor);
        mBackgroundPaint.setAntiAlias(true);

        mTxtPaint = new Paint();
        mTxtPaint.setTextSize(dpToPx(mTextSize));
        mTxtPaint.setColor(Color.parseColor("#ffffff"));
        mTxtPaint.setStyle(Paint.Style.FILL);
        mTxtPaint.setAntiAlias(true);

        mPaddingTop = dpToPx(2);
        mPaddingBottom = dpToPx(2);
        mPaddingLeft = dpToPx(6);
        mPaddingRight = dpToPx(7);
        mPaddingFromIconToTxt = dpToPx(3);

        // cal reads the text paint and paddings, so it must follow their setup.
        cal();

        setBounds(0, 0, mWidth, mHeight);
    }

    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private void cal() {
        Rect txtBounds = new Rect();
        mTxtPaint.getTextBounds(mLevel, 0, mLevel.length(), txtBounds);

        int textWidth = txtBounds.width();
        int textHeight = txtBounds.height();

        // The icon ignores both its intrinsic size and the limit, so at density 3 it is a 36px
        // square.
        mIconWidth = mIconHeight = dpToPx(12);

        // At density 3 with limit 30 and text height 26, the height is 6 + 6 + 30 = 42, and the
        // width is 18 + 36 + 9 + textWidth + 21 px.
        mHeight = mPaddingTop + mPaddingBottom + Math.max(mLimitHeight, textHeight);
        mWidth = mPaddingLeft + mIconWidth + mPaddingFromIconToTxt + textWidth + mPaddingRight;
        mRectFBackground = new RectF(0, 0, mWidth, mHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.translate(0, 0);
        // A radius of half the height gives fully round ends.
        canvas.drawRoundRect(mRectFBackground, mHeight / 2.0F, mHeight / 2.0F, mBackgroundPaint);
        if (OtherUtils.isRTL()) {
            Paint.FontMetrics metrics = mTxtPaint.getFontMetrics();
            Float fontTotalHeight = metrics.bottom - metrics.top;
            Float offY = fontTotalHeight / 2 - metrics.bottom;
            // Puts the middle of the font box on the background's center, then lifts the baseline
            // by 1px.
            float newY = mRectFBackground.centerY() + offY - 1.0F;
            canvas.drawText(mLevel, mPaddingLeft, newY, mTxtPaint);


            // In RTL the icon sits against the right padding. Shifting by half the spare height
            // centers it, so with a height of 42 and an icon of 36 it starts 3px down.
            canvas.translate(mWidth - mPaddingRight - mIconWidth, ((mHeight - mIconHeight) >> 1));
            mIconDrawable.setBounds(0, 0, mIconWidth, mIconHeight);
            mIconDrawable.draw(canvas);

        } else {
            Paint.FontMetrics metrics = mTxtPaint.getFontMetrics();
            Float fontTotalHeight = metrics.bottom - metrics.top;
            Float offY = fontTotalHeight / 2 - metrics.bottom;
            float newY = mRectFBackground.centerY() + offY - 1.0F;
            // In left-to-right order the text starts after the left padding, icon and 3dp gap, and
            // the icon is drawn at the left padding.
            canvas.drawText(mLevel, mPaddingLeft + mIconWidth + mPaddingFromIconToTxt, newY, mTxtPaint);

            canvas.translate(mPaddingLeft, ((mHeight - mIconHeight) >> 1));
            mIconDrawable.setBounds(0, 0, mIconWidth, mIconHeight);
            mIconDrawable.draw(canvas);
        }
    }

    /**
     * Alpha and color filter requests are ignored.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }
}
