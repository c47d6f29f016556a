/*
 * Draws a level badge: a rectangle with 4dp corners in the given color, holding an icon scaled to
 * a height limit and the level number in white, mirrored for right-to-left layouts. The
 * constructor stores the inputs and builds the paints and dp paddings. It then calls cal, which
 * derives the icon size and badge size used as bounds and intrinsic size. cal checks once for an
 * active PK-mode room, and if one is found the background is shifted 2dp right.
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

import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

public class LevelDrawable extends Drawable {

    private Drawable mIconDrawable;
    private String mLevel;

    //文字为dp，内部自适应为px单位
    private int mTextSize = 12;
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
     * limitHeight is the whole badge height including top and bottom padding, and 0 means the icon
     * keeps its intrinsic size.
     */
    public LevelDrawable(int backgroundColor, int level, Drawable icon, int limitHeight) {

        mLevel = level + "";
        mIconDrawable = icon;
        mLimitHeight = limitHeight;

        // Neither paint here sets anti-aliasing, unlike the pill badges.
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(backgroundColor);

        mTxtPaint = new Paint();
        mTxtPaint.setTextSize(dpToPx(mTextSize));
        mTxtPaint.setColor(Color.parseColor("#ffffff"));
        mTxtPaint.setStyle(Paint.Style.FILL);
        mTxtPaint.setStrokeWidth(8);

        mPaddingTop = dpToPx(2);
        mPaddingBottom = dpToPx(2);
        mPaddingLeft = dpToPx(4);
        mPaddingRight = dpToPx(5);
        mPaddingFromIconToTxt = dpToPx(2);

        // cal uses the paddings and the text paint, so it runs last. The bounds then match the
        // measured size.
        cal();

        setBounds(0, 0, mWidth, mHeight);
    }

    private void cal() {
        Rect txtBounds = new Rect();
        mTxtPaint.getTextBounds(mLevel, 0, mLevel.length(), txtBounds);

        int textWidth = txtBounds.width();
        int textHeight = txtBounds.height();

        // With a limit, the icon is scaled so that the icon plus 2dp top and bottom padding equals
        // the limit, keeping its aspect ratio. At density 2 with limit 40 and a 60x48 icon, rate =
        // 32/48, width = (int)(60 * 0.667) = 40 and height = 32.
        if (mLimitHeight == 0) {
            mIconWidth = mIconDrawable.getIntrinsicWidth();
            mIconHeight = mIconDrawable.getIntrinsicHeight();
        } else {
            float rate = (float) (mLimitHeight - mPaddingTop - mPaddingBottom) / (float) mIconDrawable.getIntrinsicHeight();
            mIconWidth = (int) (mIconDrawable.getIntrinsicWidth() * rate);
            mIconHeight = mLimitHeight - mPaddingTop - mPaddingBottom;
        }

        // If the text is no taller than the icon, mHeight equals limitHeight. A taller text grows
        // the badge past the limit.
        mHeight = mPaddingTop + mPaddingBottom + Math.max(mIconHeight, textHeight);
        mWidth = mPaddingLeft + mIconWidth + mPaddingFromIconToTxt + textWidth + mPaddingRight;

        // In PK mode the background moves 2dp right, past mWidth, while the text and icon keep
        // their positions.
        BaseRoomHelper roomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (null != roomHelper) {
            PkRoomHelper pkRoomHelper = roomHelper.getPkRoomHelper();
            if (null != pkRoomHelper && pkRoomHelper.isPKMode()) {
                mRectFBackground = new RectF(dpToPx(2), 0, mWidth + dpToPx(2), mHeight);
            } else {
                mRectFBackground = new RectF(0, 0, mWidth, mHeight);
            }
        } else {
            mRectFBackground = new RectF(0, 0, mWidth, mHeight);
        }
    }

    private static int dpToPx(int dp) {
        // Uses the system display density and truncates toward zero.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.translate(0, 0);
        // Corners use a fixed 4dp radius instead of half the height.
        canvas.drawRoundRect(mRectFBackground, dpToPx(4), dpToPx(4), mBackgroundPaint);
        if (OtherUtils.isRTL()) {
            Paint.FontMetrics metrics = mTxtPaint.getFontMetrics();
            Float fontTotalHeight = metrics.bottom - metrics.top;
            Float offY = fontTotalHeight / 2 - metrics.bottom;
            // Centers the font box (top to bottom) on the background's center, without the 1px
            // lift the pill badges apply.
            float newY = mRectFBackground.centerY() + offY;
            canvas.drawText(mLevel, mPaddingLeft, newY, mTxtPaint);

            // In RTL the icon sits against the right padding, after the text. It is placed at the
            // top padding rather than centered, which matches the height cal reserved for it.
            canvas.translate(mWidth - mPaddingRight - mIconWidth, mPaddingTop);
            mIconDrawable.setBounds(0, 0, mIconWidth, mIconHeight);
            mIconDrawable.draw(canvas);

        } else {
            Paint.FontMetrics metrics = mTxtPaint.getFontMetrics();
            Float fontTotalHeight = metrics.bottom - metrics.top;
            Float offY = fontTotalHeight / 2 - metrics.bottom;
            float newY = mRectFBackground.centerY() + offY;
            canvas.drawText(mLevel, mPaddingLeft + mIconWidth + mPaddingFromIconToTxt, newY, mTxtPaint);

            // In left-to-right order the icon sits at the left padding, and the text follows after
            // the icon and the 2dp gap.
            canvas.translate(mPaddingLeft, mPaddingTop);
            mIconDrawable.setBounds(0, 0, mIconWidth, mIconHeight);
            mIconDrawable.draw(canvas);
        }
    }

    /**
     * Alpha and color filter requests are ignored, and drawing always uses the constructor's
     * paints.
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
