/*
 * Dialog that shows a QR code image from a bundled asset URL and, when confirmed, saves that image
 * to the app's image directory and asks the media scanner to index it. onCreate fixes the URL and
 * the target path, and onStart loads the image into the view. onClick dismisses and, for the yes
 * button, starts the save on a new thread. The worker reads the image from the image pipeline's
 * disk cache, copies the cache file, encodes a PNG to mSavePath, and on success posts to mHandler,
 * which shows a toast with the path and triggers the scan.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.utils.FileUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomerServiceDialog extends Dialog implements View.OnClickListener{

    private SimpleDraweeView mSdvQRCode;
    private String mQRCodeUrl;
    private String mSavePath;
    private SaveBitmapRunnable mSaveRunnable;
    /**
     * Every message, whatever its content, shows the success toast with mSavePath and starts the
     * media scan.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastUtils.getInstance().showToast("二维码保存成功："+mSavePath);
            callBroadCast(getContext());
        }

    };
    private TextView mTvContent;

    /**
     * Views are looked up in onCreate, so setContent needs the dialog to have been created first,
     * e.g. by show().
     */
    public CustomerServiceDialog(Context context) {
        super(context);
    }

    public CustomerServiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomerServiceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * On API 19 and above the file is scanned directly, and when the scan reports a path
     * containing the QR file name, a scan broadcast is sent for the returned uri. On older
     * versions a media-mounted intent is broadcast for the parent folder instead.
     */
    private void callBroadCast(final Context context){
        File file = new File(mSavePath);
        if (Build.VERSION.SDK_INT >= 19) {
            MediaScannerConnection.scanFile(getContext(),
                    new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    LogUtil.log("onScanCompleted --> " + path);
                    if (path != null && path.contains("wechat_qrcode.png")) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(uri);
                        getContext().sendBroadcast(intent);
                    }
                }
            });
        } else {
            String relationDir = file.getParent();
            File file1 = new File(relationDir);
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file1.getAbsoluteFile())));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_service_dialog);
        mQRCodeUrl = OtherUtils.getFileUrl("/assets/qrcode/wechat_qrcode.png");
        // Directory and file name are joined with no separator added, so the directory string must
        // end with one.
        mSavePath = AppHelper.getSaveImagePathDir() + "wechat_qrcode.png";
        mSdvQRCode = (SimpleDraweeView) findViewById(R.id.sdv_qrcode);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.yes).setOnClickListener(this);
        mTvContent = (TextView) findViewById(R.id.tv_content);

        // Width matches the parent and height wraps the content.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    public void setContent(String content){
        if (!TextUtils.isEmpty(content)){
            mTvContent.setText(content);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the image each time the dialog starts.
        mSdvQRCode.setImageURI(mQRCodeUrl);
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog; only the yes button also saves.
        dismiss();
        if (v.getId() == R.id.yes){
            saveQRCode();
        }
    }

    private void saveQRCode(){
        // Each tap creates a new runnable and thread; the URL is built from the same asset path as
        // mQRCodeUrl.
        mSaveRunnable = new SaveBitmapRunnable(getContext(), OtherUtils.getFileUrl("/assets/qrcode/wechat_qrcode.png"));
        new Thread(mSaveRunnable).start();
    }

    /**
     * Reads only from the main disk cache. On a miss it logs and returns null, for example when
     * the image was never loaded by onStart. On a hit it copies the cache file into the save
     * directory under the cache file's own name, then decodes the bitmap from the cache file.
     */
    private Bitmap getBitmap(Context context, String url) {
        Bitmap bitmap = null;
        ImageRequest imageRequest = ImageRequest.fromUri(url);
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, context);
        boolean inDiskCache = ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey);
        if (inDiskCache) {
            File file = ((FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey)).getFile();
            FileUtils.saveFile(file, AppHelper.getSaveImagePathDir() + file.getName());
            String imagePath = file.toString();
            bitmap = BitmapFactory.decodeFile(imagePath);
        } else {
            LogUtil.log("get picture faile");
        }
        return bitmap;
    }

    /**
     * Inner class, so run() reads the dialog's mSavePath and posts to its mHandler.
     */
    class SaveBitmapRunnable implements Runnable {
        private Context context;
        private String url;

        public SaveBitmapRunnable(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void run() {
            Bitmap bitmap = getBitmap(context, url);
            saveBitmapToFile(bitmap, mSavePath);
        }

        private void saveBitmapToFile(Bitmap bitmap, String savePath) {
            // A null bitmap, as from a cache miss, ends the save here with no message, so no toast
            // appears.
            if (bitmap == null) {
                return;
            }
            File file = new File(savePath);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream fos = null;
            boolean saved = false;
            // A failure to open, compress, flush or close leaves saved false, and nothing is
            // posted; compress is attempted only with an open stream.
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                saved = fos != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fos != null) {
                try {
                    fos.flush();

                } catch (IOException e) {
                    saved = false;
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    saved = false;
                    e.printStackTrace();
                }
            }
            // Posts to mHandler only after a successful write, so the toast and scan run on the
            // handler's thread.
            if (saved) {
                Message msg = mHandler.obtainMessage();
                mHandler.sendMessage(msg);
            }
        }
    }
}
