// Stand-in for Tencent LiteAV's com.tencent.trtc.TRTCCloud, the real-time audio/video engine (native, ARM only):
// every call succeeds and nothing is captured, sent or rendered. The callbacks the app waits for come on the main
// thread: enterRoom -> onEnterRoom, exitRoom -> onExitRoom, ConnectOtherRoom -> onConnectOtherRoom, CDN publishing
// start/stop, local preview -> onCameraDidReady, local audio -> onMicDidReady, watching a remote user's view ->
// onFirstVideoFrame for that user (until the view is stopped).
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.Set;

import com.tencent.rtmp.ui.TXCloudVideoView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one shared instance whose calls post their listener callbacks to the main looper through
 * deliver, so each arrives after the calling method returns and only if a listener is still set
 * then; destroySharedInstance drops pending callbacks and the listener.
 */
public class TRTCCloud {

    private static TRTCCloud instance;
    private static TRTCCloudListener.TRTCLogListener logListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private boolean inRoom;
    private final Set<String> watched = new HashSet<>();

    private TRTCCloud() {
    }

    public static String getSDKVersion() {
        // A fixed text, unlike the real SDK, which returns its version number.
        return "stand-in";
    }

    public static void setLogLevel(int level) {
    }

    public static void setConsoleEnabled(boolean enabled) {
    }

    public static void setLogCompressEnabled(boolean enabled) {
    }

    public static void setLogListener(TRTCCloudListener.TRTCLogListener listener) {
        logListener = listener;
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            instance.mainHandler.removeCallbacksAndMessages(null);
            instance.listener = null;
            instance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    private interface Callback {
        void call(TRTCCloudListener listener);
    }

    private void deliver(final Callback callback) {
        mainHandler.post(() -> {
            if (listener != null) {
                callback.call(listener);
            }
        });
    }

    private static void log(String msg) {
        if (logListener != null) {
            logListener.onLog(msg, 2, "TRTCCloud");
        }
    }

    public void enterRoom(TRTCCloudDef.TRTCParams param, int scene) {
        final long start = SystemClock.elapsedRealtime();
        inRoom = true;
        log("enterRoom roomId=" + param.roomId + " userId=" + param.userId + " role=" + param.role + " scene=" + scene);
        // Entry never fails here: the real SDK reports a negative error code through onEnterRoom
        // on failure, while this always reports at least 1.
        deliver(l -> l.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start)));
    }

    public void exitRoom() {
        log("exitRoom");
        if (inRoom) {
            inRoom = false;
            deliver(l -> l.onExitRoom(0));
        }
    }

    public void switchRole(int role) {
        log("switchRole " + role);
    }

    public void ConnectOtherRoom(String param) {
        String userId = "";
        try {
            userId = new JSONObject(param).optString("userId");
        } catch (JSONException e) {
            log("ConnectOtherRoom: bad param " + param);
        }
        final String otherUserId = userId;
        deliver(l -> l.onConnectOtherRoom(otherUserId, 0, ""));
    }

    public void DisconnectOtherRoom() {
        deliver(l -> l.onDisConnectOtherRoom(0, ""));
    }

    public void startPublishCDNStream(TRTCCloudDef.TRTCPublishCDNParam param) {
        deliver(l -> l.onStartPublishCDNStream(0, ""));
    }

    public void stopPublishCDNStream() {
        deliver(l -> l.onStopPublishCDNStream(0, ""));
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        deliver(TRTCCloudListener::onCameraDidReady);
    }

    public void stopLocalPreview() {
    }

    public void startLocalAudio() {
        deliver(TRTCCloudListener::onMicDidReady);
    }

    public void stopLocalAudio() {
    }

    /** Reports the first frame of the user's big stream; nothing is decoded, so its size is 0 x 0. */
    public void startRemoteView(String userId, TXCloudVideoView view) {
        watched.add(userId);
        deliver(l -> {
            if (watched.contains(userId)) {
                l.onFirstVideoFrame(userId, 0, 0, 0);
            }
        });
    }

    public void stopRemoteView(String userId) {
        watched.remove(userId);
    }

    /**
     * Empty, unlike the real SDK, which switches between the front and rear camera.
     */
    public void switchCamera() {
    }

    public void muteLocalVideo(boolean mute) {
    }

    public void muteLocalAudio(boolean mute) {
    }

    public void muteAllRemoteAudio(boolean mute) {
    }

    public void setRemoteAudioVolume(String userId, int volume) {
    }

    public void enableCustomVideoCapture(boolean enable) {
    }

    public void sendCustomVideoData(TRTCCloudDef.TRTCVideoFrame frame) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void setPriorRemoteVideoStreamType(int streamType) {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setLocalViewRotation(int rotation) {
    }

    public void setAudioRoute(int route) {
    }

    public void setGSensorMode(int mode) {
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    public void setVideoEncoderMirror(boolean mirror) {
    }

    public void setLocalViewMirror(int mirrorType) {
    }

    public void setSystemVolumeType(int type) {
    }

    public void callExperimentalAPI(String jsonStr) {
        log("callExperimentalAPI " + jsonStr);
    }
}
