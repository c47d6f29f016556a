/*
 * Runs the login screen: it requires the agreement checkbox before any login button works, starts
 * one of three login paths, and then sends the signed-in user to a profile setup screen or to the
 * main screen. onCreate registers the shared login listener first, then the click handlers and the
 * agreement text, then starts the one-key login helper with this activity as its token listener,
 * and finally shows the agreement dialog after a delay. One-key login may ask for permissions,
 * then gets a token in onGetTokenComplete and hands it to UserHelper. WeChat login sends an auth
 * request and waits for a local broadcast, and phone login opens PhoneLoginActivity. Results that
 * reach UserHelper's listener end in onComplete, which uses permitStage to choose the next screen.
 * The loading popup is shown by several steps and hidden in onPause, in onComplete and in the
 * network callbacks.
 */
package com.pelvonor.chat.modules;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cmic.sso.sdk.auth.TokenListener;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.config.AppConstants;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.AgreementDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.listener.OnPermissionReqListener;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.receiver.WeChatLoginReceiver;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.utils.ACache;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.FileUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.timchat.pop.MessagePopService;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Also receives one-key login results through TokenListener, because onCreate passes this activity
 * to OneKeyLoginHelper.setTokenListener.
 */
public class LoginActivity extends BaseActivity implements TokenListener {
    public static final int GOOGLE_SIGN_IN = 110;
    public static final long TIME_INTERVAL = 2000L;
    /**
     * Created again on each WeChat login tap and used by sendAuthRequest, so sendAuthRequest must
     * run only after wechatLogin has set it.
     */
    private IWXAPI wxapi;
    private AnimationSet set;
    /**
     * Created lazily by registerBroadcastReceiver and unregistered in onDestroy. The null check
     * there keeps onDestroy from unregistering a receiver that was never created.
     */
    private WeChatLoginReceiver weChatLoginReceiver;
    /**
     * Cache key for the mark written by checkPermission. While the entry exists, quickLoginClick
     * skips the permission request and goes straight to quickLogin.
     */
    private static final String KEY_PERMISSION_CHECK = "key_login_permission";
    /**
     * Set by wechatLogin just before the WeChat app takes focus. onResume reads it once to show
     * the loading popup on return and then clears it. phoneLogin clears it so that returning from
     * the phone screen shows no popup.
     */
    public boolean isClick = false;
    /**
     * The permissions that checkPermission requests under request code 1.
     * onRequestPermissionsResult checks the two storage entries of this array by name.
     */
    private String[] permissionMustNeedManifest = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setNavigationBarColor(Color.BLACK);
        hideStatusBar();

        // Must run before any login can finish, because UserHelper reports the result only to the
        // listener registered here.
        setCallBack();
        initClickEvent();
        // initView assigns mCbAgreement, which showUserAgreementDialog posts on below, so initView
        // has to run before that call.
        initView();

        // Stops MessagePopService while the user is on the login screen.
        stopService(new Intent(this, MessagePopService.class));

        //初始化一键登录
        OneKeyLoginHelper.getInstance().init(this, 0);
        // Routes the helper's token results to onGetTokenComplete. onDestroy and
        // onGetTokenComplete both call quit() to release the helper.
        OneKeyLoginHelper.getInstance().setTokenListener(this);

        //弹窗提示用户同意协议
        showUserAgreementDialog();

