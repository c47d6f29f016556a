/*
 * Builds a new post from text plus either a set of images or one video, then uploads the media and
 * submits the post. The mode comes from the "video" or "images" extra, read in onCreate and again
 * in onNewIntent, and is kept in mIsVideo and mVideo. verify() keeps the send button enabled only
 * when there is text and at least one image or a video. On send, a video post uploads the cover
 * and the video as two separate tasks and counts successes in isCompleted until both are done,
 * while an image post uploads every image in one task. In both cases the returned file names go to
 * post(), which finishes the screen with RESULT_OK when the server accepts the post.
 */
package com.pelvonor.chat.modules.dynamic;

import android.content.Intent;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.bumptech.glide.Glide;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.bean.VideoItem;
import com.renredex.imagepicker.ui.activity.CommonSelectedVideoPreviewActivity;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.adapter.AddQuestionGvAdapter;
import com.pelvonor.chat.modules.videoauth.RecordVideoActivity;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicAddActivity1 extends BaseActivity implements TextWatcher,
        AdapterView.OnItemClickListener {
    /**
     * 选择照片
     */
    public static final int PHOTO_RECORDER = 120;

    private EditText mEtContent;
    private TextView mTvSend;
    private GridView mGridView;
    private ImageView imageView;
    private AddQuestionGvAdapter mAdapter;
    private List<ImageItem> imageItems;

    private ImageView iv_video_cover;
    private ImageView play_icon;
    private ImageView iv_delete;

    private TextView mTvContentNum;
    /**
     * Counter text written by afterTextChanged; for example, 12 typed characters show "12/200".
     * The format only displays the count and does not limit input.
     */
    private static final String INPUT_FORMAT = "%d/200";

    private int mSize; // 图片展示尺寸,需要根据屏幕宽度动态计算

    /**
     * Decides which create path the send button runs: dynamicCreateVideo when true,
     * dynamicCreatePhoto otherwise.
     */
    private boolean mIsVideo = false;
    private VideoItem mVideo;
    private String mVideoUrl; //视频URL
    private String mVideoCoverUrl; // 封面URL

    private static final int VIDEO_RECORDER = 110;
    public static final int RC_VIDEO_PREVIEW = 200;

    /**
     * Reset to 0 each time a video post is sent and raised once for each upload that succeeds.
     * When it reaches 2, both cover and video are uploaded and sendVideo runs.
     */
    private int isCompleted = 0; //标识符，视频和封面图都上传完成后才可以提交发表视频

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daynamic_add);
        initView();
        getDataFromIntent();
    }

    /**
     * 获取传递过来的视频对象(onNewIntent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // "video" is checked before "images", so an intent carrying both is treated as a video
        // post.
        if (intent.hasExtra("video")) {
            mIsVideo = true;
            mVideo = (VideoItem) intent.getSerializableExtra("video");
            showVideoView();
        } else if (intent.hasExtra("images")) {
            setVideoViewVisible(false);
            mIsVideo = false;
            showCurrentSelectedImage((List<ImageItem>) intent.getSerializableExtra("images"));
        }
        // Runs again here because the text may already be filled in when a new selection arrives.
        // getDataFromIntent skips this because the text is still empty in onCreate, which keeps
        // send disabled anyway.
        verify();
    }

    /**
     * 获取传递过来的视频对象(onCreate)
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("video")) {
            mIsVideo = true;
            mVideo = (VideoItem) intent.getSerializableExtra("video");
            showVideoView();
        } else if (intent.hasExtra("images")) {
            setVideoViewVisible(false);
            mIsVideo = false;
            showCurrentSelectedImage((List<ImageItem>) intent.getSerializableExtra("images"));
        }
    }

    /**
     * 显示视频预览图
     */
    private void showVideoView() {
        setVideoViewVisible(true);
        // If the cover size is unknown (0), the layout params stay as they are. Taking
        // dpToPx(100)=300 and dpToPx(170)=510 as an example: a 720x1280 portrait cover (ratio
        // 0.5625) becomes 300x533, a 1280x720 cover becomes 510x286, and a 320x180 cover narrower
        // than 510 keeps 320x180. A square cover goes to the else branch.
        if (mVideo.cover_h > 0 && mVideo.cover_w > 0) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) iv_video_cover.getLayoutParams();
            int w = OtherUtils.dpToPx(170);
            int h = 0;
            double ratio = mVideo.cover_w / (double) mVideo.cover_h;
            if (mVideo.cover_w < mVideo.cover_h) {
                // 竖向
                w = OtherUtils.dpToPx(100);
                h = (int) (w / ratio);
            } else {
                // 如果太大改成统一大小
                if (mVideo.cover_w < w) {
                    w = mVideo.cover_w;
                    h = mVideo.cover_h;
                } else {
                    h = (int) (w / ratio);
                }
            }
            params.height = h;
            params.width = w;
        }
        // The thumbnail is loaded whether or not the size was adjusted.
        Glide.with(this).load(mVideo.thumb).into(iv_video_cover);
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        final Intent intent = new Intent(this, CommonSelectedVideoPreviewActivity.class);
        // The preview screen opens in preview mode, and an OK result for RC_VIDEO_PREVIEW is
        // handled in onActivityResult as removing the video.
        intent.putExtra("is_preview", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("video", mVideo);
        intent.putExtras(bundle);
        startActivityForResult(intent, RC_VIDEO_PREVIEW);
    }

    /**
     * 是否显示视频预览图
     */
    private void setVideoViewVisible(boolean visiable) {
        // Video mode hides both the image grid and the record entry; image mode hides the video
        // views and the record entry and shows the grid.
        if (visiable) {
            iv_video_cover.setVisibility(View.VISIBLE);
            play_icon.setVisibility(View.VISIBLE);
            iv_delete.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.GONE);
            iv_delete.setVisibility(View.GONE);
            iv_video_cover.setVisibility(View.GONE);
            play_icon.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示选择的图片
     */
    private void showCurrentSelectedImage(List<ImageItem> data) {
        // A null or empty list leaves both imageItems and the adapter unchanged. Otherwise
        // imageItems points at the passed list itself, so later removals and additions change that
        // list, and the adapter gets only the paths.
        if (data != null && data.size() > 0) {
            this.imageItems = data;
            List temp = new ArrayList();
            for (ImageItem item : data) {
                temp.add(item.path);
            }
            mAdapter.refresh(temp);
        }
    }

    public void initView() {
        TitleBarLayout mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarTitle(getString(R.string.moment));

        // 三列,减去两侧边距和列间距
        mSize = (OtherUtils.getScreenWidth(this) - OtherUtils.dpToPx(16) * 2 - OtherUtils.dpToPx(8) * 2) / 3;

        mEtContent = (EditText) findViewById(R.id.et_content);
        mTvContentNum = (TextView) findViewById(R.id.tv_content_num);
        mTvSend = (TextView) findViewById(R.id.tv_send);
        // Send starts half transparent and disabled until verify finds both text and media.
        mTvSend.setAlpha(0.5f);
        mTvSend.setEnabled(false);

        mEtContent.addTextChangedListener(this);

        mGridView = (GridView) findViewById(R.id.gridview);
        mAdapter = new AddQuestionGvAdapter(this, new ArrayList<String>());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);

        // 视频预览
        iv_video_cover = (ImageView) findViewById(R.id.iv_video_cover);
        play_icon = (ImageView) findViewById(R.id.play_icon);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);

        imageView = (ImageView) findViewById(R.id.sdv_pic);
        // The record-video entry is sized to one grid cell, so it lines up with the image
        // thumbnails.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = mSize;
        layoutParams.height = mSize;

        // The adapter position is used directly as an index into imageItems, so the two lists must
        // keep the same order and size.
        mAdapter.setOnOnDeleteLin(position -> {
            //remove picture
            imageItems.remove(position);
            verify();
        });
        // A single 500ms debounce listener serves four views, and onNoDoubleClick tells them apart
        // by view id.
        mTvSend.setOnClickListener(mNoDoubleClickListener);
        iv_delete.setOnClickListener(mNoDoubleClickListener);
        imageView.setOnClickListener(mNoDoubleClickListener);
        iv_video_cover.setOnClickListener(mNoDoubleClickListener);

        // Clipping to an outline needs API 21, so older devices show the cover with square
        // corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ViewOutlineProvider provider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), OtherUtils.dpToPx(8));
                }
            };

            iv_video_cover.setOutlineProvider(provider);
            iv_video_cover.setClipToOutline(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, such as a cancelled preview or pick, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 如果是预览,可能做了删除操作,这里要做对应更新处理
                case RC_VIDEO_PREVIEW:
                    // An OK result from the preview screen is taken to mean the video was deleted
                    // there.
                    deleteVideo();
                    break;
                case PHOTO_RECORDER:
                    // The image list is replaced, not added to: it is cleared and rebuilt from the
                    // returned paths, and the adapter gets the same paths in the same order.
                    imageItems.clear();
                    List<String> listPicStr = data.getStringArrayListExtra("photo_list");
                    for (int i = 0; i < listPicStr.size(); i++) {
                        ImageItem item = new ImageItem();
                        item.setPath(listPicStr.get(i));
                        imageItems.add(item);
                    }
                    mAdapter.refresh(listPicStr);
                    verify();
                    break;
            }
        }

    }

    /**
     * Brings back the record entry, hides the video views, drops mVideo and runs verify again, so
     * send turns off unless images remain.
     */
    private void deleteVideo() {
        imageView.setVisibility(View.VISIBLE);
        iv_delete.setVisibility(View.GONE);
        play_icon.setVisibility(View.GONE);
        iv_video_cover.setVisibility(View.GONE);
        mVideo = null;
        verify();
    }

    /**
     * 创建视频内容
     */
    private void dynamicCreateVideo() {
        // The loading popup is hidden on each failure branch, on a missing video, and in both
        // callbacks of post().
        PopLoading.getInstance().show(this); // loading
        isCompleted = 0;
        Map<String, String> params = new ArrayMap<>();
        params.put("content", mEtContent.getText().toString()); // 动态内容
        //上传视频和视频封面
        if (mVideo != null) {
            //上传视频封面
            UploadFileTask2 task = new UploadFileTask2(mVideo.thumb, false);
            UploadTaskManager.getInstance().addTask(task, new IUploadCallback() {
                @Override
                public void onSuccess(int id, ArrayList<UploadFile> fileItems) {
                    // A result counts only if its first item has a non-empty file name. Anything
                    // else is treated as a failed upload: isCompleted is not raised, so sendVideo
                    // does not run for this attempt.
                    if (fileItems == null || fileItems.isEmpty() || fileItems.get(0) == null || (fileItems.get(0).getFile_name() == null || fileItems.get(0).getFile_name().isEmpty())) {
                        PopLoading.getInstance().hide(DynamicAddActivity1.this);
                        ToastUtils.getInstance().showToast(getString(R.string.upload_fail));
                        return;
                    }
                    UploadFile fileItem = fileItems.get(0);
                    // The server file name, not a full URL, is what is later sent as video_cover.
                    mVideoCoverUrl = fileItem.getFile_name();
                    uploadCompleted();
                }

                @Override
                public void onFailure(int id, int state, int responseCode) {
                    PopLoading.getInstance().hide(DynamicAddActivity1.this);
                    ToastUtils.getInstance().showToast(getString(R.string.upload_fail));
                }
            });

            //上传视频
            UploadFileTask2 task1 = new UploadFileTask2(mVideo.path, false);
            UploadTaskManager.getInstance().addTask(task1, new IUploadCallback() {
                @Override
                public void onSuccess(int id, ArrayList<UploadFile> fileItems) {
                    if (fileItems == null || fileItems.isEmpty() || fileItems.get(0) == null || (fileItems.get(0).getFile_name() == null || fileItems.get(0).getFile_name().isEmpty())) {
                        PopLoading.getInstance().hide(DynamicAddActivity1.this);
                        ToastUtils.getInstance().showToast(getString(R.string.upload_fail));
                        return;
                    }
                    UploadFile fileItem = fileItems.get(0);
                    mVideoUrl = fileItem.getFile_name();
                    uploadCompleted();
                }

                @Override
                public void onFailure(int id, int state, int responseCode) {
                    PopLoading.getInstance().hide(DynamicAddActivity1.this);
                    ToastUtils.getInstance().showToast(getString(R.string.upload_fail));
                }
            });
        } else {
            PopLoading.getInstance().hide(this); // 取消loading
            ToastUtils.getInstance().showToast(getString(R.string.dynamic_no_picture_or_video));
        }
    }

    /**
     * For example, if the video finishes first the count goes to 1 and the cover brings it to 2,
     * which triggers sendVideo. A failed upload leaves it below 2, so nothing is posted.
     */
    private void uploadCompleted() {
        isCompleted++;
        if (isCompleted == 2) {
            sendVideo();
        }
    }

    /**
     * 发表视频
     */
    private void sendVideo() {
        Map<String, String> params = new ArrayMap<>();
        params.put("content", mEtContent.getText().toString());

        // The video fields are added only when both names are non-empty; otherwise the request
        // carries only the content.
        if (!TextUtils.isEmpty(mVideoCoverUrl) && !TextUtils.isEmpty(mVideoUrl)) {
            params.put("video_cover", mVideoCoverUrl);
            params.put("video_url", mVideoUrl);
            // The duration is sent as a string, because every parameter in the map is a string.
            params.put("video_length", String.valueOf(mVideo.duration));
        }
        post(params);
    }

    /**
     * 创建文字图片内容
     */
    private void dynamicCreatePhoto() {
        PopLoading.getInstance().show(this); // loading
        Map<String, String> params = new ArrayMap<>();
        params.put("content", mEtContent.getText().toString()); // 动态内容
        //有图
        if (imageItems.size() > 0) {
            // All selected images go into one upload task, and its callback gets the resulting
            // file list together.
            UploadFileTask2 task = new UploadFileTask2(imageItems);
            UploadTaskManager.getInstance().addTask(task, new IUploadCallback() {
                @Override
                public void onSuccess(int id, ArrayList<UploadFile> fileItems) {
                    if (fileItems == null || fileItems.isEmpty()) {
                        PopLoading.getInstance().hide(DynamicAddActivity1.this);
                        ToastUtils.getInstance().showToast(DynamicAddActivity1.this, getString(R.string.upload_fail));
                        return;
                    }
                    // For example, names "a.jpg" and "b.jpg" build "a.jpg,b.jpg,", and the
                    // substring removes the trailing comma. The list is known to be non-empty
                    // here, so at least one comma exists to remove.
                    String photos = "";
                    for (UploadFile fileItem : fileItems) {
                        photos += fileItem.getFile_name();
                        photos += ",";
                    }
                    photos = photos.substring(0, photos.length() - 1);
                    // photos can only be empty here if every returned file name was empty, and
                    // then the post is sent without images.
                    if (!photos.isEmpty())
                        params.put("photos", photos);
                    post(params);
                }

                @Override
                public void onFailure(int id, int state, int responseCode) {
                    PopLoading.getInstance().hide(DynamicAddActivity1.this);
                    ToastUtils.getInstance().showToast(DynamicAddActivity1.this, getString(R.string.upload_fail));
                }
            });
        }
        //没图不能发
        else {
            PopLoading.getInstance().hide(this); // 无需loading
            ToastUtils.getInstance().showToast(getString(R.string.dynamic_no_picture_or_video));
        }
    }

    /**
     * A false result from MySingleton.showErrorCode counts as success: the user sees a toast, the
     * result is set to RESULT_OK and the screen closes. The loading popup is hidden after both
     * success and error responses.
     */
    private void post(Map<String, String> params) {
        String url = ApiUtils.dynamicCreate();
        NormalPostRequest request = new NormalPostRequest(url, response -> {
            if (!MySingleton.showErrorCode(DynamicAddActivity1.this, response)) {
                // 提示
                ToastUtils.getInstance().showToast(getString(R.string.new_post));
                setResult(RESULT_OK);
                finish();
            }

            PopLoading.getInstance().hide(this);
        }, error -> {
            error.printStackTrace();
            // 取消loading
            PopLoading.getInstance().hide(this);
        }, params);
        // A 5000ms timeout with no retries, so the create request is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // verify runs on each edit, so send turns on or off as soon as the text goes from empty to
        // non-empty or back.
        verify();
    }

    /**
     * Send is enabled only with non-empty text together with at least one image or a video; text
     * alone or media alone keeps it disabled at half transparency.
     */
    private void verify() {
        String text = mEtContent.getText().toString();
        if (text.length() > 0 && ((imageItems != null && imageItems.size() > 0) || mVideo != null)) {
            mTvSend.setAlpha(1.0f);
            mTvSend.setEnabled(true);
        } else {
            mTvSend.setAlpha(0.5f);
            mTvSend.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The count is the current text length after each change.
        mTvContentNum.setText(String.format(INPUT_FORMAT, editable.length()));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The cell just past the last image is the add cell; for example, with 3 images, tapping
        // position 3 opens the picker.
        if (i == mAdapter.getDataSize()) {
            addPicture();
        }
    }

    private void addPicture() {
        // 最多选择9张图片
        AppHelper.pickPhotos(this, 9 - mAdapter.getDataSize(), true, false, imagePickCompleteListener);
    }

    @Override
    public void onBarBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back, whether from the title bar or the system, asks for confirmation, and only the
        // confirm button closes the screen, so the draft is discarded only then.
        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                .setText(getString(R.string.dynamic_quit_tips))
                .setNoText(getString(R.string.cancel))
                .setYesText(getString(R.string.confirm))
                .setYesClickListener(view -> finish()).show(this);
    }

    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(500) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.sdv_pic:
                    try {
                        // The recorder gets the path of a new temporary .mp4 in the video cache
                        // directory. If creating that file fails, the error is only logged and the
                        // recorder does not start.
                        File mediaFile = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
                        RecordVideoActivity.startForDynamic(DynamicAddActivity1.this, mediaFile.getAbsolutePath(), VIDEO_RECORDER, false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.iv_video_cover: // 预览视频
                    playVideo();
                    break;
                case R.id.tv_send: // 发表
                    // The stored mode, not what is currently on screen, decides which create path
                    // runs.
                    if (mIsVideo) { // 视频
                        dynamicCreateVideo();
                    } else { // 图片
                        dynamicCreatePhoto();
                    }
                    break;
                case R.id.iv_delete:
                    deleteVideo();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 选取图片的回调
     */
    private AndroidImagePicker.OnImagePickCompleteListener imagePickCompleteListener = new AndroidImagePicker.OnImagePickCompleteListener() {

        @Override
        public void onImagePickComplete(List<ImageItem> images, List<Photo> photo_list) {
            // A null or empty pick is ignored. New images are added to imageItems, or become it
            // when it is still null, and the adapter gets only the newly picked paths before
            // verify runs again.
            if (images != null && images.size() != 0) {
                mAdapter.setType(1);
                if (imageItems == null) {
                    imageItems = images;
                } else {
                    imageItems.addAll(images);
                }

                List temp = new ArrayList();
                for (ImageItem item : images) {
                    temp.add(item.path);
                }
                mAdapter.refresh(true, temp);
                verify();
            }
        }
    };

}
