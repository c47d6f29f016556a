// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (analytics set-up; the real one reports over the network and
// uses native code): it records the set-up and sends nothing. The device has no OAID, so getOaid answers "".
package com.umeng.commonsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;
    private static boolean initialized;
    private static boolean logEnabled;

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        initialized = true;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void getOaid(Context context, final OnGetOaidListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGetOaid("");
            }
        });
    }
}
