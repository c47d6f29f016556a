/*
 * Stand-in for Fresco's Bitmaps (imagepipeline-native), whose copyBitmap runs in the native library
 * libimagepipeline.so, which cannot load on the JVM. BasePostprocessor (the served class) looks it
 * up by name to copy the decoded picture into the bitmap a postprocessor works on; this one copies
 * the pixels in Java.
 */
package com.facebook.imagepipeline.nativecode;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Bitmaps {

    /** Copies the pixels of src into dest, a bitmap of the same size and config. */
    public static void copyBitmap(Bitmap dest, Bitmap src) {
        ByteBuffer pixels = ByteBuffer.allocate(src.getByteCount());
        src.copyPixelsToBuffer(pixels);
        pixels.rewind();
        dest.copyPixelsFromBuffer(pixels);
    }
}
