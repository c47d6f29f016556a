/*
 * Offers a video-call engine API in which every method does nothing or returns a fixed value: int
 * results are 0, isValid is false, and getInstance returns a new object on each call, so nothing
 * is kept between calls.
 */
package com.torvalia.agoralibrary;

import android.content.Context;
import android.view.View;

public class AgoraApiManager {
    public static AgoraApiManager getInstance() {
        // There is no caching: each call builds a separate instance.
        return new AgoraApiManager();
    }

    public void init(Context context, boolean isDebug) {
    }

    public void setIRtcEngineEventHandler(IRtcEngineEventHandler iRtcEngineEventHandler) {

    }

    public void initAgoraEngine() {

    }

    public void setVideoSource() {

    }

    public int setupRemoteVideo(View view, String uid, boolean isTop) {
        return 0;
    }

    public void enableVideo() {

    }

    public void disableVideo() {

    }

    public void setChannelProfile(int channelProfile) {

    }

    public void setClientRole(int clientRole) {

    }

    public void setVideoProfile() {

    }

    public void enableAudioVolumeIndication(int interval, int smooth) {

    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }
    public int setEnableSpeakerphone(boolean is) {
        return 0;
    }
    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }
    public int joinChannel(String channelName, int optionalUid) {
        return 0;
    }

    public void setPreviewView(View view) {

    }

    public boolean isValid() {
        // Always false, although the int-returning methods report 0.
        return false;
    }

    public void enableAudio() {

    }

    public void disableAudio() {

    }

    public int leaveChannel() {
        return 0;
    }

    public int muteLocalAudioStream(boolean mute) {
        return 0;
    }

    public int muteRemoteVideoStream(String uid, boolean mute) {
        return 0;
    }

    public int muteRemoteAudioStream(String uid, boolean mute) {
        return 0;
    }
}
