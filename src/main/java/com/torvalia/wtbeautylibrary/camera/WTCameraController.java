/*
 * Singleton that owns one android.hardware.Camera and runs every open and close on its own
 * HandlerThread, in the order the messages were posted. The public open, switch and close calls
 * only queue messages, and handleMessage does the work. An open first closes any current camera
 * and retries once after 200 ms. It then sets white balance, antibanding, a 16:9 preview size near
 * 960x540, focus mode and preview callback buffers before it tells the listener. The last camera
 * id and facing are kept so resumeCamera and switchCamera can pick the next facing. A face
 * detection listener fills a count that getFaceCount reads and then clears.
 */
package com.torvalia.wtbeautylibrary.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.torvalia.wtbeautylibrary.utils.D;
import com.benqu.wutasdk.util.Size;

import java.util.Iterator;
import java.util.List;

public class WTCameraController implements Handler.Callback {

    private static final String TAG = "CameraManager";

    /**
     * Holder idiom: sInstance is built when getInstance first touches this class, and class
     * loading makes sure that happens only once.
     */
    private static class WTCameraProviderHolder {
        private static final WTCameraController sInstance = new WTCameraController();
    }

    public static WTCameraController getInstance() {
        return WTCameraProviderHolder.sInstance;
    }

    // 检测到的人脸数
    private int faceCount = 0;

    /**
     * Receives the opened, open-failed and closed callbacks; these are called from the handler
     * thread.
     */
    private WTCameraListener mCameraListener;

    private enum State { OPENED, CLOSED }

    /**
     * Only onCameraOpened sets OPENED, and closeCameraInternal sets CLOSED; closeCameraInThread
     * uses this to ignore a close when nothing is open.
     */
    private State mCurState = State.CLOSED;

    //相机
    private Camera mCamera = null;
    private int mCameraId = -1;
    /**
     * -1 means no camera chosen yet, which sends resumeCamera and switchCamera to the default
     * front camera.
     */
    private int mCameraFacing = -1;

    /**
     * Facing of the most recently opened camera; it is still reported in onCameraClosed after
     * mCamera has been cleared.
     */
    private boolean mCameraIsFacingFront = true;
    private boolean mCameraOpened = false;

    /**
     * Replaced by the chosen preview size on each successful open.
     */
    private Size mPreviewCameraSize = new Size(960, 540);

    //相机 Buffer(CallBack)
    private final CallbackBuffers mPreviewBuffers = new CallbackBuffers(10);
    private final CallbackBuffers mPictureBuffers = new CallbackBuffers(1);

    //线程
    private static final int WHAT_OPEN_CAMERA = 0x10;
    private static final int WHAT_CLOSE_CAMERA = 0x12;

