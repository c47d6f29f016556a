/*
 * Shows the user's real-person verification state and lets them either start a camera liveness
 * check or upload a new avatar. On every resume, initData fetches the avatar and a state code from
 * the server, and setView then switches widget visibility and text for codes 0 to 4. The start
 * button asks for the camera permission before opening OfflineFaceLivenessActivity. The background
 * view and the photo label open the crop picker; the cropped bitmap is uploaded through
 * UploadTaskManager, and the returned file name is registered as the avatar. The field
 * real_person_state, last set from the server, decides which layout follows a successful upload.
 */
package com.pelvonor.chat.modules.face;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.listener.OnPermissionReqListener;
import com.pelvonor.chat.model.SimpleUserInfo;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 实人认证
 */
public class RealCertificationActivity extends BaseActivity {

    private TextView mTvDesc;
    private TextView mTvCentent;
    private ImageView mIvSuc;
    private TextView mTvStatus;
    private SimpleDraweeView mSdvAvatar;
    private View mViewBg;
    private TextView mTvStartAuth;
    private TextView mProfilePhoto;
    private ImageView mIvUploading;
    /**
     * Last state code read in initData. It stays 0 until the first response arrives, and the
     * avatar-upload callback reads it to pick the follow-up layout.
     */
    private int real_person_state;

