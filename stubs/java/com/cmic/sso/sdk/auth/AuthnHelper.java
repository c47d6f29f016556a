// Stand-in for China Mobile one-key login's com.cmic.sso.sdk.auth.AuthnHelper (the carrier's phone-number sign-in
// service): one-key login is not available here, so loginAuth opens no page and reports, on the main thread, a
// failure result without a token; the app then falls back to its own phone login.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmic.sso.sdk.AuthThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {

    /** Result code of a login that cannot be made: no carrier sign-in is available. */
    private static final String RESULT_NOT_AVAILABLE = "200022";

    private static AuthnHelper instance;
    private static boolean debugMode;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AuthThemeConfig themeConfig;
    private LoginPageInListener pageInListener;

    private AuthnHelper() {
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setAuthThemeConfig(AuthThemeConfig config) {
        this.themeConfig = config;
    }

    public void setPageInListener(LoginPageInListener listener) {
        this.pageInListener = listener;
    }

    public void loginAuth(String appId, String appKey, final TokenListener listener, final int requestCode) {
        final JSONObject result = new JSONObject();
        try {
            result.put("resultCode", RESULT_NOT_AVAILABLE);
            result.put("desc", "one-key login is not available");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetTokenComplete(requestCode, result);
            }
        });
    }

    public void quitAuthActivity() {
    }
}
