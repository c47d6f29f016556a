/*
 * Plays a just-recorded verification video full-screen on loop and lets the user either re-record
 * it or submit it. Submitting starts a background thread that grabs a frame from the video,
 * rotates it by the video's rotation metadata, saves it as a JPEG and sends the file path through
 * MyHandler back to the main thread. There the cover and the video are uploaded as two separate
 * tasks. Each success stores its server file name and bumps a shared counter, and only the second
 * success sends the create request with both names and the duration. Any answer to that request
 * closes the activity stack with finishAffinity.
 */
package com.pelvonor.chat.modules.videoauth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.laolaiyue.dating.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.videoauth.model.UpdateAuthVideoEvent;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * 认证视频预览
 */
public class RecordVideoPreviewActivity extends BaseActivity implements View.OnClickListener {

    private PLVideoTextureView videoView;

    /**
     * Local file path from the "path" extra; it is used for playback, frame extraction, the video
     * upload and deletion on re-record.
     */
    private String mPath;
    /**
     * Duration from the "duration" extra, 0 when absent; it is sent unchanged as the "length"
     * field.
     */
    private long mDuration;

    private MyHandler mHandler;

    /**
     * Server file names set by the two upload callbacks; uploadCompleted reads both once the
     * counter reaches 2.
     */
    private String mServerCoverUrl;
    private String mServerVideoUrl;

    private String mCoverPath;

    /**
     * Counts successful uploads for one submit attempt: the first success makes it 1 and returns,
     * the second makes it 2 and sends the create request.
     */
    private int isCompleted = 0;

