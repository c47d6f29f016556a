package com.pelvonor.chat.common.emoji;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;

/**
 * Reads image sizes and decodes images.
 */
public class BitmapDecoder {

    /**
     * {width, height} of the image file without decoding its pixels; {0, 0} when the file is
     * missing or no image.
     */
    public static int[] decodeBound(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (file != null && file.exists()) {
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * Decodes a whole image stream; null when it holds no image.
     */
    public static Bitmap decodeSampled(InputStream is) {
        try {
            return BitmapFactory.decodeStream(is);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
