package com.pelvonor.chat.modules.captcha;

/**
 * Receives a passed slider captcha: the captcha app id, the ticket and the random string, which
 * the caller sends with its retried request.
 */
public interface CaptchaListener {
    void onSuccess(String appid, String ticket, String randstr);
}
