/*
 * A single shared popup object that holds at most one dialog and its web view at a time. The
 * setters store a title, url and bridge that the next show uses and then clears. show first closes
 * any earlier popup, builds a fresh dialog and web view, and then loads the page. Every way of
 * closing ends in release, which destroys the web view and nulls mDialog so the next show starts
 * from nothing. Because the dismiss listener compares dialog identity, a late dismissal of an old
 * dialog cannot tear down its replacement.
 */
package com.pelvonor.chat.customview.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.chrome.AppWebViewClient;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * The app's full-screen web page popup (agreements, rules, links of notices and tasks): a title
 * bar with a back button over a web view. Set the title, the url and optionally the page's
 * JavaScript bridge (exposed as APPJs), then show; hide closes it when it belongs to the given
 * activity. One popup at a time.
 */
public class MyWebView {

    /**
     * Created on the first getInstance call; every caller gets this object, so the pending title,
     * url and bridge are shared between callers until show uses them.
     */
    private static MyWebView _instance;

    /**
     * Pending values for the next show. show reads them and then sets them back to null.
     */
    private String mTitle;
    private String mUrl;
    private LKJSObject mJSObj;
    /**
     * The open popup and its web view: set in show, nulled by release; null means no popup is
     * open.
     */
    private Dialog mDialog;
    private WebView mWebView;

    public static MyWebView getInstance() {
        if (_instance == null) {
            _instance = new MyWebView();
        }
        return _instance;
    }

    /**
     * Returns this so the setters can be chained ahead of show.
     */
    public MyWebView setTitle(String title) {
        mTitle = title;
        return this;
    }

    public MyWebView setUrl(String url) {
        mUrl = url;
        return this;
    }

    public MyWebView setJSObj(LKJSObject jsObj) {
        mJSObj = jsObj;
        return this;
    }

    public void show(Context context) {
        // A dialog needs a live activity window, so show returns early without one; the pending
        // values then stay set for a later call.
        Activity activity = OtherUtils.scanForActivity(context);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Resolves the old dialog's own activity, so hide's owner check passes and the earlier
        // popup is closed whichever activity it belongs to.
        if (mDialog != null) {
            hide(OtherUtils.scanForActivity(mDialog.getContext()));
        }
        final ViewGroup layout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.customview_mywebview, null);
        ((TextView) layout.findViewById(R.id.title)).setText(mTitle == null ? "" : mTitle);
        final ProgressBar progressBar = layout.findViewById(R.id.progressBar);
        mWebView = layout.findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        // Pages get JavaScript and DOM storage; a wide viewport with overview mode scales the page
        // to the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // setMixedContentMode exists only from API 21, which is why the call sits behind this
        // version check.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebViewClient(new AppWebViewClient(activity));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible while loading and is hidden once progress reaches 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        // The bridge is exposed to the page as APPJs; without one set, a new LKJSObject for this
        // activity is used. release removes it again.
        mWebView.addJavascriptInterface(mJSObj != null ? mJSObj : new LKJSObject(activity), "APPJs");

        // The back button walks back through the page history first and closes the popup only when
        // there is no history left.
        layout.findViewById(R.id.back).setOnClickListener(v -> {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                // hide closes the popup only when the button's context resolves to the activity
                // that owns the dialog.
                hide(v.getContext());
            }
        });

        mDialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        // The window feature must be requested before setContentView, or Android throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layout);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Only ACTION_UP with history goes back in the page; returning false otherwise lets the
        // dialog handle back itself, which dismisses it and so reaches release through the
        // listener.
        mDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP
                    && mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
            return false;
        });
        mDialog.setOnDismissListener(dialog -> {
            // An older dialog dismissed after mDialog was replaced must not release the new
            // popup's web view.
            if (dialog == mDialog) {
                release();
            }
        });
        if (mUrl != null) {
            // The url goes through replaceUrlStr before loading; with no url set, the dialog shows
            // an empty page.
            mWebView.loadUrl(OtherUtils.replaceUrlStr(mUrl));
        }
        mDialog.show();
        // the next page starts from a clean state
        mTitle = null;
        mUrl = null;
        mJSObj = null;
    }

    /**
     * Closes the popup when it was shown over this activity (or any context of it).
     */
    public void hide(Context context) {
        // No popup is open, or no context was given to compare with: there is nothing to close.
        if (mDialog == null || context == null) {
            return;
        }
        Activity owner = OtherUtils.scanForActivity(mDialog.getContext());
        Activity activity = OtherUtils.scanForActivity(context);
        // A request from another activity is ignored, and the popup stays open.
        if (owner != null && owner == activity) {
            // dismiss is skipped when the activity is finishing or the dialog is already hidden,
            // but release still runs. A later release from the listener finds mWebView null and
            // only nulls mDialog again.
            if (!owner.isFinishing() && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            release();
        }
    }

    private void release() {
        if (mWebView != null) {
            // Stops the page, takes the bridge away and destroys the web view. Nulling it makes
            // the back handlers find no page.
            mWebView.stopLoading();
            mWebView.removeJavascriptInterface("APPJs");
            mWebView.destroy();
            mWebView = null;
        }
        mDialog = null;
    }
}
