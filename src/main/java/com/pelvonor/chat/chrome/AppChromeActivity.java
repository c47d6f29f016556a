/*
 * Shows a URL in a WebView with a title bar, a progress bar and a JavaScript bridge named APPJs;
 * showWebView starts it with the title, URL and an optional Referer value as intent extras.
 * onCreate reads the extras, sets up the agree button and title bar, then configures the WebView
 * and loads the page. If the privacy agreement page finishes loading before the user has agreed, a
 * Handler ticks a 15-second countdown and then enables the agree button. Tapping it records
 * consent, initialises UMConfigure and closes. On every resume after the first, the page's
 * onActResume JavaScript function is called.
 */
package com.pelvonor.chat.chrome;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.AppConstants;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.utils.OtherUtils;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AppChromeActivity extends BaseActivity {


    /**
     * Request codes checked in onActivityResult; a RESULT_OK for either one reloads the page.
     */
    public static final int RC_UPLOAD_AVATAR = 0x01;
    public static final int RC_AUTH = 0x02;


    private FrameLayout mFlWebViewContainer;
    private TitleBarLayout mTitlBarLayout;

    private WebView mWebView;
    private String mTitle, mUrl;
    /**
     * Despite its name, this is sent as the value of a single Referer header; an empty string
     * means no extra header is sent.
     */
    private String additionalHttpHeaders = "";
    private LKJSObject jsObect;
    /**
     * Stays true until the first onResume, so the resume that follows creation does not call
     * onActResume.
     */
    private boolean mIsInit = true;


    private static final String READ_COUNT_DOWN_FORMAT = "阅读并同意（%ds）";
    private static final int COUNT_DOWN_FROM = 15;
    /**
     * Decremented once per Handler tick, from 15 down to 0; it is never reset, so the countdown
     * resumes where it stopped if the page loads again.
     */
    private int mCurrentCountDown = COUNT_DOWN_FROM;

    private MyHandler mMyHandler;
    private TextView mTvAgree;

    private ProgressBar mProgressBar;  //进度条控件


    public static void showWebView(Context context, String title, String url) {
        // The empty Referer value makes the page load without extra headers.
        showWebView(context, title, url, "");
    }

    public static void showWebView(Context context, String title, String url, String additionalHttpHeaders) {
        Intent intent = new Intent(context, AppChromeActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("header", additionalHttpHeaders);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_chrome);
        mIsInit = true;
        // Must run before the agree button and title bar are set up, because both read mUrl and
        // mTitle.
        getDataFromIntent();

        mProgressBar = findViewById(R.id.progressbar);

        mMyHandler = new MyHandler(this);


        //  同意按钮
        mTvAgree = findViewById(R.id.tv_agree);
        // The button starts disabled and translucent with a 15-second label; the countdown only
        // starts once the page reports 100% progress.
        if(isShowAgreeButton()) {
            mTvAgree.setAlpha(0.6f);
            mTvAgree.setText(String.format(READ_COUNT_DOWN_FORMAT, COUNT_DOWN_FROM));
            mTvAgree.setEnabled(false);
        } else {
            mTvAgree.setVisibility(View.GONE);
        }
        // Consent is stored and UMConfigure is initialised only on the first agreement; the screen
        // closes in every case.
        mTvAgree.setOnClickListener(v -> {
            if(!PreferenceManager.getInstance().isAgreeToPrivateAgreement()) {
                PreferenceManager.getInstance().setAgreeToPrivateAgreement(true);
                UMConfigure.init(this, AppConstants._UM_APP_KEY_, MyApplication.CHANNEL_NAME, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
            }
            finish();
        });


        mFlWebViewContainer = findViewById(R.id.fl_webview_container);
        mTitlBarLayout = findViewById(R.id.titlebar);
        mTitlBarLayout.setBarTitle(mTitle);
        mTitlBarLayout.setOnBarClickListener(this);
        // The right-hand text acts as a refresh control that is handled in onBarRightTextClick.
        mTitlBarLayout.setBarRightText(getString(R.string.refresh));
        mTitlBarLayout.setRightTextColor(R.color.common_light_gray);
        initWebView();
    }

    /**
     * For example, a URL containing agreement/privacy gives true until consent is stored, and
     * false afterwards. It is rechecked at every load completion, so the countdown stops being
     * rescheduled once the user has agreed.
     */
    private boolean isShowAgreeButton() {
        if(PreferenceManager.getInstance().isAgreeToPrivateAgreement()) {
            return false;
        }
        return mUrl != null && mUrl.contains("agreement/privacy");
    }


    @Override
    public void onBarRightTextClick() {
        // If the page bridge has set executeFunc, that string is loaded as a URL, typically a
        // javascript: call, instead of reloading the page.
        if (TextUtils.isEmpty(getExecuteFunc())) {
            mWebView.reload();
        } else {
            mWebView.loadUrl(getExecuteFunc());
        }
    }

    public void refresh() {
        // The reload is posted to the UI thread so that this method can be called from other
        // threads. The null check covers calls that arrive after onDestroy.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.reload();
                }
            }
        });
    }

    /**
     * The title bar exists only after onCreate, hence the null guards in this setter and the other
     * bar setters.
     */
    public void setBarTitle(String title) {
        if (mTitlBarLayout != null) {
            mTitlBarLayout.setBarTitle(title);
        }
    }

    public void setBarRightText(String rightText) {
        if (mTitlBarLayout != null) {
            mTitlBarLayout.setBarRightText(rightText);
        }
    }

    /**
     * Loads the original mUrl again rather than the current page, and resends the Referer header
     * if one was given.
     */
    public void doReload() {
        if (!additionalHttpHeaders.isEmpty()) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", additionalHttpHeaders);
            mWebView.loadUrl(mUrl, headers);
        } else {
            mWebView.loadUrl(mUrl);
        }
    }

    private void initWebView() {
        mWebView = findViewById(R.id.webview);
        webViewSetting();
    }

    private void webViewSetting() {
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        // Caching is turned off, so every load fetches the page again.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Starts from a blank document; the real URL is loaded at the end of this method.
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);
                // Any load that reaches 100 hides the bar. removeMessages(1) drops any pending
                // tick, so repeated completions never run two countdown chains at once.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                    if(isShowAgreeButton()) {
                        mTvAgree.setVisibility(View.VISIBLE);
                        mMyHandler.removeMessages(1);
                        mMyHandler.sendEmptyMessageDelayed(1, 1000);
                    }

                } else {
                    mProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                }
            }
        });

        mWebView.setWebViewClient(new AppWebViewClient(this));

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // An existing bridge object is reused, and pages reach it as window.APPJs.
        if (jsObect == null) {
            jsObect = new LKJSObject(this);
        }

        mWebView.addJavascriptInterface(jsObect, "APPJs");

        // Same Referer rule as doReload.
        if (!additionalHttpHeaders.isEmpty()) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", additionalHttpHeaders);
            mWebView.loadUrl(mUrl, headers);
        } else {
            mWebView.loadUrl(mUrl);
        }
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        // Without an intent, mUrl stays null, isShowAgreeButton returns false and no agreement
        // countdown runs.
        if (intent == null)
            return;
        mTitle = intent.getStringExtra("title");
        mUrl = intent.getStringExtra("url");
        // The header extra only replaces the default empty string when it is present.
        if (intent.hasExtra("header")) {
            additionalHttpHeaders = intent.getStringExtra("header");
        }
        mUrl = OtherUtils.replaceUrlStr(mUrl);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null) {
            // Back steps through the web history first and leaves the screen only when there is no
            // page to go back to.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            if (mFlWebViewContainer != null) {
                // The container is cleared and the WebView is destroyed and set to null, so
                // refresh and execJS later skip their work.
                mFlWebViewContainer.removeAllViews();
            }
            //清除缓存
            mWebView.clearCache(true);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored; for the two known codes, a success reloads the
        // page.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case RC_UPLOAD_AVATAR:
                mWebView.reload();
                break;
            case RC_AUTH:
                mWebView.reload();
                break;

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only clears the flag; every later return to this screen notifies the
        // page.
        if (!mIsInit) {
            execJS();
        }
        mIsInit = false;
    }


    private void execJS() {
        if (mWebView == null) {
            return;
        }
        // Calls the page's global onActResume function through a javascript: URL.
        mWebView.loadUrl("javascript:onActResume()");
    }


    /**
     * A URL, usually a javascript: call, that replaces the plain reload when the title bar's
     * right-hand text is tapped; null or empty means reload.
     */
    private String executeFunc;

    public String getExecuteFunc() {
        return executeFunc;
    }

    public void setExecuteFunc(String executeFunc) {
        this.executeFunc = executeFunc;
    }

    public void setBarRightTextColor(String rightTextColor) {
        if (mTitlBarLayout != null) {
            mTitlBarLayout.setRightTextStrColor(rightTextColor);
        }
    }

    /**
     * Holds the activity only weakly, so a pending delayed tick does not keep a finished screen
     * alive; a tick for an activity that has been collected is dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<AppChromeActivity> weak;

        public MyHandler(AppChromeActivity act) {
            weak = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            if(weak.get() != null) {
                weak.get().privateAgreementReadCountDown();
            }
        }
    }

    private void privateAgreementReadCountDown() {
        // Each tick is one second. The counter goes 15 → 14, and the label shows 14, until the
        // fifteenth tick reaches 0, about 15 seconds after the load finished. That final tick
        // enables the button at full opacity and schedules nothing more.
        if(--mCurrentCountDown <= 0) {
            mTvAgree.setEnabled(true);
            mTvAgree.setText("阅读并同意");
            mTvAgree.setAlpha(1f);
            mMyHandler.removeMessages(1);
        } else {
            mTvAgree.setText(String.format(READ_COUNT_DOWN_FORMAT, mCurrentCountDown));
            // Each non-final tick schedules the next one, which keeps the countdown going.
            mMyHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }


}
