/*
 * Runs a one-to-one audio or video call through the static RoomApiManager facade, which setParams
 * points at one of two room backends ("zego" or "qq"). A caller sets the activity and own stream
 * id, passes up to two ViewLive widgets to initViews, then calls doBusiness, which configures the
 * engine, registers every listener and logs into the room. Arriving remote streams or users are
 * bound to the first free ViewLive, while the local publish stream claims a view in publishStream.
 * mListViewLive is the shared state: each view's stream id, uid and publish/play flags mark what
 * it shows, and setFree returns it to the pool. logoutRoom and release tear the call down, and
 * mask preferences decide whether a cover image hides each view.
 */
package com.pelvonor.chat.modules.avchat.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.torvalia.roomlibrary.IRtcEngineEventHandler;
import com.torvalia.roomlibrary.RoomApiManager;
import com.torvalia.roomlibrary.TRTCListener;
import com.torvalia.roomlibrary.callback.IZegoLivePlayerCallback;
import com.torvalia.roomlibrary.callback.IZegoLivePublisherCallback;
import com.torvalia.roomlibrary.callback.IZegoLoginCompletionCallback;
import com.torvalia.roomlibrary.callback.IZegoRoomCallback;
import com.torvalia.roomlibrary.entity.AuxData;
import com.torvalia.roomlibrary.entity.ZegoPlayStreamQuality;
import com.torvalia.roomlibrary.entity.ZegoPublishStreamQuality;
import com.torvalia.roomlibrary.entity.ZegoStreamInfo;
import com.torvalia.wtbeautylibrary.camera.WTCameraController;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.common.log.Log;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Facts such as host, video and gender are not cached; they are read from the AVChatController
 * helper or the preferences on each use, so a value can differ between two callbacks of the same
 * call.
 */
public class AVChatManager {
    public static final String TAG = "AVChatManager";
    /**
     * Ordered view pool, at most two entries. initViews adds the big view first, so index 0 starts
     * as the big view; swapping and the size == 2 checks elsewhere assume exactly this pair.
     */
    private LinkedList<ViewLive> mListViewLive = new LinkedList<>();
    private ViewLive vlBigView;
    private ViewLive vlView;
    /**
     * Refreshed from selfStreamId both at login completion and in publishStream; stopPublish uses
     * it to find and free the publish view.
     */
    private String mPublishStreamID = null;
    private String selfStreamId;
    /**
     * The single remote stream chosen for playback. Once set, startPlay turns away any other
     * stream id until the next login completion resets it to null; freeing or stopping a view does
     * not clear it.
     */
    private String playStreamId;
    /**
     * Prefix and suffix wrapped around the publish stream id to form the CDN push address in
     * publishStream, so setParams must run before publishing.
     */
    private String live_push_prefix;
    private String live_push_suffix;
    /**
     * Read once when the manager is built; it picks custom capture versus built-in preview, and
     * the camera controller versus setFrontCam when switching cameras.
     */
    private boolean wtEnabled = MyApplication.wtEnabled;
    private Activity activity;
    /**
     * The listener is told the new isVisibilityVideoSwitch value after each view swap and when a
     * remote picture first lands in the small view for gender 2.
     */
    public void setOnVisibilityVideoSwitchListener(OnVisibilityVideoSwitchListener onVisibilityVideoSwitchListener) {
        this.onVisibilityVideoSwitchListener = onVisibilityVideoSwitchListener;
    }

    private OnVisibilityVideoSwitchListener onVisibilityVideoSwitchListener;

    public interface OnVisibilityVideoSwitchListener{
        void onVisibilityVideoSwitch(boolean visibility);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private String getSelfStreamId() {
        return selfStreamId;
    }

    public void setSelfStreamId(String selfStreamId) {
        this.selfStreamId = selfStreamId;
    }


    /**
     * Only room_server and the two push arguments are used; the other parameters are accepted and
     * ignored. "zego" selects that API type and registers the user id with the nickname prefixed
     * "A#", "qq" selects TRTC, and any other value leaves the current type unchanged. It must run
     * before doBusiness so login goes to the chosen backend.
     */
    public void setParams(String room_server,
                          String live_push_prefix,String live_push_suffix,
                          String enable,String domain,
                          String zego_enable_prefix,String live_play_prefix,
                          String live_play_suffix,String live_audio_suffix) {


        this.live_push_prefix = live_push_prefix;
        this.live_push_suffix = live_push_suffix;

        if (TextUtils.equals("zego", room_server)) {
            if (RoomApiManager.getApiType() != RoomApiManager.ApiType.ZEGO) {
                RoomApiManager.setApiType(RoomApiManager.ApiType.ZEGO);
            }
            // Runs on every "zego" call, even when the API type was already ZEGO.
            RoomApiManager.initUserInfo(String.valueOf(PreferenceManager.getInstance().getUserId()), "A#" + PreferenceManager.getInstance().getUserNickName());
        } else if (TextUtils.equals("qq", room_server)) {
            if (RoomApiManager.getApiType() != RoomApiManager.ApiType.TRTC) {
                RoomApiManager.setApiType(RoomApiManager.ApiType.TRTC);
            }
        }
    }

    /**
     * These four helpers forward to the controller's AV chat helper each time, so the host and
     * video flags are never cached here.
     */
    private boolean isHost() {
        return AVChatController.getInstance().getAvChatHelper().isHost();
    }

    private String getHostId() {
        return AVChatController.getInstance().getAvChatHelper().getHostId();
    }

    private String getIdentifier() {
        return AVChatController.getInstance().getAvChatHelper().getIdentifier();
    }

    private boolean isVideo() {
        return AVChatController.getInstance().getAvChatHelper().isVideo();
    }

    public boolean isPlaySucc() {
        return playSucc;
    }

