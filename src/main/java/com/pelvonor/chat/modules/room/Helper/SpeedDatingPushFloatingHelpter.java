/*
 * Runs the local user's side of a speed-dating broadcast on top of RoomApiManager. The constructor
 * derives a room id from the user id, and initData fetches server settings; the response picks the
 * room backend type and then starts doBusiness, which configures the engine, registers callbacks
 * and logs into the room. A successful login starts camera preview and TRTC room entry.
 * publishCallBack fires right away for the ZEGO type, or from the TRTC onEnterRoom callback.
 * Callers should call initView with a non-null view before login completes, and let initData's
 * response arrive before trtcStartPublish; logoutRoom tears everything down.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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
import com.benqu.wutasdk.view.WTTextureView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SpeedDatingPushFloatingHelpter {
    public static final String TAG = "SpeedDatingPushFloatingHelpter";
    /**
     * MQTT topics supplied from outside; subscribe and unSubscribe return without doing anything
     * when this is null or empty.
     */
    private ArrayList<String> dating_server_topic;
    /**
     * Optional listener; it is invoked from publishStream for the ZEGO type and from the TRTC
     * onEnterRoom callback, and it is null-checked at both places.
     */
    private PublishCallBack publishCallBack;

    public interface PublishCallBack {
        void onPublishSucc();
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Fixed once in the constructor; the same value is used for loginRoom, joinChannel in the
     * login callback, and trtcEnterRoom.
     */
    private String roomId;
    private Context activity;

    private WTTextureView viewLive;

    /**
     * mPublishStreamID is first filled from the server's dating_stream_id field and is later
     * overwritten by startPublishing and trtcStartPublish. The prefix and suffix wrap it into the
     * CDN push URL and stay null until initData's response is handled.
     */
    private String mPublishStreamID,  //推流id
            live_push_prefix,
            live_push_suffix;

    public ArrayList<String> getDating_server_topic() {
        return dating_server_topic;
    }

    public void setDating_server_topic(ArrayList<String> dating_server_topic) {
        this.dating_server_topic = dating_server_topic;
    }

    public SpeedDatingPushFloatingHelpter(Context activity) {
        this.activity = activity;
        initVariables();
    }

    public void setPublishCallBack(PublishCallBack publishCallBack) {
        this.publishCallBack = publishCallBack;
    }

    /**
     * Keeps the view for trtcBegin and onResume, and attaches it as the preview view straight away
     * when it is not null.
     */
    public void initView(WTTextureView viewLive) {
        this.viewLive = viewLive;
        if (viewLive != null)
            setPreviewView(viewLive);
    }

    private void initVariables() {
        // Offsets the user id by 10^9 so the room id is different from the plain user id, for
        // example user 12345 gives "1000012345". The addition is done in int arithmetic, so user
        // ids above 1147483647 wrap around to a negative value.
        roomId = String.valueOf(PreferenceManager.getInstance().getUserId() + (int) Math.pow(10, 9));
    }


    public void initData() {
        // Asks the user-info API for the pipe-separated list of fields that the response handler
        // reads below.
        String url = ApiUtils.getApiUserInfo("room_server|live_push_prefix|live_push_suffix|live_play_prefix|live_play_suffix|live_audio_suffix|dating_stream_id");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d(TAG, "onResponse: " + response.toString());
                    // Fields are read only when MySingleton.showErrorCode returns false for this
                    // response.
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
                        // Stored before setData so that trtcBegin, which is reached through login,
                        // can pass this id to trtcEnterRoom.
                        mPublishStreamID = response.optString("dating_stream_id");
                        setData(room_server, live_audio_suffix, enable, domain, zego_enable_prefix, live_play_prefix, live_play_suffix);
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
        // Sets a 5000 ms timeout with 0 retries and a backoff multiplier of 1, so the request is
        // tried exactly once before onErrorResponse is called.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(request);

    }

    private void setData(String room_server, String live_audio_suffix, String enable, String domain, String zego_enable_prefix, String live_play_prefix, String live_play_suffix) {
        // "zego" and "qq" switch the api type only when it differs from the current one. Any other
        // value leaves the type unchanged and still goes on to doBusiness. Only the zego branch
        // registers the user, with the nickname prefixed by "A#".
        if (TextUtils.equals("zego", room_server)) {
            // 直播接口切换即构
            if (RoomApiManager.getApiType() != RoomApiManager.ApiType.ZEGO) {
                RoomApiManager.setApiType(RoomApiManager.ApiType.ZEGO);
            }
            RoomApiManager.initUserInfo(String.valueOf(PreferenceManager.getInstance().getUserId()), "A#" + PreferenceManager.getInstance().getUserNickName());
        } else if (TextUtils.equals("qq", room_server)) {
            // 直播接口切换腾讯云直播
            if (RoomApiManager.getApiType() != RoomApiManager.ApiType.TRTC) {
                RoomApiManager.setApiType(RoomApiManager.ApiType.TRTC);
            }

        }
        doBusiness();
    }

    /**
     * Engine setup comes first. Role 2 is set here, startPublishing switches it to 1, and
     * stopPublishing sets it back to 2. Both room and publisher callbacks are registered before
     * loginRoom, so events from the login are already routed to this helper.
     */
    private void doBusiness() {
        //即构、声网、腾讯云
        setIRtcEngineEventHandler();
        initAgoraEngine();
        setVideoSource();
        setChannelProfile(1);
        enableVideo();
        setVideoProfile();
        enableAudioVolumeIndication(0, 3);
        setClientRole(2);

        //即构
        setZegoRoomCallback();
        setZegoLivePublisherCallback();
        loginRoom();//加入房间
    }

    /**
     * 加入房间
     */
    private void loginRoom() {
        Log.w(TAG, "loginRoom: " + roomId);
        final int uid = PreferenceManager.getInstance().getUserId();
        int role = 1; //1主播，2观众
        // The completion callback calls joinChannel whatever errorCode it gets, and only then
        // branches on success or failure.
        boolean result = apiLoginRoom(uid, roomId, role,//即构、腾讯
                new IZegoLoginCompletionCallback() {

                    @Override
                    public void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList) {
                        //声网、腾讯
                        joinChannel(roomId, uid);
                        Log.w(TAG, "onLoginCompletion: errorCode: " + errorCode);
                        if (errorCode == 0) {
                            //即构、腾讯登录成功
                            handleAnchorLoginRoomSuccess(streamList);
                        } else {
                            //即构、腾讯登录失败
                            handleAnchorLoginRoomFail(errorCode);
                        }
                    }
                }
        );
        // A false return from apiLoginRoom leads to initUserInfo being called again with the same
        // id and "A#" nickname.
        if (!result) {
            RoomApiManager.initUserInfo(String.valueOf(PreferenceManager.getInstance().getUserId()), "A#" + PreferenceManager.getInstance().getUserNickName());
        }
        Log.w(TAG, "apiLoginRoom: " + result);
    }

    private void setZegoLivePublisherCallback() {
        setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {

            @Override
            public void onJoinLiveRequest(final int seq, String fromUserID, String fromUserName, String roomID) {

            }

            @Override
            public AuxData onAuxCallback(int dataLen) {
                return null;
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int width, int height) {

            }

            @Override
            public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo) {
                //即构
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
            public void onMixStreamConfigUpdate(int errorCode, String streamID, HashMap<String, Object> info) {

            }
        });
    }

    /**
     * 设置zego房间回调
     */
    private void setZegoRoomCallback() {
        setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int reason, String roomID) {

            }

            @Override
            public void onDisconnect(int errorCode, String sRoomID) {
                handleDisconnect(errorCode, sRoomID);
            }

            @Override
            public void onReconnect(int errorCode, String roomID) {

            }

            @Override
            public void onTempBroken(int errorCode, String roomID) {

            }

            @Override
            public void onStreamUpdated(final int type, final ZegoStreamInfo[] listStream, final String roomID) {
                // Null or empty stream arrays are ignored. Only types 2001 (added) and 2002
                // (deleted) are handled, and both handlers just log each stream's user name and
                // id.
                if (listStream != null && listStream.length > 0) {
                    switch (type) {
                        case 2001: // 新增流
                            handleStreamAdded(listStream, roomID);
                            break;
                        case 2002: // 删除流
                            handleStreamDeleted(listStream, roomID);
                            break;
                    }
                }
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {

            }

            @Override
            public void onRecvCustomCommand(String userId, String userName, String content, String roomId) {

            }

        });
    }

    //即构登录成功
    private void handleAnchorLoginRoomSuccess(ZegoStreamInfo[] streamListArray) {

        // The created-room state is set here only for the ZEGO type; for TRTC, onEnterRoom sets
        // the same state.
        if (RoomApiManager.getApiType() == RoomApiManager.ApiType.ZEGO) {
            //即构登陆成功
            MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_CREATED_ROOM;
        }

        startPublish();
        Log.w(TAG, ": onLoginRoom success(" + roomId + "), streamCounts:" + streamListArray.length);

    }

    //即构登录失败
    private void handleAnchorLoginRoomFail(int stateCode) {
        Log.w(TAG, ": onLoginRoom fail(" + roomId + "), errorCode:" + stateCode);
    }

    /**
     * Stays 0 until publishStream sets it to 4, and is passed as the params argument to
     * apiStartPublishing.
     */
    private int mPublishFlag; //即构

    private void startPublish() {
        publishStream();
    }

    /**
     * Configures capture in order: traffic control, front camera, camera on and microphone off,
     * then preview mode, view and start. After that it enters the TRTC room. The microphone stays
     * off until startPublishing is called with onMic true.
     */
    private void publishStream() {
        //即构
        mPublishFlag = 4;
        //流量控制
        enableTrafficControl(3, true);
        //前置摄像头
        setFrontCam(true);
        //摄像头
        enableCamera(true);
        //麦克风
        enableMic(false);
        setPreviewViewMode(1);
        //设置预览View
        setPreviewView(viewLive);
        //启动摄像头预览
        startPreview();

        //  腾讯云推流
        trtcBegin();

        //即构模拟成功回调
        if (RoomApiManager.getApiType() == RoomApiManager.ApiType.ZEGO) {
            if (publishCallBack != null) {
                publishCallBack.onPublishSucc();
            }
        }
    }

    // 开始推流
    private boolean onMic;
    private boolean republishing;

    public void startPublishing(String streamId, boolean onMic) {
        // The log shows the previous stream id, because the new one is stored on the next line.
        Log.w(TAG, ": start publishing(" + mPublishStreamID + ") mPublishFlag: " + this.mPublishFlag);
        // The id and the microphone flag are stored even when streamId is empty, so that
        // handlePublishStop can retry later with these values.
        this.mPublishStreamID = streamId;
        this.onMic = onMic;
        //即构、腾讯
        if (TextUtils.isEmpty(streamId)) return;
        //设置回声消除
        enableAEC(true);
        //开始推流
        apiStartPublishing(mPublishStreamID, "mPublishTitle", mPublishFlag);//即腾通用
        setClientRole(1);

        //即构
        enableMic(onMic);

    }

    // 停止推流
    public void stopPublishing() {
        // Both flags are reset so that a later retry does not turn the microphone back on.
        onMic = false;
        republishing = false;
        apiStopPublishing();
        setClientRole(2);
    }

    // 推流成功
    private void handlePublishSucc(String streamID, HashMap<String, Object> info) {
        Log.w(TAG, "handlePublishSucc: streamID: " + streamID);
        // Clearing the flag lets handlePublishStop attempt one more restart after any later stop.
        republishing = false;
        List<String> shareUrl = getShareUrlList(info);
        // A size of 2 means both an HLS URL (index 0) and an RTMP URL (index 1) were found. If
        // only the RTMP list is present, the size is 1 and nothing is sent, so index 0 can never
        // hold an RTMP URL by mistake.
        if (viewLive == null || shareUrl.size() < 2) {
            return;
        }
        Map<String, String> _hlsAndRtmp = new HashMap<>();
        _hlsAndRtmp.put("first", String.valueOf(true));
        _hlsAndRtmp.put("Hls", shareUrl.get(0));
        _hlsAndRtmp.put("rtmp", shareUrl.get(1));
        // Produces JSON such as {"first":"true","Hls":h,"rtmp":r}, with the boolean written as a
        // string.
        String extraInfo = JSON.toJSONString(_hlsAndRtmp);
        updateStreamExtraInfo(extraInfo);
    }

    // 停止推流状态
    private void handlePublishStop(int stateCode, String streamID) {
        Log.w(TAG, ": onPublishStop(" + streamID + ") --stateCode:" + stateCode);
        //即构：直播时网络抖动准备重推
        if (republishing) {
            return;
        }
        republishing = true;
        startPublishing(mPublishStreamID, onMic);   //即构:直播时停止状态，这里重连
    }

    /**
     * Takes only the first entry of the "hlsList" and "rtmpList" arrays in info, in that order,
     * and returns an empty list when info is null.
     */
    private List<String> getShareUrlList(HashMap<String, Object> info) {
        List<String> shareUrl = new ArrayList<>();
        if (info == null) return shareUrl;
        String[] hlsList;
        hlsList = (String[]) info.get("hlsList");
        if (hlsList != null && hlsList.length > 0) {
            String hls = hlsList[0];
            shareUrl.add(hls);
        }
        String[] rtmpList = (String[]) info.get("rtmpList");
        if (rtmpList != null && rtmpList.length > 0) {
            String rtmp = rtmpList[0];
            shareUrl.add(rtmp);
        }

        return shareUrl;
    }

    /**
     * 处理断线事件回调
     *
     * @param reason       断线原因
     * @param sInRoomIDStr 断线房间ID
     */

    private void handleDisconnect(int reason, String sInRoomIDStr) {
        Log.w(TAG, ": onDisconnected, roomID:" + sInRoomIDStr + ", errorCode:" + reason);
    }

    private void handleStreamAdded(final ZegoStreamInfo[] listStream, final String roomID) {
        if (listStream != null) {
            if (listStream.length > 0) {
                for (ZegoStreamInfo info : listStream) {
                    Log.w(TAG, info.userName + ": added stream(" + info.streamID + ")");
                }
            }
        }
    }

    private void handleStreamDeleted(final ZegoStreamInfo[] listStream, final String roomID) {
        if (listStream != null) {
            if (listStream.length > 0) {
                for (ZegoStreamInfo info : listStream) {
                    Log.w(TAG, info.userName + ": deleted stream(" + info.streamID + ")");
                }
            }
        }
    }

    public void subscribe() {
        if (getDating_server_topic() == null || getDating_server_topic().isEmpty()) {
            return;
        }
        // The whole topic list is handed over in one call; unSubscribe below uses the list only
        // for its guard.
        MqttReceiver.getInstance().subscribe2(getDating_server_topic());
    }


    public void unSubscribe() {
        if (getDating_server_topic() == null || getDating_server_topic().isEmpty()) {
            return;
        }
        MqttReceiver.getInstance().unSubscribe();
    }

    /**
     * Stops preview and publishing first, then detaches the preview view and passes null for all
     * three callbacks. After that it ends the TRTC session and finally logs out of the room
     * through RoomApiManager.
     */
    public void logoutRoom() {

        //即构、腾讯
        stopPreview();
        stopPublishing();
        setPreviewView(null);
        enableLoopback(false);
        setZegoLivePublisherCallback(null);
        setZegoLivePlayerCallback(null);
        setZegoRoomCallback(null);

        //  腾讯云推流
        trtcEnd();

        //即构、腾讯
        apiLogoutRoom();

        Log.w(TAG, "logoutRoom");
    }


    /**
     * Attaches the stored view as the preview again, for example after the host screen resumes.
     */
    public void onResume() {
        if (viewLive != null)
            setPreviewView(viewLive);
    }

    //region////////////////////////////////////////////Api接口封装区

    //region//////////////////////////////////////////RoomApiManager

    private boolean apiLoginRoom(int uid, String roomId, int role, final IZegoLoginCompletionCallback callback) {
        // Returns RoomApiManager's result unchanged; loginRoom reacts to false by calling
        // initUserInfo.
        return RoomApiManager.loginRoom(uid, roomId, role, callback);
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

    private void setFrontCam(boolean enable) {
        RoomApiManager.setFrontCam(enable);
    }

    private void setPreviewViewMode(int mode) {
        RoomApiManager.setPreviewViewMode(mode);
    }

    private void setPreviewView(WTTextureView previewView) {
        RoomApiManager.setPreviewView(previewView);
    }

    private void startPreview() {
        RoomApiManager.startPreview();
    }

    private void stopPreview() {
        RoomApiManager.stopPreview();
    }

    private void apiStartPublishing(String channelId, String title, int params) {
        RoomApiManager.startPublishing(channelId, title, params);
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

    private void setZegoRoomCallback(IZegoRoomCallback callback) {
        RoomApiManager.setZegoRoomCallback(callback);
    }

    private void updateStreamExtraInfo(String extraInfo) {
        RoomApiManager.updateStreamExtraInfo(extraInfo);
    }

    //endregion/////////////////////////////////////////

    //region//////////////////////////////////////////声网

    private void initAgoraEngine() {
        // The wrappers in this region forward directly to RoomApiManager and are called in the
        // order doBusiness sets out.
        RoomApiManager.initAgoraEngine();
    }

    private void setVideoSource() {
        RoomApiManager.setVideoSource();
    }

    private void setChannelProfile(int profile) {
        RoomApiManager.setChannelProfile(profile);
    }

    private void enableVideo() {
        RoomApiManager.enableVideo();
    }

    private void setVideoProfile() {
        RoomApiManager.setVideoProfile();
    }

    /**
     * doBusiness calls this with an interval of 0 and a smoothing value of 3.
     */
    private void enableAudioVolumeIndication(int intervan, int smooth) {
        RoomApiManager.enableAudioVolumeIndication(intervan, smooth);
    }

    private void setClientRole(int role) {
        RoomApiManager.setClientRole(role);
    }

    private void joinChannel(String channel, int uid) {
        RoomApiManager.joinChannel(channel, uid);
    }

    private void setIRtcEngineEventHandler() {
        // Only onJoinChannelSuccess is overridden; after calling the base version it logs the
        // channel, the uid and the elapsed time.
        RoomApiManager.setIRtcEngineEventHandler(new IRtcEngineEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                super.onJoinChannelSuccess(channel, uid, elapsed);
                Log.w(TAG, "onJoinChannelSuccess: channel: " + channel + " uid: " + uid + " elapsed: " + elapsed);
            }
        });
    }

    //endregion/////////////////////////////////////////

    //region/////////////////////////////////////////腾讯

    private void trtcBegin() {
        //设置 TRTC 回调
        trtcSetTRTCListener();
        //设置 TRTC 参数
        RoomApiManager.trtcSetTRTCCloudParam();
        // Local video is sent muted at first; trtcStartPublish unmutes it when CDN publishing
        // starts, and trtcStopPublish mutes it again.
        trtcMuteLocalVideo(true);
        //设置自定义视频采集
        if (MyApplication.wtEnabled) {
            // When MyApplication.wtEnabled is set, video comes from custom capture, and the same
            // flag chooses the preview start and stop calls.
            RoomApiManager.trtcSetCustomVideoCapture();
        }

        // viewLive is used without a null check here, so initView must have been given a view
        // before login succeeds.
        viewLive.setVisibility(View.VISIBLE);
        setPreviewView(viewLive);

        //开启本地视频的预览
        trtcStartLocalPreview(true, viewLive);

        // The user id as a string and the TLS signature from preferences are passed to
        // trtcEnterRoom, together with roomId and the stored stream id.
        String userId = String.valueOf(PreferenceManager.getInstance().getUserId());
        String userSig = PreferenceManager.getInstance().getUserTlsSign();
        //进入通话房间
        RoomApiManager.trtcEnterRoom(roomId, userId, userSig, 20, mPublishStreamID, 1);
    }

    /**
     * 开启本地视频的预览
     *
     * @param frontCamera 是否前置摄像头
     */
    private void trtcStartLocalPreview(boolean frontCamera, View view) {
        // With custom capture on, the frontCamera and view arguments are not used.
        if (MyApplication.wtEnabled) {
            RoomApiManager.trtcStartLocalPreviewCustomVideoCapture();
        } else {
            RoomApiManager.trtcStartLocalPreview(frontCamera, view);
        }
    }

    //启动推流
    public void trtcStartPublish(String streamId) {
        mPublishStreamID = streamId;
        // Builds the push URL as prefix + id + suffix, for example "P/" + "s1" + "?x" gives
        // "P/s1?x". If initData's response has not arrived yet, Java string concatenation puts the
        // text "null" in place of the prefix and the suffix.
        String url = live_push_prefix + mPublishStreamID + live_push_suffix;
        trtcMuteLocalVideo(false);
        RoomApiManager.trtcStartPublishCDNStream(url);
    }

    //停止推流
    public void trtcStopPublish() {
        // Stops the CDN stream first and then mutes local video, the reverse of the order used in
        // trtcStartPublish.
        RoomApiManager.trtcStopPublishCDNStream();
        trtcMuteLocalVideo(true);
    }

    private void trtcEnd() {
        //停止预览和退出房间
        if (MyApplication.wtEnabled) {
            RoomApiManager.trtcStopLocalPreviewCustomVideoCapture();
        } else {
            RoomApiManager.trtcStopLocalPreview();
        }
        // After the local preview stops, the CDN stream is stopped and then the TRTC room is left.
        RoomApiManager.trtcStopPublishCDNStream();
        RoomApiManager.trtcExitRoom();
    }

    private void trtcSetTRTCListener() {
        RoomApiManager.trtcSetTRTCListener(new TRTCListener() {
            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                super.onError(errCode, errMsg, extraInfo);
                // Logs the error code, the message and the extra info after calling the base
                // handler.
                Log.e(TAG, "trtcOnError: errCode: " + errCode + " errMsg: " + errMsg + " extraInfo: " + extraInfo.toString());
            }

            @Override
            public void onEnterRoom(long result) {

                // Sets the created-room state and fires publishCallBack whatever the result value
                // is, so for the TRTC type this callback plays the part of publishStream's direct
                // call.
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

    private void trtcMuteLocalVideo(boolean muted) {
        RoomApiManager.trtcMuteLocalVideo(muted);
    }

    //endregion/////////////////////////////////////////
    //endregion////////////////////////////////////////

}
