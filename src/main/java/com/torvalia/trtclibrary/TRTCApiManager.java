/*
 * Wraps one app-wide TRTC engine and a set of CDN live players behind a single shared instance.
 * The static init configures SDK logging. init(Context, ...) stores the context and the wtEnabled
 * flag, and sharedInstance then creates the engine. Many later methods dereference trtcCloud
 * without a null check, so sharedInstance must run first. With wtEnabled, local video goes through
 * the beauty library and custom capture instead of the SDK camera. CDN playback keeps one
 * TXLivePlayer per userId in mapPlayerItems, and the speaker and remote-volume calls act on that
 * map as well as on the engine. updateUserInfoList diffs the remote user list and reports
 * additions and removals, but only while enableUpdateUserInfo is true; loginRoom, upMic, downMic
 * and logoutRoom switch that flag.
 */
package com.torvalia.trtclibrary;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.torvalia.trtclibrary.CustomVideo.SendCustomVideoData;
import com.torvalia.trtclibrary.trtc.PlayerItem;
import com.torvalia.trtclibrary.trtc.TRTCUserInfo;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.pelvonor.common.log.Log;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every caller in the process reaches the same instance through getInstance, so the engine, the
 * player map and the user list below are shared by all screens that use this class.
 */
public class TRTCApiManager {

    private Context context;
    private TRTCCloud trtcCloud;
    /**
     * Created only inside sharedInstance; setTRTCListener forwards the app listener to it, so a
     * new engine needs setTRTCListener called again.
     */
    private TRTCCloudListenerImpl trtcCloudListener;
    private TRTCListener trtcListener;
    /**
     * Compared in setFrontCam so the SDK camera is switched only on a real change;
     * startLocalPreview overwrites it without switching.
     */
    private boolean frontCamera = true;
    /**
     * Starts false, so enableMic(false) as the first call is a no-op, while enableMic(true)
     * unmutes local audio.
     */
    private boolean enableMic = false;
    /**
     * Read when a CDN player starts, so a player created while the speaker is off starts muted.
     */
    private boolean enableSpeaker = true;
    /**
     * At most one player per userId; an entry is removed only when stopPlay returns 0, otherwise
     * it stays until replaced.
     */
    private final HashMap<String, PlayerItem> mapPlayerItems = new HashMap<>();
    /**
     * Pairs the beauty-camera resume and pause calls, so repeated start or stop calls do nothing.
     */
    private boolean isCameraOpen = false;
    private static final String TAG = "TRTCApiManager";
    /**
     * Picks the video path: true routes frames through the beauty library and custom capture,
     * false uses the SDK camera directly.
     */
    private boolean wtEnabled = false;
    /**
     * The known remote users; contains and remove depend on TRTCUserInfo equality.
     */
    private List<TRTCUserInfo> trtcUserInfos = new ArrayList<>();
    /**
     * Gates the onUserAdd and onUserDel callbacks raised by updateUserInfoList.
     */
    private boolean enableUpdateUserInfo = false;
    /**
     * Set by enterRoom and used to keep the local user out of trtcUserInfos.
     */
    private String selfUserId = "";
    /**
     * 旁路用户组件参数
     */
    private String businessInfo = "{\"Str_uc_params\":{\"pure_audio_push_mod\":1}}";
    /**
     * True only between startPublishCDNStream and stopPublishCDNStream; enterRoom resets it, so a
     * later stop call does nothing.
     */
    private boolean startPublishCDNStream = false;
    private int debug =2;
    /**
     * Only stored and returned by setTCUser and getTCUser; nothing else here reads it.
     */
    private int uidPos = 0;

    /**
     * Private so that the holder below creates the only instance.
     */
    private TRTCApiManager() {
    }

    /**
     * The JVM initializes the holder class on the first getInstance call, which creates the
     * instance lazily and exactly once.
     */
    private static class SingletonHolder {
        private static final TRTCApiManager INSTANCE = new TRTCApiManager();
    }

    public static final TRTCApiManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setTCUser(int p){
        uidPos = p;
    }
    public int getTCUser(){
    return  uidPos;
    }
    /**
     * Writes a static field of TRTCTestInfo, so the value is shared by every reader of that class,
     * not kept here.
     */
    public void setOnLineNum(int n) {
        TRTCTestInfo.isOnlineNum = n;
    }