    /**
     * Set only on the non-host path once the remote side starts showing (play success, first
     * remote frame or user enter), and reset to false at each login completion.
     */
    private boolean playSucc = false;
    /**
     * Public mirror of the last value handed to onVisibilityVideoSwitchListener.
     */
    public boolean isVisibilityVideoSwitch = false;
    /**
     * 初始化布局
     */
    public void initViews(Activity activity, final ViewLive vlBigView, final ViewLive vlView) {
        // Each call rebuilds the pool from scratch; clearing first keeps views from an earlier
        // screen out of the free-view search.
        setActivity(activity);
        mListViewLive.clear();
        this.vlBigView = vlBigView;
        if (vlBigView != null) {
            mListViewLive.add(vlBigView);
        }
        this.vlView = vlView;
        if (vlView != null) {
            // The loading background is turned on only for the small view.
            vlView.getLoadBg().setVisibility(View.VISIBLE);
            mListViewLive.add(this.vlView);
        }

        for (final ViewLive viewLive : mListViewLive) {
            // Debounced to one tap per 1000 ms. Tapping the small view while both views exist
            // swaps the roles; tapping the big view, or tapping with a single view, does nothing.
            viewLive.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    if (mListViewLive != null && mListViewLive.size() == 2 && !viewLive.isBigView()) {
                        toExchangeView(mListViewLive.get(0), mListViewLive.get(1));
                    }
                }
            });
        }
    }

    /**
     * Returns the first free view in list order, making it visible as a side effect, or null when
     * all are taken. Because the big view is first, the first claimant always gets the big view
     * when it is free.
     */
    private ViewLive getFreeViewLive() {
        ViewLive result = null;
        int size = mListViewLive.size();
        for (int i = 0; i < size; i++) {
            ViewLive viewLive = mListViewLive.get(i);
            if (viewLive.isFree()) {
                viewLive.setVisibility(View.VISIBLE);
                result = viewLive;
                return result;
            }
        }
        return result;
    }

    /**
     * Like getFreeViewLive but skips the big view. When vlBigView is null every entry is skipped,
     * so this returns null even if a small view is free.
     */
    private ViewLive getOtherFreeViewLive() {
        ViewLive result = null;
        int size = mListViewLive.size();
        for (int i = 0; i < size; i++) {
            ViewLive viewLive = mListViewLive.get(i);
            if (vlBigView == null) {
                continue;
            }
            if (viewLive.isFree() && viewLive != vlBigView) {
                viewLive.setVisibility(View.VISIBLE);
                result = viewLive;
                return result;
            }
        }
        return result;
    }

    public void doBusiness() {
        doBusiness(null);
    }

    /**
     * Order matters: listeners are installed before login so the completion and stream callbacks
     * reach this manager, and local video starts muted; only publishStream unmutes it. Video is
     * enabled only for video calls with the mask preference off.
     */
    public void doBusiness(IZegoLoginCompletionCallback zegoCallback) {

        setIRtcEngineEventHandler();
        setTRTCListener();

        RoomApiManager.trtcSetTRTCCloudParam();
        trtcMuteLocalVideo(true);
        if (wtEnabled) {
            RoomApiManager.trtcSetCustomVideoCapture();
        }
        // 视频初始化
        initAgoraEngine();
        // 设置使用自定义采集
        setVideoSource();
        // 设置频道模式
        setChannelProfile(1);
        if (isVideo()) {
            if (!PreferenceManager2.getInstance().getAvchatMask()) {
                enableVideo();
            }
        }
        setVideoProfile();
        enableAudioVolumeIndication(0, 3);
        // Starts in role 2; publishStream later switches to role 1 and stopPublish switches back.
        setClientRole(2);

        setZegoRoomCallback();
        setZegoLivePublisherCallback();
        setZegoLivePlayerCallback();

        // Login is the last step, so every callback above is already registered when the room
        // answers.
        loginRoom(zegoCallback);
    }

    /**
     * Derives the room from the host id so both parties compute the same room, then logs in; the
     * completion handler joins the engine channel and TRTC room before dispatching on the result.
     */
    private void loginRoom(final IZegoLoginCompletionCallback zegoCallback) {
        int roomRole = isHost() ? 1 : 2;
        // Integer.valueOf throws NumberFormatException when the host id is null or not a plain
        // integer, ending doBusiness before login.
        final int hostId = Integer.valueOf(getHostId());
        // The room id is the host id plus 2000000000: host 12345 gives room 2000012345. Int
        // addition wraps, so host ids above 147483647 produce a negative room id.
        final int roomId = hostId + (int) (2 * Math.pow(10, 9));
        Log.w(TAG, "loginRoom: " + roomId);
        final int uid = PreferenceManager.getInstance().getUserId();
        // The completion handler runs whatever the error code: it resets playback state, joins the
        // channel and enters the TRTC room first, forwards to the caller's callback, and only then
        // publishes or plays on success.
        boolean loginRoom = loginRoom(uid, String.valueOf(roomId), roomRole, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(final int errorCode, final ZegoStreamInfo[] streamList) {
                playStreamId = null;
                playSucc = false;
                joinChannel(String.valueOf(roomId), uid);
                mPublishStreamID = getSelfStreamId();
                // Enters with the user's stored signature and the publish stream id just
                // refreshed, so setSelfStreamId must have run before login completes.
                enterRoom(String.valueOf(roomId), String.valueOf(uid), PreferenceManager.getInstance().getUserTlsSign(), 20, mPublishStreamID, 0);
                Log.w(TAG, "onLoginCompletion: errorCode: " + errorCode);
                if (zegoCallback != null) {
                    zegoCallback.onLoginCompletion(errorCode, streamList);
                }

                // Host logs in, starts publishing and then plays the streams already in the room;
                // an audience member only plays them.
                if (errorCode == 0) {
                    if (isHost()) {
                        handleAnchorLoginRoomSuccess(streamList);
                    } else {
                        handleAudienceLoginRoomSuccess(streamList);
                    }
                } else if (isHost()) {
                    Log.w(TAG, ": onLoginRoom fail(" + getHostId() + ") errorCode:" + errorCode);
                } else {
                    Log.w(TAG, ": onLoginRoom fail(" + getHostId() + ") errorCode:" + errorCode);
                }
            }
        });
        // A false return re-registers the user info with the same "A#" nickname; the login itself
        // is not retried here.
        if (loginRoom == false) {
            RoomApiManager.initUserInfo(String.valueOf(PreferenceManager.getInstance().getUserId()), "A#" + PreferenceManager.getInstance().getUserNickName());
        }
        Log.w(TAG, "loginRoom: " + loginRoom);
    }

    /**
     * State code 0 means publishing started; for the host it also hides the background unless the
     * mask preference is on. Any other code frees the view bound to that stream.
     */
    private void setZegoLivePublisherCallback() {
        setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {
            @Override
            public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> info) {
                if (stateCode == 0) {
                    Log.w(TAG, "onPublishSucc: (" + streamID + ") --stateCode:" + stateCode);
                    if (isHost()) {
                        if (!PreferenceManager2.getInstance().getAvchatMask()) {
                            avBgVisibility();
                        }
                    }
                } else {
                    Log.w(TAG, "onPublishStop: (" + streamID + ") --stateCode:" + stateCode);
                    releaseLiveView(streamID);
                }
            }

            @Override
            public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {

            }

            @Override
            public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality streamQuality) {

            }

            // Returning null supplies no auxiliary audio data.
            @Override
            public AuxData onAuxCallback(int datalen) {
                return null;
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int width, int height) {

            }

            @Override
            public void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> info) {

            }
        });
    }

    /**
     * On a non-zero play state the view is freed and startPlay is called again with the same id.
     * Because playStreamId still equals that id, startPlay accepts it and rebinds it to the first
     * free view, so each failure report triggers one more attempt.
     */
    private void setZegoLivePlayerCallback() {
        setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {
            @Override
            public void onPlayStateUpdate(int stateCode, String streamID) {
                Log.w(TAG, ": onPlayStateUpdate(" + streamID + ") --stateCode:" + stateCode);
                if (stateCode == 0) {
                    handlePlaySucc(streamID);
                } else {
                    // showToast has an empty body, so this message is not shown anywhere.
                    showToast("onPlayStateUpdate : " + stateCode);
                    releaseLiveView(streamID);
                    startPlay(streamID);
                }
            }

            @Override
            public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality playQuality) {

            }

            @Override
            public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {

            }

            @Override
            public void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomId) {

            }

            @Override
            public void onVideoSizeChangedTo(String streamID, int width, int height) {
                handleVideoSizeChanged(streamID, width, height);
            }
        });
    }

    /**
     * Host: if the remote stream landed in the small view and the user gender is 1, the views swap
     * so the remote picture becomes big. Non-host: marks playSucc and hides the background, except
     * for a man before the call reaches eAVChatEstablish. Both then hide the loading animations,
     * and for gender 2 report a small remote view and reapply the KanTa mask.
     */
    private void handlePlaySucc(String streamID) {
        if (isHost()) {
            ViewLive viewLive = getViewLiveByStreamID(streamID);
            if (viewLive != null) {
                if (mListViewLive != null && mListViewLive.size() == 2 && !viewLive.isBigView() && PreferenceManager.getInstance().getUserGender() == 1) {
                    toExchangeView(mListViewLive.get(0), mListViewLive.get(1));
                }
            }
        }else {
            playSucc = true;

            if (AVChatController.getInstance().getAvChatHelper().isMan()){ //如果是男生
                // The empty branch leaves the background shown until the call is established.
                if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatEstablish){
                }else{
                    avBgVisibility();
                }
            }else{
                avBgVisibility();
            }
        }

        if (getActivity()!= null && getActivity() instanceof AVChatActivity){
            ((AVChatActivity)getActivity()).hideLoadingAnimLeft();
            ((AVChatActivity)getActivity()).hideLoadingAnimRight();
        }

        if (PreferenceManager.getInstance().getUserGender() == 2) {
            ViewLive viewLive = getViewLiveByStreamID(streamID);
            if (viewLive != null && !viewLive.isBigView()) {
                isVisibilityVideoSwitch = true;
                if (onVisibilityVideoSwitchListener != null)
                    onVisibilityVideoSwitchListener.onVisibilityVideoSwitch(isVisibilityVideoSwitch);
            }

            updatePlayViewKanTa(PreferenceManager2.getInstance().getAvchatKanTa());
        }
    }

    /**
     * Hides the call background only when the current activity is an AVChatActivity; otherwise
     * nothing happens.
     */
    private void avBgVisibility() {
        if (getActivity()!=null && getActivity() instanceof AVChatActivity){
            ((AVChatActivity)getActivity()).avBgVisibility(View.GONE);
        }
    }

    /**
     * Frees only the first view whose stream id matches. With an activity the reset is posted to
     * the UI thread and happens later; without one it runs inline and any exception is printed and
     * swallowed.
     */
    private void releaseLiveView(String streamID) {
        if (TextUtils.isEmpty(streamID)) {
            return;
        }

        int size = mListViewLive.size();
        for (int i = 0; i < size; ++i) {
            if (streamID.equals(mListViewLive.get(i).getStreamID())) {
                final ViewLive viewLive = mListViewLive.get(i);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewLive.setFree();
                        }
                    });
                } else {
                    try {
                        viewLive.setFree();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    /**
     * Only landscape frames change the mode. A 1280x720 stream shown in a 360x640 view gets mode
     * 0; the same stream in a 640x360 view gets mode 1. Portrait frames keep the mode 1 that
     * startPlay set.
     */
    private void handleVideoSizeChanged(String streamID, int width, int height) {
        // 当拉流的视频的宽大于高时，需要将显示模式由全屏充满改为全屏适应，否则视频画面会被裁剪掉
        if (width > height) {
            ViewLive viewLive = getViewLiveByStreamID(streamID);
            if (viewLive != null) {
                if (viewLive.getWidth() < viewLive.getHeight()) {
                    setViewMode(0, streamID);
                } else {
                    setViewMode(1, streamID);
                }
            }
        }
    }

    /**
     * An empty id returns null at once; otherwise the first view whose stream id matches, or null.
     */
    private ViewLive getViewLiveByStreamID(String streamID) {
        if (TextUtils.isEmpty(streamID)) {
            return null;
        }
        ViewLive result = null;
        for (ViewLive viewLive : mListViewLive) {
            if (streamID.equals(viewLive.getStreamID())) {
                result = viewLive;
                break;
            }
        }
        return result;
    }

    /**
     * Of the room events only disconnects are logged and stream updates dispatched; a null or
     * empty stream list is ignored before the type is checked.
     */
    private void setZegoRoomCallback() {
        setZegoRoomCallback(new IZegoRoomCallback() {

            @Override
            public void onTempBroken(int errorCode, String roomID) {

            }

            @Override
            public void onDisconnect(int errorCode, String roomID) {
                Log.w(TAG, ": onDisconnected, roomID:" + roomID + ", errorCode:" + errorCode);
            }

            @Override
            public void onReconnect(int errorCode, String roomID) {

            }

            @Override
            public void onKickOut(int reason, String roomID) {

            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamInfo, String roomID) {
            }

            @Override
            public void onStreamUpdated(int type, final ZegoStreamInfo[] streamList, final String roomID) {
                if (streamList == null || streamList.length <= 0) {
                    return;
                }
                // Types other than 2001 and 2002 are ignored.
                if (type == 2001) {
                    // 有新流加入
                    handleStreamAdded(streamList, roomID);
                } else if (type == 2002) {
                    // 有流删除
                    handleStreamDeleted(streamList, roomID);
                }
            }

            @Override
            public void onRecvCustomCommand(String fromUserId, String fromUserName, String content, String roomId) {

            }
        });

    }

    /**
     * Each stream goes through startPlay, which accepts only one remote stream per login, so a
     * second new id in the same list is rejected there.
     */
    private void handleStreamAdded(final ZegoStreamInfo[] streamList, final String roomID) {
        if (streamList == null || streamList.length <= 0) {
            return;
        }
        for (ZegoStreamInfo info : streamList) {
            Log.w(TAG, info.userName + ": added stream(" + info.streamID + ")");
            startPlay(info.streamID);
        }
    }

    /**
     * Guards run in order: empty id, id already bound to a view, a different stream already
     * chosen, no free view. With playStreamId "a", a new "b" is logged and dropped, while "a"
     * itself passes and can be rebound after a failure.
     */
    private void startPlay(String streamID) {
        if (TextUtils.isEmpty(streamID)) {
            return;
        }
        if (isStreamExisted(streamID)) {
            return;
        }
        if (!TextUtils.isEmpty(playStreamId) && !TextUtils.equals(playStreamId, streamID)) {
            String info = "已经播了一个流了(" + playStreamId + ")，\n又来了一个新的流(" + streamID + ")，直接return处理";
            Log.w(TAG, info);
            showToast(info);
            return;
        }

        Log.w(TAG, ": start play stream(" + streamID + ")");
        ViewLive viewLive = getFreeViewLive();
        if (viewLive == null) {
            return;
        }
        // playStreamId is recorded only after a free view is found, so a stream that found no view
        // does not lock out later ones.
        playStreamId = streamID;
        viewLive.setStreamID(streamID);
        viewLive.setPlayView(true);
        startPlayingStream(streamID, viewLive.getTextureView());
        activateAudioPlayStream(streamID, true);
        activateVideoPlayStream(streamID, true);
        // Mode 1 is the default; handleVideoSizeChanged may switch to 0 once the real frame size
        // is known.
        setViewMode(1, streamID);
    }

    /**
     * Each listed stream is stopped and its view freed; a null or empty list does nothing.
     */
    private void handleStreamDeleted(final ZegoStreamInfo[] streamList, final String roomID) {
        if (streamList == null || streamList.length <= 0) {
            return;
        }
        for (ZegoStreamInfo info : streamList) {
            Log.w(TAG, info.userName + ": deleted stream(" + info.streamID + ")");
            stopPlay(info.streamID);
        }
    }

    /**
     * The view is freed before the engine stops playing. playStreamId is left set, so a different
     * stream is still refused afterwards.
     */
    private void stopPlay(String streamID) {
        if (TextUtils.isEmpty(streamID)) {
            return;
        }
        releaseLiveView(streamID);
        Log.w(TAG, ": stop play stream(" + streamID + ")");
        stopPlayingStream(streamID);
    }

    /**
     * The host publishes first, even when the room reports a null or empty stream list.
     */
    private void handleAnchorLoginRoomSuccess(final ZegoStreamInfo[] streamList) {
        startPublish();
        if (streamList == null) {
            return;
        }
        Log.w(TAG, ": onLoginRoom success(" + getHostId() + "), streamCounts:" + streamList.length);
        if (streamList.length <= 0) {
            return;
        }
        for (ZegoStreamInfo info : streamList) {
            startPlay(info.streamID);
        }
    }

    /**
     * No publishing happens here; the audience only plays existing streams.
     */
    private void handleAudienceLoginRoomSuccess(final ZegoStreamInfo[] streamList) {
        if (streamList == null) {
            return;
        }
        Log.w(TAG, ": onLoginRoom success(" + getHostId() + "), streamCounts:" + streamList.length);
        if (streamList.length <= 0) {
            return;
        }
        for (ZegoStreamInfo info : streamList) {
            startPlay(info.streamID);
        }
    }

    /**
     * On Android 6.0 and later both camera and microphone must already be granted. Otherwise both
     * are requested with code 101 (the same code trtcStartLocalPreview uses) and the method
     * returns without publishing; nothing in this class publishes again after the grant. Older
     * versions skip the check.
     */
    public void startPublish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MyApplication.applicationContext,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MyApplication.applicationContext,
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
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
     * Binds the local stream to a view, configures camera and preview, then publishes, starts the
     * CDN push, switches to role 1 and sets the microphone.
     */
    private void publishStream() {
        mPublishStreamID = getSelfStreamId();

        // Without a stream id nothing is published and no view is claimed.
        if (TextUtils.isEmpty(mPublishStreamID)) {
            return;
        }
        Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");
        enableTrafficControl(3, true);
        setPreviewViewMode(1);

        if (isVideo()) {
            boolean avchatMask = PreferenceManager2.getInstance().getAvchatMask();
            // Mask on means no video is sent (0); mask off sends video (1).
            int isSendVideo = avchatMask ? 0 : 1;
            enableCamera(isSendVideo == 1);
            setFrontCam(true);
            // The host takes the first free view, normally the big one; anyone else takes a
            // non-big view, leaving the big view for the remote picture.
            ViewLive viewLive = isHost() ? getFreeViewLive() : getOtherFreeViewLive();
            // Returning here skips startPublishing and the CDN push too, so with no free view a
            // video call publishes nothing, audio included.
            if (viewLive == null) {
                return;
            }
            viewLive.setUid(String.valueOf(PreferenceManager.getInstance().getUserId()));
            viewLive.setStreamID(mPublishStreamID);
            viewLive.setPublishView(true);
            setPreviewView(viewLive);

            // With the mask on the view is still claimed but no preview starts; the mask image
            // covers it instead.
            if (!avchatMask) {
                startPreview();
                trtcStartLocalPreview();
            }
            trtcMuteLocalVideo(isSendVideo == 0);

            updatePublishViewMask(isSendVideo == 0);

            if (isHost()) {
                // Only the host hides the background here, and only when video is sent.
                if (isSendVideo == 1)
                    avBgVisibility();
            }
        } else {
            // Audio calls keep the camera off and local video muted, and claim no view.
            enableCamera(false);
            trtcMuteLocalVideo(true);
        }
        enableAEC(true);
        // The stream title is the host id for the host and the helper's identifier for others;
        // token is 0.
        startPublishing(mPublishStreamID, isHost() ? getHostId() : getIdentifier(), 0);
        // The push address is prefix + stream id + suffix: prefix "p/", id "s1" and suffix ".f"
        // give "p/s1.f".
        RoomApiManager.trtcStartPublishCDNStream(live_push_prefix + mPublishStreamID + live_push_suffix);

        setClientRole(1);

        // The microphone starts on only when created_from equals the DATING value, ignoring case;
        // any other origin, including null, starts it off, and onMic follows.
        String created_from = AVChatController.getInstance().getAvChatHelper().getCreated_from();
        boolean dateMicEnable = CreateInType.DATING.getValue().equalsIgnoreCase(created_from);
        enableMic(dateMicEnable);
    }

    /**
     * An empty id counts as existing, which makes startPlay skip it.
     */
    private boolean isStreamExisted(String streamID) {
        if (TextUtils.isEmpty(streamID)) {
            return true;
        }
        boolean result = false;
        for (ViewLive viewLive : mListViewLive) {
            if (streamID.equals(viewLive.getStreamID())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * For each view: a publish view stops publishing, a play view stops playing and detaches its
     * remote video, and then every view is reset to free, on the UI thread when an activity is
     * known.
     */
    public void stopAllStream() {  // 清除直播源
        for (final ViewLive viewLive : mListViewLive) {
            if (viewLive.isPublishView()) {
                stopPublish();
            } else if (viewLive.isPlayView()) {
                stopPlay(viewLive.getStreamID());
                setupRemoteVideo(null, viewLive.getUid(), viewLive.getStreamID(), false);
            }

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewLive.setFree();
                    }
                });
            } else {
                try {
                    viewLive.setFree();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Frees the publish view, stops preview, returns to role 2, stops publishing and detaches the
     * preview view, in that order.
     */
    private void stopPublish() {
        Log.w(TAG, ": stop publishing(" + mPublishStreamID + ")");
        releaseLiveView(mPublishStreamID);
        stopPreview();
        setClientRole(2);
        stopPublishing();
        setPreviewView(null);
    }

    /**
     * Preview and publishing stop first, then the callbacks are cleared so late room events no
     * longer reach this manager, then the TRTC and generic rooms are left. Views and playStreamId
     * are not touched here.
     */
    public void logoutRoom() {  // 退出房间
        stopPreview();
        stopPublishing();
        setPreviewView(null);
        enableLoopback(false);

        setZegoLivePublisherCallback(null);
        setZegoLivePlayerCallback(null);
        setZegoRoomCallback(null);

        trtcStopLocalPreview();
        RoomApiManager.trtcStopPublishCDNStream();
        RoomApiManager.trtcExitRoom();
        apiLogoutRoom();

        Log.w(TAG, "logoutRoom");
    }

    /**
     * Only drops references; streams still running are not stopped here, and the engine handler's
     * activity.runOnUiThread calls fail with activity set to null.
     */
    public void release() {
        mListViewLive.clear();
        vlBigView = null;
        vlView = null;
        activity = null;
    }

    /**
     * Flips which view is big, then recomputes isVisibilityVideoSwitch: for gender 1 it is true
     * when the publish view ends up small, for others when the play view ends up small. Example:
     * gender 1, view1 is the big publish view; after the swap view1 is small, so true is reported.
     */
    private void toExchangeView(ViewLive view1, ViewLive view2) {
        if (view1 == null || view2 == null) {
            return;
        }
        if (view1.isBigView()) {
            view1.setBigView(false);
            view2.setBigView(true);
        } else {
            view1.setBigView(true);
            view2.setBigView(false);
        }

        if (PreferenceManager.getInstance().getUserGender() == 1) {
            if (view1.isPublishView()) {
                isVisibilityVideoSwitch = !view1.isBigView();
            } else {
                isVisibilityVideoSwitch = !view2.isBigView();
            }
        } else {
            if (view1.isPlayView()) {
                isVisibilityVideoSwitch = !view1.isBigView();
            } else {
                isVisibilityVideoSwitch = !view2.isBigView();
            }
        }

        if (onVisibilityVideoSwitchListener != null)
            onVisibilityVideoSwitchListener.onVisibilityVideoSwitch(isVisibilityVideoSwitch);
    }


    /**
     * Returns the first view flagged as publishing, or null.
     */
    private ViewLive getPublishViewLive() {
        ViewLive result = null;
        for (ViewLive viewLive : mListViewLive) {
            if (viewLive.isPublishView()) {
                result = viewLive;
                break;
            }
        }
        return result;
    }

    /**
     * Rebinds the preview to the publish view, so the local picture shows again when the activity
     * resumes.
     */
    public void onResume() {
        ViewLive viewLive = getPublishViewLive();
        if (viewLive != null) {
            setPreviewView(viewLive);
        }
    }

    /**
     * 0：后置，1:前置
     */
    private int mCameraFacing = 1;
    /**
     * Local mirrors of what was last sent to the engine; nothing here reads the real state back.
     */
    private boolean onMic = false;
    private boolean onSpeaker = false;

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        if (wtEnabled) {
            WTCameraController.getInstance().switchCamera();
        } else {
            // Without custom capture the facing flag is toggled alongside setFrontCam; with custom
            // capture the camera controller switches and mCameraFacing is left as is.
            switch (mCameraFacing) {
                case 0: {
                    setFrontCam(true);
                    mCameraFacing = 1;
                    break;
                }
                case 1: {
                    setFrontCam(false);
                    mCameraFacing = 0;
                    break;
                }
            }
        }
    }

    /**
     * 打开或关闭麦克风
     *
     * @param enabled 是否打开麦克风
     */
    public void enableMic(boolean enabled) {
        onMic = enabled;
        apiEnableMic(enabled);
    }

    /**
     * 切换麦克风开关状态
     */
    public void changeMic() {
        // Toggles the cached flag and pushes it through enableMic, so both stay in step.
        onMic = !onMic;
        enableMic(onMic);
    }

    public boolean getMicState() {
        return onMic;
    }

    /**
     * 启用或关闭扬声器播放
     *
     * @param enabled 是否启用扬声器播放
     */
    public void enableSpeaker(boolean enabled) {
        onSpeaker = enabled;
        apiEnableSpeaker(enabled);
    }

    /**
     * 切换扬声器开关状态
     */
    public void changeSpeaker() {
        // Same toggle-and-apply pattern as changeMic.
        onSpeaker = !onSpeaker;
        enableSpeaker(onSpeaker);
    }

    public boolean getSpeakerState() {
        return onSpeaker;
    }

    /**
     * Empty on purpose of the shown code: every showToast call in this class does nothing visible.
     */
    public void showToast(String content) {
    }

    /**
     * The private wrappers from here on pass their arguments straight to RoomApiManager static
     * methods.
     */
    private void setPreviewView(ViewLive viewLive) {
        RoomApiManager.setPreviewView(viewLive);
    }

    private void setViewMode(int mode, String streamID) {
        RoomApiManager.setViewMode(mode, streamID);
    }

    private void apiLogoutRoom() {
        RoomApiManager.logoutRoom();
    }

    private void enableTrafficControl(int property, boolean enable) {
        RoomApiManager.enableTrafficControl(property, enable);
    }

    private void setFrontCam(boolean isFrontCam) {
        RoomApiManager.setFrontCam(isFrontCam);
    }

    public void enableCamera(boolean enabled) {
        RoomApiManager.enableCamera(enabled);
    }

    /**
     * Calls both the TRTC local audio start or stop and the generic enableMic, so whichever
     * backend is active receives the change.
     */
    private void apiEnableMic(boolean enabled) {
        if (enabled) {
            RoomApiManager.trtcStartLocalAudio();
        } else {
            RoomApiManager.trtcStopLocalAudio();
        }
        RoomApiManager.enableMic(enabled);
    }

    private void setPreviewViewMode(int mode) {
        RoomApiManager.setPreviewViewMode(mode);
    }

    public void startPreview() {
        RoomApiManager.startPreview();
    }

    private void enableAEC(boolean enabled) {
        RoomApiManager.enableAEC(enabled);
    }

    private void startPublishing(String streamID, String title, int token) {
        RoomApiManager.startPublishing(streamID, title, token);
    }

    private void stopPlayingStream(String streamID) {
        RoomApiManager.stopPlayingStream(streamID);
    }

    private void startPlayingStream(String streamID, View viewContainer) {
        RoomApiManager.startPlayingStream(streamID, viewContainer, true);
    }

    private void activateAudioPlayStream(String streamID, boolean isActive) {
        RoomApiManager.activateAudioPlayStream(streamID, isActive);
    }

    public void stopPreview() {
        RoomApiManager.stopPreview();
    }

    private void stopPublishing() {
        RoomApiManager.stopPublishing();
    }

    private void enableLoopback(boolean enabled) {
        RoomApiManager.enableLoopback(enabled);
    }

    private void apiEnableSpeaker(boolean enabled) {
        RoomApiManager.enableSpeaker(enabled);
    }

    private void activateVideoPlayStream(String streamID, boolean active) {
        RoomApiManager.activateVideoPlayStream(streamID, active);
    }

    private void setBuiltInSpeakerOn(boolean enabled) {
        RoomApiManager.setBuiltInSpeakerOn(enabled);
    }

    /**
     * Passing null, as logoutRoom does, clears the registered callback.
     */
    private void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        RoomApiManager.setZegoLivePublisherCallback(callback);
    }

    private void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        RoomApiManager.setZegoLivePlayerCallback(callback);
    }

    private void setZegoRoomCallback(IZegoRoomCallback callback) {
        RoomApiManager.setZegoRoomCallback(callback);
    }

    private boolean loginRoom(int userID, String roomID, int roomRole, IZegoLoginCompletionCallback callback) {
        return RoomApiManager.loginRoom(userID, roomID, roomRole, callback);
    }

    private void initAgoraEngine() {
        RoomApiManager.initAgoraEngine();
    }

    private void setVideoSource() {
        RoomApiManager.setVideoSource();
    }

    private void setChannelProfile(int id) {
        RoomApiManager.setChannelProfile(id);
    }

    public void enableVideo() {
        RoomApiManager.enableVideo();
    }

    public void disableVideo() {
        RoomApiManager.disableVideo();
    }

    private void setVideoProfile() {
        RoomApiManager.setVideoProfile();
    }

    private void enableAudioVolumeIndication(int interval, int smooth) {
        RoomApiManager.enableAudioVolumeIndication(interval, smooth);
    }

    private void setClientRole(int role) {
        RoomApiManager.setClientRole(role);
    }


    /**
     * Always passes false as the final argument; a null view, as in stopAllStream and
     * onUserOffline, detaches the remote video.
     */
    private void setupRemoteVideo(ViewLive view, String uid, String streamID, boolean isActive) {
        RoomApiManager.setupRemoteVideo(view, uid, streamID, isActive, false);
    }

    private void joinChannel(String channelName, int uid) {
        RoomApiManager.joinChannel(channelName, uid);
    }

    private void enterRoom(String roomId, String userId, String userSig, int role, String streamId, int appScene) {
        RoomApiManager.trtcEnterRoom(roomId, userId, userSig, role, streamId, appScene);
    }

    /**
     * onUserJoined and onFirstRemoteVideoFrame post to activity.runOnUiThread directly, so
     * activity must be set and release not yet called when they arrive. onUserOffline runs on the
     * callback thread; the view reset it triggers posts itself.
     */
    private void setIRtcEngineEventHandler() {
        RoomApiManager.setIRtcEngineEventHandler(new IRtcEngineEventHandler() {
            /**
             * 加入频道成功的回调函数。
             * @param channel 频道名。
             * @param uid 用户 ID。
             * @param elapsed 从 joinChannel 开始到发生此事件过去的时间（毫秒）。
             */
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                super.onJoinChannelSuccess(channel, uid, elapsed);
                Log.w(TAG, "onJoinChannelSuccess: channel: " + channel + " uid: " + uid + " elapsed: " + elapsed);
            }

            /**
             * 远端用户加入当前频道回调。
             * @param uid 远端用户的 ID。
             * @param elapsed 延迟（毫秒）。
             */
            @Override
            public void onUserJoined(final int uid, int elapsed) {
                super.onUserJoined(uid, elapsed);
                Log.w(TAG, "onUserJoined: uid: " + uid + " elapsed: " + elapsed);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AVChatManager.this.onUserJoined(String.valueOf(uid));
                    }
                });
            }

            /**
             * 远程用户离开当前频道回调。
             * @param uid 离线用户的 ID。
             * @param reason 离线原因
             */
            @Override
            public void onUserOffline(int uid, int reason) {
                super.onUserOffline(uid, reason);
                Log.w(TAG, "onUserOffline: uid: " + uid + " reason: " + reason);
                AVChatManager.this.onUserOffline(String.valueOf(uid));
            }

            @Override
            public void onFirstRemoteVideoFrame(final int uid, int width, int height, int elapsed) {
                super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
                Log.w(TAG, "onFirstRemoteVideoFrame: uid: " + uid + " width: " + width + " height: " + height + " elapsed: " + elapsed);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same handling as handlePlaySucc, but the view is found by uid instead of
                        // stream id and the loading animations are not hidden.
                        if (isHost()) {
                            ViewLive viewLive = getViewLiveByUid(String.valueOf(uid));
                            if (viewLive != null) {
                                if (mListViewLive != null && mListViewLive.size() == 2 && !viewLive.isBigView() && PreferenceManager.getInstance().getUserGender() == 1) {
                                    toExchangeView(mListViewLive.get(0), mListViewLive.get(1));
                                }
                            }
                        }else {
                            playSucc = true;

                            if (AVChatController.getInstance().getAvChatHelper().isMan()){ //如果是男生
                                if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatEstablish){
                                }else{
                                    avBgVisibility();
                                }
                            }else{ //如果是女生
                                avBgVisibility();
                            }
                        }

                        if (PreferenceManager.getInstance().getUserGender() == 2) {
                            ViewLive viewLive = getViewLiveByUid(String.valueOf(uid));
                            if (viewLive != null && !viewLive.isBigView()) {
                                isVisibilityVideoSwitch = true;
                                if (onVisibilityVideoSwitchListener != null)
                                    onVisibilityVideoSwitchListener.onVisibilityVideoSwitch(isVisibilityVideoSwitch);
                            }
                            updatePlayViewKanTa(PreferenceManager2.getInstance().getAvchatKanTa());
                        }
                    }
                });
            }
        });
    }

    /**
     * An empty uid counts as existing, so empty ids are never bound.
     */
    private boolean isUidExisted(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return true;
        }
        boolean result = false;
        for (ViewLive viewLive : mListViewLive) {
            if (TextUtils.equals(uid, viewLive.getUid())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Unlike releaseLiveView, this frees every view with the matching uid, not just the first.
     */
    private void releaseLiveViewByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        int size = mListViewLive.size();
        for (int i = 0; i < size; i++) {
            final ViewLive viewLive = mListViewLive.get(i);
            if (TextUtils.equals(uid, viewLive.getUid())) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewLive.setFree();
                        }
                    });
                } else {
                    try {
                        viewLive.setFree();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private ViewLive getViewLiveByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        ViewLive result = null;
        for (ViewLive viewLive : mListViewLive) {
            if (TextUtils.equals(uid, viewLive.getUid())) {
                result = viewLive;
                break;
            }
        }
        return result;
    }

    /**
     * Binds the new uid to the first free view as a play view with an empty stream id; an empty,
     * already bound or unplaceable uid is dropped.
     */
    private void onUserJoined(String uid) {
        if (TextUtils.isEmpty(uid)) {
            Log.e(TAG, "onUserJoined empty: " + uid);
            return;
        }
        if (isUidExisted(uid)) {
            Log.e(TAG, "onUserJoined 已存在 uid: " + uid);
            showToast("onUserJoined 已存在 uid: " + uid);
            return;
        }
        Log.e(TAG, ": onUserJoined uid(" + uid + ")");
        ViewLive viewLive = getFreeViewLive();
        if (viewLive == null) {
            return;
        }
        viewLive.setUid(uid);
        viewLive.setPlayView(true);
        setupRemoteVideo(viewLive, uid, "", false);
    }

    /**
     * Frees the user's views and detaches their remote video.
     */
    private void onUserOffline(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Log.e(TAG, ": onUserOffline uid(" + uid + ")");
        releaseLiveViewByUid(uid);
        setupRemoteVideo(null, uid, "", false);
    }

    /**
     * Shows or hides the cover image on the publish view, resetting the image each time.
     */
    public void updatePublishViewMask(boolean isVisibility) {
        if (mListViewLive == null || mListViewLive.isEmpty()) {
            return;
        }

        for (ViewLive viewLive : mListViewLive) {
            if (viewLive.isPublishView()) {
                int visibility = isVisibility ? View.VISIBLE : View.GONE;
                viewLive.getMask().setImageResource(R.drawable.jiamian_datu_wz);
                viewLive.getMask().setVisibility(visibility);
            }
        }
    }

    /**
     * With KanTa on, the requested visibility is stored as the view's tag so updatePlayViewKanTa
     * can restore it later. With KanTa off the mask is always shown and the tag is left unchanged.
     */
    public void updatePlayViewMask(boolean isVisibility) {
        if (mListViewLive == null || mListViewLive.isEmpty()) {
            return;
        }

        for (ViewLive viewLive : mListViewLive) {
            if (viewLive.isPlayView()) {
                if (PreferenceManager2.getInstance().getAvchatKanTa()) {  //看他开关
                    int visibility = isVisibility ? View.VISIBLE : View.GONE;
                    viewLive.setTag(isVisibility);
                    if (isVisibility)
                        viewLive.getMask().setImageResource(R.drawable.jiamian_datu_wz);
                    viewLive.getMask().setVisibility(visibility);
                } else {
                    viewLive.getMask().setImageResource(R.drawable.jiamian_datu_wz);
                    viewLive.getMask().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * KanTa on restores the stored tag state (true shows the mask, false hides it) or hides the
     * mask when no tag was stored; KanTa off always shows the mask. Example: tag false, isKanTa
     * true, so the mask is hidden.
     */
    public void updatePlayViewKanTa(boolean isKanTa) {
        if (mListViewLive == null || mListViewLive.isEmpty()) {
            return;
        }

        for (ViewLive viewLive : mListViewLive) {
            if (viewLive.isPlayView()) {
                if (isKanTa) {
                    if (viewLive.getTag() != null) {
                        // The cast unboxes a Boolean; this class only ever stores Booleans in the
                        // tag.
                        boolean isVisibility = (boolean) viewLive.getTag();
                        int visibility = isVisibility ? View.VISIBLE : View.GONE;
                        if (isVisibility)
                            viewLive.getMask().setImageResource(R.drawable.jiamian_datu_wz);
                        viewLive.getMask().setVisibility(visibility);
                    } else {
                        viewLive.getMask().setVisibility(View.GONE);
                    }
                } else {
                    viewLive.getMask().setImageResource(R.drawable.jiamian_datu_wz);
                    viewLive.getMask().setVisibility(View.VISIBLE);

                }
            }
        }
    }

    /**
     * Enter and exit bind or free views by uid; the first video frame only hides the loading
     * animations.
     */
    private void setTRTCListener() {
        RoomApiManager.trtcSetTRTCListener(new TRTCListener() {
            @Override
            public void onUserEnter(String uid) {
                Log.w(TAG, "onUserEnter: userId: " + uid);
                AVChatManager.this.onUserEnter(uid);
            }

            @Override
            public void onUserExit(String uid, int reason) {
                Log.w(TAG, "onUserEnter: userId: " + uid + " reason: " + reason);
                AVChatManager.this.onUserExit(uid);
            }

            @Override
            public void onFirstVideoFrame(String userId, final int streamType, int width, int height) {
                if (getActivity() != null && getActivity() instanceof AVChatActivity) {
                    ((AVChatActivity) getActivity()).hideLoadingAnimLeft();
                    ((AVChatActivity) getActivity()).hideLoadingAnimRight();
                }
            }
        });
    }

    /**
     * Same binding as onUserJoined, plus starting the TRTC remote view on that ViewLive, then the
     * same host swap, non-host background and gender 2 mask steps as handlePlaySucc.
     */
    private void onUserEnter(String uid) {
        if (TextUtils.isEmpty(uid)) {
            Log.e(TAG, "onUserEnter empty: " + uid);
            return;
        }
        if (isUidExisted(uid)) {
            Log.e(TAG, "onUserEnter 已存在 uid: " + uid);
            showToast("onUserEnter 已存在 uid: " + uid);
            return;
        }
        Log.e(TAG, ": onUserEnter uid(" + uid + ")");
        ViewLive viewLive = getFreeViewLive();
        if (viewLive == null) {
            return;
        }
        viewLive.setUid(uid);
        viewLive.setPlayView(true);
        setupRemoteVideo(viewLive, uid, "", false);

        RoomApiManager.trtcStartRemoteView(uid, viewLive);

        if (isHost()) {
            ViewLive userEnterViewLive = getViewLiveByUid(uid);
            if (userEnterViewLive != null) {
                if (mListViewLive != null && mListViewLive.size() == 2 && !userEnterViewLive.isBigView() && PreferenceManager.getInstance().getUserGender() == 1) {
                    toExchangeView(mListViewLive.get(0), mListViewLive.get(1));
                }
            }
        }else {
            playSucc = true;

            if (AVChatController.getInstance().getAvChatHelper().isMan()){ //如果是男生
                if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatEstablish){
                }else{
                    avBgVisibility();
                }
            }else{ //如果是女生
                avBgVisibility();
            }
        }

        if (PreferenceManager.getInstance().getUserGender() == 2) {
            ViewLive userEnterViewLive = getViewLiveByUid(uid);
            if (userEnterViewLive != null && !userEnterViewLive.isBigView()) {
                isVisibilityVideoSwitch = true;
                if (onVisibilityVideoSwitchListener != null)
                    onVisibilityVideoSwitchListener.onVisibilityVideoSwitch(isVisibilityVideoSwitch);
            }
            updatePlayViewKanTa(PreferenceManager2.getInstance().getAvchatKanTa());
        }
    }

    /**
     * Frees the user's views, detaches remote video and stops the TRTC remote view.
     */
    private void onUserExit(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Log.e(TAG, ": onUserExit uid(" + uid + ")");
        releaseLiveViewByUid(uid);
        setupRemoteVideo(null, uid, "", false);
        RoomApiManager.trtcStopRemoteView(uid);
    }

    /**
     * Same permission rule as startPublish, but checked with PermissionChecker. Custom capture
     * starts without a view; otherwise a publish view must already exist or nothing starts.
     */
    public void trtcStartLocalPreview() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(MyApplication.applicationContext,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(MyApplication.applicationContext,
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                if (wtEnabled) {
                    RoomApiManager.trtcStartLocalPreviewCustomVideoCapture();
                } else {
                    ViewLive viewLive = getPublishViewLive();
                    if (viewLive != null) {
                        RoomApiManager.trtcStartLocalPreview(true, viewLive);
                    }
                }
            } else {
                if (activity != null) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
                }
            }
        } else {
            if (wtEnabled) {
                RoomApiManager.trtcStartLocalPreviewCustomVideoCapture();
            } else {
                ViewLive viewLive = getPublishViewLive();
                if (viewLive != null) {
                    RoomApiManager.trtcStartLocalPreview(true, viewLive);
                }
            }
        }
    }

    /**
     * Stops whichever preview path trtcStartLocalPreview used for the same wtEnabled value.
     */
    public void trtcStopLocalPreview() {
        if (wtEnabled) {
            RoomApiManager.trtcStopLocalPreviewCustomVideoCapture();
        } else {
            RoomApiManager.trtcStopLocalPreview();
        }
    }

    /**
     * doBusiness mutes at setup and publishStream unmutes only when video is sent.
     */
    public void trtcMuteLocalVideo(boolean muted) {
        RoomApiManager.trtcMuteLocalVideo(muted);
    }

}
