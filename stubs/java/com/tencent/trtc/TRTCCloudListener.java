// Stand-in for Tencent LiteAV's com.tencent.trtc.TRTCCloudListener (the real SDK is native, ARM only): the callbacks
// the TRTCCloud stand-in delivers, each a no-op to override, and the SDK log listener.
package com.tencent.trtc;

public abstract class TRTCCloudListener {

    /** elapsed: milliseconds the room entry took (positive on success). */
    public void onEnterRoom(long elapsed) {
    }

    public void onExitRoom(int reason) {
    }

    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
    }

    public void onDisConnectOtherRoom(int errCode, String errMsg) {
    }

    public void onStartPublishCDNStream(int errCode, String errMsg) {
    }

    public void onStopPublishCDNStream(int errCode, String errMsg) {
    }

    public void onCameraDidReady() {
    }

    public void onMicDidReady() {
    }

    /** streamType 0 is the big stream; width and height are the frame's size. */
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
    }

    /** Receives the SDK's log lines. */
    public abstract static class TRTCLogListener {
        public abstract void onLog(String log, int level, String module);
    }
}