    /**
     * Works on the SDK's static logging settings only and needs no engine: logging level off,
     * console output off, log compression on, and log lines routed to TRTCLogListenerImpl.
     */
    public void init() {
        String sdkVersion = TRTCCloud.getSDKVersion();
        TRTCCloud.setLogLevel(TRTCCloudDef.TRTC_LOG_LEVEL_NULL);
        TRTCCloud.setConsoleEnabled(false);
        TRTCCloud.setLogCompressEnabled(true);
        TRTCCloud.setLogListener(new TRTCLogListenerImpl());
        Log.w(TAG, "init sdkVersion: " + sdkVersion);
    }

    /**
     * Only stores values. It must run before sharedInstance, which hands the stored context to the
     * SDK.
     */
    public void init(Context context, boolean wtEnabled, String onlyAudio) {
        this.context = context;
        this.wtEnabled = wtEnabled;
        Log.w(TAG, "init context: " + context + " wtEnabled: " + wtEnabled);
    }

    /**
     * 获取 trtc 实例
     */
    public void sharedInstance() {
        // Idempotent: once the engine exists, later calls neither replace it nor attach a second
        // listener.
        if (trtcCloud == null) {
            Log.w(TAG, "sharedInstance");
            trtcCloud = TRTCCloud.sharedInstance(context);
            trtcCloudListener = new TRTCCloudListenerImpl();
            trtcCloud.setListener(trtcCloudListener);

        }
    }

    /**
     * 销毁 trtc 实例
     */
    public void destroySharedInstance() {
        if (trtcCloud != null) {
            // The listener is detached before the static destroy call, so the engine no longer
            // holds this manager's listener.
            trtcCloud.setListener(null);
        }
        trtcCloud = null;
        Log.w(TAG, "destroySharedInstance");
        // Runs even when trtcCloud was already null. A later sharedInstance builds a new engine
        // and a new TRTCCloudListenerImpl, which has no app listener until setTRTCListener is
        // called again.
        TRTCCloud.destroySharedInstance();
    }

    /**
     * 设置监听
     */
    public void setTRTCListener(TRTCListener listener) {
        // A null listener only clears this field; trtcCloudListener keeps the previous one. A
        // non-null listener needs sharedInstance to have run, because trtcCloudListener is
        // dereferenced.
        trtcListener = listener;
        if (trtcListener != null) {
            trtcCloudListener.setTRTCListener(listener);
        }
    }

    /**
     * 自定义视频处理
     */
    private SendCustomVideoData sendCustomVideoData;

    /**
     * Has an effect only with wtEnabled. It must follow sharedInstance and come before enterRoom,
     * which starts the GL thread only if sendCustomVideoData already exists.
     */
    public void setCustomVideoCapture() {
        if (wtEnabled) {
            trtcCloud.enableCustomVideoCapture(true);
            if (sendCustomVideoData == null) {
                sendCustomVideoData = new SendCustomVideoData();
            }
            // Gives the sender a back-reference so processed frames come back through
            // sendCustomVideoData(frame) below.
            sendCustomVideoData.setTRTCApiManager(this);
        }
        Log.w(TAG, "setCustomVideoCapture wtEnabled: " + wtEnabled);

    }

    /**
     * Frames that arrive after destroySharedInstance has cleared trtcCloud are dropped here.
     */
    public void sendCustomVideoData(TRTCCloudDef.TRTCVideoFrame data) {
        if (trtcCloud != null) {
            trtcCloud.sendCustomVideoData(data);
        }
    }

    /**
     * The fps is used by both setTRTCCloudParam overloads; the bitrate is the value for tier 0 and
     * unknown tiers.
     */
    private static final int DEFAULT_FPS = 15;
    private static final int DEFAULT_BITRATE = 1000;

