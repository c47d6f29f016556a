/*
 * Routes room, stream, device and TRTC calls through one static entry point. Apart from isTCValid,
 * setOnLineNum and the three init methods, every method forwards its arguments to baseApiManager
 * and returns its result unchanged. The static block builds two separate TRTCApiManagerImpl
 * objects, zegoImpl and trtcImpl, and starts with zegoImpl as the target. setApiType is the only
 * method that repoints baseApiManager, and it can only point it at trtcImpl. Calls made before a
 * switch and calls made after it therefore reach different objects, so the backend should be
 * chosen before a session is set up.
 */
package com.torvalia.roomlibrary;

import android.content.Context;
import android.view.View;

import com.torvalia.roomlibrary.callback.IZegoDeviceEventCallback;
import com.torvalia.roomlibrary.callback.IZegoLivePlayerCallback;
import com.torvalia.roomlibrary.callback.IZegoLivePublisherCallback;
import com.torvalia.roomlibrary.callback.IZegoLoginCompletionCallback;
import com.torvalia.roomlibrary.callback.IZegoRoomCallback;
import com.torvalia.roomlibrary.trtc.TRTCUserInfo;
import com.torvalia.trtclibrary.TRTCApiManager;

import java.util.List;

public class RoomApiManager {
    /**
     * Starts as ZEGO in the static block and can only change to TRTC. It records which of the two
     * objects baseApiManager points at.
     */
    private static ApiType apiType;//默认zego 线上切环境后变成TRTC
    /**
     * Every forwarding method calls this field. The static block assigns it before any static
     * method can run.
     */
    private static BaseApiManager baseApiManager;
    /**
     * A separate object from trtcImpl, even though both are TRTCApiManagerImpl. It is the target
     * until the first switch and the only receiver of initZegoApiManager.
     */
    private static BaseApiManager zegoImpl;
    /**
     * Receives init and initTCApiManager whatever the current type is. It becomes the forwarding
     * target once setApiType switches.
     */
    private static BaseApiManager trtcImpl;

    public static ApiType getApiType() {
        return apiType;
    }

    /**
     * The argument is only compared with the current type; otherwise its value is not used.
     * Example: from ZEGO, setApiType(ZEGO) returns at once and setApiType(TRTC) sets TRTC. Once
     * the type is TRTC, setApiType(ZEGO) passes the check and sets TRTC again.
     */
    public static void setApiType(ApiType api) {
        if (apiType == api) {
            return;
        }
        // any change of type switches to TRTC
        ApiType type = ApiType.TRTC;
        if (type== ApiType.ZEGO) {
            apiType= ApiType.ZEGO;
            baseApiManager = zegoImpl;
        }else if (type== ApiType.TRTC) {
            apiType= ApiType.TRTC;
            baseApiManager = trtcImpl;
        }
    }

    /**
     * Reads the TRTCApiManager singleton directly, so the answer does not depend on apiType or on
     * which object baseApiManager points at.
     */
    public static boolean isTCValid(){
        return TRTCApiManager.getInstance().isValid();
    }

    /**
     * Like isTCValid, this goes to the TRTCApiManager singleton instead of through baseApiManager.
     */
    public static void setOnLineNum(int num){
        TRTCApiManager.getInstance().setOnLineNum(num);
    }

    public enum ApiType {
        ZEGO,
        TRTC
    }

    static {
        // Runs once when the class loads, before any static method, so baseApiManager is set
        // before the first forwarding call.
        apiType = ApiType.ZEGO;
        zegoImpl = new TRTCApiManagerImpl();//no Zego implementation, the TRTC one is used
        trtcImpl = new TRTCApiManagerImpl();
        // apiType was just set to ZEGO, so this picks zegoImpl as the starting target.
        if (apiType == ApiType.ZEGO) {
            baseApiManager = zegoImpl;
        }else if (apiType == ApiType.TRTC) {
            baseApiManager = trtcImpl;
        }
    }

    /**
     * Always initializes trtcImpl, even while zegoImpl is the active target.
     */
    public static void init() {
        trtcImpl.init();
    }