    /**
     * Request code passed to startActivityForResult when the liveness screen is opened.
     */
    public static final int OFFLINE_FACE_LIVENESS_REQUEST = 100;
    /**
     * Permissions checked before the liveness screen opens; only the camera is listed.
     */
    public static final String[] permissionManifest = { Manifest.permission.CAMERA};
    private static final int RC_PERMISSION = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_certification);
        // Only binds views and listeners; the content is filled by initData from onResume, which
        // also runs after returning from the picker or the liveness screen.
        initView();
    }

    public void initView() {
        TitleBarLayout titleBarLayout = findViewById(R.id.titlebar);
        titleBarLayout.setBarTitle(getString(R.string.authentication));
        titleBarLayout.setOnBarClickListener(this);
        mViewBg = findViewById(R.id.view_bg);
        mTvDesc = findViewById(R.id.tv_desc);
        mTvCentent = findViewById(R.id.tv_centent);
        mTvStartAuth = findViewById(R.id.tv_start_auth);
        mSdvAvatar = findViewById(R.id.sdv_avatar);
        mIvSuc = findViewById(R.id.iv_suc);
        mTvStatus = findViewById(R.id.tv_status);
        mIvUploading = findViewById(R.id.iv_uploading);
        mProfilePhoto = findViewById(R.id.profile_photo);

        // All three clickable views share one listener that drops repeat taps within 1000 ms and
        // branches on the view id.
        mProfilePhoto.setOnClickListener(mNoDoubleClickListener);
        mViewBg.setOnClickListener(mNoDoubleClickListener);
        mTvStartAuth.setOnClickListener(mNoDoubleClickListener);

    }

    /**
     * Each case sets the visibility of the widgets it shows or hides, because the same views are
     * reused when the screen moves between states, for example from 4 to 2 after an upload. A code
     * outside 0 to 4 matches no case and leaves every view as it was.
     */
    public void setView(int real_person_state) {
        switch (real_person_state) {
            case 0://未进行实人认证
                mViewBg.setVisibility(View.GONE);
                mIvSuc.setVisibility(View.GONE);
                mIvUploading.setVisibility(View.GONE);
                mTvStatus.setVisibility(View.GONE);
                mProfilePhoto.setVisibility(View.VISIBLE);
                mTvStartAuth.setVisibility(View.VISIBLE);
                mTvStartAuth.setText(getString(R.string.go_authenticate_now));
                mTvDesc.setText(getString(R.string.authentication_desc));
                mTvCentent.setText(getString(R.string.authentication_explain));
                break;
            // Verified: the action views are hidden and only the success icon, the status label
            // and the description remain.
            case 1://已经过实人验证
                mViewBg.setVisibility(View.GONE);
                mIvUploading.setVisibility(View.GONE);
                mTvStartAuth.setVisibility(View.GONE);
                mTvCentent.setVisibility(View.GONE);
                mProfilePhoto.setVisibility(View.GONE);
                mIvSuc.setVisibility(View.VISIBLE);
                mTvStatus.setVisibility(View.VISIBLE);

                mTvDesc.setText(getString(R.string.authentication_suc));
                break;
            // Pending: no action views are offered, and the status label uses the audit
            // background.
            case 2://待审核

                mViewBg.setVisibility(View.GONE);
                mIvUploading.setVisibility(View.GONE);
                mTvStartAuth.setVisibility(View.GONE);
                mIvSuc.setVisibility(View.GONE);
                mProfilePhoto.setVisibility(View.GONE);
                mTvStatus.setVisibility(View.VISIBLE);
                mTvStatus.setText(getString(R.string.pending));
                mTvStatus.setBackgroundResource(R.drawable.authentication_audit_bg);
                mTvDesc.setVisibility(View.VISIBLE);
                mTvDesc.setText(getString(R.string.authentication_desc));
                mTvCentent.setVisibility(View.VISIBLE);
                mTvCentent.setText(getString(R.string.authentication_explain));
                break;
            // Failed but retryable: both the avatar re-upload views and the retry button are
            // shown.
            case 3://未通过,可以再次进行实人认证
                mIvSuc.setVisibility(View.GONE);
                mViewBg.setVisibility(View.VISIBLE);
                mProfilePhoto.setVisibility(View.VISIBLE);
                mIvUploading.setVisibility(View.VISIBLE);
                mTvStatus.setVisibility(View.VISIBLE);
                mTvStatus.setBackgroundResource(R.drawable.authentication_fail_bg);
                mTvStatus.setText(getString(R.string.fail));
                mTvStartAuth.setVisibility(View.VISIBLE);
                mTvStartAuth.setText(getString(R.string.try_again));
                mTvDesc.setText(getString(R.string.authentication_fail));
                mTvCentent.setVisibility(View.VISIBLE);
                mTvCentent.setText(getString(R.string.authentication_content));
                break;
            // Failed and needs a new avatar: the start button is hidden, so only the background
            // view leads to an upload. A successful upload from this state switches the layout to
            // 2.
            case 4://认证失败,需要重新上传头像
                mIvSuc.setVisibility(View.GONE);
                mViewBg.setVisibility(View.VISIBLE);
                mProfilePhoto.setVisibility(View.GONE);
                mIvUploading.setVisibility(View.VISIBLE);
                mTvStatus.setVisibility(View.VISIBLE);
                mTvStatus.setBackgroundResource(R.drawable.authentication_fail_bg);
                mTvStatus.setText(getString(R.string.fail));
                mTvStartAuth.setVisibility(View.GONE);
                mTvDesc.setText(getString(R.string.authentication_fail));
                mTvCentent.setVisibility(View.VISIBLE);
                mTvCentent.setText(getString(R.string.authentication_content));
                break;
        }
    }

    private void initData() {
        // Asks only for the avatar and real_person_state fields, joined by "|".
        String url = ApiUtils.getApiUserInfo("avatar|real_person_state");

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        // The response is parsed with fastjson into SimpleUserInfo. A parse
                        // failure or a null field access is caught and printed, which leaves the
                        // previous layout on screen.
                        SimpleUserInfo simpleUserInfo = JSON.parseObject(response.toString(), SimpleUserInfo.class);
                        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(simpleUserInfo.getAvatar()));
                        real_person_state = simpleUserInfo.getReal_person_state();
                        // For the pending state 2, the check request is sent before the layout is
                        // drawn. The layout itself comes from this response, not from the check.
                        if (real_person_state == 2) {
                            checkRealPerson();
                        }
                        setView(real_person_state);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {

                }
        );
        // Timeout of 5000 ms with up to 3 retries. The backoff multiplier of 1.0 keeps each
        // retry's timeout at 5000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void checkRealPerson() {
        String url = ApiUtils.authCheckRealPerson();

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                },
                error -> {

                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the state after returning from the liveness screen
        // or the image picker.
        initData();
    }

    private void permissionChecked() {
        // If permissionCheck returns true, the liveness screen opens at once. Otherwise the
        // listener's grant callback opens it, and a denial does nothing.
        boolean check = checkPermissions(this, new OnPermissionReqListener() {
            @Override
            public void onPermissionGranted() {
                toValidate();
            }

            @Override
            public void onPermissionDenied() {

            }
        });
        if (check) {
            toValidate();
        }
    }

    public static boolean checkPermissions(BaseActivity activity, OnPermissionReqListener listener) {
        // Passes 1 as the request code, with the camera-only permission list.
        return activity.permissionCheck(permissionManifest, 1, listener);
    }

    private void toValidate() {
        // The liveness result returns under code 100; the state shown afterwards comes from the
        // reload in onResume.
        startActivityForResult(new Intent(RealCertificationActivity.this, OfflineFaceLivenessActivity.class), OFFLINE_FACE_LIVENESS_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_start_auth:
                    permissionChecked();
                    break;
                case R.id.view_bg:
                case R.id.profile_photo:
                    uploadAvatar();
                    break;
            }
        }
    };

    public void uploadAvatar() {
        // The cropped bitmap is delivered to onImageCropCompleteListener below.
        AndroidImagePicker.getInstance().pickAndCrop(RealCertificationActivity.this, true, 1024, onImageCropCompleteListener);
    }

    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            // The loading popup shown here is hidden on each exit path: an empty upload result,
            // the create response, the create request's error and an upload failure.
            PopLoading.getInstance().show(RealCertificationActivity.this);

            UploadFileTask2 uploadFileTask = new UploadFileTask2(bmp);
            UploadTaskManager.getInstance().addTask(uploadFileTask, new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                    // Guards against a null or empty list, a null first item, and a missing or
                    // empty file name. Only the first item is used because a single bitmap was
                    // uploaded.
                    if (fileItems == null || fileItems.isEmpty() || fileItems.get(0) == null || fileItems.get(0).getFile_name() == null || fileItems.get(0).getFile_name().isEmpty()) {
                        PopLoading.getInstance().hide(RealCertificationActivity.this);
                        ToastUtils.getInstance().showToast(RealCertificationActivity.this, getString(R.string.upload_fail));
                        return;
                    }

                    final String fileName = fileItems.get(0).getFile_name();
                    // The file name is passed as a query fragment; for example, "a.jpg" becomes
                    // "&avatars=a.jpg".
                    String url = ApiUtils.getApiAvatarCreate("&avatars=" + fileName);
                    JsonObjectRequest request = new JsonObjectRequest(url, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(final JSONObject response) {
                                    try {
                                        PopLoading.getInstance().hide(RealCertificationActivity.this);
                                        // The avatar is applied only when showErrorCode returns
                                        // false. When it returns true, nothing further happens
                                        // here beyond the popup already being hidden.
                                        if (!MySingleton.showErrorCode(RealCertificationActivity.this, response)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PopLoading.getInstance().hide(RealCertificationActivity.this);
                                                    // Updates the in-memory user, the stored preference
                                                    // and the displayed image so that all three hold the
                                                    // same file name.
                                                    user.setAvatar(fileName);
                                                    PreferenceManager.getInstance().setUserAvatar(fileName);
                                                    mSdvAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
                                                    // A user in state 4, whose failure required a new
                                                    // avatar, is shown the pending layout 2; any other
                                                    // state shows the unverified layout 0.
                                                    // real_person_state itself is not changed here, so
                                                    // the next onResume reloads it from the server.
                                                    if (real_person_state == 4) {
                                                        setView(2);
                                                    }else {
                                                        setView(0);
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        // Any exception while applying the response is reported to
                                        // the user as an upload failure, after the popup is
                                        // hidden.
                                        e.printStackTrace();
                                        PopLoading.getInstance().hide(RealCertificationActivity.this);
                                        ToastUtils.getInstance().showToast(RealCertificationActivity.this, getString(R.string.upload_fail));
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error only hides the popup and shows no message.
                            PopLoading.getInstance().hide(RealCertificationActivity.this);
                        }
                    });
                    // The avatar-create request is queued only after the file upload has
                    // succeeded, because it needs the returned file name.
                    MySingleton.getInstance().sendRequest(request);
                }

                @Override
                public void onFailure(int taskId, int code, int progress) {
                    // An upload failure hides the popup and shows the same failure message as an
                    // empty upload result.
                    PopLoading.getInstance().hide(RealCertificationActivity.this);
                    final String tip = getString(R.string.upload_fail);
                    try {
                        ToastUtils.getInstance().showToast(RealCertificationActivity.this, tip);
                    } catch (Exception e) {
                        // The toast is retried on the UI thread.
                        runOnUiThread(() -> ToastUtils.getInstance().showToast(RealCertificationActivity.this, tip));
                    }
                }
            });

        }
    };
}
