/*
 * Connects a GL render thread to TRTC custom video sending. startGLThread creates a GLThread with
 * this object as its listener. When the thread reports a SurfaceTexture, it is sized from the
 * beauty manager's preview dimensions, wrapped in a Surface and registered for encoding. Each
 * texture the thread processes is wrapped in a TRTC texture frame and passed to the TRTC manager.
 * mIsStarting keeps start and stop from running twice, and mWidth/mHeight, set when the surface
 * arrives, are reused for every frame.
 */
package com.torvalia.trtclibrary.CustomVideo;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.view.Surface;

import com.torvalia.trtclibrary.CustomVideo.OpenGLBaseModule.GLThread;
import com.torvalia.trtclibrary.TRTCApiManager;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.pelvonor.common.log.Log;
import com.tencent.trtc.TRTCCloudDef;

public class SendCustomVideoData implements GLThread.IGLSurfaceTextureListener{
    private static final String TAG = SendCustomVideoData.class.getSimpleName();

    private GLThread mGLThread;

    /**
     * True from a successful startGLThread until stopGLThread; both methods check it, so repeated
     * calls to either one do nothing.
     */
    private boolean mIsStarting;

    private Surface mEncodeSurface = null;

    private int mWidth;
    private int mHeight;

    private TRTCApiManager trtcApiManager;

    public void setTRTCApiManager(TRTCApiManager trtcApiManager) {
        this.trtcApiManager = trtcApiManager;

        WTBeautyApiManager.setDebug(true);
        // 设置清屏背景红色
        WTBeautyApiManager.setBackgroundColor(0.5f, 0.0f, 0.0f, 1.0f);
        WTBeautyApiManager.setCameraListener();

        // 重新设置时先停掉已在运行的子线程
        if (mIsStarting) {
            // Replacing the manager stops a running GL thread, so the caller must call
            // startGLThread again; stopGLThread already clears the flag, and the next line only
            // repeats that.
            stopGLThread();
        }
        mIsStarting = false;
    }

    //开启子线程
    public synchronized void startGLThread() {
        if (mIsStarting) {
            return;
        }
        mIsStarting = true;

        mGLThread = new GLThread();
        // 设置本地预览的回调
        mGLThread.setListener(this);
        mGLThread.start();

        Log.w(TAG, "startGLThread");
    }

    //结束子线程
    public synchronized void stopGLThread() {
        if (!mIsStarting) {
            return;
        }
        // The flag is cleared before the thread is stopped, so a later startGLThread builds a new
        // GLThread rather than reusing this one.
        mIsStarting = false;
        if (mGLThread != null) {
            mGLThread.stop();
        }
        Log.w(TAG, "stopGLThread");
    }

    //注册编码的Surface
    private void registerEncodeSurface() {
        WTBeautyApiManager.registerEncodeSurface(mEncodeSurface, mWidth, mHeight);
        Log.w(TAG, "registerEncodeSurface: width: " + mWidth + " height: " + mHeight);
    }

    //注销编码的Surface
    private void unregisterEncodeSurface() {
        // The null check makes a second destroy callback harmless, and the field is reset so the
        // next available surface registers a fresh one.
        if (mEncodeSurface != null) {
            WTBeautyApiManager.unregisterEncodeSurface(mEncodeSurface);
            mEncodeSurface.release();
            mEncodeSurface = null;
            Log.w(TAG, "unregisterEncodeSurface: ");
        }
    }

    //SurfaceTexture可用: 通过此回调, 你可以获取到可用的SurfaceTexture.
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture) {
        // Width comes from the camera height and height from the camera width, so a 1280x720
        // preview yields 720x1280 frames.
        mWidth = WTBeautyApiManager.getPreviewCameraHeight();
        mHeight = WTBeautyApiManager.getPreviewCameraWidth();
        // The GL input size, the texture buffer size and the frame size sent in onTextureProcess
        // all use this same pair of values.
        mGLThread.setInputSize(mWidth, mHeight);
        surfaceTexture.setDefaultBufferSize(mWidth, mHeight);
        mEncodeSurface = new Surface(surfaceTexture);
        //注册编码的Surface
        registerEncodeSurface();
        Log.w(TAG, "onSurfaceTextureAvailable: width: " + mWidth + " height: " + mHeight);
    }

    //实时处理 textureId
    @Override
    public int onTextureProcess(int textureId, EGLContext eglContext) {
        // 将处理好的紋理Id传给SDK内部编码
        TRTCCloudDef.TRTCVideoFrame videoFrame = new TRTCCloudDef.TRTCVideoFrame();
        videoFrame.texture = new TRTCCloudDef.TRTCTexture();
        videoFrame.texture.textureId = textureId;
        videoFrame.texture.eglContext14 = eglContext;
        videoFrame.width = mWidth;
        videoFrame.height = mHeight;
        videoFrame.pixelFormat = TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D;
        videoFrame.bufferType = TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE;
        // If setTRTCApiManager has not been called, the frame is built and then dropped.
        if (trtcApiManager != null) {
            trtcApiManager.sendCustomVideoData(videoFrame);
        }
        // Returns the incoming id unchanged; the texture is only forwarded to TRTC, not altered.
        return textureId;
    }

    //当 Surface 被销毁时的回调
    @Override
    public void onSurfaceTextureDestroy(SurfaceTexture surfaceTexture) {
        //注销编码的Surface
        unregisterEncodeSurface();
    }

}
