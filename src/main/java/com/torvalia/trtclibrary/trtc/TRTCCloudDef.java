package com.torvalia.trtclibrary.trtc;

import java.nio.ByteBuffer;

/**
 * The wrapper's own copies of the TRTC engine's data types, handed from the engine listener to
 * the app's TRTCListener so that callers never see the engine's classes.
 */
public class TRTCCloudDef {

    /** Volume of one user, 0 to 100. */
    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }

    /** Network quality of one user (the local user when userId is empty). */
    public static class TRTCQuality {
        public String userId;
        public int quality;
    }

    /** Result of one speed test against a server. */
    public static class TRTCSpeedTestResult {
        public String ip;
        public int quality;
        public float upLostRate;
        public float downLostRate;
        public int rtt;
    }

    /** An OpenGL texture with the EGL context it belongs to. */
    public static class TRTCTexture {
        public int textureId;
        public javax.microedition.khronos.egl.EGLContext eglContext10;
        public android.opengl.EGLContext eglContext14;
    }

    /** One video frame: a texture, a byte array or a buffer, as bufferType says. */
    public static class TRTCVideoFrame {
        public int pixelFormat;
        public int bufferType;
        public TRTCTexture texture;
        public byte[] data;
        public ByteBuffer buffer;
        public int width;
        public int height;
        public long timestamp;
        public int rotation;
    }

    /** One PCM audio frame. */
    public static class TRTCAudioFrame {
        public byte[] data;
        public int sampleRate;
        public int channel;
        public long timestamp;
    }
}
