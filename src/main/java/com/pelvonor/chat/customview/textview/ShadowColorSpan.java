package com.pelvonor.chat.customview.textview;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Span that gives its text a drop shadow (radius, offset and colour as in Paint.setShadowLayer).
 * Without setShadowLayer it draws no shadow.
 */
public class ShadowColorSpan extends CharacterStyle implements UpdateAppearance {

    private float mRadius;
    private float mDx;
    private float mDy;
    private int mColor;

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        mRadius = radius;
        mDx = dx;
        mDy = dy;
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        if (mRadius > 0) {
            tp.setShadowLayer(mRadius, mDx, mDy, mColor);
        }
    }
}
