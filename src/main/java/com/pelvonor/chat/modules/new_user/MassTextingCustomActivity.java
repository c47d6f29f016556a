/*
 * Screen listing quick-message (accost) settings, each a video, photo or voice item, with a title
 * showing how many are set out of 3. initView builds the list adapter and its callbacks, and
 * initData runs on every onResume to fetch the settings with Volley, refresh the list and recount.
 * Tapping an item opens an editor for an existing setting, or a picker or upload flow for an empty
 * one. Deleting asks for confirmation, posts the request and reloads. Voice files are downloaded
 * into a local cache before they play through the shared MediaUtil player, which onStop halts.
 */
package com.pelvonor.chat.modules.new_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.ArrayMap;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.pelvonor.chat.modules.new_user.adapter.AccostInfoAdapter;
import com.pelvonor.chat.modules.new_user.model.AccostInfoModel;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.utils.FileUtil;
import com.tencent.qcloud.timchat.utils.MediaUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class MassTextingCustomActivity extends BaseActivity {
    /**
     * Created in initView, which runs from onCreate; onStop and the network callbacks depend on
     * that having happened.
     */
    public AccostInfoAdapter mAdapter;
    public TitleBarLayout mTitle_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mass_texting_custom);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up settings changed on the edit or voice screens
        // launched from here once the user returns.
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the adapter's playing flag and stops the shared player, so audio does not keep
        // going after the screen is hidden.
        mAdapter.setIsPlayVoice(false);
        MediaUtil.getInstance().stop();
    }

    private void initView() {
        mTitle_bar = findViewById(R.id.title_bar);
        // Shows (0/3) until initData replaces it with the real count.
        mTitle_bar.setBarTitle(String.format("%s (%s/3)", getString(R.string.quick_messages), 0));
        mTitle_bar.setOnBarClickListener(this);
        RecyclerView mRecyclerView = findViewById(R.id.rc_custom);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter = new AccostInfoAdapter(this));
        mAdapter.setOnClickItemListener(new AccostInfoAdapter.OnClickItemListener() {
            @Override
            public void onClickItem(String type, AccostInfoModel.AccostItem item) {
                // The extras sent by each branch mark "1" as video, "2" as photo and "3" as voice.
                // A setting_id above 0 marks a saved setting, which is opened for editing with its
                // data; otherwise a new item is picked or recorded.
                switch (type) {
                    case "1":
                        if (item.getSetting_id() > 0) {
                            VideoItem videoItem = new VideoItem();
                            videoItem.thumb = item.getCover_filename();
                            videoItem.path = item.getFilename();
                            videoItem.duration = item.getLength();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("video", videoItem);
                            bundle.putSerializable("content", item.getContent());
                            bundle.putSerializable("setting_id", item.getSetting_id());
                            bundle.putString("type", "video");
                            Intent intent = new Intent(MassTextingCustomActivity.this, MassTextingEditActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // The picker opens on the application's top activity; the first picked
                            // video goes to the preview screen in mass-texting mode.
                            AndroidImagePicker.getInstance().pickSingleVideo((Activity) MyApplication.getInstance().getTopAct(), (items, remotePhotos) -> {
                                VideoItem videoItem = (VideoItem) items.get(0);
                                CommonSelectedVideoPreviewActivity.startForMassTexting(MassTextingCustomActivity.this, videoItem, false, false);
                            });
                        }
                        break;
                    case "2":
                        if (item.getSetting_id() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("photo", item.getFilename());
                            bundle.putString("type", "photo");
                            bundle.putSerializable("content", item.getContent());
                            bundle.putSerializable("setting_id", item.getSetting_id());
                            Intent intent = new Intent(MassTextingCustomActivity.this, MassTextingEditActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // For a new photo, the flow continues in onImageCropCompleteListener
                            // once cropping ends.
                            selectPhoto();
                        }
                        break;
                    case "3":
                        if (item.getSetting_id() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("voice", item.getFilename());
                            bundle.putString("type", "voice");
                            bundle.putSerializable("content", item.getContent());
                            bundle.putSerializable("setting_id", item.getSetting_id());
                            bundle.putSerializable("length", item.getLength());
                            Intent intent = new Intent(MassTextingCustomActivity.this, UploadTheVoiceActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // Opened with no extras, so the voice screen receives no setting_id.
                            startActivity(new Intent(MassTextingCustomActivity.this, UploadTheVoiceActivity.class));
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onClickDeleteItem(int setting_id) {
                PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                        .setText(getString(R.string.delete_accost_tip))
                        .setNoText(getString(R.string.cancel))
                        .setYesText(getString(R.string.comfrim))
                        .setYesClickListener(new NoDoubleClickListener(500) {
                            @Override
                            public void onNoDoubleClick(View v) {
                                // The delete request is sent only after the confirm button is
                                // pressed.
                                deleteAccostSetting(setting_id);
                            }
                        }).show(MassTextingCustomActivity.this);
            }

            @Override
            public void onClickPlayVoice(boolean play_status, String voice_path) {
                // play_status true means this item is already playing, so the tap stops it;
                // otherwise the voice is fetched if needed and played.
                if (play_status) {
                    MediaUtil.getInstance().stop();
                } else {
                    playVoice(voice_path);
                }
            }
        });
    }

    private void initData() {
        String url = ApiUtils.getAccostSetting();
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The count of entries with setting_id above 0 becomes the title's numerator; for
                // example, ids 5, 0 and 8 give set_count 2 and a title ending in (2/3).
                AccostInfoModel accostInfoModel = JSONUtil.fromJSON(response, AccostInfoModel.class);
                List<AccostInfoModel.AccostItem> list = accostInfoModel.getInfo();
                mAdapter.refresh(list);
                int set_count = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getSetting_id() > 0) {
                        set_count++;
                    }
                }
                mTitle_bar.setBarTitle(String.format("%s (%s/3)", getString(R.string.quick_messages), set_count));
            }
        }, error -> {
            // On failure only the loading popup is hidden; the list and title keep their previous
            // values.
            error.printStackTrace();
            PopLoading.getInstance().hide(MassTextingCustomActivity.this);
        });
        // Volley retries up to 3 more times, starting at a 5000 ms timeout that grows by the
        // multiplier 1 on each retry: 5000, 10000, 20000, then 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void deleteAccostSetting(int setting_id) {
        Map<String, String> params = new ArrayMap<>();
        params.put("setting_id", String.valueOf(setting_id));
        String url = ApiUtils.deleteAccostSetting();
        NormalPostRequest NormalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // showErrorCode returns true when the response carries an error. The list is
                // reloaded only on success, so the list and title count reflect the deletion.
                boolean isError = MySingleton.showErrorCode(MassTextingCustomActivity.this, response);
                if (!isError) {
                    initData();
                }
            }
        }, error -> {
            error.printStackTrace();
            PopLoading.getInstance().hide(MassTextingCustomActivity.this);
        }, params);
        NormalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(NormalPostRequest);
    }

    private void playVoice(String url) {
        // A null path shows a failure toast, while an empty one returns silently.
        if (url == null) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, getString(R.string.fail));
            return;
        }
        if (url.equals("")) {
            return;
        }
        // The cache name is the last path segment. Paths with fewer than four segments are
        // ignored: "x/y/z/a.amr" splits into 4 parts and plays, but "voice/a.amr" gives 2 and
        // returns.
        String[] best_voice_filename_array = url.split("/");
        if (best_voice_filename_array.length < 4) {
            return;
        }
        String voice_name = best_voice_filename_array[best_voice_filename_array.length - 1];
        final String voice_name_path = FileUtil.getCacheFilePath(voice_name);
        File f = new File(voice_name_path);
        // The cache is keyed by file name alone, so two URLs ending in the same name share one
        // local file.
        if (f.exists()) {
            playLocalVoice(voice_name_path);
        } else {
            // Rebuilds the download URL from the part of the path after the host name.
            url = OtherUtils.getFullImgFileNameUrl(OtherUtils.getUrlAfterHostName(url));
            OkHttpUtils.get()
                    .url(url)
                    .build()
                    .execute(new FileCallBack(FileUtil.getCache(), voice_name) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.getInstance().showToastBottom(MyApplication.applicationContext.getString(R.string.net_error));
                        }

                        @Override
                        public void onResponse(File file, int id) {
                            playLocalVoice(voice_name_path);
                        }
                    });
        }
    }

    private void playLocalVoice(final String filePath) {
        try {
            // Playback starts before the listener is attached. The listener's onStop resets the
            // adapter's playing flag, so the item shows as stopped when the clip ends or is
            // stopped.
            MediaUtil.getInstance().play(filePath);
            MediaUtil.getInstance().setEventListener(new MediaUtil.EventListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {
                    mAdapter.setIsPlayVoice(false);
                }
            });
        } catch (Exception e) {
            // Playback errors are only printed, so a failed play leaves no message for the user.
            e.printStackTrace();
        }
    }

    /**
     * Runs after the picker returns a cropped photo. It uploads the bitmap under a loading popup
     * and, on success, opens the editor with the uploaded file name and no setting_id, unlike the
     * edit branch in onClickItem.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = (bmp, path) -> {//裁切后处理
        PopLoading.getInstance().show(MassTextingCustomActivity.this);
        UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
            @Override
            public void onSuccess(int tag, ArrayList<UploadFile> uploadFiles) {
                PopLoading.getInstance().hide(MassTextingCustomActivity.this);
                // A missing list, a null first entry, or a null or empty file name all count as a
                // failed upload.
                if (uploadFiles == null || uploadFiles.isEmpty() || uploadFiles.get(0) == null || (uploadFiles.get(0).getFile_name() == null || uploadFiles.get(0).getFile_name().isEmpty())) {
                    ToastUtils.getInstance().showToast(MassTextingCustomActivity.this, getString(R.string.upload_fail));
                    return;
                }
                String file_path = uploadFiles.get(0).getFile_name();
                Bundle bundle = new Bundle();
                bundle.putSerializable("photo", file_path);
                bundle.putString("type", "photo");
                Intent intent = new Intent(MassTextingCustomActivity.this, MassTextingEditActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onFailure(int one, int two, int three) {
                PopLoading.getInstance().hide(MassTextingCustomActivity.this);
                String errorStr = getString(R.string.upload_fail);
                // If the toast throws because the callback thread has no Looper, it is shown
                // again on the UI thread.
                try {
                    ToastUtils.getInstance().showToast(MassTextingCustomActivity.this, errorStr);
                } catch (Exception e) {
                    runOnUiThread(() -> ToastUtils.getInstance().showToast(MassTextingCustomActivity.this, errorStr));
                }
            }
        });
    };

    /**
     * 选择照片
     */
    public void selectPhoto() {
        // The cropped result is delivered to onImageCropCompleteListener, which uploads it.
        AndroidImagePicker.getInstance().pickAndCrop(MassTextingCustomActivity.this, true, 1024, onImageCropCompleteListener);
    }
}
