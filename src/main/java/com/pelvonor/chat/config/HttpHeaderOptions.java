package com.pelvonor.chat.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelvonor.chat.utils.OtherUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers every request sends (Volley requests of the app, and the OkHttp calls of the upload
 * tasks, which add getReqHeaders() after X-Request-Code). init is called once from
 * MyApplication.onCreate with the client id; setClientId updates it whenever MyApplication works
 * the id out again.
 */
public class HttpHeaderOptions {

    private static final class SingletonHolder {
        private static final HttpHeaderOptions INSTANCE = new HttpHeaderOptions();
    }

    public static HttpHeaderOptions getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private String mClientId = "";
    private String mVersionName = "";
    private int mVersionCode;
    private String mChannel = "";
    private String mPackageName = "";

    private HttpHeaderOptions() {
    }

    public void init(Context context, String clientId) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mVersionName = OtherUtils.getVersionName(app);
        mVersionCode = OtherUtils.getVersionCode(app);
        mChannel = OtherUtils.readChannel(app);
        mPackageName = app.getPackageName();
        setClientId(clientId);
    }

    public void setClientId(String clientId) {
        mClientId = clientId == null ? "" : clientId;
    }

    /**
     * A new map on every call, so callers may add to it. Values that are not known yet (before
     * init) are left out rather than sent empty.
     */
    public Map<String, String> getReqHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Platform", "android");
        if (!TextUtils.isEmpty(mClientId)) headers.put("X-Client-Id", mClientId);
        if (!TextUtils.isEmpty(mVersionName)) headers.put("X-Version-Name", mVersionName);
        if (mVersionCode > 0) headers.put("X-Version-Code", String.valueOf(mVersionCode));
        if (!TextUtils.isEmpty(mChannel)) headers.put("X-Channel", mChannel);
        if (!TextUtils.isEmpty(mPackageName)) headers.put("X-Package", mPackageName);
        headers.put("X-Os-Version", String.valueOf(Build.VERSION.SDK_INT));
        return headers;
    }
}
