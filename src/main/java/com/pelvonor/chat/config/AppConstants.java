package com.pelvonor.chat.config;

/**
 * App-wide keys and names. The third-party ids are placeholders like the other keys in this
 * tree; the real values are filled in by whoever builds a release.
 */
public class AppConstants {

    /**
     * Name of the app's folder under the external storage root (AppHelper appends it to the SD
     * card path and a separator, then adds the cache sub-folders after it).
     */
    public static final String _CACHE_FOOT_DIRECTORY = "laolaiyue";

    public static final String _UM_APP_KEY_ = "YOUR_UMENG_APP_KEY";

    public static final String _WE_CHAT_APP_ID_ = "YOUR_WECHAT_APP_ID";

    public static final String _WE_CHAT_PAY_APP_ID_ = "YOUR_WECHAT_PAY_APP_ID";
}
