/*
 * Lets the user choose an avatar before the nickname step. On create it fetches the user's
 * profile, shows the current avatar and keeps its server file name in fileName. Tapping the avatar
 * opens the image picker with cropping, and the cropped bitmap is uploaded through
 * UploadTaskManager; a successful upload replaces fileName and the preview. Tapping next sends
 * fileName to the avatar-create API, and on success updates the user and saved preferences, opens
 * LoginSetNickNameActivity and finishes. fileName is the shared state: initData and the upload
 * callback write it, and setAvatar reads it.
 */
package com.pelvonor.chat.modules;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/***
 * 上传默认自定义头像页面
 */
public class UploadingAvatarActivity extends BaseActivity implements View.OnClickListener {

    private SimpleDraweeView mSdvAvatar;

    /**
     * Server file name of the avatar to submit. It comes from the fetched profile and is replaced
     * after each successful upload. setAvatar refuses to go on while it is null or empty.
     */
    String fileName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploading_avatar);
        initView();
        initData();

    }

    private void initView() {
        mSdvAvatar = findViewById(R.id.sdv_avatar);
        mSdvAvatar.setOnClickListener(this);

        findViewById(R.id.tv_next).setOnClickListener(this);
    }


    /**
     * Back presses are swallowed, so this screen can only be left through the next button after
     * the server accepts an avatar.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 获取用户信息
     */
    private void initData() {
        String url = ApiUtils.getApiUserInfo("avatar");

        JsonObjectRequest userRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // Any exception while parsing or showing the profile is printed and otherwise
                // ignored, leaving fileName unchanged. The empty error listener means network
                // failures are silent here.
                user = JSON.parseObject(response.toString(), User.class);
                fileName = user.getAvatar();
                mSdvAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
        });

        // Starts with a 5000 ms timeout and allows 3 retries. With multiplier 1.0 Volley adds the
        // current timeout on each retry, so the attempts get 5000, 10000, 20000 and 40000 ms.
        userRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(userRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sdv_avatar:
                uploadAvatar();
                break;
            case R.id.tv_next:
                setAvatar();
                break;
        }
    }

    /**
     * 设置头像
     */
    public void setAvatar() {
        // With no fetched or uploaded avatar, it shows a prompt toast and sends nothing.
        if(TextUtils.isEmpty(fileName)){
            ToastUtils.getInstance().showToast(getString(R.string.upload_acatar));
            return;
        }
        String url = ApiUtils.getApiAvatarCreate("&avatars=" + fileName);
        JsonObjectRequest avatarCreateRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    PopLoading.getInstance().hide(UploadingAvatarActivity.this);
                    // When the response carries an error code, the helper reports it and the flow
                    // stops, keeping the user on this screen.
                    if (MySingleton.showErrorCode(UploadingAvatarActivity.this, response))
                        return;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PopLoading.getInstance().hide(UploadingAvatarActivity.this);
                            // The local user and the saved preference change only after the server
                            // accepted the avatar; then the nickname step replaces this screen.
                            user.setAvatar(fileName);
                            PreferenceManager.getInstance().setUserAvatar(fileName);

                            Intent intent = new Intent(UploadingAvatarActivity.this, LoginSetNickNameActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(UploadingAvatarActivity.this);
            }
        });

        avatarCreateRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(avatarCreateRequest);

    }


    /**
     * 裁剪图片
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            // The loading popup is posted through the avatar view's message queue, so it is shown
            // on the UI thread.
            mSdvAvatar.post(() -> PopLoading.getInstance().show(UploadingAvatarActivity.this));
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int requestId, ArrayList<UploadFile> resultData) {
                    PopLoading.getInstance().hide(UploadingAvatarActivity.this);
                    // A null or empty list, a null first entry, or a null or empty file name all
                    // count as failure. Only the first returned file is used.
                    if (resultData == null || resultData.isEmpty() || resultData.get(0) == null || (resultData.get(0).getFile_name() == null || resultData.get(0).getFile_name().isEmpty())) {
                        ToastUtils.getInstance().showToast(UploadingAvatarActivity.this, getString(R.string.upload_fail));
                    } else {
                        UploadingAvatarActivity.this.fileName = resultData.get(0).getFile_name();
                        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(fileName));
                    }
                }

                @Override
                public void onFailure(int requestId, int code, int errorCode) {
                    PopLoading.getInstance().hide(UploadingAvatarActivity.this);
                    String msg = getString(R.string.upload_fail);
                    // If the first toast throws, the toast is retried on the UI thread.
                    try {
                        ToastUtils.getInstance().showToast(UploadingAvatarActivity.this, msg);
                    } catch (Exception e) {
                        runOnUiThread(() -> ToastUtils.getInstance().showToast(UploadingAvatarActivity.this, msg));
                    }
                }
            });
        }
    };

    public void uploadAvatar() {
        // Starts picking and cropping an image. The cropped bitmap is delivered to
        // onImageCropCompleteListener, which uploads it.
        AndroidImagePicker.getInstance().pickAndCrop(this, true, 1024, onImageCropCompleteListener);
    }
}
