/*
 * Bridges the room layer's BaseApiManager contract onto the TRTC engine by delegating supported
 * calls to the TRTCApiManager singleton, which is fetched again on every call, so the class holds
 * no engine handle of its own. Setup runs through initTCApiManager, which configures the engine
 * and then creates its shared instance; unInit destroys that instance again. Room entry goes
 * through loginRoom or, with full room details, trtcEnterRoom. Engine events travel the other way:
 * trtcSetTRTCListener installs an adapter that runs the engine listener's base handling, copies
 * engine value types into the matching roomlibrary types and forwards them to the caller's
 * listener. Interface operations that this class does not route to the engine return fixed values
 * or do nothing.
 */
package com.torvalia.roomlibrary;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torvalia.roomlibrary.callback.IZegoDeviceEventCallback;
import com.torvalia.roomlibrary.callback.IZegoLivePlayerCallback;
import com.torvalia.roomlibrary.callback.IZegoLivePublisherCallback;
import com.torvalia.roomlibrary.callback.IZegoLoginCompletionCallback;
import com.torvalia.roomlibrary.callback.IZegoRoomCallback;
import com.torvalia.roomlibrary.entity.ZegoStreamInfo;
import com.torvalia.trtclibrary.TRTCApiManager;
import com.torvalia.trtclibrary.trtc.TRTCCloudDef;
import com.torvalia.trtclibrary.trtc.TRTCUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Most interface methods here either forward one-to-one to TRTCApiManager and report a fixed
 * success value, or return a constant (true, false or 0) without any engine call. The
 * trtc-prefixed methods after the divider expose the TRTC room, stream, CDN, preview and audio
 * controls directly.
 */
public class TRTCApiManagerImpl implements BaseApiManager {
    private boolean init = false;

    @Override
    public void init() {
        // This is the no-argument engine init; the context, environment flag and log path are
        // supplied only through initTCApiManager.
        TRTCApiManager.getInstance().init();
    }

    /**
     * The engine is configured with the context, environment flag and log directory before the
     * shared instance is created. unInit calls destroySharedInstance, so the pair brackets the
     * lifetime of that instance.
     */
    @Override
    public void initTCApiManager(Context context, boolean isTestEnv, String logPath) {
        TRTCApiManager.getInstance().init(context, isTestEnv, logPath);
        TRTCApiManager.getInstance().sharedInstance();
    }

    /**
     * Releases the shared engine instance created in initTCApiManager and clears the local init
     * flag.
     */
    @Override
    public void unInit() {
        init = false;
        TRTCApiManager.getInstance().destroySharedInstance();
    }

    /**
     * Hands the view to the engine and returns true unconditionally, so the result never reflects
     * whether the engine accepted the view.
     */
    @Override
    public boolean setPreviewView(View v) {
        TRTCApiManager.getInstance().setPreviewView(v);
        return true;
    }

    /**
     * This class leaves the body empty; TRTC setup happens through initTCApiManager.
     */
    @Override
    public void initZegoApiManager(Context context, boolean isTextMode, String appId, String signKey, String logPath, String cdnUrlPrefix, String cdnUrlSuffix) {

    }

    @Override
    public void initAgoraEngine() {

    }

    /**
     * Returns true for either argument without reaching the engine.
     */
    @Override
    public boolean enableLoopback(boolean enable) {
        return true;
    }

    @Override
    public void setVideoSource() {

    }

    @Override
    public void setVideoProfile() {

    }

    /**
     * uin goes straight to the engine as the remote user key, and stopRecv is passed as its mute
     * flag.
     */
    @Override
    public void muteRemoteAudioStream(String uin, boolean stopRecv) {
        TRTCApiManager.getInstance().muteRemoteAudio(uin, stopRecv);
    }

    @Override
    public void muteRemoteVideoStream(String uin, boolean stopRecv) {

    }

    /**
     * Delegates to the engine's logoutRoom and returns true whatever the engine does.
     */
    @Override
    public boolean logoutRoom() {
        TRTCApiManager.getInstance().logoutRoom();
        return true;
    }

