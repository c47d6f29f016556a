/*
 * Full-screen preview of one local video, with three modes chosen by the static launchers: video
 * authentication, dynamic post, and mass texting. Playback runs on a PLVideoTextureView, with a
 * seek bar and time labels updated from the player's info callback. The next button starts a
 * background thread that grabs the first frame, rotates it, saves it as a JPEG and posts the path
 * to MyHandler on the main thread. For posts and mass texting, that cover path is stored on the
 * item and the matching editor screen opens. For authentication, the cover and the video are
 * uploaded in parallel, each success bumps a shared counter, and when the counter reaches mTaskNum
 * the file names are submitted to the create or update API and returned to the caller.
 */
package com.renredex.imagepicker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.laolaiyue.dating.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.bean.VideoItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.encoder.GifEncodeUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity1;
import com.pelvonor.chat.modules.new_user.MassTextingEditActivity;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * 动态发布选择某个视频后，该视频的预览
 */
public class CommonSelectedVideoPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Projection for the MediaStore thumbnail query in getThumbPath: only the file path column.
     */
    private final String[] THUMB_COLUMNS = {MediaStore.Video.Thumbnails.DATA};
    private ImageItem mImageItem;
    private long mDuration;
    private String mCoverPath;
    private View mViewDelete;
    private TextView mViewNext;
    /**
     * Launch mode read from the "type" extra; it decides which buttons show, what the next button
     * does, and which screen doDeleteClick/doNext lead to.
     */
    private int mType = TYPE_DYNAMIC;
    private static final int TYPE_AUTH = 1;
    private static final int TYPE_DYNAMIC = 2;
    private static final int TYPE_MASS_TEXTING = 3;
    /**
     * Number of uploads that must succeed before commitToServer posts: 2 for cover plus video, 3
     * when a GIF preview is uploaded as well.
     */
    private static final int TASK_NUM_2 = 2;
    private static final int TASK_NUM_3 = TASK_NUM_2 + 1;
    private int mTaskNum = TASK_NUM_2;
    /**
     * Count of successful uploads in the current attempt; reset to 0 by uploadFile and compared
     * with mTaskNum in commitToServer.
     */
    private int isCompleted = 0;
    // 是否需要返回结果
    private boolean mIsForResult;
    // 是否仅预览
    private boolean mIsPreview;
    // 视频id
    private String mUpdateVideoId;
    /**
     * Server-side file names returned by the upload tasks, sent as request parameters and passed
     * back in the result intent.
     */
    private String mServerCoverUrl;
    private String mServerVideoUrl;
    private String mServerGifUrl;
    private MyHandler mHandler;
    /**
     * Message codes for MyHandler; a cover-success message is sent with the default code 0, which
     * falls through to the last branch of handleMessage.
     */
    private static final int MSG_GET_COVER_FAIL = 1;
    private static final int MSG_GET_GIF_SUC = 2;

    /**
     * Opens the authentication mode for a result; the caller receives the uploaded "video_path"
     * and "cover_path" once the server accepts them.
     */
    public static void startForVideoAuth(Activity context, ImageItem imageItem, int requestCode) {
        Intent intent = new Intent(context, CommonSelectedVideoPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("video", imageItem);
        bundle.putInt("type", TYPE_AUTH);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the post mode with startActivity, so any result set here is only delivered when the
     * given context itself started it for a result elsewhere.
     */
    public static void startForDynamic(Context context, ImageItem imageItem, boolean isForResult, boolean isPreview) {
        Intent intent = new Intent(context, CommonSelectedVideoPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("video", imageItem);
        bundle.putBoolean("for_result", isForResult);
        bundle.putBoolean("is_preview", isPreview);
        bundle.putInt("type", TYPE_DYNAMIC);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startForMassTexting(Context context, ImageItem imageItem, boolean isForResult, boolean isPreview) {
        Intent intent = new Intent(context, CommonSelectedVideoPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("video", imageItem);
        bundle.putBoolean("for_result", isForResult);
        bundle.putBoolean("is_preview", isPreview);
        bundle.putInt("type", TYPE_MASS_TEXTING);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_add_video_preview_activity);
        hideStatusBar();
        Intent intent = getIntent();
        mImageItem = (ImageItem) intent.getSerializableExtra("video");
        // The "video" extra must be a VideoItem, since it is cast here; any other ImageItem throws
        // ClassCastException before the view is built.
        mDuration = ((VideoItem) mImageItem).duration;
        mUpdateVideoId = ((VideoItem) mImageItem).serverVideoId;
        mType = intent.getIntExtra("type", TYPE_DYNAMIC);
        mIsForResult = intent.getBooleanExtra("for_result", false);
        mIsPreview = intent.getBooleanExtra("is_preview", false);
        initView();
    }

    private void initView() {
        // Sizes the top spacer to the status bar height so the controls sit below it while the
        // status bar is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = findViewById(R.id.view_top);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = ScreenUtil.getStatusBarHeight(this);
            view.setLayoutParams(layoutParams);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        mViewDelete = findViewById(R.id.iv_delete);
        mViewNext = findViewById(R.id.tv_next);
        // Authentication shows a save button, preview-only shows just delete, and the other modes
        // show next, labelled ok when the result is wanted.
        if (isVideoAuth()) {
            mViewDelete.setVisibility(View.GONE);
            mViewNext.setVisibility(View.VISIBLE);
            mViewNext.setText(R.string.save);
        } else if (mIsPreview) {
            mViewDelete.setVisibility(View.VISIBLE);
            mViewNext.setVisibility(View.GONE);
        } else {
            mViewDelete.setVisibility(View.GONE);
            mViewNext.setVisibility(View.VISIBLE);
            mViewNext.setText(mIsForResult ? R.string.ok : R.string.next);
        }
        mViewDelete.setOnClickListener(this);
        mViewNext.setOnClickListener(this);

        currentTimeView = findViewById(R.id.currentTime);
        totalTimeView = findViewById(R.id.totalTime);
        playPauseButton = findViewById(R.id.playPauseButton);
        // The icon always shows the state after the tap: sm_bf while paused, sm_zt while playing.
        playPauseButton.setOnClickListener(view -> {
            if (videoView.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.sm_bf);
                videoView.pause();
            } else {
                playPauseButton.setImageResource(R.drawable.sm_zt);
                videoView.start();
            }
        });
        initVideoView();
        // The local file path is turned into a file URI for the player, and playback starts at
        // once.
        videoView.setVideoPath("file://" + mImageItem.path);
        videoView.start();
    }

    private PLVideoTextureView videoView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView playPauseButton;
    /**
     * True while the user drags the seek bar; it stops the info callback from moving the bar under
     * the finger.
     */
    private boolean startTrackingTouch;

    private void initVideoView() {
        videoView = findViewById(R.id.videoView);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = OtherUtils.getRealHeight(this);
        videoView.setLayoutParams(layoutParams);
        seekBar = findViewById(R.id.seekBar);
        videoView.setAVOptions(createAVOptions());
        videoView.setLooping(true);
        videoView.setBufferingIndicator(findViewById(R.id.loadingView));
        videoView.setDisplayAspectRatio(1);
        // Updates the labels and bar only when the player reports code 10004 and no drag is in
        // progress; the duration label is set only once the player knows the length.
        videoView.setOnInfoListener((what, extra) -> {
            if (what == 10004 && !startTrackingTouch) {
                long totalTime = videoView.getDuration();
                // 如果大于0，说明拿到了时间
                if (totalTime > 0) {
                    totalTimeView.setText(generateTime(totalTime));
                }
                long currentTime = videoView.getCurrentPosition();
                currentTimeView.setText(generateTime(currentTime));
                // 设置视频时间进度
                int progress = (int) (((float) currentTime / totalTime) * 100);
                if (progress > 90) {
                    progress += 5;
                    if (progress > 100) {
                        progress = 100;
                    }
                }
                seekBar.setProgress(progress);
            }
        });
        // Any playback error stops the player and leaves the screen; returning true marks the
        // error as handled.
        videoView.setOnErrorListener(errorCode -> {
            videoView.stopPlayback();
            onBackPressed();
            return true;
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startTrackingTouch = true;
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startTrackingTouch = false;
                // The bar runs 0 to 100, so the target is that fraction of the length: progress 50
                // on a 200,000 ms video seeks to 100,000 ms.
                long time = (long) (videoView.getDuration() * (seekBar.getProgress() / 100f));
                currentTimeView.setText(generateTime(time));
                videoView.start();
                videoView.seekTo(time);
            }
        });
    }

    /**
     * Player settings: a 10 s timeout, not a live stream, and software decoding, with the
     * remaining two values passed through as given.
     */
    private AVOptions createAVOptions() {
        AVOptions options = new AVOptions();

        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);

        options.setInteger("live-streaming", 0);

        // 1 -> hw codec enable, 0 -> disable
        options.setInteger("mediacodec", 0);

        options.setInteger("prefer-format", 2);
        options.setInteger("log-level", 5);
        return options;
    }

    private static String generateTime(long time) {
        // Whole seconds come from integer division before the 0.5 is added, so the value is
        // truncated: 61,999 ms gives 61 s, shown as 01:01, and 3,725,000 ms gives 01:02:05 because
        // hours are shown only when above zero.
        int totalSeconds = (int) ((time / 1000L) + 0.5f);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds) :
                String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused when leaving the foreground so the audio stops with the screen.
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes on every return to the foreground, including the first one after
        // onCreate, so the icon is reset to the playing state.
        playPauseButton.setImageResource(R.drawable.sm_zt);
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the screen is destroyed.
        videoView.stopPlayback();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            case R.id.iv_delete: {
                onDeleteClick();
                break;
            }
            case R.id.tv_next: {
                onNextClick();
                break;
            }
        }
    }

    private void onNextClick() {
        if (isVideoAuth()) {
            upload();
        } else if (mIsPreview) {
            // In preview mode the next button is hidden, so this branch only closes with
            // RESULT_OK.
            setResult(RESULT_OK);
            finish();
        } else {
            getCoverForDynamic();
        }
    }

    private void onDeleteClick() {
        // After confirmation, RESULT_OK is returned; the delete button is shown only in preview
        // mode, so in that mode an OK result means the video was removed.
        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setText(getString(R.string.delete_video)).setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        }).show(this);
    }

    private void doNext() {
        Bundle video = new Bundle();
        video.putSerializable("video", mImageItem);
        video.putString("type", "video");
        Intent intent = new Intent(this, DynamicAddActivity1.class);
        // Post mode goes to DynamicAddActivity1 and mass texting to MassTextingEditActivity, both
        // receiving the item with its thumb path set.
        if (mType == TYPE_MASS_TEXTING) {
            intent = new Intent(this, MassTextingEditActivity.class);
        }
        intent.putExtras(video);
        startActivity(intent);
        // Closes this screen and the ones below it in the same task, so the editor becomes the
        // entry point.
        finishAffinity();
    }

    /**
     * Looks up a MediaStore thumbnail file for the given video id and returns an empty string when
     * no row matches.
     */
    private String getThumbPath(long videoId) {
        Cursor cursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, THUMB_COLUMNS, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId, null, null);
        String path = "";
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
        }
        cursor.close();
        return path;
    }


    /**
     * 是否是视频认证
     */
    private boolean isVideoAuth() {
        return mType == TYPE_AUTH;
    }

    /**
     * 动态发布，获取封面
     */
    private void getCoverForDynamic() {
        // The handler is created here on the main thread, so messages posted by the worker thread
        // are handled on the main thread.
        if (mHandler == null) {
            mHandler = new MyHandler(this);
        }
        PopLoading.getInstance().show(this);
        // Frame grabbing and file writing run off the main thread; the loading popup stays until
        // the handler reports success or failure.
        new Thread(new GetVideoCoverRunnable((VideoItem) mImageItem)).start();
    }

    public void upload() {
        if (mHandler == null) {
            mHandler = new MyHandler(this);
        }
        PopLoading.getInstance().show(this);
        new Thread(new GetVideoCoverRunnable((VideoItem) mImageItem)).start();
    }

    /**
     * Keeps the cover path for uploadFile, which reads it from the field.
     */
    private void toUpload(String coverPath) {
        mCoverPath = coverPath;
        uploadFile();
    }

    /**
     * 上传 gif 图
     */
    private void uploadGif(String gifPath) {
        PopLoading.getInstance().show(this);
        UploadFileTask2 task = new UploadFileTask2(gifPath);
        // A successful GIF upload counts as the third completion, which is needed only when
        // mTaskNum was raised to 3.
        UploadTaskManager.getInstance().addTask(task, new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> items) {
                if (items == null || items.isEmpty() || items.get(0) == null || items.get(0).getFile_name() == null || items.get(0).getFile_name().isEmpty()) {
                    PopLoading.getInstance().hide(CommonSelectedVideoPreviewActivity.this);
                    showToast(getString(R.string.upload_fail));
                    return;
                }
                UploadFile uploadFile = items.get(0);
                mServerGifUrl = uploadFile.getFile_name();
                LogUtil.log("Gif --> " + mServerGifUrl);
                uploadCompleted();
            }

            @Override
            public void onFailure(int taskId, int statusCode, int errorType) {
                PopLoading.getInstance().hide(CommonSelectedVideoPreviewActivity.this);
                showToast(getString(R.string.upload_fail));
            }
        });
    }

    private void showGetCoverFailed() {
        PopLoading.getInstance().hide(this);
        ToastUtils.getInstance().showToast(getString(R.string.get_video_cover));
    }

    /**
     * Save the bitmap to the cache path.
     *
     * @param bm The bitmap to be saved.
     */
    private void saveThumbBitmap(Bitmap bm) {
        // Runs on the cover worker thread: writes a quality 80 JPEG named by the current time in
        // milliseconds into the image cache folder.
        String pathDir = AppHelper.getLBImgCachePathDir();
        String coverPath = pathDir + File.separator + System.currentTimeMillis() + ".jpg";
        File f = new File(coverPath);
        try {
            f.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This message keeps the default code 0, so MyHandler routes it to getCoverSuc; exceptions
        // above are only printed, and the path is posted after them.
        Message message = new Message();
        message.obj = coverPath;
        mHandler.sendMessage(message);
    }

    /**
     * 获取视频的封面
     */
    class GetVideoCoverRunnable implements Runnable {
        private VideoItem videoItem;

        public GetVideoCoverRunnable(VideoItem item) {
            videoItem = item;
        }

        @Override
        public void run() {
            // Posts exactly one message: the failure message when the file is missing or no frame
            // can be read, otherwise the saved cover path through saveThumbBitmap.
            FFmpegMediaMetadataRetriever fr = new FFmpegMediaMetadataRetriever();

            // Obtained up front with the failure code so each early return can send it unchanged.
            Message message = mHandler.obtainMessage(MSG_GET_COVER_FAIL);
            File file = new File(videoItem.path);
            if (!file.exists()) {
                fr.release();
                mHandler.sendMessage(message);
                return;
            }
            fr.setDataSource(videoItem.path);
            // 获取视频元数据中的视频方向的元数据
            String str = fr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Bitmap frame = fr.getFrameAtTime();
            if (frame == null) {
                mHandler.sendMessage(message);
                fr.release();
                return;
            }

            // Missing rotation metadata counts as 0 degrees; the frame is rotated so the cover
            // matches the displayed orientation.
            int rotation = TextUtils.isEmpty(str) ? 0 : Integer.parseInt(str);
            Bitmap bitmap = ImageUtils.photoRotation(frame, rotation);
            // Dimensions are taken after rotation and stored on the same item that is later
            // forwarded to the editor screen.
            videoItem.cover_h = bitmap.getHeight();
            videoItem.cover_w = bitmap.getWidth();

            saveThumbBitmap(bitmap);
            // Safe to recycle here because saveThumbBitmap has already written the JPEG
            // synchronously on this thread.
            bitmap.recycle();
            frame.recycle();

            fr.release();
        }
    }

    private void uploadFile() {
        // Starts a new attempt: the counter is cleared before both uploads are queued, so
        // successes from this attempt alone reach mTaskNum.
        isCompleted = 0;
        PopLoading.getInstance().show(this);
        UploadFileTask2 task = new UploadFileTask2(mCoverPath);
        UploadTaskManager.getInstance().addTask(task, new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> items) {
                if (items == null || items.isEmpty() || items.get(0) == null || items.get(0).getFile_name() == null || items.get(0).getFile_name().isEmpty()) {
                    PopLoading.getInstance().hide(CommonSelectedVideoPreviewActivity.this);
                    showToast(getString(R.string.upload_fail));
                    return;
                }
                UploadFile uploadFile = items.get(0);
                mServerCoverUrl = uploadFile.getFile_name();
                LogUtil.log("视频封面 --> " + mServerCoverUrl);
                uploadCompleted();
            }

            @Override
            public void onFailure(int taskId, int statusCode, int errorType) {
                PopLoading.getInstance().hide(CommonSelectedVideoPreviewActivity.this);
                showToast(getString(R.string.upload_fail));
            }
        });

        // The video upload runs alongside the cover upload; either may finish first, and each
        // success calls uploadCompleted. A failure only hides the loading popup and shows a toast,
        // so the counter never reaches mTaskNum and nothing is submitted.
        UploadFileTask2 task2 = new UploadFileTask2(mImageItem.path, false);
        UploadTaskManager.getInstance().addTask(task2, new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> items) {
                if (items == null || items.isEmpty() || items.get(0) == null || items.get(0).getFile_name() == null || items.get(0).getFile_name().isEmpty()) {
                    PopLoading.getInstance().hide(CommonSelectedVideoPreviewActivity.this);
                    showToast(getString(R.string.upload_fail));
                    return;
                }
                UploadFile uploadFile = items.get(0);
                mServerVideoUrl = uploadFile.getFile_name();
                LogUtil.log("视频 --> " + mServerVideoUrl);
                uploadCompleted();
            }

            @Override
            public void onFailure(int taskId, int statusCode, int errorType) {
                PopLoading.getInstance().hide(CommonSelectedVideoPreviewActivity.this);
                showToast(getString(R.string.upload_fail));
            }
        });
    }

    private void uploadCompleted() {
        // Counts one finished upload and lets commitToServer decide whether all required uploads
        // are in.
        isCompleted++;
        commitToServer();
    }

    private void commitToServer() {
        // Does nothing until the counter equals mTaskNum: with 2 tasks the first success returns
        // here and the second one submits.
        if (isCompleted == mTaskNum) {
            Map<String, String> params = new HashMap<>();
            String url;
            // With no server video id a new video is created; otherwise the same fields plus
            // "video_id" go to the update endpoint.
            if (TextUtils.isEmpty(mUpdateVideoId)) {
                params.put("cover_filename", mServerCoverUrl);
                params.put("filename", mServerVideoUrl);
                params.put("length", "" + mDuration);
                url = ApiUtils.createVideo();
            } else {
                params.put("cover_filename", mServerCoverUrl);
                params.put("filename", mServerVideoUrl);
                params.put("length", "" + mDuration);
                params.put("video_id", mUpdateVideoId);
                url = ApiUtils.updateVideo();
            }

            NormalPostRequest request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        PopLoading.getInstance().hide(CommonSelectedVideoPreviewActivity.this);
                        // Only when showErrorCode reports no error are the server file names
                        // returned to the caller and the screen closed.
                        if (!MySingleton.showErrorCode(CommonSelectedVideoPreviewActivity.this, response)) {
                            Intent intent = new Intent();
                            intent.putExtra("video_path", mServerVideoUrl);
                            intent.putExtra("cover_path", mServerCoverUrl);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the loading popup is hidden; the user stays here and
                    // can press save again.
                    PopLoading.getInstance().hide(CommonSelectedVideoPreviewActivity.this);
                }
            }, params);
            MySingleton.getInstance().sendRequest(request);
        }
    }

    private void createGifCover(FFmpegMediaMetadataRetriever fmmr, int rotation) {
        if (!isVideoAuth()) {
            return;
        }
        String pathDir = AppHelper.getLBImgCachePathDir();
        String gifPath = pathDir + File.separator + System.currentTimeMillis() + ".gif";
        // Duration metadata in milliseconds; it is parsed directly, so missing metadata throws
        // NumberFormatException.
        long duration = Long.parseLong(fmmr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION));
        List<Bitmap> bitmapList = new ArrayList<>();
        // 在视频中等间隔截取 10 帧
        int interval = (int) (duration / 12);
        for (int i = 1; i < 11; i++) {
            // The frame time is in microseconds, hence the factor of 1,000 on the millisecond
            // offset.
            Bitmap bitmap = fmmr.getFrameAtTime(i * interval * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
            bitmap = ImageUtils.photoRotation(bitmap, rotation);
            bitmapList.add(bitmap);
        }
        LogUtil.log("图片数量 --> " + bitmapList.size());
        GifEncodeUtil.encodeToGif(bitmapList, gifPath);
        for (Bitmap bitmap : bitmapList) {
            bitmap.recycle();
        }
        // The GIF path goes to MyHandler, which calls getGifSuc on the main thread.
        Message message = mHandler.obtainMessage(MSG_GET_GIF_SUC);
        message.obj = gifPath;
        mHandler.sendMessage(message);
    }

    private void getGifSuc(String gifPath) {
        File file = new File(gifPath);
        LogUtil.log("file length --> " + file.length());
        // gif 图小于 50K 不上传
        if (file.exists() && file.length() > 50 * 1024) {
            LogUtil.log("gif 存在");
            // A GIF above the 50 KB threshold becomes a third required upload, so the submit waits
            // for cover, video and GIF.
            mTaskNum = TASK_NUM_3;
            uploadGif(gifPath);
        } else {
            // Without a GIF, two uploads are required and commitToServer is tried now, submitting
            // only if both have already succeeded.
            mTaskNum = TASK_NUM_2;
            commitToServer();
        }
    }

    private void getCoverSuc(String thumbPath) {
        // Authentication uploads the cover and video; the other modes attach the cover path to the
        // item and open the editor.
        if (isVideoAuth()) {
            // 上传视频认证的封面
            toUpload(thumbPath);
        } else {
            // The loading popup opened by getCoverForDynamic is closed before leaving this screen.
            PopLoading.getInstance().hide(this);
            ((VideoItem) mImageItem).thumb = thumbPath;
            doNext();
        }
    }

    private void showToast(String msg) {
        // Upload callbacks call this, so the toast is always posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.getInstance().showToast(msg);
            }
        });
    }

    /**
     * Receives worker-thread results on the thread that created it; the weak reference lets a
     * closed screen be collected while messages are pending.
     */
    static class MyHandler extends Handler {

        WeakReference<CommonSelectedVideoPreviewActivity> weak;

        public MyHandler(CommonSelectedVideoPreviewActivity activity) {

            weak = new WeakReference<CommonSelectedVideoPreviewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the screen has been collected are dropped.
            if (weak.get() == null) {
                return;
            }
            int what = msg.what;
            if (what == MSG_GET_COVER_FAIL) {
                weak.get().showGetCoverFailed();
            } else if (what == MSG_GET_GIF_SUC) {
                weak.get().getGifSuc(msg.obj.toString());
            } else {
                weak.get().getCoverSuc(msg.obj.toString());
            }
        }
    }
}
