/*
 * Turns the text in an intent's "content" extra into a black-and-white QR bitmap, stores it with
 * OtherUtils.saveImageToGallery, then shows a short toast saying whether that worked. Each intent
 * is handled on the IntentService's worker thread, one at a time.
 */
package com.pelvonor.chat;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.EnumMap;
import java.util.Map;

/**
 * Saves a QR code of the text in the "content" extra into the gallery (asked for by a web page
 * through LKJSObject) and says whether it worked.
 */
public class QrCodeSaveService extends IntentService {

    /**
     * Requested width and height of the code's matrix in pixels; encode reads the real size back
     * from the matrix.
     */
    private static final int SIZE = 600;

    public QrCodeSaveService() {
        super("QrCodeSaveService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String content = intent.getStringExtra("content");
        // A null or empty text saves nothing and shows no toast.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        boolean saved = false;
        try {
            Bitmap bitmap = encode(content);
            saved = OtherUtils.saveImageToGallery(getApplicationContext(), bitmap);
            // The bitmap is only needed for the save, so its pixel memory is released right after.
            bitmap.recycle();
        } catch (WriterException e) {
            // An encoding failure leaves saved false, so the failure toast is shown.
            e.printStackTrace();
        }
        final String message = saved ? "二维码已保存到相册" : "二维码保存失败";
        // The toast is posted to the main looper because this worker thread is not the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show());
    }

    private static Bitmap encode(String content) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII text be encoded, and a margin of 1 keeps a quiet zone one module
        // wide around the code.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: pixel (x, y) goes to index y * width + x, which matches
                // setPixels with a stride of width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
