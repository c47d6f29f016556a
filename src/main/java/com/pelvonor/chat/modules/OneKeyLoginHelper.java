/*
 * Wraps the AuthnHelper SDK's one-tap phone-number login in a process-wide singleton. init must
 * run first: it creates the AuthnHelper from the application context and builds the auth page
 * theme. That theme covers the layouts, the number and button positions, the privacy clause links,
 * and listeners for back, login click and an unchecked agreement. The caller then registers a
 * TokenListener, and quickLogin adds window settings to the same builder, rebuilds the theme and
 * starts loginAuth with that listener. quit closes the SDK's auth page, and the page's back
 * handler also calls it.
 */
package com.pelvonor.chat.modules;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.RelativeLayout;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.BackPressedListener;
import com.cmic.sso.sdk.auth.CheckBoxListener;
import com.cmic.sso.sdk.auth.LoginClickListener;
import com.cmic.sso.sdk.auth.LoginPageInListener;
import com.cmic.sso.sdk.auth.TokenListener;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class OneKeyLoginHelper {
    private AuthnHelper mAuthnHelper;
    private AuthThemeConfig.Builder themeConfigBuilder;
    private String mAccessToken;
    private TokenListener mListener;

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and JVM
     * class initialisation ensures that happens once across threads.
     */
    private static class SingletonHolder {
        private static final OneKeyLoginHelper INSTANCE = new OneKeyLoginHelper();
    }

    public static final OneKeyLoginHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private OneKeyLoginHelper() {

    }

    /**
     * mAuthnHelper and themeConfigBuilder are set only here, so calling quickLogin before init
     * dereferences null fields. offsetX becomes the horizontal offset of the displayed phone
     * number.
     */
    public void init(final Context context, int offsetX) {

        // 是否开启 sdk log 日志调试 建议release版本关闭 【非必须】
        AuthnHelper.setDebugMode(false);
        // 通过 AuthnHelper 获取实例
        mAuthnHelper = AuthnHelper.getInstance(context.getApplicationContext());

        mAuthnHelper.setPageInListener(new LoginPageInListener() {
            @Override
            public void onLoginPageInComplete(String code, JSONObject jsonObject) {
                // Logs only when the page-in callback reports this one code; any other code is
                // ignored.
                if (code.equals("200087")) {
                    Log.d("initSDK", "page in---------------");
                }
            }
        });

        RelativeLayout rl = new RelativeLayout(context);
        RelativeLayout.LayoutParams paramsT = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                , RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(paramsT);

        // Kept in a field so quickLogin can add window settings to it and build again. The number
        // field sits at Y offset 235 and the login button at 280, with 30 margins on both sides of
        // the button.
        themeConfigBuilder = new AuthThemeConfig.Builder()
                .setStatusBar(Color.WHITE, false)
                .setAuthLayoutResID(R.layout.quick_login_empty_layout)
                .setClauseLayoutResID(R.layout.quick_login_title_layout, "iv_back_titlebar")
                .setNavTextSize(20)
                .setNavTextColor(Color.BLACK)
                .setNavColor(Color.WHITE)
                .setNumberSize(18, false)
                .setNumberColor(0xff333333)
                .setNumberOffsetX(offsetX)
                .setNumFieldOffsetY_B(235)
                .setNumFieldOffsetY(235)
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath("bg_ok_btn")
                .setLogBtnText(" ", Color.WHITE, 16, false)
                .setLogBtnOffsetY_B(280)
                .setLogBtnOffsetY(280)
                .setLogBtn(-1, 50)
                .setLogBtnMargin(30, 30)
                .setCheckTipText("")
                .setBackPressedListener(new BackPressedListener() {
                    @Override
                    public void onBackPressed() {
                        // Back on the auth page closes it through quit.
                        OneKeyLoginHelper.this.quit();
                    }
                })
                .setLogBtnClickListener(new LoginClickListener() {
                    @Override
                    public void onLoginClickStart(Context context, JSONObject jsonObject) {
                        // The loading indicator spans the SDK's login processing: it is shown at
                        // click start and hidden at completion, each time on the context the SDK
                        // supplies.
                        PopLoading.getInstance().show(context);
                    }

                    @Override
                    public void onLoginClickComplete(Context context, JSONObject jsonObject) {
                        PopLoading.getInstance().hide(context);
                    }
                })
                .setCheckBoxListener(new CheckBoxListener() {
                    @Override
                    public void onLoginClick(Context context, JSONObject jsonObject) {
                        // Called through the SDK's checkbox listener when login is tapped; it
                        // shows a toast asking the user to read and accept the agreement.
                        ToastUtils.getInstance().showToast("请阅读并同意用户协议");
                    }
                })
                .setCheckedImgPath("ic_photo_checked")
                .setUncheckedImgPath("cb_uncheck")
                .setCheckBoxImgPath("ic_photo_checked", "cb_uncheck", 16, 16)

                .setPrivacyState(false)
                .setPrivacyAlignment("登录即同意$$运营商条款$$，老来约用户协议及隐私政策并使用本机号码校验", "老来约用户协议", ApiUtils.getApiUserAgreement(), "隐私政策", ApiUtils.getApiUserPrivacyAgreement(), "", "", "", "")
                .setPrivacyText(12, 0xffa1a1c5, 0xffa1a1c5, false, true)
                .setClauseColor(0xffa1a1c5, 0xffa1a1c5)
                .setPrivacyMargin(20, 30)
                .setPrivacyOffsetY(30)
                .setPrivacyOffsetY_B(50)
                .setCheckBoxLocation(1)
                .setAppLanguageType(0)
                .setPrivacyBookSymbol(true);

        // Applies the theme at once, so the SDK has a configuration even before quickLogin
        // rebuilds it.
        mAuthnHelper.setAuthThemeConfig(themeConfigBuilder.build());

    }

    /**
     * Must be set before quickLogin, which passes the listener held at that moment to loginAuth; a
     * later call does not affect a login already started.
     */
    public void setTokenListener(TokenListener listener) {
        this.mListener = listener;
    }

    /**
     * Each call changes the shared builder and rebuilds the theme from init's settings plus the
     * window mode and theme id, then starts loginAuth, which reports its result to mListener.
     */
    public void quickLogin() {


        //1。先设置好基础的参数数据
        themeConfigBuilder.setAuthPageWindowMode(0, 0)
                .setThemeId(-1);
        // 3。将设置好的参数数据设置到mAuthnHelper 中
        mAuthnHelper.setAuthThemeConfig(themeConfigBuilder.build());
        //4。最后再调用 loginAuth接口
        mAuthnHelper.loginAuth("YOUR_APP_ID", "YOUR_APP_KEY", mListener, 1);
    }

    public void quit() {
        // The null check makes quit do nothing if init never ran.
        if (mAuthnHelper != null) {
            mAuthnHelper.quitAuthActivity();
        }
    }

}
