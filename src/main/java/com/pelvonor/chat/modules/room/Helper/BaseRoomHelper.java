/*
 * Runs a user's session in a chat room that can be a video "live" room, a "party" room or a
 * "voice" room. It enters and leaves the room through Volley HTTP calls, switches which room
 * fragment is shown, and moves the user on and off mic seats. Server replies are parsed with
 * fastjson and passed to RoomController's RoomManager, after which the live or voice presenter's
 * widgets are updated. UI work waits until the matching fragment reports getOnActivityCreated();
 * until then it is registered as a FragmentOnActivityCreated callback and the fragment is shown.
 * Mic, speaker, seat and video flags live in this object, and the stream volume and audio level
 * handlers read them. A private Handler runs the delayed follow prompt, the invite timeout, the
 * permission check and the gift sticker timeouts.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.benqu.demo.wutasdk.WTBeautyController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.listener.OnPermissionReqListener;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.fragment.PKRoomFragment;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.module.RoomMicList;
import com.pelvonor.chat.modules.chatroom.module.VideoEffectHelper;
import com.pelvonor.chat.modules.chatroom.widget.DragonBall2;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomOnlineDialog;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomShareDialog;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomUserList;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.room.FragmentOnActivityCreated;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.fragments.LiveRoomFragment;
import com.pelvonor.chat.modules.room.fragments.VoiceRoomFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.BaseRoomPresenter;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.AuthDialog;
import com.pelvonor.chat.modules.room.widgets.EnterPasswordDialog;
import com.pelvonor.chat.modules.room.widgets.FavAnchorDialog;
import com.pelvonor.chat.modules.room.widgets.HiLiveSudokuSeatView;
import com.pelvonor.chat.modules.room.widgets.StartLiveLayout;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds per-room state for the current activity. setActivity must run before setLiveRoomFragment
 * and setVoiceRoomFragment, because those create presenters bound to whatever getActivity()
 * returns at that moment.
 */
public class BaseRoomHelper {

    /**
     * The invite dialog closes itself 10 * 1000 = 10,000 ms after beInvitedMic shows it.
     */
    private static final int TIME_DELAY_CLOSE_DIALOG = 10 * 1000;
    /**
     * Message codes for MyHandler. They must stay distinct, because removeMessages(what) clears
     * every pending message with that code.
     */
    private static final int MESSAGE_WHAT_SET_VIDEO_EFFECT = 0x69;
    private static final int MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG = 0x6a;
    private static final int MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG = 0x64;
    private static final int MESSAGE_WHAT_DELAY_READ_PHONE_STATUS = 0x6b;
    private static final int MESSAGE_DELAY_CLOSE_EFFECT = 0x67;
    /**
     * Length of a gift sticker in ms. Each sticker update re-arms MESSAGE_DELAY_CLOSE_EFFECT this
     * far ahead, and a repeated gift reapplies its sticker only after this much time has passed
     * since its last timestamp.
     */
    private static final int VIDEO_EFFECT_TIME_DURATION = 8000;
    /**
     * The phone state permission check runs 20 * 1000 = 20,000 ms after an audience member enters
     * a live or party room.
     */
    private static final int TIME_DELAY_SHOW_READ_PHONE_STATUS_PERMISSION = 20 * 1000;
    private static final String ROOM_TYPE_LIVE = "live";
    /**
     * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
     * constructs this helper. Construction therefore needs a thread with a Looper, and every
     * delayed message runs on that thread.
     */
    private Handler handler = new MyHandler();

    private LiveRoomFragment liveRoomFragment;
    private LiveRoomPresenter liveRoomPresenter;
    private VoiceRoomFragment voiceRoomFragment;
    private VoiceRoomPresenter voiceRoomPresenter;

    private BaseRoomPresenter baseRoomPresenter;
    private Activity activity;
    private TalkUserList talkUserList;
    private PopConfirmView invite_dialog;
    private PkRoomHelper mPkRoomHelper;
    /**
     * The last mic state chosen for this user. toggleMic also passes it to RoomManager, but
     * reMicState, anchorEnterVoice and downMemberVideo only set the flag.
     */
    private boolean bMicOn = false;
    /**
     * True while the user holds a mic seat. It changes only through changeOnMic, which also swaps
     * the voice room message list layout.
     */
    private boolean bOnMic = false;
    private boolean bSpeakerOn = true;
    /**
     * The mic state the user prefers when taking a seat. It starts true, and onClose and
     * doUpMemberVideo set it back to true. showLiveRoom and showHiLiveRoom open the mic on a seat
     * only while it holds.
     */
    private boolean userMicToggle = true;
    /**
     * Seat number the current user holds, where 0 means none. Every request builder in this class
     * adds "&seat=" only when the value is greater than 0.
     */
    public int seat;
    private MsgHelper msgHelper;
    /**
     * Maps keyed by seat number. onClose replaces them with new instances instead of clearing
     * them, so a caller that kept a reference from an earlier getter call still holds the old map.
     */
    private Map<Integer, TalkUserList.TalkUser> new_talk_map = new HashMap<>();
    private Map<Integer, TalkUserList.TalkUser> old_talk_map = new HashMap<>();
    private Map<Integer, TalkUserList.SeatData> seat_map = new HashMap<>();
    public boolean isVideoPlaying = false;// 是否正在视频
    /**
     * Time in ms when the sticker for gift 75, 6, 67 or any other gift was last updated. MyHandler
     * and the updateVideoEffect methods compare these against VIDEO_EFFECT_TIME_DURATION.
     */
    private long videoEffectTimeStamp75 = 0;
    private long videoEffectTimeStamp6 = 0;
    private long videoEffectTimeStamp67 = 0;
    private long videoEffectTimeStamp = 0;
    /**
     * Gift id of the sticker applied most recently. MyHandler compares it with an incoming gift to
     * decide whether the sticker must change.
     */
    private int videoEffectGiftId = 0;
    /**
     * Selects the featured list: 0 hides it, 1 and 2 fetch different lists. liveCount is the
     * number shown in the hint text.
     */
    private int chosen;
    private int liveCount;
    /**
     * updateChosenLayoutStatus refills this list in place, so the list returned by getChosenList
     * stays the same object.
     */
    private List<LiveList2Model.LiveList2Bean> chosenList = new ArrayList<>();
    /**
     * Gift effect switch, kept in step with RoomGiftsManager by toggleGiftEffect. A full onClose
     * sets it back to true.
     */
    private boolean effectOn = true;

    public BaseRoomHelper() {
        // msgHelper is always null at construction, so exactly one MsgHelper is created per
        // helper.
        if (msgHelper == null) {
            msgHelper = new MsgHelper();
        }
    }

    public MsgHelper getMsgHelper() {
        return msgHelper;
    }

