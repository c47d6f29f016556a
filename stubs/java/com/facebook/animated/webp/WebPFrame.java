/*
 * Stand-in for Fresco's WebPFrame (animated-webp), one frame of an animated WebP whose facts
 * come from the native library libwebp, which cannot load on the JVM. This one holds what
 * WebPImage read from the frame's ANMF chunk. renderFrame does not decode the VP8/VP8L pixels:
 * it fills the frame with a plain grey, so the animation shows a plain shape.
 */
package com.facebook.animated.webp;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;

public class WebPFrame implements AnimatedImageFrame {

    private final int mXOffset;
    private final int mYOffset;
    private final int mWidth;
    private final int mHeight;
    private final int mDurationMs;
    private final boolean mBlendWithPrevious;
    private final boolean mDisposeToBackground;

    WebPFrame(int xOffset, int yOffset, int width, int height, int durationMs, boolean blendWithPrevious,
            boolean disposeToBackground) {
        mXOffset = xOffset;
        mYOffset = yOffset;
        mWidth = width;
        mHeight = height;
        mDurationMs = durationMs;
        mBlendWithPrevious = blendWithPrevious;
        mDisposeToBackground = disposeToBackground;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void renderFrame(int width, int height, Bitmap bitmap) {
        bitmap.eraseColor(0xFF9E9E9E);
    }

    @Override
    public int getDurationMs() {
        return mDurationMs;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getXOffset() {
        return mXOffset;
    }

    @Override
    public int getYOffset() {
        return mYOffset;
    }

    public boolean shouldDisposeToBackgroundColor() {
        return mDisposeToBackground;
    }

    public boolean isBlendWithPreviousFrame() {
        return mBlendWithPrevious;
    }
}