    /**
     * Configures zegoImpl whatever apiType is. After a switch to TRTC, forwarded calls go to
     * trtcImpl, which this method never touches.
     */
    public static void initZegoApiManager(Context context, boolean wtEnabled, String enable, String domain, String enable_prefix, String live_play_prefix, String live_play_suffix){
        zegoImpl.initZegoApiManager(context,wtEnabled,enable,domain,enable_prefix,live_play_prefix,live_play_suffix);
    }

    /**
     * Configures trtcImpl whatever apiType is, so it can be prepared before setApiType makes it
     * the target.
     */
    public static void initTCApiManager(Context context, boolean wtEnabled, String onlyAudio) {
        trtcImpl.initTCApiManager(context,wtEnabled,onlyAudio);
    }

    /**
     * Acts only on the active object; the other object receives no unInit from here.
     */
    public static void unInit() {
        baseApiManager.unInit();
    }

    /**
     * From here on, each method forwards to the object that is active at call time. A value set
     * before a switch is not sent to the object used after it.
     */
    public static boolean initUserInfo(String uid,String name) {
        return baseApiManager.initUserInfo(uid,name);
    }

    public static void setPreviewView(View view) {
        baseApiManager.setPreviewView(view);
    }

    public static void updatePlayView(String streamID, View view) {
        baseApiManager.updatePlayView(streamID,view);
    }

    public static void setViewMode(int mode, String streamID) {
        baseApiManager.setViewMode(mode,streamID);
    }

    /**
     * Returns the active object's boolean as it is.
     */
    public static boolean logoutRoom() {
        return baseApiManager.logoutRoom();
    }

    public static void enableTrafficControl(int properties, boolean bEnable) {
        baseApiManager.enableTrafficControl(properties,bEnable);
    }

    public static void setFrontCam(boolean isFront) {
        baseApiManager.setFrontCam(isFront);
    }

    public static boolean enableCamera(boolean isEnable) {
        return baseApiManager.enableCamera(isEnable);
    }

    public static void enableMic(boolean isEnable) {
        baseApiManager.enableMic(isEnable);
    }

    public static void setPreviewViewMode(int mode) {
        baseApiManager.setPreviewViewMode(mode);
    }

    public static boolean startPreview() {
        return baseApiManager.startPreview();
    }

    public static boolean stopPreview() {
        return baseApiManager.stopPreview();
    }

    public static void enableAEC(boolean enable) {
        baseApiManager.enableAEC(enable);
    }

    public static boolean startPublishing(String streamID, String title, int flag) {
        return baseApiManager.startPublishing(streamID,title,flag);
    }

    public static boolean stopPublishing() {
        return baseApiManager.stopPublishing();
    }

    public static void updateStreamExtraInfo(String extraInfo) {
        baseApiManager.updateStreamExtraInfo(extraInfo);
    }

    /**
     * There are three ways to start playing: this CDN variant and two startPlayingStream
     * overloads, the second of which adds a params string. Each passes streamID, view and
     * isJoinPublish through unchanged.
     */
    public static boolean startPlayingStreamFromCDN(String streamID, View view, boolean isJoinPublish){
        return baseApiManager.startPlayingStreamFromCDN(streamID,view,isJoinPublish);
    }

    public static boolean startPlayingStream(String streamID, View view, boolean isJoinPublish) {
        return baseApiManager.startPlayingStream(streamID,view,isJoinPublish);
    }

    public static boolean startPlayingStream(String streamID, View view, boolean isJoinPublish, String params) {
        return baseApiManager.startPlayingStream(streamID,view,isJoinPublish,params);
    }

    public static void stopPlayingStream(String streamID) {
        baseApiManager.stopPlayingStream(streamID);
    }

    public static void activateAudioPlayStream(String streamID, boolean isActive) {
        baseApiManager.activateAudioPlayStream(streamID,isActive);
    }

    public static void enableLoopback(boolean enable) {
        baseApiManager.enableLoopback(enable);
    }

    public static void setAppOrientation(int orientation) {
        baseApiManager.setAppOrientation(orientation);
    }

    public static float getCaptureSoundLevel() {
        return baseApiManager.getCaptureSoundLevel();
    }

    public static float getSoundLevelOfStream(String streamID) {
        return baseApiManager.getSoundLevelOfStream(streamID);
    }

    public static void enableSpeaker(boolean enable) {
        baseApiManager.enableSpeaker(enable);
    }

