package com.pelvonor.chat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for covers, video frames and uploads.
 */
public class ImageUtils {

    /**
     * The longest side of a recompressed upload, and the size a recompressed JPEG aims for.
     */
    private static final int MAX_SIDE = 1920;
    private static final int TARGET_BYTES = 450 * 1024;

    /**
     * A copy of bitmap turned clockwise by degrees; the bitmap itself when degrees is 0 or it is
     * null.
     */
    public static Bitmap photoRotation(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes bitmap to path as a JPEG (quality 90), creating the folder; true when written.
     */
    public static boolean storeImage(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Recompresses the picture at srcPath into a JPEG at destPath (which may be the same file):
     * scaled down to at most MAX_SIDE pixels on its longest side, then the JPEG quality lowered
     * step by step until it is about TARGET_BYTES. With deleteSrc the source file is removed
     * afterwards (unless it is the destination).
     */
    public static void compressAndGenImage(String srcPath, String destPath, boolean deleteSrc) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, bounds);
        int sample = 1;
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        while (longest / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + srcPath);
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > MAX_SIDE) {
            float scale = MAX_SIDE / (float) side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        while (bos.size() > TARGET_BYTES && quality > 30) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        bitmap.recycle();
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(dest)) {
            bos.writeTo(out);
        }
        if (deleteSrc && !new File(srcPath).getCanonicalPath().equals(dest.getCanonicalPath())) {
            new File(srcPath).delete();
        }
    }
}
