// Stand-in for China Mobile one-key login's com.cmic.sso.sdk.auth.LoginClickListener: the login button's tap.
package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONObject;

public interface LoginClickListener {

    void onLoginClickStart(Context context, JSONObject result);

    void onLoginClickComplete(Context context, JSONObject result);
}
