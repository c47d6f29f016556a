package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical RecyclerView (the room message list) whose top edge fades out to transparent while
 * there is more content above it. The vertical counterpart of HorizontalFadingRecyclerView.
 */
public class FadingRecyclerView extends RecyclerView {

    private final Paint mPaintTop = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mFadeHeight;
    private int mWidth;
    private int mHeight;

    public FadingRecyclerView(Context context) {
        this(context, null);
    }

    public FadingRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FadingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // DST_IN keeps the drawn content only where the gradient is opaque.
        mPaintTop.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mFadeHeight = (int) (30 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        int fade = Math.min(mFadeHeight, h / 2);
        mPaintTop.setShader(new LinearGradient(0, 0, 0, fade, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas c) {
        if (mWidth == 0 || mHeight == 0 || !canScrollVertically(-1)) {
            super.draw(c);
            return;
        }
        // The offscreen layer keeps the mask to this view's own pixels.
        int save = c.saveLayer(0, 0, mWidth, mHeight, null);
        super.draw(c);
        c.drawRect(0, 0, mWidth, Math.min(mFadeHeight, mHeight / 2), mPaintTop);
        c.restoreToCount(save);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        invalidate();
    }
}
