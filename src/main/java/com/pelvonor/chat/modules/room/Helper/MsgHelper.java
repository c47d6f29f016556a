/*
 * Routes room events, already sorted by type, into the current room's state and widgets. Each
 * handler gets the room's BaseRoomHelper from the RoomController singleton at call time. It picks
 * a live or voice path from the presenter's class, the widgets helper's class or
 * RoomController.isVoice(), and touches views only when the matching fragment reports
 * getOnActivityCreated(). Several handlers also write the RoomStateInfo held by RoomManager (queue
 * flag, notice, lock, backgrounds) before any view check, so that shared state is updated even
 * when no view can show it. JSON is parsed with fastjson, org.json or JSONUtil, and handlers that
 * wrap their work in try/catch print failures and leave the UI as it was.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.model.RoomRankTop;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.Wish;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntityFactory;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKApplyEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKInfoEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKRefuseEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomMotionEntity;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMsgListPanel;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.room.fragments.LiveRoomFragment;
import com.pelvonor.chat.modules.room.fragments.VoiceRoomFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.RoomInfo;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.BaseRoomPresenter;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

/**
 * Keeps no room objects of its own apart from the message panel. Every call looks the room up
 * again through RoomController, so it always acts on whichever helper is registered at that
 * moment.
 */
public class MsgHelper {

    /**
     * Log tag, used only by the PK info handler below.
     */
    private static final String TAG = "MsgHelper";
    /**
     * Set from outside through the setter. Inside this class only the getter reads it; the refresh
     * methods below use the presenter's message list instead.
     */
    private ChatRoomMsgListPanel messageListPanel;

    public ChatRoomMsgListPanel getMessageListPanel() {
        return messageListPanel;
    }

    public void setMessageListPanel(ChatRoomMsgListPanel messageListPanel) {
        this.messageListPanel = messageListPanel;
    }