    public static void setPlayVolume(int volume, String streamID) {
        baseApiManager.setPlayVolume(volume,streamID);
    }

    public static void activateVideoPlayStream(String streamID, boolean active) {
        baseApiManager.activateVideoPlayStream(streamID,active);
    }

    public static void setBuiltInSpeakerOn(boolean onOff) {
        baseApiManager.setBuiltInSpeakerOn(onOff);
    }

    public static boolean enableBeautifying(int feature) {
        return baseApiManager.enableBeautifying(feature);
    }

    public static boolean setFilter(int filterID) {
        return baseApiManager.setFilter(filterID);
    }

    /**
     * The four callback setters register through the object that is active when they are called. A
     * later setApiType switch sends further calls to a different object, so register after
     * choosing the type.
     */
    public static void setZegoLivePublisherCallback(IZegoLivePublisherCallback zego) {
        baseApiManager.setZegoLivePublisherCallback(zego);
    }

    public static void setZegoLivePlayerCallback(IZegoLivePlayerCallback zego) {
        baseApiManager.setZegoLivePlayerCallback(zego);
    }

    public static void setZegoRoomCallback(IZegoRoomCallback zego) {
        baseApiManager.setZegoRoomCallback(zego);
    }

    public static void setZegoDeviceEventCallback(IZegoDeviceEventCallback zego) {
        baseApiManager.setZegoDeviceEventCallback(zego);
    }

    /**
     * The completion callback is passed to the active object with the numeric uid, roomID and
     * role, and that object's boolean is returned.
     */
    public static boolean loginRoom(int uid, String roomID, int role, final IZegoLoginCompletionCallback callback) {
        return baseApiManager.loginRoom(uid,roomID,role,callback);
    }

    /**
     * Both error checks ask the active object to classify the state code, so the answer follows
     * the current backend.
     */
    public static boolean isMediaServerNetWorkError(int stateCode) {
        return baseApiManager.isMediaServerNetWorkError(stateCode);
    }

    public static boolean isReqFrequencyLimitError(int stateCode) {
        return baseApiManager.isReqFrequencyLimitError(stateCode);
    }

    public static void setIRtcEngineEventHandler(IRtcEngineEventHandler iRtcEngineEventHandler) {
        baseApiManager.setIRtcEngineEventHandler(iRtcEngineEventHandler);
    }

    public static void initAgoraEngine() {
        baseApiManager.initAgoraEngine();
    }

    public static void setVideoSource() {
        baseApiManager.setVideoSource();
    }

    public static int setupRemoteVideo(View view, String uid, String url, boolean isTop, boolean isConcatMic) {
        return baseApiManager.setupRemoteVideo(view,uid,url,isTop,isConcatMic);
    }

    public static void enableVideo() {
        baseApiManager.enableVideo();
    }

    public static void disableVideo() {
        baseApiManager.disableVideo();
    }

    public static void setChannelProfile(int channelProfile) {
        baseApiManager.setChannelProfile(channelProfile);
    }

    public static void setClientRole(int role) {
        baseApiManager.setClientRole(role);
    }

    public static void setVideoProfile() {
        baseApiManager.setVideoProfile();
    }

    public static void enableAudioVolumeIndication(int interval, int smooth) {
        baseApiManager.enableAudioVolumeIndication(interval,smooth);
    }

    public static void joinChannel(String channel, int uid) {
        baseApiManager.joinChannel(channel,uid);
    }

    public static void muteRemoteAudioStream(String uid, boolean muted) {
        baseApiManager.muteRemoteAudioStream(uid,muted);
    }

    public static void muteRemoteVideoStream(String uid, boolean isMute) {
        baseApiManager.muteRemoteVideoStream(uid,isMute);
    }

    /**
     * trtcSetTCUser and trtcGetTCUser both go to the active object. A value set before a switch is
     * read from a different object after it.
     */
    public static void trtcSetTCUser(int user) {
        baseApiManager.trtcSetTCUser(user);
    }

    public static int trtcGetTCUser() {
        return baseApiManager.trtcGetTCUser();
    }

    public static void trtcSetDebugView(boolean isDebug) {
        baseApiManager.trtcSetDebugView(isDebug);
    }

    public static void trtcSetTRTCListener(TRTCListener listener) {
        baseApiManager.trtcSetTRTCListener(listener);
    }

