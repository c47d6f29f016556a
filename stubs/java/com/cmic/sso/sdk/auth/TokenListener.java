// Stand-in for China Mobile one-key login's com.cmic.sso.sdk.auth.TokenListener: the login result (resultCode, token).
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(int requestCode, JSONObject result);
}
