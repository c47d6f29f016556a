/*
 * Implements BaseApiManager on top of AgoraApiManager. Some methods forward to a fresh
 * AgoraApiManager.getInstance() and turn its int code into a boolean by comparing it with 0. The
 * rest return a fixed true, false or 0, or do nothing; this includes every trtc method.
 * setIRtcEngineEventHandler wraps the caller's handler in an agoralibrary handler that forwards
 * four event kinds and converts audio volume arrays between the two handler types.
 */
package com.torvalia.roomlibrary;

import android.content.Context;
import android.view.View;

import com.torvalia.agoralibrary.AgoraApiManager;
import com.torvalia.roomlibrary.callback.IZegoDeviceEventCallback;
import com.torvalia.roomlibrary.callback.IZegoLivePlayerCallback;
import com.torvalia.roomlibrary.callback.IZegoLivePublisherCallback;
import com.torvalia.roomlibrary.callback.IZegoLoginCompletionCallback;
import com.torvalia.roomlibrary.callback.IZegoRoomCallback;
import com.torvalia.roomlibrary.entity.ZegoStreamInfo;
import com.torvalia.roomlibrary.trtc.TRTCUserInfo;

import java.util.List;

public class AgoraApiManagerImpl implements BaseApiManager {

    public AgoraApiManagerImpl() {
    }

    /**
     * unInit sets this to false; init() leaves it unchanged.
     */
    private boolean init = false;

    @Override
    public void init() {
    }

    @Override
    public boolean isReqFrequencyLimitError(int stateCode) {
        return false;
    }

    @Override
    public boolean isMediaServerNetWorkError(int stateCode) {
        // Always false, so no status code is treated as a media-server network error.
        return false;
    }

    @Override
    public float getCaptureSoundLevel() {
        // The capture sound level is always reported as 0.
        return 0;
    }

    @Override
    public boolean initUserInfo(String userID, String userName) {
        // Accepts any user ID and name without storing them and reports success.
        return true;
    }

    @Override
    public void unInit() {
        // Only clears the flag; no engine call is made.
        init = false;
    }

    @Override
    public void initZegoApiManager(Context context, boolean is, String enable, String domain, String enable1, String live_play_prefix, String live_play_suffix) {

    }

    @Override
    public void initTCApiManager(Context context, boolean is, String onlyAudio) {

    }

    @Override
    public void setZegoRoomCallback(IZegoRoomCallback iMediaPlayerCallback) {

    }