    /**
     * A null activity only clears the field and leaves the presenters as they are. A non-null
     * activity clears RoomController's close flag and gets a fresh BaseRoomPresenter bound to it.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        if (activity == null) {
            return;
        }
        RoomController.getInstance().setClose(false);
        baseRoomPresenter = new BaseRoomPresenter();
        baseRoomPresenter.setActivity(getActivity());
    }

    public Activity getActivity() {
        return activity;
    }

    public void setLiveRoomFragment(LiveRoomFragment liveRoomFragment) {
        this.liveRoomFragment = liveRoomFragment;
        // Each call creates a new LiveRoomPresenter that takes getActivity() now, so it must
        // follow setActivity. The voice setter below works the same way.
        liveRoomPresenter = new LiveRoomPresenter();
        liveRoomPresenter.setActivity(getActivity());
    }

    public LiveRoomFragment getLiveRoomFragment() {
        return liveRoomFragment;
    }

    public void setVoiceRoomFragment(VoiceRoomFragment voiceRoomFragment) {
        this.voiceRoomFragment = voiceRoomFragment;
        voiceRoomPresenter = new VoiceRoomPresenter();
        voiceRoomPresenter.setActivity(getActivity());
    }

    public VoiceRoomFragment getVoiceRoomFragment() {
        return voiceRoomFragment;
    }

    public void setPkRoomHelper(PKRoomFragment pkRoomFragment) {
        // PkRoomHelper receives this helper, the fragment and the current activity.
        // getPkRoomHelper returns null until this method has been called.
        mPkRoomHelper = new PkRoomHelper(this, pkRoomFragment, getActivity());
    }

    public PkRoomHelper getPkRoomHelper() {
        return mPkRoomHelper;
    }

    /**
     * Picks the presenter from RoomManager's room type. "voice" gives the voice presenter, and any
     * other type, party included, gives the live presenter. Returns null when RoomController has
     * no RoomManager.
     */
    public ARoomPresenter getARoomPresenter() {
        if (RoomController.getInstance().getRoomManager() != null) {
            if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                return getVoiceRoomPresenter();
            } else {
                return getLiveRoomPresenter();
            }
        }
        return null;
    }

    public BaseRoomPresenter getBaseRoomPresenter() {
        return baseRoomPresenter;
    }

    public LiveRoomPresenter getLiveRoomPresenter() {
        return liveRoomPresenter;
    }

    public VoiceRoomPresenter getVoiceRoomPresenter() {
        return voiceRoomPresenter;
    }

    /**
     * Enters the room held by RoomManager. The anchor of a "live" room sends room_type=live; every
     * other role and type sends no room_type. A null password sends no password parameter.
     */
    public void roomIn(String password) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        String actionType = null;
        if (ROOM_TYPE_LIVE.equals(roomManager.getRoomType()) && "anchor".equals(roomManager.getRoomRole())) {
            actionType = "live";
        }
        // Long.valueOf parses the room id string, so a non-numeric id throws NumberFormatException
        // before any request is made.
        startEnterRoom(getActivity(), Long.valueOf(roomManager.getRoomId()), password, actionType, new RoomInCallback() {
            @Override
            public void onSuccess(final RoomStateInfo roomStateInfo) {
                // Per-entry state is reset before RoomManager sees the new room state, so a seat
                // or video flag from an earlier room does not reach this one.
                seat = 0;
                isVideoPlaying = false;
                GiftPickerView.clear();
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null)
                    roomManager.roomIn(roomStateInfo);
                // If the UI setup in roomInSuc throws, the activity is finished instead of being
                // left half set up.
                try {
                    roomInSuc();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onFail(JSONObject response) {
                try {
                    // getString throws JSONException when err_code or err_msg is missing; the
                    // catch only logs it.
                    String err_code = response.getString("err_code");
                    String err_msg = response.getString("err_msg");
                    // 房间需要密码
                    if (err_code.equalsIgnoreCase("need_password")) {
                        new EnterPasswordDialog(getActivity(), err_msg, true, new EnterPasswordDialog.IEnterPasswordCallBack() {
                            @Override
                            public void onPassword(String password) {
                                roomIn(password);
                            }
                        });
                    }
                    // 房间密码错误
                    else if (err_code.equalsIgnoreCase("password_error")) {
                        new EnterPasswordDialog(getActivity(), err_msg, true, new EnterPasswordDialog.IEnterPasswordCallBack() {
                            @Override
                            public void onPassword(String password) {
                                roomIn(password);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds the room-in query and sends it with Volley. Example: room 123, password "a&b" and
     * actionType "live" give "&id=123&password=a%26b&room_type=live". Uri.encode stops an & or =
     * inside the password from splitting the query.
     */
    private void startEnterRoom(final Context context, long room_id, String password, String actionType, final RoomInCallback roomInCallback) {
        // Cleared here and set true only at the end of roomInSuc, so it stays false while entry is
        // in flight or after entry fails.
        RoomController.getInstance().setRoomInSuc(false);
        String api_params = "&id=" + room_id;
        if (password != null && !password.isEmpty()) {
            api_params += "&password=" + Uri.encode(password);
        }
        if (actionType != null && !actionType.isEmpty()) {
            api_params += "&room_type=" + actionType;
        }
        String url = ApiUtils.getApiRoomIn(api_params);


        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any status other than "ok" (case-insensitive) is handled as an error reply
                    // that carries err_code and err_msg.
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        // 刷新用户信息
                        UserHelper.getInstance().refreshUserInfo();
                        // The whole response object, not a sub-field, is mapped onto
                        // RoomStateInfo.
                        RoomStateInfo roomStateInfo = JSON.parseObject(response.toString(), RoomStateInfo.class);
                        if (roomInCallback != null) {
                            roomInCallback.onSuccess(roomStateInfo);
                        }
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        // 被踢出房间
                        if (err_code.equalsIgnoreCase("kicked")) {
                            ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();

                            onClose();
                            getActivity().finish();
                            setActivity(null);
                        }
                        // 房间不存在
                        else if (err_code.equalsIgnoreCase("room_404")) {
                            ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();

                            onClose();
                            getActivity().finish();
                            setActivity(null);
                        }
                        // 黑名单禁入房间
                        else if (err_code.equalsIgnoreCase("in_blacklist")) {
                            ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();

                            onClose();
                            getActivity().finish();
                            setActivity(null);
                        } else {
                            // Any other code is shown by MySingleton.showErrorCode and then passed
                            // on to onFail.
                            MySingleton.showErrorCode(context, response);
                        }

                        if (roomInCallback != null) {
                            roomInCallback.onFail(response);
                        }
                    }
                } catch (Exception e) {
                    // A malformed reply is only logged. Neither callback runs, so the screen stays
                    // as it was.
                    e.printStackTrace();
                    return;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or a timeout after all retries closes the room and the
                // activity. getActivity() is checked before finish here.
                MySingleton.showVolleyError(context, error);
                onClose();
                if (getActivity() != null) {
                    getActivity().finish();
                }
                setActivity(null);
            }
        });
        // Volley retry policy: 5000 ms timeout, up to 3 retries, backoff multiplier 1. Every one
        // of up to four attempts therefore waits 5000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void roomInSuc() throws Exception {
        // Normal entry path. A null startType is not "1", so subscriptions and PK state are reset.
        roomInSuc(null);
    }

    /**
     * Builds the room UI after entry. startType "1" marks a start from the floating window; in
     * that case the MQTT subscription and PK state are kept. For any other value the old
     * subscription is dropped and the PK topic and views are reset before the new room is drawn.
     * The branch taken depends on RoomManager's role ("anchor" or "audience") and on
     * RoomStateInfo.getRoom_type().
     */
    public void roomInSuc(String startType) throws Exception {
        RoomController.getInstance().setRoomIn(true);
        if (!TextUtils.equals("1", startType)) {
            unsubscribe();
            if (getPkRoomHelper() != null) {
                getPkRoomHelper().clearTopic(); // 清除上一个直播间的主题
                PKRoomFragment pkRoomFragment = getPkRoomHelper().getPkRoomFragment();
                if (pkRoomFragment != null) // 初始化PK UI状态
                    pkRoomFragment.pkResetViews();
            }
        }

        final RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            // The speaker is switched on for every role before the room-specific setup.
            toggleSpeaker(true);
            // 主播
            if ("anchor".equals(roomManager.getRoomRole())) {
                // Without room state there is nothing to dispatch on. The method returns before
                // setRoomInSuc(true), so that flag stays false.
                if (roomManager.getRoomStateInfo() == null) {
                    return;
                }
                // 直播间主播
                if (ROOM_TYPE_LIVE.equals(roomManager.getRoomStateInfo().getRoom_type())) {
                    anchorRoomInLive(roomManager, startType);
                }
                // Hi Live 主播
                else if ("party".equals(roomManager.getRoomStateInfo().getRoom_type())) {
                    anchorRoomInParty(roomManager, startType);
                }
                // 语音房主播
                else if ("voice".equals(roomManager.getRoomStateInfo().getRoom_type())) {
                    anchorRoomInVoice(roomManager, startType);
                }
            }
            // 观众
            else if ("audience".equals(roomManager.getRoomRole())) {
                if (roomManager.getRoomStateInfo() == null) {
                    return;
                }
                // 直播间观众
                if (ROOM_TYPE_LIVE.equals(roomManager.getRoomStateInfo().getRoom_type())) {
                    // Audience in a live room: a missing fragment, presenter or widgets helper
                    // finishes the activity.
                    if (getLiveRoomFragment() == null || getLiveRoomPresenter() == null || getLiveRoomPresenter().getWidgetsHelper() == null) {
                        activity.finish();
                        return;
                    }
                    // If the fragment is already created, the setup runs now. Otherwise the same
                    // steps are registered as a callback and run when the fragment reports
                    // onActivityCreated.
                    if (getLiveRoomFragment().getOnActivityCreated()) {
                        showLiveRoomFragment();
                        roomManager.setRoomType(ROOM_TYPE_LIVE);
                        // While isExistZegoRoom() is false, the mic flags are reset, so the
                        // audience member starts off the mic.
                        if (!RoomController.getInstance().isExistZegoRoom()) {
                            reMicState();
                        }
                        // Setting loaded_video to false and calling showLoading puts the view back
                        // into its waiting state before initData loads the new room.
                        getLiveRoomPresenter().getWidgetsHelper().loaded_video = false;
                        getLiveRoomPresenter().getWidgetsHelper().setRoomBackground();
                        getLiveRoomPresenter().getWidgetsHelper().showLoading();
                        getLiveRoomPresenter().initData(startType);
                        showLiveRoom();
                        // PK信息处理
                        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                        RoomStateInfo.PkInfoBean pkInfoBean = roomStateInfo.getPk_info();
                        getPkRoomHelper().setStartType(startType);
                        // With PK data, the loading view is dismissed and the PK is restored with
                        // a false second argument. Without it, any PK state is ended.
                        if (pkInfoBean != null && pkInfoBean.getData() != null) { // 如果有返回PK信息，则直接进入PK
                            getLiveRoomPresenter().getWidgetsHelper().loadingFinish();
                            getPkRoomHelper().initPKInfo(pkInfoBean.getData(), false);
                        } else { // 没有PK信息，结束PK状态
                            getPkRoomHelper().pkComplete();
                        }

                        // 判断不是关注主播, 1分钟后提醒关注主播
                        if (!roomStateInfo.is_fav()) {
                            handler.removeMessages(MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG);
                            handler.sendEmptyMessageDelayed(MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG, 60 * 1000);
                        }
                        // The phone state permission check uses the same remove-then-send pattern
                        // and runs 20 seconds after entry.
                        handler.removeMessages(MESSAGE_WHAT_DELAY_READ_PHONE_STATUS);
                        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_DELAY_READ_PHONE_STATUS, TIME_DELAY_SHOW_READ_PHONE_STATUS_PERMISSION);
                    } else {
                        // The callback is registered before showLiveRoomFragment, so it is already
                        // in place if showing the fragment creates it.
                        getLiveRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                            @Override
                            public void onActivityCreated() {
                                roomManager.setRoomType(ROOM_TYPE_LIVE);
                                if (!RoomController.getInstance().isExistZegoRoom()) {
                                    reMicState();
                                }
                                getLiveRoomPresenter().getWidgetsHelper().loaded_video = false;
                                getLiveRoomPresenter().getWidgetsHelper().setRoomBackground();
                                getLiveRoomPresenter().getWidgetsHelper().showLoading();
                                getLiveRoomPresenter().initData(startType);
                                showLiveRoom();

                                // PK信息处理
                                RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                                RoomStateInfo.PkInfoBean pkInfoBean = roomStateInfo.getPk_info();
                                getPkRoomHelper().setStartType(startType);
                                if (pkInfoBean != null && pkInfoBean.getData() != null) {
                                    getLiveRoomPresenter().getWidgetsHelper().loadingFinish();
                                    getPkRoomHelper().initPKInfo(pkInfoBean.getData(), false);
                                } else {
                                    getPkRoomHelper().pkComplete();
                                }

                                // 判断不是关注主播, 1分钟后提醒关注主播
                                if (!roomStateInfo.is_fav()) {
                                    handler.removeMessages(MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG);
                                    handler.sendEmptyMessageDelayed(MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG, 60 * 1000);
                                }
                                handler.removeMessages(MESSAGE_WHAT_DELAY_READ_PHONE_STATUS);
                                handler.sendEmptyMessageDelayed(MESSAGE_WHAT_DELAY_READ_PHONE_STATUS, TIME_DELAY_SHOW_READ_PHONE_STATUS_PERMISSION);
                            }
                        });
                        showLiveRoomFragment();
                    }
                }
                // Hi Live 观众
                else if ("party".equals(roomManager.getRoomStateInfo().getRoom_type())) {
                    // Party rooms share the live fragment; audienceRoomInHiLive does its own null
                    // checks.
                    audienceRoomInHiLive(roomManager, startType);
                }
                // 语音房观众
                else {
                    // Any audience room type other than "live" and "party" is handled as a voice
                    // room. In this branch PK info is applied before the voice fragment is shown.
                    if (getVoiceRoomFragment().getOnActivityCreated()) {

                        RoomStateInfo.PkInfoBean pkInfoBean = roomManager.getRoomStateInfo().getPk_info();
                        if (pkInfoBean != null && pkInfoBean.getData() != null) {
                            getPkRoomHelper().initPKInfo(pkInfoBean.getData(), false);
                        } else {
                            getPkRoomHelper().pkComplete();
                        }

                        showVoiceRoomFragment();
                        roomManager.setRoomType("voice");
                        if (!RoomController.getInstance().isExistZegoRoom()) {
                            reMicState();
                        }
                        getVoiceRoomPresenter().initData(startType);
                        showVoiceRoom();
                        // On API 23 and above the microphone permission is requested at runtime
                        // with request code 101 when it has not been granted yet. Below 23 there
                        // is no runtime request.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && getActivity() != null) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO},
                                        101);
                            }
                        }
                    } else {
                        getVoiceRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                            @Override
                            public void onActivityCreated() {
                                roomManager.setRoomType("voice");
                                if (!RoomController.getInstance().isExistZegoRoom()) {
                                    reMicState();
                                }
                                RoomStateInfo.PkInfoBean pkInfoBean = roomManager.getRoomStateInfo().getPk_info();
                                if (pkInfoBean != null && pkInfoBean.getData() != null) {
                                    getPkRoomHelper().initPKInfo(pkInfoBean.getData(), false);
                                } else {
                                    getPkRoomHelper().pkComplete();
                                }
                                getVoiceRoomPresenter().initData(startType);
                                showVoiceRoom();

                                if (Build.VERSION.SDK_INT >= 23) {
                                    if (ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && getActivity() != null) {
                                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO},
                                                101);
                                    }
                                }
                            }
                        });
                        showVoiceRoomFragment();
                    }
                }
            }
        }

        // 通知 Activity 拉流成功
        if (getActivity() != null && getActivity() instanceof BaseRoomActivity) {
            ((BaseRoomActivity) getActivity()).onViewStreamLoadSuccess();
        }

        // Reached only when no early return happened. It is set after the activity has been
        // notified of the loaded stream.
        RoomController.getInstance().setRoomInSuc(true);
    }

    /**
     * Anchor of a party room: shows the shared live fragment and runs the party setup now or once
     * the fragment is created. Unlike audience entry, there is no mic reset and no follow prompt.
     */
    private void anchorRoomInParty(RoomManager roomManager, String startType) {
        if (getLiveRoomFragment().getOnActivityCreated()) {
            showHiLiveRoomFragment();
            roomManager.setRoomType("party");
            getLiveRoomPresenter().initData(startType);
            showHiLiveRoom();
        } else {
            getLiveRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                @Override
                public void onActivityCreated() {
                    roomManager.setRoomType("party");
                    getLiveRoomPresenter().initData(startType);
                    showHiLiveRoom();
                }
            });
            showHiLiveRoomFragment();
        }
    }

    /**
     * Anchor entering a live room. PK data is restored only when startType is "1" and the PK data
     * has info1 with a user. On a normal entry any PK is ended, even when the server reports one.
     */
    private void anchorRoomInLive(RoomManager roomManager, String startType) {
        // 判断直播间的Fragment是否OnActivityCreated， 如果OnActivityCreated则直接进入直播间，
        // 否则先执行Fragment设置监听方法
        if (getLiveRoomFragment().getOnActivityCreated()) {
            showLiveRoomFragment();
            roomManager.setRoomType(ROOM_TYPE_LIVE);
            getLiveRoomPresenter().initData(startType);
            showLiveRoom();

            // PK信息处理
            RoomStateInfo.PkInfoBean pkInfoBean = roomManager.getRoomStateInfo().getPk_info();
            getPkRoomHelper().setStartType(startType);
            if (pkInfoBean != null && pkInfoBean.getData() != null && pkInfoBean.getData().getInfo1() != null && pkInfoBean.getData().getInfo1().getUser() != null) {
                if (TextUtils.equals("1", startType)) { // 从悬浮窗启动
                    getPkRoomHelper().initPKInfo(pkInfoBean.getData());
                } else {
                    getPkRoomHelper().pkComplete();
                }
            } else {
                getPkRoomHelper().pkComplete();
            }
        } else {
            getLiveRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                @Override
                public void onActivityCreated() {
                    roomManager.setRoomType(ROOM_TYPE_LIVE);
                    getLiveRoomPresenter().initData(startType);
                    showLiveRoom();

                    RoomStateInfo.PkInfoBean pkInfoBean = roomManager.getRoomStateInfo().getPk_info();
                    getPkRoomHelper().setStartType(startType);
                    if (pkInfoBean != null && pkInfoBean.getData() != null && pkInfoBean.getData().getInfo1() != null && pkInfoBean.getData().getInfo1().getUser() != null) {
                        if (TextUtils.equals("1", startType)) {
                            getPkRoomHelper().initPKInfo(pkInfoBean.getData());
                        } else {
                            getPkRoomHelper().pkComplete();
                        }
                    } else {
                        getPkRoomHelper().pkComplete();
                    }
                }
            });
            showLiveRoomFragment();
        }
    }

    /**
     * Voice anchor: the state type is set to ROOM_VOICE, and anchorEnterVoice puts the anchor on
     * the mic with the mic flag taken from userMicToggle, all before initData.
     */
    private void anchorRoomInVoice(RoomManager roomManager, String startType) {
        // 判断语音房的Fragment是否OnActivityCreated， 如果OnActivityCreated则直接进入语音房，
        // 否则先执行Fragment设置监听方法
        if (getVoiceRoomFragment().getOnActivityCreated()) {
            showVoiceRoomFragment();
            roomManager.setRoomType("voice");
            roomManager.setRoomStateType(RoomStateType.ROOM_VOICE);
            anchorEnterVoice();
            getVoiceRoomPresenter().initData(startType);
            showVoiceRoom();
        } else {
            getVoiceRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                @Override
                public void onActivityCreated() {
                    roomManager.setRoomType("voice");
                    roomManager.setRoomStateType(RoomStateType.ROOM_VOICE);
                    anchorEnterVoice();
                    getVoiceRoomPresenter().initData(startType);
                    showVoiceRoom();
                }
            });
            showVoiceRoomFragment();
        }

        // 通知 Activity 拉流成功
        if (getActivity() != null && getActivity() instanceof BaseRoomActivity) {
            ((BaseRoomActivity) getActivity()).onViewStreamLoadSuccess();
        }
    }

    /**
     * Party audience entry. A missing fragment, presenter or widgets helper finishes the activity.
     */
    private void audienceRoomInHiLive(RoomManager roomManager, String startType) {

        if (getLiveRoomFragment() == null || getLiveRoomPresenter() == null || getLiveRoomPresenter().getWidgetsHelper() == null) {
            activity.finish();
            return;
        }

        // 判断是否点击了悬浮窗
        if (!isFromFloating(startType)) roomManager.setRoomStateType(RoomStateType.ROOM_PARTY);

        // ROOM_PARTY is set just above only on a normal entry. From the floating window the
        // earlier state type, such as ROOM_TALK, is kept, so showHiLiveRoom restores the on-mic
        // layout.
        if (getLiveRoomFragment().getOnActivityCreated()) {
            showHiLiveRoomFragment();
            roomManager.setRoomType("party");
            if (!RoomController.getInstance().isExistZegoRoom()) {
                reMicState();
            }
            // Party rooms hide every loading indicator at once instead of waiting for video, as
            // the live audience path does.
            RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().hideAllLoading();
            getLiveRoomPresenter().getWidgetsHelper().loaded_video = false;

            getLiveRoomPresenter().initData(startType);
            showHiLiveRoom();

            if (!roomManager.getRoomStateInfo().is_fav()) {
                handler.removeMessages(MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG);
                handler.sendEmptyMessageDelayed(MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG, 60 * 1000);
            }
            handler.removeMessages(MESSAGE_WHAT_DELAY_READ_PHONE_STATUS);
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_DELAY_READ_PHONE_STATUS, TIME_DELAY_SHOW_READ_PHONE_STATUS_PERMISSION);
        } else {
            getLiveRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                @Override
                public void onActivityCreated() {
                    roomManager.setRoomType("party");
                    if (!RoomController.getInstance().isExistZegoRoom()) {
                        reMicState();
                    }
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().hideAllLoading();
                    getLiveRoomPresenter().getWidgetsHelper().loaded_video = false;

                    getLiveRoomPresenter().initData(startType);
                    showHiLiveRoom();
                    if (!roomManager.getRoomStateInfo().is_fav()) {
                        handler.removeMessages(MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG);
                        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG, 60 * 1000);
                    }
                    handler.removeMessages(MESSAGE_WHAT_DELAY_READ_PHONE_STATUS);
                    handler.sendEmptyMessageDelayed(MESSAGE_WHAT_DELAY_READ_PHONE_STATUS, TIME_DELAY_SHOW_READ_PHONE_STATUS_PERMISSION);
                }
            });
            showHiLiveRoomFragment();
        }


    }

    /**
     * 判断是否是从悬浮窗启动
     */
    private boolean isFromFloating(String startType) {
        // TextUtils.equals treats null as different from "1", so a null startType counts as a
        // normal start.
        return TextUtils.equals("1", startType);
    }

    public void showBeautyPanel() {
        getBaseRoomPresenter().getWidgetsHelper().showBeautyPanel();
    }


    //----------------------------------切换普通直播方法----------------------------------------

    private void showLiveRoomFragment() {
        // Only a BaseRoomActivity can show the live fragment; with any other activity type this
        // does nothing.
        if (getActivity() instanceof BaseRoomActivity) {
            ((BaseRoomActivity) getActivity()).showLiveRoom();
        }
    }

    /**
     * Puts the live fragment's widgets into the state RoomManager holds. Nothing happens until the
     * fragment is created. Live and party rooms share this presenter, so voice room overlays are
     * closed here too.
     */
    private void showLiveRoom() {
        try {
            if (!getLiveRoomFragment().getOnActivityCreated()) {
                return;
            }
            // 初始化精选
            updateChosenLayoutStatus();

            toggleSpeaker(true);

            // ROOM_TALK means the user is on a seat: the on-mic layout is used and the apply view
            // is hidden. The mic is opened only if userMicToggle is set; otherwise the checkbox
            // shows off and the mic is left alone.
            if (RoomStateType.ROOM_TALK == RoomController.getInstance().getRoomManager().getRoomStateType()) {
                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().upMicChangeLayout();
                getLiveRoomPresenter().getWidgetsHelper().getUpMicView().setVisibility(View.GONE);

                if (isUserMicToggle()) {
                    toggleMic(true);
                    onMicChecked(isMicOn());
                } else {
                    onMicChecked(false);
                }
            } else {
                // Off the mic, the apply view shows. For the audience it shows either the waiting
                // state (ROOM_WANT_TALK) or the initial button.
                getLiveRoomPresenter().getWidgetsHelper().getUpMicView().setVisibility(View.VISIBLE);
                if (!RoomController.getInstance().isAnchor()) {
                    getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().downMicChangeLayout();
                    boolean audience_wnat_talk_static = RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_WANT_TALK;
                    if (audience_wnat_talk_static) {
                        getLiveRoomPresenter().getWidgetsHelper().getUpMicView().showAudienceWantTalk();
                    } else {
                        getLiveRoomPresenter().getWidgetsHelper().getUpMicView().initMicStatus();
                    }
                }
            }

            if (getActivity() instanceof BaseRoomActivity) {
                getBaseRoomPresenter().getWidgetsHelper().hideBeautyPanel();

                // Voice widgets are touched only once that fragment exists.
                if (getVoiceRoomFragment().getOnActivityCreated()) {
                    getVoiceRoomPresenter().getWidgetsHelper().dismissGiftPickerView();
                    getVoiceRoomPresenter().getWidgetsHelper().hideMotionView();
                    getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().resetMotionView();
                }
            }

            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                // RoomManager is told the room is now live and its view is moved with
                // changeViewToWindow before voiceToLiveConfirm.
                roomManager.setRoomType(ROOM_TYPE_LIVE);
                roomManager.changeViewToWindow();
                roomManager.voiceToLiveConfirm();

                // 主播切换到直播界面时重置视频播放状态
                if ("anchor".equals(roomManager.getRoomRole()) && isVideoPlaying) {
                    isVideoPlaying = !isVideoPlaying;
                }
            }

            if (getActivity() instanceof BaseRoomActivity) {
                if (getVoiceRoomFragment().getOnActivityCreated()) {
                    getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().onBackPressed();
                    getVoiceRoomPresenter().getWidgetsHelper().setMessageListBottomMargin(OtherUtils.dpToPx(0));
                }

                PopMenuView.getInstance().close(getActivity());
                VoiceRoomShareDialog.getInstance().close(getActivity());
                VoiceRoomOnlineDialog.getInstance().close(getActivity());
                ((BaseRoomActivity) getActivity()).hideRoomMessageView();
            }

            // The room state is read again for the dragon ball and icons. A null state throws, and
            // the outer catch handles it.
            RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();

            // 龙珠
            try {
                DragonBall2 dragonBall = getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().getRoomActivityList().getDragonBall();
                // With ball_type 1 the ball is shown; images are set only when both URLs are
                // present, and progress is set either way. Any failure in this block is logged
                // without stopping the rest.
                if (roomStateInfo.getBall_type() == 1) {
                    if (roomStateInfo.getBall_dragon_img() != null && roomStateInfo.getBall_wave_img() != null) {
                        dragonBall.setImage(roomStateInfo.getBall_dragon_img(), roomStateInfo.getBall_wave_img());
                    }
                    dragonBall.setProgress(roomStateInfo.getBall_percent());
                    dragonBall.setVisibility(View.VISIBLE);
                } else {
                    dragonBall.setVisibility(View.GONE);
                }

                // PkRoomHelper gets the same state so it can show its own ball.
                getPkRoomHelper().showDragonBall(roomStateInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (RoomController.getInstance().isAnchor()) {
                getLiveRoomPresenter().getWidgetsHelper().getIv_fav().setVisibility(View.GONE);
                if (roomStateInfo.getShow_club() == 1) { // 后台配置显示房间战队
                    getLiveRoomPresenter().getWidgetsHelper().getIv_fans().setVisibility(View.GONE);
                }
            } else {
                getLiveRoomPresenter().getWidgetsHelper().getIv_fav().setVisibility(View.GONE);
                if (roomStateInfo.is_fav() && roomStateInfo.getShow_club() == 1) { // 如果关注了主播,并且后台配置显示
                    getLiveRoomPresenter().getWidgetsHelper().getIv_fans().setVisibility(View.GONE);
                } else {
                    getLiveRoomPresenter().getWidgetsHelper().getIv_fans().setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Even when widget setup fails, RoomManager is still put into live mode, so its state
            // matches the fragment on screen.
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                roomManager.setRoomType(ROOM_TYPE_LIVE);
                roomManager.changeViewToWindow();
                roomManager.voiceToLiveConfirm();
            }
            e.printStackTrace();
        }

    }

    //----------------------------------切换普通直播方法----END-------------------------------------


    //----------------------------------切换语音房方法----------------------------------------

    private void showVoiceRoomFragment() {
        // Same activity type check as showLiveRoomFragment, for the voice fragment.
        if (getActivity() instanceof BaseRoomActivity) {
            ((BaseRoomActivity) getActivity()).showVoiceRoom();
        }
    }

    /**
     * Voice room counterpart of showLiveRoom. It uses three try blocks: a failure in the view
     * setup returns after putting RoomManager into voice full screen, while failures in the icon
     * block or the video stop block are swallowed.
     */
    private void showVoiceRoom() {
        try {
            if (!getVoiceRoomFragment().getOnActivityCreated()) {
                return;
            }

            if (getActivity() instanceof BaseRoomActivity) {
                getBaseRoomPresenter().getWidgetsHelper().hideBeautyPanel();

                // The live gift picker is dismissed only if the live fragment exists.
                if (getLiveRoomFragment().getOnActivityCreated()) {
                    getLiveRoomPresenter().getWidgetsHelper().dismissGiftPickerView();
                }
            }

            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            roomManager.setCleanMode(false);
            // The room type becomes "voice" and the view switches to full screen.
            if (roomManager != null) {
                roomManager.setRoomType("voice");
                roomManager.changeViewToFullScreen();
            }

            if (getActivity() instanceof BaseRoomActivity) {
                if (getLiveRoomFragment().getOnActivityCreated()) {
                    getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().onBackPressed();
                    getLiveRoomPresenter().getWidgetsHelper().setMessageListBottomMargin(OtherUtils.dpToPx(0));
                    getLiveRoomPresenter().getWidgetsHelper().hideUserInfoPopWindow();
                }

                PopMenuView.getInstance().close(getActivity());
                ((BaseRoomActivity) getActivity()).hideRoomMessageView();
            }

            // On a seat, all apply and waiting views are hidden. Otherwise the apply button shows
            // for audience who have not applied, and the waiting avatar and icon show for those in
            // ROOM_WANT_TALK.
            if (RoomStateType.ROOM_TALK == RoomController.getInstance().getRoomManager().getRoomStateType()) {
                getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().upMicChangeLayout();
                getVoiceRoomPresenter().getWidgetsHelper().getUp_mic().setVisibility(View.GONE);
                getVoiceRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.GONE);
                getVoiceRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(View.GONE);
                getVoiceRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(View.GONE);
            } else {
                getVoiceRoomPresenter().getWidgetsHelper().getUp_mic().setVisibility(View.VISIBLE);

                if (!RoomController.getInstance().isAnchor()) {
                    getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().downMicChangeLayout();

                    boolean audience_wnat_talk = RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_WANT_TALK;
                    getVoiceRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(audience_wnat_talk ? View.GONE : View.VISIBLE);
                    getVoiceRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(audience_wnat_talk ? View.VISIBLE : View.GONE);
                    getVoiceRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(audience_wnat_talk ? View.VISIBLE : View.GONE);
                }
            }
            DragonBall2 dragonBall = null;
            // A missing seat view leaves dragonBall null, and the ball step is skipped.
            try {
                dragonBall = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().getDragonBall();
            } catch (Exception e) {
            }

            RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
            if (dragonBall != null) {
                // The ball shows only when room_lock is "0" and ball_type is 1.
                if ("0".equals(roomStateInfo.getRoom_lock()) && roomStateInfo.getBall_type() == 1) {
                    if (roomStateInfo.getBall_dragon_img() != null && roomStateInfo.getBall_wave_img() != null) {
                        dragonBall.setImage(roomStateInfo.getBall_dragon_img(), roomStateInfo.getBall_wave_img());
                    }
                    dragonBall.setProgress(roomStateInfo.getBall_percent());
                    dragonBall.setVisibility(View.VISIBLE);
                } else {
                    dragonBall.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // On failure RoomManager is still switched to voice full screen, and the method
            // returns before the icon and video steps.
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                roomManager.setRoomType("voice");
                roomManager.changeViewToFullScreen();
            }
            e.printStackTrace();
            return;
        }

        try {
            RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
            // Here anchors have the follow icon hidden and see the fans icon when show_club is 1.
            // The audience sees the follow icon until they follow, and the fans icon only when
            // they follow and show_club is 1.
            if (RoomController.getInstance().isAnchor()) {
                getVoiceRoomPresenter().getWidgetsHelper().getIv_fav().setVisibility(View.GONE);
                if (roomStateInfo.getShow_club() == 1) { // 后台配置显示房间战队
                    getVoiceRoomPresenter().getWidgetsHelper().getIv_fans().setVisibility(View.VISIBLE);
                }
            } else {
                getVoiceRoomPresenter().getWidgetsHelper().getIv_fav().setVisibility(roomStateInfo.is_fav() ? View.GONE : View.VISIBLE);
                if (roomStateInfo.is_fav() && roomStateInfo.getShow_club() == 1) { // 如果关注了主播,并且后台配置显示
                    getVoiceRoomPresenter().getWidgetsHelper().getIv_fans().setVisibility(View.VISIBLE);
                } else {
                    getVoiceRoomPresenter().getWidgetsHelper().getIv_fans().setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }

        // 停止播放
        try {
            // A video started while on a seat is ended when switching to voice, using the stored
            // seat number. The helper is taken from RoomController rather than from this.
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null && baseRoomHelper.isVideoPlaying()) {
                baseRoomHelper.endVideo(baseRoomHelper.getSeat());
            }
        } catch (Exception e) {
        }

    }

    //----------------------------------切换语音房方法----END-------------------------------------


    //----------------------------------切换Hi Live方法----------------------------------------

    private void showHiLiveRoomFragment() {
        // Party rooms use the live fragment, so this shows the same fragment as
        // showLiveRoomFragment.
        if (getActivity() instanceof BaseRoomActivity) {
            ((BaseRoomActivity) getActivity()).showLiveRoom();
        }
    }

    /**
     * Sets up the party view: seat grid, background image and party-specific hiding. Unlike the
     * other show methods, any exception here finishes the activity.
     */
    private void showHiLiveRoom() {
        try {
            if (!getLiveRoomFragment().getOnActivityCreated()) {
                return;
            }

            getLiveRoomPresenter().getWidgetsHelper().getHiliveSeats().setVisibility(View.VISIBLE);
            ImageView hiLiveBg = getBaseRoomPresenter().getWidgetsHelper().getHiLiveBg();
            if(hiLiveBg != null){
                RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
                // The background loads only for a non-empty party_background, with live_avatar_bg
                // passed as the placeholder. The view is made visible even when there is no URL.
                if (roomStateInfo != null && roomStateInfo.getParty_background() != null && !roomStateInfo.getParty_background().isEmpty()) {
                    String url = roomStateInfo.getParty_background();
                    OtherUtils.loadImage2(getActivity(), OtherUtils.getFileUrl(url), hiLiveBg, R.drawable.live_avatar_bg, new LoadImgListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }
                    });
                }
                hiLiveBg.setVisibility(View.VISIBLE);
            }
            // 隐藏所有关注点亮图标
            getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().hideWhileParty();
            getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().hideSignView();
            getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().onRoomIn();
            getLiveRoomPresenter().getWidgetsHelper().getUpMicView().setVisibility(View.GONE);
            toggleSpeaker(true);

            // Mic handling follows showLiveRoom: on a seat the mic opens only if userMicToggle is
            // set.
            if (RoomStateType.ROOM_TALK == RoomController.getInstance().getRoomManager().getRoomStateType()) {
                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().upMicChangeLayout();

                if (isUserMicToggle()) {
                    toggleMic(true);
                    onMicChecked(isMicOn());
                } else {
                    onMicChecked(false);
                }
            } else {
                if (!RoomController.getInstance().isAnchor()) {
                    getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().downMicChangeLayout();

                    boolean audience_wnat_talk = RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_WANT_TALK;
                }
            }

            if (getActivity() instanceof BaseRoomActivity) {
                getBaseRoomPresenter().getWidgetsHelper().hideBeautyPanel();

                if (getVoiceRoomFragment().getOnActivityCreated()) {
                    getVoiceRoomPresenter().getWidgetsHelper().dismissGiftPickerView();
                    getVoiceRoomPresenter().getWidgetsHelper().hideMotionView();
                }
            }

            // RoomManager switches to party type and the windowed view, then confirms the move
            // from voice.
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                roomManager.setRoomType("party");
                roomManager.changeViewToWindow();
                roomManager.voiceToLiveConfirm();
            }

            if (getActivity() instanceof BaseRoomActivity) {
                if (getVoiceRoomFragment().getOnActivityCreated()) {
                    getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().onBackPressed();
                    getVoiceRoomPresenter().getWidgetsHelper().setMessageListBottomMargin(OtherUtils.dpToPx(0));
                }

                PopMenuView.getInstance().close(getActivity());
                VoiceRoomShareDialog.getInstance().close(getActivity());
                VoiceRoomOnlineDialog.getInstance().close(getActivity());
            }
        } catch (Exception e) {
            getActivity().finish();
            e.printStackTrace();
        }

    }

    //----------------------------------切换Hi Live方法----END-------------------------------------

    public void beEndedVideo() {
        RoomController.getInstance().getRoomManager().beEndedVideo();
    }

    /**
     * Moves an audience member from voice to the room type in
     * msg.getData().getUser().getRoom_type(). It returns at once if the room is already live or
     * party, and any other room_type does nothing. For "party", RoomManager.changeToLiveAudience
     * is not called.
     */
    public void changeToLiveAudience(final Msg msg) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null && (ROOM_TYPE_LIVE.equals(roomManager.getRoomType())|| "party".equals(roomManager.getRoomType()))) {
            return;
        }
        String room_type = msg.getData().getUser().getRoom_type();
        if ("live".equals(room_type)) {
            // Same now-or-on-creation pattern; the deferred path shows the fragment after
            // registering.
            if (getLiveRoomFragment().getOnActivityCreated()) {
                showLiveRoomFragment();
                showLiveRoom();

                fromVoice(msg);
                RoomController.getInstance().getRoomManager().changeToLiveAudience();
            } else {
                getLiveRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                    @Override
                    public void onActivityCreated() {
                        showLiveRoom();

                        fromVoice(msg);
                        RoomController.getInstance().getRoomManager().changeToLiveAudience();
                    }
                });
                showLiveRoomFragment();
            }
        } else if ("party".equals(room_type)) {
            if (getLiveRoomFragment().getOnActivityCreated()) {
                showHiLiveRoomFragment();
                showHiLiveRoom();

                fromVoice(msg);
            } else {
                getLiveRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                    @Override
                    public void onActivityCreated() {
                        showHiLiveRoom();

                        fromVoice(msg);
                    }
                });
                showHiLiveRoomFragment();
            }
        }
    }

    /**
     * Moves an audience member to voice. In a party room the live presenter logs out instead.
     * Otherwise PK is ended, the voice view shown, msg passed through fromLive, and RoomManager
     * switched.
     */
    public void changeToVoiceAudience(final Msg msg) {

        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null && "party".equals(roomManager.getRoomType())) {
            getLiveRoomPresenter().logout(); // 当前为派对房, 退房
            return;
        }

        if (getVoiceRoomFragment().getOnActivityCreated()) {
            getPkRoomHelper().pkComplete();

            showVoiceRoomFragment();
            showVoiceRoom();

            fromLive(msg);
            RoomController.getInstance().getRoomManager().changeToVoiceAudience();
        } else {
            getVoiceRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                @Override
                public void onActivityCreated() {
                    getPkRoomHelper().pkComplete();

                    showVoiceRoom();
                    fromLive(msg);
                    RoomController.getInstance().getRoomManager().changeToVoiceAudience();
                }
            });
            showVoiceRoomFragment();
        }
    }

    /**
     * Sends the PK cancel call. The reply body is ignored; only network errors are shown, using
     * the application as the context.
     */
    private void cancelMatching() {
        String url = ApiUtils.getApiLivePKCancel();
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(MyApplication.getInstance(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Anchor switch from live back to voice: the containers swap now and PK is ended, then
     * endLive(false) asks the server. Its reply performs the voice fragment switch.
     */
    public void changeToVoice() {
        getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.GONE);
        getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.VISIBLE);

        if (getPkRoomHelper() != null) {
            getPkRoomHelper().pkComplete();
            getPkRoomHelper().updatePkImage();
        }

        endLive(false);
    }

    /**
     * Hides both containers and shows the start-live layout marked with from "voice".
     * startLiveSuccess handles from "voice" through its own branch.
     */
    public void changeToLive() {
        getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.GONE);
        getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.GONE);

        StartLiveLayout startLiveLayout = getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout();
        startLiveLayout.setFrom("voice");
        startLiveLayout.setVisibility(View.VISIBLE);

        RoomController.getInstance().getRoomManager().changToLive();
    }

    /**
     * 开播页面从语音房点击关闭回到语音房占位
     */
    public void closeFromVoice() {
        // Undoes changeToLive: the voice container returns, the start layout is hidden, and
        // RoomManager cancels the move to live.
        getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.VISIBLE);

        StartLiveLayout startLiveLayout = getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout();
        startLiveLayout.setVisibility(View.GONE);

        RoomController.getInstance().getRoomManager().cancelToLive();
    }

    /**
     * fromLive and fromVoice forward msg only when the target fragment exists; otherwise the
     * message is dropped.
     */
    private void fromLive(Msg msg) {
        if (getVoiceRoomFragment().getOnActivityCreated()) {
            getVoiceRoomPresenter().fromLive(msg);
        }
    }

    private void fromVoice(Msg msg) {
        if (getLiveRoomFragment().getOnActivityCreated()) {
            getLiveRoomPresenter().fromVoice(msg);
        }
    }

    public void unsubscribe() {
        MqttReceiver.getInstance().unSubscribe();
    }

    /**
     * Asks the server to start broadcasting. Example: with a video playing and startType "party",
     * the request sends "&video=1&room_type=party". restart and from are only passed on to
     * startLiveSuccess.
     */
    public void startLive(final boolean restart, final String from, final String startType) {
        String startEffect = "";
        if (isVideoPlaying) {
            startEffect = "&video=1";
        }
        String param = startEffect + "&room_type=" + startType;
        String url = ApiUtils.getApiRoomStartLive(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        // 开播
                        Msg msg = JSON.parseObject(response.getString("msg"), Msg.class);
                        startLiveSuccess(restart, from, msg, startType);
                        // Records tracking event "190" after a successful start.
                        BuriedPointHelper.doBuriedPoint("190");
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        // uid_or_token_err gets no UI here.
                        if (err_code.equalsIgnoreCase("uid_or_token_err")) {

                        } else if (err_code.equalsIgnoreCase("kicked")) {
                            // kicked: a long toast plus a dialog whose dismissal finishes the
                            // activity.
                            ToastUtils.getInstance().showToast(getActivity(), err_msg, Toast.LENGTH_LONG).show();

                            PopInfoView.getInstance().setText(err_msg)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            getActivity().finish();
                                        }
                                    })
                                    .show(getActivity());
                        } else if ("no_auth".equals(err_code)) { // 认证
                            // no_auth opens the auth dialog. show_phone equal to 1 passes true; a
                            // missing or other value passes false.
                            boolean show_auth_dialog = response.optInt("show_phone", 0) == 1;
                            new AuthDialog(getActivity()).show(show_auth_dialog);
                        } else {
                            // Any other code shows err_msg in a dialog when it is present.
                            if (err_msg != null) {
                                PopInfoView.getInstance().setText(err_msg).show(getActivity());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Hides the start layout and opens the mic, then branches on from. "voice" reuses the live
     * fragment with a container swap 50 ms later; any other origin goes to startVideoSuc.
     */
    private void startLiveSuccess(final boolean restart, final String from, Msg msg, String startType) {
        getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().setVisibility(View.GONE);
        toggleMic(true);

        // 从语音房开播
        if ("voice".equals(from)) {
            // The camera is enabled and local video unmuted before the state becomes ROOM_LIVE.
            RoomController.getInstance().getRoomManager().enableCamera(true);
            RoomController.getInstance().getRoomManager().trtcMuteLocalVideo(false);

            RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_LIVE);

            // 判断直播间的Fragment是否OnActivityCreated， 如果OnActivityCreated则直接进入直播间，
            // 否则先执行Fragment设置监听方法
            if (getLiveRoomFragment().getOnActivityCreated()) {
                showLiveRoomFragment();
                showLiveRoom();

                fromVoice(msg);
                // 延迟50ms切换容器显示
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 50 ms after posting, after showLiveRoom and fromVoice. Each
                        // container's visibility is changed only when it differs from the target.
                        if (getBaseRoomPresenter().getWidgetsHelper().getContainer().getVisibility() != View.VISIBLE) {
                            getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.VISIBLE);
                        }
                        if (getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().getVisibility() == View.VISIBLE) {
                            getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.GONE);
                        }
                    }
                }, 50);
                // restart chooses restartLive instead of startLive.
                if (restart) {
                    getLiveRoomPresenter().getWidgetsHelper().restartLive();
                } else {
                    getLiveRoomPresenter().getWidgetsHelper().startLive();
                }

                // A party start from voice also runs the party publishing steps after the live
                // fragment setup.
                if ("party".equals(startType)) {
                    hiLiveStartFromVoiceSuc();
                }
            } else {
                getLiveRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                    @Override
                    public void onActivityCreated() {
                        showLiveRoom();
                        fromVoice(msg);
                        // 延迟50ms切换容器显示
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getBaseRoomPresenter().getWidgetsHelper().getContainer().getVisibility() != View.VISIBLE) {
                                    getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.VISIBLE);
                                }
                                if (getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().getVisibility() == View.VISIBLE) {
                                    getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.GONE);
                                }
                            }
                        }, 50);
                        if (restart) {
                            getLiveRoomPresenter().getWidgetsHelper().restartLive();
                        } else {
                            getLiveRoomPresenter().getWidgetsHelper().startLive();
                        }
                        if ("party".equals(startType)) {
                            hiLiveStartFromVoiceSuc();
                        }
                    }
                });
                showLiveRoomFragment();
            }
        } else {
            startVideoSuc(restart, startType);
        }
    }

    /**
     * 非语音房来源的开播成功处理
     */
    private void startVideoSuc(boolean restart, String startType) {

        // 视频直播
        if (ROOM_TYPE_LIVE.equals(startType)) {
            // Live start: the room type and state type are updated, both publishing calls run,
            // local video is unmuted and the live container shown. Widgets start only if the
            // fragment exists. A startType other than live or party does nothing.
            RoomController.getInstance().getRoomManager().getRoomStateInfo().setRoom_type(ROOM_TYPE_LIVE);
            RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_LIVE);
            RoomController.getInstance().getRoomManager().startPublishing();
            RoomController.getInstance().getRoomManager().trtcStartPublish();
            RoomController.getInstance().getRoomManager().trtcMuteLocalVideo(false);

            if (getBaseRoomPresenter().getWidgetsHelper().getContainer().getVisibility() != View.VISIBLE) {
                getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.VISIBLE);
            }
            if (getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().getVisibility() == View.VISIBLE) {
                getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.GONE);
            }

            if (getLiveRoomFragment().getOnActivityCreated()) {
                if (restart) {
                    getLiveRoomPresenter().getWidgetsHelper().restartLive();
                } else {
                    getLiveRoomPresenter().getWidgetsHelper().startLive();
                }
            }
        }
        // 派对直播
        else if ("party".equals(startType)) {
            // Party start: the state is updated here and hiLiveStartSuc does the publishing and
            // view work.
            RoomController.getInstance().getRoomManager().getRoomStateInfo().setRoom_type("party");
            RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_PARTY);
            hiLiveStartSuc(restart);
        }
    }

    /**
     * 从语音房跳转开启Hi Live
     */
    private void hiLiveStartFromVoiceSuc() {
        // Party start from voice. It runs the same publishing and background steps as
        // hiLiveStartSuc, but startLiveSuccess has already done the container swap and start or
        // restart.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        roomManager.setRoomType("party");
        RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_PARTY);
        roomManager.switchToHiLive();
        roomManager.showHiLiveAnchorVideo();

        RoomController.getInstance().getRoomManager().startPublishing();
        RoomController.getInstance().getRoomManager().trtcStartPublish();
        RoomController.getInstance().getRoomManager().trtcMuteLocalVideo(false);

        ImageView hiLiveBg = getBaseRoomPresenter().getWidgetsHelper().getHiLiveBg();
        if (hiLiveBg != null) {
            RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
            if (roomStateInfo != null && roomStateInfo.getParty_background() != null && !roomStateInfo.getParty_background().isEmpty()) {
                String url = roomStateInfo.getParty_background();
                OtherUtils.loadImage2(getActivity(), OtherUtils.getFileUrl(url), hiLiveBg, R.drawable.live_avatar_bg, new LoadImgListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }
                });
            }
            hiLiveBg.setVisibility(View.VISIBLE);
        }

        // While this flag holds, startLive sends "&video=1", and excuteDoUpMicBySeat adds the
        // video parameter.
        isVideoPlaying = true; // 标记视频正在播放
        getLiveRoomPresenter().hideViewWhileParty();

    }

    /**
     * 派对直播开启成功，由 startVideoSuc() 调用
     */
    private void hiLiveStartSuc(final boolean restart) {
        // Switches RoomManager to party, shows the anchor video and starts publishing. It then
        // forces the live container visible, loads the background, and starts the live widgets if
        // the fragment exists.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        roomManager.setRoomType("party");
        roomManager.switchToHiLive();
        roomManager.showHiLiveAnchorVideo();

        RoomController.getInstance().getRoomManager().startPublishing();
        RoomController.getInstance().getRoomManager().trtcStartPublish();
        RoomController.getInstance().getRoomManager().trtcMuteLocalVideo(false);
        if (getBaseRoomPresenter().getWidgetsHelper().getContainer().getVisibility() != View.VISIBLE) {
            getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.VISIBLE);
        }
        if (getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().getVisibility() == View.VISIBLE) {
            getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.GONE);
        }

        ImageView hiLiveBg = getBaseRoomPresenter().getWidgetsHelper().getHiLiveBg();
        if (hiLiveBg != null) {
            RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
            if (roomStateInfo != null && roomStateInfo.getParty_background() != null && !roomStateInfo.getParty_background().isEmpty()) {
                String url = roomStateInfo.getParty_background();
                OtherUtils.loadImage2(getActivity(), OtherUtils.getFileUrl(url), hiLiveBg, R.drawable.live_avatar_bg, new LoadImgListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }
                });
            }
            hiLiveBg.setVisibility(View.VISIBLE);
        }
        isVideoPlaying = true; // 标记视频正在播放

        // Party rooms hide the regular mic list and the apply view; the seat grid takes their
        // place.
        if (getLiveRoomFragment().getOnActivityCreated()) {
            if (restart) {
                getLiveRoomPresenter().getWidgetsHelper().restartLive();
            } else {
                getLiveRoomPresenter().getWidgetsHelper().startLive();
            }
            getLiveRoomPresenter().hideViewWhileParty();
            // 隐藏所有关注点亮图标
            getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().hideSignView();

            getLiveRoomPresenter().getWidgetsHelper().getMicList().setVisibility(View.GONE);
            getLiveRoomPresenter().getWidgetsHelper().getUpMicView().setVisibility(View.GONE);
        }
        getLiveRoomPresenter().getWidgetsHelper().updateRoomMessageListHeight();
    }

    /**
     * 结束直播并关闭房间
     */
    public void onStopRoom() {
        // endRoom true makes a successful reply close the whole room instead of returning to
        // voice.
        endLive(true);
    }

    /**
     * Ends the broadcast. Example: room 42 of type "live" sends "&id=42&room_type=live". The room
     * type is read when the request is built, so a later switch does not change what is sent.
     */
    public void endLive(final boolean endRoom) {
        String param = "&id=" + RoomController.getInstance().getRoomManager().getRoomId();
        String roomType = RoomController.getInstance().getRoomManager().getRoomType();
        param += "&room_type=" + roomType;
        String url = ApiUtils.getApiRoomEndLive(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    // The PK timer stops on any parsed reply, before the status is checked.
                    MyApplication.getInstance().stopPkTimeCount();   // 停止PK计时

                    if (status.equalsIgnoreCase("ok")) {
                        // A successful end with endRoom false outside a party room returns the
                        // anchor to the voice room. endRoom true, or a party room, closes
                        // everything.
                        if (!endRoom && !"party".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                            if (getLiveRoomPresenter() != null && getLiveRoomPresenter().getWidgetsHelper() != null) {
                                if (getLiveRoomFragment().getOnActivityCreated()) {
                                    clearMicLinkConnecting();
                                }
                            }

                            // When the reply has "msg", the voice presenter receives it through
                            // fromLive. Without it, only RoomManager switches.
                            if (response.has("msg")) {
                                final Msg msg = JSON.parseObject(response.getString("msg"), Msg.class);
                                if (getVoiceRoomFragment().getOnActivityCreated()) {
                                    showVoiceRoomFragment();
                                    showVoiceRoom();

                                    fromLive(msg);
                                    RoomController.getInstance().getRoomManager().changeToVoice();
                                } else {
                                    getVoiceRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                                        @Override
                                        public void onActivityCreated() {
                                            showVoiceRoom();
                                            fromLive(msg);
                                            RoomController.getInstance().getRoomManager().changeToVoice();
                                        }
                                    });
                                    showVoiceRoomFragment();
                                }
                            } else {

                                RoomController.getInstance().getRoomManager().changeToVoice();
                            }
                        } else {
                            onClose();
                            if (getActivity() != null) {
                                getActivity().finish();
                                setActivity(null);
                            }
                        }
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        // uid_or_token_err gets no UI here; kicked finishes the activity when its
                        // dialog is dismissed.
                        if (err_code.equalsIgnoreCase("uid_or_token_err")) {

                        } else if (err_code.equalsIgnoreCase("kicked")) {
                            ToastUtils.getInstance().showToast(getActivity(), err_msg, Toast.LENGTH_SHORT).show();
                            PopInfoView.getInstance().setText(err_msg)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            getActivity().finish();
                                        }
                                    })
                                    .show(getActivity());
                        } else {
                            ToastUtils.getInstance().showToast(getActivity(), err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the room is closed and the activity finished, whatever
                // endRoom was.
                MySingleton.showVolleyError(getActivity(), error);

                onClose();
                getActivity().finish();
                setActivity(null);
                MyApplication.getInstance().stopPkTimeCount();   // 停止PK计时
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    /**
     * Tells the server the user left. Example: room 42, state type value v and seat 3 give
     * "&id=42&created_in_action=v&seat=3". The roomIn flag is cleared first, and the reply is not
     * read.
     */
    public void roomOut() {
        RoomController.getInstance().setRoomIn(false);
        String param = "&id=" + RoomController.getInstance().getRoomManager().getRoomId()
                + "&created_in_action=" + RoomController.getInstance().getRoomManager().getRoomStateType().getValue();
        if (seat > 0) {
            param += "&seat=" + seat;
        }
        String url = ApiUtils.getApiRoomOut(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public int getSeat() {
        return seat;
    }

    public boolean isUserMicToggle() {
        return userMicToggle;
    }

    public void setUserMicToggle(boolean userMicToggle) {
        this.userMicToggle = userMicToggle;
    }

    /**
     * The getters return the live maps, not copies, so callers' changes are seen here.
     */
    public Map<Integer, TalkUserList.TalkUser> getNewTalkMap() {
        return new_talk_map;
    }

    public Map<Integer, TalkUserList.TalkUser> getOldTalkMap() {
        return old_talk_map;
    }

    public Map<Integer, TalkUserList.SeatData> getSeatMap() {
        return seat_map;
    }

    public boolean isVideoPlaying() {
        return isVideoPlaying;
    }

    public void initTalkUserList(){
        // Replaces the stored list with an empty TalkUserList.
        talkUserList = new TalkUserList();
    }

    /**
     * Applies a mic list pushed as a JSON string. After setMicList, a non-voice audience member
     * gets the on-mic layout if their uid appears in talk_user, and the off-mic layout otherwise.
     * Parse or UI errors are only logged.
     */
    public void refreshMicList(String msg) {
        try {
            TalkUserList talkUserList = JSON.parseObject(msg, TalkUserList.class);
            if (talkUserList != null) {
                setMicList(talkUserList);
                if (!RoomController.getInstance().isVoice()) {
                    if (!RoomController.getInstance().isAnchor()) {
                        for (TalkUserList.TalkUser talkUser : talkUserList.getTalk_user()) {
                            // The loop returns on the first match, so the off-mic layout below
                            // runs only when the user is absent.
                            if (PreferenceManager.getInstance().getUserId() == talkUser.getUid()) {
                                if (getLiveRoomFragment().getOnActivityCreated()) {
                                    getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().upMicChangeLayout();
                                }
                                return;
                            }
                        }
                        if (getLiveRoomFragment().getOnActivityCreated()) {
                            getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().downMicChangeLayout();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void inviteMic(long invite_uid) {
        inviteMicBySeat(invite_uid, 0);
    }

    /**
     * The anchor invites uid to a mic. A seat of 0 leaves the seat parameter out. Example: room
     * 42, uid 7 and seat 2 give "&id=42&uid=7&seat=2".
     */
    public void inviteMicBySeat(final long invite_uid, final int seat) {
        try {
            String param = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + invite_uid;
            if (seat > 0) {
                param += "&seat=" + seat;
            }
            String url = ApiUtils.getApiRoomInviteTalk(param);
            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // showErrorCode shows an error reply; a successful invite needs no action
                        // here.
                        MySingleton.showErrorCode(getActivity(), response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(getActivity(), error);
                }
            });
            // Zero retries: the invite is sent once, and a timeout goes straight to the error
            // listener.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
            MySingleton.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toggleSpeaker(boolean enable) {
        // The flag is set before RoomManager is called, so isbSpeakerOn reports the requested
        // state even if the call throws.
        bSpeakerOn = enable;
        RoomController.getInstance().getRoomManager().toggleSpeaker(enable);
    }

    public boolean isbSpeakerOn() {
        return bSpeakerOn;
    }

    public void closeMicVoice() {
        // Acts only when the voice fragment and its seat view exist; openMicVoice below follows
        // the same rule.
        if (getVoiceRoomFragment().getOnActivityCreated() && getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
            getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().closeMic();
        }
    }

    public void openMicVoice() {
        if (getVoiceRoomFragment().getOnActivityCreated() && getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
            getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().openMic();
        }
    }

    public boolean isMicOn() {
        return bMicOn;
    }

    public void toggleMic(boolean enable) {
        // Keeps bMicOn and RoomManager's mic in step; isMicOn reads only the flag.
        bMicOn = enable;
        RoomController.getInstance().getRoomManager().toggleMic(enable);
    }

    public boolean isOnMic() {
        return bOnMic;
    }

    /**
     * Pushes the enabled state to every message list that exists; both fragments can be created at
     * the same time.
     */
    public void onMicEnabled(boolean isEnabled) {
        if (getLiveRoomFragment().getOnActivityCreated()) {
            getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setMicEnabled(isEnabled);
        }

        if (getVoiceRoomFragment().getOnActivityCreated()) {
            getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setMicEnabled(isEnabled);
        }
    }

    public void onMicChecked(boolean isChecked) {
        if (getLiveRoomFragment().getOnActivityCreated()) {
            getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setMicChecked(isChecked);
        }

        if (getVoiceRoomFragment().getOnActivityCreated()) {
            getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setMicChecked(isChecked);
        }
    }

    /**
     * bOnMic is always updated, but the layout changes only in the voice fragment.
     */
    private void changeOnMic(boolean isOnMic) {
        this.bOnMic = isOnMic;
        if (getVoiceRoomFragment().getOnActivityCreated()) {
            if (isOnMic) {
                getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().upMicChangeLayout();
            } else {
                getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().downMicChangeLayout();
            }
        }
    }


    /**
     * Central entry point for a new mic list. It stores the list first, because setHiLiveMicList
     * reads the field, then updates RoomManager's user info and the queue flag in the room state,
     * then the views for the current room type. A null list is ignored, and exceptions are logged.
     */
    public void setMicList(TalkUserList talkUserList) {
        if (talkUserList != null) {
            try {
                this.talkUserList = talkUserList;

                RoomController.getInstance().getRoomManager().trtcUpdateUserInfoList(talkUserList);
                RoomController.getInstance().getRoomManager().getRoomStateInfo().setQueue(talkUserList.getQueue());
                if (ROOM_TYPE_LIVE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                    if (getLiveRoomFragment().getOnActivityCreated()) {
                        // Live room: the mic list view is refreshed, and anchors see the latest
                        // applicant.
                        RoomMicList roomMicList = getLiveRoomPresenter().getWidgetsHelper().getRoomMicList();
                        if (roomMicList != null) {
                            roomMicList.updateMicList(talkUserList);
                        }
                        if (RoomController.getInstance().isAnchor()) {
                            updateMicLinkConnecting(true, talkUserList.getWant_talk_user_count(), talkUserList.getWant_talk_user());
                        }
                    }
                } else if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {

                    if (getVoiceRoomFragment().getOnActivityCreated()) {
                        VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                        if (voiceRoomSeatView != null) {
                            // Voice room: seats are redrawn, the master counts as online when
                            // master_online is 1, and master video counts as on when master_video
                            // is "1".
                            voiceRoomSeatView.updateMicList(talkUserList.getTalk_user(),
                                    talkUserList.getSeat_list_data(),
                                    talkUserList.getMaster_online() == 1,
                                    "1".equals(talkUserList.getMaster_video()));
                        }
                        if (RoomController.getInstance().isAnchor()) {
                            // A voice anchor with queue 1 sees the latest applicant; any other
                            // queue value hides the apply and connect views.
                            if (talkUserList.getQueue() == 1) {
                                updateMicLinkConnecting(false, talkUserList.getWant_talk_user_count(), talkUserList.getWant_talk_user());
                            } else {
                                getVoiceRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.GONE);
                                getVoiceRoomPresenter().getWidgetsHelper().getConnectMicLayout().setVisibility(View.GONE);
                            }
                        }
                    }
                } else if ("party".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                    setHiLiveMicList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Party room: redraws the seat grid from the stored list, and anchors see the latest
     * applicant.
     */
    public void setHiLiveMicList() {
        if (getLiveRoomFragment().getOnActivityCreated()) {
            HiLiveSudokuSeatView hiLiveSudokuSeatView = getLiveRoomPresenter().getWidgetsHelper().getHiliveSeats();
            if (hiLiveSudokuSeatView != null) {
                hiLiveSudokuSeatView.updateMicList(talkUserList);
            }
            if (RoomController.getInstance().isAnchor()) {
                updateMicLinkConnecting(true, talkUserList.getWant_talk_user_count(), talkUserList.getWant_talk_user());
            }
        }
    }

    public TalkUserList getMicList() {
        return talkUserList;
    }

    /**
     * Chooses the applicant avatar from the last entry in talkUsers when count is non-zero.
     * Example: count 2 and list [A, B] show B's avatar. A count of 0 or a null list passes null,
     * which puts the view back to its initial state.
     */
    private void updateMicLinkConnecting(boolean isLiveRoom, int count, List<TalkUserList.TalkUser> talkUsers) {
        String userAvatar = null;
        if (count != 0 && talkUsers != null) {
            TalkUserList.TalkUser talkUser = talkUsers.get(talkUsers.size() - 1);
            if (talkUser != null) {
                userAvatar = talkUser.getAvatar();
            }
        }
        setConnectMicView(isLiveRoom, userAvatar);
    }


    private void clearMicLinkConnecting() {
        // Puts the live apply view back to its initial state by passing no avatar.
        setConnectMicView(true, null);
    }

    private void setConnectMicView(boolean isLiveRoom, String userAvatar) {
        // Only the live apply view is updated. With isLiveRoom false, nothing happens.
        if (isLiveRoom) {
            if (!TextUtils.isEmpty(userAvatar)) {
                getLiveRoomPresenter().getWidgetsHelper().getUpMicView().showAnchorApplyTalk(userAvatar);
            } else {
                getLiveRoomPresenter().getWidgetsHelper().getUpMicView().initMicStatus();
            }
        }
    }


    /**
     * Fetches the mic list for roomId. In a voice room the seat map is cleared before the reply is
     * applied and also on a network error, so seats are rebuilt only from a fresh reply.
     */
    public void getMicList(long roomId) {
        String param = "&id=" + roomId;
        String url = ApiUtils.getApiRoomTalkUserList(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {

                        if (getVoiceRoomFragment().getOnActivityCreated()) {
                            VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                            if (voiceRoomSeatView != null) {
                                voiceRoomSeatView.clearSeatMap();
                            }
                        }
                    }
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        if (response.get("data") != null) {
                            // The "data" field is parsed into TalkUserList and applied through
                            // setMicList.
                            TalkUserList talkUserList = JSON.parseObject(response.getString("data"), TalkUserList.class);
                            if (talkUserList != null) {
                                BaseRoomHelper.this.setMicList(talkUserList);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);

                if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {

                    if (getVoiceRoomFragment().getOnActivityCreated()) {
                        VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                        if (voiceRoomSeatView != null) {
                            voiceRoomSeatView.clearSeatMap();
                        }
                    }
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void reMicState() {
        // Off-mic flags and layout only; RoomManager's mic is not toggled here.
        bMicOn = false;
        changeOnMic(false);
    }

    public void anchorEnterVoice() {
        // bMicOn copies userMicToggle and the anchor is marked on the mic; RoomManager's mic is
        // not toggled here.
        if (isUserMicToggle()) {
            bMicOn = true;
        } else {
            bMicOn = false;
        }
        changeOnMic(true);
    }

    private void upMemberVideo() {
        // The mic opens outside voice rooms; video opens only in party rooms.
        upMemberVideo(!RoomController.getInstance().isVoice(), "party".equals(RoomController.getInstance().getRoomManager().getRoomType()));
    }

    /**
     * Takes a seat: joinLive, state ROOM_TALK, the on-mic layout, then the mic state and bOnMic.
     * With openVideo, isVideoPlaying is set, and in a party room the video starts on the stored
     * seat.
     */
    private void upMemberVideo(boolean openMic, boolean openVideo) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        roomManager.joinLive();
        roomManager.setRoomStateType(RoomStateType.ROOM_TALK);

        if (roomManager.isVoiceRoom()) {
            if (getVoiceRoomFragment().getOnActivityCreated()) {
                getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().upMicChangeLayout();
                getVoiceRoomPresenter().getWidgetsHelper().getUp_mic().setVisibility(View.GONE);
                getVoiceRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.GONE);
                getVoiceRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(View.GONE);
                getVoiceRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(View.GONE);
            }
        } else {
            if (getLiveRoomFragment().getOnActivityCreated()){
                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().upMicChangeLayout();
                getLiveRoomPresenter().getWidgetsHelper().getUpMicView().showAudienceTalk();
            }
            // Outside voice rooms the mic checkbox shows on, even when openMic is false.
            onMicChecked(true);
        }
        toggleMic(openMic);
        changeOnMic(true);

        if (openVideo) {
            isVideoPlaying = true;
            if ("party".equals(roomManager.getRoomType())) {
                roomManager.startHiLiveVideo(seat);
            }
        }
    }

    /**
     * Leaves a seat. Any playing video is ended first, then publishing stops, remote playback
     * restarts and the session leaves the join, with the state set to STATE_UNKNOWN.
     */
    private void downMemberVideo() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            if (isVideoPlaying) {
                roomManager.endVideo();
                // If no video stream is playing after endVideo, the background comes back: the
                // voice background in voice rooms, the big view elsewhere.
                if (TextUtils.isEmpty(roomManager.getCurrentPlayingVideoStreamID())) {
                    if (roomManager.isVoiceRoom()) {
                        showVoiceRoomBG();
                    } else {
                        roomManager.showBigView();
                    }
                }
                isVideoPlaying = false;
            }

            roomManager.stopPublish();
            roomManager.rePlay();
            roomManager.disJoinLive();
            roomManager.setRoomStateType(RoomStateType.STATE_UNKNOWN);

            if (roomManager.isVoiceRoom()) {
                if (getVoiceRoomFragment().getOnActivityCreated()) {
                    getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().downMicChangeLayout();
                    getVoiceRoomPresenter().getWidgetsHelper().getUp_mic().setVisibility(View.VISIBLE);
                    getVoiceRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.VISIBLE);
                    getVoiceRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(View.GONE);
                    getVoiceRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(View.GONE);
                }
            } else {
                if (getLiveRoomFragment().getOnActivityCreated()) {
                    getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().downMicChangeLayout();
                    // Only live rooms show the apply view again; party rooms keep it hidden.
                    if (ROOM_TYPE_LIVE.equals(roomManager.getRoomType())) {
                        getLiveRoomPresenter().getWidgetsHelper().getUpMicView().setVisibility(View.VISIBLE);
                        getLiveRoomPresenter().getWidgetsHelper().getUpMicView().initMicStatus();
                    }
                }
            }
        }
        // bMicOn is cleared without calling RoomManager.toggleMic; downMemberVideoVoice calls
        // toggleMic(false) before this.
        bMicOn = false;
        changeOnMic(false);

        if (getVoiceRoomFragment().getOnActivityCreated()) {
            getVoiceRoomPresenter().getWidgetsHelper().hideMotionView();
        }
    }

    /**
     * The server removed the user from the mic. A notice shows on the top activity, then the same
     * teardown runs as when closeUserMic ends the user's own seat.
     */
    public void beOffMic(String message) {
        Activity activity = MyApplication.getInstance().getTopActivityStance();
        if (activity != null) {
            PopConfirmView.getInstance()
                    .setLayoutId(R.layout.customview_popconfirmview2)
                    .setText(message)
                    .setYesText(activity.getString(R.string.ok))
                    .setHideNo()
                    .show(activity);
        }

        if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
            downMemberVideoVoice();
        } else {
            downMemberVideo();
        }
    }

    /**
     * Ends uid's talk. The seat parameter is this user's own seat, read before it is reset. When
     * uid is the current user, the local teardown runs at once, before the server replies.
     */
    public void closeUserMic(final long uid) {
        String param = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid;
        if (seat > 0) {
            param += "&seat=" + seat;
        }
        if (uid == PreferenceManager.getInstance().getUserId()) {
            this.seat = 0;
            if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                downMemberVideoVoice();
            } else {
                downMemberVideo();
            }
        }

        String url = ApiUtils.getApiRoomEndTalk(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        // The whole reply is parsed as a TalkUserList and applied.
                        TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                        if (talkUserList != null) {
                            Log.e("closeUserMic", "getMicList want_count:" + talkUserList.getWant_talk_user_count());
                            setMicList(talkUserList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void downMemberVideoVoice() {
        // The mic is turned off in RoomManager before downMemberVideo clears the flag, and then
        // the mic controls are disabled and unchecked.
        toggleMic(false);
        downMemberVideo();
        onMicEnabled(false);
        onMicChecked(false);
    }

    private void doUpMemberVideo() {
        // Scans the stored list for the current user's seats and applies every match, since the
        // loop has no break.
        if (talkUserList != null) {
            for (TalkUserList.SeatData seatData : talkUserList.getSeat_list_data()) {
                if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    doUpMemberVideo(seatData.getSeat(), seatData.getMute(), seatData.getVideo());
                }
            }
        }
    }

    /**
     * Example: mute 0 and video 1 call upMemberVideo(true, true), opening mic and video. The seat
     * view's mute marker is set first. The join is skipped when the state is already ROOM_TALK, so
     * a repeated reply does not join twice.
     */
    private void doUpMemberVideo(int seat, int mute, int video) {

        if (getVoiceRoomFragment().getOnActivityCreated()) {
            getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().setMuteMic(seat);
        }

        if (RoomController.getInstance().getRoomManager().getRoomStateType() != RoomStateType.ROOM_TALK) {
            userMicToggle = true;
            upMemberVideo(mute == 0, video == 1);
        }
    }

    /**
     * Handles an invitation. A user already waiting in ROOM_WANT_TALK accepts at once. Otherwise
     * only one invite dialog can exist, because invite_dialog must be null to build a new one.
     */
    public void beInvitedMic(final int seat) {
        if (RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_WANT_TALK) {
            doUpMic(PreferenceManager.getInstance().getUserId());
            return;
        }
        if (invite_dialog == null) {
            invite_dialog = PopConfirmView.getInstance();
            invite_dialog.setLayoutId(R.layout.customview_popconfirmview2);
            invite_dialog.setTitle(getActivity().getString(R.string.invite_to_voice_talk));
            // Party rooms use the video invite text, other rooms the voice invite text.
            String text = isPartyRoom() ? getActivity().getResources().getString(R.string.room_video_invites) : getActivity().getResources().getString(R.string.room_voice_invites);
            invite_dialog.setText(text);
            invite_dialog.setYesText(getActivity().getResources().getString(R.string.accept));
            invite_dialog.setNoText(getActivity().getResources().getString(R.string.decline));
            invite_dialog.setYesClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    // A seat above 0 takes that seat with only the microphone permission;
                    // otherwise doUpMic lets the server reply decide the seat.
                    if(seat>0){
                        doUpMicBySeat(PreferenceManager.getInstance().getUserId(), seat, new String[]{Manifest.permission.RECORD_AUDIO});
                    }else {
                        doUpMic(PreferenceManager.getInstance().getUserId());
                    }
                }
            });
            invite_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field on dismiss lets the next invitation show a dialog.
                    invite_dialog = null;
                }
            });
            invite_dialog.show(getActivity());
            // The invite closes itself after TIME_DELAY_CLOSE_DIALOG unless the user answers
            // first.
            handler.removeMessages(MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG);
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG, TIME_DELAY_CLOSE_DIALOG);
        }
    }

    /**
     * Below API 23 this returns true. Otherwise it casts the activity to BaseRoomActivity and asks
     * it, with request code 1. When it returns true, callers act at once; otherwise they rely on
     * the listener's onPermissionGranted.
     */
    public boolean checkUpMicPermission(String[] permissions, OnPermissionReqListener listener) {
        boolean permissionCheck = true;
        if (Build.VERSION.SDK_INT >= 23) {
            permissionCheck = ((BaseRoomActivity) getActivity()).permissionCheck(permissions, 1, listener);
        }
        return permissionCheck;
    }

    private boolean isPartyRoom() {
        return "party".equals(RoomController.getInstance().getRoomManager().getRoomType());
    }

    public void doUpMic(final long uid) {
        // Permission denial does nothing, so the user stays off the mic.
        if (checkUpMicPermission(new String[]{Manifest.permission.RECORD_AUDIO}, new OnPermissionReqListener() {
            @Override
            public void onPermissionGranted() {
                excuteUpMic(uid);
            }

            @Override
            public void onPermissionDenied() {

            }
        })) {
            excuteUpMic(uid);
        }
    }

    /**
     * Requests a mic for uid without a seat. The reply's stream id goes to RoomManager, the list
     * is applied, and the user's seat, mute and video are read from the entry whose uid matches.
     */
    private void excuteUpMic(final long uid) {
        String param = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid;
        String url = ApiUtils.getApiRoomStartTalk(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                        // These stay 0 when the reply has no entry for the user.
                        int seat = 0;
                        int mute = 0;
                        int video = 0;
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager != null) {
                            roomManager.setStreamId(talkUserList.getStream_id());
                        }
                        if (talkUserList != null) {
                            Log.e("doUpMic", "getMicList want_count:" + talkUserList.getWant_talk_user_count());
                            BaseRoomHelper.this.setMicList(talkUserList);

                            //服务器给的所有公麦的数据
                            List<TalkUserList.SeatData> seatDatas = talkUserList.getSeat_list_data();
                            if (seatDatas != null) {
                                //搜索自己
                                for (TalkUserList.SeatData seatData : seatDatas) {
                                    if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                                        seat = seatData.getSeat();
                                        mute = seatData.getMute();
                                        video = seatData.getVideo();
                                        break;
                                    }
                                }
                            }
                        }

                        // With a seat found, it is stored and applied directly. Otherwise
                        // doUpMemberVideo() scans the list stored by setMicList.
                        if (seat > 0) {
                            BaseRoomHelper.this.seat = seat;
                            doUpMemberVideo(seat, mute, video);
                        } else {
                            BaseRoomHelper.this.doUpMemberVideo();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    public void doUpMicBySeatInPartyRoom(long uid, final int seat) {
        // Party rooms need both microphone and camera, because taking a seat there opens video.
        doUpMicBySeat(uid, seat, new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
        });
    }

    public void doUpMicBySeat(final long uid, final int seat, String[] permissions) {
        if (checkUpMicPermission(permissions, new OnPermissionReqListener() {
            @Override
            public void onPermissionGranted() {
                excuteDoUpMicBySeat(uid, seat);
            }

            @Override
            public void onPermissionDenied() {

            }
        })) {
            excuteDoUpMicBySeat(uid, seat);
        }
    }

    /**
     * Requests a specific seat. Example: room 5, uid 9 and seat 2 in a party room while off the
     * mic give "&id=5&uid=9&seat=2&video=1".
     */
    private void excuteDoUpMicBySeat(long uid, int seat) {
        String param = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid + "&seat=" + seat;

        // 派对房未上麦时以视频方式上麦
        if ("party".equals(RoomController.getInstance().getRoomManager().getRoomType()) && !isOnMic()) {
            // isVideoPlaying is set before the reply, so it stays true even when the request
            // fails.
            isVideoPlaying = true;
        }

        if (isVideoPlaying) {
            param += "&video=1";
        }
        String url = ApiUtils.getApiRoomStartTalk(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                        int mute = 0;
                        int video = 0;
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager != null) {
                            roomManager.setStreamId(talkUserList.getStream_id());
                        }

                        // The stored seat comes from the argument. mute and video are then matched
                        // by seat number rather than uid.
                        BaseRoomHelper.this.seat = seat;
                        if (talkUserList != null) {
                            BaseRoomHelper.this.setMicList(talkUserList);
                            List<TalkUserList.SeatData> seatDatas = talkUserList.getSeat_list_data();
                            if (seatDatas != null) {
                                for (TalkUserList.SeatData seatData : seatDatas) {
                                    if (seatData.getSeat() == BaseRoomHelper.this.seat) {
                                        mute = seatData.getMute();
                                        video = seatData.getVideo();
                                        break;
                                    }
                                }
                                // doUpMemberVideo runs only when seat_list_data is present.
                                doUpMemberVideo(BaseRoomHelper.this.seat, mute, video);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Applies for a mic. On success the user waits in ROOM_WANT_TALK. Each error code opens its
     * own dialog, and an unknown code shows a long toast.
     */
    public void doRequestMic(final long room_id, final long uid) {
        String param = "&id=" + room_id + "&uid=" + uid;
        String url = ApiUtils.getApiRoomWantTalk(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        String title_succ = getActivity().getResources().getString(R.string.room_mic_request_send_succ);
                        // A missing or blank server msg falls back to the default success text.
                        String succ_msg = (response.getString("msg") == null || response.getString("msg").trim().isEmpty()) ? title_succ : response.getString("msg");
                        String title_request = getActivity().getResources().getString(R.string.request_suc);
                        PopInfoView.getInstance().setText(succ_msg).setTitle(title_request).show(getActivity());
                        RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_WANT_TALK);
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        if (err_code.equalsIgnoreCase("no_talk")) {
                            PopInfoView.getInstance().setText(err_msg).show(getActivity());
                        } else if (err_code.equalsIgnoreCase("wait")) {
                            // wait: only the No button acts, and it cancels the pending request;
                            // Yes does nothing.
                            String warning_str = getActivity().getResources().getString(R.string.warning);
                            PopConfirmView.getInstance()
                                    .setLayoutId(R.layout.customview_popconfirmview2)
                                    .setTitle(warning_str)
                                    .setText(err_msg)
                                    .setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    })
                                    .setOnNoClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            cancelRequestMic(room_id, uid);
                                        }
                                    })
                                    .show(getActivity());
                        } else if (err_code.equalsIgnoreCase("need_vip")) {
                            // need_vip: Yes opens the recharge screen at pagerPosition 1.
                            String title_full = getActivity().getResources().getString(R.string.warning);
                            String title_full_ok = getActivity().getResources().getString(R.string.room_mic_request_full_ok);
                            PopConfirmView.getInstance()
                                    .setTitle(title_full)
                                    .setText(err_msg)
                                    .setYesText(title_full_ok)
                                    .setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getActivity(), RechargeActivity.class);
                                            intent.putExtra("pagerPosition", 1);
                                            getActivity().startActivity(intent);
                                        }
                                    })
                                    .show(getActivity());
                        } else if (err_code.equalsIgnoreCase("in_talk")) {
                            // in_talk: confirming ends this uid's talk through closeUserMic.
                            String title_cancel = getActivity().getResources().getString(R.string.cancel_voice_chat);
                            String title_down = getActivity().getResources().getString(R.string.room_mic_query_down);
                            PopConfirmView.getInstance()
                                    .setLayoutId(R.layout.customview_popconfirmview2)
                                    .setTitle(title_cancel)
                                    .setText(title_down)
                                    .setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid);
                                        }
                                    })
                                    .show(getActivity());
                        } else {
                            ToastUtils.getInstance().showToast(getActivity(), err_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().addToRequestQueue(request);
    }


    /**
     * Cancels a pending application. On success the list is applied and the state returns to
     * STATE_UNKNOWN.
     */
    private void cancelRequestMic(long room_id, long uid) {
        String param = "&id=" + room_id + "&uid=" + uid;
        String url = ApiUtils.getApiRoomEndWantTalk(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                        if (talkUserList != null) {
                            Log.e("cancelRequestMic", "getMicList want_count:" + talkUserList.getWant_talk_user_count());
                            RoomController.getInstance().getBaseRoomHelper().setMicList(talkUserList);
                        }
                        RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.STATE_UNKNOWN);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * The anchor accepts uid's application; created_from=agree marks the request. In voice rooms
     * the online dialog's waiting list is refreshed from the reply. No retries.
     */
    public void agreeUserMic(final long uid) {
        String param = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid;
        param += "&created_from=agree";
        String url = ApiUtils.getApiRoomStartTalk(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                        if (talkUserList != null) {
                            Log.e("agreeUserMic", "getMicList want_count:" + talkUserList.getWant_talk_user_count());
                            BaseRoomHelper.this.setMicList(talkUserList);
                            if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                                VoiceRoomOnlineDialog.getInstance().updateWantTalkUser(talkUserList.getWant_talk_user());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Called with a seat assigned from outside. The seat is stored before upMemberVideo reads it,
     * and the big view is shown only while the activity is not finishing.
     */
    public void upUserMic(int seat) {
        this.seat = seat;
        if (getActivity() != null && !getActivity().isFinishing()) {
            RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getVlBigView().setVisibility(View.VISIBLE);
        }
        RoomController.getInstance().getBaseRoomHelper().upMemberVideo();
    }


    /**
     * 开启视频连麦
     */
    public void startVideo(final int seat) {
        // Without a RoomManager it shows a failure toast. Otherwise the camera permission is
        // checked, and the request is sent now or on grant.
        final RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            ToastUtils.getInstance().showToast(getActivity(), getActivity().getString(R.string.open_video_fail));
            return;
        }

        if (checkUpMicPermission(new String[]{Manifest.permission.CAMERA}, new OnPermissionReqListener() {
            @Override
            public void onPermissionGranted() {
                requestStartVideo(roomManager, seat);
            }

            @Override
            public void onPermissionDenied() {

            }
        })) {
            requestStartVideo(roomManager, seat);
        }
    }

    /**
     * Example: room 42, user 7 and seat 3 send "&id=42&uid=7&seat=3". Local video starts only
     * after the server accepts.
     */
    private void requestStartVideo(RoomManager roomManager, final int seat) {
        String param = "&id=" + roomManager.getRoomId();
        param += "&uid=" + PreferenceManager.getInstance().getUserId();
        param += "&seat=" + seat;

        String url = ApiUtils.getApiRoomStartVideo(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager != null) {
                            // Voice rooms only hide the background; live rooms start video, switch
                            // to the on-mic layout and mark the seat icon; party rooms start video
                            // on the seat. Each step needs its fragment.
                            if ("voice".equals(roomManager.getRoomType())) {

                                if (getVoiceRoomFragment().getOnActivityCreated()) {
                                    hideVoiceRoomBG();
                                }
                            } else if (ROOM_TYPE_LIVE.equals(roomManager.getRoomType())) {

                                if (getLiveRoomFragment().getOnActivityCreated()) {
                                    roomManager.startVideo();
                                    getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().upMicChangeLayout();
                                    getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().changeMyVideoIcon(seat, true);
                                }
                            } else {

                                if (getLiveRoomFragment().getOnActivityCreated()) {
                                    roomManager.startHiLiveVideo(seat);
                                }
                            }
                            isVideoPlaying = true;
                        } else {
                            ToastUtils.getInstance().showToast(getActivity(), getActivity().getString(R.string.open_video_fail));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().addToRequestQueue(request);

    }


    /**
     * 关闭视频连麦
     */
    public void endVideo(final int seat) {
        // Stops the user's video. Local teardown happens before the request, so the screen changes
        // even if the server call fails, and the reply is not read.
        final RoomManager currentRoomManager = RoomController.getInstance().getRoomManager();
        if (currentRoomManager == null) {
            ToastUtils.getInstance().showToast(getActivity(), getActivity().getString(R.string.fail));
            return;
        }
        // When no video stream is playing, the voice background is shown again.
        if (TextUtils.isEmpty(currentRoomManager.getCurrentPlayingVideoStreamID())) {
            showVoiceRoomBG();
        }

        currentRoomManager.endVideo();
        if (currentRoomManager.isVoiceRoom()) {

            if (getVoiceRoomFragment().getOnActivityCreated()) {
            }
        } else {

            // Only the audience goes back to the off-mic layout in live rooms.
            if (getLiveRoomFragment().getOnActivityCreated() && "audience".equals(currentRoomManager.getRoomRole())) {
                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().downMicChangeLayout();
            }
        }
        isVideoPlaying = false;

        String param = "&id=" + currentRoomManager.getRoomId();
        param += "&uid=" + PreferenceManager.getInstance().getUserId();
        param += "&seat=" + seat;

        String url = ApiUtils.getApiRoomEndVideo(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().addToRequestQueue(request);

    }

    /**
     * Shows the voice background only when the fragment and presenter exist; hideVoiceRoomBG below
     * follows the same rule.
     */
    public void showVoiceRoomBG() {
        if (getVoiceRoomFragment().getOnActivityCreated()) {
            VoiceRoomPresenter voiceRoomPresenter = getVoiceRoomPresenter();
            if (voiceRoomPresenter != null) {
                voiceRoomPresenter.showBG();
            }
        }
    }

    public void hideVoiceRoomBG() {
        if (getVoiceRoomFragment().getOnActivityCreated() && getVoiceRoomPresenter() != null) {
            getVoiceRoomPresenter().hideBG();
        }
    }

    /**
     * 收到礼物消息，触发特效
     */
    public void startVideoEffect(GiftModel msg) {
        // Applies a sticker only when the beauty module is enabled and the gift is addressed to
        // the current user.
        if (MyApplication.wtEnabled) {
            if (msg.getTo_uid() == PreferenceManager.getInstance().getUserId()) {
                setVideoEffect(msg.getGift_id());
            }
        }
    }

    /**
     * Makes sure the effect file for this gift id is present, then hands the id to the handler in
     * arg1, so the sticker change runs on the handler's thread. A download error drops the effect.
     */
    private void setVideoEffect(final int position) {
        ResourceHelper.getInstance().checkOneResourceFile(position + "", new ResourceHelper.IDownloadRes() {
            @Override
            public void DownloadFinish() {
                Message msg = Message.obtain();
                msg.what = MESSAGE_WHAT_SET_VIDEO_EFFECT;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }

            @Override
            public void DownloadError() {
            }
        });
    }

    /**
     * Voice rooms pass the stream id to the seat view; other rooms use publishMicUpdateForSeat.
     */
    public void publishQualityUpdate(String streamID) {
        if (RoomController.getInstance().isVoice()) {
            if (getVoiceRoomFragment().getOnActivityCreated()
                    && getVoiceRoomPresenter() != null
                    && getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().publishQualityUpdate(streamID);
            }
        } else {
            publishMicUpdateForSeat(streamID);
        }
    }

    /**
     * 开麦 or 关麦
     */
    private void publishMicUpdateForSeat(String streamID) {
        // When the current user's id matches the room id, the mic is opened if it is off.
        // Otherwise the mic stays on only when the stream belongs to a seat; a stream with no seat
        // turns the mic off.
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(RoomController.getInstance().getRoomManager().getRoomId())) {
            if (!isMicOn()) {
                toggleMic(true);
            }
            return;
        }
        TalkUserList talkUserList = getMicList();
        if (talkUserList == null) return;
        List<TalkUserList.SeatData> seatDatas = talkUserList.getSeat_list_data();
        if (seatDatas == null) return;
        for (TalkUserList.SeatData seatData : seatDatas) {
            if (streamID.equals(seatData.getStream_id())) {
                if (getLiveRoomFragment().getOnActivityCreated()) {
                    getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().updateAnimation(seatData, true);
                }
                return;
            }
        }
        toggleMic(false);
    }

    /**
     * Voice rooms pass the stream id to the seat view; other rooms set volumes in
     * playVolumeUpdateForSeat.
     */
    public void playQualityUpdate(String streamID) {
        if (RoomController.getInstance().isVoice()) {
            if (getVoiceRoomFragment().getOnActivityCreated()
                    && getVoiceRoomPresenter() != null
                    && getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().playQualityUpdate(streamID);
            }
        } else {
            playVolumeUpdateForSeat(streamID);
        }
    }

    /**
     * 按拉流所属设置播放音量
     */
    private void playVolumeUpdateForSeat(String streamID) {
        // 是不是主播的流
        if (TextUtils.equals(streamID, RoomController.getInstance().getRoomManager().getHostStreamId())) {
            // The host stream always plays at 100. The PK host stream plays at 100 unless that
            // audio is shielded, in which case its volume is left unchanged.
            RoomController.getInstance().getRoomManager().setPlayVolume(100, streamID);
            return;
        }
        // 是不是主播PK的流
        else if (TextUtils.equals(streamID, RoomController.getInstance().getRoomManager().getPkHostStreamId())) {
            // 是不是屏蔽PK对手主播
            if (RoomController.getInstance().getRoomManager().isShieldPkHostAudio()) return;
            RoomController.getInstance().getRoomManager().setPlayVolume(100, streamID);
            return;
        }

        TalkUserList talkUserList = getMicList();

        // Without a mic list the volume is left unchanged.
        if (talkUserList == null) return;

        // 从这里之后，默认是麦上的用户流，调速为 0
        RoomController.getInstance().getRoomManager().setPlayVolume(0, streamID);

        List<TalkUserList.SeatData> seatDatas = talkUserList.getSeat_list_data();

        if (seatDatas == null) return;
        for (TalkUserList.SeatData seatData : seatDatas) {
            if (TextUtils.equals(streamID, seatData.getStream_id())) {

                if (getLiveRoomFragment().getOnActivityCreated()) {
                    getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().updateAnimation(seatData, false);
                }

                RoomController.getInstance().getRoomManager().setPlayVolume(100, streamID);
                return;
            }
        }

        // 默认流的声音调速为0
        MqttReceiver.getInstance().showLogMsg("BaseRoomHelper setVolume:'0'\nstreamID:" + streamID);
        RoomController.getInstance().getRoomManager().setPlayVolume(0, streamID);

    }

    /**
     * TRTC 音浪时回调
     */
    public void updateAudioVolumeIndication(String uid, int level) {
        // Routes a per-user audio level. Voice rooms use the seat view. Otherwise the local user's
        // level drives the anchor or own-seat indicator, and remote users are muted or unmuted by
        // role and shield settings.
        String roomType = RoomController.getInstance().getRoomManager().getRoomType();
        if (RoomController.getInstance().isVoice()) {
            if (getVoiceRoomFragment().getOnActivityCreated()
                    && getVoiceRoomPresenter() != null
                    && getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().updateAudioVolumeIndication(uid, level);
            }
        } else {
            // 本地的音浪
            if (TextUtils.equals(uid, String.valueOf(PreferenceManager.getInstance().getUserId()))) {

                // 本地用户是房主
                if (TextUtils.equals(uid, RoomController.getInstance().getRoomManager().getHostUid())) {
                    // 更新 Hi Live 房主的音浪
                    if ("party".equals(roomType) && getLiveRoomPresenter().getWidgetsHelper().getHiliveSeats() != null) {
                        getLiveRoomPresenter().getWidgetsHelper().getHiliveSeats().updateAnchorVolumeIndication(level);
                    }
                    return;
                }

                TalkUserList talkUserList = getMicList();
                if (talkUserList == null) return;
                List<TalkUserList.SeatData> seatDatas = talkUserList.getSeat_list_data();
                if (seatDatas == null) return;
                for (TalkUserList.SeatData seatData : seatDatas) {
                    // A local user who is on a seat updates the party grid or the live mic list,
                    // depending on room type.
                    if (PreferenceManager.getInstance().getUserId() == seatData.getUid()) {
                        if (getLiveRoomFragment().getOnActivityCreated()) {
                            if ("party".equals(roomType)) {
                                getLiveRoomPresenter().getWidgetsHelper().getHiliveSeats().updateAudioVolumeIndication(seatData, level, true);
                            } else {
                                getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().updateAudioVolumeIndication(seatData, level, true);
                            }
                        }
                        return;
                    }
                }

            } else {
                // 远端的主播
                if (TextUtils.equals(String.valueOf(uid), RoomController.getInstance().getRoomManager().getHostUid())) {
                    // The remote host is always unmuted.
                    RoomController.getInstance().getRoomManager().muteRemoteAudioStream(uid, false);
                    // 更新 Hi Live 房主的音浪
                    if ("party".equals(roomType) && getLiveRoomPresenter().getWidgetsHelper().getHiliveSeats() != null) {
                        getLiveRoomPresenter().getWidgetsHelper().getHiliveSeats().updateAnchorVolumeIndication(level);
                    }
                    return;
                }
                // PK对手主播
                else if (TextUtils.equals(String.valueOf(uid), RoomController.getInstance().getRoomManager().getPkHostUid())) {
                    // 本地开启了屏蔽PK主播,静音
                    if (RoomController.getInstance().getRoomManager().isShieldPkHostAudio()) {
                        RoomController.getInstance().getRoomManager().muteRemoteAudioStream(uid, true);
                        return;
                    }

                    // 开启了屏蔽主播
                    if (RoomController.getInstance().getRoomManager().isShieldAnchorAudio(String.valueOf(uid))) {
                        RoomController.getInstance().getRoomManager().muteRemoteAudioStream(uid, true);
                        return;
                    }

                    RoomController.getInstance().getRoomManager().muteRemoteAudioStream(uid, false);
                    return;
                }

                TalkUserList talkUserList = getMicList();
                if (talkUserList == null) return;
                List<TalkUserList.SeatData> seatDatas = talkUserList.getSeat_list_data();
                if (seatDatas == null) return;
                for (TalkUserList.SeatData seatData : seatDatas) {
                    if (TextUtils.equals(uid, String.valueOf(seatData.getUid()))) {
                        if (getLiveRoomFragment().getOnActivityCreated()) {
                            RoomMicList roomMicList = getLiveRoomPresenter().getWidgetsHelper().getRoomMicList();
                            if (roomMicList != null) {
                                roomMicList.updateAudioVolumeIndication(seatData, level, false);
                            }
                            // Hi Live
                            if ("party".equals(roomType)) {
                                getLiveRoomPresenter().getWidgetsHelper().getHiliveSeats().updateAudioVolumeIndication(seatData, level, false);
                            }
                        }

                        // A remote user on a seat is muted only if the user has shielded them.
                        boolean isShieldUserAudio = RoomController.getInstance().getRoomManager().isShieldUserAudio(uid);
                        RoomController.getInstance().getRoomManager().muteRemoteAudioStream(uid, isShieldUserAudio);
                        return;
                    }
                }
                // 不在麦上的用户，静音
                MqttReceiver.getInstance().showLogMsg("BaseRoomHelper setVolume:'0'\nuid:" + uid);
                // A remote user who is not on any seat is muted.
                RoomController.getInstance().getRoomManager().muteRemoteAudioStream(uid, true);
            }

        }
    }

    /**
     * Forwards back presses to the presenter of the current room type. Returns false when no
     * presenter handles it, so the caller can run its default.
     */
    public boolean onBackPressed() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (ROOM_TYPE_LIVE.equalsIgnoreCase(roomManager.getRoomType()) || "party".equalsIgnoreCase(roomManager.getRoomType())) {
            if (getLiveRoomPresenter() != null && getLiveRoomFragment().getOnActivityCreated()) {
                return getLiveRoomPresenter().onBackPressed();
            }
        } else if ("voice".equalsIgnoreCase(roomManager.getRoomType())) {
            if (getVoiceRoomFragment().getOnActivityCreated() && getVoiceRoomPresenter() != null) {
                return getVoiceRoomPresenter().onBackPressed();
            }
        }
        return false;
    }

    /**
     * Leaves the screen but keeps the room for the floating window. The floating image becomes the
     * room avatar, onClose(false) skips the logout and room-out steps, and the activity is
     * finished and dropped. Always returns true.
     */
    public boolean finishActivity() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null)
                FloatingLayer.ImageUrl = roomStateInfo.getAvatar();
        }

        RoomController.getInstance().setNeedFloat(true);
        onClose(false);

        if (getActivity() != null) {
            getActivity().finish();
        }
        setActivity(null);
        return true;
    }

    public void onClose() {
        onClose(true);
    }

    /**
     * isEnd true is a full exit: pending prompts are removed, maps and flags reset, RoomManager
     * logs out, the MQTT subscription is dropped, the server is told, and the close flag is set.
     * Both modes stop music and gift effects and tear down the live widgets.
     */
    public void onClose(boolean isEnd) {
        if (isEnd) {
            removeShowFavAnchorDialogMsg();
            new_talk_map = new HashMap<>();
            old_talk_map = new HashMap<>();
            seat_map = new HashMap<>();
            isVideoPlaying = false;
            // 恢复用户默认的麦克风开关
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            // userMicToggle goes back to true through the helper held by RoomController.
            if (baseRoomHelper != null)
                baseRoomHelper.setUserMicToggle(true);

            // 离开房间
            RoomController.getInstance().getRoomManager().logoutRoom();
            RoomController.getInstance().getRoomManager().releaseViewLive();

            unsubscribe();
            // roomOut reads the current state type into created_in_action, so it must run before
            // the state is reset to STATE_UNKNOWN below.
            roomOut();
            RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.STATE_UNKNOWN);

            if (getLiveRoomFragment().getOnActivityCreated()) {
                if (getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList() != null) {
                    getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().onDestroy();
                }
            }

            if (getVoiceRoomFragment().getOnActivityCreated()) {
                if (getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList() != null) {
                    getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().onDestroy();
                }
            }
            effectOn = true;
        }

        MusicManager.getInstance().stopAll();
        GiftEffectMusicManager.getInstance().stopAll();
        RoomGiftsManager.getInstance().clear();

        // The live widgets are torn down in both modes, so a return from the floating window
        // rebuilds them.
        if (getLiveRoomFragment().getOnActivityCreated()) {
            getLiveRoomPresenter().getWidgetsHelper().clearRoomUserListData();
            getLiveRoomPresenter().getWidgetsHelper().destroyDanmuControl();

            if (getLiveRoomPresenter().getWidgetsHelper().getRoomLuxuryPaodaoView() != null) {
                getLiveRoomPresenter().getWidgetsHelper().getRoomLuxuryPaodaoView().destroy();
            }

            if (getLiveRoomPresenter().getWidgetsHelper().getmRoomLaba() != null) {
                getLiveRoomPresenter().getWidgetsHelper().getmRoomLaba().destroy();
            }

            // 关闭线程池
            if (getLiveRoomPresenter().getWidgetsHelper().getmExecutorService() != null) {
                // shutdownNow interrupts running tasks in the widgets' executor and drops queued
                // ones.
                getLiveRoomPresenter().getWidgetsHelper().getmExecutorService().shutdownNow();
            }
            if (getLiveRoomPresenter().getWidgetsHelper() != null) {
                getLiveRoomPresenter().getWidgetsHelper().onDestroy();
            }
        }
        if (getVoiceRoomFragment().getOnActivityCreated()) {
            if (getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null)
                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().resetMotionView();
        }
        if (isEnd) {
            // Set last, after all cleanup; setActivity with a non-null activity clears it again.
            RoomController.getInstance().setClose(true);
        }

    }

    public void removeShowFavAnchorDialogMsg() {
        // Also removes the pending phone state check, so one call stops both delayed prompts.
        handler.removeMessages(MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG);

        removeCheckReadPhoneStatusPermissionMsg();
    }

    public void removeCheckReadPhoneStatusPermissionMsg() {
        handler.removeMessages(MESSAGE_WHAT_DELAY_READ_PHONE_STATUS);
    }

    /**
     * Applies gift 75's sticker when the gift changed or more than 8000 ms have passed since the
     * last 75 update. Every call re-arms the close message for 8000 ms, so repeated gifts extend
     * the effect. The other three methods below work the same way with their own timestamps.
     */
    private void updateVideoEffect75(final int position, final boolean isChanged) {
        if (isChanged || System.currentTimeMillis() - videoEffectTimeStamp75 > VIDEO_EFFECT_TIME_DURATION) {
            videoEffectGiftId = position;
            String path = ResourceHelper.getInstance().getEffectName(position);
            WTBeautyController wtBeautyController = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
            if (wtBeautyController != null) {
                wtBeautyController.onStickerChanged(position, path);
            }
        }
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        videoEffectTimeStamp75 = System.currentTimeMillis();
    }

    private void updateVideoEffect6(final int position, final boolean isChanged) {
        if (isChanged || System.currentTimeMillis() - videoEffectTimeStamp6 > VIDEO_EFFECT_TIME_DURATION) {
            videoEffectGiftId = position;
            String path = ResourceHelper.getInstance().getEffectName(position);
            WTBeautyController wtBeautyController = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
            if (wtBeautyController != null) {
                wtBeautyController.onStickerChanged(position, path);
            }
        }
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        videoEffectTimeStamp6 = System.currentTimeMillis();
    }

    private void updateVideoEffect67(final int position, final boolean isChanged) {
        if (isChanged || System.currentTimeMillis() - videoEffectTimeStamp67 > VIDEO_EFFECT_TIME_DURATION) {
            videoEffectGiftId = position;
            String path = ResourceHelper.getInstance().getEffectName(position);
            WTBeautyController wtBeautyController = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
            if (wtBeautyController != null) {
                wtBeautyController.onStickerChanged(position, path);
            }
        }
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        videoEffectTimeStamp67 = System.currentTimeMillis();
    }

    private void updateVideoEffect(final int position, final boolean isChanged) {
        if (isChanged || System.currentTimeMillis() - videoEffectTimeStamp > VIDEO_EFFECT_TIME_DURATION) {
            videoEffectGiftId = position;
            String path = ResourceHelper.getInstance().getEffectName(position);
            WTBeautyController wtBeautyController = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
            if (wtBeautyController != null) {
                wtBeautyController.onStickerChanged(position, path);
            }
        }
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        videoEffectTimeStamp = System.currentTimeMillis();
    }

    /**
     * Shows a wealth level-up notice in whichever fragment matches the room type. Errors are
     * swallowed.
     */
    public void handleUserWealthLevelUpMessage(String id, String avatar, String nickname, String wealth_level, String in_room) {
        try {
            if (!RoomController.getInstance().isVoice()) {
                if (getLiveRoomFragment().getOnActivityCreated()) {
                    WidgetsHelper widgetsHelper = getLiveRoomPresenter().getWidgetsHelper();
                    if (widgetsHelper != null) {
                        widgetsHelper.showUserWealthLevelUp(id, avatar, nickname, wealth_level, in_room);
                    }
                }
            } else {
                if (getVoiceRoomFragment().getOnActivityCreated()) {
                    VoiceWidgetsHelper widgetsHelper = getVoiceRoomPresenter().getWidgetsHelper();
                    if (widgetsHelper != null) {
                        widgetsHelper.showUserWealthLevelUp(id, avatar, nickname, wealth_level, in_room);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reloads performance data in non-voice rooms once the live fragment exists.
     */
    public void handleRoomSkillMessage() {
        try {
            if (!RoomController.getInstance().isVoice()) {
                if (getLiveRoomFragment().getOnActivityCreated() && getLiveRoomPresenter() != null) {
                    getLiveRoomPresenter().initPerformance();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Refreshes the grade score in the user list of the current room type.
     */
    public void handleGradeMessage() {
        try {
            if (!RoomController.getInstance().isVoice()) {
                if (getLiveRoomFragment().getOnActivityCreated()) {
                    WidgetsHelper helper = getLiveRoomPresenter().getWidgetsHelper();
                    if (helper != null) {
                        RoomUserList roomUserList = helper.getRoomUserList();
                        if (roomUserList != null)
                            roomUserList.updateGradeScore();
                    }
                }
            } else {

                if (getVoiceRoomFragment().getOnActivityCreated()) {
                    VoiceWidgetsHelper helper = getVoiceRoomPresenter().getWidgetsHelper();
                    if (helper != null) {
                        VoiceRoomUserList roomUserList = helper.getRoomUserList();
                        if (roomUserList != null)
                            roomUserList.updateGradeScore();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stores the values that updateChosenLayoutStatus reads the next time showLiveRoom runs.
     */
    public void setChosenAndLiveCount(int chosen, int liveCount) {
        this.chosen = chosen;
        this.liveCount = liveCount;
    }

    public int getChosen() {
        return chosen;
    }

    public int getLiveCount() {
        return liveCount;
    }

    /**
     * Runs delayed and posted work on the helper's Looper: sticker changes, the invite timeout,
     * the follow prompt, the phone state check and sticker shutdown.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_SET_VIDEO_EFFECT:
                    int gid = msg.arg1;
                    // A change needs a new gift id, and unless the gift is 75, also more than 8000
                    // ms since the last 75 update. Example: last gift 75, then gift 6 arrives 3000
                    // ms later: isChanged is false, and updateVideoEffect6 still applies it if its
                    // own timestamp is more than 8000 ms old.
                    boolean isChanged = (videoEffectGiftId != gid) && ((gid == 75)|| (System.currentTimeMillis()- videoEffectTimeStamp75 > VIDEO_EFFECT_TIME_DURATION));
                    if (gid == 75) {
                        updateVideoEffect75(gid, isChanged);
                    } else if (gid == 6) {
                        updateVideoEffect6(gid, isChanged);
                    } else if (gid == 67) {
                        updateVideoEffect67(gid, isChanged);
                    } else {
                        updateVideoEffect(gid, isChanged);
                    }
                    break;

                case MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG:
                    // Closes the invite only if the user has not already answered or dismissed it.
                    if (invite_dialog != null) {
                        invite_dialog.close(getActivity());
                        invite_dialog = null;
                    }
                    break;

                case MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG:
                    RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    if (roomManager != null) {
                        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                        // 没有关注主播，并且Activity没有Finish
                        if (roomStateInfo != null && !roomStateInfo.is_fav() && getActivity() != null && !getActivity().isFinishing()
                                && !getActivity().isDestroyed() && !TextUtils.isEmpty(roomStateInfo.getNickname())) {
                            if (OtherUtils.isAppOnForeground()) {
                                new FavAnchorDialog(getActivity()).show(roomStateInfo.getAvatar(), roomStateInfo.getNickname());
                            } else {
                                // In the background, the prompt is retried every 20 * 1000 =
                                // 20,000 ms until the app is in the foreground again.
                                handler.removeMessages(MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG);
                                handler.sendEmptyMessageDelayed(MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG, 20 * 1000);
                            }
                        }
                    }
                    break;

                case MESSAGE_WHAT_DELAY_READ_PHONE_STATUS:
                    // The permission check needs a BaseActivity; any other activity type skips it.
                    if (activity instanceof BaseActivity) {
                        RoomController.checkReadPhoneStatusPermission((BaseActivity) activity);
                    }
                    break;

                case MESSAGE_DELAY_CLOSE_EFFECT:
                    // Turns stickers off, then restores the effect held in
                    // VideoEffectHelper.current_effect_path.
                    WTBeautyApiManager.setStickerEnable(false);
                    VideoEffectHelper.getInstance().setSticker(VideoEffectHelper.current_effect_path);
                    break;
            }
        }
    }


    /**
     * Updates the featured list entry in the live room. Anchors and chosen 0 hide it, 1 and 2
     * fetch a list from the server, and any other value leaves the layout as it is.
     */
    private void updateChosenLayoutStatus() {
        if (!getLiveRoomFragment().getOnActivityCreated()) {
            return;
        }
        WidgetsHelper widgetsHelper = getLiveRoomPresenter().getWidgetsHelper();
        if (widgetsHelper == null) {
            return;
        }
        View chosen_layout = widgetsHelper.getChosenLayout();
        if (chosen_layout == null) {
            return;
        }
        if (RoomController.getInstance().isAnchor() || chosen == 0) {
            chosen_layout.setTag(View.GONE);
            chosen_layout.setVisibility(View.GONE);
            hideChosenList();
            return;
        }
        if (chosen == 1 || chosen == 2) {
            getChosenListFromServer(new GetChosenListCallback() {
                @Override
                public void onCallback(List<LiveList2Model.LiveList2Bean> chosenList, String title, String image) {
                    // An empty or missing list leaves the layout and stored values unchanged.
                    if (chosenList == null || chosenList.isEmpty()) {
                        return;
                    }
                    BaseRoomHelper.this.chosenList.clear();
                    BaseRoomHelper.this.chosenList.addAll(chosenList);
                    // The count never shows fewer than the list holds. Example: liveCount 3 and a
                    // list of 5 make the hint show 5.
                    if (BaseRoomHelper.this.chosenList.size() > BaseRoomHelper.this.liveCount) {
                        BaseRoomHelper.this.liveCount = BaseRoomHelper.this.chosenList.size();
                    }
                    if (BaseRoomHelper.this.chosen == 1) {
                        widgetsHelper.getChosenCountHintView().setText(BaseRoomHelper.this.liveCount + "位精选萌新主播");
                    } else {
                        widgetsHelper.getChosenCountHintView().setText(BaseRoomHelper.this.liveCount + "位精选颜值主播");
                    }
                    SimpleDraweeView sdv_chosen_bg = widgetsHelper.getSdv_chosen_bg();
                    ViewGroup.LayoutParams layoutParams = sdv_chosen_bg.getLayoutParams();
                    // The background width is fixed at 144 dp before the image is set.
                    layoutParams.width = OtherUtils.dpToPx(144);
                    sdv_chosen_bg.setLayoutParams(layoutParams);
                    if (BaseRoomHelper.this.chosen == 1) {
                        sdv_chosen_bg.setImageResource(R.drawable.icon_zbj_jxzb);
                    } else if (BaseRoomHelper.this.chosen == 2) {
                        sdv_chosen_bg.setImageResource(R.drawable.icon_zbj_jxyz);
                    }
                    // The tag holds VISIBLE separately from the view's own visibility, which is
                    // set just below.
                    chosen_layout.setTag(View.VISIBLE);
                    if (getPkRoomHelper() != null && getPkRoomHelper().isPKMode()) {
                        chosen_layout.setVisibility(View.GONE);
                    } else {
                        chosen_layout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private interface GetChosenListCallback {
        void onCallback(List<LiveList2Model.LiveList2Bean> liveList2Beans, String title, String image);
    }

    private void getChosenListFromServer(final GetChosenListCallback getChosenListCallback) {
        // chosen 1 requests type "fresh4", and any other value requests "beauty4".
        String apiUrl = "live_list2&type=" + ((chosen == 1) ? "fresh4" : "beauty4");
        apiUrl = ApiUtils.getApiUserInfo(apiUrl);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (MySingleton.showErrorCode(getActivity(), response)) {
                    return;
                }
                // A reply that showErrorCode reports as an error stops before parsing.
                LiveList2Model liveList2Model = JSONUtil.fromJSON(response, LiveList2Model.class);
                getChosenListCallback.onCallback(liveList2Model.live_list2, liveList2Model.tags_title, liveList2Model.tags_icon);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Fetches the tag list for the current room id. The list, title and icon are read from the
     * "live_list_tags" object and passed to the callback.
     */
    private void getLiveListTagsFromServer(final GetChosenListCallback getChosenListCallback) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        String apiUrl = "live_list_tags&uid=" + roomManager.getRoomId();
        apiUrl = ApiUtils.getApiUserInfo(apiUrl);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    JSONObject live_list_tags = response.optJSONObject("live_list_tags");
                    getChosenListCallback.onCallback(JSON.parseArray(live_list_tags.optString("list"), LiveList2Model.LiveList2Bean.class), live_list_tags.optString("tags_title"), live_list_tags.optString("tags_icon"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public List<LiveList2Model.LiveList2Bean> getChosenList() {
        return chosenList;
    }

    /**
     * Hides the featured list only when the live fragment and its widgets exist.
     */
    public void hideChosenList() {
        if (getLiveRoomFragment().getOnActivityCreated()) {
            WidgetsHelper widgetsHelper = getLiveRoomPresenter().getWidgetsHelper();
            if (widgetsHelper != null) widgetsHelper.hideChosenList();
        }
    }

    /**
     * Returns false when the live fragment or its widgets do not exist.
     */
    public boolean chosenListIsShowing() {
        if (getLiveRoomFragment().getOnActivityCreated()) {
            WidgetsHelper widgetsHelper = getLiveRoomPresenter().getWidgetsHelper();
            if (widgetsHelper != null) return widgetsHelper.chosenListIsShowing();
        }
        return false;
    }

    /**
     * Keeps the local flag and RoomGiftsManager in step.
     */
    public void toggleGiftEffect(boolean isOn) {
        effectOn = isOn;
        RoomGiftsManager.getInstance().setEffectOn(isOn);
    }

    public boolean isEffectOn() {
        return effectOn;
    }


    /**
     * Result of startEnterRoom. onSuccess gets the parsed room state; onFail gets the raw error
     * reply after this class has already shown or acted on it.
     */
    public interface RoomInCallback {
        void onSuccess(RoomStateInfo roomStateInfo);

        void onFail(JSONObject response);
    }

    public void showLoading() {
    }
}
