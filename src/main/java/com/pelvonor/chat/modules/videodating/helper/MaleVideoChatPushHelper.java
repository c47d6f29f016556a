/*
 * Runs the host side of a video-dating room: initData fetches the backend name, CDN push prefix
 * and suffix and a stream id, setData selects ZEGO or TRTC in RoomApiManager, and doBusiness
 * configures the engines, registers callbacks and logs into a room named from the user id. A
 * successful login runs startPublish, which checks permissions, starts the camera preview and
 * enters the TRTC room. Callers then toggle publishing with startPublishing/stopPublishing or
 * trtcStartPublish/trtcStopPublish and finish with logoutRoom. The stream id, mic state and
 * republishing guard are shared by those calls and the engine callbacks. initView must run before
 * login succeeds, because viewLive is used there without a null check.
 */
package com.pelvonor.chat.modules.videodating.helper;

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
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingPushHelper;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MaleVideoChatPushHelper {
    public static final String TAG = "MaleVideoChatPushHelper";
    /**
     * Preview surface bound by initView; publishStream and trtcBegin call methods on it directly,
     * so it has to be set before the login callback fires.
     */
    private ViewLive viewLive;
    private final Activity activity;
    /**
     * Computed once in the constructor and reused as the ZEGO room, the joinChannel channel and
     * the TRTC room id.
     */
    private String roomId;
    /**
     * Filled from "dating_stream_id" by initData, then overwritten by startPublishing and
     * trtcStartPublish; handlePublishStop republishes with it and trtcBegin passes it to
     * trtcEnterRoom.
     */
    private String mPublishStreamID;
    /**
     * Stays 0 until publishStream sets it to 4; startPublishing forwards whatever value it holds
     * at that moment.
     */
    private int mPublishFlag;
    /**
     * Kept so that a republish after a publish failure restores the same mic state.
     */
    private boolean onMic;
    /**
     * True while a republish triggered by handlePublishStop is pending; a publish success or
     * stopPublishing clears it.
     */
    private boolean republishing;
    /**
     * Typed as SpeedDatingPushHelper's callback, not the nested interface below; it is fired from
     * publishStream under ZEGO and from onEnterRoom under TRTC.
     */
    private SpeedDatingPushHelper.PublishCallBack publishCallBack;

    public String getRoomId() {
        return roomId;
    }

    /**
     * MQTT topics for subscribe/unSubscribe; both skip the receiver entirely when this is null or
     * empty.
     */
    private ArrayList<String> dating_server_topic;
    /**
     * The push prefix and suffix stay null until the initData response arrives; trtcStartPublish
     * concatenates them around the stream id.
     */
    private String live_push_prefix;
    private String live_push_suffix;

    public ArrayList<String> getDating_server_topic() {
        return dating_server_topic;
    }

    public void setDating_server_topic(ArrayList<String> dating_server_topic) {
        this.dating_server_topic = dating_server_topic;
    }

    public MaleVideoChatPushHelper(Activity activity) {
        this.activity = activity;
        // roomId is derived here, so it is available before any network call.
        initVariables();
    }

    public void setPublishCallBack(SpeedDatingPushHelper.PublishCallBack publishCallBack) {
        this.publishCallBack = publishCallBack;
    }

    /**
     * Does nothing when viewLive is null; otherwise it also forces portrait orientation and binds
     * the view as the engine preview.
     */
    public void initView(ViewLive viewLive) {
        this.viewLive = viewLive;
        if (viewLive != null) {
            viewLive.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch on the preview, so none reaches the
                    // view's own handling.
                    return true;
                }
            });
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setPreviewView(viewLive);
        }
    }

    private void initVariables() {
        // The arithmetic is int addition: user id 123 gives 123 + 1000000000 = "1000000123", and
        // an id above 1147483647 would wrap to a negative number.
        roomId = String.valueOf(PreferenceManager.getInstance().getUserId() + (int) Math.pow(10.0D, 9.0D));
    }

    public void initData() {
        // Asks for several fields at once, joined by '|'; only some of them are read from the
        // response.
        String url = ApiUtils.getApiUserInfo("dating_play_url|room_server|live_push_prefix|live_push_suffix|live_play_prefix|live_play_suffix|live_audio_suffix|dating_stream_id");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d(TAG, "onResponse: " + response.toString());
                    // showErrorCode returns true when the response carries an error, and in that
                    // case no field is stored and login never starts.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        String room_server = response.optString("room_server");
                        live_push_prefix = response.optString("live_push_prefix");
                        live_push_suffix = response.optString("live_push_suffix");
                        String live_audio_suffix = response.optString("live_audio_suffix");

                        String enable = PreferenceManager.getInstance().getZegoDataEnable();
                        String domain = PreferenceManager.getInstance().getZegoDataDomain();
                        String zego_enable_prefix = PreferenceManager.getInstance().getZegoDataEnablePrefix();

                        String live_play_prefix = response.optString("live_play_prefix");
                        String live_play_suffix = response.optString("live_play_suffix");
                        mPublishStreamID = response.optString("dating_stream_id");

                        // Engine setup and room login start only from here, so they run only after
                        // a successful response.
                        setData(room_server, live_audio_suffix, enable, domain, zego_enable_prefix, live_play_prefix, live_play_suffix);
                    }
                } catch (Exception e) {
                    // Any exception thrown during parsing, engine setup or login is caught and
                    // printed, so it does not reach Volley.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        // 5000 ms timeout, 0 retries, backoff multiplier 1: the request is attempted exactly once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Only room_server affects the result: "zego" selects ZEGO and registers the user as "A#" +
     * nickname, "qq" selects TRTC, and any other value keeps the current API type. doBusiness runs
     * in every case.
     */
    private void setData(String room_server, String live_audio_suffix, String enable, String domain, String zego_enable_prefix, String live_play_prefix, String live_play_suffix) {
        if (TextUtils.equals("zego", room_server)) {
            if (RoomApiManager.getApiType() != RoomApiManager.ApiType.ZEGO) {
                RoomApiManager.setApiType(RoomApiManager.ApiType.ZEGO);
            }
            RoomApiManager.initUserInfo(String.valueOf(PreferenceManager.getInstance().getUserId()), "A#" + PreferenceManager.getInstance().getUserNickName());
        } else if (TextUtils.equals("qq", room_server)) {
            if (RoomApiManager.getApiType() != RoomApiManager.ApiType.TRTC) {
                RoomApiManager.setApiType(RoomApiManager.ApiType.TRTC);
            }
        }

        doBusiness();
    }

    /**
     * Configures every backend in a fixed order: the event handler is set before the engine is
     * initialised, and the ZEGO callbacks are registered before loginRoom, so events raised during
     * login have listeners. Role 2 is the role stopPublishing returns to, while startPublishing
     * switches to role 1.
     */
    private void doBusiness() {
        //声网
        setIRtcEngineEventHandler();//设置接口事件回调
        initAgoraEngine();//使用声网
        setVideoSource();//视频源
        setChannelProfile(1);//房间属性
        enableVideo();
        setVideoProfile();//视频属性
        enableAudioVolumeIndication(0, 3);//启动说话者音量提示
        setClientRole(2);

        //即构
        setZegoRoomCallback();//房间回调
        setZegoLivePublisherCallback();//直播回调

        loginRoom();
    }

    private void loginRoom() {
        Log.w(TAG, "loginRoom: " + roomId);
        final int uid = PreferenceManager.getInstance().getUserId();
        // Role 1 is passed to the login; the return value only says whether the call was accepted,
        // and the result arrives later in onLoginCompletion.
        boolean apiLoginRoom = apiLoginRoom(uid, roomId, 1, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
                // joinChannel runs on every login completion, whether errorCode reports success or
                // failure.
                joinChannel(roomId, uid);

                Log.w(TAG, "onLoginCompletion: errorCode: " + errorCode);
                if (errorCode == 0) {
                    handleAnchorLoginRoomSuccess(zegoStreamInfos);
                } else {
                    handleAnchorLoginRoomFail(errorCode);
                }
            }
        });
        // When the login call is refused, the user info is registered again, but the login itself
        // is not retried here.
        if (!apiLoginRoom) {
            RoomApiManager.initUserInfo(String.valueOf(PreferenceManager.getInstance().getUserId()), "A#" + PreferenceManager.getInstance().getUserNickName());
        }
        Log.w(TAG, "apiLoginRoom: " + apiLoginRoom);
    }

    private void setZegoLivePublisherCallback() {
        setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {
            @Override
            public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo) {
                LogUtil.log("onPublishStateUpdate --> " + stateCode);
                // Any non-zero state goes to handlePublishStop, which republishes once with the
                // stored stream id and mic state until a publish succeeds or publishing is stopped.
                if (stateCode == 0) {
                    handlePublishSucc(streamID, streamInfo);
                } else {
                    handlePublishStop(stateCode, streamID);
                }
            }

            @Override
            public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality streamQuality) {

            }

            @Override
            public AuxData onAuxCallback(int dataLen) {
                return null;
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int width, int height) {
            }

            @Override
            public void onMixStreamConfigUpdate(int errorCode, String streamID, HashMap<String, Object> streamInfo) {
            }

            @Override
            public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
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
            public void onStreamUpdated(int type, ZegoStreamInfo[] listStream, String roomID) {
                // A null or empty stream list returns early, so the handlers never receive an
                // empty array.
                if (listStream == null || listStream.length <= 0) {
                    return;
                }
                // 2001: stream added, 2002: stream deleted
                switch (type) {
                    case 2001:
                        handleStreamAdded(listStream, roomID);
                        break;
                    case 2002:
                        handleStreamDeleted(listStream, roomID);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] allStream, String roomID) {
            }

            @Override
            public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {
            }
        });
    }

    /**
     * Only ZEGO sets the room-created state here; under TRTC it is set in onEnterRoom instead.
     * startPublish runs for either backend.
     */
    private void handleAnchorLoginRoomSuccess(ZegoStreamInfo[] zegoStreamInfos) {
        if (RoomApiManager.getApiType() == RoomApiManager.ApiType.ZEGO) {
            MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_CREATED_ROOM;
        }
        startPublish();

        // zegoStreamInfos must be non-null, because its length is read after publishing has
        // started.
        int streamCounts = zegoStreamInfos.length;
        Log.w(TAG, ": onLoginRoom success(" + roomId + "), streamCounts:" + streamCounts);
    }

    private void handleAnchorLoginRoomFail(int errorCode) {
        Log.w(TAG, ": onLoginRoom fail(" + roomId + "), errorCode:" + errorCode);
    }

    /**
     * From API 23 on, publishing starts only when both CAMERA and RECORD_AUDIO are granted;
     * otherwise both permissions are requested with code 101 and this call returns without
     * publishing.
     */
    private void startPublish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                publishStream();
            } else {
                if (activity != null) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
                }
            }
        } else {
            publishStream();
        }
    }

    /**
     * Sets the flag later used by startPublishing, starts the front camera with the mic off,
     * starts the preview and enters the TRTC room. Under ZEGO success is reported immediately,
     * while TRTC reports it from onEnterRoom.
     */
    private void publishStream() {
        viewLive.setPublishView(true);
        mPublishFlag = 4;

        enableTrafficControl(3, true);
        setFrontCam(true);
        enableCamera(true);
        // The mic starts muted; startPublishing later enables it according to its onMic argument.
        enableMic(false);
        setPreviewViewMode(1);
        setPreviewView(viewLive);

        startPreview();

        trtcBegin();

        if (RoomApiManager.getApiType() == RoomApiManager.ApiType.ZEGO) {
            if (publishCallBack != null) {
                publishCallBack.onPublishSucc();
            }
        }
    }

    public void startPublishing(String publishStreamId, boolean onMic) {
        // The log prints the previous stream id, because the new one is assigned on the next line.
        Log.w(TAG, ": start publishing(" + mPublishStreamID + ") mPublishFlag: " + mPublishFlag);
        // The id and mic state are stored even when the id is empty, so a later republish reuses
        // them; an empty id returns before anything reaches the engine.
        mPublishStreamID = publishStreamId;
        this.onMic = onMic;
        if (TextUtils.isEmpty(publishStreamId)) {
            return;
        }
        enableAEC(true);
        // The title is always the literal "mPublishTitle", and the flag is 4 once publishStream
        // has run, otherwise 0.
        apiStartPublishing(mPublishStreamID, "mPublishTitle", mPublishFlag);

        // Switches to the publishing role before the mic state is applied; stopPublishing reverses
        // this with role 2.
        setClientRole(1);
        enableMic(onMic);
    }

    public void stopPublishing() {
        // Clears the stored mic state so a republish started after this point keeps the mic off.
        onMic = false;
        republishing = false;
        apiStopPublishing();

        setClientRole(2);
    }

    private void handlePublishSucc(String streamID, HashMap<String, Object> streamInfo) {
        Log.w(TAG, "handlePublishSucc: streamID: " + streamID);
        // A success ends any pending republish, so a later failure may trigger a new one.
        republishing = false;
        List<String> shareUrlList = getShareUrlList(streamInfo);

        // The list has two entries only when both an HLS and an RTMP URL exist, so index 0 is
        // always HLS and index 1 RTMP. Otherwise no extra info is sent, and the JSON looks like
        // {"first":"true","Hls":...,"rtmp":...}.
        if (viewLive != null && shareUrlList.size() >= 2) {
            Map value = new HashMap();
            value.put("first", String.valueOf(true));

            value.put("Hls", shareUrlList.get(0));
            value.put("rtmp", shareUrlList.get(1));
            updateStreamExtraInfo(JSON.toJSONString(value));
        }
    }

    private void handlePublishStop(int stateCode, String streamID) {
        Log.w(TAG, ": onPublishStop(" + streamID + ")" +
                " --stateCode:" + stateCode);
        // Only one republish runs at a time: further stop events are ignored until
        // handlePublishSucc or stopPublishing clears the flag.
        if (republishing) {
            return;
        }
        republishing = true;
        startPublishing(mPublishStreamID, onMic);
    }

    /**
     * Takes the first HLS URL and then the first RTMP URL, so the list holds 0 to 2 entries in
     * that order. Both map values are cast to String[].
     */
    private List<String> getShareUrlList(HashMap<String, Object> streamInfo) {
        List<String> shareUrlList = new ArrayList<>();

        if (streamInfo != null) {
            String[] hlsUrls = (String[]) streamInfo.get("hlsList");
            if (hlsUrls != null && hlsUrls.length > 0) {
                shareUrlList.add(hlsUrls[0]);
            }
            String[] rtmpUrls = (String[]) streamInfo.get("rtmpList");
            if (rtmpUrls != null && rtmpUrls.length > 0) {
                shareUrlList.add(rtmpUrls[0]);
            }
        }

        return shareUrlList;
    }

    private void handleDisconnect(int errorCode, String roomID) {
        Log.w(TAG, ": onDisconnected, roomID:" + roomID + ", errorCode:" + errorCode);
    }

    private void handleStreamAdded(final ZegoStreamInfo[] listStream, final String roomID) {
        if (listStream != null && listStream.length > 0) {
            for (ZegoStreamInfo playStream : listStream) {
                Log.w(TAG, playStream.userName + ": added stream(" + playStream.streamID + ")");
            }
        }
    }

    private void handleStreamDeleted(final ZegoStreamInfo[] listStream, final String roomID) {
        if (listStream != null && listStream.length > 0) {
            for (ZegoStreamInfo playStream : listStream) {
                Log.w(TAG, playStream.userName + ": deleted stream(" + playStream.streamID + ")");
            }
        }
    }

    public void subscribe() {
        if (getDating_server_topic() != null && !getDating_server_topic().isEmpty()) {
            // Passes the whole topic list to the receiver; unSubscribe below calls the receiver
            // without any topics.
            MqttReceiver.getInstance().subscribe2(getDating_server_topic());
        }
    }

    public void unSubscribe() {
        if (getDating_server_topic() != null && !getDating_server_topic().isEmpty()) {
            MqttReceiver.getInstance().unSubscribe();
        }
    }

    /**
     * Tears down in a fixed order: stop preview and publishing, detach the view, turn off
     * loopback, clear all three ZEGO callbacks, leave TRTC, and log out of the room last.
     */
    public void logoutRoom() {
        stopPreview();
        stopPublishing();
        setPreviewView(null);
        enableLoopback(false);
        setZegoLivePublisherCallback(null);
        setZegoLivePlayerCallback(null);
        setZegoRoomCallback(null);

        trtcEnd();

        apiLogoutRoom();
        Log.w(TAG, "logoutRoom");
    }

    public void onResume() {
        // Rebinds the preview on resume, but only if initView supplied a view.
        if (viewLive != null) {
            setPreviewView(viewLive);
        }
    }

    //region 即构
    private boolean apiLoginRoom(int userId, String roomId, int role, final IZegoLoginCompletionCallback callback) {
        return RoomApiManager.loginRoom(userId, roomId, role, callback);
    }

    private void apiLogoutRoom() {
        RoomApiManager.logoutRoom();
    }

    private void enableAEC(boolean enable) {
        RoomApiManager.enableAEC(enable);
    }

    private void enableLoopback(boolean enable) {
        RoomApiManager.enableLoopback(enable);
    }

    private void enableTrafficControl(int property, boolean enable) {
        RoomApiManager.enableTrafficControl(property, enable);
    }

    private void enableCamera(boolean enable) {
        RoomApiManager.enableCamera(enable);
    }

    private void enableMic(boolean enable) {
        RoomApiManager.enableMic(enable);
    }

    private void setFrontCam(boolean isFront) {
        RoomApiManager.setFrontCam(isFront);
    }

    private void setPreviewViewMode(int mode) {
        RoomApiManager.setPreviewViewMode(mode);
    }

    private void setPreviewView(ViewLive viewLive) {
        RoomApiManager.setPreviewView(viewLive);
    }

    private void startPreview() {
        RoomApiManager.startPreview();
    }

    private void stopPreview() {
        RoomApiManager.stopPreview();
    }

    private void apiStartPublishing(String streamId, String title, int flag) {
        RoomApiManager.startPublishing(streamId, title, flag);
    }

    private void apiStopPublishing() {
        RoomApiManager.stopPublishing();
    }

    private void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        RoomApiManager.setZegoLivePublisherCallback(callback);
    }

    private void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        RoomApiManager.setZegoLivePlayerCallback(callback);
    }

    private void setZegoRoomCallback(final IZegoRoomCallback callback) {
        RoomApiManager.setZegoRoomCallback(callback);
    }

    private void updateStreamExtraInfo(String extraInfo) {
        RoomApiManager.updateStreamExtraInfo(extraInfo);
    }

    //endregion

    //region 声网
    private void initAgoraEngine() {
        RoomApiManager.initAgoraEngine();
    }

    private void setVideoSource() {
        RoomApiManager.setVideoSource();
    }

    private void setChannelProfile(int profile) {
        RoomApiManager.setChannelProfile(profile);
    }

    private void setClientRole(int role) {
        RoomApiManager.setClientRole(role);
    }

    private void enableVideo() {
        RoomApiManager.enableVideo();
    }

    private void setVideoProfile() {
        RoomApiManager.setVideoProfile();
    }

    /**
     * doBusiness calls this with interval 0 and smooth 3.
     */
    private void enableAudioVolumeIndication(int interval, int smooth) {
        RoomApiManager.enableAudioVolumeIndication(interval, smooth);
    }

    /**
     * Uses the same roomId as the ZEGO login and the TRTC room, with the numeric user id.
     */
    private void joinChannel(String roomId, int id) {
        RoomApiManager.joinChannel(roomId, id);
    }

    private void setIRtcEngineEventHandler() {
        // The handler only logs a successful channel join; no other engine event is handled.
        RoomApiManager.setIRtcEngineEventHandler(new IRtcEngineEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                super.onJoinChannelSuccess(channel, uid, elapsed);
                Log.w(TAG, "onJoinChannelSuccess: channel: " + channel + " uid: " + uid + " elapsed: " + elapsed);
            }
        });
    }
    //endregion

    //region 腾讯
    private void trtcBegin() {
        // The listener is registered before entering the room, so onEnterRoom can report success.
        // Local video starts muted, and trtcStartPublish unmutes it.
        trtcSetTRTCListener();
        RoomApiManager.trtcSetTRTCCloudParam();
        trtcMuteLocalVideo(true/*主播端开启本地预览，但不发布视频*/);

        // With wtEnabled, video comes from custom capture, and the preview and trtcEnd use the
        // matching custom-capture calls.
        if (MyApplication.wtEnabled) {
            RoomApiManager.trtcSetCustomVideoCapture();
        }

        viewLive.setVisibility(View.VISIBLE);
        viewLive.setPublishView(true);
        setPreviewView(viewLive);
        trtcStartLocalPreview(true, viewLive);

        String userId = String.valueOf(PreferenceManager.getInstance().getUserId());
        // Enters the TRTC room with the shared roomId, the user id string, the stored TLS
        // signature and the current stream id. This runs from publishStream for either backend.
        RoomApiManager.trtcEnterRoom(roomId, userId, PreferenceManager.getInstance().getUserTlsSign(), 20, mPublishStreamID, 1);
    }

    /**
     * Uses the same permission gate as startPublish. When wtEnabled is set, the custom-capture
     * preview is started and both arguments are ignored.
     */
    private void trtcStartLocalPreview(boolean frontCamera, View viewLive) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                if (MyApplication.wtEnabled) {
                    RoomApiManager.trtcStartLocalPreviewCustomVideoCapture();
                } else {
                    RoomApiManager.trtcStartLocalPreview(frontCamera, viewLive);
                }
            } else {
                if (activity != null) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
                }
            }
        } else {
            if (MyApplication.wtEnabled) {
                RoomApiManager.trtcStartLocalPreviewCustomVideoCapture();
            } else {
                RoomApiManager.trtcStartLocalPreview(frontCamera, viewLive);
            }
        }
    }

    /**
     * The push URL is prefix + id + suffix, so with prefix "p/" and suffix "" the id "42" gives
     * "p/42". Video is unmuted before CDN publishing starts.
     */
    public void trtcStartPublish(String mPublishStreamID) {
        this.mPublishStreamID = mPublishStreamID;
        String url = live_push_prefix + this.mPublishStreamID + live_push_suffix;

        trtcMuteLocalVideo(false);
        RoomApiManager.trtcStartPublishCDNStream(url);
    }

    public void trtcStopPublish() {
        // Runs in the reverse order of trtcStartPublish: the CDN push stops first, then local
        // video is muted again.
        RoomApiManager.trtcStopPublishCDNStream();
        trtcMuteLocalVideo(true);
    }

    private void trtcEnd() {
        // Stops whichever preview variant trtcStartLocalPreview started, based on the same
        // wtEnabled flag.
        if (MyApplication.wtEnabled) {
            RoomApiManager.trtcStopLocalPreviewCustomVideoCapture();
        } else {
            RoomApiManager.trtcStopLocalPreview();
        }
        RoomApiManager.trtcStopPublishCDNStream();
        RoomApiManager.trtcExitRoom();
    }

    private void trtcSetTRTCListener() {
        RoomApiManager.trtcSetTRTCListener(new TRTCListener() {
            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                super.onError(errCode, errMsg, extraInfo);
                Log.e(TAG, "trtcOnError: errCode: " + errCode + " errMsg: " + errMsg + " extraInfo: " + extraInfo.toString());
            }

            @Override
            public void onEnterRoom(long result) {
                // Runs for any result value, so the room-created state and the success callback
                // follow every onEnterRoom call.
                MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_CREATED_ROOM;
                if (publishCallBack != null) {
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

    private void trtcMuteLocalVideo(boolean shouldMute) {
        RoomApiManager.trtcMuteLocalVideo(shouldMute);
    }

    public interface PublishCallBack {
        void onPublishSucc();
    }
    //endregion
}
