/*
 * Holds a log tag and a static hook that takes a click id.
 */
package com.pelvonor.chat.utils;

public class BuriedPointHelper {

    public static final String TAG = "BuriedPointHelper";

    public static void doBuriedPoint(String click_id) {

    }

}
