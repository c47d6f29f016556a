/*
 * Drives a two-slot video verification screen: slot 1 holds the id_* video and slot 2 the show_*
 * video, each kept as a file name, a cover file name and a length. On start it fetches the
 * verification record and draws both slots from the overall state and each slot's own state.
 * Tapping a slot either launches recording or plays the stored video. A returned recording yields
 * a duration and cover frame on a worker thread, then cover and video upload in parallel, fill the
 * chosen slot, and the button submits the slot fields and reloads.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shared state flows one way per upload: a slot tap sets videoType, onActivityResult sets
 * videoPath and isFromLocal, getFrameAtTime fills videoLength and videoCoverPath, the upload
 * callbacks fill filename and cover_filename, and uploadBothCompleted copies them into the id_* or
 * show_* fields that the submit requests read.
 */
public class VideoAuthActivity extends BaseActivity {
    private View videoLayout1, videoLayout2;
    private SimpleDraweeView video1, video2;
    private View videoPlayIcon1, videoPlayIcon2, reUpload1;
    private TextView content_1, content_2, tips, title_1, title_2;
    private TextView reUpload2;
    private ImageView btn;
    /**
     * Null until the first info request succeeds; every click handler returns early while it is
     * null, so taps before loading do nothing.
     */
    private VideoVerificationInfo info;
    private String staff_uid;
    /**
     * Set from which extra the result carried; its negation is passed to UploadFileTask2 for the
     * video file.
     */
    private boolean isFromLocal;
    private String videoPath, videoCoverPath;
    /**
     * videoLength is the duration in milliseconds read by MediaMetadataRetriever; length is the
     * copy taken once both uploads finish.
     */
    private long videoLength, length;
    private String filename, cover_filename;
    /**
     * 0 until a slot is tapped for recording; uploadBothCompleted fills the id_* slot for 1 and
     * the show_* slot for 2, and any other value leaves both slots untouched.
     */
    private int videoType = 0;
    /**
     * True between the first and second press of the button while state is "2", the window in
     * which slot 2 may be re-recorded.
     */
    private boolean isChange = false;
    /**
     * Counts successful uploads for the current pair; reset to 0 in uploadFile and acted on when
     * it reaches 2.
     */
    private int isCompleted = 0;
    /**
     * Working copies of the server's slot fields, seeded in setData and overwritten per slot by
     * uploads; create, update and change build their queries from them.
     */
    public String id_filename;
    public String id_cover_filename;
    public String id_length;
    public String show_filename;
    public String show_cover_filename;
    public String show_length;