    /**
     * Returns null whenever the controller holds no BaseRoomHelper, so callers must null-check
     * before using the presenter.
     */
    private ARoomPresenter getARoomPresenter() {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            return RoomController.getInstance().getBaseRoomHelper().getARoomPresenter();
        } else {
            return null;
        }
    }

    /**
     * Same null-returning lookup as the presenter getter, for the live-room fragment.
     */
    private LiveRoomFragment getLiveRoomFragment() {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            return RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment();
        } else {
            return null;
        }
    }

    /**
     * Same null-returning lookup, for the voice-room fragment.
     */
    private VoiceRoomFragment getVoiceRoomFragment() {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            return RoomController.getInstance().getBaseRoomHelper().getVoiceRoomFragment();
        } else {
            return null;
        }
    }

    //刷新房间内公屏消息列表
    public void refreshMessage(String object, String eventType, String message) {
        // The presenter class chooses which fragment must be ready: a live presenter needs the
        // live fragment and a voice presenter needs the voice fragment. If the presenter is
        // neither, or the fragment's activity is not yet created, the message is dropped and not
        // queued.
        if (getARoomPresenter() != null) {
            if (getARoomPresenter() instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                    getARoomPresenter().getWidgetsHelper().getRoomMessageList().refreshMessage(object, eventType, message);
                }
            } else if (getARoomPresenter() instanceof VoiceRoomPresenter) {
                if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                    getARoomPresenter().getWidgetsHelper().getRoomMessageList().refreshMessage(object, eventType, message);
                }
            }
        }
    }

    //刷新房间内公屏消息列表
    public void refreshVoiceMessage(String object, String eventType, String message) {
        // Follows exactly the same routing as refreshMessage and ends in the same
        // getRoomMessageList().refreshMessage call, so both entry points give the same result.
        if (getARoomPresenter() != null) {
            if (getARoomPresenter() instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                    getARoomPresenter().getWidgetsHelper().getRoomMessageList().refreshMessage(object, eventType, message);
                }
            } else if (getARoomPresenter() instanceof VoiceRoomPresenter) {
                if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                    getARoomPresenter().getWidgetsHelper().getRoomMessageList().refreshMessage(object, eventType, message);
                }
            }
        }
    }

    //显示点赞动画
    public void refreshThumbUp(int number) {
        //语音直播不展示点赞动画
        if (getARoomPresenter() != null) {
            // Only the live branch exists here, so a voice presenter passes through with no
            // effect. The cast to WidgetsHelper relies on live presenters carrying that helper
            // type.
            if (getARoomPresenter() instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                    ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).refreshThumbUp(number);
                }
            }
        }
    }

    //显示用户进出直播间动态刷新房间内用户头像列表
    public void refreshUserList(int in_room_members_count, String user) {
        // The presenter class also decides the cast: WidgetsHelper for live rooms and
        // VoiceWidgetsHelper for voice rooms. Both lead to a getRoomUserList() that receives the
        // member count and the raw user string unchanged.
        if (getARoomPresenter() != null) {
            if (getARoomPresenter() instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                    ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomUserList().refreshUserList(in_room_members_count, user);
                }
            } else if (getARoomPresenter() instanceof VoiceRoomPresenter) {
                if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                    ((VoiceWidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomUserList().refreshUserList(in_room_members_count, user);
                }
            }
        }
    }

    /**
     * 更新麦上用户列表
     *
     * @param mic_list
     */
    public void refreshMicList(String mic_list) {
        // Both branches delegate to the same BaseRoomHelper.refreshMicList. The presenter class
        // only decides which fragment must be ready, and the helper is checked again because it is
        // fetched anew from the singleton.
        if (getARoomPresenter() != null) {
            if (getARoomPresenter() instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated() && RoomController.getInstance().getBaseRoomHelper() != null) {
                    RoomController.getInstance().getBaseRoomHelper().refreshMicList(mic_list);
                }
            } else if (getARoomPresenter() instanceof VoiceRoomPresenter) {
                if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated() && RoomController.getInstance().getBaseRoomHelper() != null) {
                    RoomController.getInstance().getBaseRoomHelper().refreshMicList(mic_list);
                }
            }
        }
    }

    /**
     * 通知被邀请上麦
     *
     * @param user_id
     */
    public void beInvitedMic(int user_id) {
        // Like the mic list update, both room types forward user_id to the same BaseRoomHelper
        // method once their own fragment is ready.
        if (getARoomPresenter() != null) {
            if (getARoomPresenter() instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated() && RoomController.getInstance().getBaseRoomHelper() != null) {
                    RoomController.getInstance().getBaseRoomHelper().beInvitedMic(user_id);
                }
            } else if (getARoomPresenter() instanceof VoiceRoomPresenter) {
                if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated() && RoomController.getInstance().getBaseRoomHelper() != null) {
                    RoomController.getInstance().getBaseRoomHelper().beInvitedMic(user_id);
                }
            }
        }
    }

    /**
     * 通知观众上麦
     *
     * @param user_id
     */
    public void upUserMic(int user_id) {
        // Same gate as the invite handler: the presenter class picks which fragment is checked,
        // then user_id goes to BaseRoomHelper.upUserMic.
        if (getARoomPresenter() != null) {
            if (getARoomPresenter() instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated() && RoomController.getInstance().getBaseRoomHelper() != null) {
                    RoomController.getInstance().getBaseRoomHelper().upUserMic(user_id);
                }
            } else if (getARoomPresenter() instanceof VoiceRoomPresenter) {
                if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated() && RoomController.getInstance().getBaseRoomHelper() != null) {
                    RoomController.getInstance().getBaseRoomHelper().upUserMic(user_id);
                }
            }
        }
    }

    /**
     * 更新房间排行榜数据
     *
     * @param msg
     */
    public void updateRoomRankTop(String msg) {
        // Any exception from parsing or a null along the widget chain is caught and printed, and
        // the fan ranking shown stays as it was.
        try {
            if (RoomController.getInstance().getBaseRoomHelper() != null) {
                if (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getARoomPresenter() != null) {
                    // Unlike the other handlers, this one picks its branch from the class of the
                    // widgets helper, not from the class of the presenter.
                    if (RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper() instanceof WidgetsHelper) {
                        if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                            // msg is parsed into RoomRankTop only after the fragment check passes,
                            // so nothing is parsed when no view can show the ranking. Only its
                            // list is passed to setFansRank.
                            RoomRankTop room_rank = JSON.parseObject(msg, RoomRankTop.class);
                            ((WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper()).getRoomUserList().setFansRank(room_rank.getList());
                        }
                    } else if (RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper() instanceof VoiceWidgetsHelper) {
                        if (getVoiceRoomFragment().getOnActivityCreated()) {
                            RoomRankTop room_rank = JSON.parseObject(msg, RoomRankTop.class);
                            ((VoiceWidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper()).getRoomUserList().setFansRank(room_rank.getList());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //开启麦序
    public void openQueue(String msg) {
        // The queue flag is written as 1 to the shared RoomStateInfo before any view check, so the
        // state shows an open queue even if the voice view is not ready. The msg argument is not
        // read.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setQueue(1);
            }
        }
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
            if (voiceRoomPresenter != null) {
                VoiceWidgetsHelper voiceWidgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                if (voiceWidgetsHelper != null) {
                    VoiceRoomSeatView voiceRoomSeatView = voiceWidgetsHelper.getVoiceRoomSeatView();
                    // Only the voice presenter is looked up, so in a live room the flag changes
                    // but no seat view is updated.
                    if (voiceRoomSeatView != null && getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                        voiceRoomSeatView.openQueue();
                    }
                }
            }
        }
    }

    //关闭麦序
    public void closeQueue(String msg) {
        // Mirrors openQueue: the flag is written as 0 first, then the voice seat view is closed if
        // it and its fragment are ready.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setQueue(0);
            }
        }
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
            if (voiceRoomPresenter != null) {
                VoiceWidgetsHelper voiceWidgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                if (voiceWidgetsHelper != null) {
                    VoiceRoomSeatView voiceRoomSeatView = voiceWidgetsHelper.getVoiceRoomSeatView();
                    if (voiceRoomSeatView != null && getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                        voiceRoomSeatView.closeQueue();
                    }
                }
            }
        }
    }

    //更新房间信息
    public void updateRoomInfo(String msg) {
        // Both returns happen before msg is parsed, so without a RoomManager or its state the
        // update is dropped entirely.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null) {
            return;
        }
        // msg must be a JSON object with key and value fields, and a missing one drops the
        // message. For example {"key":"room_notice","value":"hi"} sets the stored notice to "hi".
        RoomInfo roomInfo = JSON.parseObject(msg, RoomInfo.class);
        if (roomInfo == null || roomInfo.getKey() == null || roomInfo.getValue() == null) {
            return;
        }
        switch (roomInfo.getKey()) {
            // room_title, tags and any unknown key are accepted but change nothing.
            case "room_title":
                break;
            case "room_notice":
                roomStateInfo.setRoom_notice(roomInfo.getValue());
                break;
            case "room_pwd":
                // Within this case the key is always "room_pwd", so the lock is set to "1". The
                // password value itself is not stored.
                if (roomInfo.getKey().equals("room_pwd")) {
                    roomStateInfo.setRoom_lock("1");
                } else {
                    roomStateInfo.setRoom_lock("0");
                }
                break;
            case "remove_room_pwd":
                // Within this case the key is "remove_room_pwd", so the equals test is false and
                // the lock is set to "0".
                if (roomInfo.getKey().equals("room_pwd")) {
                    roomStateInfo.setRoom_lock("1");
                } else {
                    roomStateInfo.setRoom_lock("0");
                }
                break;
            case "room_background":
                // The background URL is stored before the view checks. The image is redrawn only
                // when the voice presenter, its fragment, the background view and the activity all
                // exist, with a black color resource passed as the last argument.
                roomStateInfo.setRoom_background(roomInfo.getValue());
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null) {
                    VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
                    if (voiceRoomPresenter != null && getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                        VoiceWidgetsHelper voiceWidgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                        if (voiceWidgetsHelper != null) {
                            ImageView ivVoiceRoomBg = voiceWidgetsHelper.getIvVoiceRoomBg();
                            if (ivVoiceRoomBg != null && baseRoomHelper.getActivity() != null) {
                                OtherUtils.displayImage(baseRoomHelper.getActivity(), roomStateInfo.getRoom_background(), ivVoiceRoomBg, R.color.black);
                            }
                        }
                    }
                }
                break;
            case "party_background":
                // The party background is stored first. The image goes to the base presenter's
                // hi-live background view.
                roomStateInfo.setParty_background(roomInfo.getValue());
                BaseRoomHelper baseRoomHelper1 = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper1 != null) {
                    BaseRoomPresenter baseRoomPresenter = baseRoomHelper1.getBaseRoomPresenter();
                    if (baseRoomPresenter != null) {
                        ImageView hiLiveBg = baseRoomPresenter.getWidgetsHelper().getHiLiveBg();
                        if (hiLiveBg != null && baseRoomHelper1.getActivity() != null) {
                            // An image is loaded only for a non-empty URL, but the view is made
                            // visible in either case, so an empty value shows whatever the view
                            // already holds.
                            if (roomStateInfo != null && roomStateInfo.getParty_background() != null && !roomStateInfo.getParty_background().isEmpty()) {
                                String url = roomStateInfo.getParty_background();
                                OtherUtils.displayImage(baseRoomHelper1.getActivity(), url, hiLiveBg, R.color.black);
                            }
                            hiLiveBg.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case "tags":
                break;
            default:
                break;
        }
    }

    public void refreshJoinClubNotice(String content) {
    }

    public void refreshReviewClubNotice(String content, String club_badge, String club_id) {
    }

    //刷新麦位
    public void refreshMotion(String object, String eventType, String message) {
        // This handler picks its branch from RoomController.isVoice(), not from the presenter
        // class.
        if (!RoomController.getInstance().isVoice()) {
            // The raw strings are turned into a RoomMotionEntity only to read created_by, which is
            // used as the user id for the mic list.
            ChatEntity chatEntity = new RoomMotionEntity(CommonChatEntity.UIType.VIDEO, eventType, message);
            String user_id = ((RoomMotionEntity) chatEntity).getCreated_by();
            // Motions whose creator equals the current room id are skipped. For example, with room
            // id "100", created_by "100" is ignored and "200" is applied to that user's mic slot.
            if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated() && !user_id.equalsIgnoreCase(RoomController.getInstance().getRoomManager().getRoomId())) {
                RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().setMotion(user_id, object, eventType, message);
            }
        } else {
            // The voice branch passes no user id; the seat view gets the raw object, event type
            // and message.
            if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().setMotion(object, eventType, message);
            }
        }
    }

    /**
     * 处理心愿进度变化消息
     *
     * @param msg
     */
    public void handleWishProgressChangedMsg(String msg, String data) {
        Wish wishProgress = JSONUtil.fromJSON(data, Wish.class);

        RoomController.getInstance().getBaseRoomHelper();
    }

    /**
     * 处理财富等级提示语
     *
     * @param msg
     */
    public void handleUserWealthLevelUpMessage(String msg) {
        // The wealth data sits in a nested "user" object, and optString yields an empty string for
        // missing fields. If "user" itself is missing, uJSONObj is null, the exception is caught
        // below and nothing is shown.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                JSONObject uJSONObj = jsonObject.optJSONObject("user");
                String uid = uJSONObj.optString("id");
                String avatar = uJSONObj.optString("avatar");
                String nickname = uJSONObj.optString("nickname");
                String wealth_level = uJSONObj.optString("wealth_level");
                String in_room = uJSONObj.optString("in_room");
                String show_type = uJSONObj.optString("show_type");
                // When show_type is "1", the message goes on only if uid matches the local user
                // id. For example, show_type "1" with uid "42" and local id 7 returns early, while
                // any other show_type passes for every user.
                if (TextUtils.equals("1", show_type) && !TextUtils.equals(uid, String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                    return;
                }
                baseRoomHelper.handleUserWealthLevelUpMessage(uid, avatar, nickname, wealth_level, in_room);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //更新房间信息
    public void handleRoomUpdateMessage(String message) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            try {
                // If room_skill is "1", the skill handler runs before the branch checks, whatever
                // the room type or fragment state.
                RoomUpdate roomUpdate = JSON.parseObject(message, RoomUpdate.class);
                if (roomUpdate != null) {
                    if (TextUtils.equals("1", roomUpdate.getRoom_skill())) {
                        baseRoomHelper.handleRoomSkillMessage();
                    }

                    // In live rooms a non-null free_talk_closed updates the mic list, and a
                    // non-null room_show_club together with non-null club_data updates the user
                    // list. Voice rooms apply only the club part.
                    if (getARoomPresenter() instanceof LiveRoomPresenter) {
                        if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                            if (roomUpdate.getFree_talk_closed() != null) {
                                ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomMicList().roomUpdate(roomUpdate);
                            }
                            if (roomUpdate.getRoom_show_club() != null && roomUpdate.getClub_data() != null) {
                                ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomUserList().roomUpdate(roomUpdate);
                            }
                        }
                    } else if (getARoomPresenter() instanceof VoiceRoomPresenter) {
                        if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                            if (roomUpdate.getRoom_show_club() != null && roomUpdate.getClub_data() != null) {
                                ((VoiceWidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomUserList().roomUpdate(roomUpdate);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //主播被升级提示语
    public void handleGradeMessage(String message) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            try {
                // Acts only when data_type is "live" and the current user is the anchor. The
                // content toast shows only when content is non-empty, but handleGradeMessage runs
                // either way.
                JSONObject jsonObject = new JSONObject(message);
                String data_type = jsonObject.optString("data_type");
                if (TextUtils.equals(data_type, "live") && RoomController.getInstance().isAnchor()) {
                    String content = jsonObject.optString("content");
                    if (!TextUtils.isEmpty(content)) {
                        ToastUtils.getInstance().showToast(content);
                    }
                    baseRoomHelper.handleGradeMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //邀请PK
    public void handleInvitePk(String msg) {
        // A null msg is dropped. Invitations reach the user list only in live rooms whose fragment
        // is ready, so voice rooms ignore them.
        if (msg == null) {
            return;
        }
        ARoomPresenter aRoomPresenter = getARoomPresenter();
        if (aRoomPresenter != null && aRoomPresenter instanceof LiveRoomPresenter) {
            if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                RoomUserList roomUserList = ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomUserList();
                if (roomUserList != null) {
                    roomUserList.handleInvitePk(msg);
                }
            }
        }
    }

    //处理PK实体
    public void handlePKMsg(String object, String eventType, String message) {
        // The entity type comes from isVoice(). object is compared case-insensitively with the
        // PK_APPLY and PK_REFUSE keys, and each cast relies on the factory building the matching
        // entity class for that key. Other objects, or a null entity, are ignored.
        ChatEntity chatEntity = ChatEntityFactory.createChatEntity(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, object, eventType, message);
        if (chatEntity != null) {
            if (object.equalsIgnoreCase(MsgTypeEnum.PK_APPLY.getKey())) {
                pkApply((PKApplyEntity) chatEntity);
            } else if (object.equalsIgnoreCase(MsgTypeEnum.PK_REFUSE.getKey())) {
                pkRefuse((PKRefuseEntity) chatEntity);
            }
        }
    }

    //受邀请PK回复 对话框
    private void pkApply(PKApplyEntity pkApplyEntity) {
        // Without a helper or a PK helper the answer dialog is not shown and the entity is
        // discarded.
        if (pkApplyEntity == null) {
            return;
        }
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            if (baseRoomHelper.getPkRoomHelper() != null) {
                baseRoomHelper.getPkRoomHelper().showAnswerPKDialog(pkApplyEntity);
            }
        }
    }

    //收到对方拒绝PK请求提示语
    private void pkRefuse(PKRefuseEntity pkRefuseEntity) {
        // The sender's uid is read from the entity before the helper checks and is the only field
        // passed on to the PK helper.
        String uid = pkRefuseEntity.getFrom_user().getUid();
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            if (baseRoomHelper.getPkRoomHelper() != null) {
                baseRoomHelper.getPkRoomHelper().pkRefuse(uid);
            }
        }
    }


    //PK信息
    public void handlePKInfoMsg(String eventType, String data, long created_at_ms) {
        Log.d(TAG, "--handlePKInfoMsg--data:" + data);

        CommonChatEntity.UIType uiType = RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO;
        PKInfoEntity pKInfoEntity = new PKInfoEntity(uiType, eventType, data);
        PKInfo pkInfo = pKInfoEntity.getPkInfo();

        // The message's millisecond timestamp is stored as a string on the PK info, so the PK
        // helper gets the send time. For example, created_at_ms 1234 becomes "1234".
        pkInfo.setPk_msg_created_time(String.valueOf(created_at_ms));


        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        // Only the live fragment is checked here, so the PK info is passed on only when a ready
        // live fragment exists, whatever isVoice() returns.
        if (baseRoomHelper != null && baseRoomHelper.getLiveRoomFragment() != null && baseRoomHelper.getLiveRoomFragment().getOnActivityCreated()) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (pkRoomHelper != null && roomManager != null) {
                // PK info is applied when its room id is "0" or equals the current room id. For
                // example, in room "100" the ids "100" and "0" pass and "200" is dropped.
                if (TextUtils.equals(pkInfo.getRoomid(), "0") || TextUtils.equals(pkInfo.getRoomid(), roomManager.getRoomId())) {
                    pkRoomHelper.pkInfo(pkInfo);
                }
            }
        }
    }
}
