/*
 * Avatar verification screen that switches between a verified view and an unverified or failed
 * view. onCreate reads the "is_validate" and "avatar" extras and picks the starting view. The
 * start button's own text holds the state: with "开始认证" it checks permissions and starts
 * FaceValidateActivity for a result; otherwise it opens the image picker. onActivityResult passes
 * the returned "succeed" flag to validateResult. A cropped image is uploaded with
 * UploadTaskManager, and its file name is then sent to the avatar-create API. back() sends the
 * last verification outcome to the caller, but only after a result has come back.
 */
package com.pelvonor.chat.modules.face;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AvatarAuthActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarLayout mTitleBar;

    private TextView mTvValidateTitle, mTvValidateTip, mTvUpdateAvater, mTvStartAuth, mTvCustomerService;
    private View mViewNoValidate, mViewValidateResult, mViewBottomBtn;
    private ImageView mIvValidateSignet;

    private SimpleDraweeView mSdvAvatar, mSdvUserAvatar;

    private boolean mIsValidate;//是否认证
    private boolean mIsValidateSucceed;//认证是否成功
    /**
     * Becomes true once FaceValidateActivity returns a "succeed" extra; while false, back() sets
     * no result.
     */
    private boolean doValidate;
    private String  mAvatar;

    private static final int RC_AVATAR_VALIDATE = 1;

    /**
     * All three must pass permissionCheck before the face validation screen is started.
     */
    private String[] permissionMustNeedManifest = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_avatar_auth);


        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("头像认证");
        mTitleBar.setOnBarClickListener(this);

        // A missing extra counts as not yet verified.
        mIsValidate = getIntent().getBooleanExtra("is_validate", false);
        // When absent, mAvatar stays null, and the check further down falls back to the avatar
        // stored in PreferenceManager.
        if (getIntent().hasExtra("avatar")){
            mAvatar = getIntent().getStringExtra("avatar");
        }

        // initView must run before mTvCustomerService gets its listener below, because that field
        // is only assigned there.
        initView();

        mTvStartAuth = findViewById(R.id.tv_start_auth);
        mTvUpdateAvater = findViewById(R.id.tv_update_avatar);
        mTvStartAuth.setOnClickListener(this);
        mTvUpdateAvater.setOnClickListener(this);
        mTvCustomerService.setOnClickListener(this);

        mSdvAvatar = findViewById(R.id.sdv_avatar);
        mSdvUserAvatar = findViewById(R.id.iv_user_avatar);
        if (mIsValidate) {
            mViewNoValidate.setVisibility(View.GONE);
            mViewValidateResult.setVisibility(View.VISIBLE);
            mTvValidateTitle.setText("头像认证成功");
            mTvValidateTip.setText("（人脸信息与头像相识度高，确认头像为本人）");
            mIvValidateSignet.setImageResource(R.drawable.img_invalidate_succeed);

            mViewBottomBtn.setVisibility(View.GONE);
        } else {
            mViewValidateResult.setVisibility(View.GONE);
            mViewNoValidate.setVisibility(View.VISIBLE);
            // This text is what onClick compares against to choose between validation and upload,
            // so changing it here also changes routing.
            mTvStartAuth.setText("开始认证");
            mViewBottomBtn.setVisibility(View.VISIBLE);
            mTvUpdateAvater.setVisibility(View.VISIBLE);
            mTvCustomerService.setVisibility(View.GONE);
            // Only the unverified branch fills sdv_avatar; in the verified branch that view is
            // left as the layout defines it.
            mSdvAvatar.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));
        }
        if (TextUtils.isEmpty(mAvatar)){
            mSdvUserAvatar.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));
        }else {
            mSdvUserAvatar.setImageURI(OtherUtils.getFileUrl(mAvatar));
        }
    }

    /**
     * isSucceed is stored in mIsValidateSucceed so back() can return it later. On failure the
     * start button is relabelled "更换头像", so the next tap goes to uploadAvatar instead of
     * validation, and the manual review link becomes visible.
     */
    private void validateResult(boolean isSucceed) {
        mIsValidateSucceed = isSucceed;
        if (isSucceed) {
            mViewNoValidate.setVisibility(View.GONE);
            mViewValidateResult.setVisibility(View.VISIBLE);
            mTvValidateTitle.setText("头像认证成功");
            mTvValidateTip.setText("（人脸信息与头像相识度高，确认头像为本人）");
            mIvValidateSignet.setImageResource(R.drawable.img_invalidate_succeed);
            mViewBottomBtn.setVisibility(View.GONE);
        } else {
            mTvValidateTitle.setText("抱歉，头像认证失败");
            mTvValidateTip.setText("（人脸信息与头像相识度低，请更换你的头像）");
            mViewValidateResult.setVisibility(View.VISIBLE);
            mIvValidateSignet.setImageResource(R.drawable.img_invalidate_failed);
            mViewBottomBtn.setVisibility(View.VISIBLE);
            mTvUpdateAvater.setVisibility(View.GONE);
            mTvStartAuth.setText("更换头像");
            mTvCustomerService.setVisibility(View.VISIBLE);
            mViewNoValidate.setVisibility(View.GONE);
        }


    }

    private void initView() {
        mViewNoValidate = findViewById(R.id.ll_no_validate);
        mViewValidateResult = findViewById(R.id.ll_validated_result);
        mViewBottomBtn = findViewById(R.id.ll_bottom_btn);
        mTvValidateTip = findViewById(R.id.tv_validate_tip);
        mTvValidateTitle = findViewById(R.id.tv_validate_title);
        mIvValidateSignet = findViewById(R.id.iv_validate_signet);
        mTvCustomerService = findViewById(R.id.tv_customer_service);
        mTvCustomerService.setText(Html.fromHtml("认证总是失败？<font color='#FB396F'>点我人工审核</>"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_auth:
                // The label is the only state used here: any text other than "开始认证", such as the
                // relabel set after a failure, leads to an avatar upload.
                if ("开始认证".equalsIgnoreCase(mTvStartAuth.getText().toString())) {
                    startValidate();
                } else {
                    uploadAvatar();
                }
                break;
            case R.id.tv_update_avatar:
                uploadAvatar();
                break;
            case R.id.tv_customer_service:
                requestCustomerService();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code RC_AVATAR_VALIDATE and a "succeed" extra updates the
        // screen; cancelled or extra-less returns leave it unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RC_AVATAR_VALIDATE:
                    if (data != null && data.hasExtra("succeed")) {
                        doValidate = true;
                        validateResult(data.getBooleanExtra("succeed", false));
                    }
                    break;
            }
        }
        // super is called for every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startValidate() {
        // When permissionCheck returns false, nothing is started here, and the user must tap the
        // button again.
        if (permissionCheck(permissionMustNeedManifest, 1)) {
            Intent intent = new Intent(this, FaceValidateActivity.class);
            startActivityForResult(intent, RC_AVATAR_VALIDATE);
        }
    }

    private void uploadAvatarSucceed(final String fileName){
        LogUtil.log("newAvatarUrl --> " + fileName);
        // Keeping the new name in mAvatar lets both avatar views point at the uploaded file.
        mAvatar = fileName;
        mSdvUserAvatar.setImageURI(OtherUtils.getFileUrl(fileName));
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(mAvatar));
    }

    // 裁剪头像回调函数
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(final Bitmap bmp, final float ratio) {
            PopLoading.getInstance().show(AvatarAuthActivity.this);
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                    // Only the first uploaded item is used. A null or empty list, a null first
                    // item, or a missing or empty file name all hide the loader, show a failure
                    // toast and stop before any API call.
                    if (fileItems == null || fileItems.isEmpty() || fileItems.get(0) == null || (fileItems.get(0).getFile_name() == null || fileItems.get(0).getFile_name().isEmpty())) {
                        PopLoading.getInstance().hide(AvatarAuthActivity.this);
                        ToastUtils.getInstance().showToast(AvatarAuthActivity.this,"上传文件失败");
                        return;
                    }

                    final String fileName = fileItems.get(0).getFile_name();
                    // The server is told about the avatar only after the file upload succeeds, by
                    // appending the returned name as the avatars parameter.
                    String url = ApiUtils.getApiAvatarCreate("&avatars=" + fileName);
                    JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                PopLoading.getInstance().hide(AvatarAuthActivity.this);
                                // The screen updates only when showErrorCode returns false;
                                // otherwise that call handles the error response.
                                if (!MySingleton.showErrorCode(AvatarAuthActivity.this, response)) {
                                    uploadAvatarSucceed(fileName);
                                    ToastUtils.getInstance().showToast("头像修改成功");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure only hides the loader; the views keep the old
                            // avatar and no toast is shown.
                            PopLoading.getInstance().hide(AvatarAuthActivity.this);
                        }
                    });
                    // With Volley's DefaultRetryPolicy, the 5000 ms timeout grows by the 1.0
                    // multiplier on each of up to 3 retries, giving attempts of 5, 10, 20 and 40
                    // seconds.
                    request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                    MySingleton.getInstance().getRequestQueue().add(request);
                }

                @Override
                public void onFailure(int taskId, int errorCode, int progress) {
                    PopLoading.getInstance().hide(AvatarAuthActivity.this);
                    ToastUtils.getInstance().showToast(AvatarAuthActivity.this,"图片上传失败，请重新尝试");
                }
            });
        }
    };

    // 上传头像
    private void uploadAvatar() {
        // The cropped bitmap arrives in onImageCropCompleteListener, which then runs the upload
        // chain.
        AndroidImagePicker.getInstance().pickAndCrop(this, true, 1024, onImageCropCompleteListener);
    }

    /**
     * Sends a GET to the URL from getApiUserInfo and, when showErrorCode returns false, shows the
     * manual-review-submitted toast. It is reachable only after a failed validation, since the
     * link is hidden in the other states.
     */
    private void requestCustomerService(){
        String url = ApiUtils.getApiUserInfo();
        // The loader is hidden on both the success and error paths.
        PopLoading.getInstance().setText("数据请求中...").show(this);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                PopLoading.getInstance().hide(AvatarAuthActivity.this);
                try {
                    if (!MySingleton.showErrorCode(AvatarAuthActivity.this, response)) {
                        ToastUtils.getInstance().showToast("人工审核提交成工，请等待客服操作。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                PopLoading.getInstance().hide(AvatarAuthActivity.this);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onBarBackClick() {
        back();
    }

    /**
     * Without a validation result, no setResult call is made, so the caller gets Android's default
     * cancelled result.
     */
    private void back(){
        if (doValidate){
            Intent intent = new Intent();
            intent.putExtra("succeed", mIsValidateSucceed);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
       back();
    }
}
