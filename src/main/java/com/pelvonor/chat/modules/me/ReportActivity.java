/*
 * Screen for reporting another user. It loads report reasons from the server into a list, takes a
 * required text description and up to nine screenshots in a grid, uploads the screenshots, and
 * then posts a report request carrying the uploaded file names. onCreate reads the target uid,
 * initView wires the views, and initData shows the content only once the reasons arrive. Submit is
 * enabled only when there is both text and at least one photo. send() uploads first, and only its
 * success callback calls request(). The isSending flag is shared by submission and the grid's add
 * cell, so photos cannot be picked while an upload runs.
 */
package com.pelvonor.chat.modules.me;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.NoScrollGridView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.adapter.ReportAdapter;
import com.pelvonor.chat.modules.me.model.ReportList;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity implements TextWatcher {
    /**
     * Id of the reported user, appended unencoded to the report request as to_uid.
     */
    private String to_uid;
    private String type;
    private TitleBarLayout mTitleBar;
    public ProgressBar mPbStatusLoading;
    public View mSvContent;
    /**
     * Grid adapter whose image list drives both the submit button's enabled state and the upload
     * in send().
     */
    private ReportPhotoListAdaper reportPhotoListAdaper;
    private EditText mEtOthers;
    private TextView mEtNumber;
    private TextView mTvSubmit;
    /**
     * Set only when the options request succeeds; request() indexes its options with the list
     * adapter's selected index, so it depends on this load having completed.
     */
    public ReportList mData;
    public ReportAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * True from the start of an upload until either upload callback runs; checked by send() and by
     * the add-photo cell.
     */
    private boolean isSending = false;
    /**
     * Passed to the image picker so it offers the camera as well as the gallery.
     */
    private boolean isShowCamera = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        Intent intent = getIntent();
        // Callers pass to_uid as an int or as a String; a missing extra gives "0".
        to_uid = String.valueOf(intent.getIntExtra("to_uid", 0));
        // getIntExtra returns the default when the extra was stored as a String, so a String uid
        // such as "12345" first yields "0" and is then read here.
        if ("0".equals(to_uid) && intent.getStringExtra("to_uid") != null) {
            to_uid = intent.getStringExtra("to_uid");
        }
        type = intent.getStringExtra("type");
        initView();
        initData();
    }

    public void initView() {
        mTitleBar = (TitleBarLayout) findViewById(R.id.title_bar);
        mTitleBar.setBarTitle(R.string.report);
        mTitleBar.setOnBarClickListener(this);
        mPbStatusLoading = (ProgressBar) findViewById(R.id.pb_status_loading);
        // Spinner stays visible and content hidden until initData gets a response without an error
        // code; on network failure nothing changes.
        mPbStatusLoading.setVisibility(View.VISIBLE);
        mSvContent = findViewById(R.id.sv_content);
        mSvContent.setVisibility(View.GONE);

        reportPhotoListAdaper = new ReportPhotoListAdaper(this);
        NoScrollGridView gridView_report_photo = (NoScrollGridView) findViewById(R.id.gridView_report_photo);
        gridView_report_photo.setAdapter(reportPhotoListAdaper);


        mEtOthers = findViewById(R.id.et_others);
        // The activity is its own TextWatcher; afterTextChanged updates the character counter and
        // the submit state.
        mEtOthers.addTextChangedListener(this);
        mEtNumber = findViewById(R.id.et_number);
        mTvSubmit = findViewById(R.id.tv_submit);
        // Text is empty and no photos exist yet, so this starts the button dimmed and disabled.
        setSubmitStatus();
        // Taps within 500 ms of the last one are dropped.
        mTvSubmit.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View view) {
                // Uses the trimmed text, so whitespace-only input counts as empty and shows a
                // toast instead.
                if (mEtOthers.getText().toString().trim().length() > 0) {
                    send(ReportActivity.this, mEtOthers.getText().toString().trim());
                } else {
                    ToastUtils.getInstance().showToast(getString(R.string.import_contents));
                }
            }
        });

        mAdapter = new ReportAdapter(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
        // Starts empty; the options are filled in by initData's response.
        mAdapter.setData(new ArrayList<>());

    }


    public void initData() {
        String url = ApiUtils.getApiUserInfo("report_options");

        // A null body makes Volley send this as a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // Options are parsed and the content revealed only when showErrorCode returns false.
            if (!MySingleton.showErrorCode(this, response)) {
                mData = JSONUtil.fromJSON(response.toString(), ReportList.class);
                mAdapter.refresh(mData.getReport_options());
                mPbStatusLoading.setVisibility(View.GONE);
                mSvContent.setVisibility(View.VISIBLE);
            }

        }, error -> {
        });
        // 5000 ms timeout, up to 3 retries, backoff multiplier 1.0 so every retry keeps the same
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts trimmed characters, so "  hi " shows "2/200".
        mEtNumber.setText(String.format("%s/200", mEtOthers.getText().toString().trim().length()));
        setSubmitStatus();
    }


    /**
     * Both conditions must hold; removing the last photo or clearing the text disables submit
     * again.
     */
    public void setSubmitStatus() {
        if (mEtOthers.getText().toString().trim().length() > 0 && reportPhotoListAdaper.getImageItems().size() > 0) {
            mTvSubmit.setAlpha(1f);
            mTvSubmit.setEnabled(true);
        } else {
            mTvSubmit.setAlpha(0.5f);
            mTvSubmit.setEnabled(false);
        }
    }

    private void send(final Context context, final String content) {
        // Ignores a second call while an upload is still in progress.
        if (isSending) {
            return;
        }
        if (reportPhotoListAdaper.getImageItems().size() > 0) {
            isSending = true;
            PopLoading.getInstance().show(context);
            // The upload task is given the adapter's own list object, not a copy made here.
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(reportPhotoListAdaper.getImageItems()), new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                    isSending = false;
                    // An empty or null result is treated like having no screenshot.
                    if (fileItems != null && !fileItems.isEmpty()) {
                        String file_names = "";
                        for (UploadFile fileItem : fileItems) {
                            // Each name gets a trailing comma: files a.jpg and b.jpg give
                            // "&pics=a.jpg,b.jpg,".
                            file_names += fileItem.getFile_name() + ",";
                        }
                        file_names = "&pics=" + file_names;
                        request(context, content, file_names);
                    } else {
                        PopLoading.getInstance().hide(context);
                        ToastUtils.getInstance().showToast(context, getString(R.string.upload_screenshot));
                    }
                }

                @Override
                public void onFailure(int taskId, int failUploadFileCount, int uploadFileCount) {
                    isSending = false;
                    PopLoading.getInstance().hide(context);
                    ToastUtils.getInstance().showToast(context, getString(R.string.upload_file));
                }
            });
        } else {
            ToastUtils.getInstance().showToast(context, getString(R.string.upload_screenshot));
        }
    }


    private void request(final Context context, String content, String pics) {
        // Shows the loader again, since the upload success path did not hide it.
        PopLoading.getInstance().show(context);

        // type_id comes from the option at the selected index; content is URI-encoded. For
        // example, option id 3 and text "spam" give "&type=user&type_id=3&content=spam&to_uid=…".
        String params = "&type=user&type_id=" + mData.getReport_options().get(mAdapter.getSelectIndex()).getId() + "&content=" + Uri.encode(content) + "&to_uid=" + to_uid;
        // A null pics leaves the parameter out; send() always passes a non-null string.
        if (pics != null)
            params += pics;
        String url = ApiUtils.getApiUserReportCreate(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(context);
                // Success only when status is exactly "ok"; any other reply shows err_msg if
                // present and keeps the screen open.
                if (!response.has("status") || !response.getString("status").equals("ok")) {
                    if (response.has("err_msg") && response.getString("err_msg") != null) {
                        ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                    }
                } else {
                    ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.succeed));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> PopLoading.getInstance().hide(context));
        // No retries, so a timed-out report is not resent automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    /**
     * Inner (non-static) class, so it reads the activity's isSending and isShowCamera and calls
     * its setSubmitStatus.
     */
    public class ReportPhotoListAdaper extends BaseAdapter {
        private List<ImageItem> imageItems = new ArrayList<>();
        private Context context;
        /**
         * Cell edge in pixels: screen width minus 28dp and 24dp, split over three columns. At 1080
         * px and density 3 this is (1080 − 84 − 72) / 3 = 308.
         */
        private int size;

        public ReportPhotoListAdaper(Context context) {
            this.context = context;
            size = (OtherUtils.getScreenWidth(context) - OtherUtils.dpToPx(28) - OtherUtils.dpToPx(24)) / 3;
        }

        /**
         * Replaces the list without calling setSubmitStatus, unlike addImageItems.
         */
        public void setImageItems(List<ImageItem> icons) {
            this.imageItems = icons;
            notifyDataSetChanged();
        }

        public void addImageItems(List<ImageItem> icons) {
            this.imageItems.addAll(icons);
            setSubmitStatus();
            notifyDataSetChanged();
        }

        public List<ImageItem> getImageItems() {
            return imageItems;
        }

        /**
         * Below nine images, one extra trailing cell is the add button, so 3 images give 4 cells
         * with index 3 as the add cell. At nine images only the photos are shown.
         */
        public int getCount() {
            if (imageItems.size() >= 9) {
                return 9;
            } else {
                return imageItems.size() + 1;
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder holder;
            // New views get their holder attached as a tag in the ViewHolder constructor; recycled
            // views reuse it.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.gridview_item_photo, null);
                holder = new ViewHolder(view);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (position == imageItems.size()) {
                OtherUtils.displayDrawable(context, holder.imageview_photo, R.drawable.room_add_picture);
                holder.iv_delete.setVisibility(View.GONE);
                if (position == 9) {
                    holder.imageview_photo.setVisibility(View.GONE);
                }

                view.setOnClickListener(view1 -> {

                    if (isSending) {
                        return;
                    }
                    // Outside the idle speed-dating state, the dating is ended first and picking
                    // continues in its callback.
                    if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                        pickPhotos();
                    } else {
                        SpeedDatingConstants.endDating(context, () -> pickPhotos());
                    }
                });
            } else {
                // Reset because a recycled view may have been hidden earlier.
                holder.imageview_photo.setVisibility(View.VISIBLE);
                OtherUtils.displayImage(context, "file://" + imageItems.get(position).path, holder.imageview_photo);
                view.setOnClickListener(view1 -> {
                    Intent intent = new Intent(context, PhotoViewerActivity.class);
                    // The viewer opens at the tapped index with the full list of local photo URIs.
                    intent.putExtra("id", position);
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    intent.putExtra("flag", "dynamiclist");
                    ArrayList<String> photo_list = new ArrayList<>();
                    for (int i = 0; i < imageItems.size(); i++) {
                        photo_list.add("file://" + imageItems.get(i).path);
                    }
                    intent.putStringArrayListExtra("photo_list", photo_list);
                    context.startActivity(intent);
                });
                holder.iv_delete.setVisibility(View.VISIBLE);
                holder.iv_delete.setOnClickListener(new NoDoubleClickListener(1000) {
                    @Override
                    public void onNoDoubleClick(View view) {
                        // The position is captured at bind time; notifyDataSetChanged rebinds all
                        // cells so later items get listeners with their new positions.
                        imageItems.remove(position);
                        setSubmitStatus();
                        notifyDataSetChanged();
                    }
                });
            }
            return view;
        }

        public class ViewHolder {
            ImageView imageview_photo;
            ImageView iv_delete;

            public ViewHolder(View view) {
                imageview_photo = (ImageView) view.findViewById(R.id.imageView_photo);
                iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                // Sets the square size once, when the view is created; recycled views keep it.
                ViewGroup.LayoutParams para1 = imageview_photo.getLayoutParams();
                para1.width = size;
                para1.height = size;
                imageview_photo.setLayoutParams(para1);
                view.setTag(this);
            }
        }


        private void pickPhotos() {


            // Limits the picker to the free slots, e.g. with 4 photos chosen it allows 5 more.
            AppHelper.pickPhotos(context, 9 - imageItems.size(), isShowCamera, false, new AndroidImagePicker.OnImagePickCompleteListener() {
                @Override
                public void onImagePickComplete(List<ImageItem> items, List<Photo> remote_photos) {
                    // Goes through the activity's field, which holds this same adapter, so the new
                    // items are appended and the submit state is refreshed.
                    reportPhotoListAdaper.addImageItems(items);
                }
            });
        }

    }
}
