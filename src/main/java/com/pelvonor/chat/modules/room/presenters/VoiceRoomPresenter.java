/*
 * Drives the voice-room screen by resetting and filling the widgets held by its
 * VoiceWidgetsHelper, wiring MQTT chat topics, and sending Volley requests for message history,
 * the dragon ball display and mic requests. Shared room state lives in the RoomManager and
 * BaseRoomHelper reached through the RoomController singleton, and each method reads it while
 * several update it. setActivity has to be called before any request whose callback uses the
 * activity field. initData handles entering a room, fromLive turns the current live room into
 * voice mode, and unInit releases the seat view.
 */
package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomMsgHistory;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.widget.DragonBall2;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VoiceRoomPresenter extends ARoomPresenter {
    /**
     * Created together with this presenter and kept for its lifetime, so getWidgetsHelper never
     * returns null, even before setActivity.
     */
    private final VoiceWidgetsHelper voiceWidgetsHelper = new VoiceWidgetsHelper(this);
    /**
     * Null until setActivity; the doRequestMic and cancelRequestMic callbacks use it directly, so
     * it must be set before those requests are sent.
     */
    private Activity activity;


    @Override
    public VoiceWidgetsHelper getWidgetsHelper() {
        return voiceWidgetsHelper;
    }


    public void init() {

    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }


    /**
     * Releases the seat view only when the helper has one; the other widgets are left as they are.
     */
    public void unInit() {
        if (getWidgetsHelper().getVoiceRoomSeatView() != null) {
            getWidgetsHelper().getVoiceRoomSeatView().release();
        }
    }


    /**
     * Switches a room that was in live mode into voice mode from a pushed message, reusing the
     * current RoomStateInfo instead of loading a new one. It first stops gift effect music and
     * clears queued gifts so nothing from the live session keeps playing. It then rebuilds each
     * voice-room widget and fetches the chat history.
     */
    public void fromLive(Msg msg) {
        GiftEffectMusicManager.getInstance().stop();
        RoomGiftsManager.getInstance().clear();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Only the anchor changes the room state and turns on its own mic; other users just get
        // the refreshed view below.
        if (roomManager != null && "anchor".equals(roomManager.getRoomRole())) {
            roomManager.setRoomStateType(RoomStateType.ROOM_VOICE);
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                baseRoomHelper.setUserMicToggle(true);
                baseRoomHelper.anchorEnterVoice();
            }
        }

        // Room type, id and nickname come from the message's user, and the lock is forced to "0"
        // before updateDragonBall runs, so the dragon ball request is sent for this room.
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        roomStateInfo.setRoom_type(msg.getData().getUser().getRoom_type());
        roomStateInfo.setRoom_lock("0");
        roomStateInfo.setId(Long.valueOf(msg.getData().getUser().getId()));
        roomStateInfo.setNickname(msg.getData().getUser().getNickname());
        //重新订阅直播-语音模式 聊天消息 topic
        reSubscribe(roomStateInfo.getRoom_chat_topic(), msg.getData().getUser().getRoom_chat_topic());
        roomStateInfo.setRoom_chat_topic(msg.getData().getUser().getRoom_chat_topic());

        if (getWidgetsHelper().getIvVoiceRoomBg() != null) {
            OtherUtils.displayImage(getActivity(), roomStateInfo.getRoom_background(), getWidgetsHelper().getIvVoiceRoomBg(), R.color.black);
        }
        if (getWidgetsHelper().getVoiceRoomSeatView() != null) {
            getWidgetsHelper().getVoiceRoomSeatView().init();
        }
        // The message list starts empty here and is filled later, when the asynchronous history
        // request answers.
        getWidgetsHelper().getRoomMessageList().init();
        getHistoryMsg();
        getWidgetsHelper().initInputTextMsgDialog(this);
        getWidgetsHelper().getGiftPickerDialogFragment().init();
        getWidgetsHelper().showLocalRoomIn(roomStateInfo);
        getWidgetsHelper().initHornView(roomStateInfo);
        getWidgetsHelper().initRoomGiftsManager();
        updateDragonBall();

        // Clearing before initData keeps user entries from the live session out of the voice-room
        // list.
        getWidgetsHelper().getRoomUserList().clearData();
        getWidgetsHelper().getRoomUserList().initData();
        getWidgetsHelper().getRoomUserList().updateLiveLevel(roomStateInfo.getLive_level(), roomStateInfo.getLive_next_level(), roomStateInfo.getLive_level_percent());
    }

    /**
     * Shows or hides the seat view's dragon ball from the server's ball data for the current room.
     * Nothing is requested when the seat view or its ball is missing. When the room lock is not
     * "0", the ball is hidden without any request.
     */
    public void updateDragonBall() {
        DragonBall2 dragonBall2 = null;
        // Any exception while reaching the ball, such as a missing seat view, is swallowed and
        // leaves dragonBall2 null, so the method then does nothing.
        try {
            dragonBall2 = getWidgetsHelper().getVoiceRoomSeatView().getDragonBall();
        } catch (Exception e) {

        }
        if (dragonBall2 != null) {
            if ("0".equals(RoomController.getInstance().getRoomManager().getRoomStateInfo().getRoom_lock())) {
                // The query names four fields joined with "|" and adds the current room id as uid.
                String api = ApiUtils.getApiUserInfo("ball_percent|ball_type|ball_dragon_img|ball_wave_img&uid=" + RoomController.getInstance().getRoomManager().getRoomId());
                DragonBall2 finalDragonBall = dragonBall2;
                JsonObjectRequest jsonObjectRequest =
                        new JsonObjectRequest(api, null,
                                jsonObject -> {
                                    if (jsonObject != null) {
                                        int ball_percent = jsonObject.optInt("ball_percent", 0);
                                        int ball_type = jsonObject.optInt("ball_type", 0);
                                        String ball_dragon_img = jsonObject.optString("ball_dragon_img", null);
                                        String ball_wave_img = jsonObject.optString("ball_wave_img", null);
                                        // The lock is checked again when the answer arrives, since
                                        // it may have changed while the request was pending. Only
                                        // ball_type 1 makes the ball visible; any other type, or a
                                        // missing one (default 0), hides it.
                                        if ("0".equals(RoomController.getInstance().getRoomManager().getRoomStateInfo().getRoom_lock())
                                                && ball_type == 1) {
                                            finalDragonBall.setProgress(ball_percent);
                                            // Images are replaced only when both URLs are present;
                                            // otherwise the ball keeps its current images but
                                            // still shows the new progress.
                                            if (ball_dragon_img != null && ball_wave_img != null) {
                                                finalDragonBall.setImage(ball_dragon_img, ball_wave_img);
                                            }
                                            finalDragonBall.setVisibility(View.VISIBLE);
                                        } else {
                                            finalDragonBall.setVisibility(View.GONE);
                                        }
                                    }
                                },
                                volleyError -> {

                                });
                // First timeout 5000 ms, 3 retries, backoff multiplier 1.0. Volley adds timeout
                // times multiplier on each retry, so the attempts wait 5000, 10000, 20000 and
                // 40000 ms before the error listener is called.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
            } else {
                dragonBall2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the voice room on entry. A start_type of "1" (case-insensitive) only refreshes the
     * RoomManager's view. Any other value, including null, loads the room's data, subscribes to
     * its chat topics, fills the message list from the stored history and shows the local entry
     * notice and horn view.
     */
    public void initData(String start_type) {
        if (start_type != null && "1".equalsIgnoreCase(start_type)) {
            RoomController.getInstance().getRoomManager().updateView();
        } else {
            RoomController.getInstance().getRoomManager().doBusiness();
            subscribe();
        }
        if (getWidgetsHelper().getIvVoiceRoomBg() != null) {
            OtherUtils.displayImage(getActivity(), RoomController.getInstance().getRoomManager().getRoomStateInfo().getRoom_background(), getWidgetsHelper().getIvVoiceRoomBg(), R.color.black);
        }
        if (getWidgetsHelper().getVoiceRoomSeatView() != null) {
            getWidgetsHelper().getVoiceRoomSeatView().init();
        }
        getWidgetsHelper().getRoomMessageList().init();
        if (start_type == null || !"1".equalsIgnoreCase(start_type)) {
            getWidgetsHelper().getRoomMessageList().initData();
            RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
            getWidgetsHelper().showLocalRoomIn(roomStateInfo);
            getWidgetsHelper().initHornView(roomStateInfo);
        }
        getWidgetsHelper().initInputTextMsgDialog(this);
        getWidgetsHelper().getGiftPickerDialogFragment().init();
        getWidgetsHelper().initRoomGiftsManager();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            // The user list is reset and its live level set only when both the manager and its
            // state info exist.
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                getWidgetsHelper().getRoomUserList().clearData();
                getWidgetsHelper().getRoomUserList().initData();
                getWidgetsHelper().getRoomUserList().updateLiveLevel(roomStateInfo.getLive_level(), roomStateInfo.getLive_next_level(), roomStateInfo.getLive_level_percent());

            }
        }
    }

    //订阅直播 topic
    public void subscribe() {
        // Subscribes to every chat topic in the current room state; nothing happens when the
        // manager, the state or the topic list is null. The cast requires the stored list to be an
        // ArrayList at runtime.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                List<String> topics = roomStateInfo.getRoom_chat_topic();
                if (topics != null) {
                    MqttReceiver.getInstance().subscribe((ArrayList<String>) topics);
                }
            }
        }
    }

    //重新订阅直播-语音模式 聊天消息 topic
    private void reSubscribe(List<String> oldTopic, List<String> newTopic) {
        // Applies only the difference between two topic lists. With old [a, b] and new [b, c], a
        // is unsubscribed, c is subscribed, and b stays subscribed untouched. A null old list
        // subscribes all new topics, and a null new list unsubscribes all old ones.
        if (oldTopic == null) {
            if (newTopic != null) {
                MqttReceiver.getInstance().subscribe((ArrayList<String>) newTopic);
            }
        } else {
            if (newTopic == null) {
                MqttReceiver.getInstance().unSubscribe((ArrayList<String>) oldTopic);
            } else {
                ArrayList<String> disableList = new ArrayList<>();
                for (String oldItem : oldTopic) {
                    if (!newTopic.contains(oldItem)) {
                        disableList.add(oldItem);
                    }
                }
                // Called even when disableList is empty, for example when every old topic is still
                // in the new list.
                MqttReceiver.getInstance().unSubscribe(disableList);

                ArrayList<String> enableList = new ArrayList<>();
                for (String newItem : newTopic) {
                    if (!oldTopic.contains(newItem)) {
                        enableList.add(newItem);
                    }
                }
                MqttReceiver.getInstance().subscribe(enableList);
            }
        }
    }

    /**
     * Loads the room's stored chat messages, saves them into the shared RoomStateInfo and
     * re-initializes the message list from them. The room_msg_history field is read as a JSON
     * string and parsed by fastjson into RoomMsgHistory objects. Any failure in that chain, such
     * as a missing field, is printed and otherwise ignored.
     */
    private void getHistoryMsg() {
        String api = ApiUtils.getApiUserInfo("room_msg_history&uid=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(api, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    List<RoomMsgHistory> historyMsg = JSON.parseArray(response.getString("room_msg_history"), RoomMsgHistory.class);
                                    RoomController.getInstance().getRoomManager().getRoomStateInfo().setRoom_msg_history((ArrayList<RoomMsgHistory>) historyMsg);
                                    getWidgetsHelper().getRoomMessageList().initData();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network errors are reported through MySingleton's shared error
                                // display, using this presenter's activity.
                                MySingleton.showVolleyError(getActivity(), error);
                            }
                        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public void updateData() {

    }

    @Override
    public void onKick() {
        // Being kicked is handled the same way as leaving by choice.
        logout();
    }

    /**
     * 退出房间
     */
    public void logout() {
        // Closes the room through the shared BaseRoomHelper, then finishes the activity that
        // helper holds and clears its reference, so the helper no longer points at a finished
        // activity.
        RoomController.getInstance().getBaseRoomHelper().onClose();
        Activity mActivity = RoomController.getInstance().getBaseRoomHelper().getActivity();
        if (mActivity != null) {
            mActivity.finish();
        }
        RoomController.getInstance().getBaseRoomHelper().setActivity(null);
    }

    public boolean onBackPressed() {
        // The voice widgets get the first chance to consume Back; when they return true, nothing
        // else runs.
        if (getWidgetsHelper().onBackPressed()) return true;
        // If the base presenter's live-start layout is showing, Back leaves voice mode through
        // closeFromVoice instead of finishing. Otherwise the result of finishActivity decides
        // whether Back was consumed.
        if (RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper()
                .getStartLiveLayout().getVisibility() == View.VISIBLE) {
            RoomController.getInstance().getBaseRoomHelper().closeFromVoice();
            return true;
        } else {
            return RoomController.getInstance().getBaseRoomHelper().finishActivity();
        }
    }

    public void showBG() {
        ImageView ivVoiceRoomBg = getWidgetsHelper().getIvVoiceRoomBg();
        // Visibility changes only when it differs from the target, so repeated calls cause no
        // extra view updates.
        if (ivVoiceRoomBg != null && ivVoiceRoomBg.getVisibility() != View.VISIBLE) {
            ivVoiceRoomBg.setVisibility(View.VISIBLE);
        }
    }

    public void hideBG() {
        ImageView ivVoiceRoomBg = getWidgetsHelper().getIvVoiceRoomBg();
        // INVISIBLE, unlike GONE, keeps the background's layout space so the views around it do
        // not shift.
        if (ivVoiceRoomBg != null && ivVoiceRoomBg.getVisibility() != View.INVISIBLE) {
            ivVoiceRoomBg.setVisibility(View.INVISIBLE);
        }
        getWidgetsHelper().getVoiceRoomSeatView();

    }


    // 申请上麦
    public void doRequestMic(String room_id, final long uid) {
        // Asks the server to put uid on the mic in room room_id. On status "ok" it shows a
        // confirmation, using the server's msg when that is not blank, marks the room
        // ROOM_WANT_TALK and swaps the up-mic icon for the waiting avatar and icon. Otherwise
        // err_code picks the reaction. A missing status, err_code or err_msg throws inside the try
        // and is only printed.
        String api = ApiUtils.getApiRoomWantTalk("&id=" + room_id + "&uid=" + uid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Status is compared case-insensitively, so "OK" also counts as
                            // success.
                            if (response.getString("status").equalsIgnoreCase("ok")) {
                                String message = activity.getResources().getString(R.string.room_mic_request_send_succ);
                                String msg = response.optString("msg", "");
                                if (!msg.trim().isEmpty()) {
                                    message = msg;
                                }
                                PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                                        .setTitle(getActivity().getString(R.string.apply_for_mic))
                                        .setText(message).setYesText(getActivity().getString(R.string.ok))
                                        .setHideNo().show(activity);
                                //房间状态为申请发言
                                RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_WANT_TALK);
                                //改变自己mic的显示状态
                                RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.GONE);
                                // cancelRequestMic hides the waiting avatar and icon shown here
                                // again and restores the up-mic icon.
                                RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(View.VISIBLE);
                                RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(View.VISIBLE);
                            } else {
                                String err_code = response.getString("err_code");
                                String err_msg = response.getString("err_msg");
                                // no_talk shows err_msg with a single confirm button and changes
                                // no state.
                                if (err_code.equalsIgnoreCase("no_talk")) {
                                    PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview1)
                                            .setText(err_msg).setNoText(getActivity().getResources().getString(R.string.comfrim))
                                            .setHideYes().show(activity);
                                } else if (err_code.equalsIgnoreCase("wait")) {
                                    // For wait, the yes listener is empty, while the cancel button
                                    // withdraws the request through cancelRequestMic with the same
                                    // room and uid.
                                    PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview1)
                                            .setTitle(getActivity().getString(R.string.waiting)).setText(err_msg)
                                            .setYesText(activity.getResources().getString(R.string.wait))
                                            .setNoText(activity.getResources().getString(R.string.cancel))
                                            .setYesClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            }).setOnNoClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            cancelRequestMic(room_id, uid);
                                        }
                                    }).show(activity);
                                } else if (err_code.equalsIgnoreCase("need_vip")) {
                                    // need_vip offers to open RechargeActivity with pagerPosition
                                    // 1.
                                    PopConfirmView.getInstance().setTitle(activity.getResources().getString(R.string.warning))
                                            .setText(err_msg).setYesText(activity.getResources().getString(R.string.room_mic_request_full_ok))
                                            .setYesClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(activity, RechargeActivity.class);
                                                    intent.putExtra("pagerPosition", 1);
                                                    activity.startActivity(intent);
                                                }
                                            }).show(activity);
                                } else if (err_code.equalsIgnoreCase("in_talk")) {
                                    // in_talk asks whether to leave the mic and, on yes, closes
                                    // uid's mic through the BaseRoomHelper.
                                    PopConfirmView.getInstance().setTitle(activity.getResources().getString(R.string.cancel_voice_chat))
                                            .setText(activity.getResources().getString(R.string.room_mic_query_down))
                                            .setYesText(activity.getResources().getString(R.string.yes))
                                            .setYesClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid);
                                                }
                                            }).show(activity);
                                } else {
                                    // Any other error code is shown as a toast with err_msg.
                                    ToastUtils.getInstance().showToast(activity, err_msg, 1).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(activity, error);
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    // 取消上麦申请
    private void cancelRequestMic(String room_id, long uid) {
        // Withdraws a mic request. When showErrorCode returns false, the whole response is parsed
        // as a TalkUserList and passed to the BaseRoomHelper as the new mic list. The room state
        // then goes back to STATE_UNKNOWN and the three mic views return to how they were before
        // doRequestMic. When showErrorCode returns true, state and views stay as they are.
        String api = ApiUtils.getApiRoomEndWantTalk("&id=" + room_id + "&uid=" + uid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(activity, response)) {
                                TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                                // A null parse result skips the mic list update, but the state and
                                // views are still reset.
                                if (talkUserList != null) {
                                    Log.e("cancelRequestMic", "getMicList want_count:" + talkUserList.getWant_talk_user_count());
                                    RoomController.getInstance().getBaseRoomHelper().setMicList(talkUserList);
                                }
                                // 把房间状态改回去
                                RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.STATE_UNKNOWN);
                                //改变自己mic的显示状态
                                RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.VISIBLE);
                                RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(View.GONE);
                                RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(activity, error);
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
