/*
 * Bridges the TRTC engine's callbacks to the wrapper's TRTCListener. Each override writes a
 * warn-level log line and, when a listener is set, calls that listener's method for the same event
 * with the same arguments. The two remote-user events are renamed on the way:
 * onRemoteUserEnterRoom becomes onUserEnter and onRemoteUserLeaveRoom becomes onUserExit. Engine
 * events not overridden here keep TRTCCloudListener's behaviour and reach no TRTCListener through
 * this class, so callbacks such as onWarning, onUserVoiceVolume or onNetworkQuality are not fed
 * from here.
 */
package com.torvalia.trtclibrary;

import android.os.Bundle;

import com.pelvonor.common.log.Log;
import com.tencent.trtc.TRTCCloudListener;

/**
 * TRTC实时音视频， 引擎事件监听
 * The listener set on the TRTC engine: logs each event and hands it on to the wrapper's
 * TRTCListener, if one is set.
 */
public class TRTCCloudListenerImpl extends TRTCCloudListener {

    private static final String TAG = TRTCCloudListenerImpl.class.getSimpleName();

    /**
     * Whichever listener is in place when an event arrives receives it. null, the default, leaves
     * only the log line, and replacing the listener affects only later events.
     */
    private TRTCListener trtcListener;

    public void setTRTCListener(TRTCListener listener) {
        trtcListener = listener;
    }

    @Override
    public void onEnterRoom(long elapsed) {
        Log.w(TAG, "onEnterRoom elapsed: " + elapsed);
        if (trtcListener != null) {
            trtcListener.onEnterRoom(elapsed);
        }
    }

    @Override
    public void onExitRoom(int reason) {
        Log.w(TAG, "onExitRoom reason: " + reason);
        if (trtcListener != null) {
            trtcListener.onExitRoom(reason);
        }
    }

    @Override
    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
        Log.w(TAG, "onConnectOtherRoom userId: " + userId + " errCode: " + errCode + " errMsg: " + errMsg);
        // errCode and errMsg are passed through without being checked, so the TRTCListener decides
        // what counts as success.
        if (trtcListener != null) {
            trtcListener.onConnectOtherRoom(userId, errCode, errMsg);
        }
    }

    @Override
    public void onDisConnectOtherRoom(int errCode, String errMsg) {
        Log.w(TAG, "onDisConnectOtherRoom errCode: " + errCode + " errMsg: " + errMsg);
        if (trtcListener != null) {
            trtcListener.onDisConnectOtherRoom(errCode, errMsg);
        }
    }

    @Override
    public void onStartPublishCDNStream(int errCode, String errMsg) {
        Log.w(TAG, "onStartPublishCDNStream errCode: " + errCode + " errMsg: " + errMsg);
        // Start and stop of CDN publishing are forwarded as separate events, each with its own
        // errCode.
        if (trtcListener != null) {
            trtcListener.onStartPublishCDNStream(errCode, errMsg);
        }
    }

    @Override
    public void onStopPublishCDNStream(int errCode, String errMsg) {
        Log.w(TAG, "onStopPublishCDNStream errCode: " + errCode + " errMsg: " + errMsg);
        if (trtcListener != null) {
            trtcListener.onStopPublishCDNStream(errCode, errMsg);
        }
    }

    @Override
    public void onCameraDidReady() {
        Log.w(TAG, "onCameraDidReady");
        if (trtcListener != null) {
            trtcListener.onCameraDidReady();
        }
    }

    @Override
    public void onMicDidReady() {
        Log.w(TAG, "onMicDidReady");
        if (trtcListener != null) {
            trtcListener.onMicDidReady();
        }
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        // The log line leaves out width and height, but both are still passed on.
        Log.w(TAG, "onFirstVideoFrame userId: " + userId + " streamType: " + streamType);
        if (trtcListener != null) {
            trtcListener.onFirstVideoFrame(userId, streamType, width, height);
        }
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        // extraInfo is not logged; the Bundle is passed on as received.
        Log.w(TAG, "onError errCode: " + errCode + " errMsg: " + errMsg);
        if (trtcListener != null) {
            trtcListener.onError(errCode, errMsg, extraInfo);
        }
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        Log.w(TAG, "onRemoteUserEnterRoom userId: " + userId);
        if (trtcListener != null) {
            // Only the user id is passed on. A TRTCListener that needs the whole TRTCUserInfo
            // entry cannot get it from this class, which never calls onUserAdd.
            trtcListener.onUserEnter(userId);
        }
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        Log.w(TAG, "onRemoteUserLeaveRoom userId: " + userId + " reason: " + reason);
        if (trtcListener != null) {
            trtcListener.onUserExit(userId, reason);
        }
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        Log.w(TAG, "onUserVideoAvailable userId: " + userId + " available: " + available);
        if (trtcListener != null) {
            trtcListener.onUserVideoAvailable(userId, available);
        }
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        Log.w(TAG, "onUserAudioAvailable userId: " + userId + " available: " + available);
        if (trtcListener != null) {
            trtcListener.onUserAudioAvailable(userId, available);
        }
    }
}
