package com.pelvonor.chat.modules.room.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.alibaba.fastjson.JSON;
import com.torvalia.roomlibrary.IRtcEngineEventHandler;
import com.torvalia.roomlibrary.RoomApiManager;
import com.torvalia.roomlibrary.TRTCListener;
import com.torvalia.roomlibrary.callback.IZegoDeviceEventCallback;
import com.torvalia.roomlibrary.callback.IZegoLivePlayerCallback;
import com.torvalia.roomlibrary.callback.IZegoLivePublisherCallback;
import com.torvalia.roomlibrary.callback.IZegoLoginCompletionCallback;
import com.torvalia.roomlibrary.callback.IZegoRoomCallback;
import com.torvalia.roomlibrary.entity.ZegoStreamInfo;
import com.torvalia.roomlibrary.trtc.TRTCCloudDef;
import com.torvalia.roomlibrary.trtc.TRTCUserInfo;
import com.torvalia.wtbeautylibrary.camera.WTCameraController;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.EventReport;
import com.pelvonor.chat.GiftHolderHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.HiLiveSeatView;
import com.pelvonor.chat.modules.room.widgets.HiLiveSudokuSeatView;
import com.pelvonor.chat.modules.room.widgets.ViewLiveGroup;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one room session at a time: initData, loginRoom and logoutRoom reset its
 * fields rather than a new instance being built. The two Handler fields use the no-argument
 * constructor, so they bind to the looper of the constructing thread, which must have one.
 */
public class RoomManager {

    private String TAG = RoomManager.class.getSimpleName();

    /**
     * roomId is used for the engine login, joinChannel and TRTC room entry. roomType is compared
     * with "live", "voice" and "party", and roomRole with "anchor" and "audience"; a role matching
     * neither skips every role branch in updateView, updatePartyView and loginRoom.
     */
    private String roomId = null;
    private String roomType = null;
    private String roomRole = null;
    /**
     * Set by roomIn. updateView dereferences it to read pk_info, so roomIn must run before the
     * first updateView.
     */
    private RoomStateInfo roomStateInfo;

    /**
     * Only stored and returned here; it starts at STATE_UNKNOWN and changes only through
     * setRoomStateType.
     */
    private RoomStateType roomStateType = RoomStateType.STATE_UNKNOWN;

    /**
     * room_server and the prefix/suffix strings are copied from RoomStateInfo in roomIn. The push
     * pair wraps the own stream ID into the CDN push address (prefix + ID + suffix, in
     * trtcStartPublish and trtcUpMic). The play pair wraps remote stream IDs in setupRemoteVideo
     * and is passed, with live_audio_suffix, to the CDN play and stop calls.
     */
    private String room_server;
    /**
     * live_play_type decides how a viewer receives video: exactly "qq" means in-room remote views,
     * and anything else, null included, means CDN playback. live_pk_talk_type makes the same
     * choice for an opposing PK anchor while this user is on the mic.
     */
    private String live_play_type;
    private String live_pk_talk_type;
    private String live_push_prefix;
    private String live_push_suffix;
    /**
     * Read from PreferenceManager, not RoomStateInfo. When it equals "0", switchVideoPlay and
     * playHiliveVideo only rebind the view with updatePlayView; any other value, null included,
     * calls startPlayingStream on the view's texture.
     */
    private String zego_enable_prefix;
    private String live_play_prefix;
    private String live_play_suffix;
    private String live_audio_suffix;
    /**
     * Room server of the opposing PK anchor, set by callers before startPlayPKStream and cleared
     * by stopPlayPKStream; isSameRoomServer compares it with room_server.
     */
    private String pkHostRoomServer;

    /**
     * Used for runOnUiThread, permission requests and display rotation. Most uses check it for
     * null, but the IRtcEngineEventHandler callbacks call runOnUiThread on it directly, so
     * setActivity must come before those callbacks can fire.
     */
    private Activity mActivity;

    /**
     * Carries only the delayed reLoginRoom retry; logoutRoom clears every callback on it, which
     * also cancels a pending retry.
     */
    private Handler mHandler = new Handler();
    /**
     * Set true by loginRoom and false by logoutRoom. The retry Runnable reads it when it runs, so
     * a logout between a failed login and the retry stops the loop.
     */
    private boolean isRetryLogin = false;//失败后是否需要重新登录

    /**
     * Registry of the surfaces that lookups by stream ID or uid scan. initViews fills it in the
     * order big view, small play view, small publish view; the PK view and party seat views are
     * never added, so searches here never match them.
     */
    private LinkedList<ViewLive> mListViewLive = new LinkedList<>();
    private ViewLive vlBigView;//大
    private ViewLive vlPKView;
    private LinearLayout llBigViewGroup;
    public LinearLayout llPkBothBg;
    public SimpleDraweeView sdvPkAnchorBg;
    public SimpleDraweeView sdvPkNegativeSideBg;
    private ViewLive vlSmallViewPlay;//小播流
    private ViewLive vlSmallViewPublish;//小推流
    /**
     * Floating group for the join-mic window. initViews places it, and changeViewToFullScreen and
     * changeViewToWindow toggle it; it is not part of mListViewLive.
     */
    private ViewLiveGroup vlGroup;

    /**
     * Passed as the flag to startPublishing. Every assignment in this class sets 0; switchMicMod
     * returns early on 0, and on 0 changeToVoice keeps the running publish instead of restarting
     * it.
     */
    private int mPublishFlag = 0;//推流模式

    /**
     * hostStreamId and hostUid come from RoomStateInfo in roomIn and identify the anchor.
     * Comparisons against them decide which remote stream goes to the big view and when loading
     * ends.
     */
    private String hostStreamId = null;//主播直播流
    /**
     * Stream ID and uid of the PK opponent, set by callers for a PK session and nulled by
     * stopPlayPKStream; a stream matching them goes to the PK view.
     */
    private String pkHostStreamId = null;//对方主播直播流
    private String hostUid = null;
    private String pkHostUid = null;
    /**
     * The user's own stream ID from RoomStateInfo; setPublishStreamID copies it into
     * mPublishStreamID at the start of every publish path.
     */
    private String streamId = null;//自己的流id
    /**
     * Stream ID of the current publish. stopPublish and logoutRoom leave it set, so changToLive,
     * startVideo and the preview methods can reuse it; an empty value makes those methods return
     * early.
     */
    private String mPublishStreamID = null;//推流的streamId
    /**
     * Set by startPublishing, and cleared by stopPublish, logoutRoom and loginRoom. reLoginRoom
     * restarts publishing for an audience member only while it is still true.
     */
    private boolean isPublishing = false;

    /**
     * Maps a stream ID to the number of successful startPlay calls. handleStreamAdded and
     * handleAudienceLoginRoomSuccess seed 0, so the first success gives 1; stopPlay and rePlayStop
     * remove the entry, and rePlay replays every key.
     */
    private HashMap<String, Integer> mStreamPlayLogMap = new HashMap<>();
    /**
     * Copied from MyApplication once, when the instance is built. When true, camera switching goes
     * through WTCameraController and TRTC previews use the custom-capture calls instead of a
     * preview view.
     */
    private boolean wtEnabled = MyApplication.wtEnabled;

    /**
     * Stream ID and uid of the remote user whose video is shown in the small play view. Methods
     * treat the pair as set when either value is non-empty; switchVideoPlay assigns both or clears
     * both.
     */
    private String mCurrentPlayingVideoStreamID = null;
    private String mCurrentPlayingVideoUid = null;
    /**
     * True while the user's own camera is being sent. startVideo and startHiLiveVideo set it;
     * endVideo, voiceToLiveConfirm and logoutRoom clear it.
     */
    private boolean mIsPublishingVideo = false;
    /**
     * True once this user publishes: an anchor after publishStream, an audience member after
     * joinLive. It is passed to every engine play and setupRemoteVideo call. It sends non-anchor
     * streams in startPlay to view-less playback with video turned off, and it selects its own
     * branch of switchVideoPlay.
     */
    private boolean mIsJoinPublish = false;
    /**
     * When both the own publish view and a remote video exist, true means the small publish view
     * is the one shown. updateView and changeToLiveAudience save and restore it, because
     * switchVideoPlay can clear it.
     */
    private boolean mIsShowPublishingVideo = false;
    /**
     * handlePublishQualityUpdate shows its failure toast only when this is at least 1, and then
     * resets it to 0.
     */
    private int publishQualityCount = 0;
    private boolean mCleanMode = false;
    /**
     * Set from outside when a stream is re-pulled. The next onUserVideoAvailable(true) ends the
     * loading view if that user is the anchor, and any available event clears the flag.
     */
    private boolean mIsRePullStream = false;
    /**
     * switchCamera flips it between 0 and 1 on the non-WT path; every TRTC preview start passes
     * mCameraFacing == 1 as its front-camera argument.
     */
    private int mCameraFacing = 1;// 1 前置 0后置
    /**
     * Set by pauseCamera only while the camera is enabled, so resumeCamera restarts capture only
     * after an actual pause.
     */
    private boolean cameraPause = false;
    /**
     * Mirrors the last camera request made by the publish and video paths. pauseCamera and
     * resumeCamera do not change it, so a resume restores the camera only when a publish path
     * wanted it on.
     */
    private boolean enableCamera = false;

    //获取声音大小
    private ArrayDeque<String> volumeQueue = new ArrayDeque<>();
    /**
     * Kept separate from mHandler so stopGetVolume can remove volumeRun without touching login
     * retries. volumeQueue above keeps at most 10 formatted capture levels, one every 500 ms,
     * which covers roughly the last five seconds.
     */
    private Handler handler = new Handler();
    /**
     * Samples the capture level, keeps the queue at 10 entries by dropping the oldest first, then
     * reposts itself in 500 ms. Removing pending copies before posting keeps a single chain
     * running even if startGetVolume posts again.
     */
    private Runnable volumeRun = new Runnable() {
        @Override
        public void run() {
            float volume = getCaptureSoundLevel();
            // Locale.US keeps a dot as the decimal separator, so 0.5 becomes "0.50". A locale with
            // a decimal comma would write "0,50" and break the comma-joined output of
            // getVolumeQueue.
            String format = String.format(Locale.US, "%.2f", volume);
            // At 10 entries the oldest sample is removed before appending; the eleventh sample,
            // after about five seconds, evicts the first.
            if (volumeQueue.size() >= 10) {
                volumeQueue.pollFirst();
            }
            volumeQueue.offerLast(format);
            handler.removeCallbacks(volumeRun);
            handler.postDelayed(volumeRun, 500);
        }
    };

    //TRTC
    private boolean mTrtcIsUpMic = false;//在麦上
    /**
     * mTrtcIsUpMic, declared above, is true for the anchor from trtcBegin and for an audience
     * member between trtcUpMic and trtcDownMic. It prefers in-room remote views over CDN play and
     * makes onUserAdd and onUserDel ignore CDN events. mTrtcIsPK is set and cleared by the TRTC
     * branches of the PK start/stop methods, and while true it adds the opposing anchor in
     * trtcUpdateUserInfoList.
     */
    private boolean mTrtcIsPK = false;//处于PK中

    /**
     * Only toggled by switchShieldPKHostVideo and reset by startPlayPKStream; this class does not
     * apply it to any stream.
     */
    private boolean shieldPkHostVideo = false;// true:对方主播视频屏蔽
    /**
     * Toggled by switchShieldPKHostAudio, which applies it as play volume 0 or 100 under the ZEGO
     * api type and as a remote audio mute otherwise; startPlayPKStream resets it to false.
     */
    private boolean shieldPkHostAudio = false;// true:对方主播声音屏蔽
    /**
     * Only stored and read back through its accessors here.
     */
    private boolean shieldPkOwnAudio = false;// true:自己主播或者上麦观众声音屏蔽
    /**
     * Uids muted through operateShieldUserAudio. A uid is added only when absent, so a second
     * toggle unmutes it and removes it.
     */
    private List<String> shieldUserAudioIds = new ArrayList<>();
    /**
     * Uids muted through operateShieldAnchorAudio; clearShieldUserAudioIds clears this list
     * together with shieldUserAudioIds.
     */
    private List<String> shieldAnchorAudioIds=new ArrayList<>();

