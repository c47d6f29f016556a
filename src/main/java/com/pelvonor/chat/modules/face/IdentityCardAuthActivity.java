/*
 * Runs real-name verification. It reads the name and ID number from the launching intent, plus
 * either bank card and Alipay details or a family ID. Tapping the start button checks the camera
 * permission and opens OfflineFaceLivenessActivity for a result. The returned image path starts a
 * chain of steps: initAccessToken checks that the file exists and fetches a token, policeVerify
 * scores the face against the ID record, and only a score of 80 or more reaches commit, which
 * submits the data to the server. filePath is shared across these steps, and delete removes the
 * image once verification answers, whether it passed or not. Failures open AuthFailDialog, whose
 * buttons close this screen with RESULT_OK and extras telling the caller what to do next.
 */
package com.pelvonor.chat.modules.face;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.bdface.APIService;
import com.pelvonor.chat.bdface.AccessToken;
import com.pelvonor.chat.bdface.Config;
import com.pelvonor.chat.bdface.FaceException;
import com.pelvonor.chat.bdface.LivenessVsIdcardResult;
import com.pelvonor.chat.bdface.OnResultListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.dialog.AuthFailDialog;
import com.pelvonor.chat.customview.dialog.CommitSucDialog;
import com.pelvonor.chat.customview.dialog.CustomerServiceDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;

/**
 * 实名认证
 * */
