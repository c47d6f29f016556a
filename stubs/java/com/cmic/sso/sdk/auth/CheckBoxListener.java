// Stand-in for China Mobile one-key login's com.cmic.sso.sdk.auth.CheckBoxListener: login tapped with the terms
// unchecked.
package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONObject;

public interface CheckBoxListener {
    void onLoginClick(Context context, JSONObject result);
}
