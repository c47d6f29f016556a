/*
 * Keeps every EGL and GL call on one HandlerThread. start posts initGL there, each frame-available
 * signal posts processFrame there, and stop posts releaseGL followed by quitting the looper and
 * then waits for the thread. The EGL handles, the texture id and the SurfaceTexture are created,
 * used and destroyed only by runnables on that thread, so no locking guards them. The listener and
 * the input size are read inside initGL, so both must be set before start for the first
 * SurfaceTexture to use them.
 */
package com.torvalia.trtclibrary.CustomVideo.OpenGLBaseModule;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import com.pelvonor.common.log.Log;

/**
 * A thread with its own EGL context. It creates an external (OES) texture with a SurfaceTexture
 * on it, hands the SurfaceTexture to the listener (which has the beauty SDK draw into it), and for
 * every frame that arrives updates the texture and lets the listener process and send it.
 */
public class GLThread {
    private static final String TAG = GLThread.class.getSimpleName();

    public interface IGLSurfaceTextureListener {
        /** The SurfaceTexture frames are drawn into is ready. */
        void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture);

        /** A new frame is in textureId; returns the texture that holds the processed frame. */
        int onTextureProcess(int textureId, EGLContext eglContext);

        /** The SurfaceTexture is about to be released. */
        void onSurfaceTextureDestroy(SurfaceTexture surfaceTexture);
    }

    private IGLSurfaceTextureListener mListener;
    private HandlerThread mThread;
    private Handler mHandler;

    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    private int mTextureId;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Stays 1x1 unless setInputSize runs first. initGL applies the size once, so a later change
     * leaves an existing SurfaceTexture's buffer size as it was.
     */
    private int mInputWidth = 1;
    private int mInputHeight = 1;

    public void setListener(IGLSurfaceTextureListener listener) {
        mListener = listener;
    }

    /** Size of the frames drawn into the SurfaceTexture. */
    public void setInputSize(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
    }

    public synchronized void start() {
        // A second start while a thread runs does nothing. After stop the field is null again, so
        // the next start builds a fresh thread and fresh GL state.
        if (mThread != null) {
            return;
        }
        mThread = new HandlerThread("GLThread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    initGL();
                } catch (Exception e) {
                    Log.e(TAG, "initGL failed: " + e);
                    releaseGL();
                }
            }
        });
    }

    public synchronized void stop() {
        if (mThread == null) {
            return;
        }
        final HandlerThread thread = mThread;
        // The release must run on the GL thread because the context is current there. quit comes
        // after it in the same runnable, so the looper ends only once the GL state is gone.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseGL();
                thread.quit();
            }
        });
        // With mHandler cleared, later frame signals find null and drop the frame instead of
        // posting to a quitting looper.
        mThread = null;
        mHandler = null;
        // Joining from the GL thread itself would wait forever, because that thread cannot reach
        // the posted runnable. In that case stop returns, and the release runs once the current
        // message finishes.
        if (Thread.currentThread() != thread) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // On interruption, stop returns without waiting and restores the interrupt flag;
                // the release may still be running at that point.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void initGL() {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEglDisplay, attribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] <= 0) {
            throw new RuntimeException("eglChooseConfig failed");
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        // A 1x1 pbuffer is enough because nothing is drawn to a screen here. A surface is needed
        // only so the context can be made current on this thread.
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        mEglSurface = EGL14.eglCreatePbufferSurface(mEglDisplay, configs[0], surfaceAttribs, 0);
        EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        // Clamp-to-edge is the only wrap mode that external OES textures allow.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setDefaultBufferSize(mInputWidth, mInputHeight);
        // SurfaceTexture may call this listener on any thread, while updateTexImage needs the GL
        // context, so the listener only posts processFrame. Reading mHandler into a local keeps
        // the null check and the post on the same value even if stop clears the field in between.
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                Handler handler = mHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            processFrame();
                        }
                    });
                }
            }
        });
        if (mListener != null) {
            mListener.onSurfaceTextureAvailable(mSurfaceTexture);
        }
        Log.w(TAG, "initGL input: " + mInputWidth + "x" + mInputHeight);
    }

    private void processFrame() {
        if (mSurfaceTexture == null) {
            return;
        }
        // Latches the newest image into mTextureId; this has to happen on the thread where the EGL
        // context is current.
        mSurfaceTexture.updateTexImage();
        if (mListener != null) {
            mListener.onTextureProcess(mTextureId, mEglContext);
        }
    }

    private void releaseGL() {
        // The listener hears of the release before the SurfaceTexture is freed, so it can stop
        // drawing into it. Removing the frame listener stops any further processFrame posts.
        if (mSurfaceTexture != null) {
            if (mListener != null) {
                mListener.onSurfaceTextureDestroy(mSurfaceTexture);
            }
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mTextureId != 0) {
            // The texture is deleted while the context is still current, before eglMakeCurrent
            // below unbinds it.
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = 0;
        }
        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (mEglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            }
            if (mEglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            }
            EGL14.eglTerminate(mEglDisplay);
        }
        // Resetting the handles makes a second releaseGL skip everything, such as the one stop
        // posts after a failed initGL already released.
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
        mEglContext = EGL14.EGL_NO_CONTEXT;
        mEglSurface = EGL14.EGL_NO_SURFACE;
    }
}
