/*
 * Collects a report reason and up to nine local photos in a full-screen dialog, then sends them to
 * the report-create API. A caller sets type, type_id, to_uid and the camera option on the shared
 * instance with chained setters, then calls show. The yes button runs send. If photos were picked,
 * send uploads them first through UploadTaskManager and passes the returned file names on to
 * request; otherwise it calls request directly. The inner adapter owns the picked ImageItem list
 * that the upload reads. The isSending flag, shared by the upload path and the adapter's add tile,
 * blocks a second upload and any new picking while one is running.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Only one instance is handed out through getInstance, so type, type_id, to_uid and the camera
 * option keep their values from one report to the next until a setter overwrites them.
 */
public class PopReportView {

    private static PopReportView _instance = null;
    private Dialog win;
    private EditText editText;
    /**
     * Set to true when a photo upload starts and back to false in either upload callback; show
     * also clears it.
     */
    private boolean isSending = false;
    private String type;
    private String type_id;
    private String to_uid;
    private NoScrollGridView gridView_report_photo;
    private ReportPhotoListAdaper reportPhotoListAdaper;
    /**
     * Forwarded to AppHelper.pickPhotos by the adapter; it stays true unless a caller changes it.
     */
    private boolean isShowCamera = true;

    public static PopReportView getInstance() {
        if (_instance == null) {
            _instance = new PopReportView();
        }
        return _instance;
    }

    public PopReportView setType(String type) {
        this.type = type;
        return this;
    }

    public PopReportView setShowCamera(boolean isShowCamera) {
        this.isShowCamera = isShowCamera;
        return this;
    }

    public PopReportView setType_id(String type_id) {
        this.type_id = type_id;
        return this;
    }

    public PopReportView setTo_uid(String to_uid) {
        this.to_uid = to_uid;
        return this;
    }