public class IdentityCardAuthActivity extends BaseActivity implements View.OnClickListener  {

    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult only reacts to
     * this value.
     */
    private static final int RC_PERMISSION = 101;
    /**
     * Request code for the liveness screen; onActivityResult only reads data returned under this
     * value.
     */
    public static final int OFFLINE_FACE_LIVENESS_REQUEST = 100;
    private TitleBarLayout mTitleBar;
    //是否是个人认证
    private boolean mIsPersonalAuth;
    //认证姓名
    private String mName;
    //身份证号
    private String mICNumber;
    //银行卡号
    private String mBankCardNumber;
    //支付宝ID
    private String mAliPayId;
    //家族ID
    private String mFamilyId;
    /**
     * Path of the best liveness image handed back by the liveness screen. It is read by
     * initAccessToken, policeVerify and delete, and cleared to an empty string when the token step
     * fails.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identity_card_auth_activity);
        // Both init callbacks are empty, so this screen shows nothing when the face SDK starts or
        // fails to start.
        initFaceSdk();
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle(getString(R.string.real_name_auth));
        mTitleBar.setOnBarClickListener(this);
        findViewById(R.id.tv_start_auth).setOnClickListener(this);
        initDataFromIntent();
        // Initialised here with the activity; initAccessToken initialises it again with the
        // application context before the token request.
        APIService.getInstance().init(this);
    }

    //初始化人脸识别SDK
    private void initFaceSdk(){
        FaceSDKManager.getInstance().initialize(this, "laolaiyue-face-android","idl-license.face-android", new IInitCallback() {
            @Override
            public void initSuccess() {

            }

            @Override
            public void initFailure(final int errCode, final String errMsg) {
            }
        });

    }

    //获取上个页面传递过来的数据
    private void initDataFromIntent() {
        Intent intent = getIntent();
        // A missing extra counts as personal auth, so in that case the bank card and Alipay extras
        // are the ones read.
        mIsPersonalAuth = intent.getBooleanExtra("is_personal_auth",true);
        mName = intent.getStringExtra("name");
        mICNumber = intent.getStringExtra("ic_number");
        // Only one branch's fields are filled and the others stay null; commit checks the same
        // flag, so it only sends the fields filled here.
        if(mIsPersonalAuth){
            mBankCardNumber = intent.getStringExtra("bank_card_number");
            mAliPayId = intent.getStringExtra("alipay_id");
        }else {
            mFamilyId = intent.getStringExtra("family_id");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the start button starts the flow; clicks from any other view id do nothing.
        if (v.getId() == R.id.tv_start_auth) {
            permissionChecked();
        }
    }

    private void permissionChecked() {
        // Without camera permission the flow pauses for the system prompt and resumes in
        // onRequestPermissionsResult; with permission it goes straight to the liveness screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_PERMISSION);
        } else {
            toValidate();
        }
    }


    private void toValidate() {
        Intent intent = new Intent(this, OfflineFaceLivenessActivity.class);
        // This flag makes the liveness screen save its best image to a file and return the path,
        // instead of uploading the image itself.
        intent.putExtra("from", OfflineFaceLivenessActivity.FROM_NAME_AUTH);
        startActivityForResult(intent, OFFLINE_FACE_LIVENESS_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_PERMISSION) {
            // An empty grantResults array, as from a dismissed prompt, is treated the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toValidate();
            } else {
                ToastUtils.getInstance().showToast("请开启相机权限");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OFFLINE_FACE_LIVENESS_REQUEST) {
            // resultCode is not checked, so only a non-null data intent continues. If liveness
            // times out, that screen finishes without setResult, data is null, and nothing
            // happens.
            if (data != null) {
                filePath = data.getStringExtra("bestimage_path");
                initAccessToken();
            }
        }
    }

    //公安验证
    private void policeVerify() {
        // The loading popup is hidden at the start of both callbacks, before any dialog opens.
        PopLoading.getInstance().setText("公安身份核实中...").show(this);
        APIService.getInstance().policeVerify(mName,mICNumber, filePath, new OnResultListener<LivenessVsIdcardResult>() {
            @Override
            public void onResult(LivenessVsIdcardResult result) {
                PopLoading.getInstance().hide(IdentityCardAuthActivity.this);
                // A null result fails. A score of 85 passes; a score of 79.9 fails.
                if(result != null && result.getScore() >= 80){
                        // The image is deleted before the submit, so any retry needs a fresh
                        // liveness capture.
                        delete();
                        commit();
                }else {
                    delete();
                    showAuthFailDialog("失败：公安验证分数过低");
                }
            }

            @Override
            public void onError(FaceException error) {
                PopLoading.getInstance().hide(IdentityCardAuthActivity.this);
                // The image is deleted on every error before the message is chosen.
                delete();
                LogUtil.log("code --> " + error.getErrorCode());
                String alterString = "认证失败";
                // Three known codes get their own failure text; any other code keeps the generic
                // text set just above.
                switch (error.getErrorCode()){
                    case 222351:{
                        alterString = "失败：身份证号码与姓名不匹配";
                        break;
                    }
                    case 222352:
                    case 222353:{
                        alterString = "失败：身份证号码格式错误";
                        break;
                    }
                    case 222354:{
                        alterString = "失败：公安库里不存在此身份证号";
                        break;
                    }
                }
                showAuthFailDialog(alterString);
            }
        });
    }

    //初始化AccessToken
    private void initAccessToken() {
        // If the file is missing, the chain stops with a toast before any loading popup or network
        // call.
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtils.getInstance().showToast("文件不存在，请重新尝试");
            return;
        }

        PopLoading.getInstance().setText("获取token..").show(this);
        // The service is set up again with the application context, and the group id is set,
        // before the token request that depends on them.
        APIService.getInstance().init(getApplicationContext());
        APIService.getInstance().setGroupId(Config.groupID);
        APIService.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                PopLoading.getInstance().hide(IdentityCardAuthActivity.this);
                // Only a non-null result with a non-empty token moves on to verification. A null
                // result and an empty token both clear filePath and show the same toast.
                if (result != null && !TextUtils.isEmpty(result.getAccessToken())) {
                    //公安验证
                    policeVerify();
                } else if (result != null)  {
                    filePath = "";
                    showToast("在线活体token获取失败，请重新尝试");
                }else{
                    filePath = "";
                    showToast("在线活体token获取失败，请重新尝试");
                }
            }

            @Override
            public void onError(FaceException error) {
                filePath = "";
                PopLoading.getInstance().hide(IdentityCardAuthActivity.this);
                showToast("在线活体token获取失败，请重新尝试");
            }
        }, Config.apiKey, Config.secretKey);
    }

    //删除临时文件
    private void delete(){
        // The existence check skips deletion when no file exists; the boolean returned by
        // File.delete is ignored.
        File file = new File(filePath);
        if(file.exists()){
            file.delete();
        }
    }

    //提交
    private void commit(){
        PopLoading.getInstance().setText("提交中").show(this);
        String url = "";
        String params = "";
        // Each parameter starts with '&' and its value is escaped with Uri.encode. For example, a
        // name of "A B" becomes "&card_name=A%20B"; ApiUtils then joins the string to the
        // auth-create URL.
        params += "&card_name=" + Uri.encode(mName);
        params += "&card_id=" + Uri.encode(mICNumber);
        if (mIsPersonalAuth) {
            //个人补充参数
            params += "&bank_id=" + Uri.encode(mBankCardNumber);
            params += "&alipay_id=" + Uri.encode(mAliPayId);
        } else {
            //家族补充参数
            params += "&auth_type_id=" + Uri.encode(mFamilyId);
        }
        // auth_type is 1 for personal auth and 2 for family auth, matching the branch chosen
        // above.
        params += "&auth_type=" + (mIsPersonalAuth ? 1 : 2);
        url = ApiUtils.getApiAuthCreate(params);
        // A null request body makes Volley send this request as a GET.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                response -> {
                    PopLoading.getInstance().hide(this);
                    try {
                        // The only success signal is a "status" field equal to "ok"; anything else
                        // shows the server's err_msg, which is empty when that field is missing.
                        if (response.has("status") && response.getString("status").equals("ok")) {

                            if (response.has("gender")) {
                                int gender = response.optInt("gender", 0);
                                // The stored gender changes only when the server sends 1 or 2 and
                                // it differs from the saved value. For example, saved 1 and
                                // returned 2 stores 2 and resets the three flags below; a returned
                                // 0 or an equal value changes nothing.
                                if ((gender == 1 || gender == 2) && gender != PreferenceManager.getInstance().getUserGender()) {
                                    PreferenceManager.getInstance().setUserGender(gender);
                                    PreferenceManager2.getInstance().setFirstPayClose(false);
                                    PreferenceManager2.getInstance().setAvchatMask(false);
                                    PreferenceManager2.getInstance().setAvchatMaskTips(true);
                                }
                            }
                            // The cached profile is refreshed so other screens see the new auth
                            // state.
                            UserHelper.getInstance().refreshUserInfo();
                            CommitSucDialog commitSucDialog = new CommitSucDialog(this, R.style.AddBroadcastDialogStyle);
                            commitSucDialog.show();
                            commitSucDialog.bindData("认证成功");
                            commitSucDialog.setYesClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // finishAffinity closes this activity and the activities below
                                    // it in the task that share its affinity.
                                    finishAffinity();
                                    supportFinishAfterTransition();
                                }
                            });
                        } else {
                            showAuthFailDialog(response.optString("err_msg"));
                        }
                    } catch (Exception e) {
                    }
                },
                error -> {
                    MySingleton.showVolleyError(this, error);
                    PopLoading.getInstance().hide(this);
                });
        // 5-second timeout with zero retries, so a slow submission is not sent a second time.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * 认证失败弹窗
     * */
    private void showAuthFailDialog(String content){
        AuthFailDialog authFailDialog = new AuthFailDialog(this,R.style.AddBroadcastDialogStyle);
        // Both buttons return RESULT_OK with re_auth false. The customer-service button also sets
        // show_kefu true, which lets the caller tell the two choices apart.
        authFailDialog.setKeFuClick(v -> {
            Intent intent = new Intent();
            intent.putExtra("re_auth",false);
            intent.putExtra("show_kefu",true);
            setResult(RESULT_OK,intent);
            finish();
        });
        authFailDialog.setReAuthClick(v -> {
            Intent intent = new Intent();
            intent.putExtra("re_auth",false);
            setResult(RESULT_OK,intent);
            finish();
        });
        authFailDialog.show();
        authFailDialog.setTitle(content);
    }


    private void showFeedbackDialog(){
        CustomerServiceDialog customerServiceDialog = new CustomerServiceDialog(this,R.style.AddBroadcastDialogStyle);
        customerServiceDialog.show();
        customerServiceDialog.setContent("请微信扫码客服二维码进行人工认证");
    }

    /**
     * 获取用户的剩余认证次数
     * */
    private void getAuthRestTimes(){
        // Only the auth_rest_times field is requested from the user-info endpoint.
        String params = "auth_rest_times";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        if (response.has("status") && response.getString("status").equals("ok")) {
                            User user = JSONUtil.fromJSON(response,User.class);
                            if(user != null){
                                user.getAuth_rest_times();
                            }
                        }
                    } catch (Exception e) {
                    }
                },
                error -> {
                    MySingleton.showVolleyError(this, error);
                });
        // This read-only query allows 3 retries, while the submit in commit allows none.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Network callbacks may run off the main thread, so the toast is posted to the UI thread.
     */
    private void showToast(String toast) {
        runOnUiThread(() -> ToastUtils.getInstance().showToast(toast));
    }



}