    /**
     * The two slots and the button share this listener and are told apart by view id; the back and
     * support buttons use plain lambdas instead.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.videoLayout1: {
                    clickVideoLayout1();
                    break;
                }
                case R.id.videoLayout2: {
                    clickVideoLayout2();
                    break;
                }
                case R.id.btn: {
                    clickBtn();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_auth);
        hideStatusBar();
        setWindowAttributes();
        initView();
        initData();
        // staff_uid is only read when the support button is tapped, so setting it after initData
        // queues its request has no effect on loading.
        staff_uid = getIntent().getStringExtra("staff_uid");
    }

    /**
     * Draws the content under the status bar, then grows top_view to the status bar height so the
     * layout below is not covered. On M and later the second setSystemUiVisibility call replaces
     * the first flags with the same layout flags plus a light status bar.
     */
    @Override
    protected void setWindowAttributes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            } else {
                // On KitKat only a translucent status bar is available, yet top_view is still
                // resized below.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            View topView = findViewById(R.id.top_view);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topView.getLayoutParams();
            layoutParams.height = OtherUtils.getStatusBarHeight(this);
            topView.setLayoutParams(layoutParams);
        }
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.kf).setOnClickListener(v -> clickKF());

        title_1 = findViewById(R.id.title_1);
        content_1 = findViewById(R.id.content_1);
        videoLayout1 = findViewById(R.id.videoLayout1);
        videoLayout1.setOnClickListener(noDoubleClickListener);
        video1 = findViewById(R.id.video1);
        videoPlayIcon1 = findViewById(R.id.videoPlayIcon1);
        reUpload1 = findViewById(R.id.reUpload1);

        title_2 = findViewById(R.id.title_2);
        content_2 = findViewById(R.id.content_2);
        videoLayout2 = findViewById(R.id.videoLayout2);
        videoLayout2.setOnClickListener(noDoubleClickListener);
        video2 = findViewById(R.id.video2);
        videoPlayIcon2 = findViewById(R.id.videoPlayIcon2);
        reUpload2 = findViewById(R.id.reUpload2);

        tips = findViewById(R.id.tips);
        btn = findViewById(R.id.btn);
        btn.setOnClickListener(noDoubleClickListener);
    }

    /**
     * Shows the loading popup, fetches the record and hides the popup on both success and failure.
     * It also runs after every successful submit, so the screen is redrawn from the server's state
     * and setData reseeds the local slot fields.
     */
    private void initData() {
        PopLoading.getInstance().setText("加载中").show(this);
        String url = ApiUtils.getApiVideoVerificationInfo();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        PopLoading.getInstance().hide(this);
                        if (!MySingleton.showErrorCode(this, response)) {
                            // Only the "info" member of the response is parsed; a parse or view
                            // error is caught and printed, with the popup already hidden.
                            info = JSONUtil.fromJSON(response.optString("info"), VideoVerificationInfo.class);
                            setData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
            PopLoading.getInstance().hide(this);
            MySingleton.showVolleyError(this, error);
        });
        // Each attempt times out after 5000 ms with up to 3 retries, and the 1.0 multiplier keeps
        // every timeout at 5000 ms, so an unresponsive server costs about 20 seconds before the
        // error callback.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Copies the slot fields from info before branching, so later uploads and submits start from
     * the server values. States "1" and "2" show both covers with play icons; any other value
     * besides "0" shows both covers and marks each slot whose own state is "-1" for re-upload
     * instead of playback.
     */
    private void setData() {
        title_1.setText(info.id_title);
        content_1.setText(info.id_intro);
        title_2.setText(info.show_title);
        content_2.setText(info.show_intro);
        tips.setText(info.state_text);
        id_filename = info.id_filename;
        id_cover_filename = info.id_cover_filename;
        id_length = info.id_length;
        show_filename = info.show_filename;
        show_cover_filename = info.show_cover_filename;
        show_length = info.show_length;
        if (TextUtils.equals("0", info.state)) { // 未上传
            btn.setImageResource(R.drawable.ss_queren_sc);
        } else if (TextUtils.equals("1", info.state)) { // 审核中
            btn.setImageResource(R.drawable.ss_shz);
            // Clearing the placeholder background lets the cover image show in place of the empty
            // slot.
            videoLayout1.setBackground(null);
            video1.setImageURI(OtherUtils.getFileUrl(id_cover_filename));
            video1.setVisibility(View.VISIBLE);
            videoLayout2.setBackground(null);
            video2.setImageURI(OtherUtils.getFileUrl(show_cover_filename));
            video2.setVisibility(View.VISIBLE);
            videoPlayIcon1.setVisibility(View.VISIBLE);
            reUpload1.setVisibility(View.GONE);
            videoPlayIcon2.setVisibility(View.VISIBLE);
            reUpload2.setVisibility(View.GONE);
        } else if (TextUtils.equals("2", info.state)) { // 已通过
            btn.setImageResource(R.drawable.ss_change);
            videoLayout1.setBackground(null);
            video1.setImageURI(OtherUtils.getFileUrl(id_cover_filename));
            video1.setVisibility(View.VISIBLE);
            videoLayout2.setBackground(null);
            video2.setImageURI(OtherUtils.getFileUrl(show_cover_filename));
            video2.setVisibility(View.VISIBLE);
            videoPlayIcon1.setVisibility(View.VISIBLE);
            reUpload1.setVisibility(View.GONE);
            videoPlayIcon2.setVisibility(View.VISIBLE);
            reUpload2.setVisibility(View.GONE);
        } else { // 不通过
            btn.setImageResource(R.drawable.ss_czsc);
            videoLayout1.setBackground(null);
            video1.setImageURI(OtherUtils.getFileUrl(id_cover_filename));
            video1.setVisibility(View.VISIBLE);
            videoLayout2.setBackground(null);
            video2.setImageURI(OtherUtils.getFileUrl(show_cover_filename));
            video2.setVisibility(View.VISIBLE);
            if (TextUtils.equals("-1", info.id_state)) {
                reUpload1.setVisibility(View.VISIBLE);
                videoPlayIcon1.setVisibility(View.GONE);
            } else {
                reUpload1.setVisibility(View.GONE);
                videoPlayIcon1.setVisibility(View.VISIBLE);
            }
            if (TextUtils.equals("-1", info.show_state)) {
                reUpload2.setVisibility(View.VISIBLE);
                // Slot 2's label is set here because change() reuses the same view with a
                // different text.
                reUpload2.setText("请重新上传");
                videoPlayIcon2.setVisibility(View.GONE);
            } else {
                reUpload2.setVisibility(View.GONE);
                videoPlayIcon2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Slot 1 is recordable when nothing has been uploaded or its own state is "-1"; otherwise it
     * plays the stored video. Recording targets a fresh temp file in the video cache directory,
     * named with the prefix recording and suffix .mp4, whose path is handed to the capture screen.
     */
    private void clickVideoLayout1() {
        if (info == null) {
            return;
        }
        if (TextUtils.equals("0", info.state)) { // 未上传
            try {
                videoType = 1;
                File temp = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
                BeautyCaptureVideoActivity.start(this, temp.getAbsolutePath(), 1, "staff");
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.getInstance().showToast(this, "无法创建视频文件，请检查存储空间");
            }
        } else if (TextUtils.equals("-1", info.id_state)) { // 不通过
            try {
                videoType = 1;
                File temp = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
                BeautyCaptureVideoActivity.start(this, temp.getAbsolutePath(), 1, "staff");
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.getInstance().showToast(this, "无法创建视频文件，请检查存储空间");
            }
        } else {
            playVideo(this, video1, id_cover_filename, id_filename);
        }
    }

    /**
     * Slot 2 also becomes recordable in state "2" once change() has set isChange; before that
     * first button press it only plays the approved video.
     */
    private void clickVideoLayout2() {
        if (info == null) {
            return;
        }
        if (TextUtils.equals("0", info.state)) { // 未上传
            try {
                videoType = 2;
                File temp = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
                BeautyCaptureVideoActivity.start(this, temp.getAbsolutePath(), 2, "staff");
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.getInstance().showToast(this, "无法创建视频文件，请检查存储空间");
            }
        } else if (TextUtils.equals("2", info.state)) { // 已通过
            if (isChange) {
                try {
                    videoType = 2;
                    File temp = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
                    BeautyCaptureVideoActivity.start(this, temp.getAbsolutePath(), 2, "staff");
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.getInstance().showToast(this, "无法创建视频文件，请检查存储空间");
                }
            } else {
                playVideo(this, video2, show_cover_filename, show_filename);
            }
        } else if (TextUtils.equals("-1", info.show_state)) { // 不通过
            try {
                videoType = 2;
                File temp = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
                BeautyCaptureVideoActivity.start(this, temp.getAbsolutePath(), 2, "staff");
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.getInstance().showToast(this, "无法创建视频文件，请检查存储空间");
            }
        } else {
            playVideo(this, video2, show_cover_filename, show_filename);
        }
    }

    /**
     * Dispatches on the overall state: "0" creates the record, "2" goes through change(), "1" does
     * nothing, and every other value sends an update.
     */
    private void clickBtn() {
        if (info == null) {
            return;
        }
        if (TextUtils.equals("0", info.state)) { // 未上传
            create();
        } else if (TextUtils.equals("1", info.state)) { // 审核中
        } else if (TextUtils.equals("2", info.state)) { // 已通过
            change();
        } else { // 不通过
            update();
        }
    }

    /**
     * Builds a query fragment from the non-empty slot fields, each prefixed with &; for example
     * id_filename a.mp4 and id_length 3000 give "&id_filename=a.mp4&id_length=3000". When every
     * field is empty no request is sent.
     */
    private void create() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(id_filename)) {
            builder.append("&id_filename=").append(id_filename);
        }
        if (!TextUtils.isEmpty(id_cover_filename)) {
            builder.append("&id_cover_filename=").append(id_cover_filename);
        }
        if (!TextUtils.isEmpty(id_length)) {
            builder.append("&id_length=").append(id_length);
        }
        if (!TextUtils.isEmpty(show_filename)) {
            builder.append("&show_filename=").append(show_filename);
        }
        if (!TextUtils.isEmpty(show_cover_filename)) {
            builder.append("&show_cover_filename=").append(show_cover_filename);
        }
        if (!TextUtils.isEmpty(show_length)) {
            builder.append("&show_length=").append(show_length);
        }
        if (TextUtils.isEmpty(builder)) {
            return;
        }
        String url = ApiUtils.getApiVideoVerificationCreate(builder.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                initData();
            }
        }, error -> MySingleton.showVolleyError(this, error));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Same fragment as create() but sent to the update endpoint; a slot that was not re-recorded
     * resends the server values taken in setData.
     */
    private void update() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(id_filename)) {
            builder.append("&id_filename=").append(id_filename);
        }
        if (!TextUtils.isEmpty(id_cover_filename)) {
            builder.append("&id_cover_filename=").append(id_cover_filename);
        }
        if (!TextUtils.isEmpty(id_length)) {
            builder.append("&id_length=").append(id_length);
        }
        if (!TextUtils.isEmpty(show_filename)) {
            builder.append("&show_filename=").append(show_filename);
        }
        if (!TextUtils.isEmpty(show_cover_filename)) {
            builder.append("&show_cover_filename=").append(show_cover_filename);
        }
        if (!TextUtils.isEmpty(show_length)) {
            builder.append("&show_length=").append(show_length);
        }
        if (TextUtils.isEmpty(builder)) {
            return;
        }
        String url = ApiUtils.getApiVideoVerificationUpdate(builder.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                initData();
            }
        }, error -> MySingleton.showVolleyError(this, error));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Two-press flow. The first press only enters change mode: it clears the show_* fields and
     * marks slot 2 for replacement, so pressing again before a new upload finds an empty query and
     * returns without a request. The press after a slot 2 upload sends just the show_* fields to
     * the update endpoint.
     */
    private void change() {
        if (!isChange) {
            isChange = true;
            btn.setImageResource(R.drawable.ss_queren_sc);
            show_filename = null;
            show_cover_filename = null;
            show_length = null;
            reUpload2.setVisibility(View.VISIBLE);
            reUpload2.setText("点击更换");
            videoPlayIcon2.setVisibility(View.GONE);
        } else {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(show_filename)) {
                builder.append("&show_filename=").append(show_filename);
            }
            if (!TextUtils.isEmpty(show_cover_filename)) {
                builder.append("&show_cover_filename=").append(show_cover_filename);
            }
            if (!TextUtils.isEmpty(show_length)) {
                builder.append("&show_length=").append(show_length);
            }
            if (TextUtils.isEmpty(builder)) {
                return;
            }
            String url = ApiUtils.getApiVideoVerificationUpdate(builder.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
                if (!MySingleton.showErrorCode(this, response)) {
                    // Change mode ends only on success; after a failed request the next press
                    // resends the same fields.
                    isChange = false;
                    initData();
                }
            }, error -> MySingleton.showVolleyError(this, error));
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * Ids shorter than 9 characters open the in-app chat, for example "12345678"; a 9-character id
     * such as "123456789" or longer goes to OtherUtils.openQQ instead. An empty or missing id
     * leaves the button inert.
     */
    private void clickKF() {
        if (TextUtils.isEmpty(staff_uid)) {
            return;
        }
        if (staff_uid.length() < 9) {
            ChatActivity.navToChat(this, staff_uid, "官方客服", ApiUtils.getAssetHost() + "/assets/logo/512.png");
        } else {
            OtherUtils.openQQ(this, staff_uid);
        }
    }

    /**
     * Names the cover view "cover" so the player can animate it as a shared element; the
     * transition name can only be set from Lollipop on. The Video carries just the cover and file
     * names, and showLikeLayout is passed false.
     */
    private void playVideo(Activity context, ImageView cover, String cover_filename, String filename) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cover.setTransitionName("cover");
        }
        Video video = new Video();
        video.setCover_filename(cover_filename);
        video.setFilename(filename);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, cover, "cover");
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("video", video);
        intent.putExtra("showLikeLayout", false);
        context.startActivity(intent, options.toBundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 1 and 2 are handled; the slot to fill is taken later from videoType,
        // not from requestCode.
        if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2)) {
            if (data != null && data.getExtras() != null) {
                // A local_path extra marks a picked file, which is checked for existence before
                // use; otherwise the path extra of the recording is used.
                if (data.getExtras().getString("local_path") != null) {// 来自本地视频
                    String path = data.getExtras().getString("local_path");
                    File file = new File(path);
                    if (!file.exists()) {
                        ToastUtils.getInstance().showToast(this, "文件不存在或已被损坏", Toast.LENGTH_LONG).show();
                        Log.e("UploadTask", "file:" + path + "not exists!");
                        return;
                    }
                    isFromLocal = true;
                    videoPath = path;
                } else {
                    isFromLocal = false;
                    videoPath = data.getExtras().getString("path");
                }
                // Frame extraction and file writes run on a worker thread so the UI thread stays
                // free while the popup shows.
                PopLoading.getInstance().setText("正在处理").show(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getFrameAtTime();
                    }
                }).start();
            }
        }
    }

    /**
     * Runs off the UI thread, so every UI effect goes through runOnUiThread, either via showToast,
     * which also hides the popup, or the final post of uploadFile. It rebuilds an empty covers
     * directory, reads the duration and a frame, and writes that frame as a JPEG named cover- plus
     * the current time in milliseconds.
     */
    private void getFrameAtTime() {
        // Deleting and recreating the directory drops covers from earlier attempts, leaving only
        // the newest file.
        File cacheFile = new File(AppHelper.getLBVideoCachePathDir() + File.separator + "covers");
        if (cacheFile.exists()) {
            OtherUtils.deleteDirectory(cacheFile.getAbsolutePath());
        }
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        String errorMessage = null;
        videoCoverPath = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // A missing duration makes parseLong throw, which lands in the catch and aborts like
            // any other extraction failure.
            videoLength = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            Bitmap bitmap = retriever.getFrameAtTime();
            String path = cacheFile.getAbsolutePath() + File.separator + "cover-" + System.currentTimeMillis() + ".jpg";
            File file = new File(path);
            ImageUtils.storeImage(bitmap, file.getAbsolutePath());
            bitmap.recycle();
            // An empty file counts as failure: videoCoverPath stays null and the check below shows
            // the error.
            if (file.length() > 0) {
                videoCoverPath = file.getAbsolutePath();
            }
        } catch (Exception e) {
            errorMessage = "获取视频封面图失败";
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
                // the platform's release() may throw; nothing is left to free
            }
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            showToast(errorMessage);
            return;
        }
        if (TextUtils.isEmpty(videoCoverPath)) {
            showToast("获取视频封面图失败");
            return;
        }
        // uploadFile shows the loading popup, so it is posted back to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadFile();
            }
        });
    }

    /**
     * Callable from worker threads and upload callbacks: it hops to the UI thread, hides the
     * loading popup and shows the message.
     */
    private void showToast(String msg) {
        runOnUiThread(() -> {
            PopLoading.getInstance().hide(this);
            ToastUtils.getInstance().showToast(msg);
        });
    }

    /**
     * Starts two independent uploads, the cover image and the video, each with its own callback.
     * Each success stores its returned file name and bumps the counter; a failure or an empty
     * result only shows a toast, so the count stays below 2 and the slot keeps its old values.
     */
    private void uploadFile() {
        isCompleted = 0;
        PopLoading.getInstance().show(this);
        UploadFileTask2 t1 = new UploadFileTask2(videoCoverPath);
        UploadTaskManager.getInstance().addTask(t1, new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> arrayList) {
                // The first element must carry a non-empty file name; anything else is treated as
                // a failed upload.
                if (arrayList == null || arrayList.isEmpty() || arrayList.get(0) == null ||
                        (arrayList.get(0).getFile_name() == null || arrayList.get(0).getFile_name().isEmpty())) {
                    showToast("上传文件失败");
                    return;
                }
                UploadFile item = arrayList.get(0);
                cover_filename = item.getFile_name();
                uploadCompleted();
            }

            @Override
            public void onFailure(int taskId, int errorCode, int progress) {
                showToast("图片上传失败，请重新尝试");
            }
        });
        UploadFileTask2 t2 = new UploadFileTask2(videoPath, !isFromLocal);
        UploadTaskManager.getInstance().addTask(t2, new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> arrayList) {
                if (arrayList == null || arrayList.isEmpty() || arrayList.get(0) == null ||
                        (arrayList.get(0).getFile_name() == null || arrayList.get(0).getFile_name().isEmpty())) {
                    showToast("上传文件失败");
                    return;
                }
                UploadFile item = arrayList.get(0);
                filename = item.getFile_name();
                uploadCompleted();
            }

            @Override
            public void onFailure(int taskId, int errorCode, int progress) {
                showToast("图片上传失败，请重新尝试");
            }
        });
    }

    /**
     * The pair finishes on whichever callback arrives second: after the cover then the video
     * succeed, isCompleted goes 0, 1, 2, and only at 2 is the duration copied and the slot filled
     * on the UI thread.
     */
    private void uploadCompleted() {
        isCompleted++;
        if (isCompleted == 2) {
            length = videoLength;
            runOnUiThread(() -> {
                PopLoading.getInstance().hide(this);
                uploadBothCompleted();
            });
        }
    }

    /**
     * Moves the uploaded names and duration into the slot chosen by videoType and shows the new
     * cover. The values stay local until the button submits them; for example a 15-second
     * recording in slot 2 sets show_length to "15000".
     */
    private void uploadBothCompleted() {
        if (videoType == 1) {
            id_filename = filename;
            id_cover_filename = cover_filename;
            id_length = String.valueOf(length);
            videoLayout1.setBackground(null);
            video1.setImageURI(OtherUtils.getFileUrl(id_cover_filename));
            video1.setVisibility(View.VISIBLE);
            reUpload1.setVisibility(View.GONE);
        } else if (videoType == 2) {
            show_filename = filename;
            show_cover_filename = cover_filename;
            show_length = String.valueOf(length);
            videoLayout2.setBackground(null);
            video2.setImageURI(OtherUtils.getFileUrl(show_cover_filename));
            video2.setVisibility(View.VISIBLE);
            reUpload2.setVisibility(View.GONE);
        }
    }

    /**
     * Shape of the server's "info" object as parsed by JSONUtil: state is the overall status, id_*
     * describe slot 1 and show_* slot 2, with id_state and show_state compared against "-1" to
     * mark a rejected slot; every value, lengths included, is a string.
     */
    public class VideoVerificationInfo {
        public String state;
        public String state_text;
        public String id_title;
        public String id_intro;
        public String id_state;
        public String id_filename;
        public String id_cover_filename;
        public String id_length;
        public String show_title;
        public String show_intro;
        public String show_state;
        public String show_filename;
        public String show_cover_filename;
        public String show_length;
    }
}
