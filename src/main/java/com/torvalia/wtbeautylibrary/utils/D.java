package com.torvalia.wtbeautylibrary.utils;

import com.pelvonor.common.log.Log;

/**
 * Debug log of the beauty library, written through the app's log.
 */
public class D {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