    /**
     * Sets the room identity and resets clean mode and the re-pull flag; stream IDs and server
     * settings keep their old values until roomIn overwrites them.
     */
    public void initData(String roomId, String roomType, String roomRole) {
        this.roomId = roomId;
        this.roomType = roomType;
        this.roomRole = roomRole;

        mCleanMode = false;
        mIsRePullStream = false;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getRoomRole() {
        return roomRole;
    }

    /**
     * Only the exact value "voice" counts; "party" and "live" rooms return false.
     */
    public boolean isVoiceRoom() {
        return TextUtils.equals("voice", getRoomType());
    }

    public void setRoomStateInfo(RoomStateInfo roomStateInfo) {
        this.roomStateInfo = roomStateInfo;
    }

    public RoomStateInfo getRoomStateInfo() {
        return roomStateInfo;
    }

    public void setRoomStateType(RoomStateType roomStateType) {
        this.roomStateType = roomStateType;
    }

    public RoomStateType getRoomStateType() {
        return roomStateType;
    }

    public String getHostStreamId() {
        return hostStreamId;
    }

    private void setHostStreamId(String hostStreamId) {
        this.hostStreamId = hostStreamId;
    }

    public String getPkHostStreamId() {
        return pkHostStreamId;
    }

    public void setPkHostStreamId(String pkHostStreamId) {
        this.pkHostStreamId = pkHostStreamId;
    }

    public String getHostUid() {
        return hostUid;
    }

    private void setHostUid(String hostUid) {
        this.hostUid = hostUid;
    }

    public String getPkHostUid() {
        return pkHostUid;
    }

    public void setPkHostUid(String pkHostUid) {
        this.pkHostUid = pkHostUid;
    }

    public String getPkHostRoomServer() {
        return pkHostRoomServer;
    }

    public void setPkHostRoomServer(String pkHostRoomServer) {
        this.pkHostRoomServer = pkHostRoomServer;
    }

    private String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getCurrentPlayingVideoStreamID() {
        return mCurrentPlayingVideoStreamID;
    }

    public void setCurrentPlayingVideoStreamID(String mCurrentPlayingVideoStreamID) {
        this.mCurrentPlayingVideoStreamID = mCurrentPlayingVideoStreamID;
    }

    public void setCurrentPlayingVideoUid(String mCurrentPlayingVideoUid) {
        this.mCurrentPlayingVideoUid = mCurrentPlayingVideoUid;
    }

    public boolean isPublishingVideo() {
        return mIsPublishingVideo;
    }

    public void setShowPublishingVideo(boolean mIsShowPublishingVideo) {
        this.mIsShowPublishingVideo = mIsShowPublishingVideo;
    }

    public boolean isShowPublishingVideo() {
        return mIsShowPublishingVideo;
    }

    /**
     * 观众是否是qq拉流
     */
    private boolean isPlayTypeQQ() {
        // True only for the exact lowercase "qq"; a null or different live_play_type selects the
        // CDN branches everywhere this is tested.
        return TextUtils.equals("qq", live_play_type);
    }

    /**
     * 主播是否是用qq
     */
    private boolean isTalkPlayPKAnchorTypeQQ() {
        // Read only for an opposing PK anchor, in the on-mic branches of updateView,
        // startPlayPKStream, stopPlayPKStream and trtcOnUserEnter.
        return TextUtils.equals("qq", live_pk_talk_type);
    }

    /**
     * 是否同一个房间服务器
     */
    private boolean isSameRoomServer() {
        // TextUtils.equals treats two nulls as equal, so with no room_server and no PK server
        // known this returns true.
        return TextUtils.equals(room_server, pkHostRoomServer);
    }

    //初始化礼物数据
    private void initGiftData() {
        GiftHolderHelper.getInstance().initGiftData();
    }

    /**
     * Must run before doBusiness: it supplies the host stream and uid, the own stream ID, and
     * every prefix, suffix and play type those paths read.
     */
    public void roomIn(RoomStateInfo roomStateInfo) {
        //初始化等待页面礼物数据
        initGiftData();

        setRoomStateInfo(roomStateInfo);

        //主播流id、uid
        setHostStreamId(roomStateInfo.getRoom_stream_id());
        // The anchor uid is the RoomStateInfo id as a string, to match the string uids that engine
        // and TRTC callbacks deliver; id 1234 gives "1234".
        setHostUid(String.valueOf(roomStateInfo.getId()));

        //观众流id
        setStreamId(roomStateInfo.getStream_id());

        setSlideList();

        //直播间流信息
        room_server = roomStateInfo.getRoom_server();

        live_play_type = roomStateInfo.getLive_play_type();
        live_pk_talk_type = roomStateInfo.getLive_pk_talk_type();

        live_push_prefix = roomStateInfo.getLive_push_prefix();
        live_push_suffix = roomStateInfo.getLive_push_suffix();

        zego_enable_prefix = PreferenceManager.getInstance().getZegoDataEnablePrefix();
        live_play_prefix = roomStateInfo.getLive_play_prefix();
        live_play_suffix = roomStateInfo.getLive_play_suffix();

        live_audio_suffix = roomStateInfo.getLive_audio_suffix();
        // Forces the TRTC api type on every room entry. The ZEGO-only branches in
        // startPlayPKStream, stopPlayPKStream, switchShieldPKHostAudio and
        // handleAudienceLoginRoomSuccess apply only if the type is set back elsewhere.
        if (RoomApiManager.getApiType() != RoomApiManager.ApiType.TRTC) {
            RoomApiManager.setApiType(RoomApiManager.ApiType.TRTC);
        }
        Log.w(TAG, "roomIn: room_server: " + room_server);
    }

    /**
     * Asks the room activity to save its slide cover. With no activity, or one that is not a
     * BaseRoomActivity, nothing happens.
     */
    private void setSlideList() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof BaseRoomActivity) {
            ((BaseRoomActivity) getActivity()).saveSlideCover();
        }
    }

    private Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Rebuilds mListViewLive from scratch. A null argument leaves the previous field value in
     * place, but that view is no longer registered, so lookups by stream ID or uid stop finding
     * it.
     */
    public void initViews(ViewLive vlBigView, ViewLive vlPKView, LinearLayout llBigViewGroup, ViewLive vlSmallViewPlay, ViewLive vlSmallViewPublish, ViewLiveGroup vlGroup) {
        mListViewLive.clear();
        if (vlBigView != null) {
            this.vlBigView = vlBigView;
            mListViewLive.add(vlBigView);
        }
        if (vlSmallViewPlay != null) {
            this.vlSmallViewPlay = vlSmallViewPlay;
            // Closing the small play view hides it and asks the mic list to close the video for
            // the stream it shows. The long getter chain can fail on a partly built room, so any
            // exception is caught and printed.
            this.vlSmallViewPlay.setOnCloseVideoListener(new ViewLive.CloseVideoListener() {
                @Override
                public void onCloseVideo() {
                    getVlSmallViewPlay().setVisibility(View.GONE);
                    try {
                        RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().closeVideoByStreamID(getVlSmallViewPlay().getStreamID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mListViewLive.add(vlSmallViewPlay);
        }
        if (vlSmallViewPublish != null) {
            this.vlSmallViewPublish = vlSmallViewPublish;
            // Closing the small publish view hides it and ends the user's own seat video through
            // the room helper, but only when the helper reports video playing.
            this.vlSmallViewPublish.setOnCloseVideoListener(new ViewLive.CloseVideoListener() {
                @Override
                public void onCloseVideo() {
                    getVlSmallViewPublish().setVisibility(View.GONE);
                    try {
                        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                        if (helper != null && helper.isVideoPlaying()) {
                            helper.endVideo(helper.getSeat());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mListViewLive.add(vlSmallViewPublish);
        }
        //直播间加麦View
        if (vlGroup != null) {
            this.vlGroup = vlGroup;
            // The margin is 10 dp, for example 30 px at density 3, and is used as the X offset
            // from the left edge.
            int bottomMargin = 10;
            bottomMargin = OtherUtils.dpToPx(bottomMargin);
            vlGroup.setPositionX(bottomMargin);//左下角

            int screenWidth = OtherUtils.getScreenWidth(MyApplication.applicationContext);
            int screenHeight = OtherUtils.getScreenHeight(MyApplication.applicationContext);
            // The window is a quarter of the screen width at 16:9 and sits inside the top two
            // thirds. On a 1080×1920 screen the width is 270, the height 480 and the party area
            // 1280, so Y = 1280 − 480 − 30 = 770.
            int fullScreenWidth = screenWidth / 4;
            int fullScreenHeight = fullScreenWidth * 16 / 9;
            int partyWindowHeight = screenHeight / 3 * 2;
            vlGroup.setPositionY(partyWindowHeight - fullScreenHeight - bottomMargin);
        }
        // The PK view is kept only in its own field and is not added to mListViewLive, so registry
        // scans never reach it.
        if (vlPKView != null) {
            this.vlPKView = vlPKView;
        }
        if (llBigViewGroup != null) {
            this.llBigViewGroup = llBigViewGroup;
        }
    }

    /**
     * A null argument keeps the previously stored view, so callers can update one background at a
     * time.
     */
    public void initPkBothBg(LinearLayout llPkBothBg, SimpleDraweeView sdvPkAnchorBg, SimpleDraweeView sdvPkNegativeSideBg) {
        if (llPkBothBg != null) {
            this.llPkBothBg = llPkBothBg;
        }

        if (sdvPkAnchorBg != null) {
            this.sdvPkAnchorBg = sdvPkAnchorBg;
        }

        if (sdvPkNegativeSideBg != null) {
            this.sdvPkNegativeSideBg = sdvPkNegativeSideBg;
        }
    }

    public LinearLayout getLlPkBothBg() {
        return llPkBothBg;
    }

    public SimpleDraweeView getSdvPkAnchorBg() {
        return sdvPkAnchorBg;
    }

    public SimpleDraweeView getSdvPkNegativeSideBg() {
        return sdvPkNegativeSideBg;
    }

    private LinearLayout getLlBigViewGroup() {
        return llBigViewGroup;
    }

    private ViewLive getVlBigView() {
        return vlBigView;
    }

    private ViewLive getVlPKView() {
        return vlPKView;
    }

    private ViewLive getVlSmallViewPlay() {
        return vlSmallViewPlay;
    }

    private ViewLive getVlSmallViewPublish() {
        return vlSmallViewPublish;
    }

    private ViewLiveGroup getVlGroup() {
        return vlGroup;
    }

    /**
     * These show methods dereference both small views without null checks, so they need initViews
     * to have been given both.
     */
    public void showBigView() {
        getVlSmallViewPublish().setVisibility(View.GONE);
        getVlSmallViewPlay().setVisibility(View.GONE);
        getVlBigView().setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showBigView, this leaves the big view's visibility untouched.
     */
    private void showSmallViewPlay() {
        getVlSmallViewPublish().setVisibility(View.GONE);
        getVlSmallViewPlay().setVisibility(View.VISIBLE);
    }

    public void showSmallViewPublish() {
        getVlSmallViewPlay().setVisibility(View.GONE);
        getVlSmallViewPublish().setVisibility(View.VISIBLE);
    }

    /**
     * Full screen hides the close icons on both small views; changeViewToWindow brings them back.
     */
    public void changeViewToFullScreen() {
        getVlGroup().changeViewToFullScreen();
        getVlSmallViewPlay().hideCloseVideoIcon();
        getVlSmallViewPublish().hideCloseVideoIcon();
    }

    public void changeViewToWindow() {
        getVlGroup().changeViewToWindow();
        getVlSmallViewPlay().showCloseVideoIcon();
        getVlSmallViewPublish().showCloseVideoIcon();
    }

    /**
     * 刷新派对模式视图
     */
    public void updatePartyView() {
        // Party-mode counterpart of updateView. An anchor who has published puts the own video on
        // the anchor seat, restarts engine and TRTC publishing with local video unmuted, and swaps
        // the start layout for the video container. An audience member replays the anchor seat,
        // refreshes the mic list, and restarts the own seat video if the camera was on.
        if ("anchor".equals(roomRole)) {//当前主播正在直播
            if (!TextUtils.isEmpty(mPublishStreamID)) {//主播开播过
                // showHiLiveAnchorVideo runs before publishing, so the seat's ViewLive is already
                // the preview target.
                showHiLiveAnchorVideo();
                startPublishing();//开始推流

                // trtcStartPublish enters the TRTC room as anchor and starts the CDN push; the
                // unmute afterwards resumes the local video that trtcBegin muted.
                trtcStartPublish();
                trtcMuteLocalVideo(false);

                RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().setVisibility(View.GONE);
                if (RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainer().getVisibility() != View.VISIBLE) {
                    RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.VISIBLE);
                }
                if (RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().getVisibility() == View.VISIBLE) {
                    RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.GONE);
                }
                // The live presenter chain may be incomplete here, so a failure is caught and
                // printed instead of stopping the refresh.
                try {
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().hideAllLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The room background is shown for the anchor even when nothing has been published
            // yet.
            ImageView iv_room_bg = RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getHiLiveBg();
            if (iv_room_bg != null) {
                iv_room_bg.setVisibility(View.VISIBLE);
            }

            // Rebinds the remote video the anchor was watching; retainAudio true keeps its audio
            // and moves its video into the small play view.
            if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || !TextUtils.isEmpty(mCurrentPlayingVideoUid)) {
                switchVideoPlay(mCurrentPlayingVideoUid, mCurrentPlayingVideoStreamID, true);
                showSmallViewPlay();
            }
        } else if ("audience".equals(roomRole)) {//当前用户是观众
            String hostStreamId = getHostStreamId();
            String hostUid = getHostUid();
            if (!TextUtils.isEmpty(hostStreamId) || !TextUtils.isEmpty(hostUid)) {//主播在线
                // The anchor counts as online when either its stream ID or its uid is known;
                // playback then goes to the anchor seat through
                // trtcOnUserEnterHiLiveStartRemoteView.
                trtcOnUserEnterHiLiveStartRemoteView(hostUid);
                RoomController.getInstance().getBaseRoomHelper().setHiLiveMicList();
            }
            // If the own camera was on, the seat video is restarted at the seat index the room
            // helper reports.
            if (mIsPublishingVideo) {
                startHiLiveVideo(RoomController.getInstance().getBaseRoomHelper().getSeat());
            }
        }
    }

    /**
     * Reattaches every surface after the views were rebuilt or the mode changed: own preview,
     * anchor video, current remote video and PK opponent. In live rooms the anchor publishes into
     * the big view, while viewers play the anchor there and their own camera in the small publish
     * view. Other room types only rebind the own camera and the current remote video.
     */
    public void updateView() {
        // switchVideoPlay clears mIsShowPublishingVideo in its join-publish branch, so the value
        // is saved here and restored at the end to keep the user's choice of view.
        boolean wasShowPublishingVideo = mIsShowPublishingVideo;
        if ("live".equals(roomType)) {
            if ("anchor".equals(roomRole)) {//当前主播正在直播
                // Only an anchor who has published has a stream to preview; before that, the
                // start-live layout stays.
                if (!TextUtils.isEmpty(mPublishStreamID)) {//主播开播过
                    ViewLive vlBigView = getVlBigView();
                    if (vlBigView != null) {
                        vlBigView.setVisibility(View.VISIBLE);
                        vlBigView.setStreamID(mPublishStreamID);
                        vlBigView.setPublishView(true);
                        setPreviewView(vlBigView);
                        // 开启本地预览
                        trtcStartLocalPreview(mCameraFacing == 1, vlBigView);
                    }
                    RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().setVisibility(View.GONE);
                    if (RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainer().getVisibility() != View.VISIBLE) {
                        RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.VISIBLE);
                    }
                    if (RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().getVisibility() == View.VISIBLE) {
                        RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.GONE);
                    }
                    try {
                        RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().hideAllLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || !TextUtils.isEmpty(mCurrentPlayingVideoUid)) {
                    switchVideoPlay(mCurrentPlayingVideoUid, mCurrentPlayingVideoStreamID, true);
                    showSmallViewPlay();
                }
            } else if ("audience".equals(roomRole)) {//当前用户是观众
                String hostStreamId = getHostStreamId();
                String hostUid = getHostUid();
                if (!TextUtils.isEmpty(hostStreamId) || !TextUtils.isEmpty(hostUid)) {//主播在线
                    Log.w(TAG, ": start play host stream(" + hostStreamId + ") hostUid(" + hostUid + ")");
                    ViewLive vlBigView = getVlBigView();
                    if (vlBigView != null) {
                        vlBigView.setVisibility(View.VISIBLE);
                        vlBigView.setUid(hostUid);
                        vlBigView.setStreamID(hostStreamId);
                        vlBigView.setPlayView(true);
                        updatePlayView(hostStreamId, vlBigView);
                        // The engine path unmutes and binds the anchor video first. The TRTC
                        // branch below then restarts the same anchor either as an in-room remote
                        // view or as CDN playback.
                        muteRemoteVideoStream(hostUid, false);
                        setupRemoteVideo(vlBigView, hostUid, hostStreamId, false, mIsJoinPublish);
                        // Because the stream is the anchor's, loading ends about 50 ms later, once
                        // the fragment exists.
                        handlePlaySucc(hostStreamId);

                        // On the mic, or with the "qq" play type, the anchor is in the same TRTC
                        // room and is shown as a remote view; otherwise CDN playback into the big
                        // view is used. Each start is preceded by a stop for the same uid, so a
                        // rebind replaces any earlier binding.
                        if (mTrtcIsUpMic) {
                            trtcStopRemoteView(hostUid);
                            trtcStartRemoteView(hostUid, vlBigView);
                        } else {
                            if (isPlayTypeQQ()) {
                                trtcStopRemoteView(hostUid);
                                trtcStartRemoteView(hostUid, vlBigView);
                            } else {
                                trtcStopPlayCDNStream(hostUid, hostStreamId);
                                trtcStartPlayCDNStream(hostUid, hostStreamId, vlBigView);
                            }
                        }
                    }
                }
                // A viewer already sending video gets the preview reattached to the small publish
                // view.
                if (mIsPublishingVideo) {
                    ViewLive vlSmallViewPublish = getVlSmallViewPublish();
                    if (vlSmallViewPublish != null) {
                        vlSmallViewPublish.setStreamID(mPublishStreamID);
                        vlSmallViewPublish.setPublishView(true);
                        setPreviewView(vlSmallViewPublish);
                        // 开启本地预览
                        trtcStartLocalPreview(mCameraFacing == 1, vlSmallViewPublish);
                    }
                }

                if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || !TextUtils.isEmpty(mCurrentPlayingVideoUid)) {
                    switchVideoPlay(mCurrentPlayingVideoUid, mCurrentPlayingVideoStreamID, true);
                }
                // The publish view wins when both exist; otherwise the remote video shows if one
                // is set. With the camera on and mIsShowPublishingVideo true, the small publish
                // view shows even while a remote video is playing.
                if (mIsShowPublishingVideo && mIsPublishingVideo) {//正在视频，点聊天
                    showSmallViewPublish();
                } else if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || !TextUtils.isEmpty(mCurrentPlayingVideoUid)) {
                    showSmallViewPlay();
                }
            }

            //PK直播
            RoomStateInfo.PkInfoBean pkInfoBean = getRoomStateInfo().getPk_info();
            // The PK view is rebound only when pk_info holds both sides with users; any missing
            // level skips PK playback entirely.
            if (pkInfoBean != null && pkInfoBean.getData() != null && pkInfoBean.getData().getInfo1() != null
                    && pkInfoBean.getData().getInfo1().getUser() != null && pkInfoBean.getData().getInfo2() != null
                    && pkInfoBean.getData().getInfo2().getUser() != null) {
                String pkHostStreamId = getPkHostStreamId();
                String pkHostUid = getPkHostUid();
                if (!TextUtils.isEmpty(pkHostStreamId) || !TextUtils.isEmpty(pkHostUid)) {//主播在线
                    Log.w(TAG, ": start play pkHost stream(" + pkHostStreamId + ") pkHostUid(" + pkHostUid + ")");
                    ViewLive vlPKView = getVlPKView();
                    if (vlPKView != null) {
                        vlPKView.setVisibility(View.VISIBLE);
                        vlPKView.setUid(pkHostUid);
                        vlPKView.setStreamID(pkHostStreamId);
                        vlPKView.setPlayView(true);
                        updatePlayView(pkHostStreamId, vlPKView);
                        muteRemoteVideoStream(pkHostUid, false);
                        setupRemoteVideo(vlPKView, pkHostUid, pkHostStreamId, false, mIsJoinPublish);
                        handlePlaySucc(pkHostStreamId);

                        // Choice for the PK opponent. On the mic, the same server plus a "qq" PK
                        // talk type gives a remote view, and everything else gives CDN. Off the
                        // mic, the "qq" play type on the same server gives a remote view, and
                        // every other case gives CDN. An off-mic "qq" viewer whose opponent is on
                        // another server therefore plays the opponent over CDN.
                        if (mTrtcIsUpMic) {
                            if (isSameRoomServer()) {
                                if (isTalkPlayPKAnchorTypeQQ()) {
                                    trtcStopRemoteView(pkHostUid);
                                    trtcStartRemoteView(pkHostUid, vlPKView);
                                } else {
                                    trtcStopPlayCDNStream(pkHostUid, pkHostStreamId);
                                    trtcStartPlayCDNStream(pkHostUid, pkHostStreamId, vlPKView);
                                }
                            } else {
                                trtcStopPlayCDNStream(pkHostUid, pkHostStreamId);
                                trtcStartPlayCDNStream(pkHostUid, pkHostStreamId, vlPKView);
                            }
                        } else {
                            if (isPlayTypeQQ()) {
                                if (isSameRoomServer()) {
                                    trtcStopRemoteView(pkHostUid);
                                    trtcStartRemoteView(pkHostUid, vlPKView);
                                } else {
                                    trtcStopPlayCDNStream(pkHostUid, pkHostStreamId);
                                    trtcStartPlayCDNStream(pkHostUid, pkHostStreamId, vlPKView);
                                }
                            } else {
                                trtcStopPlayCDNStream(pkHostUid, pkHostStreamId);
                                trtcStartPlayCDNStream(pkHostUid, pkHostStreamId, vlPKView);
                            }
                        }
                    }
                }
            }
        } else {
            if ("anchor".equals(roomRole)) {//当前主播正在直播
                if (mIsPublishingVideo) {
                    ViewLive vlBigView = getVlBigView();
                    if (vlBigView != null) {
                        vlBigView.setStreamID(mPublishStreamID);
                        vlBigView.setPublishView(true);
                        setPreviewView(vlBigView);
                        // 开启本地预览
                        trtcStartLocalPreview(mCameraFacing == 1, vlBigView);
                    }
                }
                if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || !TextUtils.isEmpty(mCurrentPlayingVideoUid)) {
                    switchVideoPlay(mCurrentPlayingVideoUid, mCurrentPlayingVideoStreamID, true);
                }
                // For an anchor in these room types the own video goes to the big view when it is
                // the selected one; otherwise the remote video's small view is shown.
                if (mIsShowPublishingVideo && mIsPublishingVideo) {//正在视频，点聊天
                    showBigView();
                } else if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || !TextUtils.isEmpty(mCurrentPlayingVideoUid)) {
                    showSmallViewPlay();
                }
            } else if ("audience".equals(roomRole)) {//当前用户是观众
                //推流（上麦）
                if (mIsPublishingVideo) {
                    ViewLive vlSmallViewPublish = getVlSmallViewPublish();
                    if (vlSmallViewPublish != null) {
                        vlSmallViewPublish.setStreamID(mPublishStreamID);
                        vlSmallViewPublish.setPublishView(true);
                        setPreviewView(vlSmallViewPublish);
                        // 开启本地预览
                        trtcStartLocalPreview(mCameraFacing == 1, vlSmallViewPublish);
                    }
                }

                if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || !TextUtils.isEmpty(mCurrentPlayingVideoUid)) {
                    switchVideoPlay(mCurrentPlayingVideoUid, mCurrentPlayingVideoStreamID, true);
                }
                if (mIsShowPublishingVideo && mIsPublishingVideo) {//正在视频，点聊天
                    showSmallViewPublish();
                } else if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || !TextUtils.isEmpty(mCurrentPlayingVideoUid)) {
                    showSmallViewPlay();
                }
            }
        }
        mIsShowPublishingVideo = wasShowPublishingVideo;
    }

    /**
     * Starts the session after roomIn: first the engine login and anchor publish setup, then the
     * TRTC listener, parameters and role-specific TRTC entry.
     */
    public void doBusiness() {
        loginRoom();

        trtcBegin();
    }

    /**
     * 登录房间
     */
    private void loginRoom() {
        // This path schedules no retry by itself; isRetryLogin only affects the retry loop that
        // reLoginRoom runs.
        Log.w(TAG, "loginRoom");
        isRetryLogin = true;

        int userId = PreferenceManager.getInstance().getUserId();
        // joinChannel receives the room ID in its first argument, which the wrapper names token.
        joinChannel(roomId, userId);
        // The engine's room login, as reLoginRoom makes it (anchor 1, audience 2): only after it
        // does the CDN user list reach onUserAdd, which plays the host for a CDN viewer.
        loginRoom(userId, roomId, "audience".equals(roomRole) ? 2 : 1, null);

        // Publishing state and play counts start empty for the new session; startPublishing below
        // sets the flag again for a voice anchor.
        isPublishing = false;
        mStreamPlayLogMap.clear();// 清除播流记录

        // Marks the room as entered; handlePublishStop relies on this flag to restart publishing
        // after network errors.
        RoomController.getInstance().setExistZegoRoom(true);// 标记已进入房间

        // startPublish may only request permissions and return without publishing. A voice anchor
        // additionally starts publishing at once, with flag 0.
        if ("anchor".equals(roomRole)) {//主播
            startPublish();
            if ("voice".equals(roomType)) {//语音派对
                setPublishFlagJoinPublish();
                startPublishing();
            }
        }
    }

    /**
     * 重新登录房间
     */
    private void reLoginRoom() {
        // Full reconnect. Every stream is stopped first so the new login starts from freed views;
        // then the engine login runs with a completion callback that replays the room's streams
        // and republishes.
        stopAllStream();// 停止所有正在推的流和播流
        Log.w(TAG, "reLoginRoom");

        // Role code for this login: 1 for an anchor, 2 for an audience member, and 1 for any other
        // role.
        int reason = 1;
        if ("anchor".equals(roomRole)) {//主播
            reason = 1;
        } else if ("audience".equals(roomRole)) {//观众
            reason = 2;
        }
        int userId = PreferenceManager.getInstance().getUserId();
        boolean loginSync = loginRoom(userId, roomId, reason, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
                Log.w(TAG, "onLoginCompletion: errorCode: " + errorCode);
                showZegoStreamInfo("2", zegoStreamInfos);
                //播流统计
                mStreamPlayLogMap.clear();
                // On success every listed stream is played and counted afresh. The anchor always
                // republishes; an audience member republishes only if it was publishing.
                if (errorCode == 0) {// 登录房间成功
                    //观众登录房间成功
                    handleAudienceLoginRoomSuccess(zegoStreamInfos);
                    if ("anchor".equals(roomRole)) {
                        startPublishing();
                    } else if ("audience".equals(roomRole)) {
                        if (isPublishing) {
                            startPublishing();
                        }
                    }
                } else {// 登录房间失败

                    if ("anchor".equals(roomRole)) {//主播
                        Log.w(TAG, ": onLoginRoom fail roomId(" + roomId + "), errorCode:" + errorCode);
                    } else if ("audience".equals(roomRole)) {//观众
                        Log.w(TAG, ": onLoginRoom fail roomId(" + roomId + ") errorCode:" + errorCode);
                    }
                    //频率限制不再重连
                    if (!isReqFrequencyLimitError(errorCode)) {
                        // Failures other than the request-frequency limit retry after 100 ms. The
                        // retry runs only while isRetryLogin is true, and logoutRoom clears both
                        // that flag and pending callbacks, which ends the loop.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isRetryLogin) {// 没调用logout的地方 就自动重试登录
                                    reLoginRoom();
                                }
                            }
                        }, RETRY_LOGIN_DELAY_MILLIS);
                    }
                }
            }
        });
        // A false return from loginRoom leads to user-info setup with the user id and an
        // "A#"-prefixed nickname.
        if (!loginSync) {//zego是否已经初始化
            RoomApiManager.initUserInfo(String.valueOf(PreferenceManager.getInstance().getUserId()), "A#" + PreferenceManager.getInstance().getUserNickName());
        }
        Log.w(TAG, "reLoginRoom: " + loginSync);
    }

    /**
     * 观众登录房间成功后的操作
     */
    private void handleAudienceLoginRoomSuccess(ZegoStreamInfo[] zegoStreamInfos) {
        // Called after any successful re-login, for anchors too. A null array does nothing. Each
        // stream's count is seeded with 0 before startPlay, and an empty array under the ZEGO api
        // type still ends loading through handlePlayFail.
        if (zegoStreamInfos == null) {
            return;
        }
        Log.w(TAG, ": onLoginRoom success(" + roomId + "), streamCounts:" + zegoStreamInfos.length);
        if (zegoStreamInfos.length > 0) {
            for (ZegoStreamInfo zegoStreamInfo : zegoStreamInfos) {
                String streamID = zegoStreamInfo.streamID;
                mStreamPlayLogMap.put(streamID, 0);
                startPlay(streamID);
            }
        } else {
            if (RoomApiManager.getApiType() == RoomApiManager.ApiType.ZEGO) {
                handlePlayFail();
            }
        }
    }

    public void startPublish() {
        // From API 23, camera and microphone must both be granted; otherwise permissions are
        // requested with code 101 and nothing is published, and this method does not run again
        // after the grant. Below API 23 the install-time permissions are enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                publishStream();
            } else {
                if (mActivity != null) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
                }
            }
        } else {
            publishStream();
        }

    }

    /**
     * 主播开始推流(用户自己显示在界面)
     */
    private void publishStream() {
        //用streamId作为推流id
        setPublishStreamID();
        // Prepares the anchor's own publish; with no own stream ID nothing is set up. Live rooms
        // turn on the front camera and preview into the big view, and other room types set up
        // audio with the camera off.
        if (TextUtils.isEmpty(mPublishStreamID)) {
            return;
        }
        Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

        enableTrafficControl(3, true);

        boolean isLiveRoom = TextUtils.equals("live", getRoomType());
        if (isLiveRoom) {// 直播
            setFrontCam(true);//前置摄像头
        }
        // The field records the camera request so that pauseCamera and resumeCamera know whether
        // capture should run.
        enableCamera = isLiveRoom;
        enableCamera(isLiveRoom);
        enableMic(true);
        setPreviewViewMode(1);

        if (isLiveRoom) {
            ViewLive vlBigView = getVlBigView();
            if (vlBigView != null) {
                vlBigView.setVisibility(View.VISIBLE);
                vlBigView.setStreamID(mPublishStreamID);
                vlBigView.setPublishView(true);
                setPreviewView(vlBigView);
                startPreview();
            }
        }
        // Publishing itself starts later, in startPublishing; this method only prepares capture,
        // preview and flags. mIsJoinPublish true switches later playback to the publisher
        // branches.
        mPublishFlag = 0;
        mIsJoinPublish = true;
    }

    /**
     * 观众连麦开始推流(用户自己显示在界面)
     */
    private void publishStreamJoinPublish() {
        //用streamId作为推流id
        setPublishStreamID();
        // Mic-join variant of publishStream for an audience member. It always uses video with the
        // front camera in the big view, and sets nothing up when the big view is missing.
        if (TextUtils.isEmpty(mPublishStreamID)) {
            return;
        }
        ViewLive vlBigView = getVlBigView();
        if (vlBigView != null) {
            Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

            vlBigView.setVisibility(View.VISIBLE);
            vlBigView.setStreamID(mPublishStreamID);
            vlBigView.setPublishView(true);

            enableTrafficControl(3, true);

            setFrontCam(true);//前置摄像头
            enableCamera = true;
            enableCamera(true);// 开启/关闭 推流时的摄像头采集
            enableMic(true);// 开启麦克风
            setPreviewViewMode(1);//预览视图显示模式
            setPreviewView(vlBigView);//设置预览views
            startPreview();// 开启预览

            setPublishFlagJoinPublish();
        }
    }

    /**
     * 开始推流
     */
    public void startPublishing() {
        // Role 1 and echo cancellation are set before the engine publish call. isPublishing
        // becomes true even when the engine returns false, and the volume sampler starts in either
        // case.
        setClientRole(1);
        enableAEC(true);
        boolean sync = startPublishing(mPublishStreamID, "mPublishTitle", mPublishFlag);
        isPublishing = true;// 推流标志
        Log.w(TAG, ": start publishing(" + mPublishStreamID + ")" + " mPublishFlag: " + mPublishFlag + " startPublishingSucc?: " + sync);
        startGetVolume();
    }

    /**
     * 观众上麦推流标记
     */
    private void setPublishFlagJoinPublish() {
        mPublishFlag = 0;
    }

    /**
     * 用自己的streamId作为推流id
     */
    private void setPublishStreamID() {
        // Every publish path calls this first, so the publish ID always follows the latest
        // streamId from roomIn or setStreamId.
        mPublishStreamID = getStreamId();
    }

    /**
     * 开始推流回调
     */
    private void handlePublishSucc(String streamID, HashMap<String, Object> info) {
        // Sends the first HLS and RTMP addresses as stream extra info, but only when a registered
        // view shows the stream and both addresses exist. The JSON has keys first (the string
        // "true"), Hls and rtmp, all with string values.
        Log.w(TAG, "handlePublishSucc: streamID: " + streamID);
        ViewLive vl = getViewLiveByStreamID(streamID);
        List<String> list = getShareUrlList(info);
        if (vl != null && list.size() >= 2) {
            Map<String, String> map = new HashMap<>();
            map.put("first", String.valueOf(true));
            map.put("Hls", list.get(0));
            map.put("rtmp", list.get(1));
            updateStreamExtraInfo(JSON.toJSONString(map));
        }
    }

    /**
     * 停止推流回调
     */
    private void handlePublishStop(int errorCode, String streamID) {
        // With a media-server network error, while RoomController reports isNeedFloat and
        // isExistZegoRoom, publishing restarts; in every other case the views holding the stream
        // are freed. stopPublish and changeToVoice call this with code 1.
        Log.w(TAG, ": onPublishStop(" + streamID + ") --stateCode:" + errorCode);

        if (isMediaServerNetWorkError(errorCode) && RoomController.getInstance().isNeedFloat() && RoomController.getInstance().isExistZegoRoom()) {
            startPublishing();
        } else {
            releaseLiveView(streamID);
        }
    }

    /**
     * 释放liveview
     */
    private void releaseLiveView(String streamID) {
        // Frees each registered view whose stream matches: on the UI thread when an activity is
        // set, otherwise directly, with exceptions only printed. Freed views stay in
        // mListViewLive.
        if (TextUtils.isEmpty(streamID)) {
            return;
        }
        int size = mListViewLive.size();
        for (int i = 0; i < size; i++) {
            ViewLive viewLive = mListViewLive.get(i);
            if (streamID.equals(viewLive.getStreamID())) {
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

    /**
     * 通过streamId查找ViewLive
     */
    private ViewLive getViewLiveByStreamID(String streamID) {
        // Returns the first match in registry order (big view, small play view, small publish
        // view), or null for an empty ID or no match.
        if (TextUtils.isEmpty(streamID)) {
            return null;
        }
        ViewLive vlRet = null;
        for (ViewLive vl : mListViewLive) {
            if (streamID.equals(vl.getStreamID())) {
                vlRet = vl;
                break;
            }
        }
        return vlRet;
    }

    /**
     * 获取cdn地址
     */
    private List<String> getShareUrlList(HashMap<String, Object> info) {
        // Takes the first entry of each array when present, so the result can hold 0, 1 or 2
        // items; with only RTMP present, index 0 is the RTMP address, which is why
        // handlePublishSucc requires size 2. The casts need String[] values under these keys.
        List<String> list = new ArrayList<>();
        if (info != null) {
            String[] hlsArray = (String[]) info.get("hlsList");
            if (hlsArray != null && hlsArray.length > 0) {
                list.add(hlsArray[0]);
            }

            String[] rtmpArray = (String[]) info.get("rtmpList");
            if (rtmpArray != null && rtmpArray.length > 0) {
                list.add(rtmpArray[0]);
            }
        }
        return list;
    }

    /**
     * Also reused, halved to 50 ms, as the delay before loading ends in onUserVideoAvailable and
     * trtcOnFirstVideoFrame.
     */
    private final static long RETRY_LOGIN_DELAY_MILLIS = 100L;// 登录失败重新尝试间隔时长(毫秒)

    /**
     * Forwards to the room helper only when one exists.
     */
    private void publishQualityUpdate(String streamID) {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            RoomController.getInstance().getBaseRoomHelper().publishQualityUpdate(streamID);
        }
    }

    /**
     * 更新推流质量信息
     */
    private void handlePublishQualityUpdate(String streamID, int quality, double videoFPS, double videoBitrate) {
        // A zero frame rate while publishing video is reported as a failed camera start, and the
        // counter is then reset.
        if (mIsPublishingVideo && publishQualityCount >= 1) {
            publishQualityCount = 0;
            if (videoFPS == 0d) {//videoFPS == 0 不能获取视频流
                ToastUtils.getInstance().showToast(MyApplication.applicationContext, "开启视频失败，请重试");
            }
        }
    }

    /**
     * 收到流增加
     *
     * @param listStream 流ID列表
     * @param roomID     房间ID
     */
    private void handleStreamAdded(final ZegoStreamInfo[] listStream, final String roomID) {
        // Each added stream gets a count of 0 and is played; startPlay raises the count to 1 when
        // the start succeeds.
        if (listStream != null && listStream.length > 0) {
            for (ZegoStreamInfo info : listStream) {
                Log.e(TAG, ": added stream(" + info.streamID + ") [ " + info.userName + " ]");
                mStreamPlayLogMap.put(info.streamID, 0);
                startPlay(info.streamID);
            }
        }
    }

    /**
     * 收到流删除
     *
     * @param listStream 流ID列表
     * @param roomID     房间ID
     */
    private void handleStreamDeleted(final ZegoStreamInfo[] listStream, final String roomID) {
        // For each deleted stream, stopPlay frees its views, shows loading if it is the anchor's,
        // and drops its count.
        if (listStream != null && listStream.length > 0) {
            for (ZegoStreamInfo info : listStream) {
                Log.e(TAG, ": deleted stream(" + info.streamID + ")[ " + info.userName + " ]");
                stopPlay(info.streamID);
            }
        }
    }

    /**
     * 启动拉流
     */
    private void startPlay(String streamID) {
        startPlay(streamID, false);
    }

    /**
     * 启动拉流
     */
    private void startPlay(String streamID, boolean isCDN) {
        // Routes one stream to a surface. Empty IDs are ignored.
        if (TextUtils.isEmpty(streamID)) {
            Log.e(TAG, "startPlay empty: " + streamID);
            return;
        }
        //判断streamID是否存在
        if (isStreamExisted(streamID)) {
            // A duplicate is not skipped: the old binding is freed and stopped, and the stream is
            // then played again below.
            Log.e(TAG, "startPlay 流已存在: " + streamID);
            showToast("流已存在");
            releaseLiveView(streamID);
            stopPlayingStream(streamID);
        }
        Log.e(TAG, ": start play stream(" + streamID + ")");

        boolean sync = false;
        // Live rooms send the anchor stream to the big view and the PK opponent to the PK view
        // (from CDN when isCDN); other streams follow the same rules as in non-live rooms.
        if ("live".equals(roomType)) {
            String hostStreamId = getHostStreamId();
            if (streamID.equals(hostStreamId)) {
                ViewLive vlBigView = getVlBigView();
                if (vlBigView != null) {
                    vlBigView.setVisibility(View.VISIBLE);
                    vlBigView.setStreamID(streamID);
                    vlBigView.setPlayView(true);
                    // Video is activated explicitly along with audio, and the view mode is then
                    // set for this stream.
                    sync = startPlayingStream(streamID, vlBigView.getTextureView());

                    activateAudioPlayStream(streamID, true);
                    activateVideoPlayStream(streamID, true);
                    setViewMode(1, streamID);
                }
            } else if (streamID.equals(getPkHostStreamId())) {
                ViewLive vlPKView = getVlPKView();
                if (vlPKView != null) {
                    vlPKView.setVisibility(View.VISIBLE);
                    vlPKView.setStreamID(streamID);
                    vlPKView.setPlayView(true);
                    if (isCDN) {
                        sync = startPlayingStreamFromCDN(streamID, vlPKView.getTextureView());
                    } else {
                        sync = startPlayingStream(streamID, vlPKView.getTextureView());
                    }

                    activateAudioPlayStream(streamID, true);
                    activateVideoPlayStream(streamID, true);
                    setViewMode(1, streamID);
                }
            } else {
                // While publishing, other streams play without a view and with video turned off.
                // Otherwise only the stream equal to the current remote video, and only while the
                // own video is not the selected one, gets the small play view; the rest play with
                // live_audio_suffix as audio.
                if (mIsJoinPublish) {
                    sync = startPlayingStream(streamID, null);
                    activateVideoPlayStream(streamID, false);
                } else {
                    if (!mIsShowPublishingVideo && !TextUtils.isEmpty(mCurrentPlayingVideoStreamID) && TextUtils.equals(mCurrentPlayingVideoStreamID, streamID)) {//观众
                        ViewLive vlSmallViewPlay = getVlSmallViewPlay();
                        if (vlSmallViewPlay != null) {
                            showSmallViewPlay();
                            vlSmallViewPlay.setUid(mCurrentPlayingVideoUid);
                            vlSmallViewPlay.setStreamID(streamID);
                            vlSmallViewPlay.setPlayView(true);
                            sync = startPlayingStream(streamID, vlSmallViewPlay);
                        } else {
                            sync = startPlayingStream(streamID, null, live_audio_suffix);
                        }
                    } else {
                        sync = startPlayingStream(streamID, null, live_audio_suffix);
                    }
                }
                // Audio is activated for every non-anchor stream, whichever branch chose the view.
                activateAudioPlayStream(streamID, true);
            }
        } else {
            if (mIsJoinPublish) {
                sync = startPlayingStream(streamID, null);
                activateVideoPlayStream(streamID, false);
            } else {
                if (!mIsShowPublishingVideo && !TextUtils.isEmpty(mCurrentPlayingVideoStreamID) && TextUtils.equals(mCurrentPlayingVideoStreamID, streamID)) {//观众
                    ViewLive vlSmallViewPlay = getVlSmallViewPlay();
                    if (vlSmallViewPlay != null) {
                        showSmallViewPlay();
                        vlSmallViewPlay.setUid(mCurrentPlayingVideoUid);
                        vlSmallViewPlay.setStreamID(streamID);
                        vlSmallViewPlay.setPlayView(true);
                        sync = startPlayingStream(streamID, vlSmallViewPlay);
                    } else {
                        sync = startPlayingStream(streamID, null, live_audio_suffix);
                    }
                } else {
                    sync = startPlayingStream(streamID, null, live_audio_suffix);
                }
            }
            activateAudioPlayStream(streamID, true);
        }
        // Only a successful start counts. handleStreamAdded seeds 0 and success makes it 1; rePlay
        // first removes the entry through rePlayStop, so a replay starts again at 1.
        if (sync) {
            Integer value = mStreamPlayLogMap.get(streamID);
            if (value == null) {
                value = 1;
            } else {
                value += 1;
            }
            Log.e(TAG, "startPlay: streamID: " + streamID + " count: " + value);
            mStreamPlayLogMap.put(streamID, value);
        }
    }

    /**
     * 停止单个流的拉流
     */
    public void stopPlay(String streamID) {
        // handlePlayStop runs before the engine stop, so the views are freed and the anchor's
        // loading view shown first. The emptiness check here is needed because handlePlayStop
        // calls equals on the ID.
        if (!TextUtils.isEmpty(streamID)) {
            handlePlayStop(streamID);
            Log.e(TAG, ": stop play stream(" + streamID + ")");
            stopPlayingStream(streamID);
            mStreamPlayLogMap.remove(streamID);
        }
    }

    /**
     * 获取拉流质量
     */
    private void playQualityUpdate(String streamID) {
        // Forwards to the room helper only when one exists.
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            RoomController.getInstance().getBaseRoomHelper().playQualityUpdate(streamID);
        }
    }

    /**
     * 处理拉流质量回调
     */
    private void handlePlayQualityUpdate(String streamID, int quality, double videoFPS, double videoBitrate) {
    }

    /**
     * 当视频分辨率变化时，变更播放视频的显示模式
     */
    private void handleVideoSizeChanged(String streamID, int width, int height) {
        // Only landscape video (width > height) changes the mode, which then depends on the view's
        // shape: a 1280×720 stream in a 540×960 view gets mode 0, and in a 960×540 view mode 1.
        // Portrait and square streams keep their mode.
        if (width > height) {//横向视频
            ViewLive vl = getViewLiveByStreamID(streamID);
            if (vl != null) {
                if (vl.getWidth() < vl.getHeight()) {//竖向屏
                    setViewMode(0, streamID);
                } else {//横向屏
                    setViewMode(1, streamID);
                }
            }
        }
    }

    /**
     * 拉流成功回调
     */
    private void handlePlaySucc(String streamID) {
        // A null streamID does nothing. Only the host stream ends loading.
        Log.e(TAG, "handlePlaySucc: " + streamID);
        if (streamID != null && streamID.equals(getHostStreamId())) {//主播流
            // After 50 ms, loading ends only if the live room fragment reports its activity as
            // created; otherwise the event is dropped, not retried.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                    if (helper != null) {
                        LiveRoomPresenter mPresenter = helper.getLiveRoomPresenter();
                        if (null != mPresenter && null != helper.getLiveRoomFragment()
                                && helper.getLiveRoomFragment().getOnActivityCreated()) {//LiveRoomFragment已创建
                            WidgetsHelper mWidgetsHelper = mPresenter.getWidgetsHelper();
                            if (mWidgetsHelper != null) {
                                mWidgetsHelper.loadingFinish();
                            }
                        }
                    }
                }
            }, 50);
        }
    }

    /**
     * 拉流失败回调
     */
    private void handlePlayFail() {
        // A failed or empty play still ends the loading view the same way handlePlaySucc does:
        // after 50 ms, and only once the fragment exists.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                if (helper != null) {
                    LiveRoomPresenter mPresenter = helper.getLiveRoomPresenter();
                    if (null != mPresenter && null != helper.getLiveRoomFragment()
                            && helper.getLiveRoomFragment().getOnActivityCreated()) {//LiveRoomFragment已创建
                        WidgetsHelper mWidgetsHelper = mPresenter.getWidgetsHelper();
                        if (mWidgetsHelper != null) {
                            mWidgetsHelper.loadingFinish();
                        }
                    }
                }
            }
        }, 50);
    }

    /**
     * 拉流停止回调
     */
    private void handlePlayStop(String streamID) {
        // Frees the stream's views. For the anchor stream it also marks video as not loaded,
        // restores the room background outside party rooms and shows loading. streamID must not be
        // null.
        Log.w(TAG, "handlePlayStop: " + streamID);
        releaseLiveView(streamID);
        if (streamID.equals(getHostStreamId())) {
            BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
            if (helper != null) {
                LiveRoomPresenter mPresenter = helper.getLiveRoomPresenter();
                if (null != mPresenter && null != helper.getLiveRoomFragment()
                        && helper.getLiveRoomFragment().getOnActivityCreated()) {//LiveRoomFragment已创建
                    WidgetsHelper mWidgetsHelper = mPresenter.getWidgetsHelper();
                    if (mWidgetsHelper != null) {
                        mWidgetsHelper.loaded_video = false;
                        if (!"party".equals(getRoomType())) {
                            mWidgetsHelper.setRoomBackground();
                        }
                        mWidgetsHelper.showLoading();
                    }
                }
            }
        }
    }

    /**
     * 判断streamId是否存在
     */
    private boolean isStreamExisted(String streamID) {
        // An empty ID counts as existing; startPlay and trtcOnUserAdd reject empty IDs before
        // calling this.
        if (TextUtils.isEmpty(streamID)) {
            return true;
        }
        boolean existed = false;
        for (ViewLive vl : mListViewLive) {
            if (streamID.equals(vl.getStreamID())) {
                existed = true;
                break;
            }
        }
        return existed;
    }

    /**
     * 停止推流
     */
    public void stopPublish() {
        // The views holding the stream are handled first; then preview stops, role 2 is set, the
        // volume sampler stops, publishing stops and the preview target is cleared.
        // mPublishStreamID is kept.
        handlePublishStop(1, mPublishStreamID);

        Log.e(TAG, ": stop publishing(" + mPublishStreamID + ")");
        stopPreview();
        isPublishing = false;
        setClientRole(2);

        //停止获取音量
        stopGetVolume();
        // 停止推流
        stopPublishing();
        // 预览界面设为空
        setPreviewView(null);
    }

    /**
     * 停止所有正在推的流和播流
     */
    public void stopAllStream() {
        // Walks the registry once. A publish view stops publishing; a play view stops its stream,
        // and its uid's remote video is muted and unbound. Every view is then freed, on the UI
        // thread when possible.
        List<ViewLive> list = mListViewLive;
        int count = list.size();
        for (int i = 0; i < count; i++) {
            final ViewLive viewLive = list.get(i);
            if (viewLive.isPublishView()) {// 自己推流
                stopPublish();
            } else if (viewLive.isPlayView()) {// 别人的播流，停止播流
                stopPlay(viewLive.getStreamID());
                String playUid = viewLive.getUid();
                String playStreamID = viewLive.getStreamID();
                muteRemoteVideoStream(playUid, true);
                setupRemoteVideo(null, playUid, playStreamID, false, mIsJoinPublish);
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
     * 退出登录房间
     */
    public void logoutRoom() {

        // Clears every session flag and pending retry; stops preview, volume sampling and
        // publishing; disables loopback; drops the four engine callbacks; ends TRTC; and finally
        // logs out of the engine room. Stream IDs and the view registry remain, and
        // releaseViewLive clears the registry.
        mIsShowPublishingVideo = false;
        mCurrentPlayingVideoStreamID = null;
        mCurrentPlayingVideoUid = null;
        mIsJoinPublish = false;
        mIsPublishingVideo = false;
        // Clearing isRetryLogin together with the handler callbacks stops a pending reLoginRoom
        // retry as well as one scheduled later by a login callback still in flight.
        isRetryLogin = false;

        //移除所有
        mHandler.removeCallbacksAndMessages(null);

        //先预览界面设为空
        stopPreview();
        isPublishing = false;

        //停止获取音量
        stopGetVolume();
        stopPublishing();
        setPreviewView(null);
        // 关闭麦克风耳返功能
        enableLoopback(false);

        setZegoLivePublisherCallback(null);
        setZegoLivePlayerCallback(null);
        setZegoRoomCallback(null);
        setZegoDeviceEventCallback(null);

        // trtcEnd leaves the TRTC room only for an anchor, a "qq" viewer or a user on the mic.
        trtcEnd();

        apiLogoutRoom();
        RoomController.getInstance().setExistZegoRoom(false);// 退出当前直播间，置为false
        Log.w(TAG, "logoutRoom");
    }

    /**
     * 释放所有流和view
     */
    public void releaseViewLive() {
        // Stops and frees every registered surface before emptying the registry; after this,
        // lookups find nothing until initViews runs again.
        stopAllStream();
        mListViewLive.clear();
    }

    /**
     * 按当前屏幕旋转设置App期望显示的方向
     */
    private void setAppOrientation() {
        Activity activity = mActivity;
        if (activity == null) {
            return;
        }

        // Passes the display's current Surface.ROTATION_* value to the engine before a mic
        // publish.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        setAppOrientation(rotation);
    }

    /**
     * 加麦
     */
    public void joinLive() {
        // An audience member joins the mic in this order: orientation, audio-only publish setup,
        // engine publish, then the TRTC mic join. If the user was not yet publishing and a remote
        // video was selected, that video is rebound into the small play view through the engine.
        setAppOrientation();

        publishStreamJoinLive();

        startPublishing();

        // The check reads mIsJoinPublish before it is set true below, so this rebind happens only
        // on the first join.
        if (!mIsJoinPublish && (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || !TextUtils.isEmpty(mCurrentPlayingVideoUid))) {
            String playStreamID = mCurrentPlayingVideoStreamID;
            String playViewUid = mCurrentPlayingVideoUid;

            ViewLive vlSmallViewPlay = getVlSmallViewPlay();
            if (vlSmallViewPlay != null) {
                showSmallViewPlay();
                vlSmallViewPlay.setUid(playViewUid);
                vlSmallViewPlay.setStreamID(playStreamID);
                vlSmallViewPlay.setPlayView(true);
                updatePlayView(playStreamID, vlSmallViewPlay);
                muteRemoteVideoStream(playViewUid, false);
                setupRemoteVideo(vlSmallViewPlay, playViewUid, playStreamID, true, mIsJoinPublish);
                activateVideoPlayStream(playStreamID, true);
            }
        }

        mIsJoinPublish = true;

        // trtcUpMic runs last, after mIsJoinPublish is true. In the non-"qq" case under the TRTC
        // api type, it frees all registered views except the PK view and enters TRTC as anchor.
        trtcUpMic();
    }

    public void disJoinLive() {
        // Leaves the mic only on the TRTC side; it neither stops engine publishing nor clears
        // mIsJoinPublish, which rePlay clears.
        trtcDownMic();
    }

    /**
     * 重新播流
     */
    public void rePlay() {
        // Replays every counted stream from scratch after leaving the mic. When getEndTalkCdn
        // returns "0", it only clears mIsJoinPublish and keeps the current playback.
        mIsJoinPublish = false;
        if (String.valueOf(0).equals(PreferenceManager.getInstance().getEndTalkCdn())) {
            return;
        }

        // Iterates over a copy because rePlayStop removes keys and startPlay adds them back, which
        // would be a structural change to the map being iterated.
        HashMap<String, Integer> streamPlayLogMap = new HashMap<>(mStreamPlayLogMap);
        Iterator iterator = streamPlayLogMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String streamID = (String) entry.getKey();
            rePlayStop(streamID);
            startPlay(streamID);
            Log.e(TAG, "rePlay: streamID: " + streamID);
        }
    }

    private void rePlayStop(String streamID) {
        // Unlike stopPlay, this shows no loading view for the anchor, since the stream is
        // restarted right away.
        if (!TextUtils.isEmpty(streamID)) {
            Log.e(TAG, "rePlayStop: streamID: " + streamID);
            releaseLiveView(streamID);
            stopPlayingStream(streamID);
            mStreamPlayLogMap.remove(streamID);
        }
    }

    /**
     * 切换麦克风模式
     */
    public void switchMicMod() {
        // Only with a non-zero publish flag is the publish torn down and restarted in join-publish
        // mode.
        if (mPublishFlag == 0) {
            return;
        }
        stopPublish();

        setAppOrientation();

        publishStreamJoinPublish();
        startPublishing();
    }

    /**
     * 停止主播画面和本地预览
     */
    public void switchToHiLive() {
        // Stops the anchor's remote view and the local preview, frees views with the anchor uid
        // and clears the preview target, before party seats take over.
        trtcStopRemoteView(getHostUid());
        trtcStopLocalPreview();
        releaseLiveViewByUid(getHostUid());
        setPreviewView(null);
    }

    /**
     * 派对模式显示主播画面
     */
    public void showHiLiveAnchorVideo() {
        // Sets up the anchor's own video on the party anchor seat, with an engine front-camera
        // preview plus a TRTC local preview on the seat's view. Only the helper is null-checked;
        // the presenter and widget chain must exist.
        BaseRoomHelper roomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (roomHelper != null) {
            HiLiveSudokuSeatView seats = roomHelper.getLiveRoomPresenter().getWidgetsHelper().getHiliveSeats();
            seats.setVisibility(View.VISIBLE);
            HiLiveSeatView anchorSeat = seats.initAnchor(getHostUid(), mPublishStreamID);
            Log.w(TAG, "showHiLiveAnchorVideo : prepare publishing(" + mPublishStreamID + ")");

            enableTrafficControl(3, true);

            setFrontCam(true);//前置摄像头
            enableCamera = true;
            enableCamera(true);// 开启/关闭 推流时的摄像头采集
            setPreviewViewMode(1);//预览视图显示模式
            setPreviewView(anchorSeat.getViewLive());//设置预览views
            startPreview();// 开启预览

            trtcStartLocalPreview(mCameraFacing == 1, anchorSeat.getViewLive());
        }
    }

    /**
     * 切换为视频直播(自己显示在大窗口)
     */
    public void changToLive() {
        // The anchor moves from voice to video. A publish ID is required; the big view is shown
        // with the anchor uid, and the engine and TRTC previews start in it.
        if (TextUtils.isEmpty(mPublishStreamID)) {
            return;
        }
        ViewLive vlBigView = getVlBigView();
        if (vlBigView != null) {
            showBigView();
            vlBigView.setUid(getHostUid());
            vlBigView.setStreamID(mPublishStreamID);
            vlBigView.setPublishView(true);
            Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

            enableTrafficControl(3, true);

            setFrontCam(true);//前置摄像头
            enableCamera = true;
            enableCamera(true);// 开启/关闭 推流时的摄像头采集
            setPreviewViewMode(1);//预览视图显示模式
            setPreviewView(vlBigView);//设置预览views
            startPreview();// 开启预览

            trtcStartLocalPreview(mCameraFacing == 1, vlBigView);
        }
    }

    /**
     * 取消开启视频
     */
    public void cancelToLive() {
        // Undoes changToLive: frees the anchor's views and the publish stream's view and turns the
        // camera and both previews off. It then shows the small play view if a remote video is
        // selected and, if the own camera video is on, sets up the small publish preview again.
        Log.w(TAG, ": 释放 view 停止采集 (" + mPublishStreamID + ")");

        releaseLiveViewByUid(getHostUid());
        releaseLiveView(mPublishStreamID);
        enableCamera = false;
        enableCamera(false);
        stopPreview();
        setPreviewView(null);

        trtcStopLocalPreview();

        if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || !TextUtils.isEmpty(mCurrentPlayingVideoUid)) {//上麦用户播流
            showSmallViewPlay();
        }

        // Restoring the own video needs a publish ID; with none, the method returns here.
        if (mIsPublishingVideo) {
            if (TextUtils.isEmpty(mPublishStreamID)) {
                return;
            }
            ViewLive vlSmallViewPublish = getVlSmallViewPublish();
            if (vlSmallViewPublish != null) {
                vlSmallViewPublish.setStreamID(mPublishStreamID);
                vlSmallViewPublish.setPublishView(true);
                Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

                enableTrafficControl(3, true);

                setFrontCam(true);//前置摄像头
                enableCamera = true;
                enableCamera(true);// 开启/关闭 推流时的摄像头采集
                setPreviewViewMode(1);//预览视图显示模式
                setPreviewView(vlSmallViewPublish);//设置预览views
                startPreview();// 开启预览

                trtcStartLocalPreview(mCameraFacing == 1, vlSmallViewPublish);
            }
            if (mIsShowPublishingVideo) {//正在视频，点聊天
                showSmallViewPublish();
            }
        }
    }

    /**
     * 切换为语音
     */
    public void changeToVoice() {
        // TRTC video stops first. With publish flag 0 the engine publish is not stopped and
        // continues with the camera off and the mic on; otherwise publishing is restarted as a
        // voice publish.
        trtcStopLocalPreview();
        trtcMuteLocalVideo(true);
        releaseLiveViewByUid(getHostUid());
        if (mPublishFlag == 0) {
            handlePublishStop(1, mPublishStreamID);
            enableCamera = false;
            enableCamera(false);// 开启/关闭 推流时的摄像头采集
            enableMic(true);
            stopPreview();// 推流时，结束摄像头采集
            setPreviewView(null);
        } else {
            stopPublish();

            setAppOrientation();

            publishStreamToVoice();
            startPublishing();
        }
    }

    /**
     * Audio-only publish setup: turns the camera off and the mic on and sets flag 0; actual
     * publishing starts in startPublishing.
     */
    private void publishStreamToVoice() {
        //用streamId作为推流id
        setPublishStreamID();
        if (TextUtils.isEmpty(mPublishStreamID)) {
            return;
        }
        setPublishFlagJoinPublish();
        Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

        //若有连麦控制，需要设置带宽
        enableTrafficControl(3, true);

        enableCamera = false;
        enableCamera(false);// 开启/关闭 推流时的摄像头采集
        enableMic(true);// 开启麦克风
    }

    /**
     * Same steps as publishStreamToVoice, used when an audience member joins the mic; video can be
     * added later through startVideo.
     */
    private void publishStreamJoinLive() {
        //用streamId作为推流id
        setPublishStreamID();
        if (TextUtils.isEmpty(mPublishStreamID)) {
            return;
        }
        setPublishFlagJoinPublish();
        Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

        //若有连麦控制，需要设置带宽
        enableTrafficControl(3, true);

        enableCamera = false;
        enableCamera(false);// 开启/关闭 推流时的摄像头采集
        enableMic(true);// 开启麦克风
    }

    /**
     * 推流时获取采集的声音大小 注：请在开播后调用
     *
     * @return 采集声音大小, 取值范围为 [0.0, 1.0]
     */
    public float getCaptureSoundLevel() {
        return apiGetCaptureSoundLevel();
    }

    /**
     * 通过 streamID 获取对应远端流的音浪值
     *
     * @param streamID 传入特定流的 streamID
     * @return [0.0, 1.0]
     * 注：请在开播或者调用 startPlayingStream() 等启动拉流接口后调用
     */
    public float getSoundLevelOfStream(String streamID) {
        return apiGetSoundLevelOfStream(streamID);
    }

    /**
     * 打开/关闭扬声器
     *
     * @param enable true为打开  false为关闭
     */
    public void toggleSpeaker(boolean enable) {
        enableSpeaker(enable);
    }

    /**
     * 打开/关闭麦克风
     *
     * @param enable true为打开  false为关闭
     */
    public void toggleMic(boolean enable) {
        enableMic(enable);
    }

    public void beEndedVideo() {
        // When the anchor stream was the remote video, the selection is cleared, and if the own
        // camera is on the own video becomes the one shown.
        String playStreamID = getHostStreamId();
        if (TextUtils.equals(mCurrentPlayingVideoStreamID, playStreamID)) {
            mCurrentPlayingVideoStreamID = null;
            mCurrentPlayingVideoUid = null;
            if (mIsPublishingVideo) {
                mIsShowPublishingVideo = true;
            }
        }
    }

    /**
     * 上麦观众变为只听声音的观众
     */
    public void changeToLiveAudience() {
        // Returns an on-mic viewer to plain viewing of the anchor. The anchor is unbound and its
        // stream restarted into the big view through the engine and TRTC; the selection is cleared
        // if it pointed at the anchor; any other remote video is rebound; and the own publish view
        // is restored. mIsShowPublishingVideo is saved first and restored at the end.
        boolean preShow = mIsShowPublishingVideo;

        String uid = getHostUid();
        String streamID = getHostStreamId();
        muteRemoteVideoStream(uid, true);
        setupRemoteVideo(null, uid, streamID, false, mIsJoinPublish);

        // Anchor playback is rebuilt only when the anchor's stream ID is known.
        if (!TextUtils.isEmpty(streamID)) {//主播在线
            Log.w(TAG, ": start play host stream(" + streamID + ")");
            releaseLiveView(streamID);
            stopPlayingStream(streamID);

            ViewLive vlBigView = getVlBigView();
            if (vlBigView != null) {
                vlBigView.setVisibility(View.VISIBLE);
                vlBigView.setUid(uid);
                vlBigView.setStreamID(streamID);
                vlBigView.setPlayView(true);
                startPlayingStream(streamID, vlBigView.getTextureView());
                activateAudioPlayStream(streamID, true);
                activateVideoPlayStream(streamID, true);
                setViewMode(1, streamID);

                muteRemoteVideoStream(uid, false);
                setupRemoteVideo(vlBigView, uid, streamID, false, mIsJoinPublish);
                handlePlaySucc(streamID);

                if (mTrtcIsUpMic) {
                    trtcStopRemoteView(getHostUid());
                    trtcStartRemoteView(getHostUid(), vlBigView);
                } else {
                    if (isPlayTypeQQ()) {
                        trtcStopRemoteView(getHostUid());
                        trtcStartRemoteView(getHostUid(), vlBigView);
                    } else {
                        trtcStopPlayCDNStream(getHostUid(), streamID);
                        trtcStartPlayCDNStream(getHostUid(), streamID, vlBigView);
                    }
                }
            }
        }

        if (TextUtils.equals(mCurrentPlayingVideoStreamID, streamID)) {
            mCurrentPlayingVideoStreamID = null;
            mCurrentPlayingVideoUid = null;
            if (mIsPublishingVideo) {
                mIsShowPublishingVideo = true;
            }
        }

        if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || !TextUtils.isEmpty(mCurrentPlayingVideoUid)) {//用户播流
            switchVideoPlay(mCurrentPlayingVideoUid, mCurrentPlayingVideoStreamID, true);
        }

        if (preShow && mIsPublishingVideo) {//正在视频，点聊天
            ViewLive vlSmallViewPublish = getVlSmallViewPublish();
            if (vlSmallViewPublish != null) {
                showSmallViewPublish();
                vlSmallViewPublish.setStreamID(mPublishStreamID);
                vlSmallViewPublish.setPublishView(true);
                setPreviewView(vlSmallViewPublish);
            }
        }

        mIsShowPublishingVideo = preShow;
    }

    public void voiceToLiveConfirm() {
        // For an anchor, rebinds any selected remote video, then marks the own video as off.
        if ("anchor".equals(roomRole)) {//当前主播正在直播
            if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || !TextUtils.isEmpty(mCurrentPlayingVideoUid)) {
                switchVideoPlay(mCurrentPlayingVideoUid, mCurrentPlayingVideoStreamID, true);
            }

            mIsPublishingVideo = false;
            mIsShowPublishingVideo = false;
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        // With wtEnabled the WT controller switches the camera and mCameraFacing is left
        // unchanged. Otherwise the value flips between 0 and 1, and any other value does nothing.
        if (wtEnabled) {
            // 切换美摄摄像头
            WTCameraController.getInstance().switchCamera();
        } else {
            // 切换摄像头
            switch (mCameraFacing) {
                case 0://后置
                    setFrontCam(true);
                    mCameraFacing = 1;
                    break;
                case 1://前置
                    setFrontCam(false);
                    mCameraFacing = 0;
                    break;
            }
        }
    }

    /**
     * 摄像头从后台唤醒
     */
    public void resumeCamera() {
        // Resumes only after a pause while the camera was wanted. The preview target is the
        // registered view holding the anchor stream ID; if no view holds it, the previous target
        // stays.
        if (enableCamera && cameraPause) {
            ViewLive vl = getViewLiveByStreamID(getHostStreamId());
            if (vl != null) {
                setPreviewView(vl);
            }

            enableCamera(true);
            startPreview();
            cameraPause = false;
        }
    }

    /**
     * 暂停摄像头
     */
    public void pauseCamera() {
        // Records the pause only when capture was on, so a later resume does not start a camera
        // that was off.
        if (enableCamera) {
            cameraPause = true;
            stopPreview();
            enableCamera(false);
        }
    }

    /**
     * 设置播放音量
     */
    public void setPlayVolume(int volume, String streamID) {
        // Empty stream IDs are ignored.
        if (TextUtils.isEmpty(streamID)) {
            return;
        }
        apiSetPlayVolume(volume, streamID);
    }

    /**
     * 获取自己推流的viewLive
     */
    private ViewLive getPublishViewLive() {
        // Returns the first registered view flagged as publishing, or null.
        ViewLive vl = null;
        for (ViewLive viewLive : mListViewLive) {
            if (viewLive.isPublishView()) {
                vl = viewLive;
                break;
            }
        }
        return vl;
    }

    /**
     * 回到前台时重新设置本地预览
     */
    public void onResume() {
        // Restarts engine and TRTC previews on the user's own publish view. The TRTC preview is
        // started with the facing that mCameraFacing holds.
        ViewLive vl = getPublishViewLive();
        // Engine and TRTC previews are both stopped before rebinding, so both restart on the same
        // view. Nothing happens if no registered view is a publish view.
        if (vl != null) {
            stopPreview();
            enableCamera(false);

            trtcStopLocalPreview();

            setPreviewView(vl);
            enableCamera(true);
            startPreview();

            trtcStartLocalPreview(mCameraFacing == 1, vl);
        }
    }

    /**
     * 更改推流内容为视频
     */
    public void startVideo() {
        // Adds camera video to an existing publish; mPublishStreamID is required. It shows the
        // small publish view, starts the engine and TRTC previews, unmutes local TRTC video, and
        // marks the own video as on and shown.
        if (TextUtils.isEmpty(mPublishStreamID)) {
            Log.w(TAG, "startVideo: 推流流id : mPublishStreamID = " + mPublishStreamID);
            return;
        }
        ViewLive vlSmallViewPublish = getVlSmallViewPublish();
        if (vlSmallViewPublish != null) {
            showSmallViewPublish();
            vlSmallViewPublish.setStreamID(mPublishStreamID);
            vlSmallViewPublish.setPublishView(true);
            Log.w(TAG, "startVideo: prepare publishing(" + mPublishStreamID + ")");

            enableTrafficControl(3, true);

            setFrontCam(true);//前置摄像头
            enableCamera = true;
            enableCamera(true);// 开启/关闭 推流时的摄像头采集
            setPreviewView(vlSmallViewPublish);//设置预览views
            setPreviewViewMode(1);//预览视图显示模式
            startPreview();// 开启预览

            trtcStartLocalPreview(mCameraFacing == 1, vlSmallViewPublish);
            trtcMuteLocalVideo(false);
            mIsPublishingVideo = true;
            mIsShowPublishingVideo = true;
        }
    }

    /**
     * 更改推流内容为视频
     * position  麦位
     */
    public void startHiLiveVideo(int position) {
        // Party counterpart of startVideo: the seat at the given position creates the video view
        // for the publish stream. The helper chain is not null-checked.
        if (TextUtils.isEmpty(mPublishStreamID)) {
            Log.w(TAG, "startVideo: 推流流id : mPublishStreamID = " + mPublishStreamID);
            return;
        }
        HiLiveSudokuSeatView seatView = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getHiliveSeats();
        if (seatView != null) {
            ViewLive vlVideo = seatView.startVideo(position, mPublishStreamID);
            Log.w(TAG, "startVideo: prepare publishing(" + mPublishStreamID + ")");

            enableTrafficControl(3, true);

            setFrontCam(true);//前置摄像头
            enableCamera = true;
            enableCamera(true);// 开启/关闭 推流时的摄像头采集
            setPreviewView(vlVideo);//设置预览views
            setPreviewViewMode(1);//预览视图显示模式
            startPreview();// 开启预览

            trtcStartLocalPreview(mCameraFacing == 1, vlVideo);
            trtcMuteLocalVideo(false);
            mIsPublishingVideo = true;
            mIsShowPublishingVideo = true;
        }
    }

    /**
     * 切麦后，重新预览视图
     */
    public void audienceChangeSeatRePreview(HiLiveSeatView seatView) {
        // After a seat change, the seat gets the publish stream and becomes the engine and TRTC
        // preview target, and local TRTC video is unmuted.
        seatView.setPushView(mPublishStreamID);
        ViewLive viewLive = seatView.getViewLive();
        setPreviewView(viewLive);//设置预览views
        setPreviewViewMode(1);//预览视图显示模式
        startPreview();// 开启预览

        trtcStartLocalPreview(mCameraFacing == 1, viewLive);
        trtcMuteLocalVideo(false);
    }

    /**
     * 释放摄像头
     */
    public void endVideo() {
        // Stops the own camera video. It frees views with the own uid and the publish stream,
        // turns capture and both previews off, mutes local TRTC video, clears the video flags,
        // rebinds any selected remote video and, for an anchor, switches the anchor seat to
        // voice-only.
        Log.w(TAG, "endVideo: 释放 view 停止采集 (" + mPublishStreamID + ")");

        releaseLiveViewByUid(String.valueOf(PreferenceManager.getInstance().getUserId()));
        releaseLiveView(mPublishStreamID);
        enableCamera = false;
        enableCamera(false);// 开启/关闭 推流时的摄像头采集
        stopPreview();// 推流时，结束摄像头采集

        trtcStopLocalPreview();
        trtcMuteLocalVideo(true);
        setPreviewView(null);

        mIsPublishingVideo = false;
        mIsShowPublishingVideo = false;

        if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID) || !TextUtils.isEmpty(mCurrentPlayingVideoUid)) {//用户播流
            switchVideoPlay(mCurrentPlayingVideoUid, mCurrentPlayingVideoStreamID, true);
        }
        if ("anchor".equals(roomRole)) {
            RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getHiliveSeats().getAnchorSeat().showVoiceOnlyView();
        }
    }

    /**
     * 显示背后的view live
     */
    public void showBackViewLive() {
        showSmallViewPublish();
    }

    /**
     * 设置拉流的视频流
     */
    public void activateVideoPlayStream(String streamId, boolean active) {
        // Empty stream IDs are ignored.
        if (TextUtils.isEmpty(streamId)) {
            return;
        }
        apiActivateVideoPlayStream(streamId, active);
    }

    /**
     * 切换播放的视频
     * uidNew    流新的uid
     * streamIdNew  流新的streamId
     */
    public void switchVideoPlay(String uidNew, String streamIdNew, boolean retainAudio) {
        // Moves remote video to a new user; nothing happens when both uid and stream ID are empty.
        // With retainAudio, the previous remote video loses its view but keeps its audio, and the
        // new user's video goes to the small play view; without it, the named user is reduced to
        // audio only. mIsJoinPublish picks the publisher or the pure-viewer sequence of engine
        // calls, and each part repeats the in-room versus CDN choice.
        Log.w(TAG, "switchVideoPlay: uidNew = " + uidNew + " streamIdNew = " + streamIdNew);
        if (TextUtils.isEmpty(uidNew) && TextUtils.isEmpty(streamIdNew)) {
            return;
        }

        if (mIsJoinPublish) {
            if (retainAudio) {
                String playStreamID = mCurrentPlayingVideoStreamID;
                String playViewUid = mCurrentPlayingVideoUid;
                //上麦观众流不存在用主播流
                if (TextUtils.isEmpty(playViewUid)) {
                    // With no uid for the previous video, the anchor uid is used when unbinding
                    // it.
                    playViewUid = getHostUid();
                }
                // The previous video is unbound only when its stream ID is known. Off the mic with
                // a non-"qq" play type, its CDN play is restarted with no view, which keeps its
                // audio.
                if (!TextUtils.isEmpty(playStreamID)) {
                    updatePlayView(playStreamID, null);
                    muteRemoteVideoStream(playViewUid, true);
                    setupRemoteVideo(null, playViewUid, playStreamID, false, mIsJoinPublish);
                    releaseLiveView(playStreamID);
                    activateVideoPlayStream(playStreamID, false);

                    if (mTrtcIsUpMic) {
                        trtcStopRemoteView(playViewUid);
                        releaseLiveViewByUid(playViewUid);
                    } else {
                        if (isPlayTypeQQ()) {
                            trtcStopRemoteView(playViewUid);
                            releaseLiveViewByUid(playViewUid);
                        } else {
                            trtcStopPlayCDNStream(playViewUid, playStreamID);
                            trtcStartPlayCDNStream(playViewUid, playStreamID, null);
                        }
                    }
                }

                // When the prefix flag is not "0", the new stream is stopped and then restarted on
                // the small view's texture; with "0" it is only rebound through updatePlayView.
                if (!TextUtils.equals("0", zego_enable_prefix)) {
                    stopPlayingStream(streamIdNew);
                }
                ViewLive vlSmallViewPlay = getVlSmallViewPlay();
                if (vlSmallViewPlay != null) {
                    showSmallViewPlay();
                    vlSmallViewPlay.setUid(uidNew);
                    vlSmallViewPlay.setStreamID(streamIdNew);
                    vlSmallViewPlay.setPlayView(true);
                    if (TextUtils.equals("0", zego_enable_prefix)) {
                        updatePlayView(streamIdNew, vlSmallViewPlay);
                    } else {
                        startPlayingStream(streamIdNew, vlSmallViewPlay.getTextureView());
                    }
                    activateAudioPlayStream(streamIdNew, true);
                    activateVideoPlayStream(streamIdNew, true);
                    muteRemoteVideoStream(uidNew, false);
                    setupRemoteVideo(vlSmallViewPlay, uidNew, streamIdNew, true, mIsJoinPublish);

                    if (mTrtcIsUpMic) {
                        trtcStopRemoteView(uidNew);
                        trtcStartRemoteView(uidNew, vlSmallViewPlay);
                    } else {
                        if (isPlayTypeQQ()) {
                            trtcStopRemoteView(uidNew);
                            trtcStartRemoteView(uidNew, vlSmallViewPlay);
                        } else {
                            trtcStopPlayCDNStream(uidNew, streamIdNew);
                            trtcStartPlayCDNStream(uidNew, streamIdNew, vlSmallViewPlay);
                        }
                    }

                    // The selection is stored only when the small play view exists, and the
                    // publish view stops being the one shown.
                    mCurrentPlayingVideoStreamID = streamIdNew;
                    mCurrentPlayingVideoUid = uidNew;
                    mIsShowPublishingVideo = false;
                }
            } else {//上麦观众
                // Publisher without retainAudio: the own video is restarted first, then the named
                // user's video is unbound and its view freed; under CDN play that user keeps
                // playing with no view.
                if (mIsPublishingVideo) {
                    startVideo();
                }

                updatePlayView(streamIdNew, null);
                muteRemoteVideoStream(uidNew, true);
                setupRemoteVideo(null, uidNew, streamIdNew, false, mIsJoinPublish);
                activateVideoPlayStream(streamIdNew, false);

                releaseLiveView(streamIdNew);
                if (mTrtcIsUpMic) {
                    trtcStopRemoteView(uidNew);
                    releaseLiveViewByUid(uidNew);
                } else {
                    if (isPlayTypeQQ()) {
                        trtcStopRemoteView(uidNew);
                        releaseLiveViewByUid(uidNew);
                    } else {
                        trtcStopPlayCDNStream(uidNew, streamIdNew);
                        trtcStartPlayCDNStream(uidNew, streamIdNew, null);
                    }
                }

                mCurrentPlayingVideoStreamID = null;
                mCurrentPlayingVideoUid = null;
            }
        } else {
            // Pure-viewer path: the previous video is stopped and restarted with
            // live_audio_suffix, so only its audio keeps playing.
            if (retainAudio) {
                String playStreamID = mCurrentPlayingVideoStreamID;
                String playViewUid = mCurrentPlayingVideoUid;
                //上麦观众流不存在用主播流
                if (TextUtils.isEmpty(playViewUid)) {
                    playViewUid = getHostUid();
                }
                if (!TextUtils.isEmpty(playStreamID)) {
                    updatePlayView(playStreamID, null);
                    muteRemoteVideoStream(playViewUid, true);
                    setupRemoteVideo(null, playViewUid, playStreamID, false, mIsJoinPublish);
                    releaseLiveView(playStreamID);
                    stopPlayingStream(playStreamID);
                    startPlayingStream(playStreamID, null, live_audio_suffix);//只拉取声音
                    if (mTrtcIsUpMic) {
                        trtcStopRemoteView(playViewUid);
                        releaseLiveViewByUid(playViewUid);
                    } else {
                        if (isPlayTypeQQ()) {
                            trtcStopRemoteView(playViewUid);
                            releaseLiveViewByUid(playViewUid);
                        } else {
                            trtcStopPlayCDNStream(playViewUid, playStreamID);
                            trtcStartPlayCDNStream(playViewUid, playStreamID, null);
                        }
                    }
                }
                // The new stream is stopped before it is restarted on the small view's texture.
                stopPlayingStream(streamIdNew);

                ViewLive vlSmallViewPlay = getVlSmallViewPlay();
                if (vlSmallViewPlay != null) {
                    showSmallViewPlay();
                    vlSmallViewPlay.setUid(uidNew);
                    vlSmallViewPlay.setStreamID(streamIdNew);
                    vlSmallViewPlay.setPlayView(true);
                    startPlayingStream(streamIdNew, vlSmallViewPlay.getTextureView());

                    activateAudioPlayStream(streamIdNew, true);
                    activateVideoPlayStream(streamIdNew, true);
                    setViewMode(1, streamIdNew);

                    muteRemoteVideoStream(uidNew, false);
                    setupRemoteVideo(vlSmallViewPlay, uidNew, streamIdNew, true, mIsJoinPublish);

                    if (mTrtcIsUpMic) {
                        trtcStopRemoteView(uidNew);
                        trtcStartRemoteView(uidNew, vlSmallViewPlay);
                    } else {
                        if (isPlayTypeQQ()) {
                            trtcStopRemoteView(uidNew);
                            trtcStartRemoteView(uidNew, vlSmallViewPlay);
                        } else {
                            trtcStopPlayCDNStream(uidNew, streamIdNew);
                            trtcStartPlayCDNStream(uidNew, streamIdNew, vlSmallViewPlay);
                        }
                    }
                    mCurrentPlayingVideoStreamID = streamIdNew;
                    mCurrentPlayingVideoUid = uidNew;
                }
            } else {
                // Pure viewer without retainAudio: the named user is restarted as audio only, and
                // the selection is cleared.
                releaseLiveView(streamIdNew);
                stopPlayingStream(streamIdNew);
                startPlayingStream(streamIdNew, null, live_audio_suffix);//只拉取声音
                muteRemoteVideoStream(uidNew, true);
                setupRemoteVideo(null, uidNew, streamIdNew, false, mIsJoinPublish);

                if (mTrtcIsUpMic) {
                    trtcStopRemoteView(uidNew);
                    releaseLiveViewByUid(uidNew);
                } else {
                    if (isPlayTypeQQ()) {
                        trtcStopRemoteView(uidNew);
                        releaseLiveViewByUid(uidNew);
                    } else {
                        trtcStopPlayCDNStream(uidNew, streamIdNew);
                        trtcStartPlayCDNStream(uidNew, streamIdNew, null);
                    }
                }

                mCurrentPlayingVideoStreamID = null;
                mCurrentPlayingVideoUid = null;
            }
        }
    }

    /**
     * 播放派对流
     */
    public void playHiliveVideo(ViewLive viewLive, TalkUserList.SeatData seat) {
        // Plays one occupied party seat into the given view through the engine and TRTC. The uid
        // is the seat's numeric uid as a string, and the TRTC remote view is used whatever the
        // play type.
        viewLive.setUid(String.valueOf(seat.getUid()));
        viewLive.setStreamID(seat.getStream_id());
        viewLive.setPlayView(true);
        viewLive.setVisibility(View.VISIBLE);
        if (TextUtils.equals("0", zego_enable_prefix)) {
            updatePlayView(seat.getStream_id(), viewLive);
        } else {
            startPlayingStream(seat.getStream_id(), viewLive.getTextureView());
        }
        activateAudioPlayStream(seat.getStream_id(), true);
        activateVideoPlayStream(seat.getStream_id(), true);
        muteRemoteVideoStream(String.valueOf(seat.getUid()), false);
        setupRemoteVideo(viewLive, String.valueOf(seat.getUid()), seat.getStream_id(), true, mIsJoinPublish);

        trtcStopRemoteView(String.valueOf(seat.getUid()));
        trtcStartRemoteView(String.valueOf(seat.getUid()), viewLive);
    }

    public void stopHiliveVideo(String uid, String streamId) {
        // Stops the engine play, mutes the user's video and stops the TRTC remote view; the user's
        // audio mute is not touched.
        stopPlayingStream(streamId);

        muteRemoteVideoStream(uid, true);

        trtcStopRemoteView(uid);
    }

    private void setPreviewView(ViewLive vl) {
        // A null view clears the engine preview target, as stopPublish, logoutRoom and endVideo
        // do.
        RoomApiManager.setPreviewView(vl);
    }

    private void updatePlayView(String streamID, ViewLive vl) {
        // Every rebind also resets the stream's view mode to 1.
        RoomApiManager.updatePlayView(streamID, vl);
        setViewMode(1, streamID);
    }

    /**
     * 设置播流窗口显示模式 --填充/适应
     *
     * @param viewMode 显示模式
     * @param streamID streamID 设置哪条流
     */
    private void setViewMode(int viewMode, String streamID) {
        RoomApiManager.setViewMode(viewMode, streamID);
    }

    private void apiLogoutRoom() {
        RoomApiManager.logoutRoom();
    }

    /**
     * 若有连麦控制，需要设置带宽
     */
    private void enableTrafficControl(int trafficControlBitrate, boolean videoCaptureStage) {
        RoomApiManager.enableTrafficControl(trafficControlBitrate, videoCaptureStage);
    }

    private void setFrontCam(boolean isFrontCam) {
        RoomApiManager.setFrontCam(isFrontCam);
    }

    public void enableCamera(boolean enable) {
        RoomApiManager.enableCamera(enable);
    }

    /**
     * 开启/关闭麦克风
     *
     * @param enable true:开启，false:关闭
     */
    private void enableMic(boolean enable) {
        RoomApiManager.enableMic(enable);
    }

    /**
     * 设置预览视图显示模式
     *
     * @param viewMode mode 填充/适应
     */
    private void setPreviewViewMode(int viewMode) {
        RoomApiManager.setPreviewViewMode(viewMode);
    }

    /**
     * 开启预览
     */
    private void startPreview() {
        RoomApiManager.startPreview();
    }

    /**
     * 停止预览
     */
    public void stopPreview() {
        RoomApiManager.stopPreview();
    }

    /**
     * 启用回声消除功能
     *
     * @param enable true:启用回声消除，false:不启用
     */
    private void enableAEC(boolean enable) {
        RoomApiManager.enableAEC(enable);
    }

    /**
     * 开始推流
     *
     * @param title 流附加信息
     * @param flag  属性集合标记
     */
    private boolean startPublishing(final String streamID, final String title, final int flag) {
        return RoomApiManager.startPublishing(streamID, title, flag);
    }

    /**
     * 更新推流扩展信息
     */
    private void updateStreamExtraInfo(String json) {
        RoomApiManager.updateStreamExtraInfo(json);
    }

    /**
     * 停止拉流
     */
    private void stopPlayingStream(final String streamID) {
        RoomApiManager.stopPlayingStream(streamID);
    }

    /**
     * 拉流--从CDN
     */
    private boolean startPlayingStreamFromCDN(final String streamID, final View view) {
        // The play wrappers all pass the current mIsJoinPublish, so the same call depends on the
        // publish state at the moment it is made.
        return RoomApiManager.startPlayingStreamFromCDN(streamID, view, mIsJoinPublish);
    }

    /**
     * 拉流
     */
    private boolean startPlayingStream(final String streamID, final View view) {
        return RoomApiManager.startPlayingStream(streamID, view, mIsJoinPublish);
    }

    /**
     * 连麦拉音频流
     */
    private boolean startPlayingStream(final String streamID, final View view, String params) {
        return RoomApiManager.startPlayingStream(streamID, view, mIsJoinPublish, params);
    }

    /**
     * 拉流时开启/关闭音频流
     */
    private void activateAudioPlayStream(String streamID, boolean enable) {
        RoomApiManager.activateAudioPlayStream(streamID, enable);
    }

    /**
     * 停止推流
     */
    private void stopPublishing() {
        RoomApiManager.stopPublishing();
    }

    /**
     * 开启/关闭 麦克风耳返功能
     *
     * @param enable true:开启监听 false:关闭监听
     */
    private void enableLoopback(boolean enable) {
        RoomApiManager.enableLoopback(enable);
    }

    /**
     * 设置App期望显示的方向
     */
    private void setAppOrientation(int rotation) {
        RoomApiManager.setAppOrientation(rotation);
    }

    /**
     * 推流时获取采集的声音大小 注：请在开播后调用
     */
    private float apiGetCaptureSoundLevel() {
        return RoomApiManager.getCaptureSoundLevel();
    }

    /**
     * 通过 streamID 获取对应远端流的音浪值
     */
    private float apiGetSoundLevelOfStream(String streamID) {
        return RoomApiManager.getSoundLevelOfStream(streamID);
    }

    /**
     * 打开/关闭扬声器
     *
     * @param enabled true为打开  false为关闭
     */
    private void enableSpeaker(boolean enabled) {
        RoomApiManager.enableSpeaker(enabled);
    }

    /**
     * 设置指定流的播放音量
     */
    private void apiSetPlayVolume(int volume, String streamID) {
        RoomApiManager.setPlayVolume(volume, streamID);
    }

    /**
     * 设置视频拉流
     *
     * @param active   true：开启视频拉流  false：取消视频拉流
     */
    private void apiActivateVideoPlayStream(String streamId, boolean active) {
        RoomApiManager.activateVideoPlayStream(streamId, active);
    }

    private void setZegoLivePublisherCallback(final IZegoLivePublisherCallback callback) {
        RoomApiManager.setZegoLivePublisherCallback(callback);
    }

    private void setZegoLivePlayerCallback(final IZegoLivePlayerCallback callback) {
        RoomApiManager.setZegoLivePlayerCallback(callback);
    }

    private void setZegoRoomCallback(final IZegoRoomCallback callback) {
        RoomApiManager.setZegoRoomCallback(callback);
    }

    private void setZegoDeviceEventCallback(final IZegoDeviceEventCallback callback) {
        RoomApiManager.setZegoDeviceEventCallback(callback);
    }

    private boolean loginRoom(final int uid, final String roomID, final int role, final IZegoLoginCompletionCallback callback) {
        return RoomApiManager.loginRoom(uid, roomID, role, callback);
    }

    private boolean isMediaServerNetWorkError(int errorCode) {
        return RoomApiManager.isMediaServerNetWorkError(errorCode);
    }

    private boolean isReqFrequencyLimitError(int errorCode) {
        return RoomApiManager.isReqFrequencyLimitError(errorCode);
    }

    private void initAgoraEngine() {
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

    private void enableAudioVolumeIndication(int interval, int smooth) {
        RoomApiManager.enableAudioVolumeIndication(interval, smooth);
    }

    private void setClientRole(int role) {
        RoomApiManager.setClientRole(role);
    }

    /**
     * 静音/取消静音指定用户的音频
     */
    public void muteRemoteAudioStream(String uid, boolean mute) {
        RoomApiManager.muteRemoteAudioStream(uid, mute);
    }

    /**
     * 停止/恢复接收指定用户的视频
     */
    private void muteRemoteVideoStream(String uid, boolean mute) {
        RoomApiManager.muteRemoteVideoStream(uid, mute);
    }

    /**
     * 设置播放流
     *
     * @param viewLive     预览试图
     * @param uid          用户id
     * @param isTop        成为第一播放员
     */
    private int setupRemoteVideo(ViewLive viewLive, String uid, String streamId, boolean isTop, boolean isConcatMic) {
        // The engine receives the full play name, prefix + stream ID + suffix: prefix "p/", ID
        // "42" and suffix ".s" give "p/42.s". onUserOffline passes an empty ID, which gives prefix
        // + suffix.
        return RoomApiManager.setupRemoteVideo(viewLive, uid, live_play_prefix + streamId + live_play_suffix, isTop, isConcatMic);
    }

    private void joinChannel(String token, int uid) {
        RoomApiManager.joinChannel(token, uid);
    }

    private void setIRtcEngineEventHandler() {
        // Registers engine callbacks. Joins go to onUserJoined on the UI thread, offline users go
        // to onUserOffline on the callback thread, the anchor's first frame ends loading, and
        // volume reports go to the room helper one speaker at a time.
        RoomApiManager.setIRtcEngineEventHandler(new IRtcEngineEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                super.onJoinChannelSuccess(channel, uid, elapsed);
                Log.w(TAG, "onJoinChannelSuccess: channel: " + channel +
                        " uid: " + uid + " elapsed: " + elapsed);
            }

            @Override
            public void onUserJoined(final int uid, int elapsed) {
                super.onUserJoined(uid, elapsed);
                Log.w(TAG, "onUserJoined: uid: " + uid +
                        " elapsed: " + elapsed);
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        RoomManager.this.onUserJoined(String.valueOf(uid));
                    }
                });
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                super.onUserOffline(uid, reason);
                Log.w(TAG, "onUserOffline: uid: " + uid +
                        " reason: " + reason);
                // Called on the callback thread; releaseLiveViewByUid posts setFree to the UI
                // thread itself when an activity is set.
                RoomManager.this.onUserOffline(String.valueOf(uid));
            }

            @Override
            public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
                super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
                Log.w(TAG, "onFirstRemoteVideoFrame: uid: " + uid +
                        " width: " + width +
                        " height: " + height +
                        " elapsed: " + elapsed);
                if (TextUtils.equals(String.valueOf(uid), getHostUid())) {
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                            if (helper != null) {
                                LiveRoomPresenter mPresenter = helper.getLiveRoomPresenter();
                                if (null != mPresenter && null != helper.getLiveRoomFragment()
                                        && helper.getLiveRoomFragment().getOnActivityCreated()) {//LiveRoomFragment已创建
                                    WidgetsHelper mWidgetsHelper = mPresenter.getWidgetsHelper();
                                    if (mWidgetsHelper != null) {
                                        mWidgetsHelper.loadingFinish();
                                    }
                                }
                            }
                        }
                    });

                }
            }

            @Override
            public void onAudioVolumeIndication(final AudioVolumeInfo[] speakers, final int totalVolume) {
                super.onAudioVolumeIndication(speakers, totalVolume);
                for (final AudioVolumeInfo info : speakers) {
                    final int uid = info.uid;
                    final int volume = info.volume;
                    Log.w(TAG, "onAudioVolumeIndication: uid: " + uid +
                            " volume: " + volume + " totalVolume: " + totalVolume + " speakers length: " + speakers.length);
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A reported uid of 0 is mapped to the current user's own id.
                            String userId = uid == 0 ? String.valueOf(PreferenceManager.getInstance().getUserId()) : String.valueOf(uid);
                            RoomManager.this.updateAudioVolumeIndication(userId, volume);
                        }
                    });
                }
            }
        });
    }

    /**
     * 判断uid是否存在
     */
    private boolean isUidExisted(String uid) {
        // An empty uid counts as existing.
        if (TextUtils.isEmpty(uid)) {
            return true;
        }
        boolean existed = false;
        for (ViewLive vl : mListViewLive) {
            if (TextUtils.equals(uid, vl.getUid())) {
                existed = true;
                break;
            }
        }
        return existed;
    }

    /**
     * 按uid释放liveview
     */
    public void releaseLiveViewByUid(String uid) {
        // Frees every registered view whose uid matches, on the UI thread when possible; freed
        // views stay registered.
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

    private void onUserJoined(String uid) {
        // Rebinds a joined user. A stale view with the same uid is freed and the user's video
        // muted; in live rooms only the anchor is then unmuted and bound into the big view, using
        // the anchor stream name.
        if (TextUtils.isEmpty(uid)) {
            Log.e(TAG, "onUserJoined empty: " + uid);
            return;
        }
        if (isUidExisted(uid)) {
            Log.e(TAG, "onUserJoined 已存在 uid: " + uid);
            showToast("onUserJoined 已存在 uid: " + uid);
            releaseLiveViewByUid(uid);
        }
        muteRemoteVideoStream(uid, true);

        Log.e(TAG, ": onUserJoined uid(" + uid + ")");

        if ("live".equals(roomType)) {
            if (TextUtils.equals(uid, getHostUid())) {
                ViewLive vlBigView = getVlBigView();
                if (vlBigView != null) {
                    vlBigView.setVisibility(View.VISIBLE);
                    vlBigView.setUid(uid);
                    vlBigView.setPlayView(true);
                    muteRemoteVideoStream(uid, false);
                    setupRemoteVideo(vlBigView, uid, getHostStreamId(), false, mIsJoinPublish);
                }
            }
        }
    }

    /**
     * 主播离线
     */
    private void onAnchorOffline() {
        // Shown when the anchor leaves the TRTC room. It needs the live fragment to be created;
        // otherwise nothing happens.
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            LiveRoomPresenter mPresenter = helper.getLiveRoomPresenter();
            if (null != mPresenter && null != helper.getLiveRoomFragment()
                    && helper.getLiveRoomFragment().getOnActivityCreated()) {//LiveRoomFragment已创建
                WidgetsHelper mWidgetsHelper = mPresenter.getWidgetsHelper();
                if (mWidgetsHelper != null) {
                    mWidgetsHelper.loaded_video = false;
                    if (!"party".equals(getRoomType())) {
                        mWidgetsHelper.setRoomBackground();
                    }
                    mWidgetsHelper.showAnchorOfflineView();
                }
            }
        }
    }

    private void onUserOffline(String uid) {
        // Frees the user's views and shows loading if the user is the anchor, then mutes and
        // unbinds the user's video with an empty stream ID.
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        Log.e(TAG, ": onUserOffline uid(" + uid + ")");
        releaseLiveViewByUid(uid);
        //如果是主播则显示加载动画、封面图
        if (TextUtils.equals(uid, getHostUid())) {
            showLoadingView();
        }
        muteRemoteVideoStream(uid, true);
        setupRemoteVideo(null, uid, "", false, mIsJoinPublish);
    }

    private void showLoadingView() {
        // Same widget guard as onAnchorOffline, but it shows the loading view instead of the
        // offline view.
        Log.w(TAG, "onUserOffline: 主播离线，显示加载中动画及封面图");
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            LiveRoomPresenter mPresenter = helper.getLiveRoomPresenter();
            if (null != mPresenter && null != helper.getLiveRoomFragment()
                    && helper.getLiveRoomFragment().getOnActivityCreated()) {//LiveRoomFragment已创建
                WidgetsHelper mWidgetsHelper = mPresenter.getWidgetsHelper();
                if (mWidgetsHelper != null) {
                    mWidgetsHelper.loaded_video = false;
                    if (!"party".equals(getRoomType())) {
                        mWidgetsHelper.setRoomBackground();
                    }
                    mWidgetsHelper.showLoading();
                }
            }
        }
    }

    private void updateAudioVolumeIndication(String uid, int audioLevel) {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            RoomController.getInstance().getBaseRoomHelper().updateAudioVolumeIndication(uid, audioLevel);
        }
    }

    //---------------------------- PK

    /**
     * 开始播放PK流
     */
    public void startPlayPKStream(TalkUserList talkUserList) {
        // Starts PK playback and switches the layout to PK. Under TRTC, an anchor on the same
        // server connects to the opponent's room, and on another server pulls the opponent over
        // CDN. An on-mic viewer pulls over CDN unless on the same server with a "qq" PK talk type,
        // and an off-mic "qq" viewer pulls only across servers. A CDN viewer refreshes the user
        // list with the anchor online, which now includes the opponent because mTrtcIsPK is true.
        shieldPkHostVideo = false;
        shieldPkHostAudio = false;
        showToast("对方主播的room_server: " + getPkHostRoomServer());
        if (RoomApiManager.getApiType() == RoomApiManager.ApiType.ZEGO) {
            startPlay(getPkHostStreamId());
        } else if (RoomApiManager.getApiType() == RoomApiManager.ApiType.TRTC) {
            mTrtcIsPK = true;
            if ("anchor".equals(roomRole)) {//主播
                //PK 不上麦
                if (isSameRoomServer()) {
                    //自己发起跨房连麦
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The opponent uid doubles as the numeric TRTC room ID; a non-numeric uid
                        // throws NumberFormatException, which the JSONException catch does not
                        // cover.
                        jsonObject.put("roomId", Integer.valueOf(getPkHostUid()));
                        jsonObject.put("userId", getPkHostUid());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RoomApiManager.trtcConnectOtherRoom(jsonObject.toString());
                } else {//不同服务器，自己发起拉流
                    TRTCUserInfo userInfo = new TRTCUserInfo();
                    userInfo.userId = getPkHostUid();
                    userInfo.streamId = getPkHostStreamId();
                    trtcOnUserAdd(userInfo);
                }
            } else {//当前用户是观众
                if (mTrtcIsUpMic) {//观众在麦上
                    if (isSameRoomServer()) {
                        if (!isTalkPlayPKAnchorTypeQQ()) {//对方主播是CDN
                            TRTCUserInfo userInfo = new TRTCUserInfo();
                            userInfo.userId = getPkHostUid();
                            userInfo.streamId = getPkHostStreamId();
                            trtcOnUserAdd(userInfo);
                        }
                    } else {//不同服务器，自己发起拉流
                        TRTCUserInfo userInfo = new TRTCUserInfo();
                        userInfo.userId = getPkHostUid();
                        userInfo.streamId = getPkHostStreamId();
                        trtcOnUserAdd(userInfo);
                    }
                } else {//观众不在麦上
                    if (isPlayTypeQQ()) {//自己是qq拉流
                        if (!isSameRoomServer()) {
                            //不同服务器，自己发起拉流
                            TRTCUserInfo userInfo = new TRTCUserInfo();
                            userInfo.userId = getPkHostUid();
                            userInfo.streamId = getPkHostStreamId();
                            trtcOnUserAdd(userInfo);
                        }
                    } else {//自己是cdn拉流
                        talkUserList.setMaster_online(1);
                        trtcUpdateUserInfoList(talkUserList);
                    }
                }
            }
        }
        // The layout changes in every case, including when no api-type branch ran.
        changeViewToPKMode();
    }

    /**
     * 取消播放PK流
     */
    public void stopPlayPKStream(TalkUserList talkUserList) {
        // Mirror of startPlayPKStream: it disconnects the cross-room link or removes the
        // opponent's CDN play. A CDN viewer refreshes the list after mTrtcIsPK turns false, which
        // drops the opponent. The PK IDs and server are cleared only afterwards, because the
        // branches read them.
        if (RoomApiManager.getApiType() == RoomApiManager.ApiType.ZEGO) {
            stopPlay(getPkHostStreamId());
        } else if (RoomApiManager.getApiType() == RoomApiManager.ApiType.TRTC) {
            mTrtcIsPK = false;
            if ("anchor".equals(roomRole)) {//主播
                //PK 不上麦
                if (isSameRoomServer()) {
                    //断开跨房连麦
                    RoomApiManager.trtcDisconnectOtherRoom();
                } else {
                    TRTCUserInfo userInfo = new TRTCUserInfo();
                    userInfo.userId = getPkHostUid();
                    userInfo.streamId = getPkHostStreamId();
                    trtcOnUserDel(userInfo);
                }
            } else {//当前用户是观众
                if (mTrtcIsUpMic) {//观众在麦上
                    if (isSameRoomServer()) {
                        if (!isTalkPlayPKAnchorTypeQQ()) {//对方主播是CDN
                            TRTCUserInfo userInfo = new TRTCUserInfo();
                            userInfo.userId = getPkHostUid();
                            userInfo.streamId = getPkHostStreamId();
                            trtcOnUserDel(userInfo);
                        }
                    } else {//不同服务器，自己停止拉流
                        TRTCUserInfo userInfo = new TRTCUserInfo();
                        userInfo.userId = getPkHostUid();
                        userInfo.streamId = getPkHostStreamId();
                        trtcOnUserDel(userInfo);
                    }
                } else {//观众不在麦上
                    if (isPlayTypeQQ()) {//自己是qq拉流
                        if (!isSameRoomServer()) {
                            //不同服务器，自己停止拉流
                            TRTCUserInfo userInfo = new TRTCUserInfo();
                            userInfo.userId = getPkHostUid();
                            userInfo.streamId = getPkHostStreamId();
                            trtcOnUserDel(userInfo);
                        }
                    } else {//自己是cdn拉流
                        talkUserList.setMaster_online(1);
                        trtcUpdateUserInfoList(talkUserList);
                    }
                }
            }
        }
        setPkHostStreamId(null);
        setPkHostUid(null);
        setPkHostRoomServer(null);
        changeViewToLiveMode();
    }

    /**
     * 更换小窗口视图为PK模式
     */
    public void changeViewToPKMode() {
        // Shrinks the big view group into the PK band and shows the PK background with the same
        // layout params; the group's params must be RelativeLayout.LayoutParams.
        LinearLayout llBigViewGroup = getLlBigViewGroup();
        LinearLayout llPkBothBg = getLlPkBothBg();
        if (llPkBothBg != null) {//拿到PK背景框
            llPkBothBg.setVisibility(View.VISIBLE);
        }
        if (llBigViewGroup != null) {//拿到小窗口
            ViewLive vlPKView = getVlPKView();
            if (vlPKView != null) {
                vlPKView.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llBigViewGroup.getLayoutParams();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int statusBarHeight = ScreenUtil.getStatusBarHeight(mActivity);
                // On API 19 and 20, and on notched screens, the status bar height is added to the
                // 93 dp top margin; otherwise the margin is 93 dp alone, and below API 19 it is
                // also 93 dp.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !OtherUtils.hasNotchScreen(mActivity)) {
                    statusBarHeight = 0;
                }
                params.topMargin = statusBarHeight + ScreenUtil.dip2px(93);
            } else {
                params.topMargin = ScreenUtil.dip2px(93);
            }

            // The height is 90% of the screen width, for example 972 px on a screen 1080 px wide.
            params.height = (int) (0.9F * OtherUtils.getScreenWidth(mActivity));

            llBigViewGroup.setLayoutParams(params);
            if (llPkBothBg != null) {
                llPkBothBg.setLayoutParams(params);
            }
        }
    }

    /**
     * 转换为直播模式（自己的为大窗口）
     */
    public void changeViewToLiveMode() {
        // Hides the PK view and gives the big view group full size with zero margins; the PK
        // background's visibility is left as it is.
        ViewLive vl = getVlPKView();
        if (vl != null) {
            vl.setVisibility(View.GONE);
        }
        LinearLayout llBigViewGroup = getLlBigViewGroup();
        if (llBigViewGroup != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llBigViewGroup.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            llBigViewGroup.setLayoutParams(params);
        }
    }

    private void startGetVolume() {
        // Starts sampling from an empty queue; removing first keeps a single volumeRun chain.
        volumeQueue.clear();

        handler.removeCallbacks(volumeRun);
        handler.post(volumeRun);
    }

    private void stopGetVolume() {
        handler.removeCallbacks(volumeRun);
        volumeQueue.clear();
    }

    public String getVolumeQueue() {
        // Returns the queued levels joined by commas, for example "0.10,0.25,0.40", and empties
        // the queue, so each sample is reported at most once; an empty queue gives "".
        if (volumeQueue == null) {
            return "";
        }
        Iterator<String> us = volumeQueue.iterator();
        if (!us.hasNext()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (; ; ) {
            String e = us.next();
            sb.append(e);
            if (!us.hasNext()) {
                volumeQueue.clear();
                return sb.toString();
            }
            sb.append(',');
        }
    }

    /*------------------------------------ TRTC 流程 --------------------------------------*/

    /**
     * TRTC初始化：设置监听和参数，主播开始采集，qq拉流观众进入房间
     */
    private void trtcBegin() {
        // TRTC setup after the engine login. It resets the mic and PK flags, installs the listener
        // and parameters, turns off AGC and ANS, and mutes local video. The anchor starts audio
        // after a camera and microphone permission check, then a local preview in live and party
        // rooms or a TRTC publish in other rooms. A "qq" viewer enters the room as role 21, and a
        // CDN viewer of a live room registers the anchor as the only CDN user.
        mTrtcIsUpMic = false;
        mTrtcIsPK = false;

        trtcSetTRTCListener();
        //设置TRTCCloud参数
        RoomApiManager.trtcSetTRTCCloudParam();
        //关闭声音自动增益
        trtcEnableAGC(false);
        //关闭音频降噪
        trtcEnableANS(false);
        //关闭视频上行
        trtcMuteLocalVideo(true);
        //美摄自定义采集
        if (wtEnabled) {
            RoomApiManager.trtcSetCustomVideoCapture();
        }

        if ("anchor".equals(roomRole)) {
            mTrtcIsUpMic = true;

            //发送本地音频流，开始采集音频
            trtcStartLocalAudio(false);

            if ("live".equals(roomType) || "party".equals(roomType)) {
                ViewLive vlBigView = getVlBigView();
                if (vlBigView != null) {
                    vlBigView.setVisibility(View.VISIBLE);
                    vlBigView.setUid(getHostUid());
                    vlBigView.setStreamID(getHostStreamId());
                    vlBigView.setPublishView(true);
                    setPreviewView(vlBigView);
                    // 开启本地预览
                    trtcStartLocalPreview(mCameraFacing == 1, vlBigView);
                }
            } else {
                // In other room types, such as voice, the anchor enters the TRTC room and starts
                // the CDN push right away.
                trtcStartPublish();
            }
        } else {
            if (isPlayTypeQQ()) {
                int uid = PreferenceManager.getInstance().getUserId();
                String userId = String.valueOf(uid);
                setPublishStreamID();
                // Enters as role 21, the value trtcSwitchRole documents as audience, with the own
                // stream ID as user data; setPublishStreamID fills it just before.
                trtcEnterRoom(roomId, userId, PreferenceManager.getInstance().getUserTlsSign(), 21, mPublishStreamID, 1);
            } else {
                if ("live".equals(roomType)) {
                    TalkUserList talkUserList = new TalkUserList();
                    talkUserList.setMaster_online(1);
                    talkUserList.setSeat_list_data(new ArrayList<TalkUserList.SeatData>());
                    // An empty seat list with master_online 1 makes trtcUpdateUserInfoList
                    // register only the anchor, plus the opponent during PK.
                    trtcUpdateUserInfoList(talkUserList);
                }
            }
        }
    }

    /**
     * 开始直播 cdn
     */
    public void trtcStartPublish() {
        // Anchors only: enters TRTC as role 20 and pushes to live_push_prefix + publish ID +
        // live_push_suffix.
        if ("anchor".equals(roomRole)) {
            setPublishStreamID();
            int uid = PreferenceManager.getInstance().getUserId();
            String userId = String.valueOf(uid);

            trtcEnterRoom(roomId, userId, PreferenceManager.getInstance().getUserTlsSign(), 20, mPublishStreamID, 1);

            //开始CDN推流
            trtcStartPublishCDNStream(live_push_prefix + mPublishStreamID + live_push_suffix);
        }
    }

    private void trtcEnd() {
        // Audio, preview, CDN push and room membership are stopped only for users who entered
        // TRTC: anchors, "qq" viewers and anyone on the mic. The mic flag is cleared in every
        // case.
        if ("anchor".equals(roomRole) || isPlayTypeQQ() || mTrtcIsUpMic) {
            //停止本地音频采集
            trtcStopLocalAudio();

            //停止视频预览
            trtcStopLocalPreview();

            //停止 CDN 推流
            trtcStopPublishCDNStream();

            //退出房间
            trtcExitRoom();
        }
        mTrtcIsUpMic = false;
    }

    /**
     * 上麦
     */
    private void trtcUpMic() {
        // A "qq" viewer is already in the TRTC room and only switches to role 20. A CDN viewer
        // first frees every registered view except the PK view (under the TRTC api type) and then
        // enters the room as role 20. Both start microphone capture after a permission check, and
        // both start the CDN push of the publish ID.
        if (isPlayTypeQQ()) {
            mTrtcIsUpMic = true;

            //发送本地音频流，开始采集音频
            trtcStartLocalAudio(true);

            //切换为主播角色
            trtcSwitchRole(20);

            //开始CDN推流
            trtcStartPublishCDNStream(live_push_prefix + mPublishStreamID + live_push_suffix);
        } else {
            RoomApiManager.trtcUpMic();

            if (RoomApiManager.getApiType() == RoomApiManager.ApiType.TRTC) {
                //释放除PK视图外的所有视图
                List<ViewLive> list = mListViewLive;
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    final ViewLive viewLive = list.get(i);
                    if (viewLive != getVlPKView()) {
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
            // Set before entry, so from here on onUserAdd and onUserDel events are ignored.
            mTrtcIsUpMic = true;

            //发送本地音频流，开始采集音频
            trtcStartLocalAudio(true);

            //以主播角色进入 TRTC 房间
            trtcEnterRoom(roomId, String.valueOf(PreferenceManager.getInstance().getUserId()), PreferenceManager.getInstance().getUserTlsSign(), 20, mPublishStreamID, 1);

            //开始CDN推流
            trtcStartPublishCDNStream(live_push_prefix + mPublishStreamID + live_push_suffix);
        }
    }

    /**
     * 下麦
     */
    private void trtcDownMic() {
        // A "qq" viewer stays in the room and switches back to role 21. A CDN viewer exits the
        // room, frees the non-PK views and then notifies RoomApiManager. Both stop audio, preview
        // and the CDN push.
        if (isPlayTypeQQ()) {
            //停止本地音频采集
            trtcStopLocalAudio();

            //停止视频预览
            trtcStopLocalPreview();

            //停止 CDN 推流
            trtcStopPublishCDNStream();

            //切换为观众角色
            trtcSwitchRole(21);

            mTrtcIsUpMic = false;
        } else {
            //停止本地音频采集
            trtcStopLocalAudio();

            //停止视频预览
            trtcStopLocalPreview();

            //停止 CDN 推流
            trtcStopPublishCDNStream();

            //退出房间
            trtcExitRoom();

            if (RoomApiManager.getApiType() == RoomApiManager.ApiType.TRTC) {
                //释放除PK视图外的所有视图
                List<ViewLive> list = mListViewLive;
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    final ViewLive viewLive = list.get(i);
                    if (viewLive != getVlPKView()) {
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

            mTrtcIsUpMic = false;

            RoomApiManager.trtcDownMic();
        }
    }

    private void trtcSetTRTCListener() {
        // Forwards TRTC events to the trtcOn handlers; CDN add and remove events are dropped for
        // "qq" viewers and for users on the mic.
        RoomApiManager.trtcSetTRTCListener(new TRTCListener() {

            @Override
            public void onEnterRoom(long elapsed) {//TRTC进房回调
                trtcOnEnterRoom();
            }

            @Override
            public void onConnectOtherRoom(String userID, int err, String errMsg) {//跨房连麦回调
                trtcOnConnectOtherRoom(userID, err, errMsg);
            }

            @Override
            public void onDisConnectOtherRoom(int err, String errMsg) {//断开跨房连麦回调
                trtcOnDisConnectOtherRoom(err, errMsg);
            }

            @Override
            public void onUserEnter(String userId) {//远端用户进房
                Log.w(TAG, "onUserEnter " + isPlayTypeQQ());

                trtcOnUserEnter(userId);
            }

            @Override
            public void onUserExit(String userId, int reason) {//远端用户离开
                trtcOnUserExit(userId);
            }

            @Override
            public void onUserAdd(TRTCUserInfo userInfo) {//远端用户CDN拉流
                if (isPlayTypeQQ()) {
                    return;
                }
                if (mTrtcIsUpMic) {//上麦用户不需要CDN拉流
                    return;
                }

                trtcOnUserAdd(userInfo);
            }

            @Override
            public void onUserDel(TRTCUserInfo userInfo) {//远端用户停止CDN拉流
                if (isPlayTypeQQ()) {
                    return;
                }
                if (mTrtcIsUpMic) {//上麦用户不需要CDN拉流
                    return;
                }

                trtcOnUserDel(userInfo);
            }

            @Override
            public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
                trtcOnUserVoiceVolume(userVolumes, totalVolume);
            }

            @Override
            public void onFirstVideoFrame(String userId, int streamType, int width, int height) {//远端用户首帧画面渲染回调
                trtcOnFirstVideoFrame(userId, streamType, width, height);
            }

            @Override
            public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
                super.onWarning(warningCode, warningMsg, extraInfo);
            }

            @Override
            public void onStatisticsRTT(long rttVal) {
                super.onStatisticsRTT(rttVal);
                // Round-trip times are capped at 460 ms before display, so 900 shows as 460.
                if (rttVal > 460) {
                    rttVal = 460;
                }
                showNetWorkDelay(rttVal);
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                super.onUserVideoAvailable(userId, available);
                if (available) {
                    // When a re-pull is pending and the anchor's video becomes available, loading
                    // ends after 50 ms; any available event then clears the re-pull flag.
                    if (isRePullStream()) {
                        if (TextUtils.equals(userId, getHostUid())) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().loadingFinish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, RETRY_LOGIN_DELAY_MILLIS / 2);
                        }
                    }
                    setRePullStream(false);
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                super.onError(errCode, errMsg, extraInfo);
            }
        });
    }

    private void showNetWorkDelay(final long delay) {
        // Writes the delay to the voice or the live widgets; any exception from the getter chain
        // is swallowed.
        try {
            if (RoomController.getInstance().isVoice()) {
                VoiceRoomPresenter voiceRoomPresenter = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter();
                if (voiceRoomPresenter != null && voiceRoomPresenter.getWidgetsHelper() != null) {
                    voiceRoomPresenter.getWidgetsHelper().setNetWorkDelay(delay);
                }
            } else {
                LiveRoomPresenter liveRoomPresenter = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter();
                if (liveRoomPresenter != null && liveRoomPresenter.getWidgetsHelper() != null) {
                    liveRoomPresenter.getWidgetsHelper().setNetWorkDelay(delay);
                }
            }
        } catch (Exception e) {
        }
    }

    private void trtcOnEnterRoom() {
        Log.i(TAG, "trtcOnEnterRoom: TRTC进房成功");
    }

    private void trtcOnConnectOtherRoom(String userID, int err, String errMsg) {
        Log.i(TAG, "trtcOnConnectOtherRoom: userID: " + userID + " err: " + err + " errMsg: " + errMsg);
        // A failed cross-room connection is reported and, while the PK helper is still in PK mode,
        // retried through it.
        if (err != 0) {
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
                if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                    pkRoomHelper.retryConnectOtherRoom();
                }
            }
            EventReport.report("跨房间请求失败：userID: " + userID + " err: " + err + " errMsg: " + errMsg);
        }
    }

    private void trtcOnDisConnectOtherRoom(int err, String errMsg) {
        Log.i(TAG, "trtcOnDisConnectOtherRoom: err: " + err + " errMsg: " + errMsg);
    }

    public void trtcOnUserEnter(String userId) {
        // Only "qq" viewers bind in-room users here. The PK opponent is bound when this user is
        // the anchor or the opponent's talk type is "qq"; every other user is always bound.
        if (isPlayTypeQQ()) {
            if (TextUtils.equals(userId, getPkHostUid())) {
                //当前用户是主播启动跨房也需要拉流
                if ("anchor".equals(roomRole)) {
                    trtcOnUserEnterStartRemoteView(userId);
                } else {
                    if (isTalkPlayPKAnchorTypeQQ()) {//对方主播是qq
                        trtcOnUserEnterStartRemoteView(userId);
                    }
                }
            } else {
                trtcOnUserEnterStartRemoteView(userId);
            }
        }
    }

    public void trtcOnUserEnterStartRemoteView(String uid) {
        // Binds a remote user's in-room view, stopping and freeing any existing view with that uid
        // first. Live rooms put the anchor in the big view, the opponent in the PK view, and only
        // the selected remote user in the small play view. Party rooms play only the anchor's
        // seat, and other rooms bind only the selected user.
        if (TextUtils.isEmpty(uid)) {
            Log.e(TAG, "trtcOnUserEnter uid 为空");
            return;
        }
        if (isUidExisted(uid)) {
            String tips = "trtcOnUserEnter 已存在uid: " + uid;
            Log.w(TAG, tips);
            trtcStopRemoteView(uid);
            releaseLiveViewByUid(uid);
        }
        Log.i(TAG, "trtcOnUserEnter uid: " + uid);

        if ("live".equals(roomType)) {
            if (TextUtils.equals(uid, getHostUid())) {
                ViewLive vlBigView = getVlBigView();
                if (vlBigView != null) {
                    vlBigView.setVisibility(View.VISIBLE);
                    vlBigView.setUid(uid);
                    vlBigView.setPlayView(true);
                    trtcStartRemoteView(uid, vlBigView);
                }
            } else if (TextUtils.equals(uid, getPkHostUid())) {
                ViewLive vlPKView = getVlPKView();
                if (vlPKView != null) {
                    vlPKView.setVisibility(View.VISIBLE);
                    vlPKView.setUid(uid);
                    vlPKView.setPlayView(true);
                    trtcStartRemoteView(uid, vlPKView);
                }
            } else {
                if (!mIsShowPublishingVideo && !TextUtils.isEmpty(mCurrentPlayingVideoUid) && TextUtils.equals(mCurrentPlayingVideoUid, uid)) {
                    ViewLive vlSmallViewPlay = getVlSmallViewPlay();
                    if (vlSmallViewPlay != null) {
                        showSmallViewPlay();
                        vlSmallViewPlay.setUid(uid);
                        vlSmallViewPlay.setPlayView(true);
                        trtcStartRemoteView(uid, vlSmallViewPlay);
                    }
                }
            }
        } else if ("party".equals(roomType)) {
            trtcOnUserEnterHiLiveStartRemoteView(uid);
        } else {
            if (!mIsShowPublishingVideo && !TextUtils.isEmpty(mCurrentPlayingVideoUid) && TextUtils.equals(mCurrentPlayingVideoUid, uid)) {
                ViewLive vlSmallViewPlay = getVlSmallViewPlay();
                if (vlSmallViewPlay != null) {
                    showSmallViewPlay();
                    vlSmallViewPlay.setUid(uid);
                    vlSmallViewPlay.setPlayView(true);
                    trtcStartRemoteView(uid, vlSmallViewPlay);
                }
            }
        }
    }

    private void trtcOnUserEnterHiLiveStartRemoteView(String uid) {
        // Only the anchor uid triggers seat playback; the helper chain is not null-checked.
        if (TextUtils.equals(uid, getHostUid())) {
            RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getHiliveSeats().playAnchorStream(getRoomStateInfo());
        }
    }

    public void startPlayRemoteView(String uid, ViewLive vl) {
        trtcStartRemoteView(uid, vl);
    }

    public void startPlayPartyRemoteView(String uid) {
        trtcOnUserEnterHiLiveStartRemoteView(uid);
    }

    private void trtcOnUserExit(String uid) {
        // Stops and frees the user's remote view; if the anchor leaves, the offline view is shown.
        if (TextUtils.isEmpty(uid)) {
            Log.e(TAG, "onUserExit uid 为空");
            return;
        }
        Log.i(TAG, ": onUserExit uid: " + uid);
        //连麦用户下麦
        trtcStopRemoteView(uid);
        releaseLiveViewByUid(uid);
        if (TextUtils.equals(uid, getHostUid())) {
            onAnchorOffline();
        }
    }

    private void trtcOnUserAdd(TRTCUserInfo userInfo) {
        // CDN counterpart of trtcOnUserEnterStartRemoteView; both uid and stream are required. A
        // duplicate uid or stream stops the old CDN play and frees its view first. In live rooms
        // the anchor goes to the big view and the opponent to the PK view; in all rooms the
        // selected remote user goes to the small play view, and any other user plays with no view.
        String uid = userInfo.userId;
        String streamId = userInfo.streamId;
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(streamId)) {
            Log.e(TAG, "trtcOnUserAdd uid 或 streamId 为空: " + userInfo.toString());
            return;
        }
        if (isUidExisted(uid)) {
            String tips = "trtcOnUserAdd 已存在uid: " + userInfo.toString();
            Log.w(TAG, tips);
            showToast(tips);
            trtcStopPlayCDNStream(uid, streamId);
            releaseLiveViewByUid(uid);
        } else if (isStreamExisted(streamId)) {
            String tips = "trtcOnUserAdd 已存在streamId: " + userInfo.toString();
            Log.w(TAG, tips);
            showToast(tips);
            trtcStopPlayCDNStream(uid, streamId);
            releaseLiveView(streamId);
        }
        Log.i(TAG, "trtcOnUserAdd: " + userInfo.toString());

        if ("live".equals(roomType)) {
            if (TextUtils.equals(uid, getHostUid())) {
                ViewLive vlBigView = getVlBigView();
                if (vlBigView != null) {
                    vlBigView.setVisibility(View.VISIBLE);
                    vlBigView.setUid(uid);
                    vlBigView.setStreamID(streamId);
                    vlBigView.setPlayView(true);
                    trtcStartPlayCDNStream(uid, streamId, vlBigView);
                }
            } else if (TextUtils.equals(uid, getPkHostUid())) {
                ViewLive vlPKView = getVlPKView();
                if (vlPKView != null) {
                    vlPKView.setVisibility(View.VISIBLE);
                    vlPKView.setUid(uid);
                    vlPKView.setStreamID(streamId);
                    vlPKView.setPlayView(true);
                    trtcStartPlayCDNStream(uid, streamId, vlPKView);
                }
            } else {
                if (!mIsShowPublishingVideo && !TextUtils.isEmpty(mCurrentPlayingVideoUid) && TextUtils.equals(mCurrentPlayingVideoUid, uid)) {
                    ViewLive vlSmallViewPlay = getVlSmallViewPlay();
                    if (vlSmallViewPlay != null) {
                        showSmallViewPlay();
                        vlSmallViewPlay.setUid(uid);
                        vlSmallViewPlay.setStreamID(streamId);
                        vlSmallViewPlay.setPlayView(true);
                        trtcStartPlayCDNStream(uid, streamId, vlSmallViewPlay);
                    } else {
                        trtcStartPlayCDNStream(uid, streamId, null);
                    }
                } else {
                    trtcStartPlayCDNStream(uid, streamId, null);
                }
            }
        } else {
            if (!mIsShowPublishingVideo && !TextUtils.isEmpty(mCurrentPlayingVideoUid) && TextUtils.equals(mCurrentPlayingVideoUid, uid)) {
                ViewLive vlSmallViewPlay = getVlSmallViewPlay();
                if (vlSmallViewPlay != null) {
                    showSmallViewPlay();
                    vlSmallViewPlay.setUid(uid);
                    vlSmallViewPlay.setStreamID(streamId);
                    vlSmallViewPlay.setPlayView(true);
                    trtcStartPlayCDNStream(uid, streamId, vlSmallViewPlay);
                } else {
                    trtcStartPlayCDNStream(uid, streamId, null);
                }
            } else {
                trtcStartPlayCDNStream(uid, streamId, null);
            }
        }
    }

    private void trtcOnUserDel(TRTCUserInfo userInfo) {
        // Needs both uid and stream. It stops the CDN play, frees the user's views and shows
        // loading if the user was the anchor.
        String uid = userInfo.userId;
        String streamId = userInfo.streamId;
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(streamId)) {
            Log.e(TAG, "trtcOnUserDel uid 或 streamId 为空: " + userInfo.toString());
            return;
        }
        Log.i(TAG, "trtcOnUserDel: " + userInfo.toString());

        trtcStopPlayCDNStream(uid, streamId);
        releaseLiveViewByUid(uid);
        if (TextUtils.equals(uid, getHostUid())) {
            showLoadingView();
        }
    }

    private void trtcOnUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        // Each volume entry goes to the room helper, keyed by its TRTC user id.
        for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
            updateAudioVolumeIndication(info.userId, info.volume);
        }
    }

    private void trtcOnFirstVideoFrame(String userId, int streamType, int width, int height) {
        Log.i(TAG, "onFirstVideoFrame: userId: " + userId + " streamType: " + streamType + " width: " + width + " height: " + height);
        // The anchor's first frame ends loading after 50 ms; exceptions from the getter chain are
        // printed.
        if (TextUtils.equals(userId, getHostUid())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().loadingFinish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, RETRY_LOGIN_DELAY_MILLIS / 2);
        }
    }

    /**
     * 开启本地音频的采集
     *
     * @param isUpMic 是否上麦
     */
    private void trtcStartLocalAudio(boolean isUpMic) {
        // On API 23 and later, joining the mic needs only the microphone, while the initial anchor
        // start needs camera and microphone. Missing permissions are requested with code 101, and
        // capture does not start in that call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isUpMic) {
                if (PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    if (getActivity() != null) {
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
                    }
                } else {
                    RoomApiManager.trtcStartLocalAudio();
                }
            } else {
                if (PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    RoomApiManager.trtcStartLocalAudio();
                } else {
                    if (getActivity() != null) {
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
                    }
                }
            }
        } else {
            RoomApiManager.trtcStartLocalAudio();
        }
    }

    /*
     * 停止本地音频采集
     */
    private void trtcStopLocalAudio() {
        RoomApiManager.trtcStopLocalAudio();
    }

    private void trtcEnterRoom(String roomId, String userId, String userSign, int roleAnchor, String userDef, int videoCall) {
        RoomApiManager.trtcEnterRoom(roomId, userId, userSign, roleAnchor, userDef, videoCall);
    }

    /**
     * 退出 TRTC 房间
     */
    private void trtcExitRoom() {
        RoomApiManager.trtcExitRoom();
    }

    /**
     * 启用/禁用音频自动增益
     *
     * @param enable true:启用音频自动增益 false:禁用音频自动增益
     */
    public void trtcEnableAGC(boolean enable) {
        RoomApiManager.trtcEnableAGC(enable);
    }

    /**
     * 启用/禁用 实时音频降噪
     *
     * @param enable true:启用 false:禁用
     */
    public void trtcEnableANS(boolean enable) {
        RoomApiManager.trtcEnableANS(enable);
    }


    /**
     * 切换角色
     *
     * @param role 20：主播
     *             21：观众
     */
    private void trtcSwitchRole(int role) {
        RoomApiManager.trtcSwitchRole(role);
    }

    /**
     * 开始本地视频的预览
     */
    private void trtcStartLocalPreview(boolean environmentFront, View vlView) {
        // Needs camera and microphone on API 23 and later; otherwise it requests them and starts
        // nothing. With wtEnabled, the custom-capture preview ignores both arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                if (wtEnabled) {
                    //美摄自定义采集
                    RoomApiManager.trtcStartLocalPreviewCustomVideoCapture();
                } else {
                    RoomApiManager.trtcStartLocalPreview(environmentFront, vlView);
                }
            } else {
                if (getActivity() != null) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
                }
            }
        } else {
            if (wtEnabled) {
                //美摄自定义采集
                RoomApiManager.trtcStartLocalPreviewCustomVideoCapture();
            } else {
                RoomApiManager.trtcStartLocalPreview(environmentFront, vlView);
            }
        }
    }

    private void trtcStopLocalPreview() {
        // Stops whichever preview kind trtcStartLocalPreview would have started, chosen by
        // wtEnabled.
        if (wtEnabled) {
            //美摄自定义采集
            RoomApiManager.trtcStopLocalPreviewCustomVideoCapture();
        } else {
            RoomApiManager.trtcStopLocalPreview();
        }
    }

    /**
     * 开始直播 cdn
     */
    private void trtcStartPublishCDNStream(String url) {
        RoomApiManager.trtcStartPublishCDNStream(url);
    }

    /**
     * 停止 CDN 推流
     */
    private void trtcStopPublishCDNStream() {
        RoomApiManager.trtcStopPublishCDNStream();
    }

    /**
     * 开始观看指定用户的视频
     */
    private void trtcStartRemoteView(String uid, View userView) {
        RoomApiManager.trtcStartRemoteView(uid, userView);
    }

    /**
     * 停止观看指定用户的视频画面
     */
    private void trtcStopRemoteView(String uid) {
        RoomApiManager.trtcStopRemoteView(uid);
    }

    /**
     * 通过 CDN 拉流播放远端视频流
     */
    private void trtcStartPlayCDNStream(String uid, String streamId, View userView) {
        // CDN play and stop both take the current play prefix, suffix and audio suffix, so those
        // values must not change between a start and its stop.
        RoomApiManager.trtcStartPlayCDNStream(uid, streamId, live_play_prefix, live_play_suffix, live_audio_suffix, userView);
    }

    /**
     * 停止 CDN 拉流
     */
    private void trtcStopPlayCDNStream(String uid, String streamId) {
        RoomApiManager.trtcStopPlayCDNStream(uid, streamId, live_play_prefix, live_play_suffix, live_audio_suffix);
    }

    /**
     * 更新参加连麦的 userid 和流信息列表
     */
    public void trtcUpdateUserInfoList(TalkUserList talkUserList) {
        // Sends the full CDN play list for a non-"qq" viewer: the anchor when master_online is 1,
        // the PK opponent while mTrtcIsPK is true, and every occupied seat with a stream ID. A
        // null seat list sends nothing. With the anchor online, no PK, and seats uid 5 with "s5"
        // and uid 0, the list is the anchor plus 5/s5.
        if (isPlayTypeQQ()) {
            return;
        }
        List<TalkUserList.SeatData> seat_list_data = talkUserList.getSeat_list_data();
        if (seat_list_data == null) {
            return;
        }

        List<TRTCUserInfo> userInfoList = new ArrayList<>();
        if (talkUserList.getMaster_online() == 1) {
            TRTCUserInfo userInfo = new TRTCUserInfo();
            userInfo.userId = getHostUid();
            userInfo.streamId = getHostStreamId();
            userInfoList.add(userInfo);
        }

        if (mTrtcIsPK) {
            TRTCUserInfo pkUserInfo = new TRTCUserInfo();
            pkUserInfo.userId = getPkHostUid();
            pkUserInfo.streamId = getPkHostStreamId();
            userInfoList.add(pkUserInfo);
        }

        for (TalkUserList.SeatData seatData : seat_list_data) {
            // A uid of 0 marks an empty seat; an occupied seat without a stream ID is logged and
            // left out.
            if (seatData.getUid() != 0) {//麦位上有人
                if (TextUtils.isEmpty(seatData.getStream_id())) {//麦位上有人，但是流id为空
                    String tips = "trtcUpdateUserInfoList: uid: " + seatData.getUid() + " 流Id为空";
                    Log.w(TAG, tips);
                    showToast(tips);
                } else {
                    TRTCUserInfo userInfo = new TRTCUserInfo();
                    userInfo.userId = String.valueOf(seatData.getUid());
                    userInfo.streamId = seatData.getStream_id();
                    userInfoList.add(userInfo);
                }
            }
        }
        RoomApiManager.trtcUpdateUserInfoList(userInfoList);
    }

    /**
     * 暂停/恢复发送本地视频
     *
     * @param mute true:暂停；false:恢复
     */
    public void trtcMuteLocalVideo(boolean mute) {
        RoomApiManager.trtcMuteLocalVideo(mute);
    }

    /**
     * PK
     */
    public boolean isShieldPkHostVideo() {
        return shieldPkHostVideo;
    }

    public void setShieldPkHostVideo(boolean shieldPkHostVideo) {
        this.shieldPkHostVideo = shieldPkHostVideo;
    }

    public boolean isShieldPkHostAudio() {
        return shieldPkHostAudio;
    }

    public void setShieldPkHostAudio(boolean shieldPkHostAudio) {
        this.shieldPkHostAudio = shieldPkHostAudio;
    }

    public void setShieldPkOwnAudio(boolean shieldPkOwnAudio) {
        this.shieldPkOwnAudio = shieldPkOwnAudio;
    }

    public boolean isShieldPkOwnAudio() {
        return shieldPkOwnAudio;
    }

    /**
     * 麦位用户声音屏蔽
     */
    public boolean isShieldUserAudio(String user_id) {
        // True when the uid was muted through operateShieldUserAudio.
        if (shieldUserAudioIds != null) {
            return shieldUserAudioIds.contains(user_id);
        }
        return false;
    }

    public void clearShieldUserAudioIds() {
        // Clears both lists but sends no unmute calls.
        if (shieldUserAudioIds != null) {
            shieldUserAudioIds.clear();
        }
        clearShieldAnchorAudioIds();
    }

    public boolean isShieldAnchorAudio(String user_id) {
        if(shieldAnchorAudioIds != null){
            return shieldAnchorAudioIds.contains(user_id);
        }
        return false;
    }

    public void clearShieldAnchorAudioIds() {
        if(shieldAnchorAudioIds!=null){
            shieldAnchorAudioIds.clear();
        }
    }

    /**
     * 切换对方主播视频屏蔽状态
     */
    public void switchShieldPKHostVideo() {
        // Toggles only during a PK with both opponent IDs known; the flag is not applied to any
        // stream here.
        String pkStreamID = getPkHostStreamId();
        String pkHostUid = getPkHostUid();
        if (TextUtils.isEmpty(pkHostUid) || TextUtils.isEmpty(pkStreamID)) {
            return;
        }

        setShieldPkHostVideo(!isShieldPkHostVideo());
    }

    /**
     * 切换对方主播声音屏蔽状态
     */
    public void switchShieldPKHostAudio() {
        String pkStreamID = getPkHostStreamId();
        String pkHostUid = getPkHostUid();
        if (TextUtils.isEmpty(pkHostUid) || TextUtils.isEmpty(pkStreamID)) {
            return;
        }

        setShieldPkHostAudio(!isShieldPkHostAudio());

        // Under the ZEGO api type the opponent is silenced with play volume 0 and restored with
        // 100; otherwise its remote audio is muted or unmuted.
        if (RoomApiManager.getApiType() == RoomApiManager.ApiType.ZEGO) {
            if (isShieldPkHostAudio()) {//对方
                setPlayVolume(0, pkStreamID);
            } else {
                setPlayVolume(100, pkStreamID);
            }
        } else {
            if (isShieldPkHostAudio()) {//对方
                muteRemoteAudioStream(pkHostUid, true);
            } else {
                muteRemoteAudioStream(pkHostUid, false);
            }
        }
    }

    public void operateShieldUserAudio(String uid, String state) {
        // The state "pk", in any case, toggles the opponent's audio instead. Otherwise each call
        // flips the uid: a muted uid is unmuted and removed, any other uid is muted and added.
        if ("pk".equalsIgnoreCase(state)) {
            switchShieldPKHostAudio();
            return;
        }
        if (isShieldUserAudio(uid)) {
            muteRemoteAudioStream(uid, false);
            shieldUserAudioIds.remove(uid);
        } else {
            muteRemoteAudioStream(uid, true);
            shieldUserAudioIds.add(uid);
        }
        StringBuilder sb = new StringBuilder();
        for (String id : shieldUserAudioIds) {
            sb.append(id);
            sb.append(", ");
        }
    }

    public void operateShieldAnchorAudio(String uid, boolean isShield){
        // Sets the mute to the requested state and keeps the list free of duplicates; the mute
        // call is sent even when the state does not change.
        boolean isShieldRemove = isShieldAnchorAudio(uid);
        if(isShield){
            muteRemoteAudioStream(uid, true);
            if(!isShieldRemove){
                shieldAnchorAudioIds.add(uid);
            }
        }else{
            muteRemoteAudioStream(uid, false);
            if(isShieldRemove){
                shieldAnchorAudioIds.remove(uid);
            }
        }
    }

    public boolean isCleanMode() {
        return mCleanMode;
    }

    public void setCleanMode(boolean mCleanMode) {
        this.mCleanMode = mCleanMode;
    }

    public boolean isRePullStream() {
        return mIsRePullStream;
    }

    public void setRePullStream(boolean isWenRePullStream) {
        this.mIsRePullStream = isWenRePullStream;
    }

    public boolean isJoinPublish() {
        return mIsJoinPublish;
    }

    private void showZegoStreamInfo(String statePrefix, ZegoStreamInfo[] streamInfos) {
    }

    public void showToast(String text) {
    }

    public void changeToVoiceAudience() {
    }
}