    /**
     * Returns true without touching the camera. Front or back selection goes through setFrontCam,
     * and local preview goes through trtcStartLocalPreview.
     */
    @Override
    public boolean enableCamera(boolean enable) {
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

    /**
     * Returns 0 without binding the view. Remote video is rendered through trtcStartRemoteView,
     * which takes a user id and a view.
     */
    @Override
    public int setupRemoteVideo(View v, String uin, String streamID, boolean isRtc, boolean isHost) {
        return 0;
    }

    @Override
    public boolean setPlayVolume(int volume, String streamID) {
        return true;
    }

    @Override
    public boolean enableBeautifying(int beautifyOption) {
        return true;
    }

    @Override
    public boolean setAppOrientation(int orientationIndex) {
        return true;
    }

    @Override
    public boolean updateStreamExtraInfo(String streamExtraInfo) {
        return true;
    }

    @Override
    public boolean setFilter(int filterIndex) {
        return true;
    }

    /**
     * Yields 0 for every stream id, and getCaptureSoundLevel below also yields 0. Volume levels
     * reach callers through the listener's onUserVoiceVolume event.
     */
    @Override
    public float getSoundLevelOfStream(String streamID) {
        return 0;
    }

    @Override
    public float getCaptureSoundLevel() {
        return 0;
    }

    @Override
    public void updatePlayView(String streamID, View v) {

    }

    /**
     * Forwards the camera choice and reports true regardless of the engine's outcome.
     */
    @Override
    public boolean setFrontCam(boolean onFront) {
        TRTCApiManager.getInstance().setFrontCam(onFront);
        return true;
    }

    @Override
    public void setBuiltInSpeakerOn(boolean onOff) {

    }

    @Override
    public void enableVideo() {

    }

    @Override
    public void disableVideo() {

    }

    /**
     * enableMic and enableSpeaker forward the flag unchanged and always return true.
     */
    @Override
    public boolean enableMic(boolean able) {
        TRTCApiManager.getInstance().enableMic(able);
        return true;
    }

    @Override
    public boolean enableSpeaker(boolean enable) {
        TRTCApiManager.getInstance().enableSpeaker(enable);
        return true;

    }

    /**
     * startPreview and stopPreview return true with no engine call. A TRTC local preview is
     * started with trtcStartLocalPreview, which needs a camera choice and a view.
     */
    @Override
    public boolean startPreview() {
        return true;
    }

    @Override
    public boolean stopPreview() {
        return true;
    }

    /**
     * Both overloads, stopPlayingStream and startPlayingStreamFromCDN report success without
     * reaching the engine. CDN playback runs through trtcStartPlayCDNStream.
     */
    @Override
    public boolean startPlayingStream(String streamID, View v, boolean isRtc) {
        return true;
    }

    @Override
    public boolean startPlayingStream(String streamID, View v, boolean isRtc, String fmt) {
        return true;
    }

    @Override
    public boolean stopPlayingStream(String streamID) {
        return true;
    }

    @Override
    public boolean startPlayingStreamFromCDN(String streamID, View v, boolean isRtc) {
        return true;
    }

    /**
     * Signals login completion with code 0 and an empty stream list, then returns true. Because
     * the callback fires synchronously, a caller sees the completion before loginRoom itself
     * returns.
     */
    @Override
    public boolean loginRoom(int uin, String roomID, int isUseCdn, IZegoLoginCompletionCallback callback) {
        // uin, roomID and isUseCdn are not passed on, because the engine call takes no room
        // details. Those details are given through trtcEnterRoom.
        TRTCApiManager.getInstance().loginRoom();
        // A null callback is skipped. Otherwise the completion always reports zero streams,
        // whoever is in the room.
        if (callback != null) {
            callback.onLoginCompletion(0, new ZegoStreamInfo[]{});
        }
        return true;
    }

    /**
     * startPublishing and stopPublishing return true without the engine. Publishing to a CDN goes
     * through trtcStartPublishCDNStream.
     */
    @Override
    public boolean startPublishing(String streamID, String title, int flag) {
        return true;
    }

    @Override
    public boolean stopPublishing() {
        return true;
    }

    @Override
    public void enableAEC(boolean enable) {

    }

    @Override
    public void setClientRole(int role) {

    }

    @Override
    public void setChannelProfile(int profile) {

    }

    @Override
    public void joinChannel(String pusherKey, int uin) {

    }

    /**
     * Returns true without storing uid or nickname.
     */
    @Override
    public boolean initUserInfo(String uid, String nickname) {
        return true;
    }

    @Override
    public void enableAudioVolumeIndication(int interval, int smooth) {

    }

    /**
     * None of the handler and callback setters below stores its argument. With the code shown,
     * TRTC events reach the app only through trtcSetTRTCListener.
     */
    @Override
    public void setIRtcEngineEventHandler(IRtcEngineEventHandler handler) {

    }

    @Override
    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {

    }

    @Override
    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {

    }

    @Override
    public void setZegoRoomCallback(IZegoRoomCallback callback) {

    }

    @Override
    public void setZegoDeviceEventCallback(IZegoDeviceEventCallback callback) {

    }

    /**
     * Both activate calls return 0 for any stream id and flag.
     */
    @Override
    public int activateAudioPlayStream(String streamId, boolean active) {
        return 0;
    }

    @Override
    public int activateVideoPlayStream(String streamId, boolean active) {
        return 0;
    }

    @Override
    public void enableTrafficControl(int properties, boolean enabled) {

    }

    /**
     * Returns false for every error code, as does isReqFrequencyLimitError below. Callers that
     * branch on these checks never take the media-server or rate-limit path with this backend.
     */
    @Override
    public boolean isMediaServerNetWorkError(int errorCode) {
        return false;
    }

    @Override
    public boolean isReqFrequencyLimitError(int errorCode) {
        return false;
    }

    /**************** 以下为 TRTC 接口 ********************/
    @Override
    public void trtcSetTCUser(int user) {
        // The value goes into the engine, and trtcGetTCUser reads it back from the engine rather
        // than from a field in this class.
        TRTCApiManager.getInstance().setTCUser(user);
    }

    @Override
    public int trtcGetTCUser() {
        return TRTCApiManager.getInstance().getTCUser();
    }

    @Override
    public void trtcSetDebugView(boolean show) {
        TRTCApiManager.getInstance().setDebugView(show);
    }

    /**
     * Each call builds a new adapter around the given listener. The null check sits inside each
     * callback, so passing null still installs an adapter whose callbacks run only the base
     * handling. Callbacks call super before forwarding, so the base listener's handling runs
     * before the app sees the event.
     */
    public void trtcSetTRTCListener(final TRTCListener listener) {
        TRTCApiManager.getInstance().setTRTCListener(new com.torvalia.trtclibrary.TRTCListener() {
            @Override
            public void onStatisticsRTT(long rtt) {
                super.onStatisticsRTT(rtt);
                if (listener != null) {
                    listener.onStatisticsRTT(rtt);
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                // Code, message and extras pass through unchanged; the Bundle is the same object
                // the engine supplied.
                super.onError(errCode, errMsg, extraInfo);
                if (listener != null) {
                    listener.onError(errCode, errMsg, extraInfo);
                }
            }

            @Override // 警告回调
            public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
                super.onWarning(warningCode, warningMsg, extraInfo);
                if (listener != null) {
                    listener.onWarning(warningCode, warningMsg, extraInfo);
                }
            }

            @Override // 小主整体进入房间消耗时间 time: ms
            public void onEnterRoom(long time) {
                super.onEnterRoom(time);
                if (listener != null) {
                    listener.onEnterRoom(time);
                }
            }

            @Override // 退出房间事件回调
            public void onExitRoom(int reason) {
                // The exit reason is forwarded as the engine's int without translation.
                super.onExitRoom(reason);
                if (listener != null) {
                    listener.onExitRoom(reason);
                }
            }

            @Override
            public void onConnectOtherRoom(String userId, int err, String errMsg) {
                // userId, error code and message are forwarded as given. The disconnect event
                // below carries only the code and message.
                super.onConnectOtherRoom(userId, err, errMsg);
                if (listener != null) {
                    listener.onConnectOtherRoom(userId, err, errMsg);
                }
            }

            @Override
            public void onDisConnectOtherRoom(int err, String errMsg) {
                super.onDisConnectOtherRoom(err, errMsg);
                if (listener != null) {
                    listener.onDisConnectOtherRoom(err, errMsg);
                }
            }

            @Override
            public void onUserEnter(String userId) {
                super.onUserEnter(userId);
                if (listener != null) {
                    listener.onUserEnter(userId);
                }
            }

            @Override
            public void onUserExit(String userId, int reason) {
                // Forwarded with the engine's reason code unchanged; the availability callbacks
                // that follow pass userId and the boolean straight through.
                super.onUserExit(userId, reason);
                if (listener != null) {
                    listener.onUserExit(userId, reason);
                }
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                super.onUserVideoAvailable(userId, available);
                if (listener != null) {
                    listener.onUserVideoAvailable(userId, available);
                }
            }

            @Override
            public void onUserSubStreamAvailable(String userId, boolean available) {
                super.onUserSubStreamAvailable(userId, available);
                if (listener != null) {
                    listener.onUserSubStreamAvailable(userId, available);
                }
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                super.onUserAudioAvailable(userId, available);
                if (listener != null) {
                    listener.onUserAudioAvailable(userId, available);
                }
            }

            //声音大小
            @Override
            public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> arrayList, int totalVolume) {
                // Base handling sees the engine's own list. The app receives a separately built
                // list instead.
                super.onUserVoiceVolume(arrayList, totalVolume);
                if (listener != null) {
                    // Rebuilds the list entry by entry as roomlibrary TRTCVolumeInfo objects that
                    // carry only userId and volume, keeping the order, while totalVolume is
                    // forwarded as given. For example, entries for users a and b with volumes 30
                    // and 70 become two new objects in that order, and an empty engine list yields
                    // an empty list.
                    ArrayList<com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCVolumeInfo> arrayList1 = new ArrayList<>();
                    for (TRTCCloudDef.TRTCVolumeInfo info : arrayList) {
                        com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCVolumeInfo info1 = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCVolumeInfo();
                        info1.userId = info.userId;
                        info1.volume = info.volume;
                        arrayList1.add(info1);
                    }
                    listener.onUserVoiceVolume(arrayList1, totalVolume);

                }
            }

            @Override
            public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
                super.onNetworkQuality(trtcQuality, arrayList);

                if (listener != null) {
                    // The local-quality object and each remote entry are copied separately into
                    // roomlibrary TRTCQuality, keeping userId and quality only. Remote entries
                    // keep the engine's order.
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCQuality trtcQuality1 = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCQuality();
                    trtcQuality1.userId = trtcQuality.userId;
                    trtcQuality1.quality = trtcQuality.quality;

                    ArrayList<com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCQuality> arrayList1 = new ArrayList<>();
                    for (TRTCCloudDef.TRTCQuality quality : arrayList) {
                        com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCQuality info1 = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCQuality();
                        info1.userId = quality.userId;
                        info1.quality = quality.quality;
                        arrayList1.add(info1);
                    }
                    listener.onNetworkQuality(trtcQuality1, arrayList1);

                }

            }

            @Override
            public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
                // TextUtils.isEmpty is true for both null and an empty string. A frame without a
                // user id is therefore dropped before both the base handling and the app listener,
                // while an id such as 42 goes through both.
                if (TextUtils.isEmpty(userId))
                    return;
                super.onFirstVideoFrame(userId, streamType, width, height);

                if (listener != null) {
                    listener.onFirstVideoFrame(userId, streamType, width, height);
                }

            }

            @Override
            public void onFirstAudioFrame(String userId) {
                super.onFirstAudioFrame(userId);
                if (listener != null) {
                    listener.onFirstAudioFrame(userId);
                }
            }

            @Override
            public void onConnectionLost() {
                super.onConnectionLost();
                // The single-statement if without braces covers only the forward call.
                if (listener != null)
                    listener.onConnectionLost();
            }

            @Override
            public void onTryToReconnect() {
                super.onTryToReconnect();
                if (listener != null) {
                    listener.onTryToReconnect();
                }
            }

            @Override
            public void onConnectionRecovery() {
                super.onConnectionRecovery();

                if (listener != null) {
                    listener.onConnectionRecovery();
                }
            }

            @Override
            public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult trtcSpeedTestResult, int finishedCount, int totalCount) {
                super.onSpeedTest(trtcSpeedTestResult, finishedCount, totalCount);

                if (listener != null) {
                    // Copies ip, quality, upLostRate, downLostRate and rtt into a new roomlibrary
                    // result. finishedCount and totalCount pass unchanged, for example 3 and 5
                    // after three of five tests.
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCSpeedTestResult trtcSpeedTestResult1 = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCSpeedTestResult();
                    trtcSpeedTestResult1.ip = trtcSpeedTestResult.ip;
                    trtcSpeedTestResult1.quality = trtcSpeedTestResult.quality;
                    trtcSpeedTestResult1.upLostRate = trtcSpeedTestResult.upLostRate;
                    trtcSpeedTestResult1.downLostRate = trtcSpeedTestResult.downLostRate;
                    trtcSpeedTestResult1.rtt = trtcSpeedTestResult.rtt;

                    listener.onSpeedTest(trtcSpeedTestResult1, finishedCount, totalCount);
                }

            }

