/*
 * Stand-in for Fresco's NativeBlurFilter (nativeimagefilters), whose blur runs in the native
 * library libnative-filters.so, which cannot load on the JVM. IterativeBoxBlurPostProcessor (the
 * served class) calls iterativeBoxBlur; this one blurs the bitmap's pixels in Java: each iteration
 * averages every pixel with its blurRadius neighbours on each side, along the rows, then along the
 * columns (edge pixels repeat beyond the border).
 */
package com.facebook.imagepipeline.nativecode;

import android.graphics.Bitmap;

public class NativeBlurFilter {

    public static void iterativeBoxBlur(Bitmap bitmap, int iterations, int blurRadius) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h], turned = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < iterations; i++) {
            boxBlurRows(pixels, turned, w, h, blurRadius);
            boxBlurRows(turned, pixels, h, w, blurRadius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Blurs each of the h rows of w pixels in from, writing the result turned: row y to column y of to. */
    private static void boxBlurRows(int[] from, int[] to, int w, int h, int r) {
        int window = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int[] sum = new int[4];
            for (int k = -r; k <= r; k++) add(sum, from[row + Math.min(Math.max(k, 0), w - 1)], 1);
            for (int x = 0; x < w; x++) {
                to[x * h + y] = sum[0] / window << 24 | sum[1] / window << 16 | sum[2] / window << 8 | sum[3] / window;
                add(sum, from[row + Math.min(x + r + 1, w - 1)], 1);
                add(sum, from[row + Math.max(x - r, 0)], -1);
            }
        }
    }

    private static void add(int[] sum, int argb, int sign) {
        for (int c = 0; c < 4; c++) sum[c] += sign * (argb >>> (24 - 8 * c) & 0xFF);
    }
}
