/*
 * Wraps the WTSDK.sdk singleton and the WTCameraController singleton in static calls, each gated
 * on the shared wtEnabled flag. Until wtEnabled(Context) sets that flag, every method returns at
 * once, and the two size getters return 0. The expected order is wtEnabled(Context), then start,
 * then resume and pause as needed, then destroy. setCameraListener links the camera to the SDK:
 * each time the controller opens a camera, it starts an SDK preview on it. Most calls log their
 * arguments after forwarding them.
 */
package com.torvalia.wtbeautylibrary;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.View;

import com.torvalia.wtbeautylibrary.camera.WTCameraController;
import com.torvalia.wtbeautylibrary.camera.WTCameraListener;
import com.benqu.wutasdk.FaceType;
import com.benqu.wutasdk.RenderCallback;
import com.benqu.wutasdk.WTSDK;
import com.benqu.wutasdk.view.WTTextureView;
import com.pelvonor.common.log.Log;

import java.nio.ByteBuffer;
import java.util.Map;

public class WTBeautyApiManager {

    private static final String TAG = "WTBeautyApiManager";
    /**
     * The single SDK instance that every wrapper below forwards to.
     */
    private static WTSDK mWTSDK = WTSDK.sdk;
    /**
     * The gate read by every method. It is only assigned inside wtEnabled(Context), and being
     * public it can also be set from outside.
     */
    public static boolean wtEnabled = false;

    /**
     * Supplies the int array that start and resume both pass to the SDK.
     */
    private static int[] getValidateCode(Context context) {
        // SDK validation code (placeholder)
        int[] key = new int[]{0, 0, 0};

        return key;
    }

