/*
 * Lets the user pick a video cover frame, uploads the chosen cover and the video, then hands the
 * uploaded names back to the caller or registers the video with the server. The first window focus
 * starts a worker thread that writes either ten evenly spaced frames or one frame into a cache
 * folder and fills imgList. MyHandler brings the result to the main thread, where a ViewPager of
 * large previews and a horizontal RecyclerView strip share imgList and selectedPosition. Saving,
 * or single-frame mode on its own, starts two parallel uploads, and uploadCompleted counts their
 * successes before the result step runs.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.modules.me.adapter.BigImgVpagerAdp;
import com.pelvonor.chat.modules.me.adapter.VideoSetCoverAdapter;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * 描述：设置视频封面页面界面
 */
public class VideoSetCoverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Codes posted from the extraction thread to MyHandler: the first only shows the frames, the
     * second shows the single frame and then uploads at once.
     */
    private static final int MESSAGE_WHAT_SHOW_PHOTO = 0;
    private static final int MESSAGE_WHAT_SHOW_PHOTO_UPLOAD = 1;

    private String videoPath = "";//视频路径
    private String from;//来源
    private String uploadPrefix;//上传的文件夹目录
    private ViewPager big_img_vpager;
    private RecyclerView recyclerView;
    private VideoSetCoverAdapter imgCoverRvAdp;
    /**
     * Read by the pager adapter, the thumbnail strip adapter and both extraction methods; each
     * entry is a cover JPEG in the cache covers folder.
     */
    private ArrayList<Image> imgList = new ArrayList<>();
    /**
     * Index in imgList of the one entry flagged as selected; the pager listener, the strip click
     * handler and MyHandler each move the flag and this index together.
     */
    private int selectedPosition = 0;//选择图片位置

    private boolean firstLoad = true;
    private boolean isFromLocal = false;//是否来自本地
    private String cover_filename = "";//封面文件名
    private String filename = "";//视频文件名
    /**
     * Duration in milliseconds as read from the video metadata; it travels with the uploaded names
     * in every result branch.
     */
    private long videoLength;//视频时长

    private boolean singleFrame = false;
    /**
     * Built on the main thread with the no-argument constructor, so it is bound to the main looper
     * and its messages run where views may be touched.
     */
    private Handler handler = new MyHandler();

    private boolean mIsVideoShow = false;
    /**
     * When true, uploadCompleted returns the names to the caller whatever the source is, and skips
     * the create-video request.
     */
    private boolean mIsAddQuestion = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_video_set_cover_activity);

        if (getIntent().getExtras() != null) {
            Bundle args = getIntent().getExtras();
            // A non-null local_path extra marks the video as local; the path is then read from
            // local_path, otherwise from path, and the flag is later passed inverted to the video
            // upload task.
            isFromLocal = args.get("local_path") != null;
        }

        if (isFromLocal) {
            videoPath = getIntent().getStringExtra("local_path");
        } else {
            videoPath = getIntent().getStringExtra("path");
        }

        from = getIntent().getStringExtra(EXTRA_DATA_FROM);

        if (getIntent().hasExtra(EXTRA_DATA_UPLOAD_PREFIX)) {
            uploadPrefix = getIntent().getStringExtra(EXTRA_DATA_UPLOAD_PREFIX);
        }

        if (getIntent().hasExtra(EXTRA_DATA_SINGLE_FRAME)) {
            singleFrame = getIntent().getBooleanExtra(EXTRA_DATA_SINGLE_FRAME, false);
        }

        if (getIntent().hasExtra("is_video_show")) {
            mIsVideoShow = getIntent().getBooleanExtra("is_video_show", false);
        }
        // No hasExtra check is needed here because getBooleanExtra already falls back to false.
        mIsAddQuestion = getIntent().getBooleanExtra("is_add_question", false);


        initViews();
    }

    /**
     * 初始化界面变量
     */
    private void initViews() {
        ((TextView) findViewById(com.lihang.R.id.title)).setText("设置视频封面");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);

        big_img_vpager = findViewById(R.id.big_img_vpager);
        big_img_vpager.setOffscreenPageLimit(1);
        big_img_vpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // This guard matters: a strip click updates selectedPosition before calling
                // setCurrentItem, so the page callback that follows sees equal values and does no
                // second update.
                if (selectedPosition != position) {
                    // The old item is cleared before the index moves, and both rows are notified,
                    // so exactly one thumbnail shows as selected.
                    imgList.get(selectedPosition).setSelected(false);
                    imgCoverRvAdp.notifyItemChanged(selectedPosition);

                    selectedPosition = position;

                    imgList.get(selectedPosition).setSelected(true);
                    imgCoverRvAdp.notifyItemChanged(position);

                    if (recyclerView.getLayoutManager() != null) {
                        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        imgCoverRvAdp = new VideoSetCoverAdapter(this, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Same selection hand-off as the pager listener, plus moving the pager; the
                // pager's own callback then finds nothing to change.
                if (selectedPosition != position) {
                    imgList.get(selectedPosition).setSelected(false);
                    imgCoverRvAdp.notifyItemChanged(selectedPosition);

                    selectedPosition = position;

                    imgList.get(selectedPosition).setSelected(true);
                    imgCoverRvAdp.notifyItemChanged(position);

                    if (recyclerView.getLayoutManager() != null) {
                        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, position);
                    }
                    big_img_vpager.setCurrentItem(position, true);
                }

            }
        }, imgList);
        recyclerView.setAdapter(imgCoverRvAdp);

        findViewById(R.id.info_save).setOnClickListener(this);
    }

    private String getFilePath() {
        return videoPath;
    }

    /**
     * Compared in uploadCompleted to choose between returning the names and calling the
     * create-video API.
     */
    public String getFrom() {
        return from;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus; firstLoad is cleared before the thread starts, so later
        // focus changes do not extract frames again.
        if (hasFocus && firstLoad) {
            firstLoad = false;
            PopLoading.getInstance().setText("处理中").show(this);
            // Extraction runs off the main thread; its results reach the views only through
            // handler messages.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (singleFrame) {
                        getFrameAtTime();
                    } else {
                        getBitmapsFromVideo();
                    }
                }
            }).start();
        }
    }

    /**
     * 使用 FFmpegMediaMetadataRetriever 直接截图 api调用
     */
    public void getBitmapsFromVideo() {
        // Deleting and recreating the covers folder drops frames from earlier runs; getFrameAtTime
        // uses the same folder.
        File videoCoverPathDir = new File(AppHelper.getLBVideoCachePathDir() + File.separator + "covers");
        if (videoCoverPathDir.exists()) {
            OtherUtils.deleteDirectory(videoCoverPathDir.getAbsolutePath());
        }
        if (!videoCoverPathDir.exists()) {
            videoCoverPathDir.mkdirs();
        }
        String errorMes = null;
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        try {
            retriever.setDataSource(getFilePath());
            // A missing duration makes parseLong throw, and the catch reports that as a failure.
            videoLength = Long.parseLong(retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION));
            String album = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_ALBUM);
            String rotate = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // For a 60,000 ms video chunk is 5,000 ms, so frames come from 5 s, 10 s up to 50 s; a
            // video shorter than 12 ms gives chunk 0, and every frame comes from the start.
            long chunk = videoLength / 12;//前十张，每帧间隔的时间 毫秒
            imgList.clear();
            for (int i = 1; i < 11; i++) {
                // The frame time is in microseconds, so i = 1 in the example gives 5,000,000.
                long seconds = chunk * i * 1000;//微秒

                String fileName = videoCoverPathDir.getAbsolutePath() + File.separator + "cover-" + System.currentTimeMillis() + ".jpg";

                File file = new File(fileName);
                Bitmap bitmap = retriever.getFrameAtTime(seconds, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                // A non-zero rotation tag means the frame is rotated by that value before it is
                // stored, and the rotated copy is freed once it is written.
                if (rotate != null && Integer.valueOf(rotate) != 0) {
                    Bitmap bitmap2 = ImageUtils.photoRotation(bitmap, Integer.valueOf(rotate));
                    ImageUtils.storeImage(bitmap2, file.getAbsolutePath());
                    bitmap2.recycle();
                } else {
                    ImageUtils.storeImage(bitmap, file.getAbsolutePath());
                }
                // Only frames whose written file has data join the list, so it can hold fewer than
                // ten entries.
                if (file.length() > 0) {
                    imgList.add(new Image(file.getAbsolutePath()));
                }
                bitmap.recycle();
            }
        } catch (Exception e) {
            // Any failure, even partway through the loop, sends this text; frames already added
            // stay in imgList, but MyHandler returns before showing them.
            errorMes = "获取视频封面图失败";
        } finally {
            retriever.release();
        }
        // errorMes is null on success, and MyHandler reads that as the go-ahead to show the
        // frames.
        handler.obtainMessage(MESSAGE_WHAT_SHOW_PHOTO, errorMes).sendToTarget();
    }


    /**
     * Single-frame path: stores the frame the platform retriever returns when no time is given,
     * then posts MESSAGE_WHAT_SHOW_PHOTO_UPLOAD so the upload starts without a user choice.
     */
    private void getFrameAtTime() {
        try {
            File videoCoverPathDir = new File(AppHelper.getLBVideoCachePathDir() + File.separator + "covers");
            if (videoCoverPathDir.exists()) {
                OtherUtils.deleteDirectory(videoCoverPathDir.getAbsolutePath());
            }
            if (!videoCoverPathDir.exists()) {
                videoCoverPathDir.mkdirs();
            }
            String errorMes = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(getFilePath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                videoLength = Long.parseLong(duration);

                Bitmap bitmap = retriever.getFrameAtTime();
                String fileName = videoCoverPathDir.getAbsolutePath() + File.separator + "cover-" + System.currentTimeMillis() + ".jpg";

                File file = new File(fileName);
                ImageUtils.storeImage(bitmap, file.getAbsolutePath());
                bitmap.recycle();
                imgList.clear();
                if (file.length() > 0) {
                    imgList.add(new Image(file.getAbsolutePath()));
                }
            } catch (Exception e) {
                errorMes = "获取视频封面图失败";
            } finally {
                retriever.release();
            }
            handler.obtainMessage(MESSAGE_WHAT_SHOW_PHOTO_UPLOAD, errorMes).sendToTarget();
        } catch (Throwable throwable) {
            // Any Throwable from the outer block, such as one from release(), leaves run unchanged
            // through rethrow, and no handler message is sent.
            throw rethrow(throwable);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.info_save:
                // The isEmpty test short-circuits, so get(selectedPosition) is reached only on a
                // non-empty list; both failed checks close the screen instead of leaving it open.
                if (imgList.isEmpty() || TextUtils.isEmpty(imgList.get(selectedPosition).getFilename())) {
                    showToast("视频封面，获取失败，请重试");
                    finish();
                    return;
                }
                if (TextUtils.isEmpty(getFilePath())) {
                    showToast("视频文件，获取失败，请重试");
                    finish();
                    return;
                }
                uploadFile();
                break;
        }
    }

    /**
     * Counts successful uploads for the current save; uploadFile resets it, so a retry after a
     * failure starts from zero.
     */
    private int isCompleted = 0;

    /**
     * 上传文件
     */
    private void uploadFile() {
        isCompleted = 0;

        PopLoading.getInstance().show(this);
        UploadFileTask2 coverTask;
        // An empty prefix selects the constructor without a prefix; otherwise the file is uploaded
        // under uploadPrefix.
        if (TextUtils.isEmpty(uploadPrefix)) {
            coverTask = new UploadFileTask2(imgList.get(selectedPosition).getFilename());
        } else {
            coverTask = new UploadFileTask2(uploadPrefix, imgList.get(selectedPosition).getFilename());
        }
        // The cover and video tasks are queued together and may finish in either order; each
        // success stores its own name and then calls uploadCompleted.
        UploadTaskManager.getInstance().addTask(coverTask, new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> uploadFileArrayList) {
                // Success counts only when the first returned entry has a non-empty name; anything
                // else is handled as a failure and does not raise isCompleted.
                if (uploadFileArrayList != null && !uploadFileArrayList.isEmpty() && uploadFileArrayList.get(0) != null && (uploadFileArrayList.get(0).getFile_name() != null && !uploadFileArrayList.get(0).getFile_name().isEmpty())) {
                    UploadFile file = uploadFileArrayList.get(0);
                    cover_filename = file.getFile_name();
                    uploadCompleted();
                } else {
                    // Hiding the popup here does not cancel the other task, which may still
                    // succeed and call uploadCompleted, leaving the count at one.
                    PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                    showToast("上传文件失败");
                }
            }

            @Override
            public void onFailure(int taskId, int errorType, int errorCode) {
                PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                showToast("图片上传失败，请重新尝试");
            }
        });

        UploadFileTask2 fileTask;
        if (TextUtils.isEmpty(uploadPrefix)) {
            // The video path goes with the inverted isFromLocal flag; what the flag changes is
            // decided inside the task.
            fileTask = new UploadFileTask2(getFilePath(), !isFromLocal);
        } else {
            fileTask = new UploadFileTask2(uploadPrefix, getFilePath(), !isFromLocal);
        }
        UploadTaskManager.getInstance().addTask(fileTask, new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> uploadFileArrayList) {
                if (uploadFileArrayList != null && !uploadFileArrayList.isEmpty() && uploadFileArrayList.get(0) != null && (uploadFileArrayList.get(0).getFile_name() != null && !uploadFileArrayList.get(0).getFile_name().isEmpty())) {
                    UploadFile file = uploadFileArrayList.get(0);
                    filename = file.getFile_name();
                    uploadCompleted();
                } else {
                    PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                    showToast("上传文件失败");
                }
            }

            @Override
            public void onFailure(int taskId, int errorType, int errorCode) {
                PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                showToast("图片上传失败，请重新尝试");
            }
        });
    }

    /**
     * 上传任务完成
     */
    private void uploadCompleted() {
        isCompleted++;
        // The code continues only on the second success; if either upload fails the count stays
        // below two and nothing is returned.
        if (isCompleted == 2) {
            if (mIsAddQuestion) {
                Intent intent = new Intent();
                intent.putExtra("cover_filename", cover_filename);
                intent.putExtra("filename", filename);
                // length is put as a String here, but as a long in the dynamic/staff branch, so
                // each caller must read the type its branch writes.
                intent.putExtra("length", "" + videoLength);
                setResult(RESULT_OK, intent);
                PopLoading.getInstance().hide(this);
                finish();
            } else {
                // Callers from dynamic or staff get the names back and handle them themselves;
                // every other source posts them to the create-video API here.
                if (TextUtils.equals(getFrom(), "dynamic") || TextUtils.equals(getFrom(), "staff")) {
                    PopLoading.getInstance().hide(this);
                    Intent intent = new Intent();
                    intent.putExtra("cover_filename", cover_filename);
                    intent.putExtra("filename", filename);
                    intent.putExtra("length", videoLength);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("cover_filename", cover_filename);
                    params.put("filename", filename);
                    params.put("length", "" + videoLength);
                    // created_in tags the request with the video-list value, and public=1 is added
                    // only when is_video_show was passed as true.
                    params.put("created_in", CreateInType.VIDEO_LIST_ACTIVITY.getValue() );
                    if (mIsVideoShow) params.put("public", "1");
                    String urlStr = ApiUtils.getApiVideoCreate();
                    NormalPostRequest request = new NormalPostRequest(urlStr, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                                // showErrorCode reports whether the reply carries an error; on
                                // error the screen stays open with the popup hidden, so save can
                                // be tapped again.
                                boolean error = MySingleton.showErrorCode(VideoSetCoverActivity.this, jsonObject);
                                if (!error) {
                                    // The chat's private video sends the created video by this id.
                                    setResult(RESULT_OK, new Intent(VideoSetCoverActivity.this, VideoListActivity.class)
                                            .putExtra("id", jsonObject.optInt("id")));
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network failure only hides the popup; tapping save again uploads
                            // both files again before retrying this request.
                            PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                        }
                    }, params);
                    // 5,000 ms first timeout, up to 3 retries; Volley adds the current timeout
                    // times the multiplier on each retry, so 1.0 doubles it to 10, 20 and 40 s.
                    request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 3, 1.0f));
                    MySingleton.getInstance().getRequestQueue().add(request);
                }
            }
        }
    }

    private void showToast(String tips) {
        // Posting to the UI thread lets the upload callbacks and the worker thread call this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.getInstance().showToast(tips);
            }
        });
    }

    /**
     * 不声明地重新抛出 release() 可能抛出的受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable, checked or not, is thrown as is; the return type only lets callers
        // write throw rethrow(...).
        throw (T) thrown;
    }

    public static final String EXTRA_DATA_FROM = "EXTRA_DATA_FROM";//来源信息

    public static final String EXTRA_DATA_UPLOAD_PREFIX = "EXTRA_DATA_UPLOAD_PREFIX";//跳转到此界面 上传图片的目录结构

    /**
     * When true, MyHandler uploads the extracted frame at once, so the save button is never
     * needed.
     */
    public static final String EXTRA_DATA_SINGLE_FRAME = "EXTRA_DATA_SINGLE_FRAME";//是否 只获取一帧画面，做为封面

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_WHAT_SHOW_PHOTO:
                    // On error the toast is shown and the loading dialog is hidden.
                    if (msg.obj != null) {
                        PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                        showToast(msg.obj.toString());
                        return;
                    }
                    // An empty list with no error leaves the pager without an adapter and only
                    // hides the popup.
                    if (imgList.size() > 0) {
                        // Resetting the index and flagging item 0 keeps the strip in step with the
                        // newly set pager, which starts on page 0.
                        selectedPosition = 0;
                        BigImgVpagerAdp adpter = new BigImgVpagerAdp(getSupportFragmentManager(), imgList);
                        big_img_vpager.setAdapter(adpter);

                        imgList.get(0).setSelected(true);
                        imgCoverRvAdp.notifyDataSetChanged();
                    }
                    PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                    break;
                case MESSAGE_WHAT_SHOW_PHOTO_UPLOAD:
                    // The popup is hidden first here; on success uploadFile shows it again for the
                    // upload.
                    PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                        return;
                    }

                    if (imgList.size() > 0) {
                        selectedPosition = 0;
                        BigImgVpagerAdp adpter = new BigImgVpagerAdp(getSupportFragmentManager(), imgList);
                        big_img_vpager.setAdapter(adpter);

                        imgList.get(0).setSelected(true);
                        imgCoverRvAdp.notifyDataSetChanged();

                        // Item 0, the only frame, is uploaded as the cover.
                        uploadFile();//上传文件
                    }
                    break;
            }
        }
    }


}
