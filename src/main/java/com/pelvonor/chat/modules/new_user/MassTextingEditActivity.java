/*
 * Lets the user compose one quick message made of text plus a single photo or video, and submit it
 * to the URL from ApiUtils.createAccostSetting. The entry is new when setting_id is 0 and a change
 * to an existing one otherwise. onCreate reads the intent extras, binds the views and fills them,
 * and every later change to text or media runs verifyBtn to enable or disable the submit button.
 * Photos are uploaded as soon as they are cropped, so submitting only posts the stored filename.
 * Videos are uploaded at submit time as two files, cover and video, and the post goes out once
 * both report success; a successful post returns RESULT_OK and closes the screen.
 */
package com.pelvonor.chat.modules.new_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.VideoItem;
import com.renredex.imagepicker.ui.activity.CommonSelectedVideoPreviewActivity;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.me.PhotoBigViewerActivity;
import com.pelvonor.chat.modules.me.VideoPlayerActivity;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class MassTextingEditActivity extends BaseActivity implements TextWatcher {

    private TitleBarLayout mTitleBar;
    private EditText mEtContent;
    private SimpleDraweeView mSdvCover;
    private ImageView mIvDelete;
    /**
     * Either "video" or "photo" from the "type" extra; it picks the cover click action, the
     * picker, the submit path and the rule that enables the button.
     */
    private String mType;
    private String mContent;
    /**
     * The picked video; its thumb and path are either local files to upload, or names posted as
     * they are when the thumb is not an existing file.
     */
    private VideoItem mVideo;
    /**
     * Server filename returned by the crop upload, or the "photo" extra; createPhoto posts it
     * without uploading again.
     */
    private String mPhoto;
    /**
     * Filled by the two upload callbacks or copied from mVideo; sendVideo adds the cover and video
     * names only when both are non-empty.
     */
    private String mVideoCoverUrl;
    private String mVideoUrl;
    /**
     * Counts finished uploads in the current video submit; sendVideo runs when it reaches 2, so a
     * failed upload leaves it short and nothing is posted.
     */
    private int isCompleted = 0;
    private TextView mTvInputNumber;
    /**
     * Counter text for the input; with 12 characters it renders "12/80".
     */
    private static final String INPUT_NUM = "%s/80";
    /**
     * Stays 0 when the extra is absent, which labels the button "add"; any other value labels it
     * "change". It is sent as "setting_id" in both post types.
     */
    private int setting_id;
    private ImageView mSdvAdd;
    private ImageView mIvPlay;//用于展示视频播放按钮的控件
    private TextView mTvAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mass_texting_edit);
        // Order matters: initView reads setting_id for the button label, and initData writes into
        // views that initView has bound.
        initVariable();
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A "video" extra replaces the current video and switches the preview to its thumbnail
        // with play and delete icons. A "photo" extra only updates mPhoto and leaves the cover as
        // it was.
        if (intent.hasExtra("video")) {
            mVideo = (VideoItem) intent.getSerializableExtra("video");
            mSdvCover.setImageURI(OtherUtils.getFileUrl(mVideo.thumb));
            mSdvCover.setVisibility(View.VISIBLE);
            mIvDelete.setVisibility(View.VISIBLE);
            mIvPlay.setVisibility(View.VISIBLE);
            mSdvAdd.setVisibility(View.GONE);
        } else if (intent.hasExtra("photo")) {
            mPhoto = intent.getStringExtra("photo");
        }
        verifyBtn();
    }

    private void initVariable() {
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");//类型（视频或图片）
        if (intent.hasExtra("video")) {
            mVideo = (VideoItem) intent.getSerializableExtra("video");
        }
        if (intent.hasExtra("photo")) {
            mPhoto = intent.getStringExtra("photo");
        }
        if (intent.hasExtra("content")) {
            mContent = intent.getStringExtra("content");
        }
        if (intent.hasExtra("setting_id")) {
            setting_id = intent.getIntExtra("setting_id",0);
        }
    }

    private void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setBarTitle(getString(R.string.quick_messages));
        mTitleBar.setOnBarClickListener(this);
        mEtContent = findViewById(R.id.et_content);
        mEtContent.addTextChangedListener(this);
        mSdvCover = findViewById(R.id.sdv_cover);
        mIvDelete = findViewById(R.id.iv_delete);
        mSdvAdd = findViewById(R.id.sdv_add);
        mIvPlay = findViewById(R.id.iv_play);//播放图标
        mTvInputNumber = findViewById(R.id.tv_input_number);
        mIvDelete.setOnClickListener(mNoDoubleClickListener);//跟下面的点击事件(NoDoubleClickListener mNoDoubleClickListener点击事件一样，双击无效)
        mSdvAdd.setOnClickListener(mNoDoubleClickListener);
        mSdvCover.setOnClickListener(mNoDoubleClickListener);

        mTvAdd = findViewById(R.id.tv_add);
        mTvAdd.setText(getString(setting_id==0? R.string.add:R.string.change));
        mTvAdd.setOnClickListener(mNoDoubleClickListener);
    }

    private void initData() {
        if (TextUtils.equals(mType, "video")) {
            if (mVideo != null) {
                mSdvCover.setImageURI(OtherUtils.getFileUrl(mVideo.thumb));
                mIvPlay.setVisibility(View.VISIBLE);
            }
        }
        if (TextUtils.equals(mType, "photo")) {
            if (mPhoto != null) {
                mSdvCover.setImageURI(OtherUtils.getFileUrl(mPhoto));
            }
        }
        // The watcher is already attached, so setText also fires onTextChanged, which refreshes
        // the counter and the button.
        if (!TextUtils.isEmpty(mContent)) {
            mEtContent.setText(mContent);
            mTvInputNumber.setText(String.format(INPUT_NUM, mContent.length()));
        }
        verifyBtn();
    }

    @Override
    public void onBarBackClick() {
        onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, using the full text length: at 80 characters the counter shows
        // "80/80".
        mTvInputNumber.setText(String.format(INPUT_NUM, s.length()));
        verifyBtn();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 遮罩层事件处理
     */
    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(500) {
        @Override
        public void onNoDoubleClick(View v) {
            // One listener serves the cover, add, delete and submit views and dispatches by view
            // id.
            switch (v.getId()) {
                case R.id.sdv_cover: {
                    switch (mType) {
                        case "video":
                            //播放视频
                            playVideo(mVideo.thumb, mVideo.path);
                            break;
                        case "photo":
                            //预览图片
                            Photo photo = new Photo();
                            photo.setFilename(mPhoto);
                            toPhotoViewerActivity(photo);
                            break;
                        default:
                            break;
                    }
                }
                break;
                case R.id.sdv_add: {
                    //选择图片(跟上面sdv_cover点击事件一样，双击无效)
                    switch (mType) {
                        case "video":
                            // The picker is shown over the app's top activity; only the first
                            // chosen item is handed to the preview screen. A later intent carrying
                            // a "video" extra is applied here through onNewIntent.
                            AndroidImagePicker.getInstance().pickSingleVideo((Activity) MyApplication.getInstance().getTopAct(), (items, remote_photos) -> {
                                VideoItem videoItem = (VideoItem) items.get(0);
                                CommonSelectedVideoPreviewActivity.startForMassTexting(MassTextingEditActivity.this, videoItem, false, false);
                            });
                            break;
                        case "photo":
                            selectPhoto();
                            break;
                        default:
                            break;
                    }
                }
                break;
                case R.id.iv_delete: {
                    //删除图片
                    mVideo = null;
                    mPhoto = null;
                    mSdvCover.setImageURI("");
                    mSdvCover.setVisibility(View.GONE);
                    mIvPlay.setVisibility(View.GONE);
                    mIvDelete.setVisibility(View.GONE);
                    mSdvAdd.setVisibility(View.VISIBLE);
                    verifyBtn();
                }
                break;
                case R.id.tv_add: {
                    //提交数据
                    switch (mType) {
                        case "video":
                            createVideo();
                            break;
                        case "photo":
                            createPhoto();
                            break;
                    }
                }
                break;
            }
        }
    };

    /**
     * 播放视频
     */
    private void playVideo(String cover_filename, String filename) {
        Video video = new Video();
        video.setCover_filename(cover_filename);
        video.setFilename(filename);
        startActivity(new Intent(MassTextingEditActivity.this, VideoPlayerActivity.class)
                .putExtra("video", video)
                .putExtra("from", 2)
                .putExtra("showLikeLayout", false));
    }

    private void toPhotoViewerActivity(Photo photo) {
        Intent intent = new Intent(this, PhotoBigViewerActivity.class);
        intent.putExtra("photo", photo);
        intent.putExtra("showLikeLayout", false);
        intent.putExtra("public", true);
        startActivity(intent);
    }

    /**
     * 校验提交按钮的disabled状态
     */
    private void verifyBtn() {
        // A photo needs a non-empty mPhoto and a video needs a non-null mVideo; any other type is
        // enabled. A disabled button is also dimmed to half alpha.
        boolean mbEnable = false;
        switch (mType){
            case "photo":
                mbEnable = !TextUtils.isEmpty(mPhoto);
                break;
            case "video":
                mbEnable = mVideo !=null;
                break;
            default:
                mbEnable = true;
                break;
        }
        findViewById(R.id.tv_add).setAlpha(mbEnable?1f:0.5f);
        findViewById(R.id.tv_add).setEnabled(mbEnable);
    }


    /**
     * 上传视频
     */
    private void createVideo() {
        // The loading overlay is shown first, and each branch below hides it on failure or after
        // the post.
        PopLoading.getInstance().show(this);
        Map<String, String> params = new ArrayMap<>();
        params.put("content", mEtContent.getText().toString());
        if (mVideo != null) {
            // If the thumb is empty or names an existing local file, both files are uploaded.
            // Otherwise the thumb and path are used as already-uploaded names and posted at once.
            if (TextUtils.isEmpty(mVideo.thumb) || new File(mVideo.thumb).exists()) {
                // Reset before the two tasks start, so an earlier attempt with one success and one
                // failure does not count toward 2.
                isCompleted = 0;
                UploadFileTask2 task = new UploadFileTask2(mVideo.thumb, false);
                // The two tasks run independently; the order in which they finish does not matter,
                // because each stores its own field before calling uploadCompleted.
                UploadTaskManager.getInstance().addTask(task, new IUploadCallback() {
                    @Override
                    public void onSuccess(int flag, ArrayList<UploadFile> list) {
                        // Success counts only when the first item has a non-empty file name;
                        // anything else is handled like a failure.
                        if (list != null && !list.isEmpty() && list.get(0) != null && (list.get(0).getFile_name() != null && !list.get(0).getFile_name().isEmpty())) {
                            UploadFile item = list.get(0);
                            mVideoCoverUrl = item.getFile_name();
                            uploadCompleted();
                        } else {
                            PopLoading.getInstance().hide(MassTextingEditActivity.this);
                            ToastUtils.getInstance().showToast(getString(R.string.upload_fail));
                        }
                    }

                    @Override
                    public void onFailure(int flag, int progress, int total) {
                        PopLoading.getInstance().hide(MassTextingEditActivity.this);
                        ToastUtils.getInstance().showToast(getString(R.string.upload_fail));
                    }
                });
                UploadFileTask2 task1 = new UploadFileTask2(mVideo.path, false);
                UploadTaskManager.getInstance().addTask(task1, new IUploadCallback() {
                    @Override
                    public void onSuccess(int flag, ArrayList<UploadFile> list) {
                        if (list != null && !list.isEmpty() && list.get(0) != null && (list.get(0).getFile_name() != null && !list.get(0).getFile_name().isEmpty())) {
                            UploadFile item = list.get(0);
                            mVideoUrl = item.getFile_name();
                            uploadCompleted();
                        } else {
                            PopLoading.getInstance().hide(MassTextingEditActivity.this);
                            ToastUtils.getInstance().showToast(getString(R.string.upload_fail));
                        }
                    }

                    @Override
                    public void onFailure(int flag, int progress, int total) {
                        PopLoading.getInstance().hide(MassTextingEditActivity.this);
                        ToastUtils.getInstance().showToast(getString(R.string.upload_fail));
                    }
                });
            } else {
                mVideoCoverUrl = mVideo.thumb;
                mVideoUrl = mVideo.path;
                sendVideo();
            }
        } else {
            PopLoading.getInstance().hide(this);
            ToastUtils.getInstance().showToast(getString(R.string.dynamic_no_picture_or_video));
        }
    }

    //看看两个文件均上传完成了吗？
    private void uploadCompleted() {
        // Example: the cover finishes first and the count becomes 1, so nothing is sent; the video
        // then finishes, the count becomes 2, and sendVideo posts.
        isCompleted++;
        if (isCompleted == 2) {
            sendVideo();
        }
    }

    private void sendVideo() {
        Map<String, String> params = new ArrayMap<>();
        // Type 1 marks a video post; createPhoto sends 2.
        params.put("type", String.valueOf(1));
        params.put("setting_id", String.valueOf(setting_id));
        params.put("content", mEtContent.getText().toString());
        // The cover name, video name and duration are added only together.
        if (!TextUtils.isEmpty(mVideoCoverUrl) && !TextUtils.isEmpty(mVideoUrl)) {
            params.put("cover_filename", mVideoCoverUrl);
            params.put("filename", mVideoUrl);
            params.put("length", String.valueOf(mVideo.duration));
        }
        post(params);
    }

    /**
     * 上传图片
     */
    private void createPhoto() {
        PopLoading.getInstance().show(this);
        Map<String, String> params = new ArrayMap<>();
        params.put("type", String.valueOf(2));
        params.put("setting_id", String.valueOf(setting_id));
        params.put("content", mEtContent.getText().toString());
        // A null mPhoto means no media was chosen, so the overlay is closed and a toast is shown
        // instead of posting.
        if (mPhoto != null) {
            params.put("filename", mPhoto);
            post(params);
        } else {
            PopLoading.getInstance().hide(this);
            ToastUtils.getInstance().showToast(getString(R.string.dynamic_no_picture_or_video));
        }
    }

    private void post(Map<String, String> params) {
        String postVideoUrl = ApiUtils.createAccostSetting();
        // The post counts as a success only when MySingleton.showErrorCode returns false; then
        // success is shown, RESULT_OK is set and the screen finishes. The overlay is hidden in
        // both cases.
        NormalPostRequest postRequest = new NormalPostRequest(postVideoUrl, jsonObject -> {
            if (!MySingleton.showErrorCode(MassTextingEditActivity.this, jsonObject)) {
                ToastUtils.getInstance().showToast(getString(R.string.upload_suc));
                setResult(RESULT_OK);
                finish();
            }
            PopLoading.getInstance().hide(MassTextingEditActivity.this);
        }, error -> {
            error.printStackTrace();
            PopLoading.getInstance().hide(MassTextingEditActivity.this);
        }, params);
        // Volley's policy: a 5000 ms initial timeout and up to 3 retries. A backoff multiplier of
        // 1 doubles the timeout on each retry, giving 5000, 10000, 20000 and 40000 ms over at most
        // 4 attempts.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(postRequest);
    }

    public void selectPhoto() {
        // The cropped bitmap comes back to onImageCropCompleteListener, which uploads it at once.
        AndroidImagePicker.getInstance().pickAndCrop(this, true, 1024, onImageCropCompleteListener);
    }

    /**
     * On success the returned server filename becomes mPhoto and the preview switches to photo
     * mode with the play icon hidden. The overlay is hidden before the result is checked, so both
     * outcomes leave it closed.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = (bmp, ratio) -> {
        PopLoading.getInstance().show(MassTextingEditActivity.this);
        UploadFileTask2 task = new UploadFileTask2(bmp);
        UploadTaskManager.getInstance().addTask(task, new IUploadCallback() {
            @Override
            public void onSuccess(int flag, ArrayList<UploadFile> list) {
                PopLoading.getInstance().hide(MassTextingEditActivity.this);
                if (list != null && !list.isEmpty() && list.get(0) != null && (list.get(0).getFile_name() != null && !list.get(0).getFile_name().isEmpty())) {
                    String filename = list.get(0).getFile_name();
                    mPhoto = filename;
                    mSdvCover.setImageURI(OtherUtils.getFileUrl(mPhoto));
                    mSdvCover.setVisibility(View.VISIBLE);
                    mIvDelete.setVisibility(View.VISIBLE);
                    mIvPlay.setVisibility(View.GONE);
                    mSdvAdd.setVisibility(View.GONE);
                    verifyBtn();
                } else {
                    ToastUtils.getInstance().showToast(MassTextingEditActivity.this, getString(R.string.upload_fail));
                }
            }

            @Override
            public void onFailure(int flag, int progress, int total) {
                PopLoading.getInstance().hide(MassTextingEditActivity.this);
                String message = getString(R.string.upload_fail);
                // The toast is first tried on the callback's thread. If that throws, it is
                // retried on the UI thread.
                try {
                    ToastUtils.getInstance().showToast(MassTextingEditActivity.this, message);
                } catch (Exception e) {
                    runOnUiThread(() -> ToastUtils.getInstance().showToast(MassTextingEditActivity.this, message));
                }
            }
        });
    };

    @Override
    public void onBackPressed() {
        // Both the hardware back key and the title bar's back arrow end up here. Only Yes
        // finishes, and no result is set, so the caller gets Android's default RESULT_CANCELED.
        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                .setText(getString(R.string.mass_texting_edit_quit_tips))
                .setNoText(getString(R.string.cancel))
                .setYesText(getString(R.string.confirm))
                .setYesClickListener(view -> finish())
                .show(this);
    }

}
