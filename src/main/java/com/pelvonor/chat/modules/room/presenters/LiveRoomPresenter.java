/*
 * Runs the room screen for live and party rooms on top of state held by RoomController: its
 * RoomManager and RoomStateInfo carry room id, type, role and chat topics, and its BaseRoomHelper
 * owns the other presenter, the mic list and the activity lifecycle. Entering a room goes through
 * initData, which branches by room type, while fromVoice rewrites the current state from a message
 * and rebuilds the widgets without leaving the screen. Both paths then start Volley requests whose
 * callbacks fill the message list and the dragon ball from server JSON. The mic, free-talk,
 * PK-quit and skill-list flows send further requests and open PopConfirmView or dialog fragments.
 * setActivity has to run before those flows, because their dialogs, resources and some callbacks
 * read the stored activity when they run.
 */
package com.pelvonor.chat.modules.room.presenters;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.listener.OnPermissionReqListener;
import com.pelvonor.chat.model.RoomMsgHistory;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.module.RoomActivityList;
import com.pelvonor.chat.modules.chatroom.widget.DragonBall2;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.BaseWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.modules.room.model.SkillList;
import com.pelvonor.chat.modules.room.widgets.AnchorPerformanceDialog;
import com.pelvonor.chat.modules.room.widgets.CurrentConnectMicListDialog;
import com.pelvonor.chat.modules.room.widgets.MyPerformanceDialog;
import com.pelvonor.chat.modules.room.widgets.RoomPerformanceVerticalScrollTextView;
import com.pelvonor.chat.modules.room.widgets.SettingPerformanceDialog;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ChatBackgroundActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LiveRoomPresenter extends ARoomPresenter {
    /**
     * Screen used for dialogs, toasts, resources and starting activities. Callbacks read it when
     * the response arrives, so they use whatever was set last.
     */
    private Activity activity;
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    public Activity getActivity(){
        return activity;
    }
    /**
     * Empty; the real setup is done by initData or fromVoice.
     */
    public void init() {
    }
    /**
     * Created once in the constructor with this presenter passed in, so every getWidgetsHelper
     * call returns the same helper for the presenter's life.
     */
    private final WidgetsHelper widgetsHelper;
    public WidgetsHelper getWidgetsHelper() {
        return widgetsHelper;
    }
    public LiveRoomPresenter() {
        widgetsHelper = new WidgetsHelper(this);
    }

    /**
     * Starts as STATE_UNKNOWN and nothing in this class assigns it; the mic flows record their
     * state on RoomManager through setRoomStateType instead.
     */
    protected RoomStateType state = RoomStateType.STATE_UNKNOWN;

    /**
     * Switches the screen to the room described by msg while staying in the same activity. It
     * stops gift sound, clears queued gifts, overwrites type, id, nickname and view count in the
     * shared RoomStateInfo, swaps MQTT topics, then reinitialises widgets in the same order
     * initData uses. msg.getData().getUser() must be non-null.
     */
    public void fromVoice(Msg msg) {
        GiftEffectMusicManager.getInstance().stop();
        RoomGiftsManager.getInstance().clear();
        RoomManager partyRoomManager = RoomController.getInstance().getRoomManager();
        RoomStateInfo stateInfo = partyRoomManager.getRoomStateInfo();
        stateInfo.setRoom_type(msg.getData().getUser().getRoom_type());
        // Long.parseLong throws NumberFormatException on a non-numeric id, which aborts the switch
        // after type has changed but before nickname, topics and widgets are updated.
        stateInfo.setId(Long.parseLong(msg.getData().getUser().getId()));
        stateInfo.setNickname(msg.getData().getUser().getNickname());
        stateInfo.setView_count(msg.getData().getView_count());
        //reconnect mqtt
        reSubscribe(stateInfo.getRoom_chat_topic(), msg.getData().getUser().getRoom_chat_topic());
        // This must run after reSubscribe, which reads the old topic list from stateInfo; storing
        // the new list first would diff the new list against itself and leave the old room's
        // topics subscribed.
        stateInfo.setRoom_chat_topic(msg.getData().getUser().getRoom_chat_topic());
        // Clearing before initData drops the previous room's users instead of appending to them.
        getWidgetsHelper().getRoomUserList().clearData();
        getWidgetsHelper().getRoomUserList().initData();
        // The room type from msg picks the layout: "live" shows the base presenter's big video
        // view, and "party" hides it and the sign view and shows the party background. Any other
        // type takes neither branch and keeps the current views.
        if ("live".equals(msg.getData().getUser().getRoom_type())) {
            BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
            if (null != helper) {
                BaseRoomPresenter presenter = helper.getBaseRoomPresenter();
                if (null != presenter) {
                    BaseWidgetsHelper widgetsHelper = presenter.getWidgetsHelper();
                    if (null != widgetsHelper) {
                        widgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if ("party".equals(msg.getData().getUser().getRoom_type())) {
            //party
            getWidgetsHelper().getRoomUserList().hideSignView();
            BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
            if (null != helper) {
                BaseRoomPresenter presenter = helper.getBaseRoomPresenter();
                if (null != presenter) {
                    BaseWidgetsHelper baseWidgetsHelper = presenter.getWidgetsHelper();
                    if (null != baseWidgetsHelper) {
                        baseWidgetsHelper.getVlBigView().setVisibility(View.GONE);
                    }
                    presenter.getWidgetsHelper().getHiLiveBg().setVisibility(View.VISIBLE);
                }
            }
            // Releases any live view bound to the new room id before starting party remote
            // playback for that same id, so playback starts from a released view.
            partyRoomManager.releaseLiveViewByUid(String.valueOf(stateInfo.getId()));
            partyRoomManager.startPlayPartyRemoteView(String.valueOf(stateInfo.getId()));
        }

        // The list is initialised before getHistoryMsg because that request's callback calls
        // initData on this same list once the history arrives.
        getWidgetsHelper().getRoomMessageList().init();
        // Asynchronous: the widget setup below runs before the history response comes back.
        getHistoryMsg();
        getWidgetsHelper().initInputTextMsgDialog(this);
        getWidgetsHelper().getGiftPickerDialogFragment().init();

        getWidgetsHelper().initRoadView(stateInfo);
        getWidgetsHelper().initHornView(stateInfo);
        RoomActivityList roomActivityList = getWidgetsHelper().getRoomUserList().getRoomActivityList();
        if (roomActivityList != null) {
            roomActivityList.init();
        }

        getWidgetsHelper().showLocalRoomIn(stateInfo);
        getWidgetsHelper().initRoomGiftsManager();
        getWidgetsHelper().getRoomUserList().updateLiveLevel(stateInfo.getLive_level(), stateInfo.getLive_next_level(), stateInfo.getLive_level_percent());
        getWidgetsHelper().getRoomMicList().init();
        // Runs last and separately from the rest; its request result only changes the dragon
        // ball's visibility and progress.
        updateDragonBall();
    }

    /**
     * Fetches the dragon-ball fields for the current room and applies them to the ball widget. If
     * any link in the lookup chain throws, for example when there is no activity list, the catch
     * leaves the ball null and no request is sent.
     */
    private void updateDragonBall() {
        DragonBall2 dragonBall2 = null;
        try {
            dragonBall2 = getWidgetsHelper().getRoomUserList().getRoomActivityList().getDragonBall();
        } catch (Exception e) {
        }

        if (dragonBall2 != null) {
            // Asks the user-info API for four pipe-separated fields of the room owner, given by
            // RoomManager's room id.
            String url = ApiUtils.getApiUserInfo("ball_percent|ball_type|ball_dragon_img|ball_wave_img&uid=" + RoomController.getInstance().getRoomManager().getRoomId());

            DragonBall2 finalDragonBall = dragonBall2;
            JsonObjectRequest request = new JsonObjectRequest(url,
                    null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                // optInt falls back to 0, so a missing ball_type takes the same
                                // path as an explicit 0.
                                int percent = response.optInt("ball_percent", 0);
                                int ball_type = response.optInt("ball_type", 0);
                                String dragon_img = response.optString("ball_dragon_img", null);
                                String wave_img = response.optString("ball_wave_img", null);
                                if (finalDragonBall != null) {
                                    // ball_type 0 hides the ball; any other value sets progress to
                                    // ball_percent and shows it. The images are replaced only when
                                    // both URLs are present, otherwise the previous images stay.
                                    if (ball_type == 0) {
                                        finalDragonBall.setVisibility(View.GONE);
                                    } else {
                                        finalDragonBall.setProgress(percent);
                                        if (dragon_img != null && wave_img != null)
                                            finalDragonBall.setImage(dragon_img, wave_img);
                                        finalDragonBall.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                // Failures are ignored, so the ball keeps whatever visibility and progress it
                // already had.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // A 5000 ms initial timeout with 3 retries and the default multiplier of 1: per
            // Volley's policy each retry adds timeout × multiplier, giving attempts of 5000,
            // 10000, 20000 and 40000 ms, four tries in all. The same policy is used by every
            // request in this class except closeFreeTalk.
            request.setRetryPolicy(
                    new DefaultRetryPolicy(
                            5000,
                            3,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(request);
        }
    }

    /**
     * Moves MQTT subscriptions from one room's topics to another's by difference. For old [a, b]
     * and new [b, c], it unsubscribes [a] and subscribes [c], leaving b untouched. A null old list
     * subscribes the whole new list, a null new list unsubscribes the whole old one, and equal
     * lists pass two empty lists.
     */
    private void reSubscribe(List<String> oldTopic, List<String> newTopic) {
        if (oldTopic == null) {
            if (newTopic != null) {
                MqttReceiver.getInstance().subscribe(newTopic);
            }
        } else if (newTopic == null) {
            MqttReceiver.getInstance().unSubscribe(oldTopic);
        } else {
            List<String> needClearTopicList = new ArrayList<>();

            for (String topic : oldTopic) {
                // contains uses equals, so a topic kept in both rooms is never dropped, even
                // briefly.
                if (!newTopic.contains(topic)) {
                    needClearTopicList.add(topic);
                }
            }
            MqttReceiver.getInstance().unSubscribe(needClearTopicList);

            List<String> needAddTopicList = new ArrayList<>();
            for (String topic : newTopic) {
                if (!oldTopic.contains(topic)) {
                    needAddTopicList.add(topic);
                }
            }
            MqttReceiver.getInstance().subscribe(needAddTopicList);

        }
    }

    /**
     * Delegates to the user list, which hides the parts not used in a party room.
     */
    public void hideViewWhileParty() {
        getWidgetsHelper().getRoomUserList().hideWhileParty();
    }

    /**
     * Entry point for room setup, chosen by RoomManager's room type compared without case. A null
     * or unknown type sets nothing up. fromVoice is passed on; "1" selects the lighter refresh
     * path.
     */
    public void initData(String fromVoice) {
        String roomType = RoomController.getInstance().getRoomManager().getRoomType();
        if ("live".equalsIgnoreCase(roomType)) {
            initLiveData(fromVoice);
        } else if ("party".equalsIgnoreCase(roomType)) {
            initPartyData(fromVoice);
        }
    }

    /**
     * Sets up a party room. It runs after RoomManager already holds the room's state and rebuilds
     * the widgets from that state.
     */
    private void initPartyData(String fromVoice) {
        // "1" only refreshes the party view. Any other value, null included, runs doBusiness,
        // subscribes to the room's topics and loads the talk user list on the helper.
        if ("1".equals(fromVoice)) {
            RoomController.getInstance().getRoomManager().updatePartyView();
        } else {
            RoomController.getInstance().getRoomManager().doBusiness();
            subscribe();
            BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
            if (null != helper) {
                helper.initTalkUserList();
            }
        }
        // The room manager is fetched again here, after doBusiness may have run, and null is
        // tolerated, unlike in the branch above.
        RoomManager partyRoomManager = RoomController.getInstance().getRoomManager();
        if (partyRoomManager != null) {
            final RoomStateInfo stateInfo = partyRoomManager.getRoomStateInfo();
            if (null != stateInfo) {
                BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                if (null != helper) {
                    // Flags the helper as playing video before asking it for the mic list of this
                    // room id.
                    helper.isVideoPlaying = true;
                    BaseRoomPresenter presenter = helper.getBaseRoomPresenter();
                    if (null != presenter) {
                        BaseWidgetsHelper baseWidgetsHelper = presenter.getWidgetsHelper();
                        if (null != baseWidgetsHelper) {
                            baseWidgetsHelper.getVlBigView().setVisibility(View.GONE);
                        }
                    }
                    helper.getMicList(stateInfo.getId());
                }
                getWidgetsHelper().getRoomUserList().clearData();
                getWidgetsHelper().getRoomUserList().initData();
                getWidgetsHelper().getRoomMessageList().init();

                // On the "1" path the message list is initialised but its data is not reloaded;
                // every other value, null included, loads it.
                if(fromVoice == null || !"1".equalsIgnoreCase(fromVoice))getWidgetsHelper().getRoomMessageList().initData();
                getWidgetsHelper().initInputTextMsgDialog(this);
                getWidgetsHelper().getGiftPickerDialogFragment().init();

                getWidgetsHelper().initRoadView(stateInfo);
                // Horn view and the entry notice are also skipped on the "1" path. The entry
                // notice is shown only when the current user is not the anchor.
                if(fromVoice == null || !"1".equalsIgnoreCase(fromVoice)){
                    getWidgetsHelper().initHornView(stateInfo);

                    if (!RoomController.getInstance().isAnchor()) {
                        getWidgetsHelper().showLocalRoomIn(stateInfo);
                    }
                }

                RoomActivityList roomActivityList = getWidgetsHelper().getRoomUserList().getRoomActivityList();
                if (roomActivityList != null) {
                    roomActivityList.init();
                }
                getWidgetsHelper().initRoomGiftsManager();
                getWidgetsHelper().getRoomUserList().updateLiveLevel(stateInfo.getLive_level(), stateInfo.getLive_next_level(), stateInfo.getLive_level_percent());
                getWidgetsHelper().getRoomMicList().init();
            }
            // These party-only hides run whenever the room manager exists, even if stateInfo was
            // null and the widget setup above was skipped.
            hideViewWhileParty();
            getWidgetsHelper().getRoomUserList().hideSignView();
            getWidgetsHelper().getMicList().setVisibility(View.GONE);
            getWidgetsHelper().getUpMicView().setVisibility(View.GONE);
        }
    }


    /**
     * Sets up a live room. It follows the same steps and order as initPartyData, but calls
     * updateView on the "1" path, shows the big video view, leaves isVideoPlaying alone and hides
     * no party-only views.
     */
    private void initLiveData(String fromVoice) {
        if ("1".equals(fromVoice)) {
            RoomController.getInstance().getRoomManager().updateView();
        } else {
            RoomController.getInstance().getRoomManager().doBusiness();
            subscribe();
            BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
            if (null != helper) {
                helper.initTalkUserList();
            }
        }
        RoomManager liveRoomManager = RoomController.getInstance().getRoomManager();
        if (liveRoomManager != null) {
            final RoomStateInfo stateInfo = liveRoomManager.getRoomStateInfo();
            if (null != stateInfo) {
                BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                if (null != helper) {
                    BaseRoomPresenter presenter = helper.getBaseRoomPresenter();
                    if (null != presenter) {
                        BaseWidgetsHelper baseWidgetsHelper = presenter.getWidgetsHelper();
                        if (null != baseWidgetsHelper) {
                            baseWidgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
                        }
                    }
                    helper.getMicList(stateInfo.getId());
                }
                getWidgetsHelper().getRoomUserList().clearData();
                getWidgetsHelper().getRoomUserList().initData();
                getWidgetsHelper().getRoomMessageList().init();

                if(fromVoice == null || !"1".equalsIgnoreCase(fromVoice))getWidgetsHelper().getRoomMessageList().initData();
                getWidgetsHelper().initInputTextMsgDialog(this);
                getWidgetsHelper().getGiftPickerDialogFragment().init();

                getWidgetsHelper().initRoadView(stateInfo);
                if(fromVoice == null || !"1".equalsIgnoreCase(fromVoice)){
                    getWidgetsHelper().initHornView(stateInfo);

                    if (!RoomController.getInstance().isAnchor()) {
                        getWidgetsHelper().showLocalRoomIn(stateInfo);
                    }
                }

                RoomActivityList roomActivityList = getWidgetsHelper().getRoomUserList().getRoomActivityList();
                if (roomActivityList != null) {
                    roomActivityList.init();
                }
                getWidgetsHelper().initRoomGiftsManager();
                getWidgetsHelper().getRoomUserList().updateLiveLevel(stateInfo.getLive_level(), stateInfo.getLive_next_level(), stateInfo.getLive_level_percent());
                getWidgetsHelper().getRoomMicList().init();
            }
        }
    }

    /**
     * Subscribes the full chat topic list of the current room. Nothing is diffed or unsubscribed
     * here, unlike reSubscribe in fromVoice. A null manager, state or list does nothing.
     */
    public void subscribe() {
        RoomManager liveRoomManager = RoomController.getInstance().getRoomManager();
        if (liveRoomManager != null) {
            final RoomStateInfo stateInfo = liveRoomManager.getRoomStateInfo();
            if (null != stateInfo) {
                List<String> roomChatTopic = stateInfo.getRoom_chat_topic();
                if (null != roomChatTopic) {
                    //接收房间消息
                    MqttReceiver.getInstance().subscribe(roomChatTopic);
                }
            }
        }
    }

    /**
     * Loads the room's message history from the user-info API into RoomStateInfo and then refills
     * the message list from it.
     */
    private void getHistoryMsg() {
        String url = ApiUtils.getApiUserInfo("room_msg_history&uid=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String messages = null;
                        try {
                            // getString throws on a missing key; that exception, and any parse
                            // error, is caught and printed, leaving the stored history and the
                            // list unchanged.
                            messages = response.getString("room_msg_history");
                            // fastjson turns the JSON array string into RoomMsgHistory objects,
                            // which are stored on the shared state before the list reads them in
                            // initData.
                            List<RoomMsgHistory> msgHistories = JSON.parseArray(messages, RoomMsgHistory.class);
                            RoomController.getInstance().getRoomManager().getRoomStateInfo().setRoom_msg_history((ArrayList<RoomMsgHistory>) msgHistories);
                            getWidgetsHelper().getRoomMessageList().initData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are reported through the shared Volley error display using the
                // current activity.
                MySingleton.showVolleyError(getActivity(), error);
            }
        });

        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        5000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    /**
     * Handles the mic button. The anchor gets the connected-mic list dialog. A non-anchor whose
     * UpMicView status is 4 closes their own mic. Otherwise, when free talk is closed ("1"), a
     * request is sent that the anchor must accept; when it is open, the user goes up directly
     * through doUpMic.
     */
    @Override
    public void onClickMic() {
        boolean isAnchor = RoomController.getInstance().isAnchor();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo stateInfo = roomManager.getRoomStateInfo();
            if (stateInfo != null) {
                if (isAnchor) {
                    new CurrentConnectMicListDialog(getActivity()).show(getActivity());
                } else {
                    if (getWidgetsHelper().getUpMicView().getStatus() == 4) {
                        int userId = PreferenceManager.getInstance().getUserId();
                        RoomController.getInstance().getBaseRoomHelper().closeUserMic(userId);
                    } else {
                        if (TextUtils.equals(stateInfo.getFree_talk_closed(), "1")) {
                            // Long.valueOf parses the room id string, so a non-numeric id throws
                            // before any request is built.
                            doRequestMic(Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId()), PreferenceManager.getInstance().getUserId());
                        } else {
                            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                            if (baseRoomHelper != null) {
                                baseRoomHelper.doUpMic(PreferenceManager.getInstance().getUserId());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a mic request for uid in room_id only once RECORD_AUDIO is granted. If the helper's
     * check returns true, the request goes out at once. If it returns false, sending is left to
     * the listener's onPermissionGranted, and a denial sends nothing.
     */
    public void doRequestMic(final long room_id, final long uid) {//id = room_id

        boolean hasPermission = RoomController.getInstance().getBaseRoomHelper().checkUpMicPermission(new String[]{Manifest.permission.RECORD_AUDIO}, new OnPermissionReqListener() {
            @Override
            public void onPermissionGranted() {
                executeDoRequestMic(room_id, uid);
            }

            @Override
            public void onPermissionDenied() {

            }
        });
        if (!hasPermission) {
            return;
        }
        executeDoRequestMic(room_id, uid);
    }

    /**
     * Calls the want-talk API and turns the JSON reply into UI. status "ok" shows the success
     * popup and marks the room ROOM_WANT_TALK. Any other status branches on err_code. A missing
     * status, err_code or err_msg makes getString throw; the catch only prints it.
     */
    private void executeDoRequestMic(final long room_id, final long uid) {
        String url = ApiUtils.getApiRoomWantTalk("&id=" + room_id + "&uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(url,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("status").equalsIgnoreCase("ok")) {
                                String defaultMsg = activity.getResources().getString(R.string.room_mic_request_send_succ);
                                // The server's msg is shown when it is non-blank, and the built-in
                                // text otherwise, also when msg is missing.
                                String msg = !response.optString("msg").trim().isEmpty() ? response.optString("msg") : defaultMsg;
                                // A single-button popup, since setHideNo removes the second
                                // button; the title and OK text come from resources.
                                PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setTitle(getActivity().getString(R.string.apply_for_mic)).setText(msg).setYesText(getActivity().getString(R.string.ok)).setHideNo().show(activity);
                                // Records the pending request on RoomManager, which
                                // cancelRequestMic resets to STATE_UNKNOWN.
                                RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_WANT_TALK);
                                // Reaches UpMicView through the presenter registered on the
                                // BaseRoomHelper, not through this instance's own widgetsHelper.
                                RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getUpMicView().showAudienceWantTalk();
                            } else {
                                String err_code = response.getString("err_code");
                                String err_msg = response.getString("err_msg");
                                // Matching ignores case. no_talk and the unmatched fallback only
                                // show err_msg. wait offers a cancel, need_vip offers recharge,
                                // and in_talk offers to leave the mic.
                                if (err_code.equalsIgnoreCase("no_talk")) {//禁麦
                                    PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setTitle(getActivity().getString(R.string.tip)).setText(err_msg).setHideNo().show(activity);
                                } else if (err_code.equalsIgnoreCase("wait")) {
                                    //排麦中
                                    PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setTitle(getActivity().getString(R.string.waiting)).setText(err_msg)
                                            .setYesText(activity.getResources().getString(R.string.wait)).setNoText(activity.getResources().getString(R.string.cancel))
                                            .setYesClickListener(new View.OnClickListener() {
                                                // The wait button has an empty handler, so the
                                                // queued request stays in place.
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            })
                                            .setOnNoClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Cancel sends the end-want-talk request with the
                                                    // same room and user ids captured from doRequestMic.
                                                    cancelRequestMic(room_id, uid);
                                                }
                                            }).show(activity);
                                } else if (err_code.equalsIgnoreCase("need_vip")) {
                                    //开通vip
                                    PopConfirmView.getInstance().setTitle(activity.getResources().getString(R.string.warning)).setText(err_msg).setYesText(activity.getResources().getString(R.string.room_mic_request_full_ok)).setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens RechargeActivity with the extra pagerPosition
                                            // set to 1.
                                            Intent intent = new Intent(activity, RechargeActivity.class);
                                            intent.putExtra("pagerPosition", 1);
                                            activity.startActivity(intent);
                                        }
                                    }).show(activity);
                                } else if (err_code.equalsIgnoreCase("in_talk")) {
                                    PopConfirmView.getInstance().setTitle(activity.getResources().getString(R.string.cancel_voice_chat)).setText(activity.getResources().getString(R.string.room_mic_query_down)).setYesText(activity.getResources().getString(R.string.yes)).setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Closes the mic of the uid passed to doRequestMic,
                                            // which onClickMic fills with the logged-in user.
                                            RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid);
                                        }
                                    }).show(activity);
                                } else {
                                    ToastUtils.getInstance().showToast(activity, err_msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        5000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Same 5000 ms and 3-retry policy as the other requests, queued through addToRequestQueue.
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Withdraws a pending mic request. It runs only when the response carries no error that
     * showErrorCode displays. It then stores the returned talk-user list on the helper, resets
     * RoomManager's state to STATE_UNKNOWN and re-initialises UpMicView.
     */
    private void cancelRequestMic(long room_id, long uid) {
        String url = ApiUtils.getApiRoomEndWantTalk("&id=" + room_id + "&uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(url,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(activity, response)) {
                                // The whole response is re-serialised and parsed into
                                // TalkUserList; a null result skips only the mic-list update, and
                                // the state reset below still runs.
                                TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                                if (talkUserList != null) {
                                    Log.e("cancelRequestMic", "getMicList want_count:" + talkUserList.getWant_talk_user_count());
                                    RoomController.getInstance().getBaseRoomHelper().setMicList(talkUserList);
                                }
                                RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.STATE_UNKNOWN);
                                RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getUpMicView().initMicStatus();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        5000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends the free-talk switch for the current room and, on success, mirrors it into
     * free_talk_closed. state 0 stores "1", so onClickMic then sends requests through
     * doRequestMic. Any other state, for example 1, stores "0", so users go up directly. A null
     * room manager sends nothing.
     */
    public void closeFreeTalk(int state) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        String url = ApiUtils.getApiRoomSwitchFreeTalk("&id=" + roomManager.getRoomId() + "&state=" + state);
        JsonObjectRequest request = new JsonObjectRequest(url,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // showErrorCode returning true means an error was shown, and the local
                            // flag then stays as it was.
                            if (MySingleton.showErrorCode(getActivity(), response)) {
                                return;
                            }
                            RoomStateInfo stateInfo = roomManager.getRoomStateInfo();
                            if (null != stateInfo) {
                                stateInfo.setFree_talk_closed((0 == state) ? "1" : "0");
                                getWidgetsHelper();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        // Zero retries, so the switch is sent once with a single 5000 ms timeout and no repeat
        // attempts.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        5000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Being kicked ends the room the same way as a user logout.
     */
    @Override
    public void onKick() {
        logout();
    }


    /**
     * Closes the room through the helper, finishes the helper's activity rather than this
     * presenter's field, then clears the helper's reference. The activity is read before it is
     * cleared, otherwise nothing would be finished.
     */
    public void logout() {
        RoomController.getInstance().getBaseRoomHelper().onClose();
        Activity activity = RoomController.getInstance().getBaseRoomHelper().getActivity();
        if (activity != null) {
            activity.finish();
        }
        RoomController.getInstance().getBaseRoomHelper().setActivity(null);
    }


    /**
     * Back handling in priority order. First the widgets helper may consume the press. Then, if
     * the base presenter's start-live layout is visible, the room is left at once. Otherwise the
     * helper's finishActivity decides and its result is returned.
     */
    public boolean onBackPressed() {
        if (getWidgetsHelper().onBackPressed()) {
            return true;
        }
        if (RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().getVisibility() == View.VISIBLE) {
            logout();
            return true;
        }
        return RoomController.getInstance().getBaseRoomHelper().finishActivity();
    }

    /**
     * Close button handling, which returns true on every path. Non-anchors, judged by the role
     * string "anchor" on RoomManager, and anyone still on the start-live layout leave at once. For
     * an anchor already live, the code blocks while PK matching, asks to quit an active PK, or
     * confirms ending the live room or the party. With no activity set it does nothing beyond
     * returning true.
     */
    public boolean onClose() {
        if (getWidgetsHelper().onBackPressed()) {
            return true;
        }
        RoomManager partyRoomManager = RoomController.getInstance().getRoomManager();
        boolean isAnchor = "anchor".equals(partyRoomManager.getRoomRole());
        if (!isAnchor) {
            logout();
            return true;
        }
        if (RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().getVisibility() == View.VISIBLE) {
            logout();
            return true;
        }
        if (getActivity() != null) {
            //判断pk状态
            if (RoomController.getInstance().isMatchingPk()) {
                ToastUtils.getInstance().showToast(activity.getString(R.string.cancel_pk_firstly));
                return true;
            }
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            boolean pkMode = false;
            // PK mode counts only when both the helper and its PK helper exist and report
            // isPKMode.
            if (baseRoomHelper != null && baseRoomHelper.getPkRoomHelper() != null && baseRoomHelper.getPkRoomHelper().isPKMode()) {
                pkMode = true;
            }
            if (pkMode) {
                PopConfirmView.getInstance().setTitle(getActivity().getString(R.string.warning)).setText(getActivity().getString(R.string.quit_pk_content)).setYesText(getActivity().getString(R.string.yes)).setYesClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The quit request goes out only when a PK host uid is known. Its
                                // response just reports errors, and the room is not closed here.
                                if (RoomController.getInstance().getRoomManager() != null && !TextUtils.isEmpty(RoomController.getInstance().getRoomManager().getPkHostUid())) {
                                    String url = ApiUtils.pkQuit("&to_uid=" + RoomController.getInstance().getRoomManager().getPkHostUid());
                                    JsonObjectRequest request = new JsonObjectRequest(url,
                                            null,
                                            new com.android.volley.Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    MySingleton.showErrorCode(getActivity(), response);
                                                }
                                            }, new com.android.volley.Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            MySingleton.showVolleyError(getActivity(), error);
                                        }
                                    });
                                    request.setRetryPolicy(
                                            new DefaultRetryPolicy(
                                                    5000,
                                                    3,
                                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                    MySingleton.getInstance().getRequestQueue().add(request);
                                }
                            }
                        }).show(getActivity());
            } else {
                // Outside PK, a live room gets a confirm popup whose yes button calls
                // changeToVoice on the helper. Any other room type opens a bottom sheet.
                if ("live".equals(partyRoomManager.getRoomType())) {
                    PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setTitle(getActivity().getString(R.string.live_end)).setText(getActivity().getString(R.string.room_close_confirm))
                            .setYesClickListener(new NoDoubleClickListener(1000) {
                                @Override
                                public void onNoDoubleClick(View v) {
                                    RoomController.getInstance().getBaseRoomHelper().changeToVoice();
                                }
                            })
                            .setOnNoClickListener(new NoDoubleClickListener(1000) {
                                @Override
                                public void onNoDoubleClick(View v) {
                                }
                            }).show(getActivity());
                } else {
                    BSheetDialog.Builder builder = BSheetDialog.Builder(activity);
                    builder.addItem(1, R.string.change_bg_pic);
                    builder.addItem(2, R.string.close_the_party);
                    // The ids match the addItem calls above: 1 opens ChatBackgroundActivity with
                    // type "party", and 2 asks for confirmation before changeToVoice. Other ids
                    // are ignored.
                    builder.setOnItemClickListener(id -> {
                        switch (id) {
                            case 1:
                                Intent intent = new Intent(activity, ChatBackgroundActivity.class);
                                intent.putExtra("type", "party");
                                activity.startActivity(intent);
                                break;
                            case 2:
                                PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                                        .setTitle(getActivity().getString(R.string.room_end_party))
                                        .setText(getActivity().getString(R.string.party_close_confirm))
                                        .setYesClickListener(new NoDoubleClickListener(1000) {
                                            @Override
                                            public void onNoDoubleClick(View v) {
                                                RoomController.getInstance().getBaseRoomHelper().changeToVoice();
                                            }
                                        })
                                        .setOnNoClickListener(new NoDoubleClickListener(1000) {
                                            @Override
                                            public void onNoDoubleClick(View v) {
                                            }
                                        }).show(getActivity());
                                break;
                        }
                    });
                    BSheetDialog dialog = builder.build();
                    dialog.show();
                }
            }
        }
        return true;
    }


    //pk mode
    public void switchPkMode() {
        // Rearranges the room for PK. It switches the user list, resets clean mode if it is on,
        // and sizes the message list to the space left by the fixed PK layout. It registers a
        // layout listener to keep that size, hides the chosen list, lifts the award layout and
        // hides the performance entry. switchLiveMode undoes these changes.
        getWidgetsHelper().getRoomUserList().switchPkMode();
        if (RoomController.getInstance().getRoomManager().isCleanMode()) {
            getWidgetsHelper().resetCleanMode();
        }
        //调整聊天消息列表高度
        RoomMessageList roomMessageList = getWidgetsHelper().getRoomMessageList();
        ViewGroup.LayoutParams layoutParams = roomMessageList.getLayoutParams();
        int screenHeight = ((BaseRoomActivity) getActivity()).screenHeight;
        // A zero screenHeight on the activity falls back to the application context's screen
        // height.
        if (screenHeight == 0) {
            screenHeight = OtherUtils.getScreenHeight(MyApplication.applicationContext);
        }
        int statusBarHeight = OtherUtils.getStatusBarHeight(MyApplication.applicationContext);
        // The top inset is 0 on Lollipop and later without a notch; otherwise it is the status bar
        // height.
        int hyActionBarHeight = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && !OtherUtils.hasNotchScreen(getActivity()) ? 0 : statusBarHeight;
        // The navigation bar is subtracted only when all three hold: the bar is not shown, the
        // system is MIUI, and the device is all-screen. If any one fails, 0 is used.
        int navigationBarHeight = (OtherUtils.isShowNavBar(getActivity()) || !OtherUtils.isMIUI() || !OtherUtils.isAllScreenDevice(getActivity())) ? 0 : OtherUtils.getNavigationBarHeight(getActivity());
        // Message list height is what remains after the top inset, the fixed dp blocks and the PK
        // view height, computed from half the screen width. For example, with width 1080, 1080 / 2
        // = 540 by integer division and 540 × 1.6111… = 870. If dpToPx(103), dpToPx(39) and
        // dpToPx(26) give 309, 117 and 78, a 2340 px screen with no insets leaves 2340 − 1374 =
        // 966 px.
        layoutParams.height = screenHeight - (hyActionBarHeight + OtherUtils.dpToPx(103) + (int) ((OtherUtils.getScreenWidth(activity) / 2 * 1.6111111111111112f)) + OtherUtils.dpToPx(39) + OtherUtils.dpToPx(26))
                - navigationBarHeight;
        roomMessageList.setLayoutParams(layoutParams);
        // Keeps the height in step with later layout changes of the root view; switchLiveMode
        // removes this listener.
        getWidgetsHelper().getRootView().addOnLayoutChangeListener(mRoomMessageListListener);
        getWidgetsHelper().getChosenLayout().setVisibility(View.GONE);
        if (RoomController.getInstance().getBaseRoomHelper().chosenListIsShowing()) {
            RoomController.getInstance().getBaseRoomHelper().hideChosenList();
            //立即施行提前设置的旋转动画
            getWidgetsHelper().getChosenArrowView().animate().cancel();
            // Any pending arrow animation is cancelled so the 90° rotation takes effect almost at
            // once, in 10 ms, instead of queuing behind it.
            getWidgetsHelper().getChosenArrowView().animate().rotation(90).setDuration(10).start();
        }
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) getWidgetsHelper().getRoomAwardLayout().getLayoutParams();
        // Award layout bottom margin is 100 dp in PK and 37 dp in live mode, restored in
        // switchLiveMode.
        layoutParams1.bottomMargin = OtherUtils.dpToPx(100);
        getWidgetsHelper().getRoomAwardLayout().setLayoutParams(layoutParams1);
        getWidgetsHelper().getPerformanceLayout().setVisibility(View.GONE);
    }

    //live mode
    public void switchLiveMode() {
        // Restores the live layout. It switches the user list back, stops the PK height listener,
        // sets the message list to a third of the screen and restores the chosen layout's saved
        // visibility. It moves the award layout back down and clears PK audio shielding.
        getWidgetsHelper().getRoomUserList().switchLiveMode();
        // Removed first so the PK formula in mRoomMessageListListener cannot overwrite the live
        // height set below.
        getWidgetsHelper().getRootView().removeOnLayoutChangeListener(mRoomMessageListListener);

        //调整聊天消息列表高度
        RoomMessageList roomMessageList = getWidgetsHelper().getRoomMessageList();
        ViewGroup.LayoutParams layoutParams = roomMessageList.getLayoutParams();
        // Integer division: a 2340 px screen gives a 780 px message list.
        layoutParams.height = OtherUtils.getScreenHeight(MyApplication.applicationContext) / 3;
        roomMessageList.setLayoutParams(layoutParams);
        // The chosen layout's visibility is restored from an Integer tag. 0, the value of
        // View.VISIBLE, shows it, and any other integer hides it. Without an Integer tag it is
        // left as it is.
        Object tag = getWidgetsHelper().getChosenLayout().getTag();
        if (tag instanceof Integer) {
            int visibility = (int) tag;
            if (visibility == 0) {
                getWidgetsHelper().getChosenLayout().setVisibility(View.VISIBLE);
            } else {
                getWidgetsHelper().getChosenLayout().setVisibility(View.GONE);
            }
        }
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) getWidgetsHelper().getRoomAwardLayout().getLayoutParams();
        layoutParams1.bottomMargin = OtherUtils.dpToPx(37);
        getWidgetsHelper().getRoomAwardLayout().setLayoutParams(layoutParams1);


        // PK audio shielding is reset so that none of it carries over into live mode.
        RoomController.getInstance().getRoomManager().setShieldPkOwnAudio(false);
        RoomController.getInstance().getRoomManager().clearShieldAnchorAudioIds();
    }

    /**
     * Re-applies the PK height formula of switchPkMode whenever the root's bottom edge moves,
     * using that bottom instead of the screen height. With the same numbers as in switchPkMode, a
     * bottom moving from 2340 to 1500 shrinks the list from 966 to 126 px. Changes that keep
     * bottom the same are ignored.
     */
    private final View.OnLayoutChangeListener mRoomMessageListListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (oldBottom != bottom) {
                RoomMessageList roomMessageList = getWidgetsHelper().getRoomMessageList();

                ViewGroup.LayoutParams layoutParams = roomMessageList.getLayoutParams();
                int statusBarHeight = OtherUtils.getStatusBarHeight(MyApplication.applicationContext);
                int hyActionBarHeight = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && !OtherUtils.hasNotchScreen(getActivity()) ? 0 : statusBarHeight;
                int navigationBarHeight = (OtherUtils.isShowNavBar(getActivity()) || !OtherUtils.isMIUI() || !OtherUtils.isAllScreenDevice(getActivity())) ? 0 : OtherUtils.getNavigationBarHeight(getActivity());
                layoutParams.height = bottom - (hyActionBarHeight + OtherUtils.dpToPx(103) + (int) ((OtherUtils.getScreenWidth(activity) / 2 * 1.6111111111111112f)) + OtherUtils.dpToPx(39) + OtherUtils.dpToPx(26))
                        - navigationBarHeight;
                roomMessageList.setLayoutParams(layoutParams);
            }
        }
    };

    /**
     * Skill list from the latest successful initPerformance response, read by clickPerformance to
     * choose a dialog; it is empty until the first response.
     */
    private List<SkillList.SkillListBean> mSkillList = new ArrayList<>();

    /**
     * Fetches the room owner's skill list and sets the performance entry from it. A non-empty list
     * is stored, and the scrolling text is started and shown. An empty list shows the entry only
     * to the anchor. In every case the layout stays hidden while PK mode is on.
     */
    public void initPerformance() {
        String url = ApiUtils.getApiUserInfo("skill_list&uid=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                SkillList skillList = JSON.parseObject(response.toString(), SkillList.class);
                                // Cleared before the emptiness check, so an exception thrown after
                                // this point still leaves the stored list empty.
                                mSkillList.clear();
                                ImageView performanceView = getWidgetsHelper().getPerformanceView();
                                View layout = getWidgetsHelper().getPerformanceLayout();
                                RoomPerformanceVerticalScrollTextView roomPerformanceVerticalScrollTextView = getWidgetsHelper().getScrollPerformanceTextView();
                                if (skillList != null && !skillList.getSkill_list().isEmpty()) {
                                    //skill list not empty
                                    mSkillList.addAll(skillList.getSkill_list());
                                    if (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
                                        layout.setVisibility(View.GONE);
                                    } else {
                                        layout.setVisibility(View.VISIBLE);
                                    }
                                    performanceView.setImageResource(R.drawable.zhubo_game);
                                    performanceView.setVisibility(View.VISIBLE);

                                    roomPerformanceVerticalScrollTextView.setVisibility(View.VISIBLE);
                                    roomPerformanceVerticalScrollTextView.startAnimationList(skillList.getSkill_list());
                                } else {
                                    //skill list is empty
                                    if (RoomController.getInstance().isAnchor()) {
                                        //主播进入时skill list为空，进房间始终显示入口
                                        if (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
                                            layout.setVisibility(View.GONE);
                                        } else {
                                            layout.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        layout.setVisibility(View.GONE);
                                    }
                                    performanceView.setVisibility(View.VISIBLE);
                                    // With an empty list the anchor sees the game_quesheng icon
                                    // and everyone else sees zhubo_game, the same icon used when
                                    // skills exist.
                                    performanceView.setImageResource(RoomController.getInstance().isAnchor() ? R.drawable.game_quesheng : R.drawable.zhubo_game);
                                    roomPerformanceVerticalScrollTextView.stopAnimation();
                                    roomPerformanceVerticalScrollTextView.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            // Errors are ignored, so the entry keeps its previous state.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        5000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 点击技能入口
     */
    public void clickPerformance() {
        // Opens the skill dialog that fits the viewer's role, after ignoring rapid repeat clicks.
        // An anchor with no stored skills triggers a fresh fetch. Otherwise the dialog opens only
        // when the activity is a BaseActivity, and the list goes into the "list" argument only
        // when it is non-empty.
        if (OtherUtils.isFastDoubleClick())
            return;
        if (RoomController.getInstance().isAnchor() && mSkillList.isEmpty()) {
            anchorPerformance();
        } else {
            if (getActivity() instanceof BaseActivity) {
                if (RoomController.getInstance().isAnchor()) {
                    MyPerformanceDialog performanceDialog = new MyPerformanceDialog();
                    Bundle bundle = new Bundle();
                    if (mSkillList != null && !mSkillList.isEmpty()) bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) mSkillList);
                    performanceDialog.setArguments(bundle);
                    performanceDialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(), "");
                } else {
                    AnchorPerformanceDialog performanceDialog = new AnchorPerformanceDialog();
                    Bundle bundle = new Bundle();
                    if (mSkillList != null && !mSkillList.isEmpty()) bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) mSkillList);
                    // The audience dialog also gets the room id parsed as a long under "uid" and
                    // the room nickname under "name".
                    bundle.putLong("uid", Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId()));
                    bundle.putString("name", RoomController.getInstance().getRoomManager().getRoomStateInfo().getNickname());
                    performanceDialog.setArguments(bundle);
                    performanceDialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(), "");
                }
            }
        }
    }

    /**
     * Re-fetches the skill list for an anchor who had none stored. A non-empty result opens
     * MyPerformanceDialog without arguments, and an empty one opens SettingPerformanceDialog. The
     * stored mSkillList is not updated here.
     */
    private void anchorPerformance() {
        String url = ApiUtils.getApiUserInfo("skill_list&uid=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                SkillList skillList = JSON.parseObject(response.toString(), SkillList.class);
                                if (skillList != null && !skillList.getSkill_list().isEmpty()) {
                                    new MyPerformanceDialog().show(((BaseActivity) getActivity()).getSupportFragmentManager(), "");
                                } else {
                                    new SettingPerformanceDialog().show(((BaseActivity) getActivity()).getSupportFragmentManager(), "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            // Failures are ignored, so no dialog opens.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        5000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
