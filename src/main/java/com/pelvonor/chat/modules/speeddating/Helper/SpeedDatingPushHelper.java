/*
 * Runs the host side of a one-to-one speed-dating video session: it fetches room settings over
 * HTTP, picks the room backend, configures the engine, logs into a room derived from the user id,
 * starts camera preview and publishing, and reports success through PublishCallBack. The
 * constructor fixes roomId, initView must supply the ViewLive, and initData starts the chain: its
 * response runs setData, then doBusiness, then loginRoom, and the login completion runs
 * handleAnchorLoginRoomSuccess, then startPublish, publishStream and trtcBegin. The stream id, the
 * mic flag and the republishing guard are shared between the public publish calls and the
 * publish-state callbacks. logoutRoom reverses the setup, and the MQTT topic list is handled
 * separately through subscribe and unSubscribe.
 */
package com.pelvonor.chat.modules.speeddating.Helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.IRtcEngineEventHandler;
import com.torvalia.roomlibrary.RoomApiManager;
import com.torvalia.roomlibrary.TRTCListener;
import com.torvalia.roomlibrary.callback.IZegoLivePlayerCallback;
import com.torvalia.roomlibrary.callback.IZegoLivePublisherCallback;
import com.torvalia.roomlibrary.callback.IZegoLoginCompletionCallback;
import com.torvalia.roomlibrary.callback.IZegoRoomCallback;
import com.torvalia.roomlibrary.entity.AuxData;
import com.torvalia.roomlibrary.entity.ZegoPublishStreamQuality;
import com.torvalia.roomlibrary.entity.ZegoStreamInfo;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SpeedDatingPushHelper {
    public static final String TAG = "SpeedDatingPushHelper";
    /**
     * Preview and publish view; publishStream and trtcBegin dereference it without a null check,
     * so initView must be given a non-null view before login completes.
     */
    private ViewLive viewLive;
    /**
     * Room name derived once in the constructor from the current user id; it is used both for room
     * login and for trtcEnterRoom.
     */
    private String roomId;
    /**
     * CDN push URL parts from the settings response, joined around the stream id in
     * trtcStartPublish; they stay null until that response arrives.
     */
    private String live_push_prefix, live_push_suffix;
    /**
     * Current publish stream id, set from dating_stream_id in the settings response and
     * overwritten by startPublishing and trtcStartPublish; handlePublishStop reuses it to
     * republish.
     */
    private String mPublishStreamID;
    /**
     * Publish flag passed to apiStartPublishing; publishStream assigns it, so it is 0 if
     * startPublishing runs first.
     */
    private int mPublishFlag;
    /**
     * Mic state requested by the last startPublishing call, kept so a republish restores the same
     * mic setting.
     */
    private boolean onMic;
    /**
     * Guard that allows a single automatic republish attempt; handlePublishSucc and stopPublishing
     * clear it.
     */
    private boolean republishing;
    /**
     * Held for orientation changes, permission requests and error dialogs, so this helper must not
     * outlive the Activity.
     */
    private final Activity activity;

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<String> getDating_server_topic() {
        return dating_server_topic;
    }

    public void setDating_server_topic(ArrayList<String> dating_server_topic) {
        this.dating_server_topic = dating_server_topic;
    }

    /**
     * Topics for subscribe; stays null until setDating_server_topic is called, and subscribe and
     * unSubscribe do nothing while it is null or empty.
     */
    private ArrayList<String> dating_server_topic;

    public SpeedDatingPushHelper(Activity activity) {
        this.activity = activity;
        initVariables();
    }

    public void setPublishCallBack(PublishCallBack publishCallBack) {
        this.publishCallBack = publishCallBack;
    }

    /**
     * Optional listener; every call site checks it for null, so leaving it unset only suppresses
     * the notification.
     */
    private PublishCallBack publishCallBack;

    public interface PublishCallBack {
        void onPublishSucc();
    }

    /**
     * Accepts null, which only stores it; the Activity is then left unchanged and no preview view
     * is attached.
     */
    public void initView(ViewLive viewLive) {
        this.viewLive = viewLive;
        if (viewLive != null) {

            // Returning true consumes every touch event, so the live view never passes touches on
            // to its own handlers.
            viewLive.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setPreviewView(viewLive);
        }
    }

    private void initVariables() {
        // Offsets the user id by 10^9, so user id 123 gives room "1000000123".
        roomId = String.valueOf(PreferenceManager.getInstance().getUserId() + (int) Math.pow(10, 9));
    }

    public void initData() {
        // The pipe-separated argument names the settings fields the request asks for; the response
        // handler reads each of them with optString.
        String roomInfoUrl = ApiUtils.getApiUserInfo("room_server|live_push_prefix|live_push_suffix|live_play_prefix|live_play_suffix|live_audio_suffix|dating_stream_id");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(roomInfoUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d(TAG, "onResponse: " + response.toString());
                    // showErrorCode is checked first, and settings are only read and applied when
                    // it returns false.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        String room_server = response.optString("room_server");
                        live_push_prefix = response.optString("live_push_prefix");
                        live_push_suffix = response.optString("live_push_suffix");
                        String live_audio_suffix = response.optString("live_audio_suffix");
                        String zego_enable = PreferenceManager.getInstance().getZegoDataEnable();
                        String zego_domain = PreferenceManager.getInstance().getZegoDataDomain();
                        String zego_enable_prefix = PreferenceManager.getInstance().getZegoDataEnablePrefix();
                        String live_play_prefix = response.optString("live_play_prefix");
                        String live_play_suffix = response.optString("live_play_suffix");
                        // optString yields an empty string when the key is absent, and an empty id
                        // makes startPublishing return early.
                        mPublishStreamID = response.optString("dating_stream_id");
                        setData(room_server, live_audio_suffix, zego_enable, zego_domain, zego_enable_prefix, live_play_prefix, live_play_suffix);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        // Volley policy of a 5000 ms timeout, zero retries and a backoff multiplier of 1, so a
        // failed request reaches the error listener after a single attempt.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    private void setData(String room_server, String live_audio_suffix, String zego_enable, String zego_domian, String zego_enable_prefix, String live_play_prefix, String live_play_suffix) {
        // "zego" and "qq" each switch the backend only when it differs from the current one; any
        // other value keeps the current backend, and doBusiness still runs in every case.
        if (TextUtils.equals("zego", room_server)) {
            if (RoomApiManager.getApiType() != RoomApiManager.ApiType.ZEGO) {
                RoomApiManager.setApiType(RoomApiManager.ApiType.ZEGO);
            }
            // The ZEGO branch registers user info before login; loginRoom also does this when the
            // login call returns false.
            RoomApiManager.initUserInfo(String.valueOf(PreferenceManager.getInstance().getUserId()), "A#" + PreferenceManager.getInstance().getUserNickName());
        } else if (TextUtils.equals("qq", room_server)) {
            if (RoomApiManager.getApiType() != RoomApiManager.ApiType.TRTC) {
                RoomApiManager.setApiType(RoomApiManager.ApiType.TRTC);
            }
        }
        doBusiness();
    }

    /**
     * Handlers and engine settings are applied before the room callbacks are registered and before
     * loginRoom, so events raised during and after login reach the handlers in this class. Role 2
     * here is the value that stopPublishing restores, and startPublishing switches it to 1.
     */
    private void doBusiness() {
        setIRtcEngineEventHandler();
        initAgoraEngine();
        setVideoSource();
        setChannelProfile(1);

        enableVideo();
        setVideoProfile();
        enableAudioVolumeIndication(0, 3);
        setClientRole(2);

        setZegoRoomCallback();
        setZegoLivePublisherCallback();

        loginRoom();
    }

    private void loginRoom() {
        Log.w(TAG, "loginRoom: " + roomId);
        int uid = PreferenceManager.getInstance().getUserId();
        // Role 1 is passed to the login call; the completion callback runs later and drives the
        // rest of the publish chain.
        boolean apiLoginRoom = apiLoginRoom(uid, roomId, 1, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
                // joinChannel runs on every completion, before the error code is checked, so the
                // channel is joined even when room login fails.
                joinChannel(roomId, uid);
                Log.w(TAG, "onLoginCompletion: errorCode: " + errorCode);

                if (errorCode == 0) {
                    handleAnchorLoginRoomSuccess(zegoStreamInfos);
                } else {
                    handleAnchorLoginRoomFail(errorCode);
                }
            }
        });
        // When the login call returns false, user info is registered here after the call instead
        // of through setData's ZEGO branch.
        if (!apiLoginRoom) {
            RoomApiManager.initUserInfo(String.valueOf(PreferenceManager.getInstance().getUserId()), "A#" + PreferenceManager.getInstance().getUserNickName());
        }
        Log.w(TAG, "apiLoginRoom: " + apiLoginRoom);
    }

    private void setZegoLivePublisherCallback() {
        setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {
            @Override
            public void onPublishStateUpdate(int state, String streamID, HashMap<String, Object> info) {
                // State 0 counts as a successful publish, and any other state goes to
                // handlePublishStop, which may republish once.
                if (state == 0) {
                    handlePublishSucc(streamID, info);
                } else {
                    handlePublishStop(state, streamID);
                }
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int width, int height) {
            }

            @Override
            public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality) {
            }

            @Override
            public AuxData onAuxCallback(int dataLen) {
                return null;
            }

            @Override
            public void onMixStreamConfigUpdate(int errCode, String mixStreamID, HashMap<String, Object> configInfo) {
            }

            @Override
            public void onJoinLiveRequest(int seq, String fromUserId, String fromUserName, String roomId) {
            }
        });
    }

    private void setZegoRoomCallback() {
        setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int reason, String roomID) {
            }

            @Override
            public void onDisconnect(int errorCode, String roomID) {
                handleDisconnect(errorCode, roomID);
            }

            @Override
            public void onReconnect(int errorCode, String roomID) {
            }

            @Override
            public void onTempBroken(int errorCode, String roomID) {
            }

            @Override
            public void onStreamUpdated(final int type, final ZegoStreamInfo[] listStream, final String roomID) {
                // Null or empty stream lists are ignored, and so are update types other than the
                // two handled.
                if (listStream != null && listStream.length > 0) {
                    // 2002: 流删除，2001: 流新增
                    switch (type) {
                        case 2002: {
                            handleStreamDeleted(listStream, roomID);
                        }
                        break;
                        case 2001: {
                            handleStreamAdded(listStream, roomID);
                        }
                        break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {
            }

            @Override
            public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {
            }
        });
    }


    //=========================1v1 Start=========================
    //1v1-主播端登陆房间成功
    private void handleAnchorLoginRoomSuccess(ZegoStreamInfo[] streamList) {
        // Only the ZEGO backend marks the session created here; under TRTC the onEnterRoom
        // listener sets the same state.
        if (RoomApiManager.getApiType() == RoomApiManager.ApiType.ZEGO) {
            MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_CREATED_ROOM;
        }
        startPublish();
        Log.w(TAG, ": onLoginRoom success(" + roomId + "), streamCounts:" + streamList.length);
    }

    //1v1-主播登陆失败
    private void handleAnchorLoginRoomFail(int errorCode) {
        Log.w(TAG, ": onLoginRoom fail(" + roomId + "), errorCode:" + errorCode);
    }

    //1v1-主播启动推流
    private void startPublish() {
        // From API 23 both camera and microphone must be granted at runtime; below that they are
        // granted at install, so publishing starts directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                publishStream();
            } else {
                if (activity != null) {
                    // When a permission is missing, publishing does not start here; the user's
                    // answer is delivered to the Activity's onRequestPermissionsResult with
                    // request code 101.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
                }
            }
        } else {
            publishStream();
        }
    }

    //1v1-主播初始化并开始推流
    private void publishStream() {
        // The camera starts with the microphone off; startPublishing later turns it on only if
        // onMic is true.
        viewLive.setPublishView(true);
        mPublishFlag = 4;
        enableTrafficControl(3, true);
        setFrontCam(true);
        enableCamera(true);
        enableMic(false);
        setPreviewViewMode(1);
        setPreviewView(viewLive);
        startPreview();

        // trtcBegin attaches the view again and enters the TRTC room with video muted, so capture
        // runs without sending until trtcStartPublish.
        trtcBegin();//开启TRTC视频云

        // For ZEGO, success is reported as soon as the preview starts; under TRTC the report comes
        // from onEnterRoom.
        if (RoomApiManager.getApiType() == RoomApiManager.ApiType.ZEGO) {
            if (publishCallBack != null) {
                publishCallBack.onPublishSucc();
            }
        }
    }

    //1v1-主播开始推流
    public void startPublishing(String publishStreamID, boolean onMic) {
        Log.w(TAG, ": start publishing(" + mPublishStreamID + ") mPublishFlag: " + mPublishFlag);
        // Both values are stored before the empty-id check, so a later republish reuses them even
        // when this call returns early.
        this.mPublishStreamID = publishStreamID;
        this.onMic = onMic;
        if (TextUtils.isEmpty(publishStreamID)) {
            return;
        }
        enableAEC(true);
        apiStartPublishing(mPublishStreamID, "mPublishTitle", mPublishFlag);
        // Role 1 is used while publishing and role 2 otherwise; stopPublishing switches back.
        setClientRole(1);
        enableMic(onMic);//设置上麦者麦克风
    }

    //1v1-主播停止推流
    public void stopPublishing() {
        // Clearing both flags means the next publish starts without the mic and with a fresh
        // single republish attempt.
        onMic = false;
        republishing = false;
        apiStopPublishing();
        setClientRole(2);
    }

    //1v1-主播推流成功
    private void handlePublishSucc(String streamID, HashMap<String, Object> info) {
        Log.w(TAG, "handlePublishSucc: streamID: " + streamID);
        // A successful publish resets the guard, so a later stop state can trigger one more
        // republish.
        republishing = false;
        List<String> cdnList = getShareUrlList(info);
        // The extra info needs both an HLS and an RTMP address. For example, hlsList ["h1","h2"]
        // and rtmpList ["r1"] give cdnList ["h1","r1"], which is sent as the JSON object with
        // first "true", Hls "h1" and rtmp "r1". If either list is missing or empty, the list has
        // fewer than two entries and nothing is sent.
        if (viewLive != null && cdnList.size() >= 2) {
            Map<String, String> map = new HashMap<>();
            // "first" is stored as the string "true" because the map holds String values only.
            map.put("first", String.valueOf(true));
            map.put("Hls", cdnList.get(0));
            map.put("rtmp", cdnList.get(1));
            String json = JSON.toJSONString(map);
            updateStreamExtraInfo(json);
        }
    }

    //1v1-主播推流停止
    private void handlePublishStop(int state, String streamID) {
        Log.w(TAG, ": onPublishStop(" + streamID + ") --stateCode:" + state);

        // Any non-zero publish state lands here and republishes once with the stored id and mic
        // flag until a publish succeeds or publishing is stopped. An empty stored id makes
        // startPublishing return early, so nothing restarts.
        if (republishing) {
            return;
        }
        republishing = true;
        startPublishing(mPublishStreamID, onMic);
    }

    //1v1-主播获取推流地址
    private List<String> getShareUrlList(HashMap<String, Object> info) {
        List<String> cdnList = new ArrayList<String>();
        if (info != null) {
            // The info map values are cast to String[]; a null map or absent key gives an empty or
            // shorter list.
            String[] hlsList = (String[]) info.get("hlsList");
            if (hlsList != null && hlsList.length > 0) {
                cdnList.add(hlsList[0]);
            }
            String[] rtmpList = (String[]) info.get("rtmpList");
            if (rtmpList != null && rtmpList.length > 0) {
                cdnList.add(rtmpList[0]);
            }
        }
        return cdnList;
    }

    //1v1-主播断开
    private void handleDisconnect(int errorCode, String roomID) {
        Log.w(TAG, ": onDisconnected, roomID:" + roomID + ", errorCode:" + errorCode);
    }

    //1v1-直播间-主播端新流加入
    private void handleStreamAdded(final ZegoStreamInfo[] listStream, final String roomID) {
        if (listStream != null && listStream.length > 0) {
            for (ZegoStreamInfo info : listStream) {
                Log.w(TAG, info.userName + ": added stream(" + info.streamID + ")");
            }
        }
    }

    //1v1-直播间-主播端其他流删除
    private void handleStreamDeleted(final ZegoStreamInfo[] listStream, final String roomID) {
        if (listStream != null && listStream.length > 0) {
            for (ZegoStreamInfo info : listStream) {
                Log.w(TAG, info.userName + ": deleted stream(" + info.streamID + ")");
            }
        }
    }
    //=========================1v1 End=========================

    public void subscribe() {
        // Topics are subscribed only when a non-empty list was set beforehand through
        // setDating_server_topic.
        if (getDating_server_topic() != null && !getDating_server_topic().isEmpty()) {
            MqttReceiver.getInstance().subscribe2(getDating_server_topic());
        }
    }

    public void unSubscribe() {
        if (getDating_server_topic() != null && !getDating_server_topic().isEmpty()) {
            // The same non-empty check guards the call, but the receiver's no-argument unSubscribe
            // does not receive this helper's topic list.
            MqttReceiver.getInstance().unSubscribe();
        }
    }

    /**
     * Preview and publishing stop before the callbacks are cleared, and stopPublishing also resets
     * the mic, the republish guard and the role. The TRTC side is closed before the room logout.
     */
    public void logoutRoom() {
        stopPreview();
        stopPublishing();
        setPreviewView(null);
        enableLoopback(false);
        setZegoLivePublisherCallback(null);
        setZegoLivePlayerCallback(null);
        setZegoRoomCallback(null);

        trtcEnd();//退出TRTC房间
        apiLogoutRoom();
        Log.w(TAG, "logoutRoom");
    }

    /**
     * Attaches the stored view again after the Activity resumes; it does nothing if initView was
     * never given a view.
     */
    public void onResume() {
        if (viewLive != null) {
            setPreviewView(viewLive);
        }
    }

    //=========================RoomApiManager方法列表=========================

    //登陆房间
    private boolean apiLoginRoom(int uid, final String roomID, final int role, final IZegoLoginCompletionCallback loginCompletionCallback) {
        // The boolean result is returned unchanged; loginRoom acts on false by registering user
        // info.
        return RoomApiManager.loginRoom(uid, roomID, role, loginCompletionCallback);
    }

    //退出房间
    private void apiLogoutRoom() {
        RoomApiManager.logoutRoom();
    }

    //开启或关闭回声消除功能
    private void enableAEC(boolean enable) {
        RoomApiManager.enableAEC(enable);
    }

    //开启或关闭回环
    private void enableLoopback(boolean enable) {
        RoomApiManager.enableLoopback(enable);
    }

    //启用/关闭流控功能
    private void enableTrafficControl(int property, boolean enable) {
        RoomApiManager.enableTrafficControl(property, enable);
    }

    //启用/关闭摄像头
    private void enableCamera(boolean enable) {
        RoomApiManager.enableCamera(enable);
    }

    //启用麦克风，即打开/关闭麦克风采集音频
    private void enableMic(boolean enable) {
        RoomApiManager.enableMic(enable);
    }

    //使用前置/后置摄像头
    private void setFrontCam(boolean bFrontCam) {
        RoomApiManager.setFrontCam(bFrontCam);
    }

    //设置 SDK 内部渲染视图预览的缩放模式，即视频渲染区域未填满时的内容显示模式
    private void setPreviewViewMode(int mode) {
        RoomApiManager.setPreviewViewMode(mode);
    }

    //设置需要显示视频画面的预览视图
    private void setPreviewView(final ViewLive viewLive) {
        RoomApiManager.setPreviewView(viewLive);
    }

    //开启摄像头预览
    private void startPreview() {
        RoomApiManager.startPreview();
    }

    //停止 SDK 内部视频流采集预览
    private void stopPreview() {
        RoomApiManager.stopPreview();
    }

    //开始推流
    private void apiStartPublishing(String streamID, String title, int flag) {
        RoomApiManager.startPublishing(streamID, title, flag);
    }

    //停止推流
    private void apiStopPublishing() {
        RoomApiManager.stopPublishing();
    }

    //设置主播推流回调接口
    private void setZegoLivePublisherCallback(IZegoLivePublisherCallback livePublisherCallback) {
        RoomApiManager.setZegoLivePublisherCallback(livePublisherCallback);
    }

    //设置拉流回调接口
    private void setZegoLivePlayerCallback(IZegoLivePlayerCallback livePlayerCallback) {
        RoomApiManager.setZegoLivePlayerCallback(livePlayerCallback);
    }

    //设置房间回调接口
    private void setZegoRoomCallback(final IZegoRoomCallback zegoRoomCallback) {
        RoomApiManager.setZegoRoomCallback(zegoRoomCallback);
    }

    //更新流额外信息
    private void updateStreamExtraInfo(String extraInfo) {
        RoomApiManager.updateStreamExtraInfo(extraInfo);
    }

    //初始化声网直播
    private void initAgoraEngine() {
        RoomApiManager.initAgoraEngine();
    }

    //设置视频源
    private void setVideoSource() {
        RoomApiManager.setVideoSource();
    }

    //设置频道模式
    private void setChannelProfile(int channelProfile) {
        RoomApiManager.setChannelProfile(channelProfile);
    }

    //开启视频模块
    private void enableVideo() {
        RoomApiManager.enableVideo();
    }

    //设置视频编码属性
    private void setVideoProfile() {
        RoomApiManager.setVideoProfile();
    }

    //允许 SDK 返回音量提示
    private void enableAudioVolumeIndication(int interval, int smooth) {
        RoomApiManager.enableAudioVolumeIndication(interval, smooth);
    }

    //设置角色
    private void setClientRole(int clientRole) {
        RoomApiManager.setClientRole(clientRole);
    }

    //加入频道
    private void joinChannel(String channel, int uid) {
        RoomApiManager.joinChannel(channel, uid);
    }

    //声网的回调接口
    private void setIRtcEngineEventHandler() {
        // Only join success is overridden, for logging; the other events fall back to
        // IRtcEngineEventHandler's defaults.
        RoomApiManager.setIRtcEngineEventHandler(new IRtcEngineEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                super.onJoinChannelSuccess(channel, uid, elapsed);
                Log.w(TAG, "onJoinChannelSuccess: channel: " + channel + " uid: " + uid + " elapsed: " + elapsed);
            }
        });
    }

    //=========================RoomApiManager方法列表=========================

    //=========================TRTC视频云=========================

    /**
     * 开启TRTC视频云（上行部分）
     */
    private void trtcBegin() {
        // The listener is set first, so the onEnterRoom triggered by trtcEnterRoom below reaches
        // it.
        trtcSetTRTCListener();//设置TRTC事件
        RoomApiManager.trtcSetTRTCCloudParam(); //设置TRTC参数

        // Encoding and sending stay muted from here until trtcStartPublish unmutes them, while
        // preview capture still runs.
        trtcMuteLocalVideo(true); //关闭本地视频编码和发送
        //开启自定义视频采集
        if (MyApplication.wtEnabled) {
            com.torvalia.roomlibrary.RoomApiManager.trtcSetCustomVideoCapture();
        }

        viewLive.setVisibility(View.VISIBLE);
        viewLive.setPublishView(true);
        setPreviewView(viewLive);
        trtcStartLocalPreview(true, viewLive); //开始视频采集和渲染，但不发送
        String userId = String.valueOf(PreferenceManager.getInstance().getUserId());
        RoomApiManager.trtcEnterRoom(roomId, userId, PreferenceManager.getInstance().getUserTlsSign()
                , 20//权限位，参照TRTCCloudDef.TRTC_ROLE_ANCHOR(20)
                , mPublishStreamID //设置流Id
                , 1); //流Id类型
    }

    /**
     * TRTC开始采集 摄像头和麦克风
     */
    private void trtcStartLocalPreview(boolean frontCamera, final View view) {
        // Runs the same permission check as startPublish; if a permission is missing it requests
        // both again with code 101 and leaves capture off.
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                if (MyApplication.wtEnabled) {
                    RoomApiManager.trtcStartLocalPreviewCustomVideoCapture();
                } else {
                    RoomApiManager.trtcStartLocalPreview(frontCamera, view);
                }
            } else {
                if (activity != null) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
                }
            }
        } else {
            if (MyApplication.wtEnabled) {
                RoomApiManager.trtcStartLocalPreviewCustomVideoCapture();
            } else {
                RoomApiManager.trtcStartLocalPreview(frontCamera, view);
            }
        }
    }

    /**
     * 上麦者开始推送CDN
     */
    public void trtcStartPublish(String publishStreamId) {
        // The stored id is replaced, so a later republish in handlePublishStop uses this id.
        this.mPublishStreamID = publishStreamId;//设置流ID
        // Needs the settings response first so the prefix and suffix are set; for example prefix
        // "p/", id "s1" and suffix "?x" give "p/s1?x".
        String url = live_push_prefix + mPublishStreamID + live_push_suffix;
        trtcMuteLocalVideo(false); //恢复本地视频发送
        RoomApiManager.trtcStartPublishCDNStream(url);
    }

    /**
     * 上麦者停止推送CDN
     */
    public void trtcStopPublish() {
        // Reverses trtcStartPublish: the CDN push stops first, then sending is muted again while
        // the preview keeps running.
        RoomApiManager.trtcStopPublishCDNStream();
        trtcMuteLocalVideo(true); //关闭本地视频编码和发送，但不关闭预览
    }

    //退出TRTC房间
    private void trtcEnd() {
        // The stop call matches the start path chosen by wtEnabled, either custom capture or the
        // built-in camera preview.
        if (MyApplication.wtEnabled) {
            RoomApiManager.trtcStopLocalPreviewCustomVideoCapture(); //关闭摄像头和麦克风
        } else {
            RoomApiManager.trtcStopLocalPreview();
        }
        RoomApiManager.trtcStopPublishCDNStream();//停止推流
        RoomApiManager.trtcExitRoom();//退出房间
    }

    private void trtcMuteLocalVideo(boolean mute) {
        RoomApiManager.trtcMuteLocalVideo(mute);
    }

    //设置TRTC事件
    private void trtcSetTRTCListener() {
        // onEnterRoom ignores its result argument: it marks the session created and notifies the
        // callback whenever the room is entered.
        RoomApiManager.trtcSetTRTCListener(new TRTCListener() {
            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                super.onError(errCode, errMsg, extraInfo);
                // extraInfo is dereferenced directly for the log line, so the listener relies on
                // it being non-null.
                Log.e(TAG, "trtcOnError: errCode: " + errCode + " errMsg: " + errMsg + " extraInfo: " + extraInfo.toString());
            }

            @Override
            public void onEnterRoom(long result) {
                MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_CREATED_ROOM;
                if (SpeedDatingPushHelper.this.publishCallBack != null) {
                    publishCallBack.onPublishSucc();
                }
                Log.i(TAG, "trtcOnEnterRoom: TRTC进入房间");
            }

            @Override
            public void onExitRoom(int reason) {
                super.onExitRoom(reason);
                Log.i(TAG, "trtcOnExitRoom: TRTC退出房间");
            }
        });
    }

    //=========================TRTC视频云=========================
}