    /**
     * Scans the top-level asset names, ignoring case, for component_wuta.json. If found, the flag
     * becomes whether the API level is at least KITKAT (19): the file on API 18 gives false, on
     * API 21 true. If the file is absent, or listing the assets throws, the flag keeps its
     * previous value and that value is returned.
     */
    public static boolean wtEnabled(Context context) {
        try {
            String[] list = context.getAssets().list("");
            if (list.length != 0) {
                for (String key : list) {
                    if (key.equalsIgnoreCase("component_wuta.json")) {
                        // The loop stops at the first match, so a repeated name cannot change the
                        // result.
                        wtEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
                        Log.i(TAG, "wtEnabled: " + wtEnabled);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wtEnabled;
    }

    /**
     * Does nothing unless wtEnabled(Context) has already returned true. SDK exceptions are
     * printed, not thrown, so a failed start is silent to the caller.
     */
    public static void start(Context context) {
        if (!wtEnabled) {
            return;
        }
        try {
            mWTSDK.start(context, getValidateCode(context));
            Log.i(TAG, "start: ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the same validation array as start.
     */
    public static void resume(Context context) {
        if (!wtEnabled) {
            return;
        }
        try {
            // Failures from resume are printed, as in start, while pause, destroy and the other
            // calls let exceptions propagate.
            mWTSDK.resume(context, getValidateCode(context));
            Log.i(TAG, "resume: ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike start and resume, an SDK exception here reaches the caller.
     */
    public static void pause() {
        if (!wtEnabled) {
            return;
        }
        mWTSDK.pause();
        Log.i(TAG, "pause: ");
    }

    public static void destroy() {
        if (!wtEnabled) {
            return;
        }
        mWTSDK.destroy();
        Log.i(TAG, "destroy: ");
    }

    public static void setDebug(boolean is) {
        if (!wtEnabled) {
            return;
        }
        mWTSDK.setDebug(is);
        Log.i(TAG, "setDebug: " + "debug: " + is);
    }

    public static void setRenderFPS(int fps) {
        if (!wtEnabled) {
            return;
        }
        mWTSDK.setRenderFPS(fps);
        Log.i(TAG, "setRenderFPS: " + "fps: " + fps);
    }

    public static void setBackgroundColor(float red, float green, float blue, float alpha) {
        if (!wtEnabled) {
            return;
        }
        mWTSDK.setBackgroundColor(red, green, blue, alpha);
        Log.i(TAG, "setBackgroundColor: " + "red: " + red + " green: " + green + " blue: "
                + blue + " alpha: " + alpha);
    }

    /**
     * The surface and size go to the SDK unchanged; unregisterEncodeSurface takes a Surface to
     * remove.
     */
    public static void registerEncodeSurface(Surface surface, int width, int height) {
        if (!wtEnabled) {
            return;
        }
        mWTSDK.registerEncodeSurface(surface, width, height);
        Log.i(TAG, "registerEncodeSurface: " + "surface: " + surface + " width: " + width + " height: " + height);
    }

    public static void unregisterEncodeSurface(Surface surface) {
        if (!wtEnabled) {
            return;
        }
        mWTSDK.unregisterEncodeSurface(surface);
        Log.i(TAG, "unregisterEncodeSurface: " + "surface: " + surface);
    }

    /**
     * Only a WTTextureView is forwarded. A null or any other View is ignored without a log line,
     * so a wrong view type fails quietly.
     */
    public static void updateDisplayView(View view) {
        if (!wtEnabled) {
            return;
        }
        if (view != null && view instanceof WTTextureView) {
            WTTextureView wtTextureView = (WTTextureView) view;
            mWTSDK.updateDisplayView(wtTextureView);
            Log.i(TAG, "updateDisplayView: " + "view: " + view);
        }
    }

    public static void startPreview(Camera camera, int cameraId, RenderCallback renderCallback) {
        if (!wtEnabled) {
            return;
        }
        mWTSDK.startPreview(camera, cameraId, renderCallback);
        Log.i(TAG, "startPreview: " + "camera: " + camera + " cameraId: " + cameraId + " renderCallback: "
                + renderCallback);
    }

    /**
     * Supplies a RenderCallback with an empty body, for callers that need no notice when a frame
     * finishes. The camera listener uses this overload.
     */
    public static void startPreview(Camera camera, int cameraId) {
        if (!wtEnabled) {
            return;
        }
        mWTSDK.startPreview(camera, cameraId, new RenderCallback() {
            @Override
            public void onSurfaceRenderFinished() {

            }
        });
        Log.i(TAG, "startPreview: " + "camera: " + camera + " cameraId: " + cameraId);
    }

    public static void resetFaceValues() {
        if (!wtEnabled) {
            return;
        }
        mWTSDK.resetFaceValues();
        Log.i(TAG, "resetFaceValues: ");
    }

    /**
     * Hands the caller's map to the SDK and logs it afterwards, so any result is read from that
     * same map.
     */
    public static void getFaceArgDefaultValues(Map values) {
        if (!wtEnabled) {
            return;
        }
        mWTSDK.getFaceArgDefaultValues(values);
        Log.i(TAG, "getFaceArgDefaultValues: " + "values: " + values);
    }

    public static void setFaceArg(FaceType faceType, int value) {
        if (!wtEnabled) {
            return;
        }
        mWTSDK.setFaceArg(faceType, value);
        Log.i(TAG, "setFaceArg: " + "faceType: " + faceType + " value: " + value);
    }

    public static void setImageStyleEnable(boolean enabled) {
        if (!wtEnabled) {
            return;
        }
        mWTSDK.setImageStyleEnable(enabled);
        Log.i(TAG, "setImageStyleEnable: " + "enabled: " + enabled);
    }

    public static void setImageStyle(String keyWords) {
        if (!wtEnabled) {
            return;
        }
        mWTSDK.setImageStyle(keyWords);
        Log.i(TAG, "setImageStyle: " + "keyWords: " + keyWords);
    }

    public static void setImageStyleAlpha(int alpha) {
        if (!wtEnabled) {
            return;
        }
        mWTSDK.setImageStyleAlpha(alpha);
        Log.i(TAG, "setImageStyleAlpha: " + "alpha: " + alpha);
    }

    public static void colorToI420(ByteBuffer buffer, int format, byte[] data, int width, int height, int rotation) {
        if (!wtEnabled) {
            return;
        }
        // the passed format is ignored; the SDK is always called with format 3
        mWTSDK.colorToI420(buffer, 3, data, width, height, rotation);
        Log.i(TAG, "colorToI420: ");
    }

    /**
     * Only UnsatisfiedLinkError, a native-library linking failure, is caught and printed. Any
     * other exception still reaches the caller.
     */
    public static void setStickerEnable(boolean enable) {
        if (!wtEnabled) {
            return;
        }
        try {
            mWTSDK.setStickerEnable(enable);
            Log.i(TAG, "setStickerEnable: " + "enable: " + enable);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike its neighbours, this call neither logs nor catches anything.
     */
    public static void setSticker(String style, String param) {
        if (!wtEnabled) {
            return;
        }
        mWTSDK.setSticker(style, param);
    }

    /**
     * Installs a new listener on the controller singleton. On each camera open it starts a preview
     * with the no-op callback, and that call checks wtEnabled again. Open failures and closes are
     * ignored.
     */
    public static void setCameraListener() {
        if (!wtEnabled) {
            return;
        }

        WTCameraController.getInstance().setCameraListener(new WTCameraListener() {
            @Override
            public void onCameraOpened(Camera camera, int cameraId) {
                Log.i(TAG, "onCameraOpened: " + "camera: " + camera + " cameraId: " + cameraId);
                WTBeautyApiManager.startPreview(camera, cameraId);
            }

            @Override
            public void onCameraOpenFailed(boolean front) {

            }

            @Override
            public void onCameraClosed(boolean front) {

            }
        });

        Log.i(TAG, "setCameraListener: ");
    }

    /**
     * Returns 0 when disabled, so a 0 may mean either that or the controller's own value.
     */
    public static int getPreviewCameraWidth() {
        if (!wtEnabled) {
            return 0;
        }
        int width = WTCameraController.getInstance().getPreviewCameraWidth();
        Log.i(TAG, "getPreviewCameraWidth: " + "width: " + width);
        return width;
    }

    /**
     * Same rule as the width: 0 when disabled, otherwise the controller's value.
     */
    public static int getPreviewCameraHeight() {
        if (!wtEnabled) {
            return 0;
        }
        int height = WTCameraController.getInstance().getPreviewCameraHeight();
        Log.i(TAG, "getPreviewCameraHeight: " + "height: " + height);
        return height;
    }

    /**
     * Forwards to the controller singleton, the same one that setCameraListener registers with.
     */
    public static void resumeCamera() {
        if (!wtEnabled) {
            return;
        }
        WTCameraController.getInstance().resumeCamera();
        Log.i(TAG, "resumeCamera: ");
    }

    /**
     * Closing goes through the controller, whose listener onCameraClosed does nothing here.
     */
    public static void closeCamera() {
        if (!wtEnabled) {
            return;
        }
        WTCameraController.getInstance().closeCamera();
        Log.i(TAG, "closeCamera: ");
    }
}