    public void show(final Context context) {

        // If a dialog already exists and the context is a live Activity, the old dialog is
        // dismissed and dropped, so the block below builds a fresh one. That also discards any
        // typed reason and picked photos. With a finishing or non-Activity context the old dialog
        // is kept and reused.
        if (win != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            if (win != null && win.getContext() != null) {
                win.dismiss();
                win = null;
            }
        }
        if (win == null) {


            ViewGroup customView = (ViewGroup) LayoutInflater.from(context)
                    .inflate(R.layout.customview_popreport_view, null);
            win = new Dialog(context, R.style.Dialog_Fullscreen);
            // The transparent window background leaves all visible drawing to the inflated layout.
            win.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.setContentView(customView);
            win.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            editText = (EditText) win.findViewById(com.lihang.R.id.content);
            win.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send(context);
                }
            });
            win.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                }
            });

            // A new adapter is made for each new dialog, so the photo list starts empty.
            reportPhotoListAdaper = new ReportPhotoListAdaper(context);
            gridView_report_photo = win.findViewById(R.id.gridView_report_photo);
            gridView_report_photo.setAdapter(reportPhotoListAdaper);
        }

        // Reset on every show so the yes button and the add tile are usable again even if an
        // earlier dialog was left mid-upload.
        isSending = false;
        // For a non-Activity or finishing context the dialog is still built but not shown.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            if (!win.isShowing())
                win.show();
        }
    }

    private void send(Context context) {

        String content = ((EditText) win.findViewById(com.lihang.R.id.content)).getText().toString();
        // An empty reason shows a toast and stops here, so no request is made.
        if (content.length() == 0 || content.isEmpty()) {
            ToastUtils.getInstance().showToast(context, "请填写一个举报原因");
            return;
        }

        // The grid shows an add tile until nine photos are picked, so more than one child means at
        // least one photo. For example, two photos give three cells and take the upload path. No
        // photos give a single cell and go straight to request with null pics.
        if (gridView_report_photo.getChildCount() > 1) {
            send(context, content);
        } else {
            request(context, content, null);
        }
    }

    private void request(final Context context, String content, String pics) {

        PopLoading.getInstance().setText("处理中").show(context);
        // Only content is URL-encoded. When pics is present it is appended as an already built
        // "&pics=..." fragment.
        String data = "&type=" + type + "&type_id=" + type_id + "&content=" + Uri.encode(content) + "&to_uid=" + to_uid;
        if (pics != null) {
            data += pics;
        }
        String url = ApiUtils.getApiUserReportCreate(data);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jsonObject) {
                        try {
                            PopLoading.getInstance().hide(context);
                            // On status "ok" a success toast is shown and the dialog is dismissed
                            // and nulled, so the next show builds a clean one. Otherwise err_msg
                            // is shown if the response has it, and a response with neither key
                            // shows nothing.
                            if (jsonObject.has("status")
                                    && jsonObject.getString("status").equals("ok")) {
                                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.succeed));
                                if (win != null && win.isShowing() && !((Activity) context).isFinishing()) {
                                    win.dismiss();
                                    win = null;
                                }
                            } else if (jsonObject.has("err_msg") && jsonObject.getString("err_msg") != null) {
                                ToastUtils.getInstance().showToast(context, jsonObject.getString("err_msg"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network errors and timeouts only hide the loading view. The dialog stays
                        // open with its text and photos so the user can press yes again.
                        PopLoading.getInstance().hide(context);
                    }
                });
        // 5000 ms timeout and no retries, so each send creates at most one report.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);

    }

    private void send(final Context context, final String content) {
        // While an upload is running, a second press only shows a toast.
        if (isSending) {
            ToastUtils.getInstance().showToast(context, "正在上传文件，不可重复操作");
            return;
        }

        isSending = true;
        PopLoading.getInstance().setText("正在发布").show(context);
        // The task uploads the adapter's current ImageItem list. The report itself is sent only
        // from onSuccess, once file names are known.
        UploadTaskManager.getInstance().addTask(new UploadFileTask2(reportPhotoListAdaper.getImageItems()), new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                isSending = false;
                if (fileItems != null && !fileItems.isEmpty()) {
                    // File names are joined with a trailing comma. For example, uploaded files
                    // a.jpg and b.jpg give "&pics=a.jpg,b.jpg,".
                    String file_names = "";
                    for (UploadFile file : fileItems) {
                        file_names += file.getFile_name() + ",";
                    }
                    file_names = "&pics=" + file_names;
                    request(context, content, file_names);
                } else {
                    // A success callback with no files is treated as a failed upload, and no
                    // report is sent.
                    PopLoading.getInstance().hide(context);
                    ToastUtils.getInstance().showToast(context, "上传文件失败");
                }
            }

            @Override
            public void onFailure(int taskId, int completeCount, int errorCode) {
                // Clearing the flag lets the user retry with the same photos, since the adapter
                // list is left untouched.
                isSending = false;
                PopLoading.getInstance().hide(context);
                ToastUtils.getInstance().showToast(context, "图片上传失败，请重新尝试");
            }
        });

    }

    /**
     * Backs the photo grid with one cell per picked image plus a trailing add tile, up to nine
     * cells in total.
     */
    public class ReportPhotoListAdaper extends BaseAdapter {
        private Context context;
        private List<ImageItem> imageItems = new ArrayList<>();
        private int size;

        public ReportPhotoListAdaper(Context context) {
            this.context = context;
            int width = OtherUtils.getScreenWidth(context);
            // Four square cells fit per row after the horizontal spacing is taken off. For
            // example, on a 1080 px screen where dpToPx(28) is 84 and dpToPx(24) is 72, each cell
            // is (1080 - 84 - 72) / 4 = 231 px.
            size = (width - OtherUtils.dpToPx(28) - OtherUtils.dpToPx(24)) / 4;
        }

        public void setImageItems(List<ImageItem> imageItems) {
            // Replaces the list reference itself, so later additions go into the caller's list.
            this.imageItems = imageItems;
            notifyDataSetChanged();
        }

        public void addImageItems(List<ImageItem> imageItems) {
            this.imageItems.addAll(imageItems);
            notifyDataSetChanged();
        }

        public List<ImageItem> getImageItems() {
            return imageItems;
        }

        @Override
        public int getCount() {
            // The extra cell is the add tile. For example, 3 photos give 4 cells, 8 photos give 9
            // cells with the tile last, and 9 photos give 9 photo cells and no tile.
            return imageItems.size() >= 9 ? 9 : imageItems.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_photo, null);
                viewHolder = new ViewHolder(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The cell just after the last photo is the add tile.
            if (position == imageItems.size()) {
                OtherUtils.displayDrawable(context, viewHolder.imageview_photo, R.drawable.room_add_picture);
                if (position == 9) {
                    viewHolder.imageview_photo.setVisibility(View.GONE);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSending) {
                            return;
                        }
                        // Photos are picked at once only when no speed dating is running.
                        // Otherwise the dating is ended first, and picking starts only from the
                        // success callback.
                        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                            pickPhotos();
                        } else
                            SpeedDatingConstants.endDating(context, new SpeedDatingCallBack() {
                                @Override
                                public void endDatingSuccess() {
                                    pickPhotos();
                                }
                            });
                    }
                });
            } else {
                viewHolder.imageview_photo.setVisibility(View.VISIBLE);
                OtherUtils.displayImage(context, "file://" + imageItems.get(position).path, viewHolder.imageview_photo);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PhotoViewerActivity.class);
                        // The viewer receives the tapped position as "id" together with the full
                        // list of photo paths, so it can open on that photo.
                        intent.putExtra("id", position);
                        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                        intent.putExtra("flag", "dynamiclist");
                        ArrayList<String> photo_list = new ArrayList<String>();
                        for (int i = 0; i < imageItems.size(); i++) {
                            photo_list.add("file://" + imageItems.get(i).path);
                        }
                        intent.putStringArrayListExtra("photo_list", photo_list);
                        context.startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        public class ViewHolder {
            ImageView imageview_photo;

            /**
             * Sizes the image as a cell-sized square and stores itself as the view's tag, so a
             * recycled view skips the lookup.
             */
            public ViewHolder(View view) {
                imageview_photo = (ImageView) view.findViewById(R.id.imageView_photo);
                ViewGroup.LayoutParams layoutParams = imageview_photo.getLayoutParams();
                layoutParams.width = size;
                layoutParams.height = size;
                imageview_photo.setLayoutParams(layoutParams);
                view.setTag(this);
            }
        }

        private void pickPhotos() {
            // Only the remaining slots are offered. For example, with 3 photos picked, up to 6
            // more can be chosen, and the results are appended to the list.
            AppHelper.pickPhotos(context, (9 - imageItems.size()), isShowCamera, false, new AndroidImagePicker.OnImagePickCompleteListener() {
                @Override
                public void onImagePickComplete(List<ImageItem> items, List<Photo> remote_photos) {
                    reportPhotoListAdaper.addImageItems(items);
                }
            });
        }
    }

}
