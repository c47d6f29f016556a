package com.torvalia.wtbeautylibrary.camera;

import android.hardware.Camera;

/**
 * Looks up the device's cameras by facing (Camera.CameraInfo.CAMERA_FACING_FRONT / _BACK).
 */
public class CameraHelper {

    /**
     * The facing asked for when a camera with it exists, else the facing of the first camera, or
     * the one asked for when there is no camera at all.
     */
    public static int checkAndGetAvailableFacing(int facing) {
        int count = Camera.getNumberOfCameras();
        if (count <= 0 || getCameraId(facing) >= 0) {
            return facing;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        return info.facing;
    }

    /**
     * Id of the first camera with this facing, or -1 when there is none.
     */
    public static int getCameraId(int facing) {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}
