// Stand-in for Tencent captcha's com.tencent.captchasdk.TCaptchaDialog (a web captcha served by Tencent): the captcha
// cannot be loaded here, so show() reports, on the main thread, a load error (ret -1001) and never a ticket.
package com.tencent.captchasdk;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class TCaptchaDialog implements DialogInterface {

    private static final int RET_LOAD_ERROR = -1001;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String appId;
    private final TCaptchaVerifyListener listener;
    private OnDismissListener dismissListener;

    public TCaptchaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                          String appId, TCaptchaVerifyListener listener, String bizState) {
        this.appId = appId;
        this.listener = listener;
    }

    public void show() {
        final JSONObject result = new JSONObject();
        try {
            result.put("ret", RET_LOAD_ERROR);
            result.put("appid", appId);
            result.put("info", "captcha not available");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onVerifyCallback(result);
            }
        });
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void cancel() {
        dismiss();
    }

    @Override
    public void dismiss() {
        mainHandler.removeCallbacksAndMessages(null);
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }
}
