// Stand-in for Baidu face liveness's com.baidu.idl.face.platform.ui.FaceLivenessActivity, the camera screen that
// checks a live face (camera and native detection, which the JVM lacks): it shows an empty screen, sees no face and,
// once the FaceConfig detection time has passed while resumed, reports DetectRemindCodeTimeout with no images.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity {

    /** Whether every liveness action was completed. */
    protected boolean mIsCompletion;
    /** Background view over the camera area. */
    protected View mViewBg;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout,
            "no face detected", new HashMap<>(), new HashMap<>(), 0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mViewBg = new View(this);
        mViewBg.setVisibility(View.GONE);
        root.addView(mViewBg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(timeout, FaceSDKManager.getInstance().getFaceConfig().getTimeDetectModule());
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(timeout);
        super.onPause();
    }

    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap,
                                     int currentLivenessCount) {
    }
}
