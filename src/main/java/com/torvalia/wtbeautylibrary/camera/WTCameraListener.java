package com.torvalia.wtbeautylibrary.camera;

import android.hardware.Camera;

/**
 * What WTCameraController reports from its camera thread: a camera opened (with its id), an open
 * that failed twice, and a close.
 */
public interface WTCameraListener {
    void onCameraOpened(Camera camera, int cameraId);

    void onCameraOpenFailed(boolean front);

    void onCameraClosed(boolean front);
}