            @Override
            public void onCameraDidReady() {
                super.onCameraDidReady();
                if (listener != null) {
                    listener.onCameraDidReady();
                }
            }

            @Override
            public void onMicDidReady() {
                super.onMicDidReady();
                if (listener != null) {
                    listener.onMicDidReady();
                }
            }

            @Override
            public void onAudioRouteChanged(int newRoute, int oldRoute) {
                super.onAudioRouteChanged(newRoute, oldRoute);
                if (listener != null) {
                    listener.onAudioRouteChanged(newRoute, oldRoute);
                }
            }

            @Override
            public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] bytes) {
                // The byte array reaches the app as the same reference the engine passed, not as a
                // copy; the same holds for the SEI payload below.
                super.onRecvCustomCmdMsg(userId, cmdID, seq, bytes);
                if (listener != null) {
                    listener.onRecvCustomCmdMsg(userId, cmdID, seq, bytes);
                }
            }

            @Override
            public void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {
                // errCode and missed are forwarded as raw ints without interpretation.
                super.onMissCustomCmdMsg(userId, cmdID, errCode, missed);
                if (listener != null) {
                    listener.onMissCustomCmdMsg(userId, cmdID, errCode, missed);
                }
            }

            @Override
            public void onRecvSEIMsg(String userId, byte[] bytes) {
                super.onRecvSEIMsg(userId, bytes);
                if (listener != null) {
                    listener.onRecvSEIMsg(userId, bytes);
                }
            }

            @Override
            public void onStartPublishCDNStream(int err, String errMsg) {
                // The CDN publish and mix-transcoding results are forwarded as the engine's code
                // and message, unchanged.
                super.onStartPublishCDNStream(err, errMsg);
                if (listener != null) {
                    listener.onStartPublishCDNStream(err, errMsg);
                }
            }

            @Override
            public void onStopPublishCDNStream(int err, String errMsg) {
                super.onStopPublishCDNStream(err, errMsg);
                if (listener != null) {
                    listener.onStopPublishCDNStream(err, errMsg);
                }
            }

            @Override
            public void onSetMixTranscodingConfig(int err, String errMsg) {
                super.onSetMixTranscodingConfig(err, errMsg);
                if (listener != null) {
                    listener.onSetMixTranscodingConfig(err, errMsg);
                }
            }


            @Override
            public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame trtcVideoFrame) {
                // Base handling receives the engine frame itself, before the converted copy is
                // built.
                super.onRenderVideoFrame(userId, streamType, trtcVideoFrame);

                if (listener != null) {

                    // Every rendered frame allocates a new frame and a new texture holder. Fields
                    // are assigned directly, so any array or buffer objects in data and buffer are
                    // shared with the engine's frame rather than duplicated.
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCVideoFrame trtcVideoFrame1 = new com.torvalia.roomlibrary.trtc.TRTCCloudDef
                            .TRTCVideoFrame();
                    trtcVideoFrame1.pixelFormat = trtcVideoFrame.pixelFormat;
                    trtcVideoFrame1.bufferType = trtcVideoFrame.bufferType;

                    // The texture holder copies textureId and both EGL context fields, so the app
                    // can use either context variant the engine provided.
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCTexture trtcTexture = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCTexture();
                    trtcTexture.textureId = trtcVideoFrame.texture.textureId;
                    trtcTexture.eglContext10 = trtcVideoFrame.texture.eglContext10;
                    trtcTexture.eglContext14 = trtcVideoFrame.texture.eglContext14;


                    trtcVideoFrame1.texture = trtcTexture;
                    trtcVideoFrame1.data = trtcVideoFrame.data;
                    trtcVideoFrame1.buffer = trtcVideoFrame.buffer;
                    trtcVideoFrame1.width = trtcVideoFrame.width;
                    trtcVideoFrame1.height = trtcVideoFrame.height;
                    trtcVideoFrame1.timestamp = trtcVideoFrame.timestamp;
                    trtcVideoFrame1.rotation = trtcVideoFrame.rotation;

                    listener.onRenderVideoFrame(userId, streamType, trtcVideoFrame1);

                }
            }

            @Override
            public void onCapturedAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {
                super.onCapturedAudioFrame(trtcAudioFrame);
                if (listener != null) {
                    // The three audio-frame callbacks build the same four-field copy of data,
                    // sampleRate, channel and timestamp. data is assigned by reference, so the app
                    // reads the engine's sample storage.
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame trtcAudioFrame1 = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame();
                    trtcAudioFrame1.data = trtcAudioFrame.data;
                    trtcAudioFrame1.sampleRate = trtcAudioFrame.sampleRate;
                    trtcAudioFrame1.channel = trtcAudioFrame.channel;
                    trtcAudioFrame1.timestamp = trtcAudioFrame.timestamp;
                    listener.onCapturedAudioFrame(trtcAudioFrame1);
                }
            }

            @Override
            public void onPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame, String userId) {
                // The playback frame is forwarded together with the userId it belongs to; the
                // mixed-playback variant below has no userId.
                super.onPlayAudioFrame(trtcAudioFrame, userId);
                if (listener != null) {
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame trtcAudioFrame1 = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame();
                    trtcAudioFrame1.data = trtcAudioFrame.data;
                    trtcAudioFrame1.sampleRate = trtcAudioFrame.sampleRate;
                    trtcAudioFrame1.channel = trtcAudioFrame.channel;
                    trtcAudioFrame1.timestamp = trtcAudioFrame.timestamp;
                    listener.onPlayAudioFrame(trtcAudioFrame1, userId);
                }
            }

            @Override
            public void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {
                super.onMixedPlayAudioFrame(trtcAudioFrame);
                if (listener != null) {
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame trtcAudioFrame1 = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame();
                    trtcAudioFrame1.data = trtcAudioFrame.data;
                    trtcAudioFrame1.sampleRate = trtcAudioFrame.sampleRate;
                    trtcAudioFrame1.channel = trtcAudioFrame.channel;
                    trtcAudioFrame1.timestamp = trtcAudioFrame.timestamp;
                    listener.onMixedPlayAudioFrame(trtcAudioFrame1);
                }
            }

            @Override
            public void onUserAdd(TRTCUserInfo info) {
                super.onUserAdd(info);
                if (listener != null) {
                    // Converts the engine's user info into the roomlibrary type, carrying userId
                    // and streamId only; onUserDel below does the same.
                    com.torvalia.roomlibrary.trtc.TRTCUserInfo info1 = new com.torvalia.roomlibrary.trtc.TRTCUserInfo();
                    info1.userId = info.userId;
                    info1.streamId = info.streamId;

                    listener.onUserAdd(info1);
                }
            }

            @Override
            public void onUserDel(TRTCUserInfo info) {
                super.onUserDel(info);
                if (listener != null) {
                    com.torvalia.roomlibrary.trtc.TRTCUserInfo info1 = new com.torvalia.roomlibrary.trtc.TRTCUserInfo();
                    info1.userId = info.userId;
                    info1.streamId = info.streamId;

                    listener.onUserDel(info1);
                }
            }
        });
    }

    /**
     * Room id, user id, password, role, stream id and app scene go to the engine unchanged. Unlike
     * loginRoom, this call carries the room details.
     */
    public void trtcEnterRoom(String roomId, String userId, String pwd, int role, String streamId, int appScene) {
        TRTCApiManager.getInstance().enterRoom(roomId, userId, pwd, role, streamId, appScene);
    }

    public void trtcExitRoom() {
        TRTCApiManager.getInstance().exitRoom();
    }

    /**
     * The role value is passed through as an int without validation here.
     */
    public void trtcSwitchRole(int userRole) {
        TRTCApiManager.getInstance().switchRole(userRole);
    }


    //旁路直播
    public void trtcStartPublishCDNStream(String streamUrl) {
        // The URL is handed to the engine unchanged; the stop call below takes no URL.
        TRTCApiManager.getInstance().startPublishCDNStream(streamUrl);
    }

    public void trtcStopPublishCDNStream() {
        TRTCApiManager.getInstance().stopPublishCDNStream();
    }

    /**
     * This overload passes an explicit app scene, while the one below takes no arguments and lets
     * the engine choose its parameters.
     */
    public void trtcSetTRTCCloudParam(int trtcAppScene) {
        TRTCApiManager.getInstance().setTRTCCloudParam(trtcAppScene);
    }

    //设置默认参数
    public void trtcSetTRTCCloudParam() {
        TRTCApiManager.getInstance().setTRTCCloudParam();
    }

    /**
     * 同步用户信息列表
     */
    public void trtcUpdateUserInfoList(List<com.torvalia.roomlibrary.trtc.TRTCUserInfo> list) {
        // A null list returns before any engine call. An empty list is forwarded as an empty list.
        if (list == null)
            return;
        List<TRTCUserInfo> list1 = new ArrayList<>();
        // Each entry becomes a new engine TRTCUserInfo with userId and streamId, in the same
        // order; three entries in produce three entries out.
        for (com.torvalia.roomlibrary.trtc.TRTCUserInfo info : list) {
            TRTCUserInfo info1 = new TRTCUserInfo();
            info1.userId = info.userId;
            info1.streamId = info.streamId;
            list1.add(info1);
        }
        TRTCApiManager.getInstance().updateUserInfoList(list1);
    }

    /**
     * 设置自定义视频采集
     */
    public void trtcSetCustomVideoCapture() {
        // The two calls below start and stop the local preview for this capture mode.
        TRTCApiManager.getInstance().setCustomVideoCapture();
    }

    public void trtcStartLocalPreviewCustomVideoCapture() {
        TRTCApiManager.getInstance().startLocalPreviewCustomVideoCapture();
    }

    public void trtcStopLocalPreviewCustomVideoCapture() {
        TRTCApiManager.getInstance().stopLocalPreviewCustomVideoCapture();
    }

    /**
     * 拉取远端用户视频
     *
     * @param userID id
     * @param view   renderView
     */
    public void trtcStartRemoteView(String userID, View view) {
        // Stop with trtcStopRemoteView using the same user id.
        TRTCApiManager.getInstance().startRemoteView(userID, view);
    }

    public void trtcStopRemoteView(String userID) {
        TRTCApiManager.getInstance().stopRemoteView(userID);
    }

    /**
     * 拉旁路直播流
     */
    public void trtcStartPlayCDNStream(String uid, String streamId, String livePlayPrefix, String livePlaySuffix, String liveAudioSuffix, View view) {
        // The uid, stream id, prefix, suffix and audio suffix go to the engine as-is. The stop
        // call below takes the same identifiers without the view.
        TRTCApiManager.getInstance().startPlayCDNStream(uid, streamId, livePlayPrefix, livePlaySuffix, liveAudioSuffix, view);
    }

    public void trtcStopPlayCDNStream(String uid, String streamId, String livePlayPrefix, String livePlaySuffix, String liveAudioSuffix) {
        TRTCApiManager.getInstance().stopPlayCDNStream(uid, streamId, livePlayPrefix, livePlaySuffix, liveAudioSuffix);
    }

    public void trtcStartLocalPreview(final boolean frontCamera, final View view) {
        // frontCamera selects the camera for this preview, alongside the separate setFrontCam
        // call.
        TRTCApiManager.getInstance().startLocalPreview(frontCamera, view);
    }

    public void trtcStopLocalPreview() {
        TRTCApiManager.getInstance().stopLocalPreview();
    }

    //上麦
    public void trtcUpMic() {
        TRTCApiManager.getInstance().upMic();
    }

    //下麦
    public void trtcDownMic() {
        TRTCApiManager.getInstance().downMic();
    }

    public void trtcStartLocalAudio() {
        // trtcStartLocalAudio and trtcStopLocalAudio take no arguments and forward directly.
        TRTCApiManager.getInstance().startLocalAudio();
    }

    public void trtcStopLocalAudio() {
        TRTCApiManager.getInstance().stopLocalAudio();
    }


    public void trtcConnectOtherRoom(String userId) {
        // The target user id is passed unchanged. The outcome is forwarded to the app through the
        // adapter's onConnectOtherRoom callback.
        TRTCApiManager.getInstance().connectOtherRoom(userId);
    }

    public void trtcDisconnectOtherRoom() {
        TRTCApiManager.getInstance().disconnectOtherRoom();
    }

    public void trtcMuteLocalVideo(boolean muted) {
        // Forwards the mute flag; muting local video is separate from stopping the local preview.
        TRTCApiManager.getInstance().muteLocalVideo(muted);
    }

    public void trtcEnableAGC(boolean enable) {
        // trtcEnableAGC and trtcEnableANS forward their flags unchanged and return nothing, so the
        // engine's result does not reach callers.
        TRTCApiManager.getInstance().enableAGC(enable);
    }

    public void trtcEnableANS(boolean enable) {
        TRTCApiManager.getInstance().enableANS(enable);
    }
}
