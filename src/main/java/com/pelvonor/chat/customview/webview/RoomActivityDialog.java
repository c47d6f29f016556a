/*
 * A single shared dialog object: setUrl stores the page, and show needs it, closes any earlier
 * dialog, then builds a bottom-anchored window and loads the page. Unlike the full-screen popup,
 * the url is not cleared after show, so a later show without setUrl loads the same page again.
 * Closing by tapping outside or by back dismisses the dialog, and its listener calls release only
 * while that dialog is still the current one.
 */
package com.pelvonor.chat.customview.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.chrome.AppWebViewClient;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * A room activity's web page in a dialog over the lower part of the room (the room stays visible
 * above it). Tapping outside closes it. One dialog at a time.
 */
public class RoomActivityDialog {

    private static RoomActivityDialog _instance;

    /**
     * Kept after show, so it is reused until setUrl replaces it.
     */
    private String mUrl;
    private Dialog mDialog;
    private WebView mWebView;

    public static RoomActivityDialog getInstance() {
        if (_instance == null) {
            _instance = new RoomActivityDialog();
        }
        return _instance;
    }

    public RoomActivityDialog setUrl(String url) {
        mUrl = url;
        return this;
    }

    public void show(Context context) {
        Activity activity = OtherUtils.scanForActivity(context);
        // Without a live activity or a url there is nothing to show, and nothing is closed either.
        if (activity == null || activity.isFinishing() || mUrl == null) {
            return;
        }
        // The earlier dialog, if any, is closed and its web view destroyed before the new one is
        // built.
        dismiss();
        View layout = LayoutInflater.from(activity).inflate(R.layout.customview_room_activity_dialog, null);
        mWebView = layout.findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Together with the transparent window background, parts the page leaves transparent are
        // not painted over.
        mWebView.setBackgroundColor(0);
        mWebView.setWebViewClient(new AppWebViewClient(activity));
        // Each show binds a new bridge, named APPJs, to the current activity.
        mWebView.addJavascriptInterface(new LKJSObject(activity), "APPJs");

        mDialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layout);
        // A tap outside cancels the dialog, which dismisses it and reaches release through the
        // listener.
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The height is computed before dividing, e.g. a screen height of 2340 gives 2340 * 2
            // / 3 = 1560 px; with gravity BOTTOM, the top third of the room stays in view.
            lp.height = OtherUtils.getScreenHeight(activity) * 2 / 3;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        mDialog.setOnDismissListener(d -> {
            // A dismissal from a dialog that has already been replaced must not destroy the new
            // web view.
            if (d == mDialog) {
                release();
            }
        });
        mWebView.loadUrl(OtherUtils.replaceUrlStr(mUrl));
        mDialog.show();
    }

    /**
     * The window is dismissed only while it is showing and its activity is not finishing; release
     * runs in every case.
     */
    private void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            Activity owner = OtherUtils.scanForActivity(mDialog.getContext());
            if (owner != null && !owner.isFinishing()) {
                mDialog.dismiss();
            }
        }
        release();
    }

    private void release() {
        // Stops the page and destroys the web view, then forgets both views so the next show
        // starts fresh.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        mDialog = null;
    }
}