        UserHelper.getInstance().getSetClient();
    }

    //弹窗提示用户同意协议
    private void showUserAgreementDialog() {
        // Posting on the checkbox view with a 300 ms delay opens the dialog after the view is in
        // place, not during onCreate itself.
        mCbAgreement.postDelayed(() -> {
            AgreementDialog dialog = new AgreementDialog(LoginActivity.this, R.style.AddBroadcastDialogStyle);
            dialog.show();
            dialog.setDialogClickListener(() -> {

            });
        }, 300);
    }

    /**
     * The checkbox state decides whether isCheckedAgreement lets a login start. It is set to
     * checked when the user confirms the popup in isCheckedAgreement.
     */
    private CheckBox mCbAgreement;
    private TextView mTvAgreement;

    /**
     * 用开关模拟环境切换
     */

    public RadioButton mRbGalaOnline;
    public RadioButton mRbGalaTest;
    public RadioButton mRbHansServer;
    public RadioButton mRbGalaThisLocality;

    private void initView() {
        // The environment radio group is hidden. The buttons are still found and checked from the
        // stored apiType (0 to 3) so that they reflect the current setting.
        RadioGroup switchVariateGroup = findViewById(R.id.rg_switch_for_debug);
        switchVariateGroup.setVisibility(View.GONE);
        int apiType = PreferenceManager.getInstance().getApiType();
        mRbGalaOnline = findViewById(R.id.rb_gala_online);
        mRbGalaOnline.setChecked(apiType == 0);
        mRbGalaTest = findViewById(R.id.rb_gala_test);
        mRbGalaTest.setChecked(apiType == 1);
        mRbGalaThisLocality = findViewById(R.id.rb_gala_this_locality);
        mRbGalaThisLocality.setChecked(apiType == 2);
        mRbHansServer = findViewById(R.id.rb_gala_hans_server);
        mRbHansServer.setChecked(apiType == 3);

        // Checked changes are ignored here. setApiType holds the mapping from button id to stored
        // apiType.
        switchVariateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });

        mCbAgreement = findViewById(R.id.cb_agreement);
        mTvAgreement = findViewById(R.id.tv_agreement);
        // Tapping the agreement text toggles the checkbox, so the whole line works as the checkbox
        // label.
        mTvAgreement.setOnClickListener((v) -> {
            mCbAgreement.performClick();
        });

        initAgreement();
    }

    private void initAgreement() {
        String userAgreementText = getString(R.string.user_agreement);
        String userPrivacyText = getString(R.string.privacy_agreement);
        // Builds the sentence from the login_policy format and the two agreement titles. The span
        // offsets below are searched in this final string and are not fixed numbers.
        String content = String.format(getString(R.string.login_policy), userAgreementText, userPrivacyText);
        SpannableString spannableString = new SpannableString(content);
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            /**
             * Performs the click action associated with this span.
             *
             * @param widget
             */
            @Override
            public void onClick(@NonNull View widget) {
                AppChromeActivity.showWebView(LoginActivity.this, LoginActivity.this.getString(R.string.user_agreement), ApiUtils.getApiUserAgreement());
            }

            /**
             * Makes the text without underLine.
             *
             * @param ds
             */
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#a1a1c5"));
            }
        };

        ClickableSpan userPrivacySpan = new ClickableSpan() {
            /**
             * Performs the click action associated with this span.
             *
             * @param widget
             */
            @Override
            public void onClick(@NonNull View widget) {
                AppChromeActivity.showWebView(LoginActivity.this, LoginActivity.this.getString(R.string.privacy_agreement), ApiUtils.getApiUserPrivacyAgreement());
            }

            /**
             * Makes the text without underLine.
             *
             * @param ds
             */
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#a1a1c5"));
            }
        };
        // indexOf finds the first occurrence of the title. If a translation drops the title, the
        // result is -1 and that link is skipped instead of throwing on a bad range.
        int userAgreementStartIndex = content.indexOf(userAgreementText);
        if (userAgreementStartIndex != -1) {
            spannableString.setSpan(userAgreementSpan, userAgreementStartIndex, userAgreementStartIndex + userAgreementText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int privacyAgreementStartIndex = content.indexOf(userPrivacyText);
        if (privacyAgreementStartIndex != -1) {
            spannableString.setSpan(userPrivacySpan, privacyAgreementStartIndex, privacyAgreementStartIndex + userPrivacyText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTvAgreement.setText(spannableString);//为TextView设置富文本
        // ClickableSpan.onClick only fires when the TextView has LinkMovementMethod, so without
        // this line neither agreement link opens.
        mTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());//这句话必须要有
        // A transparent highlight stops a colored block from appearing behind a link while it is
        // pressed.
        mTvAgreement.setHighlightColor(Color.TRANSPARENT);
        // Returning true consumes the long press, so the text's own long-press handling never runs
        // on this view.
        mTvAgreement.setOnLongClickListener(new View.OnLongClickListener() {
            /**
             * Called when a view has been clicked and held.
             *
             * @param v The view that was clicked and held.
             * @return true if the callback consumed the long click, false otherwise.
             */
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Maps a checked button id to the stored apiType: online 0, test 1, local 2, server 3. Any
     * other id falls back to 0, for example a click that checks nothing.
     */
    private void setApiType(int checkId) {
        int apiType;
        if (checkId == mRbGalaOnline.getId()) {
            apiType = 0;
        } else if (checkId == mRbGalaTest.getId()) {
            apiType = 1;
        } else if (checkId == mRbGalaThisLocality.getId()) {
            apiType = 2;
        } else if (checkId == R.id.rb_gala_hans_server) {
            apiType = 3;
        } else {
            apiType = 0;
        }
        PreferenceManager.getInstance().setApiType(apiType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // set is only cancelled and reset when an animation was assigned to it.
        if (set != null) {
            set.cancel();
            set.reset();
        }
        EventBus.getDefault().unregister(this);
        if (weChatLoginReceiver != null) {
            // Unregisters on the same application-context manager used in
            // registerBroadcastReceiver, because a receiver must be removed from the manager it
            // was registered with.
            LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(weChatLoginReceiver);
        }

        // Releases the one-key login helper when the screen goes away. onGetTokenComplete also
        // calls quit() once a token result arrives.
        OneKeyLoginHelper.getInstance().quit();
    }

    /**
     * Stores the flag from the last onComplete so that jump() can pass it on after the gender
     * request in onActivityResult succeeds.
     */
    private boolean mIsNewUser = false;

    private void setCallBack() {
        UserHelper.getInstance().setOnLoginListener(new OnLoginListener() {
            @Override
            public void onComplete(boolean isNewUser, int permitStage) {
                // Saves the new-user flag both app-wide and in mIsNewUser before routing. The flag
                // has to be kept because setup screens may finish the flow later.
                MyApplication.getInstance().setNewUser(isNewUser);
                mIsNewUser = isNewUser;
                PopLoading.getInstance().hide(LoginActivity.this);

				/*
                permitStage = 1：选择性别
                permitStage = 2：上传头像
                permitStage = 3：设置昵称
                permitStage = 4：设置年龄
                其他：进入主页*/
                switch (permitStage) {
                    case 1:
                        startActivity(new Intent(LoginActivity.this, GenderSelectActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(LoginActivity.this, UploadingAvatarActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(LoginActivity.this, LoginSetNickNameActivity.class));
                        break;
                    case 4:
                        Intent intent = new Intent(LoginActivity.this, LoginSetAgeActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        toMainActivity(isNewUser);
                        break;
                }
            }
        });
    }

    /**
     * Opens MainActivity with from="login" and the new-user flag, then finishes this screen so
     * back does not return to login.
     */
    private void toMainActivity(boolean isNewUser) {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.putExtra("from", "login");
        intent.putExtra("isNewUser", isNewUser);
        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already on the stack and
        // removes everything above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Entry point to the main screen once the gender request in onActivityResult succeeds. It
     * reuses the new-user flag stored by onComplete.
     */
    private void jump() {
        toMainActivity(mIsNewUser);
    }

    private void initClickEvent() {
        // The icon and the text of each method share one listener. The switch in onNoDoubleClick
        // tells them apart by view id.
        findViewById(R.id.iv_phone).setOnClickListener(mNoDoubleClickListener);
        findViewById(R.id.tv_phone).setOnClickListener(mNoDoubleClickListener);
        findViewById(R.id.tv_wechat).setOnClickListener(mNoDoubleClickListener);
        findViewById(R.id.iv_wechat).setOnClickListener(mNoDoubleClickListener);
        findViewById(R.id.tv_quick_login).setOnClickListener(mNoDoubleClickListener);
    }

    /**
     * All five login views go through this one listener built with 1000. Each branch starts its
     * login only when isCheckedAgreement returns true. When it returns false, the popup's confirm
     * button runs the same steps again.
     */
    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_quick_login:
                    if (isCheckedAgreement("quick_login")) {
                        initUmengAfterAgree();
                        quickLoginClick();
                    }
                    break;
                case R.id.iv_wechat:
                case R.id.tv_wechat:
                    if (isCheckedAgreement("wechat")) {
                        initUmengAfterAgree();
                        wechatLogin();
                    }
                    break;
                case R.id.iv_phone:
                case R.id.tv_phone:
                    if (isCheckedAgreement("phone")) {
                        initUmengAfterAgree();
                        goPhoneLogin();
                    }
                    break;

            }
        }
    };

    /**
     * 快速登陆
     */
    private void quickLoginClick() {
        // loginType records which path was started last. wechatLogin and goPhoneLogin overwrite it
        // in the same way.
        loginType = "quick_login";
        PopLoading.getInstance().show(LoginActivity.this);
        // The cached mark decides between the two paths. Without it, permissions are requested
        // first (and the mark is written); with it, the token request starts at once.
        String permissionCheck = ACache.get(LoginActivity.this).getAsString(KEY_PERMISSION_CHECK);
        if (TextUtils.isEmpty(permissionCheck)) {
            checkPermission();
        } else {
            quickLogin();
        }
    }

    /**
     * 微信快速登录
     */
    private void wechatLogin() {
        loginType = "wechat";
        // Set before the install check so that onResume shows the loading popup when focus comes
        // back from WeChat.
        isClick = true;
        try {
            // The final true asks the SDK to check the app signature. The same app id is
            // registered with the WeChat app before the auth request is sent.
            wxapi = WXAPIFactory.createWXAPI(this, AppConstants._WE_CHAT_APP_ID_, true);

            // Without WeChat installed the method shows a toast and returns before any receiver is
            // registered or request is sent.
            if (!wxapi.isWXAppInstalled()) {
                ToastUtils.getInstance().showToast(LoginActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                return;
            }
            // The receiver is registered before sendReq so that the auth code broadcast cannot
            // arrive while nothing is listening for it.
            registerBroadcastReceiver();

            wxapi.registerApp(AppConstants._WE_CHAT_APP_ID_);

            sendAuthRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for access to the user's profile. The state string is returned with
        // the response unchanged.
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        wxapi.sendReq(req);
        // Shows the popup after sendReq. onPause hides it when WeChat comes to the front, and
        // onResume shows it again on return.
        PopLoading.getInstance().setText("正在登录").show(this);
    }

    /**
     * 注册广播监听微信登录回调
     */
    public void registerBroadcastReceiver() {
        // A second tap reuses the receiver but unregisters it first, so it is never registered
        // twice and never gets the code broadcast twice.
        if (weChatLoginReceiver == null) {
            weChatLoginReceiver = new WeChatLoginReceiver(this);
        } else {
            LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(weChatLoginReceiver);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadCastAction.ACTION_LOGIN_CODE);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).registerReceiver(weChatLoginReceiver, intentFilter);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the return from WeChat sets isClick, so this re-shows the loading popup that
        // onPause hid. The flag is cleared right after so the popup is shown once.
        if (isClick)
            PopLoading.getInstance().show(LoginActivity.this);
        isClick = false;
    }

    /**
     * Time of the last back press, in milliseconds. It starts at 0, so the first press always
     * falls outside the window and only shows the toast.
     */
    private long mLastClickTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat count check ignores the auto-repeat events sent while the key is held down,
        // so holding back counts as one press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            long nowTime = System.currentTimeMillis();
            // A second back press less than 2000 ms after the previous one finishes the screen.
            // For example, presses at t=5000 and t=6500 finish it, while t=5000 and t=7200 only
            // show the toast again. Each press resets the window.
            if (nowTime - mLastClickTime < 2 * 1000) {//快速双击
                LoginActivity.this.finish();
            } else
                ToastUtils.getInstance().showToast(getString(R.string.one_more_time_will_exit));
            mLastClickTime = nowTime;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the code checkPermission passes to permissionCheck. Results for other
        // codes only reach the superclass.
        if (requestCode == 1) {
            boolean hasPermission = true;
            boolean hasReadExternalStoragePermission = true;
            boolean hasWriteExternalStoragePermission = true;

            // A denial of any permission clears hasPermission. Only the two storage permissions
            // also clear their own flag, so a denied READ_PHONE_STATE still lets the cache work
            // below run.
            for (int i = 0; i < permissions.length; i++) {

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermission = false;
                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                        hasReadExternalStoragePermission = false;
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        hasWriteExternalStoragePermission = false;
                    }
                }
            }

            // The toast uses the no_camera_permission string for any denied permission in this
            // request, whichever one it was.
            if (!hasPermission) {
                ToastUtils.getInstance().showToast(getString(R.string.no_camera_permission));
            }
            // Both storage permissions are needed to touch the cache folder. On a first install,
            // the folder's files are deleted and all resource files are downloaded again on a
            // background thread.
            if (hasReadExternalStoragePermission && hasWriteExternalStoragePermission) {
                if (PreferenceManager.getInstance().getFirstInstall()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.deleteFileNoDirectory(new File(AppHelper.getLBRootCachePathDir()));
                            ResourceHelper.getInstance().DownloadAllResourceFile();
                        }
                    }).start();
                }
            }
        }
    }


    /**
     * Starts as "default". Each login path overwrites it when it begins.
     */
    private String loginType = "default";

    /**
     * 手机号快速登录
     *
     */
    private void goPhoneLogin() {
        loginType = "phone";
        phoneLogin();
    }

    /**
     * 手机登陆
     */
    private void phoneLogin() {
        // Cleared so that onResume does not show the loading popup when the phone login screen
        // closes.
        isClick = false;
        // Opened with request code 101. onActivityResult only acts on request code 200.
        startActivityForResult(new Intent(LoginActivity.this, PhoneLoginActivity.class), 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 with RESULT_OK carries the chosen gender in the "selectedGender" extra,
        // which defaults to 0 when missing.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                PopLoading.getInstance().setText("").show(LoginActivity.this);
                int selectedGender = data.getIntExtra("selectedGender", 0);
                // Gender value 2 also records buried point "120" before the request is sent.
                if (selectedGender == 2) {
                    BuriedPointHelper.doBuriedPoint("120");
                }
                // The gender is added to the request URL as a query parameter, for example
                // "&gender=1".
                String url = ApiUtils.getApiUserSetGender("&gender=" + selectedGender);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PopLoading.getInstance().hide(LoginActivity.this);
                        // showErrorCode returns true when the response carries an error. In that
                        // case the gender is not saved and the user stays on this screen.
                        if (!MySingleton.showErrorCode(LoginActivity.this, response)) {
                            PreferenceManager.getInstance().setUserGender(selectedGender);
                            jump();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(LoginActivity.this, error);
                        PopLoading.getInstance().hide(LoginActivity.this);
                    }
                });
                // 5000 ms timeout, 0 retries and backoff 1.0, so one slow or failed request goes
                // straight to onErrorResponse.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
                MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
            }
        }
    }

    /**
     * 快速登录
     */
    private void checkPermission() {
        // Writes the mark that quickLoginClick checks, with lifetime 10*60*60 = 36000. Until it
        // expires, further quick login taps skip the permission request.
        ACache.get(LoginActivity.this).put(KEY_PERMISSION_CHECK, "checked", 10 * 60 * 60);
        // Quick login runs after grant and after denial alike. Permissions never block it. When
        // allGranted is true no callback is expected, so login starts here.
        boolean allGranted = permissionCheck(permissionMustNeedManifest, 1, new OnPermissionReqListener() {
            @Override
            public void onPermissionGranted() {
                quickLogin();
            }

            @Override
            public void onPermissionDenied() {
                quickLogin();
            }
        });
        if (allGranted) {
            quickLogin();
        }
    }

    private void quickLogin() {
        //一键登录
        PopLoading.getInstance().show(LoginActivity.this);
        // The result comes back asynchronously in onGetTokenComplete, because this activity is the
        // helper's token listener.
        OneKeyLoginHelper.getInstance().quickLogin();
    }


    @Override
    public void onGetTokenComplete(int i, JSONObject jsonObject) {
        LogUtil.log("onGetTokenComplete i --> " + jsonObject);
        // optString returns "" when the key is missing, so a result without a resultCode takes the
        // last branch and falls back to phone login.
        String resultCode = jsonObject.optString("resultCode");
        // The helper is released before the result is handled, whatever the result turns out to
        // be.
        OneKeyLoginHelper.getInstance().quit();
        // Only result code 103000 is treated as success. An empty token even with that code falls
        // back to phone login, and result code 200020 leads to nothing further.
        if (("103000").equalsIgnoreCase(resultCode)) {
            String token = jsonObject.optString("token");
            // The 100 ms post runs UserHelper.quickLogin on the main thread after this callback
            // returns. UserHelper then reports through the listener set in setCallBack.
            if (!TextUtils.isEmpty(token))
                mTvAgreement.postDelayed(() -> {
                    UserHelper.getInstance().quickLogin(LoginActivity.this, token);
                }, 100);
            else
                goPhoneLogin();
        } else if (!("200020").equalsIgnoreCase(resultCode)) {
            //跳到短信登录
            goPhoneLogin();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides any loading popup whenever the screen leaves the foreground, for example when
        // WeChat or the phone login screen opens.
        PopLoading.getInstance().hide(LoginActivity.this);
    }

    private boolean isCheckedAgreement(final String from) {
        boolean checked = mCbAgreement.isChecked();
        // When the box is unchecked, the method returns false right away and shows the popup. The
        // action only runs later, from the popup's confirm button.
        if (!checked) {
            String s = "请确认已阅读并同意《用户协议》和《隐私协议》";
            SpannableString spannableString = new SpannableString(s);
            ClickableSpan userAgreementSpan = new ClickableSpan() {
                /**
                 * Performs the click action associated with this span.
                 *
                 * @param widget
                 */
                @Override
                public void onClick(@NonNull View widget) {
                    AppChromeActivity.showWebView(LoginActivity.this, LoginActivity.this.getString(R.string.user_agreement), ApiUtils.getApiUserAgreement());
                }

                /**
                 * Makes the text without underLine.
                 *
                 * @param ds
                 */
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#2F3172"));
                }
            };

            ClickableSpan userPrivacySpan = new ClickableSpan() {
                /**
                 * Performs the click action associated with this span.
                 *
                 * @param widget
                 */
                @Override
                public void onClick(@NonNull View widget) {
                    AppChromeActivity.showWebView(LoginActivity.this, LoginActivity.this.getString(R.string.privacy_agreement), ApiUtils.getApiUserPrivacyAgreement());
                }

                /**
                 * Makes the text without underLine.
                 *
                 * @param ds
                 */
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#2F3172"));
                }
            };
            // The offsets fit this fixed string exactly. 9 to 15 covers 《用户协议》 and 16 to 22 covers
            // 《隐私协议》, so any edit to the text must move them.
            spannableString.setSpan(userAgreementSpan, 9, 15, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(userPrivacySpan, 16, 22, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setText(spannableString).
                    setYesText(getString(R.string.has_read_and_agree)).setNoText(getString(R.string.cancel)).
                    setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming checks the box for the caller, so the next tap passes
                            // isCheckedAgreement directly.
                            mCbAgreement.setChecked(true);
                            initUmengAfterAgree();
                            // Runs the same steps the click branch would have run. The action is
                            // called directly, so the agreement check is not repeated here.
                            switch (from) {
                                case "quick_login":
                                    quickLoginClick();
                                    break;
                                case "wechat":
                                    wechatLogin();
                                    break;
                                case "phone":
                                    goPhoneLogin();
                                    break;
                            }

                        }
                    }).show(LoginActivity.this);
        }
        // Returns the state from before the popup. Callers that get false must not start a login
        // themselves, because the confirm button already does.
        return checked;
    }

    /**
     * 初始化umeng 需要在用户同意隐私协议后再初始化，不能提前
     */
    private void initUmengAfterAgree() {

        // Runs on every login tap that passes the agreement check and on each popup confirmation,
        // so it may be called more than once in one session.
        UMConfigure.init(LoginActivity.this, AppConstants._UM_APP_KEY_, MyApplication.CHANNEL_NAME, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");

    }

    /**
     * Shows a retry toast whenever a dialog it is attached to is cancelled.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ToastUtils.getInstance().showToast(LoginActivity.this, "安全验证未通过，或被取消，请重试");
        }
    };
}
