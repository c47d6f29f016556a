/*
 * Shows a bottom-anchored login sheet with "phone" and "wx" buttons and two agreement links, and
 * starts the flow each one leads to. The constructor inflates the layout, registers a
 * login-completion callback on the UserHelper singleton, wires clicks and sends a Volley request.
 * That request's response caches the show_captcha flags in PreferenceManager. check() later reads
 * those cached flags to decide whether the captcha step runs, so a click made before the request
 * returns uses the values stored earlier. On completion the callback hides the loading popup,
 * opens MainActivity with login extras and finishes the hosting activity.
 */
package com.pelvonor.chat.modules.widgets;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ShowCaptcha;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.PhoneLoginActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class LoginDialog extends AppCompatDialog implements View.OnClickListener {

    private BaseActivity mContext;
    /**
     * Login method recorded by the last login-button click, "phone" or "wx"; check() branches on
     * it.
     */
    private String login;

    public LoginDialog(BaseActivity context) {
        super(context, 0);
        this.mContext = context;
        // The layout is set before the window attributes and before initClickEvent, whose
        // findViewById calls need the views inflated.
        setContentView(R.layout.dialog_login);
        setWindowAttributes();
        setCallBack();
        initClickEvent();
        initData();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(attrs);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.beautyDialogAnim);
        window.setDimAmount(0.4f);
    }

    private void setCallBack() {
        UserHelper.getInstance().setOnLoginListener(new OnLoginListener() {
            @Override
            public void onComplete(boolean isNewUser, int perfectUserInfo) {
                // Runs when UserHelper reports a finished login; the isNewUser value is passed on
                // to MainActivity as an extra.
                PopLoading.getInstance().hide(mContext);
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("from", "login");
                intent.putExtra("isNewUser", isNewUser);
                intent.putExtra("startSpeedDatingActivity", true);
                // CLEAR_TOP with SINGLE_TOP removes activities above an existing MainActivity and
                // delivers this intent to it rather than creating a second one. The hosting
                // activity is then finished explicitly.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
                mContext.finish();
            }
        });
    }

    private void initClickEvent() {
        findViewById(R.id.btn_phone).setOnClickListener(this);
        findViewById(R.id.btn_wx).setOnClickListener(this);

        TextView userAgreementButton = findViewById(R.id.userAgreementButton);
        userAgreementButton.setOnClickListener(this);
        // The label is built at run time from the app name between book-title brackets, followed
        // by fixed text.
        userAgreementButton.setText("《" + getContext().getString(com.lihang.R.string.app_name) + "服务协议》");

        TextView privacyAgreementButton = findViewById(R.id.privacyAgreementButton);
        privacyAgreementButton.setText("《用户隐私政策》");
        privacyAgreementButton.setOnClickListener(this);

    }

    private void initData() {
        // Fetched when the dialog is built, so the captcha switches are usually stored before a
        // login button is pressed.
        String url = ApiUtils.getApiUserInfoBeforeLogin("show_captcha");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // A true result from showErrorCode stops processing and leaves the stored
                    // flags unchanged.
                    if (MySingleton.showErrorCode(mContext, jsonObject)) {
                        return;
                    }
                    User user = JSON.parseObject(jsonObject.toString(), User.class);
                    ShowCaptcha showCaptcha = user.getShow_captcha();
                    if (showCaptcha != null) {
                        // Each of the three flags is compared with the stored value and written
                        // only when it differs. An exception while parsing skips the remaining
                        // writes and lands in the catch below.
                        if (!PreferenceManager.getInstance().getShowCaptchaPhone().equals(showCaptcha.getPhone()))
                            PreferenceManager.getInstance().setShowCaptchaPhone(showCaptcha.getPhone());
                        if (!PreferenceManager.getInstance().getShowCaptchaQq().equals(showCaptcha.getQq()))
                            PreferenceManager.getInstance().setShowCaptchaQq(showCaptcha.getQq());
                        if (!PreferenceManager.getInstance().getShowCaptchaWx().equals(showCaptcha.getWx()))
                            PreferenceManager.getInstance().setShowCaptchaWx(showCaptcha.getWx());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        // 5000 ms initial timeout, up to 3 retries, backoff multiplier 1. Volley adds timeout ×
        // multiplier on each retry, so the attempts wait 5, 10, 20 and then 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(request);
    }




    @Override
    public void onClick(View v) {
        // Both login buttons store the chosen method in login before continuing; the two agreement
        // links each open a web page under the same fixed title.
        switch (v.getId()) {
            case R.id.btn_phone:
                login = "phone";
                //仅为其副作用调用，返回值不使用
                AppHelper.getLBRootCachePathDir();
                phoneLogin();
                break;
            case R.id.btn_wx:
                login = "wx";
                //仅为其副作用调用，返回值不使用
                AppHelper.getLBRootCachePathDir();
                check();
                break;
            case R.id.userAgreementButton:
                MyWebView.getInstance().setTitle("协议").setUrl(ApiUtils.getApiUserAgreement()).show(mContext);
                break;
            case R.id.privacyAgreementButton:
                MyWebView.getInstance().setTitle("协议").setUrl(ApiUtils.getApiUserPrivacyAgreement()).show(mContext);
                break;

        }
    }

    private void phoneLogin() {
        Intent intent = new Intent(mContext, PhoneLoginActivity.class);
        intent.putExtra("login_dialog", true);
        // The result returns to the hosting activity's onActivityResult with request code 101; the
        // extra tells the phone screen it was opened from this dialog.
        mContext.startActivityForResult(intent, 101);
    }

    private void check() {
        // Clears the three captcha result fields on UserHelper before a new attempt, so values
        // from an earlier attempt are not reused.
        UserHelper.getInstance().c_appid = "";
        UserHelper.getInstance().c_ticket = "";
        UserHelper.getInstance().c_randstr = "";
        // The captcha step runs only when the cached flag for the chosen method is exactly "1".
        // For example, "wx" with a stored "0" skips it, and "wx" with "1" shows it. A login value
        // other than "qq" or "wx" keeps show true.
        boolean show = true;
        if ("qq".equalsIgnoreCase(login)) {
            show = "1".equals(PreferenceManager.getInstance().getShowCaptchaQq());
        } else if ("wx".equalsIgnoreCase(login)) {
            show = "1".equals(PreferenceManager.getInstance().getShowCaptchaWx());
        }

        if (show) {
            showTCaptchaDialog();
        }
    }

    private void showTCaptchaDialog() {
    }
}
