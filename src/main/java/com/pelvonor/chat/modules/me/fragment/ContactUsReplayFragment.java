/*
 * Form for replying to one support ticket, whose id comes from the fragment arguments. It takes a
 * required text, an optional contact field, and either photos or one recorded video as
 * attachments. The grid adapter's type tracks the attachment mode: 1 for photos, 2 for a video.
 * Sending first checks the text. In photo mode with picked images, it uploads them and then
 * submits their returned file names; otherwise it submits at once, with any video fields. A video
 * is recorded into a temp file, then passed to the cover-setting screen, whose result fills
 * videoPath, videoCoverPath and videoLength. Both a successful reply and the close button call
 * replySucceed on the host, so the fragment must sit inside a ContactUsDetailActivity.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.BeautyCaptureVideoActivity;
import com.pelvonor.chat.modules.me.ContactUsDetailActivity;
import com.pelvonor.chat.modules.me.VideoSetCoverActivity;
import com.pelvonor.chat.modules.me.adapter.AddQuestionGvAdapter;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactUsReplayFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private View mContentView;
    private EditText mEtContent, mEtContact;
    private GridView mGridView;
    private AddQuestionGvAdapter mAdapter;
    private TitleBarLayout mTitleBar;
    /**
     * Picked photos in pick order, kept index-aligned with the grid's data in photo mode. delete
     * removes the same position from both.
     */
    private List<ImageItem> imageItems;
    /**
     * The three video fields are filled only from a successful cover-screen result. Empty or null
     * means no video, and submit then leaves them out. mId is the ticket id read in onCreate.
     */
    private String videoPath, videoCoverPath, videoLength, mId;
    /**
     * Request code for the recorder screen, matched in onActivityResult.
     */
    public static final int VIDEO_RECORDER = 110;
    public static final int SET_COVER_REQ_CODE = 111;// 视频拍摄结束，生成缩略图之后跳转到设置封面页面，关闭这个页面时的requestCode

    /**
     * Passed to pickPhotos by addPicture. Only local items are used; remote_photos is ignored.
     */
    private AndroidImagePicker.OnImagePickCompleteListener imagePickCompleteListener = new AndroidImagePicker.OnImagePickCompleteListener() {

        @Override
        public void onImagePickComplete(List<ImageItem> items, List<Photo> remote_photos) {
            // An empty or cancelled pick leaves the current attachments untouched. Otherwise
            // this pick is appended to imageItems.
            if (items == null || items.size() == 0)
                return;
            // Picking photos puts the grid in photo mode.
            mAdapter.setType(1);
            if (imageItems == null) {
                imageItems = new ArrayList<>();
            }
            imageItems.addAll(items);
            List<String> list = new ArrayList<>();
            for (ImageItem imageItem : items) {
                list.add(imageItem.path);
            }
            // Only the newly picked paths are passed, with true as the first argument to refresh.
            mAdapter.refresh(true, list);
        }
    };

    /**
     * Must be used to create the fragment, because onCreate reads the "id" argument without
     * checking for missing arguments.
     */
    public static ContactUsReplayFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("id", id);
        ContactUsReplayFragment fragment = new ContactUsReplayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mId = getArguments().getString("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the view is recreated. A reused view is first
        // detached from its old parent, since a view can have only one parent.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.contact_us_reply_layout, container, false);
            setupView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    private void setupView() {
        mEtContent = mContentView.findViewById(R.id.et_content);
        mEtContact = mContentView.findViewById(R.id.et_phone);
        mGridView = mContentView.findViewById(R.id.gridview);
        mAdapter = new AddQuestionGvAdapter(getActivity(), new ArrayList<String>());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        mContentView.findViewById(R.id.tv_submit).setOnClickListener(this);
        mContentView.findViewById(R.id.fl_close).setOnClickListener(this);
        // onClick has no case for rootLayout, so a tap there is consumed and does nothing.
        mContentView.findViewById(R.id.rootLayout).setOnClickListener(this);
    }

    private void onSendClick() {
        String content = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.getInstance().showToast("请输入问题");
            return;
        }
        // Upload runs first only in photo mode with at least one image. Otherwise an empty photo
        // string is passed, and submit leaves it out.
        if (mAdapter.getType() == 1 && imageItems != null && imageItems.size() > 0) {
            uploadPicture();
        } else {
            submit("");
        }
    }

    private void submit(String photo) {
        // The check is repeated because submit is also reached from the upload callback, after the
        // text may have changed.
        String content = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.getInstance().showToast("请输入问题");
            return;
        }
        // Only non-empty fields are sent. For example, a reply with text and one video posts
        // title, video_url, video_cover and video_length, but no photos or contact_content.
        Map<String, String> params = new HashMap<>();
        params.put("title", content);
        String contact_content = mEtContact.getText().toString().trim();
        if (!TextUtils.isEmpty(contact_content)) {
            params.put("contact_content", contact_content);
        }
        if (!TextUtils.isEmpty(photo)) {
            params.put("photos", photo);
        }
        if (!TextUtils.isEmpty(videoPath)) {
            params.put("video_url", videoPath);
        }
        if (!TextUtils.isEmpty(videoCoverPath)) {
            params.put("video_cover", videoCoverPath);
        }
        if (!TextUtils.isEmpty(videoLength)) {
            params.put("video_length", videoLength);
        }
        PopLoading.getInstance().show(getActivity());
        // The ticket id travels in the query string. The form fields go in the POST body.
        String url = ApiUtils.getApiTicketReply("&id=" + mId);
        NormalPostRequest request = new NormalPostRequest(url,
                response -> {
                    try {
                        PopLoading.getInstance().hide(getActivity());
                        // On success, the host activity is told through replySucceed. An error
                        // code shows a message instead and leaves the form open.
                        if (!MySingleton.showErrorCode(getActivity(), response)) {
                            ToastUtils.getInstance().showToast(getActivity(), "回复成功");
                            ((ContactUsDetailActivity) getActivity()).replySucceed();
                        }
                    } catch (Exception e) {
                        // The loading popup is hidden even if handling the response throws.
                        PopLoading.getInstance().hide(getActivity());
                        e.printStackTrace();
                    }
                },
                error -> {
                    PopLoading.getInstance().hide(getActivity());
                    MySingleton.showVolleyError(getActivity(), error);
                },
                params);
        MySingleton.getInstance().sendRequest(request);
    }

    /**
     * All picked images go up as one task. The loading popup stays visible from upload through
     * submit. Callbacks switch to the UI thread and are dropped if the fragment is no longer
     * attached to an activity.
     */
    private void uploadPicture() {
        PopLoading.getInstance().show(getActivity());
        UploadTaskManager.getInstance().addTask(new UploadFileTask2(imageItems), new IUploadCallback() {
            @Override
            public void onSuccess(int cameraVideoPostId, ArrayList<UploadFile> fileItems) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    if (fileItems != null && !fileItems.isEmpty()) {
                        // Names are joined with a trailing comma. For example, two files a.jpg and
                        // b.jpg give "a.jpg,b.jpg,".
                        String photos = "";
                        for (UploadFile uploadFile : fileItems) {
                            photos = photos + uploadFile.getFile_name() + ",";
                        }
                        submit(photos);
                    } else {
                        // An empty result list is treated as an upload failure, and nothing is
                        // submitted.
                        PopLoading.getInstance().hide(getActivity());
                        ToastUtils.getInstance().showToast(getActivity(), "上传文件失败");
                    }
                });
            }

            @Override
            public void onFailure(int cameraVideoPostId, int position, int progress) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    PopLoading.getInstance().hide(getActivity());
                    ToastUtils.getInstance().showToast(getActivity(), "图片上传失败，请重新尝试");
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                onSendClick();
                break;
            // Close hides the keyboard for both fields, then calls replySucceed, the same call a
            // successful reply makes.
            case R.id.fl_close:
                OtherUtils.hideSoftInputFromWindow(mEtContact);
                OtherUtils.hideSoftInputFromWindow(mEtContent);
                ((ContactUsDetailActivity) getActivity()).replySucceed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The add cell comes right after the data items. With 3 photos, positions 0 to 2 are
        // photos and position 3 opens the add menu.
        if (position == mAdapter.getDataSize()) {//点击了最后一个会调用添加
            addMenu();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        BSheetDialog.Builder builder = BSheetDialog.Builder(getActivity());
        builder.addItem(1, "删除");
        builder.setOnItemClickListener(id1 -> {
            if (id1 == 1) {
                delete(position);
            }
        });
        if (mAdapter.getType() == 1) {
            if (position < mAdapter.getDataSize()) {
                builder.build().show();
            }
        } else {
            builder.build().show();
        }
        return false;
    }

    private void delete(int position) {
        // Deleting in video mode clears all three video fields and returns the grid to photo mode.
        // In photo mode it drops the imageItems entry at the same position, keeping the list and
        // the grid aligned.
        if (mAdapter.getType() == 2) {
            videoLength = "";
            videoCoverPath = "";
            videoPath = "";
            mAdapter.setType(1);
        } else {
            mAdapter.setType(1);
            imageItems.remove(position);
        }
        mAdapter.delete(position);
    }

    private void addMenu() {
        BSheetDialog.Builder builder = BSheetDialog.Builder(getActivity());
        builder.addItem(1, "添加照片");
        // Video is offered only while nothing is attached, so photos and a video are never
        // combined.
        if (mAdapter.getDataSize() == 0) {
            builder.addItem(2, "添加视频");
        }
        builder.setOnItemClickListener(id -> {
            if (id == 1) {
                addPicture();
            } else if (id == 2) {
                addVideo();
            }
        });
        builder.build().show();
    }

    private void addPicture() {
        // At most nine photos in total. For example, with 4 already attached, the picker allows 5
        // more.
        AppHelper.pickPhotos(getActivity(), 9 - mAdapter.getDataSize(), true, false, imagePickCompleteListener);
    }

    private void addVideo() {
        // Recording starts only while the speed-dating state is idle. Otherwise a toast asks the
        // user to end it first.
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
            uploadVideo();
        } else {
            ToastUtils.getInstance().showToast("请先结束速配");
        }
    }

    private void uploadVideo() {
        try {
            // Creates an empty, uniquely named recording*.mp4 in the video cache directory and
            // passes its path to the recorder. If the file cannot be created, a toast says so.
            File path_file = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
            String path = path_file.getAbsolutePath();
            BeautyCaptureVideoActivity.start(getActivity(), path, VIDEO_RECORDER, "");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.getInstance().showToast("无法创建视频文件，请检查存储空间");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The recorder returns either local_path, which is checked for existence first, or path.
        // Both routes open the cover screen with is_add_question set.
        if (requestCode == VIDEO_RECORDER) {
            if (data == null || data.getExtras() == null) {
                return;
            } else if (data.getExtras().getString("local_path") != null) {
                uploadFile(data.getExtras().getString("local_path"));
            } else {
                Intent intent = new Intent(getContext(), VideoSetCoverActivity.class);
                intent.putExtra("path", data.getExtras().getString("path"));
                intent.putExtra("is_add_question", true);
                startActivityForResult(intent, SET_COVER_REQ_CODE);
            }
        } else if (requestCode == SET_COVER_REQ_CODE) {
            // Only an OK result is read. The returned cover is shown as the grid's single item in
            // video mode.
            if (resultCode == Activity.RESULT_OK) {
                videoPath = data.getStringExtra("filename");
                videoCoverPath = data.getStringExtra("cover_filename");
                videoLength = data.getStringExtra("length");
                List<String> list = new ArrayList<>();
                list.add(videoCoverPath);
                mAdapter.setType(2);
                mAdapter.refresh(list);
            } else {
                ToastUtils.getInstance().showToast("获取视频信息错误，请重新尝试");
            }
        }
    }

    private void uploadFile(String path) {
        // A missing file stops here with a toast, and the cover screen is not opened.
        if (!new File(path).exists()) {
            ToastUtils.getInstance().showToast(getContext(), "文件不存在或已被损坏");
            return;
        }
        Intent intent = new Intent(getContext(), VideoSetCoverActivity.class);
        intent.putExtra("local_path", path);
        intent.putExtra("is_add_question", true);
        startActivityForResult(intent, SET_COVER_REQ_CODE);
    }
}