    /**
     * Only the failure message carries this code; the success message keeps the default what of 0,
     * which MyHandler treats as a cover path.
     */
    private static final int MSG_GET_COVER_FAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_video_preview_activity);
        hideStatusBar();

        Intent intent = getIntent();
        mDuration = intent.getLongExtra("duration", 0);
        mPath = intent.getStringExtra("path");
        LogUtil.log("录制视频路径 --> " + mPath);

        videoView = (PLVideoTextureView) findViewById(R.id.videoView);

        // On Lollipop and later the height comes from the display's real size, which can include
        // system bar areas that heightPixels leaves out.
        int height = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(point);
            height = point.y;
        } else {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            height = displayMetrics.heightPixels;
        }

        // 根据手机实际宽高动态设置视频大小
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        // Width comes from the display metrics while height may come from the real size, so the
        // view spans the whole screen including any hidden status bar area.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = height;
        videoView.setLayoutParams(layoutParams);

        videoView.setAVOptions(createAVOptions());
        videoView.setDisplayAspectRatio(2);
        videoView.setLooping(true);
        // The loading view is shown by the player only while it buffers.
        videoView.setBufferingIndicator(findViewById(R.id.loadingView));
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {

            }
        });
        // Errors are only logged; the listener returns true in every case.
        videoView.setOnErrorListener(errorCode ->
        {
            LogUtil.log("errorCode --> " + errorCode);
            return true;
        });
        // The absolute path is turned into a file URI for the player.
        videoView.setVideoPath("file://" + mPath);
        videoView.start();

        findViewById(R.id.ll_rerecord).setOnClickListener(this);
        findViewById(R.id.ll_upload).setOnClickListener(this);

        // The handler is built in onCreate on the main thread, so its handleMessage runs there
        // even when messages come from the cover thread.
        mHandler = new MyHandler(this);
    }

    /**
     * Builds the player options; the timeout is 10 * 1000 = 10000 ms and live-stream mode is
     * switched off for a local file.
     */
    private AVOptions createAVOptions() {
        AVOptions options = new AVOptions();

        // 连接超时时间设置
        options.setInteger("timeout", 10 * 1000);

        // 直播模式关闭
        options.setInteger("live-streaming", 0);

        // 解码方式
        options.setInteger("mediacodec", 2);

        options.setInteger("prefer-format", 2);

        // 日志输出等级
        options.setInteger("log-level", 5);

        return options;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Playback is paused whenever the screen leaves the foreground.
            videoView.pause();
        }
    }

    /**
     * Pairs with onPause so playback continues when the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before super.onDestroy so the player releases the file while the
        // activity still exists.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_rerecord:// 重新录制
                reRecord();
                break;

            case R.id.ll_upload:// 上传
                uploadVideo();
                break;
        }
    }

    // 重新录制
    private void reRecord() {
        // The current take is deleted first so a discarded recording is not left in the cache.
        File file = new File(mPath);

        if (file.exists()) {
            LogUtil.log("重新录制，删除文件");
            file.delete();
        }

        // A new empty file named recording…mp4 is created in the video cache directory and its
        // path is handed to the recorder together with 201 and "auth_video".
        try {
            RecordVideoActivity.start(this, File.createTempFile("recording", ".mp4",
                    new File(AppHelper.getLBVideoCachePathDir())).getAbsolutePath(), 201, "auth_video");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.getInstance().showToast("无法创建视频文件，请检查存储空间");
        }

        // The preview closes whether or not the new file could be created.
        finish();
    }

    /**
     * The loading popup stays up from here until the cover step fails or the upload chain ends;
     * frame decoding runs off the main thread so it does not block the UI.
     */
    private void uploadVideo() {
        PopLoading.getInstance().show(this);
        new Thread(new GetVideoCoverRunnable(mPath)).start();
    }

    /**
     * Called by MyHandler on the main thread with the saved cover path; it starts both uploads.
     */
    private void toUpload(String path) {
        mCoverPath = path;
        uploadFile();
    }

    // 获取视频首帧为封面图片
    class GetVideoCoverRunnable implements Runnable {
        private String videoPath;

        public GetVideoCoverRunnable(String videoPath) {
            this.videoPath = videoPath;
        }

        @Override
        public void run() {
            FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();

            mmr.setDataSource(videoPath);

            // The message is prepared with the failure code up front but is only sent when no
            // frame comes back.
            Message msg = mHandler.obtainMessage(MSG_GET_COVER_FAIL);

            // The rotation is read before release; a null value counts as 0 degrees.
            String mTmpRotation = mmr.extractMetadata("rotate");
            Bitmap bitmap = mmr.getFrameAtTime();
            if (bitmap == null) {
                msg.obj = "视频封面获取失败";
                mHandler.sendMessage(msg);

                mmr.release();
                return;
            }

            // The retriever is released on both paths, here after a frame was obtained and above
            // before the early return.
            mmr.release();

            Bitmap bm = ImageUtils.photoRotation(bitmap, mTmpRotation == null ? 0 : Integer.valueOf(mTmpRotation));
            // Saving also sends the success message, so the upload starts from this background
            // thread's call.
            saveThumbBitmap(bm);

            // Both bitmaps are recycled after the JPEG has been written, since only the file is
            // used from here on.
            bm.recycle();
            bitmap.recycle();
        }
    }

    private void saveThumbBitmap(Bitmap bitmap) {
        // The cover name is the current time in milliseconds plus ".jpg" inside the image cache
        // directory.
        String coverFilePath = AppHelper.getLBImgCachePathDir() + File.separator + System.currentTimeMillis() + ".jpg";

        File file = new File(coverFilePath);
        // Each step has its own try, so an exception is logged and the next step still runs; the
        // path message is sent in every case.
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // JPEG quality is 80 on a 0–100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A new Message has what 0, so MyHandler routes it to toUpload.
        Message msg = new Message();
        msg.obj = coverFilePath;
        mHandler.sendMessage(msg);
    }

    private void showGetCoverFailed(String tips) {
        PopLoading.getInstance().hide(this);

        ToastUtils.getInstance().showToast(this, tips, Toast.LENGTH_LONG).show();
    }

    private void uploadFile() {
        // The counter is reset so a new submit attempt counts both uploads from zero.
        isCompleted = 0;

        PopLoading.getInstance().show(this);

        // 上传封面
        UploadFileTask2 coverUploadFileTask = new UploadFileTask2(mCoverPath);
        // The cover upload succeeds only if the first returned entry has a non-empty file name;
        // otherwise the popup is hidden and the counter is not raised.
        UploadTaskManager.getInstance().addTask(coverUploadFileTask, new IUploadCallback() {
            @Override
            public void onSuccess(int code, ArrayList<UploadFile> imgList) {
                if (imgList == null || imgList.isEmpty() || imgList.get(0) == null || (imgList.get(0).getFile_name() == null || imgList.get(0).getFile_name().isEmpty())) {
                    PopLoading.getInstance().hide(RecordVideoPreviewActivity.this);
                    showToast("上传文件失败");
                    return;
                }

                UploadFile item = imgList.get(0);

                mServerCoverUrl = item.getFile_name();
                LogUtil.log("视频封面 --> " + mServerCoverUrl);

                uploadCompleted();
            }

            @Override
            public void onFailure(int code, int i1, int i2) {
                PopLoading.getInstance().hide(RecordVideoPreviewActivity.this);
                showToast("图片上传失败，请重新尝试");
            }
        });

        // 上传视频
        UploadFileTask2 videoUploadFileTask = new UploadFileTask2(mPath, true);
        UploadTaskManager.getInstance().addTask(videoUploadFileTask, new IUploadCallback() {
            @Override
            public void onSuccess(int code, ArrayList<UploadFile> videoList) {
                if (videoList == null || videoList.isEmpty() || videoList.get(0) == null || (videoList.get(0).getFile_name() == null || videoList.get(0).getFile_name().isEmpty())) {
                    PopLoading.getInstance().hide(RecordVideoPreviewActivity.this);
                    showToast("上传文件失败");
                    return;
                }

                UploadFile item = videoList.get(0);

                mServerVideoUrl = item.getFile_name();
                LogUtil.log("视频 --> " + mServerVideoUrl);

                uploadCompleted();
            }

            @Override
            public void onFailure(int code, int i1, int i2) {
                PopLoading.getInstance().hide(RecordVideoPreviewActivity.this);
                showToast("图片上传失败，请重新尝试");
            }
        });
    }

    /**
     * Runs once per successful upload; only the call that makes the counter exactly 2 builds and
     * sends the request.
     */
    private void uploadCompleted() {
        isCompleted++;

        if (isCompleted != 2) {
            return;
        }

        Map<String, String> map = new HashMap<>();

        map.put("cover_filename", mServerCoverUrl);
        map.put("filename", mServerVideoUrl);
        // The duration is sent as a decimal string, for example 15000 becomes "15000".
        map.put("length", mDuration + "");

        String url = ApiUtils.getApiAuthVideoCreate();
        NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(RecordVideoPreviewActivity.this);
                    // The event carrying the video name is posted only when showErrorCode returns
                    // false; both branches then close the stack.
                    if (!MySingleton.showErrorCode(RecordVideoPreviewActivity.this, response)) {
                        EventBus.getDefault().post(new UpdateAuthVideoEvent(mServerVideoUrl));
                        // finishAffinity closes this activity and those below it with the same
                        // affinity, so the user does not return to the recorder.
                        finishAffinity();
                    } else {
                        finishAffinity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finishAffinity();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(RecordVideoPreviewActivity.this);
                finishAffinity();
            }
        }, map);
        // Initial timeout 5000 ms with up to 3 retries after the first attempt.
        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
    }

    /**
     * The toast is posted to the UI thread so upload callbacks can call it from any thread.
     */
    private void showToast(String tips) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.getInstance().showToast(tips);
            }
        });
    }

    /**
     * Static with a weak reference so a pending message does not keep a destroyed activity in
     * memory.
     */
    static class MyHandler extends Handler {

        WeakReference<RecordVideoPreviewActivity> weak;

        public MyHandler(RecordVideoPreviewActivity context) {
            weak = new WeakReference<RecordVideoPreviewActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message that arrives after the activity was collected is dropped.
            if (weak.get() == null) {
                return;
            }

            if (msg.what == MSG_GET_COVER_FAIL) {
                weak.get().showGetCoverFailed(msg.obj.toString());
            } else {
                weak.get().toUpload(msg.obj.toString());
            }
        }
    }
}