    /**
     * Applies the same encoder, QoS, render and audio settings as setTRTCCloudParam(0), and must
     * run after sharedInstance.
     */
    public void setTRTCCloudParam() {
        int resolution = 108;
        int screenOrientation = 1;
        int videoFps = DEFAULT_FPS;
        int videoBitrate = DEFAULT_BITRATE;
        int videoResolutionMode = screenOrientation;
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = resolution;
        encParam.videoFps = videoFps;
        encParam.videoBitrate = videoBitrate;
        encParam.videoResolutionMode = videoResolutionMode;
        trtcCloud.setVideoEncoderParam(encParam);
        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.controlMode = TRTCCloudDef.TRTC_QOS_CONTROL_SERVER;
        qosParam.preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;
        trtcCloud.setNetworkQosParam(qosParam);
        //设置大小流回退时的优先流
        trtcCloud.setPriorRemoteVideoStreamType(0);
        //设置本地图像渲染模式
        trtcCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
        //设置本地图像的顺时针旋转角度
        trtcCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
        //设置声音播放模式（扬声器/听筒）
        trtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
        //屏幕旋转角度不会影响视频编码和本地画面（展开代表不跟随系统角度）
        trtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        // Volume reports every 500 ms; startLocalAudio sets the same interval again.
        trtcCloud.enableAudioVolumeEvaluation(500);
        trtcCloud.setVideoEncoderMirror(false);
        trtcCloud.setLocalViewMirror(0);
        trtcCloud.setSystemVolumeType(1);
    }
    /**
     * 设置用户自定义采集参数
     */
    public void setTRTCCloudParam(int resolutionReplace) {
        int resolution = 108;
        int videoFps = DEFAULT_FPS;
        int videoBitrate = DEFAULT_BITRATE;
        // Maps a quality tier to a resolution and bitrate while the fps stays 15. For example,
        // tier 1 gives 110 at 1400 and tier -2 gives 104 at 400; any tier outside -2..2 falls back
        // to the tier 0 values.
        switch(resolutionReplace) {
            case 0: resolution = 108; videoBitrate = 1000;
            break;
            case 1: resolution = 110; videoBitrate = 1400;
            break;
            case 2: resolution = 112; videoBitrate = 1400;
            break;
            case -1: resolution = 106; videoBitrate = 550;
            break;
            case -2: resolution = 104; videoBitrate = 400;
            break;
            default: resolution = 108; videoBitrate = 1000;
            break;
        }
        int screenOrientation = 1;
        int videoResolutionMode = screenOrientation;
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = resolution;
        encParam.videoFps = videoFps;
        encParam.videoBitrate = videoBitrate;
        encParam.videoResolutionMode = videoResolutionMode;
        trtcCloud.setVideoEncoderParam(encParam);
        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.controlMode = TRTCCloudDef.TRTC_QOS_CONTROL_SERVER;
        qosParam.preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;
        trtcCloud.setNetworkQosParam(qosParam);
        //设置大小流回退时的优先流
        trtcCloud.setPriorRemoteVideoStreamType(0);
        //设置本地图像渲染模式
        trtcCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
        //设置本地图像的顺时针旋转角度
        trtcCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
        //设置声音播放模式（扬声器/听筒）
        trtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
        //屏幕旋转角度不会影响视频编码和本地画面（展开代表不跟随系统角度）
        trtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        trtcCloud.enableAudioVolumeEvaluation(500);
        trtcCloud.setVideoEncoderMirror(false);
        trtcCloud.setLocalViewMirror(0);
        trtcCloud.setSystemVolumeType(1);
    }

