// Stand-in for Tencent LiteAV's com.tencent.trtc.TRTCCloudDef (the real SDK is native, ARM only): the constants and
// parameter holders the app hands to the TRTCCloud stand-in.
package com.tencent.trtc;

import android.opengl.EGLContext;

/**
 * Defines only the constants and parameter-holder fields the app uses; the real SDK's class has
 * many more of both.
 */
public class TRTCCloudDef {

    public static final int TRTC_LOG_LEVEL_NULL = 6;

    public static final int TRTC_QOS_CONTROL_SERVER = 1;
    public static final int TRTC_VIDEO_QOS_PREFERENCE_SMOOTH = 1;

    public static final int TRTC_VIDEO_RENDER_MODE_FILL = 0;
    public static final int TRTC_VIDEO_ROTATION_0 = 0;
    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_GSENSOR_MODE_DISABLE = 0;

    public static final int TRTC_VIDEO_PIXEL_FORMAT_Texture_2D = 2;
    public static final int TRTC_VIDEO_BUFFER_TYPE_TEXTURE = 3;

    /** Room entry parameters. */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public int role;
        public String businessInfo;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
    }

    public static class TRTCNetworkQosParam {
        public int preference;
        public int controlMode;
    }

    public static class TRTCPublishCDNParam {
        public int appId;
        public int bizId;
        public String url;
    }

    public static class TRTCTexture {
        public int textureId;
        public EGLContext eglContext14;
    }

    /** A custom-captured video frame. */
    public static class TRTCVideoFrame {
        public int pixelFormat;
        public int bufferType;
        public TRTCTexture texture;
        public int width;
        public int height;
    }
}
