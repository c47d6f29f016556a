// Stand-in for China Mobile one-key login's com.cmic.sso.sdk.auth.LoginPageInListener: the login page was opened.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface LoginPageInListener {
    void onLoginPageInComplete(String resultCode, JSONObject result);
}
