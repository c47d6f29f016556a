package com.pelvonor.chat.modules.face;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a captured face picture to a JPEG file (on the thread that runs it) and tells the
 * listener the path once the file is written. Nothing is reported when it cannot be written.
 */
public class SaveBitmapRunnable implements Runnable {

    private final String filePath;
    private final Bitmap bitmap;
    private final OnSaveBitmapListener listener;

    public SaveBitmapRunnable(String filePath, Bitmap bitmap, OnSaveBitmapListener listener) {
        this.filePath = filePath;
        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (bitmap == null || filePath == null) {
            return;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return;
            }
            out.flush();
        } catch (IOException e) {
            Log.w("SaveBitmapRunnable", "cannot write " + filePath, e);
            return;
        }
        if (listener != null) {
            listener.onSaveBitmapSucceed(file.getAbsolutePath());
        }
    }
}
