/*
 * Sends debug messages to the common log wrapper under one fixed tag.
 */
package com.pelvonor.chat.utils;

import com.pelvonor.common.log.Log;

public class LogUtil {

    private static final String TAG = "gala_live";

    public static void log(String str) {
        Log.d(TAG, str);
    }
}