    /**
     * Posted 200 ms after an open; it re-checks mCamera because a close may run during that delay,
     * and it catches the RuntimeException the camera throws when detection cannot start.
     */
    private Runnable startFaceDetectionRun = new Runnable() {
        @Override
        public void run() {
            if (mCamera != null) {
                try {
                    mCamera.startFaceDetection();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private final HandlerThread mHandlerThread;
    private final Handler mThreadHandler;

    /**
     * The handler is bound to the new thread's looper with this object as callback, so every
     * message sent to it reaches handleMessage on that thread.
     */
    public WTCameraController() {
        //Thread
        String threadName = "Camera_" + System.currentTimeMillis();
        mHandlerThread = new HandlerThread(
                String.valueOf(threadName),
                Thread.NORM_PRIORITY
        );
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper(), this);
    }

    /**
     * Clearing id and facing makes the next resumeCamera open the front camera instead of the
     * previous listener's camera.
     */
    public void setCameraListener(final WTCameraListener listener){
        this.mCameraListener = listener;
        //重置 id 和 facing
        this.mCameraId = -1;
        this.mCameraFacing = -1;
    }

    public void resumeCamera(){
        // Reopens the last facing; a facing of -1 falls to the default front camera.
        switch (mCameraFacing){
            case Camera.CameraInfo.CAMERA_FACING_BACK:
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                openCamera(mCameraFacing);
                break;
            default:
                openDefaultCamera();
        }
    }

    public void switchCamera(){
        // Back goes to front and front goes to back; with no facing yet (-1) the front camera is
        // opened.
        switch (mCameraFacing){
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                break;
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                break;
            default:
                openDefaultCamera();
        }
    }

    private void openDefaultCamera(){
        //强制使用前置摄像头
        openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    //线程安全
    private void openCamera(int targetFacingType){
        // The facing is resolved by CameraHelper on the calling thread before queuing, and it
        // travels to the handler thread in arg1.
        targetFacingType = CameraHelper.checkAndGetAvailableFacing(targetFacingType);
        Message msg = mThreadHandler.obtainMessage(WHAT_OPEN_CAMERA, targetFacingType, 0);
        mThreadHandler.sendMessage(msg);
    }

    public void closeCamera(){
        mThreadHandler.sendEmptyMessage(WHAT_CLOSE_CAMERA);
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // Exceptions are caught so the handler thread keeps its looper, and returning true
            // marks the message as handled.
            switch (msg.what){
                case WHAT_OPEN_CAMERA:
                    //线程中开启相机
                    openCameraInThread(msg.arg1);
                    break;
                case WHAT_CLOSE_CAMERA:
                    //关闭操作
                    closeCameraInThread();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private void openCameraInThread(int targetFacingType){
        Camera camera;
        boolean facingFront = targetFacingType == Camera.CameraInfo.CAMERA_FACING_FRONT;

        camera = openCameraInternal(targetFacingType);

        //重开一次试试
        if(camera == null) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            camera = openCameraInternal(targetFacingType);
        }

        try {

            //连开两次摄像头都失败了, 回调给上层
            if(camera == null) {
                // Throwing sends this case to the same catch as a failure inside onCameraOpened,
                // so the upper layer gets one failure path.
                throw new Exception("open camera failed");
            }

            //打开成功, 回调给上层
            onCameraOpened(camera, facingFront);

        } catch (Exception e) {
            e.printStackTrace();
            // closeCameraInternal runs first, so the listener gets onCameraClosed before
            // onCameraOpenFailed.
            onCameraOperateFailed(facingFront);
        }
    }

    private void onCameraOpened(final Camera camera,
                                final boolean facingFront){

        Camera.Parameters params = camera.getParameters();

        //白平衡
        if (!TextUtils.equals("auto", params.getWhiteBalance())
                && params.getSupportedWhiteBalance().contains("auto"))
        {
            params.setWhiteBalance("auto");
        }

        params.setRotation(0);

        //抗频闪
        List<String> lst = params.getSupportedAntibanding();
        if(lst != null) {
            for (String antibanding : lst) {
                // Picks the first reported mode whose lowercase form is 50hz; if none matches,
                // antibanding stays as it was.
                if (antibanding.toLowerCase().equals("50hz")) {
                    params.setAntibanding(antibanding);
                    break;
                }
            }
        }

        //设置尺寸
        Size targetSize = new Size(960, 540);
        Size result = null;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            Size curSize = new Size(size.width, size.height);
            if (curSize.isRatio(16, 9)) {
                // Among 16:9 sizes, keeps the one whose size() is nearest the target's; the strict
                // less-than keeps the earlier entry when two are equally near.
                if (result == null || ((Math.abs(curSize.size() - targetSize.size())) < Math.abs(result.size() - targetSize.size()))) {
                    result = curSize;
                }
            }
        }
        if (result != null) {
            mPreviewCameraSize = result;
        } else {
            // Fallback used when the camera reports no 16:9 preview size.
            mPreviewCameraSize = new Size(640, 360);
        }
        params.setPreviewSize(mPreviewCameraSize.width, mPreviewCameraSize.height);

        //对焦
        if (!facingFront
                && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        //Camera设置
        camera.setParameters(params);
        // Buffers have to match the preview size just applied; mCamera is the same object as
        // camera here because openCameraInternal stored it.
        mPreviewBuffers.addCallbackBuffers(mCamera, mPreviewCameraSize);

        // 设置状态
        mCurState = State.OPENED;
        mCameraOpened = true;

        //Listener
        if(this.mCameraListener != null) {
            this.mCameraListener.onCameraOpened(camera, this.mCameraId);
        }
    }


    /**
     * Closes any current camera first, which also fires onCameraClosed. It records id and facing,
     * then arms face detection. On any exception mCamera is set to null and null is returned,
     * which is the signal the caller uses to retry.
     */
    private Camera openCameraInternal(int targetFacingType){
        try {

            //先关闭相机
            closeCameraInternal();

            int targetCameraID = CameraHelper.getCameraId(targetFacingType);
            //开启相机
            this.mCamera = Camera.open(targetCameraID);
            this.mCameraId = targetCameraID;
            this.mCameraFacing = targetFacingType;

            this.mCameraIsFacingFront = targetFacingType == Camera.CameraInfo.CAMERA_FACING_FRONT;

            //开启人脸检测
            faceCount = 0;
            this.mCamera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                @Override
                public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                    // Null or empty reports leave the last non-zero count in place.
                    if (faces != null && faces.length != 0) {
                        faceCount = faces.length;
                    }
                }
            });
            // Removing first means at most one pending start is queued, even after fast reopens.
            mThreadHandler.removeCallbacks(startFaceDetectionRun);
            mThreadHandler.postDelayed(startFaceDetectionRun, 200);

        } catch (Exception e) {
            e.printStackTrace();
            this.mCamera = null;
        }

        return this.mCamera;
    }


    private void onCameraOperateFailed(final boolean facingFront){
        closeCameraInternal();
        if(this.mCameraListener != null){
            this.mCameraListener.onCameraOpenFailed(facingFront);
        }
    }

    private void closeCameraInThread(){
        // An open or close is logged but skipped when the state is already CLOSED.
        if(mCurState == State.CLOSED) {
            D.e(TAG, "Close Camera State Incorrect: " + mCurState);
            return;
        }
        closeCameraInternal();
    }

    /**
     * Tears down in a fixed order: detection, callbacks and texture are detached before preview
     * stops and the camera is released. The finally block clears mCamera even if a step throws,
     * and the state reset and listener callback run even when no camera was open.
     */
    private void closeCameraInternal(){
        if(mCamera != null) {
            try {
                mCamera.stopFaceDetection();
                mCamera.setFaceDetectionListener(null);
                mCamera.setPreviewCallback(null);
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.setPreviewTexture(null);
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mCamera = null;
            }
        }
        mCurState = State.CLOSED;
        mCameraOpened = false;

        if(this.mCameraListener != null){
            this.mCameraListener.onCameraClosed(mCameraIsFacingFront);
        }
    }

    public void destroy(){
        // Runs on the handler thread, after any work already in progress there. The listener is
        // cleared only after this close, so it still gets onCameraClosed.
        final WTCameraListener listener = this.mCameraListener;
        try {
            //Handler
            if(mHandlerThread != null) {
                // Messages still pending on the handler are discarded; the thread stays alive.
                mThreadHandler.removeCallbacksAndMessages(null);
            }
            // Because the queue was just emptied, this close runs right after whatever message is
            // running now.
            mThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        closeCameraInternal();
                        // A listener set after destroy was called is kept, not cleared.
                        if (mCameraListener == listener) {
                            mCameraListener = null;
                        }
                        //Buffer
                        mPreviewBuffers.release();
                        mPictureBuffers.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Size getmPreviewCameraSize() {
        return mPreviewCameraSize;
    }

    public int getPreviewCameraWidth() {
        return mPreviewCameraSize.width;
    }

    public int getPreviewCameraHeight() {
        return mPreviewCameraSize.height;
    }

    /**
     * Read-and-clear: if detection last reported 2 faces, the first call returns 2 and the next
     * returns 0 until another non-empty report.
     */
    public int getFaceCount() {
        int count = faceCount;
        faceCount = 0;
        return count;
    }
}
