// Stand-in for the WuTa beauty SDK demo's com.benqu.demo.wutasdk.WTBeauty, which drives the camera preview and
// recording of a beauty screen: the camera is a device the JVM lacks, so it opens none, draws nothing and records
// no file; it only follows the lifecycle calls the screens make.
package com.benqu.demo.wutasdk;

import android.app.Activity;

import com.benqu.wutasdk.WTSDK;

public class WTBeauty {

    private Activity activity;
    private boolean frontCamera = true;
    private String recordFile;

    public void initData(Activity activity) {
        this.activity = activity;
        WTSDK.sdk.start(activity, new int[3]);
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void onResume() {
        if (activity != null) {
            WTSDK.sdk.resume(activity, new int[3]);
        }
    }

    public void onPause() {
        WTSDK.sdk.pause();
    }

    public void onDestroy() {
        recordFile = null;
        activity = null;
        WTSDK.sdk.destroy();
    }

    public void startRecordFile(String filename) {
        recordFile = filename;
    }

    public void stopRecordFile() {
        recordFile = null;
    }
}
