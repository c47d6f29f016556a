// Stand-in for Tencent captcha's com.tencent.captchasdk.TCaptchaVerifyListener: the captcha result (ret, ticket, ...).
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {
    void onVerifyCallback(JSONObject result);
}
