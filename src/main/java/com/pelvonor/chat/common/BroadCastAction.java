/*
 * Names the actions of the app's local broadcasts, each built on one package-qualified prefix.
 */
package com.pelvonor.chat.common;

/**
 * Actions of the app's local broadcasts.
 */
public class BroadCastAction {

    /**
     * Senders and receivers must use the same constants; changing this prefix changes every action
     * string at once.
     */
    private static final String PREFIX = "com.pelvonor.chat.action.";

    public static final String ACTION_REFRESH_COINS = PREFIX + "REFRESH_COINS";
    public static final String ACTION_RELOAD_MENU_CONFIG = PREFIX + "RELOAD_MENU_CONFIG";
    public static final String ACTION_REFRESH_FILE_UPLOAD_SUCCESS = PREFIX + "REFRESH_FILE_UPLOAD_SUCCESS";
    public static final String ACTION_REFRESH_FILE_UPLOAD_PROGRESS = PREFIX + "REFRESH_FILE_UPLOAD_PROGRESS";
    public static final String ACTION_READ_ALL_MESSAGE = PREFIX + "READ_ALL_MESSAGE";
    public static final String ACTION_SYS_NOTICE = PREFIX + "SYS_NOTICE";
    public static final String ACTION_REFRESH_UNREAD = PREFIX + "REFRESH_UNREAD";
    public static final String ACTION_LOGIN = PREFIX + "LOGIN";
    public static final String ACTION_LOGIN_CODE = PREFIX + "LOGIN_CODE";
    public static final String ACTION_LOAD_FINISH = PREFIX + "LOAD_FINISH";
}
