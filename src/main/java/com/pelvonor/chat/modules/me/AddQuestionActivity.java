/*
 * Builds a customer-service feedback screen with a text box and a live count against 500, a grid
 * of attached photos or a single video cover, optional contact rows read from stored JSON, and a
 * submit button that posts a ticket. Photos come from the image picker into imageItems and the
 * grid. A video goes through the recorder and then VideoSetCoverActivity, whose reply fills
 * videoPath, videoCoverPath and videoLength and switches the grid adapter to type 2. On send, type
 * 1 with photos first uploads them through UploadTaskManager and passes the joined file names to
 * submit; otherwise submit posts the text and any video fields at once. A successful post sets
 * RESULT_OK and finishes the activity.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.GalaContactInfo;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.adapter.AddQuestionGvAdapter;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OpenAppUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddQuestionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private TitleBarLayout mTitleBar;
    private EditText mEtContent;
    private TextView mTvInputNumber;
    private GridView mGridView;
    private TextView mTvSubmit;
    private AddQuestionGvAdapter mAdapter;
    /**
     * Parsed from preferences in initContactInfo; it stays null when nothing is stored, which the
     * contact-row clicks check for.
     */
    private GalaContactInfo mContactInfo;
    /**
     * The three video fields are filled only from a RESULT_OK reply of VideoSetCoverActivity and
     * are reset to empty strings when the video is deleted; submit sends each one only when it is
     * non-empty.
     */
    private String videoPath;
    private String videoCoverPath;
    private String videoLength;
    /**
     * Counter text; for example, 42 typed characters show as 42/500.
     */
    private static final String INPUT_FORMAT = "%d/500";
    public static final int VIDEO_RECORDER = 110;
    public static final int SET_COVER_REQ_CODE = 111;
    /**
     * Images picked so far, in grid order; null until the first non-empty pick, and uploaded as a
     * whole by uploadPicture.
     */
    private List<ImageItem> imageItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_question_activity);

        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle(R.string.customer_service);
        mTitleBar.setOnBarClickListener(this);

        mEtContent = findViewById(R.id.et_content);
        mTvInputNumber = findViewById(R.id.tv_input_number);
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A text of only spaces still enables the button; onSendClick and submit trim it
                // and reject it with a toast.
                if (s != null && s.length() > 0) {
                    mTvSubmit.setAlpha(1.0f);
                    mTvSubmit.setEnabled(true);
                } else {
                    mTvSubmit.setAlpha(0.5f);
                    mTvSubmit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                mTvInputNumber.setText(String.format(INPUT_FORMAT,s.length()));
            }
        });


        mGridView = findViewById(R.id.gridview);
        mAdapter = new AddQuestionGvAdapter(this,new ArrayList<>());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);

        mTvSubmit = findViewById(R.id.tv_submit);
        mTvSubmit.setOnClickListener(this);
        mTvSubmit.setAlpha(0.5f);
        mTvSubmit.setEnabled(false);

        // Keeps imageItems in step with the grid when the adapter itself reports a deletion at a
        // position.
        mAdapter.setOnOnDeleteLin(new AddQuestionGvAdapter.OnDeleteListener() {
            @Override
            public void OnDelete(int position) {
                imageItems.remove(position);
            }
        });
        initContactInfo();
    }

    private void initContactInfo() {
        String contactInfo = PreferenceManager.getInstance().getContactInfo();
        // Without stored contact info the contact rows keep their layout state and mContactInfo
        // stays null.
        if(TextUtils.isEmpty(contactInfo)){
            return;
        }
        findViewById(R.id.tv_cm_title).setVisibility(View.VISIBLE);
        mContactInfo = JSON.parseObject(contactInfo,GalaContactInfo.class);

        // Each channel row is shown and made clickable only when its value is non-empty, so any
        // subset of the three can appear.
        if (!TextUtils.isEmpty(mContactInfo.getWhatsapp())) {
            findViewById(R.id.ll_whatsapp).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_whatsapp).setOnClickListener(this);
            ((TextView) findViewById(R.id.tv_cm_whatsapp_info)).setText(mContactInfo.getWhatsapp());
        }

        if (!TextUtils.isEmpty(mContactInfo.getLine())) {
            findViewById(R.id.ll_line).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_line).setOnClickListener(this);
            ((TextView) findViewById(R.id.tv_cm_line_info)).setText(mContactInfo.getLine());
        }

        if (!TextUtils.isEmpty(mContactInfo.getMessenger())) {
            findViewById(R.id.ll_messenger).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_messenger).setOnClickListener(this);
            ((TextView) findViewById(R.id.tv_cm_messenger_info)).setText(mContactInfo.getMessenger());
        }

    }

    private void submit(String photos){
        String title = mEtContent.getText().toString();
        title = title.trim();
        if (TextUtils.isEmpty(title)){
            ToastUtils.getInstance().showToast(getString(R.string.enter_your_feedback));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        // photos is a comma-joined list of uploaded file names, or empty when no images were
        // uploaded.
        if(!TextUtils.isEmpty(photos))
        params.put("photos", photos);
        if(!TextUtils.isEmpty(videoPath)){
            params.put("video_url",videoPath);
        }
        if(!TextUtils.isEmpty(videoCoverPath)){
            params.put("video_cover",videoCoverPath);
        }
        if(!TextUtils.isEmpty(videoLength)){
            params.put("video_length",videoLength);
        }
        // The loading popup may already be showing from uploadPicture; both response paths below
        // hide it.
        PopLoading.getInstance().show(this);

        String url = ApiUtils.getApiTicketSumbit();
        NormalPostRequest request = new NormalPostRequest(url, response -> {
            PopLoading.getInstance().hide(this);
            try{
                // showErrorCode returns true when it handled an error in the response; only a
                // false result counts as success, sets RESULT_OK and closes the screen.
                if (!MySingleton.showErrorCode(AddQuestionActivity.this, response)){
                    ToastUtils.getInstance().showToast(AddQuestionActivity.this,getString(R.string.succeed));
                    setResult(RESULT_OK);
                    finish();
                }
            }catch (Exception e){
                e.printStackTrace();
                ToastUtils.getInstance().showToast(AddQuestionActivity.this, getString(R.string.upload_fail));
            }

        }, error -> {
            PopLoading.getInstance().hide(this);
            MySingleton.showVolleyError(this, error);
        }, params);
        MySingleton.getInstance().sendRequest(request);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_whatsapp:
                if(mContactInfo != null)
                OpenAppUtil.openWhatsApp(this,mContactInfo.getWhatsapp());
                break;
            case R.id.ll_line:
                if(mContactInfo != null)
                OpenAppUtil.openLineApp(this,mContactInfo.getLine());
                break;
            case R.id.ll_messenger:
                if(mContactInfo != null)
                OpenAppUtil.openMessenger(this,mContactInfo.getMessenger());
                break;
            case R.id.tv_submit:
                onSendClick();
                break;
        }

    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a tap at the index equal to the data size, one past the last item, opens the photo
        // picker; taps on existing items do nothing.
        if (position == mAdapter.getDataSize()) {
            addPicture();
        }


    }
    private void onSendClick() {
        String title = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(title)){
            ToastUtils.getInstance().showToast(getString(R.string.enter_your_feedback));
            return;
        }
        // Type 1 with at least one picked image uploads first and submits from the upload
        // callback; in every other case, including a video in type 2, submit runs now with no
        // photos.
        if(mAdapter.getType() == 1 && imageItems != null && imageItems.size() > 0){
            uploadPicture();
        }else {
            submit("");
        }

    }

    private void addMenu(){

        final BSheetDialog.Builder builder = BSheetDialog.Builder(this);
        builder.addItem(1, "添加照片");
        // The video option is offered only while the grid holds no items, so this menu never adds
        // a video next to photos.
        if(mAdapter.getDataSize() == 0)
        builder.addItem(2, "添加视频");
        builder.setOnItemClickListener(id -> {
            switch (id){
                case 1:
                    addPicture();
                    break;
                case 2:
                    addVideo();
                    break;
            }

        });
        BSheetDialog bSheetDialog = builder.build();
        bSheetDialog.show();



    }

    private void addPicture(){
        // The picker's limit is what is left of nine; for example, with 3 items shown it allows 6
        // more.
        AppHelper.pickPhotos(this, 9 - mAdapter.getDataSize(), true, false, imagePickCompleteListener);
    }
    private void addVideo(){
        // Outside the idle speed-dating state the request is dropped with no message.
        if(MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE){
            uploadVideo();
        }

    }

    private void uploadVideo() {
        try {
            // The recorder writes into this temp file in the video cache dir. If it cannot be
            // created, a toast says so and nothing is opened.
            File file = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
            // The recorder's reply arrives in onActivityResult under VIDEO_RECORDER.
            BeautyCaptureVideoActivity.start(this, file.getAbsolutePath(), VIDEO_RECORDER, "");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.getInstance().showToast(this, "无法创建视频文件，请检查存储空间");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the recorder reply the extras alone pick the path: a local_path goes through
        // uploadFile's existence check, otherwise the path extra is handed to the cover screen as
        // it is.
        if (requestCode == VIDEO_RECORDER) {
            if (data != null && data.getExtras() != null) {
                if (data.getExtras().getString("local_path") != null) {
                    uploadFile(data.getExtras().getString("local_path"));
                } else {
                    Intent intent = new Intent(AddQuestionActivity.this, VideoSetCoverActivity.class);
                    intent.putExtra("path", data.getExtras().getString("path"));
                    intent.putExtra("is_add_question", true);
                    startActivityForResult(intent, SET_COVER_REQ_CODE);
                }
            }
        } else if (requestCode == SET_COVER_REQ_CODE) {
            // Only RESULT_OK carries the uploaded video name, cover name and length; the cover
            // becomes the grid's single item and the adapter switches to video mode, type 2.
            if (resultCode == RESULT_OK) {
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


    /**
     * Sends nothing over the network itself: it checks that the recorded file exists, then hands
     * it to VideoSetCoverActivity, whose reply comes back under SET_COVER_REQ_CODE.
     */
    private void uploadFile(String localPath) {
        if (!new File(localPath).exists()) {
            ToastUtils.getInstance().showToast(AddQuestionActivity.this, getString(R.string.file_not_found));
            return;
        }

        Intent intent = new Intent(AddQuestionActivity.this, VideoSetCoverActivity.class);
        intent.putExtra("local_path", localPath);
        intent.putExtra("is_add_question", true);
        startActivityForResult(intent, SET_COVER_REQ_CODE);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final BSheetDialog.Builder builder = BSheetDialog.Builder(this);
        builder.addItem(1, R.string.delete);
        builder.setOnItemClickListener(id1 -> {
            if (id1 == 1) {
                delete(position);
            }
        });
        // In photo mode the delete sheet opens only for an existing image, not for the cell past
        // the end; in video mode any long press offers it.
        if (mAdapter.getType() == 1) {
            if (position < mAdapter.getDataSize()) {
                builder.build().show();
            }
        } else {
            builder.build().show();
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    private void delete(int position) {
        // Deleting the video clears all three video fields and returns the adapter to photo mode;
        // deleting a photo removes the same index from imageItems so the upload matches the grid.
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



    /**
     * Receives picked images; an empty or null pick changes nothing.
     */
    private AndroidImagePicker.OnImagePickCompleteListener imagePickCompleteListener = new AndroidImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImagePickComplete(List<ImageItem> items, List<Photo> remote_photos) {
            if (items == null || items.size() == 0) {
                return;
            }
            mAdapter.setType(1);
            if(imageItems == null){
                // The first pick keeps the picker's list itself; later picks are appended to it.
                imageItems = items;
            }else {
                imageItems.addAll(items);
            }
            List<String> list = new ArrayList<>();
            for (ImageItem imageItem : items) {
                list.add(imageItem.path);
            }
            // Only the newly picked paths go to the adapter, with true passed alongside them.
            mAdapter.refresh(true,list);
        }
    };



    private void uploadPicture() {
        PopLoading.getInstance().setText("").show(AddQuestionActivity.this);

        // The whole imageItems list is uploaded in one task; both callbacks move to the UI thread
        // through runOnUiThread before touching views.
        UploadFileTask2 UploadFileTask2 = new UploadFileTask2(imageItems);
        UploadTaskManager.getInstance().addTask(UploadFileTask2, new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                runOnUiThread(() -> {
                    if (fileItems != null && !fileItems.isEmpty()) {
                        // Names are joined with a trailing comma, for example a.jpg and b.jpg give
                        // "a.jpg,b.jpg,"; the loading popup stays up into submit.
                        String filenames = "";
                        for (UploadFile fileItem : fileItems) {
                            filenames += fileItem.getFile_name() + ",";
                        }
                        submit(filenames);
                    } else {
                        PopLoading.getInstance().hide(AddQuestionActivity.this);
                        ToastUtils.getInstance().showToast(AddQuestionActivity.this, getString(R.string.upload_fail));
                    }
                });
            }

            @Override
            public void onFailure(int taskId, int errorCode, int progress) {
                runOnUiThread(() -> {
                    PopLoading.getInstance().hide(AddQuestionActivity.this);
                    ToastUtils.getInstance().showToast(AddQuestionActivity.this, getString(R.string.upload_fail));
                });
            }
        });
    }


}
