/*
 * Stand-in for Fresco's WebPImage (animated-webp), whose reading is done by the native library
 * libwebp through JNI, which cannot load on the JVM. This one reads the animated WebP container
 * itself (RIFF "WEBP": VP8X canvas size, ANIM loop count, one ANMF chunk per frame with its
 * offset, size, duration, blending and disposal), so Fresco's served animation classes get the
 * real frame count and timing of the file. It does not decode the frames' VP8/VP8L pixels: see
 * WebPFrame.renderFrame.
 */
package com.facebook.animated.webp;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.animated.base.AnimatedDrawableFrameInfo;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.factory.AnimatedImageDecoder;
import com.facebook.imagepipeline.common.ImageDecodeOptions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class WebPImage implements AnimatedImage, AnimatedImageDecoder {

    private int mWidth;
    private int mHeight;
    private int mLoopCount;
    private int mSizeInBytes;
    private List<WebPFrame> mFrames = new ArrayList<>();
    private Bitmap.Config mDecodeBitmapConfig;

    public WebPImage() {
    }

    public static WebPImage createFromByteArray(byte[] bytes, ImageDecodeOptions options) {
        return createFromByteBuffer(ByteBuffer.wrap(bytes), options);
    }

    public static WebPImage createFromByteBuffer(ByteBuffer buffer, ImageDecodeOptions options) {
        WebPImage image = parse(buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN));
        if (options != null) image.mDecodeBitmapConfig = options.animatedBitmapConfig;
        return image;
    }

    /**
     * Always throws here, while Fresco's WebPImage decodes the image held at the given native
     * address.
     */
    public static WebPImage createFromNativeMemory(long nativePtr, int sizeInBytes, ImageDecodeOptions options) {
        // Chunks of this build hand out their bytes as a buffer (see NativeMemoryChunk), never as
        // a native address.
        throw new UnsupportedOperationException("no native memory on the JVM");
    }

    @Override
    public AnimatedImage decodeFromNativeMemory(long nativePtr, int sizeInBytes, ImageDecodeOptions options) {
        return createFromNativeMemory(nativePtr, sizeInBytes, options);
    }

    @Override
    public AnimatedImage decodeFromByteBuffer(ByteBuffer byteBuffer, ImageDecodeOptions options) {
        return createFromByteBuffer(byteBuffer, options);
    }

    private static WebPImage parse(ByteBuffer b) {
        int start = b.position();
        if (b.remaining() < 12 || !"RIFF".equals(tag(b, start)) || !"WEBP".equals(tag(b, start + 8))) {
            throw new IllegalArgumentException("not a WebP file");
        }
        int end = Math.min(b.limit(), start + 8 + b.getInt(start + 4));
        WebPImage image = new WebPImage();
        image.mSizeInBytes = end - start;
        int p = start + 12;
        boolean canvas = false;
        while (p + 8 <= end) {
            String tag = tag(b, p);
            int size = b.getInt(p + 4);
            int data = p + 8;
            if (size < 0 || data + size > end) throw new IllegalArgumentException("truncated chunk " + tag);
            if ("VP8X".equals(tag)) {
                image.mWidth = u24(b, data + 4) + 1;
                image.mHeight = u24(b, data + 7) + 1;
                canvas = true;
            } else if ("ANIM".equals(tag)) {
                image.mLoopCount = b.getShort(data + 4) & 0xffff;
            } else if ("ANMF".equals(tag)) {
                int flags = b.get(data + 15);
                image.mFrames.add(new WebPFrame(u24(b, data) * 2, u24(b, data + 3) * 2,
                        u24(b, data + 6) + 1, u24(b, data + 9) + 1, u24(b, data + 12),
                        (flags & 2) == 0, (flags & 1) != 0));
            }
            p = data + size + (size & 1);
        }
        // A still WebP with no VP8X or no ANMF chunk is refused here, while Fresco's native
        // WebPImage, which reads through libwebp's demuxer, returns such a file as a single frame.
        if (!canvas || image.mFrames.isEmpty()) throw new IllegalArgumentException("not an animated WebP file");
        return image;
    }

    private static String tag(ByteBuffer b, int at) {
        char[] c = new char[4];
        for (int i = 0; i < 4; i++) c[i] = (char) (b.get(at + i) & 0xff);
        return new String(c);
    }

    private static int u24(ByteBuffer b, int at) {
        return (b.get(at) & 0xff) | (b.get(at + 1) & 0xff) << 8 | (b.get(at + 2) & 0xff) << 16;
    }

    @Override
    public void dispose() {
        mFrames = new ArrayList<>();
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
    public int getFrameCount() {
        return mFrames.size();
    }

    @Override
    public int getDuration() {
        int total = 0;
        for (WebPFrame f : mFrames) total += f.getDurationMs();
        return total;
    }

    @Override
    public int[] getFrameDurations() {
        int[] durations = new int[mFrames.size()];
        for (int i = 0; i < durations.length; i++) durations[i] = mFrames.get(i).getDurationMs();
        return durations;
    }

    @Override
    public int getLoopCount() {
        return mLoopCount;
    }

    @Override
    public WebPFrame getFrame(int frameNumber) {
        return mFrames.get(frameNumber);
    }

    @Override
    public int getSizeInBytes() {
        return mSizeInBytes;
    }

    @Override
    public boolean doesRenderSupportScaling() {
        return true;
    }

    @Override
    public AnimatedDrawableFrameInfo getFrameInfo(int frameNumber) {
        WebPFrame f = getFrame(frameNumber);
        return new AnimatedDrawableFrameInfo(frameNumber, f.getXOffset(), f.getYOffset(), f.getWidth(), f.getHeight(),
                f.isBlendWithPreviousFrame() ? AnimatedDrawableFrameInfo.BlendOperation.BLEND_WITH_PREVIOUS
                        : AnimatedDrawableFrameInfo.BlendOperation.NO_BLEND,
                f.shouldDisposeToBackgroundColor() ? AnimatedDrawableFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND
                        : AnimatedDrawableFrameInfo.DisposalMethod.DISPOSE_DO_NOT);
    }

    @Override
    public Bitmap.Config getAnimatedBitmapConfig() {
        return mDecodeBitmapConfig;
    }
}
