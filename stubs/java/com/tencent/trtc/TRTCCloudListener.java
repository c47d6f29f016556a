// Stand-in for Tencent LiteAV's com.tencent.trtc.TRTCCloudListener (the real SDK is native, ARM only): the callbacks
// the app listens for, each a no-op to override (the TRTCCloud stand-in delivers those its header names), and the SDK
// log listener.
package com.tencent.trtc;

import android.os.Bundle;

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

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }

    /** Receives the SDK's log lines. */
    public abstract static class TRTCLogListener {
        public abstract void onLog(String log, int level, String module);
    }
}