    /**
     * roomId is parsed with Integer.valueOf, so a non-numeric or null id throws before the room is
     * entered. For streamId "s1" businessInfo becomes
     * {"Str_uc_params":{"userdefine_streamid_main":"s1"}}, and an empty streamId leaves
     * Str_uc_params as {}.
     */
    public void enterRoom(String roomId, String userId, String userSig, int role, String streamId, int appScene) {
        int sdkAppId = TRTCTestInfo.getSdkAppId();
        selfUserId = userId;
        TRTCCloudDef.TRTCParams param = new TRTCCloudDef.TRTCParams();
        param.sdkAppId = sdkAppId;
        param.userId = userId;
        param.userSig = userSig;
        param.roomId = Integer.valueOf(roomId);
        param.role = role;
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject videoJSon = new JSONObject();
            if (!TextUtils.isEmpty(streamId)) {
                videoJSon.put("userdefine_streamid_main", streamId);
            }
            jsonObject.put("Str_uc_params",videoJSon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        param.businessInfo = jsonObject.toString();
        Log.w(TAG, "enterRoom"
                + "\n param.sdkAppId: " + param.sdkAppId
                + "\n param.userId: " + param.userId
                + "\n param.roomId: " + param.roomId
                + "\n param.role: " + param.role
                + "\n param.businessInfo: " + param.businessInfo
                + "\n appScene: " + appScene
                + "\n roomId: " + roomId + "\n userId: " + userId);
        // The GL thread starts after entering only when custom capture was set up; exitRoom stops
        // it again.
        trtcCloud.enterRoom(param, appScene);
        if (wtEnabled && sendCustomVideoData != null) {
            sendCustomVideoData.startGLThread();
        }
        // A new room session starts with nothing published to CDN, so a stale flag cannot trigger
        // stopPublishCDNStream.
        startPublishCDNStream = false;
        Log.w(TAG, "enterRoom wtEnabled: " + wtEnabled);
    }

    public void exitRoom() {
        // The GL thread is stopped before the engine leaves the room, so frame sending ends first.
        if (wtEnabled && sendCustomVideoData != null) {
            sendCustomVideoData.stopGLThread();
        }
        Log.w(TAG, "exitRoom wtEnabled: " + wtEnabled);
        if (trtcCloud != null) {
            trtcCloud.exitRoom();
        }

    }

    public void switchRole(int role) {
        //Anchor = 20 Audience = 21
        Log.w(TAG, "switchRole: " + role + "注: Anchor = 20, Audience = 21");
        // Has no null check, so it needs a live engine from sharedInstance.
        trtcCloud.switchRole(role);
    }

    /**
     * 前后置
     */
    public void setFrontCam(boolean newFrontCamera) {
        Log.w(TAG, "setFrontCam front: " + newFrontCamera + " old frontCamera: " + frontCamera);
        // Only a real change switches the camera. With wtEnabled only the flag changes, because
        // the beauty library owns the camera in that mode.
        if (frontCamera != newFrontCamera) {
            frontCamera = newFrontCamera;
            if (!wtEnabled) {
                Log.w(TAG, "switchCamera");
                trtcCloud.switchCamera();
            }

        }

    }

    public void setPreviewView(View view) {
        Log.w(TAG, "setPreviewView view: " + view);
        // Only the beauty pipeline needs a display target; a ViewLive is unwrapped to its inner
        // texture view.
        if (wtEnabled) {
            View displayView;
            if (view instanceof ViewLive) {
                displayView = ((ViewLive) view).getTextureView();
            } else {
                displayView = view;
            }
            WTBeautyApiManager.updateDisplayView(displayView);
        }

    }

    public void startLocalPreviewCustomVideoCapture() {
        Log.e(TAG, "startLocalPreviewCustomVideoCapture isCameraOpen: " + isCameraOpen);
        // Opens the camera through the beauty library at 15 fps render rate; without wtEnabled
        // this does nothing.
        if (wtEnabled && !isCameraOpen) {
            WTBeautyApiManager.resume(context);
            WTBeautyApiManager.setRenderFPS(15);
            WTBeautyApiManager.resumeCamera();
            isCameraOpen = true;
        }

    }

    public void stopLocalPreviewCustomVideoCapture() {
        Log.e(TAG, "stopLocalPreviewCustomVideoCapture isCameraOpen: " + isCameraOpen);
        // Pausing and closing run only if the start call opened the camera, keeping the two calls
        // paired.
        if (wtEnabled && isCameraOpen) {
            WTBeautyApiManager.pause();
            WTBeautyApiManager.closeCamera();
            isCameraOpen = false;
        }

    }

    /**
     * 开始本地视频预览
     */
    public void startLocalPreview(boolean param, View view) {
        // param becomes frontCamera. The ViewLive container is emptied and refilled with a new
        // SurfaceView, whose TXCloudVideoView wrapper is passed to the SDK. Any other view is only
        // logged.
        if (view instanceof ViewLive) {
            boolean value = param;
            frontCamera = value;
            Log.e(TAG, "startLocalPreview frontCamera: " + value + " view: " + view);
            ViewLive viewLive = (ViewLive) view;
            FrameLayout container = viewLive.getContainer();
            if (container.getChildCount() >= 1) {
                container.removeAllViews();
            }
            SurfaceView surfaceView = new SurfaceView(container.getContext());
            TXCloudVideoView videoView = new TXCloudVideoView(surfaceView);
            videoView.setVisibility(View.VISIBLE);
            container.addView(surfaceView);
            trtcCloud.startLocalPreview(value, videoView);
        } else {
            Log.e(TAG, "startLocalPreview view 不是 ViewLive 实例 view: " + view);
        }

    }

    /**
     * 停止本地视频预览
     */
    public void stopLocalPreview() {
        Log.w(TAG, "stopLocalPreview");
        if (trtcCloud != null) {
            trtcCloud.stopLocalPreview();
        }

    }

    /**
     * 观看视频
     */
    public void startRemoteView(String userId, View view) {
        // Replaces whatever the container held with a fresh TXCloudVideoView for that user; a view
        // that is not a ViewLive is ignored without a log.
        if (view instanceof ViewLive) {
            Log.w(TAG, "startRemoteView uid: " + userId + " view.getVisibility(): " + view.getVisibility());
            ViewLive viewLive = (ViewLive) view;
            FrameLayout container = viewLive.getContainer();
            if (container.getChildCount() >= 1) {
                container.removeAllViews();
            }
            TXCloudVideoView videoView = new TXCloudVideoView(context);
            videoView.setVisibility(View.VISIBLE);
            container.addView(videoView);
            trtcCloud.startRemoteView(userId, videoView);
        }
    }

    public void stopRemoteView(String userId) {
        Log.w(TAG, "stopRemoteView uid: " + userId);
        // A null or empty userId is skipped instead of being passed to the SDK.
        if (!TextUtils.isEmpty(userId)) {
            trtcCloud.stopRemoteView(userId);
        }

    }

    /**
     * 播放 CDN 流
     */
    public void startPlayCDNStream(String userId, String streamId, String live_play_prefix, String live_play_suffix, String live_audio_suffix, View view) {
        Log.w(TAG, "startPlayCDNStream uid: " + userId + " streamId: " + streamId + " view: " + view);
        // A ViewLive gets a video view and the video URL form; any other view, including null,
        // starts audio-only playback with no view and the audio URL form.
        if (view instanceof ViewLive) {
            ViewLive viewLive = (ViewLive) view;
            FrameLayout container = viewLive.getContainer();
            if (container.getChildCount() >= 1) {
                container.removeAllViews();
            }
            TXCloudVideoView videoView = new TXCloudVideoView(context);
            videoView.setVisibility(View.VISIBLE);
            container.addView(videoView);
            startTXLivePlayer(userId, streamId, live_play_prefix, live_play_suffix, live_audio_suffix, videoView);
        } else {
            startTXLivePlayer(userId, streamId, live_play_prefix, live_play_suffix, live_audio_suffix, null);
        }


    }

    /**
     * 停止播放 CDN 流
     */
    public void stopPlayCDNStream(String userId, String streamId, String live_play_prefix, String live_play_suffix, String live_audio_suffix) {
        Log.w(TAG, "stopPlayCDNStream uid: " + userId + " streamId: " + streamId);
        // Only userId selects the player; the stream and URL arguments are passed through but not
        // used to stop it.
        stopTXLivePlayer(userId, streamId, live_play_prefix, live_play_suffix, live_audio_suffix);

    }

    public void muteLocalVideo(boolean mute) {
        Log.w(TAG, "muteLocalVideo muted: " + mute);
        // Returns quietly when there is no engine, so it is usable after destroySharedInstance.
        if (trtcCloud == null) {
            return;
        }
        trtcCloud.muteLocalVideo(mute);
    }

    public void enableMic(boolean newEnableMic) {
        // Acts only on a change, and then mutes local audio when the mic is disabled.
        if (enableMic != newEnableMic) {
            enableMic = newEnableMic;
            muteLocalAudio(!enableMic);
        }

    }

    public void startLocalAudio() {
        Log.w(TAG, "startLocalAudio");
        // Has no null check, so the engine must exist.
        trtcCloud.startLocalAudio();
        trtcCloud.enableAudioVolumeEvaluation(500);
    }

    public void stopLocalAudio() {
        Log.w(TAG, "stopLocalAudio");
        if (trtcCloud != null) {
            trtcCloud.stopLocalAudio();
        }

    }

    public void muteLocalAudio(boolean mute) {
        Log.w(TAG, "muteLocalAudio muted: " + mute);
        // Has no null check, unlike stopLocalAudio.
        trtcCloud.muteLocalAudio(mute);
    }

    public void enableSpeaker(boolean newEnableSpeaker) {
        // Always applies the value, even if unchanged, so it also reapplies mute to players added
        // later.
        enableSpeaker = newEnableSpeaker;
        muteAllRemoteAudio(!enableSpeaker);
    }

    public void muteAllRemoteAudio(boolean mute) {
        Log.w(TAG, "muteAllRemoteAudio mute: " + mute);
        if (trtcCloud == null) {
            return;
        }
        // The engine's remote audio and every CDN player in the map are muted together; each
        // stored player must have a non-null livePlayer.
        trtcCloud.muteAllRemoteAudio(mute);
        for (Map.Entry<String, PlayerItem> entry : mapPlayerItems.entrySet()) {
            PlayerItem playerItem = entry.getValue();
            if (playerItem != null) {
                playerItem.livePlayer.setMute(mute);
            }
        }
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        Log.v(TAG, "muteRemoteAudio userId: " + userId + " mute: " + mute);
        if (trtcCloud == null) {
            return;
        }
        // Muting is done by volume: true sets 0 and false restores 100, for the engine user and
        // for a CDN player with the same userId.
        if (mute) {
            trtcCloud.setRemoteAudioVolume(userId, 0);
        } else {
            trtcCloud.setRemoteAudioVolume(userId, 100);
        }
        PlayerItem playerItem = mapPlayerItems.get(userId);
        if (playerItem != null) {
            playerItem.livePlayer.setVolume(mute ? 0 : 100);
        }
    }

    /**
     * 发送旁路 CDN 流
     */
    public void startPublishCDNStream(String url) {
        // The appId and bizId come from static TRTCTestInfo fields; the flag set afterwards lets
        // stopPublishCDNStream act.
        int appId = TRTCTestInfo.appid;
        int bizId = TRTCTestInfo.bizid;
        Log.w(TAG, "startPublishCDNStream appId: " + appId + " bizId: " + bizId + " url: " + url);
        TRTCCloudDef.TRTCPublishCDNParam param = new TRTCCloudDef.TRTCPublishCDNParam();
        param.appId = appId;
        param.bizId = bizId;
        param.url = url;
        trtcCloud.startPublishCDNStream(param);
        startPublishCDNStream = true;
    }

    public void stopPublishCDNStream() {
        // Calls the SDK only after a start in this session, so repeated stops are no-ops.
        if (startPublishCDNStream) {
            Log.w(TAG, "stopPublishCDNStream");
            trtcCloud.stopPublishCDNStream();
            startPublishCDNStream = false;
        }

    }

    private void startTXLivePlayer(final String userId, String streamId, String live_play_prefix, String live_play_suffix, String live_audio_suffix, TXCloudVideoView txCloudVideoView) {
        Log.w(TAG, "startTXLivePlayer: uid: " + userId + " streamId: " + streamId + " txCloudVideoView: " + txCloudVideoView);
        // An existing player for this user is stopped first and its entry removed only if stopPlay
        // returns 0. Otherwise the entry stays, and the put below replaces it and stops the old
        // player once more with stopPlay(true).
        if (mapPlayerItems.containsKey(userId)) {
            PlayerItem playerItem = mapPlayerItems.get(userId);
            if (playerItem != null) {
                int stopPlayResult = playerItem.livePlayer.stopPlay(false);
                Log.w(TAG, "startTXLivePlayer containsKey stopPlayResult: " + stopPlayResult
                        + " playerItem.userId: " + playerItem.userId + " playerItem.playUrl: " + playerItem.playUrl);
                if (stopPlayResult == 0) {
                    mapPlayerItems.remove(userId);
                }
            }
        }
        // Both callbacks capture userId, so events from this player are reported under that user.
        // The first rendered frame is forwarded with zero stream type, width and height.
        ITXLivePlayListener iTXLivePlayListener = new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                Log.d(TAG, "onPlayEvent: event: " + event + " bundle: " + param.toString());
                // trtcListener may be cleared while the player runs; both callbacks skip it when
                // it is null.
                if (event == TXLiveConstants.PLAY_EVT_RENDER_BEGIN && trtcListener != null) {
                    //渲染首帧回调
                    trtcListener.onFirstVideoFrame(userId, 0, 0, 0);
                }
            }

            @Override
            public void onNetStatus(Bundle status) {
                Log.v(TAG, "onNetStatus: bundle: " + status.toString());
            }
        };
        // Each player volume report becomes a one-element list for that user, with the total
        // volume reported as 0.
        TXLivePlayer.ITXAudioVolumeEvaluationListener voiceVolumeEvaluationListener = new TXLivePlayer.ITXAudioVolumeEvaluationListener() {
            @Override
            public void onAudioVolumeEvaluationNotify(int volume) {
                Log.v(TAG, "onVoiceVolumeEvaluationNotify: volume: " + volume);
                //音量回调
                com.torvalia.trtclibrary.trtc.TRTCCloudDef.TRTCVolumeInfo volumeInfo = new com.torvalia.trtclibrary.trtc.TRTCCloudDef.TRTCVolumeInfo();
                volumeInfo.userId = userId;
                volumeInfo.volume = volume;
                ArrayList<com.torvalia.trtclibrary.trtc.TRTCCloudDef.TRTCVolumeInfo> userVolumes = new ArrayList<>();
                userVolumes.add(volumeInfo);
                if (trtcListener != null) {
                    trtcListener.onUserVoiceVolume(userVolumes, 0);
                }
            }
        };
        //用于控制播放器缓存策略的相关配置，包括自动调整缓存策略、最大缓存时间、最小缓存时间等
        TXLivePlayConfig mPlayConfig = new TXLivePlayConfig();
        // The minimum and maximum are both 1 second, so the automatic cache time stays fixed at 1
        // second.
        mPlayConfig.setAutoAdjustCacheTime(true);
        //设置自动调整的最大、最小缓存
        mPlayConfig.setMaxAutoAdjustCacheTime(1f);
        mPlayConfig.setMinAutoAdjustCacheTime(1f);
        //设置播放回调
        TXLivePlayer livePlayer = new TXLivePlayer(context);
        livePlayer.setConfig(mPlayConfig);
        livePlayer.setPlayListener(iTXLivePlayListener);
        livePlayer.setAudioVolumeEvaluationListener(voiceVolumeEvaluationListener);
        livePlayer.enableAudioVolumeEvaluation(500);
        String playUrl = null;
        // With prefix P, stream S, suffix Q and audio suffix A, video playback uses P+S+Q. Audio
        // playback uses P+S+Q+"&"+A when A contains "=", for example Q "?a=1" and A "b=2" give
        // P+S+"?a=1&b=2"; otherwise it uses P+S+A+Q.
        if (txCloudVideoView != null) {
            livePlayer.enableHardwareDecode(true);
            livePlayer.setPlayerView(txCloudVideoView);
            playUrl = live_play_prefix + streamId + live_play_suffix ;
        } else {

            if (live_audio_suffix.contains("="))
            playUrl = live_play_prefix + streamId + live_play_suffix+"&"+live_audio_suffix;
            else
            playUrl = live_play_prefix + streamId + live_audio_suffix+live_play_suffix;
        }
        Log.w(TAG, "startTXLivePlayer: uid: " + userId + " url: " + playUrl);
        // http(s) 的 flv 地址按 FLV 播放，其余按 RTMP 播放
        int playType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        if (!playUrl.startsWith("rtmp://")
                && (playUrl.startsWith("http://") || playUrl.startsWith("https://"))
                && playUrl.contains(".flv")) {
            playType = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
        }
        livePlayer.startPlay(playUrl, playType);
        // The new player follows the current speaker state.
        livePlayer.setMute(!enableSpeaker);
        PlayerItem playerItem = new PlayerItem();
        playerItem.userId = userId;
        playerItem.playUrl = playUrl;
        playerItem.livePlayer = livePlayer;
        // put returns the entry it replaced, which is the one left behind when the earlier stop
        // failed.
        PlayerItem oldPlayerItem = mapPlayerItems.put(userId, playerItem);
        if (oldPlayerItem != null && oldPlayerItem.livePlayer != null) {
            int stopPlayResult = oldPlayerItem.livePlayer.stopPlay(true);
            Log.e(TAG, "startTXLivePlayer: stopPlay old livePlayer: " + oldPlayerItem.livePlayer
                    + " stopPlayResult: " + stopPlayResult);
        }

    }

    private void stopTXLivePlayer(String userId, String streamId, String live_play_prefix, String live_play_suffix, String live_audio_suffix) {
        Log.w(TAG, "stopTXLivePlayer: uid: " + userId + " streamId: " + streamId);
        // Removes the entry only when stopPlay returns 0; after a failed stop the player stays
        // mapped and muteAllRemoteAudio still reaches it.
        PlayerItem playerItem = mapPlayerItems.get(userId);
        if (playerItem != null) {
            int stopPlayResult = playerItem.livePlayer.stopPlay(false);
            Log.w(TAG, "stopTXLivePlayer stopPlayResult: " + stopPlayResult + " playerItem.userId: "
                    + playerItem.userId + " playerItem.playUrl: " + playerItem.playUrl);
            if (stopPlayResult == 0) {
                mapPlayerItems.remove(userId);
            }

        }

    }

    /**
     * 更新用户的列表
     */
    public void updateUserInfoList(List<TRTCUserInfo> param) {
        // A null list is ignored and changes nothing. For example, stored [A, B] and param [B, C]
        // remove A and add C, and callbacks fire only while enableUpdateUserInfo is true.
        if (param == null) {
            return;
        }
        // Stored users missing from param are removed through the iterator, which avoids a
        // ConcurrentModificationException during the loop.
        Iterator<TRTCUserInfo> iterator = trtcUserInfos.iterator();
        while (iterator.hasNext()) {
            TRTCUserInfo user = iterator.next();
            if (TextUtils.equals(selfUserId, user.userId)) {
                break;
            }
            if (!param.contains(user)) {
                iterator.remove();
                if (enableUpdateUserInfo) {
                    onUserDel(user);
                }
            }

        }
        // New users are appended in param order, and users already stored are skipped so they are
        // not reported twice.
        for (TRTCUserInfo user : param) {
            if (TextUtils.equals(selfUserId, user.userId)) {
                // The own userId is skipped; for param [C, self, D], C and D are added.
                continue;
            }
            if (!trtcUserInfos.contains(user)) {
                trtcUserInfos.add(user);
                if (enableUpdateUserInfo) {
                    onUserAdd(user);
                }
            }

        }
    }

    private void onUserAdd(TRTCUserInfo userInfo) {
        Log.i(TAG, "onUserAdd 新增用户 " + userInfo.toString());
        // Callbacks are dropped while no listener is set; the user list is still updated.
        if (trtcListener != null) {
            trtcListener.onUserAdd(userInfo);
        }

    }

    private void onUserDel(TRTCUserInfo userInfo) {
        Log.i(TAG, "onUserDel 移除用户 " + userInfo.toString());
        if (trtcListener != null) {
            trtcListener.onUserDel(userInfo);
        }
    }

    //上麦
    public void upMic() {
        //模拟移除所有用户
        enableUpdateUserInfo = false;
        // Updates are disabled before the removals are reported, and trtcUserInfos is kept so that
        // downMic can report the same users as added again.
        for (TRTCUserInfo trtcUserInfo : trtcUserInfos) {
            onUserDel(trtcUserInfo);
        }

    }

    //下麦
    public void downMic() {
        //模拟添加所有用户
        for (TRTCUserInfo trtcUserInfo : trtcUserInfos) {
            // Re-reports every kept user, then turns updates back on so later list changes produce
            // callbacks again.
            onUserAdd(trtcUserInfo);
        }
        enableUpdateUserInfo = true;
    }

    //进入room
    public void loginRoom() {
        //清空数据
        trtcUserInfos.clear();
        // The list was cleared without onUserDel callbacks, so the first update after login
        // reports every remote user as new.
        enableUpdateUserInfo = true;
    }

    //离开room
    public void logoutRoom() {
        // Updates are disabled and the list is cleared without callbacks. Then every CDN player is
        // stopped with stopPlay(true), and only those that return 0 are removed; the remaining map
        // size is logged.
        enableUpdateUserInfo = false;
        trtcUserInfos.clear();
        Iterator<Map.Entry<String, PlayerItem>> iterator2 = mapPlayerItems.entrySet().iterator();
        while (iterator2.hasNext()) {
            Map.Entry<String, PlayerItem> entry = iterator2.next();
            PlayerItem playerItem = entry.getValue();
            if (playerItem != null) {
                int stopPlayResult = playerItem.livePlayer.stopPlay(true);
                Log.w(TAG, "logoutRoom: stopPlayResult: " + stopPlayResult + " playerItem.userId: "
                        + playerItem.userId + " playerItem.playUrl: " + playerItem.playUrl);
                if (stopPlayResult == 0) {
                    iterator2.remove();
                }
            }
        }
        Log.e(TAG, "logoutRoom: mapPlayerItems.size(): " + mapPlayerItems.size());
    }

    /**
     * 连接其他房间
     */
    public void connectOtherRoom(String otherRoomInfo) {
        // The room info string is passed to the SDK unchanged, so its format is set by
        // ConnectOtherRoom.
        Log.w(TAG, "connectOtherRoom: param: " + otherRoomInfo);
        trtcCloud.ConnectOtherRoom(otherRoomInfo);
    }

    public void disconnectOtherRoom() {
        Log.w(TAG, "disconnectOtherRoom: ");
        trtcCloud.DisconnectOtherRoom();
    }

    /**
     * 自动增益，实验接口
     */
    public void enableAGC(boolean param) {
        // Sends {"api":"enableAudioAGC","params":{"enable":1 or 0,"level":30}} with a fixed level;
        // a JSONException is only printed.
        boolean enable = param;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api", "enableAudioAGC");
            JSONObject params = new JSONObject();
            //1 开启，0 关闭
            params.put("enable", enable ? 1 : 0);
            params.put("level", 30);
            jsonObject.put("params", params);
            trtcCloud.callExperimentalAPI(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 降噪，实验接口
     */
    public void enableANS(boolean param) {
        // Same request shape as enableAGC, with api enableAudioANS and a fixed level of 30.
        boolean enable = param;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api", "enableAudioANS");
            JSONObject params = new JSONObject();
            //1 开启，0 关闭
            params.put("enable", enable ? 1 : 0);
            params.put("level", 30);
            jsonObject.put("params", params);
            trtcCloud.callExperimentalAPI(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断音视频sdk 库是否可用
     */
    public boolean isValid() {
        return true;
    }

    public void setDebugView(boolean show) {
    }
}
