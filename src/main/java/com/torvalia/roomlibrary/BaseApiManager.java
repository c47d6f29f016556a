/*
 * Collects every engine call the room layer can make into one contract, with three call styles
 * side by side. The first is room, publish and play calls, most of which return a boolean,
 * alongside the setZego…Callback setters that take the room, player, publisher and device
 * callbacks. The second is channel calls such as joinChannel and setClientRole, alongside
 * setIRtcEngineEventHandler, which takes the handler for channel events. The third is
 * trtc-prefixed calls, alongside trtcSetTRTCListener. A concrete implementation has to supply
 * every method, including those of the styles its engine does not use.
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

import java.util.List;

/**
 * The calls RoomApiManager forwards to whichever engine implementation is selected
 * (AgoraApiManagerImpl or TRTCApiManagerImpl).
 */
public interface BaseApiManager {
    void init();

    /**
     * Both classifiers take an int code. The play and publish callbacks report a failure as a
     * nonzero stateCode, and the login callback reports one as a nonzero errorCode.
     */
    boolean isReqFrequencyLimitError(int stateCode);

    boolean isMediaServerNetWorkError(int stateCode);

    float getCaptureSoundLevel();

    boolean initUserInfo(String userID, String userName);

    void unInit();

    void initZegoApiManager(Context context, boolean is, String enable, String domain, String enable1, String live_play_prefix, String live_play_suffix);

    void initTCApiManager(Context context, boolean is, String onlyAudio);

    void setZegoRoomCallback(IZegoRoomCallback iMediaPlayerCallback);

    void setZegoLivePlayerCallback(IZegoLivePlayerCallback iZegoLivePlayerCallback);

    void setZegoLivePublisherCallback(IZegoLivePublisherCallback iZegoLivePublisherCallback);

    void setZegoDeviceEventCallback(IZegoDeviceEventCallback iZegoDeviceEventCallback);

    boolean setPreviewView(View view);

    boolean setFrontCam(boolean front);

    boolean setViewMode(int mode, String streamID);

    boolean setPreviewViewMode(int mode);

    boolean setAppOrientation(int orientation);

    /**
     * The callback receives errorCode 0 on success and a ZegoStreamInfo array of the streams
     * already in the room. Each entry's streamID is the kind of id that startPlayingStream and
     * stopPlayingStream take.
     */
    boolean loginRoom(int uid, String roomID, int role, IZegoLoginCompletionCallback callback);

    boolean enableMic(boolean enable);

    boolean logoutRoom();

    boolean startPublishing(String streamID, String title, int flag);

    boolean stopPublishing();

    boolean updateStreamExtraInfo(String extraInfo);

    boolean startPlayingStream(String streamID, View view, boolean isJoinPublish);

    boolean stopPlayingStream(String streamID);

    void updatePlayView(String streamID, View view);

    float getSoundLevelOfStream(String streamID);

    int activateVideoPlayStream(String streamId, boolean active);

    int activateAudioPlayStream(String streamId, boolean active);

    void enableTrafficControl(int properties, boolean enable);

    boolean setPlayVolume(int volume, String streamID);

    boolean enableBeautifying(int feature);

    boolean setFilter(int filter);

    boolean enableCamera(boolean enable);

    boolean startPreview();

    boolean stopPreview();

    boolean enableSpeaker(boolean enable);

    boolean enableLoopback(boolean enable);

    boolean startPlayingStreamFromCDN(String streamID, View view, boolean isJoinPublish);

    /**
     * Takes the same arguments as the three-argument overload plus a params string; an
     * implementation must provide both overloads.
     */
    boolean startPlayingStream(String streamID, View view, boolean isJoinPublish, String params);

    void setBuiltInSpeakerOn(boolean on);

    void enableAEC(boolean enable);

    /**
     * The handler is the room library's IRtcEngineEventHandler, whose events are no-ops unless
     * overridden. Its onUserJoined and onUserOffline pass uid as an int, while setupRemoteVideo
     * and the muteRemote calls take uid as a String, so a caller converts it; for example, uid
     * 1234 becomes "1234".
     */
    void setIRtcEngineEventHandler(IRtcEngineEventHandler iRtcEngineEventHandler);

    void initAgoraEngine();

    void setVideoSource();

    int setupRemoteVideo(View view, String uid, String heroUrl, boolean isTop, boolean isHeroConcatMic);

    void enableVideo();

    void disableVideo();

    void setChannelProfile(int channelProfile);

    void setClientRole(int clientRole);

    void setVideoProfile();

    void enableAudioVolumeIndication(int interval, int smooth);

    void joinChannel(String channel, int uid);

    void muteRemoteAudioStream(String uid, boolean muted);

    void muteRemoteVideoStream(String uid, boolean muted);

    void trtcConnectOtherRoom(String param);

    void trtcDisconnectOtherRoom();

    /**
     * Takes the room library's TRTCUserInfo, a subclass of the wrapper's TRTCUserInfo, so plain
     * wrapper entries have to be built as that subclass to fit this list.
     */
    void trtcUpdateUserInfoList(List<TRTCUserInfo> list);

    void trtcSetTCUser(int user);

    int trtcGetTCUser();

    void trtcStartLocalPreviewCustomVideoCapture();

    void trtcStopLocalPreviewCustomVideoCapture();

    void trtcExitRoom();

    void trtcStartPublishCDNStream(String CDNStreamUrl);

    void trtcStopPublishCDNStream();

    void trtcMuteLocalVideo(boolean mute);

    void trtcStopLocalAudio();

    void trtcStartLocalAudio();

    void trtcStartRemoteView(String uid, View videoView);

    void trtcStopRemoteView(String uid);

    void trtcSetCustomVideoCapture();

    void trtcStopLocalPreview();

    void trtcStartLocalPreview(boolean frontCamera, View videoView);

    void trtcSetTRTCCloudParam();

    /**
     * This overload also takes an appScene, the same int that trtcEnterRoom takes as its last
     * argument.
     */
    void trtcSetTRTCCloudParam(int appScene);

    void trtcEnterRoom(String roomId, String userId, String sig, int role, String streamId, int appScene);

    void trtcEnableAGC(boolean bEnable);

    void trtcEnableANS(boolean bEnable);

    void trtcSetTRTCListener(TRTCListener l);

    void trtcSetDebugView(boolean devDebug);

    void trtcStartPlayCDNStream(String url, String room_id, String live_play_prefix, String live_play_suffix, String live_audio_suffix, View videoView);

    void trtcStopPlayCDNStream(String url, String room_id, String live_play_prefix, String live_play_suffix, String live_audio_suffix);

    void trtcUpMic();

    void trtcDownMic();

    void trtcSwitchRole(int role);
}
