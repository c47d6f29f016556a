// Stand-in for Baidu face liveness's com.baidu.idl.face.platform.FaceSDKManager (native face detection under a
// vendor licence): it keeps the FaceConfig; initialize's licence check always fails (initFailure on the main
// thread), as a licence stand-in must refuse.
package com.baidu.idl.face.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private static final int ERROR_LICENSE = -1;

    private FaceConfig faceConfig = new FaceConfig();

    private FaceSDKManager() {
    }

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseId, String licenseFileName, final IInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.initFailure(ERROR_LICENSE, "licence " + licenseId + " not valid");
            }
        });
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        this.faceConfig = config;
    }
}