    @Override
    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback iZegoLivePlayerCallback) {

    }

    @Override
    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback iZegoLivePublisherCallback) {

    }

    @Override
    public void setZegoDeviceEventCallback(IZegoDeviceEventCallback iZegoDeviceEventCallback) {

    }

    @Override
    public boolean setPreviewView(View view) {
        // Returns true whatever AgoraApiManager does with the view.
        AgoraApiManager.getInstance().setPreviewView(view);
        return true;
    }

    @Override
    public boolean setFrontCam(boolean front) {
        // The camera choice is ignored, yet success is reported.
        return true;
    }

    @Override
    public boolean setViewMode(int mode, String streamID) {
        return true;
    }

    @Override
    public boolean setPreviewViewMode(int mode) {
        return true;
    }

    @Override
    public boolean setAppOrientation(int orientation) {
        return true;
    }

    @Override
    public boolean loginRoom(final int uid, String roomID, int role, final IZegoLoginCompletionCallback callback) {
        // The callback runs synchronously, before loginRoom returns, with 0 as its first argument
        // and an empty stream array; uid, roomID and role are not used. A null callback just
        // yields true.
        if (null != callback) {
            callback.onLoginCompletion(0, new ZegoStreamInfo[]{});
        }
        return true;
    }

    @Override
    public boolean enableMic(boolean enable) {
        // The flag is inverted for the mute call: enableMic(false) calls
        // muteLocalAudioStream(true). Success means a return code of 0.
        return AgoraApiManager.getInstance().muteLocalAudioStream(!enable) == 0;
    }

    @Override
    public boolean logoutRoom() {
        // Logging out of the room maps to leaving the channel, and a code of 0 counts as success.
        return AgoraApiManager.getInstance().leaveChannel() == 0;
    }

    @Override
    public boolean startPublishing(String streamID, String title, int flag) {
        // No stream is published; success is reported for any stream ID.
        return true;
    }

    @Override
    public boolean stopPublishing() {
        return true;
    }

    @Override
    public boolean updateStreamExtraInfo(String extraInfo) {
        return true;
    }

    @Override
    public boolean startPlayingStream(String streamID, View view, boolean isJoinPublish) {
        // No stream is played; the view is not touched.
        return true;
    }

    @Override
    public boolean stopPlayingStream(String streamID) {
        return true;
    }

    @Override
    public void updatePlayView(String streamID, View view) {

    }

    @Override
    public float getSoundLevelOfStream(String streamID) {
        // Per-stream sound level is always 0.
        return 0;
    }

    @Override
    public int activateVideoPlayStream(String streamId, boolean active) {
        // Always returns 0 whatever the stream or flag.
        return 0;
    }

    @Override
    public int activateAudioPlayStream(String streamId, boolean active) {
        return 0;
    }

    @Override
    public void enableTrafficControl(int properties, boolean enable) {

    }

    @Override
    public boolean setPlayVolume(int volume, String streamID) {
        // The volume is ignored.
        return true;
    }

    @Override
    public boolean enableBeautifying(int feature) {
        return true;
    }

    @Override
    public boolean setFilter(int filter) {
        return true;
    }

    @Override
    public boolean enableCamera(boolean enable) {
        return true;
    }

    @Override
    public boolean startPreview() {
        // The preview result is the AgoraApiManager code compared with 0.
        return AgoraApiManager.getInstance().startPreview() == 0;
    }

    @Override
    public boolean stopPreview() {
        return AgoraApiManager.getInstance().stopPreview() == 0;
    }

    @Override
    public boolean enableSpeaker(boolean enable) {
        // The speaker is switched by playback volume rather than routing: true sets 100 and false
        // sets 0.
        return AgoraApiManager.getInstance().adjustPlaybackSignalVolume(enable?100:0) == 0;
    }

    @Override
    public boolean enableLoopback(boolean enable) {
        return true;
    }

    @Override
    public boolean startPlayingStreamFromCDN(String streamID, View view, boolean isJoinPublish) {
        return true;
    }

    @Override
    public boolean startPlayingStream(String streamID, View view, boolean isJoinPublish, String params) {
        return true;
    }

    @Override
    public void setBuiltInSpeakerOn(boolean on) {
        // The speakerphone result code is dropped.
        AgoraApiManager.getInstance().setEnableSpeakerphone(on);
    }

    @Override
    public void enableAEC(boolean enable) {

    }

    @Override
    public void setIRtcEngineEventHandler(final IRtcEngineEventHandler iRtcEngineEventHandler) {
        // The adapter captures the caller's handler and null-checks it on every event. Each
        // override calls the super implementation first, then forwards the same arguments.
        AgoraApiManager.getInstance().setIRtcEngineEventHandler(
                new com.torvalia.agoralibrary.IRtcEngineEventHandler() {
                    @Override
                    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                        super.onJoinChannelSuccess(channel, uid, elapsed);
                        if (iRtcEngineEventHandler != null) {
                            iRtcEngineEventHandler.onJoinChannelSuccess(channel, uid, elapsed);
                        }
                    }

                    @Override
                    public void onUserJoined(int uid, int elapsed) {
                        super.onUserJoined(uid, elapsed);
                        if (iRtcEngineEventHandler != null) {
                            iRtcEngineEventHandler.onUserJoined(uid, elapsed);
                        }
                    }

                    @Override
                    public void onUserOffline(int uid, int reason) {
                        super.onUserOffline(uid, reason);
                        if (iRtcEngineEventHandler != null) {
                            iRtcEngineEventHandler.onUserOffline(uid, reason);
                        }
                    }

                    @Override
                    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
                        super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
                        if (iRtcEngineEventHandler != null) {
                            iRtcEngineEventHandler.onFirstRemoteVideoFrame(uid, width, height, elapsed);
                        }
                    }

                    @Override
                    public void onAudioVolumeIndication(com.torvalia.agoralibrary.IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
                        super.onAudioVolumeIndication(speakers, totalVolume);
                        if (iRtcEngineEventHandler != null) {
                            // The two AudioVolumeInfo types are separate classes, so each entry is
                            // copied field by field into a new array of the same length. Example:
                            // two speakers give two new objects carrying the same uid and volume.
                            // A null speakers array is not handled.
                            IRtcEngineEventHandler.AudioVolumeInfo[] channelSpeakers = new IRtcEngineEventHandler.AudioVolumeInfo[speakers.length];
                            for (int i = 0; i < speakers.length; i++) {
                                IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo = new IRtcEngineEventHandler.AudioVolumeInfo();
                                audioVolumeInfo.uid = speakers[i].uid;
                                audioVolumeInfo.volume = speakers[i].volume;
                                channelSpeakers[i] = audioVolumeInfo;
                            }
                            iRtcEngineEventHandler.onAudioVolumeIndication(channelSpeakers, totalVolume);
                        }
                    }
                });
    }

    @Override
    public void initAgoraEngine() {
        AgoraApiManager.getInstance().initAgoraEngine();
    }

    @Override
    public void setVideoSource() {
        AgoraApiManager.getInstance().setVideoSource();
    }

    @Override
    public int setupRemoteVideo(View view, String uid, String heroUrl, boolean isTop, boolean isHeroConcatMic) {
        // heroUrl and isHeroConcatMic are not forwarded; only view, uid and isTop reach
        // AgoraApiManager.
        return AgoraApiManager.getInstance().setupRemoteVideo(view, uid, isTop);
    }

    @Override
    public void enableVideo() {
        AgoraApiManager.getInstance().enableVideo();
    }

    @Override
    public void disableVideo() {
        AgoraApiManager.getInstance().disableVideo();
    }

    @Override
    public void setChannelProfile(int channelProfile) {
        AgoraApiManager.getInstance().setChannelProfile(channelProfile);
    }

    @Override
    public void setClientRole(int clientRole) {
        AgoraApiManager.getInstance().setClientRole(clientRole);
    }

    @Override
    public void setVideoProfile() {
        AgoraApiManager.getInstance().setVideoProfile();
    }

    @Override
    public void enableAudioVolumeIndication(int interval, int smooth) {
        AgoraApiManager.getInstance().enableAudioVolumeIndication(interval, smooth);
    }


    @Override
    public void joinChannel(String channel, int uid) {
        // The return code of joinChannel is dropped, so callers cannot see a failure.
        AgoraApiManager.getInstance().joinChannel(channel, uid);
    }

    @Override
    public void muteRemoteAudioStream(String uid, boolean muted) {
        // The string uid is passed through unchanged.
        AgoraApiManager.getInstance().muteRemoteAudioStream(uid,muted);
    }

    @Override
    public void muteRemoteVideoStream(String uid, boolean muted) {
        AgoraApiManager.getInstance().muteRemoteVideoStream(uid,muted);
    }


    //******************************************************腾讯接口Impl********************************************************************************//
    @Override
    public void trtcConnectOtherRoom(String param) {

    }

    /**
     * Like the other trtc methods in this class, it has an empty body.
     */
    @Override
    public void trtcDisconnectOtherRoom() {

    }


    @Override
    public void trtcUpdateUserInfoList(List<TRTCUserInfo> list) {

    }

    @Override
    public void trtcSetTCUser(int user) {

    }

    /**
     * Returns 0 whatever value was passed to trtcSetTCUser, since that method stores nothing.
     */
    @Override
    public int trtcGetTCUser() {
        return 0;
    }

    @Override
    public void trtcStartLocalPreviewCustomVideoCapture() {

    }

    @Override
    public void trtcStopLocalPreviewCustomVideoCapture() {

    }

    @Override
    public void trtcExitRoom() {

    }

    @Override
    public void trtcStartPublishCDNStream(String CDNStreamUrl) {

    }

    @Override
    public void trtcStopPublishCDNStream() {

    }

    @Override
    public void trtcMuteLocalVideo(boolean mute) {

    }

    @Override
    public void trtcStopLocalAudio() {

    }

    @Override
    public void trtcStartLocalAudio() {

    }

    @Override
    public void trtcStartRemoteView(String uid, View videoView) {

    }

    @Override
    public void trtcStopRemoteView(String uid) {

    }

    @Override
    public void trtcSetCustomVideoCapture() {

    }

    @Override
    public void trtcStopLocalPreview() {

    }

    @Override
    public void trtcStartLocalPreview(boolean frontCamera, View videoView) {

    }

    @Override
    public void trtcSetTRTCCloudParam() {

    }

    @Override
    public void trtcSetTRTCCloudParam(int appScene) {

    }

    /**
     * No room is entered and no events follow.
     */
    @Override
    public void trtcEnterRoom(String roomId, String userId, String sig, int role, String streamId, int appScene) {

    }

    @Override
    public void trtcEnableAGC(boolean bEnable) {

    }

    @Override
    public void trtcEnableANS(boolean bEnable) {

    }

    /**
     * The listener is discarded, so no TRTC callbacks reach the caller.
     */
    @Override
    public void trtcSetTRTCListener(TRTCListener l) {

    }

    @Override
    public void trtcSetDebugView(boolean devDebug) {

    }

    /**
     * Neither the URL parts nor the view are used.
     */
    @Override
    public void trtcStartPlayCDNStream(String url, String room_id, String live_play_prefix, String live_play_suffix, String live_audio_suffix, View videoView) {

    }

    @Override
    public void trtcStopPlayCDNStream(String url, String room_id, String live_play_prefix, String live_play_suffix, String live_audio_suffix) {

    }

    @Override
    public void trtcUpMic() {

    }

    @Override
    public void trtcDownMic() {

    }

    /**
     * The role change is ignored.
     */
    @Override
    public void trtcSwitchRole(int role) {

    }
}