    /**
     * Passes all six room-entry arguments through in the same order; trtcExitRoom below takes no
     * arguments.
     */
    public static void trtcEnterRoom(String roomId, String userId, String userSig, int role, String streamId, int appScene) {
        baseApiManager.trtcEnterRoom(roomId,userId,userSig,role,streamId,appScene);
    }

    public static void trtcExitRoom() {
        baseApiManager.trtcExitRoom();
    }

    public static void trtcSwitchRole(int role) {
        baseApiManager.trtcSwitchRole(role);
    }

    public static void trtcStartPublishCDNStream(String publish_rtmp) {
        baseApiManager.trtcStartPublishCDNStream(publish_rtmp);
    }

    public static void trtcStopPublishCDNStream() {
        baseApiManager.trtcStopPublishCDNStream();
    }

    public static void trtcUpdateUserInfoList(List<TRTCUserInfo> list) {
        baseApiManager.trtcUpdateUserInfoList(list);
    }

    public static void trtcStartRemoteView(String uid, View videoView) {
        baseApiManager.trtcStartRemoteView(uid,videoView);
    }

    public static void trtcStopRemoteView(String uid) {
        baseApiManager.trtcStopRemoteView(uid);
    }

    /**
     * Start and stop take the same uid, streamId, prefix and suffix strings. Only start also takes
     * the view.
     */
    public static void trtcStartPlayCDNStream(String uid, String streamId, String live_play_prefix,String live_play_suffix, String live_audio_suffix, View videoView) {
        baseApiManager.trtcStartPlayCDNStream(uid, streamId,live_play_prefix, live_play_suffix,live_audio_suffix, videoView);
    }

    public static void trtcStopPlayCDNStream(String uid,String streamId, String live_play_prefix, String live_play_suffix,String live_audio_suffix) {
        baseApiManager.trtcStopPlayCDNStream( uid,streamId, live_play_prefix,live_play_suffix,live_audio_suffix);
    }

    public static void trtcStartLocalPreviewCustomVideoCapture() {
        baseApiManager.trtcStartLocalPreviewCustomVideoCapture();
    }

    public static void trtcStopLocalPreviewCustomVideoCapture() {
        baseApiManager.trtcStopLocalPreviewCustomVideoCapture();
    }

    public static void trtcStartLocalPreview(boolean isFrontCamera, View localVideoView) {
        baseApiManager.trtcStartLocalPreview(isFrontCamera,localVideoView);
    }

    public static void trtcStopLocalPreview() {
        baseApiManager.trtcStopLocalPreview();
    }

    /**
     * Each of the two overloads, one with no argument and one taking an int config, forwards to
     * the matching overload on the active object.
     */
    public static void trtcSetTRTCCloudParam() {
        baseApiManager.trtcSetTRTCCloudParam();
    }

    public static void trtcSetTRTCCloudParam(int config) {
        baseApiManager.trtcSetTRTCCloudParam(config);
    }

    public static void trtcSetCustomVideoCapture() {
        baseApiManager.trtcSetCustomVideoCapture();
    }

    public static void trtcUpMic() {
        baseApiManager.trtcUpMic();
    }

    public static void trtcDownMic() {
        baseApiManager.trtcDownMic();
    }

    public static void trtcStartLocalAudio() {
        baseApiManager.trtcStartLocalAudio();
    }

    public static void trtcStopLocalAudio() {
        baseApiManager.trtcStopLocalAudio();
    }

    public static void trtcConnectOtherRoom(String roomInfo) {
        baseApiManager.trtcConnectOtherRoom(roomInfo);
    }

    public static void trtcDisconnectOtherRoom() {
        baseApiManager.trtcDisconnectOtherRoom();
    }

    /**
     * The boolean flags for video mute, AGC and ANS are passed through without change.
     */
    public static void trtcMuteLocalVideo(boolean isMute) {
        baseApiManager.trtcMuteLocalVideo(isMute);
    }

    public static void trtcEnableAGC(boolean enable) {
        baseApiManager.trtcEnableAGC(enable);
    }

    /**
     * Like every forwarding method here, this adds no checks, so the argument reaches the active
     * object exactly as given.
     */
    public static void trtcEnableANS(boolean enable) {
        baseApiManager.trtcEnableANS(enable);
    }

}
