/*
 * Shows a bottom-anchored popup with one room member's profile and the actions on that member, and
 * carries those actions out. show stores the target user, room and seat, builds the views once and
 * reuses them, then initData fetches the profile over Volley and setData fills the views and picks
 * which action rows appear. Every button shares one click listener whose switch dispatches by view
 * id. The cases make network calls (follow, mute, admin, kick, blacklist, seat mic open or close),
 * use room controls reached through the RoomController singleton, or open other activities. The
 * host gets gift and mention requests through OnMenuClickListener and party-room toggles through
 * UserInfoPopListener, which show clears on every call.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.Room_User_Info;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.widget.UserInfoPopButton;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.homepage.widget.SetRemarksDialog;
import com.pelvonor.chat.modules.me.ReportActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.RoomChatActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds state for one target at a time: each show call overwrites user_id, room_id, seat and the
 * other fields, and request callbacks read those fields when they run, so a response still in
 * flight acts on whichever user was shown last.
 */
public class UserInfoPopwindow {
    private Activity activity;
    private PopupWindow popupWindow;
    private SimpleDraweeView civ_avatar;
    private LevelView iv_level;
    private TextView tv_nickname, tv_location, tv_sign, tv_uid;
    private View btn_at;
    private View btn_follow;
    private View btn_personal_letter;
    private View btn_gifts;
    private View bottom_handles;
    private View mine_handles;
    private UserInfoPopButton micToggle;
    private UserInfoPopButton cameraToggle;
    private UserInfoPopButton switchToggle;
    private UserInfoPopButton voiceToggle;
    private UserInfoPopButton sendGift;
    private UserInfoPopButton kickRoom;
    private UserInfoPopButton endToggle;
    /**
     * One instance is attached to every clickable view in the popup, so its switch is the only
     * place where click behaviour is decided.
     */
    private NoDoubleClickListener noDoubleClickListener;
    private View view, btn_report, iv_popmenu;
    private LottieAnimationView animationLoading;
    private View viewContent1, viewContent2;
    /**
     * user_id and room_id are compared as strings throughout. Equal values mean the target owns
     * the room, which changes the report type, the homepage request code, the level shown and the
     * follow side effects. from is only passed on to the shield-audio call.
     */
    private String user_id, room_id, from;
    private String user_nickname, avatar;
    /**
     * Stays null until the first profile response arrives, and show does not clear it. The mention
     * button and the more menu both check it, so they act only after initData has succeeded at
     * least once.
     */
    private Room_User_Info user_info;
    private GenderAndAgeView genderAndAgeView;
    /**
     * When true, the seat control row (mine_handles) is used in place of the bottom follow, chat
     * and gift row; see setupViewVisibility.
     */
    private boolean showShieldAudio;
    /**
     * Party-room callback for the video toggle. show resets it to null, so a caller must set it
     * after each show for needCallback to return true.
     */
    private UserInfoPopListener popListener;

    private OnMenuClickListener onMenuClickListener;
    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }


    /**
     * Implemented by the hosting screen to open its gift panel or its text input for the target
     * user; both calls are skipped when no listener is set.
     */
    public interface OnMenuClickListener {
        void showGiftView(String userId, String name, String avatar);

        void onShowInputWindow(String userId, String name, String avatar);
    }

    /**
     * Seat index of the target user. It is the key into the room helper's seat map and the seat
     * parameter of the open and close mic requests.
     */
    private int seat;

    /**
     * view is the fallback anchor for showAtLocation when show receives a null parentView. The
     * click listener is built here so it exists before show inflates and wires the buttons.
     */
    public UserInfoPopwindow(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        initListener();
    }

    public void setPopListener(UserInfoPopListener popListener) {
        this.popListener = popListener;
    }

    private void initListener() {
        noDoubleClickListener = new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.root:
                    case R.id.btn_close://隐藏
                        dismiss();
                        break;
                    case R.id.btn_at://@他
                        if (user_info != null) {
                            // A target whose gender value is 2 and whose in_room differs from this
                            // room_id cannot be mentioned. The toast shows and return leaves the
                            // popup open, skipping the dismiss below; without a loaded profile the
                            // mention is skipped but the popup still closes.
                            if (user_info.getGender() == 2 && !TextUtils.equals(room_id, user_info.getIn_room())) {
                                ToastUtils.getInstance().showToast(activity, activity.getString(R.string.no_room_cannot_ta));
                                return;
                            }
                            showInputWindow(user_id + "", user_info.getNickname(), user_info.getAvatar());
                        }
                        dismiss();
                        break;
                    case R.id.btn_follow: //关注
                        // doFav is asynchronous, so its success toast and room widget updates
                        // arrive after the popup has already closed.
                        doFav();
                        dismiss();
                        break;
                    case R.id.btn_personal_letter://私聊
                        dismiss();
                        chatTo();
                        break;
                    case R.id.btn_gifts: //送礼
                    case R.id.send_gift: //送礼
                        // Both the bottom-row and the seat-row gift buttons land here.
                        // user_nickname and avatar start as the values passed to show and are
                        // replaced by the profile values once setData runs.
                        showGiftView(user_id, user_nickname, avatar);
                        dismiss();
                        break;
                    case R.id.btn_report://举报
                        Intent intent = new Intent(activity, ReportActivity.class);
                        String type = "room";
                        // The report type is room when the target owns the room and user
                        // otherwise. For example, room 500 with target 500 sends type room, while
                        // target 501 sends type user. This case leaves the popup open.
                        if (!TextUtils.equals(room_id, user_id)) {
                            type = "user";
                        }
                        intent.putExtra("type", type);
                        intent.putExtra("to_uid", user_id);
                        activity.startActivity(intent);
                        break;
                    case R.id.civ_avatar:
                        dismiss();
                        Intent intent2 = new Intent(activity, HomepageActivity.class);
                        intent2.putExtra("uid", user_id);
                        intent2.putExtra("created_in", "room");
                        // Opening the room owner's homepage uses request code 100 so the hosting
                        // activity can react in onActivityResult; other users' homepages open
                        // without a result.
                        if (TextUtils.equals(room_id, user_id)) {
                            activity.startActivityForResult(intent2, 100);
                        } else {
                            activity.startActivity(intent2);
                        }
                        break;
                    case R.id.iv_popmenu: //更多设置
                        showMoreMenu();
                        dismiss();
                        break;
                    case R.id.toggle_switch: //切换摄像头
                        switchCamera();
                        break;
                    case R.id.toggle_end://关闭麦位
                        dismiss();
                        // Converts user_id with Integer.parseInt, so the id must be a decimal
                        // string within int range or a NumberFormatException is thrown.
                        RoomController.getInstance().getBaseRoomHelper().closeUserMic(Integer.parseInt(user_id));
                        break;
                    case R.id.toggle_mic: //开关麦
                        // Mute value 1 means the seat is muted, so the click opens it, and any
                        // other value closes it. getSeatMap returns an empty map without a room
                        // helper, so get(seat) must still find an entry for this seat.
                        Map<Integer, TalkUserList.SeatData> seatDataMap = getSeatMap();

                        if (seatDataMap.get(seat).getMute() == 1) {
                            doRequestOpenMic(seat);
                        } else {
                            doRequestCloseMic(seat);
                        }
                        break;
                    case R.id.voice_mic: //屏蔽语音
                        closeVoice();
                        break;
                    case R.id.toggle_camera: //视频直播
                        toggleVideo();
                        break;
                    case R.id.kick_room: //踢出房间
                        // Kicking needs confirmation: doKickOut runs only from the Yes button. The
                        // popup is dismissed as soon as the confirm view is shown.
                        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                                .setTitle(getString(R.string.kick_out))
                                .setText(getString(R.string.kick_it_out))
                                .setYesClickListener(v2 -> {
                                    doKickOut();
                                }).show(activity);
                        dismiss();
                        break;
                }
            }
        };
    }

    /**
     * Toggles shielding of the target's audio through RoomManager, then closes the popup whether
     * or not a manager exists.
     */
    private void closeVoice() {
        operateShieldUserAudio();
        dismiss();
    }

    /**
     * Switches the local camera through RoomManager when one exists, then closes the popup either
     * way.
     */
    private void switchCamera() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.switchCamera();
        }
        dismiss();
    }

    private boolean mIsMicOpen = true;

    /**
     * In party rooms with a listener set, the host handles the toggle. Otherwise the helper's own
     * seat (getSeat, not the seat field) is started or stopped depending on isVideoPlaying, and
     * cameraToggle is refreshed from the helper state read after the call. Dismiss runs first, so
     * the popup closes whichever branch runs.
     */
    private void toggleVideo() {
        dismiss();
        if (needCallback()) {
            popListener.onToggleVideo();
            return;
        }
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            int reverseSeat = baseRoomHelper.getSeat();
            boolean isVideoPlaying = baseRoomHelper.isVideoPlaying();
            if (isVideoPlaying) {
                baseRoomHelper.endVideo(reverseSeat);
                cameraToggle.toggle(baseRoomHelper.isVideoPlaying());
            } else {
                baseRoomHelper.startVideo(reverseSeat);
                cameraToggle.toggle(!baseRoomHelper.isVideoPlaying());
            }

        }
    }

    private void toggleMic() {
        dismiss();
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (needCallback()) {
            popListener.onToggleMic();
            if (baseRoomHelper != null) {
                micToggle.toggle(baseRoomHelper.isUserMicToggle());
            }
            return;
        }
        if (baseRoomHelper != null) {
            boolean isMicOpen = baseRoomHelper.isMicOn();
            baseRoomHelper.toggleMic(!isMicOpen);
            baseRoomHelper.setUserMicToggle(!isMicOpen);
            micToggle.toggle(baseRoomHelper.isUserMicToggle());
        }
    }

    //关闭麦位
    private void doRequestCloseMic(int seat) {
        // Query fragment appended to the close-mic endpoint; for example, room 500 and seat 3 give
        // &id=500&seat=3.
        String url = "&id=" + room_id + "&seat=" + seat;
        String URL = ApiUtils.getApiRoomCloseMic(url);
        JsonObjectRequest request = new JsonObjectRequest(URL, null, jsonObject -> {
            try {
                // showErrorCode surfaces any error carried in the JSON body. The popup is
                // dismissed afterwards whether or not an error was found.
                MySingleton.showErrorCode(activity, jsonObject);
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(activity, error));
        // Volley's DefaultRetryPolicy with a 5000 ms initial timeout, up to 3 retries and backoff
        // multiplier 1. Each retry adds the current timeout times 1, so the attempts wait 5 s, 10
        // s, 20 s and 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    //打开麦位
    private void doRequestOpenMic(int seat) {
        // Builds the same id and seat query as doRequestCloseMic, sent to the open-mic endpoint,
        // with the same response handling.
        String url = "&id=" + room_id + "&seat=" + seat;
        String URL = ApiUtils.getApiRoomOpenMic(url);
        JsonObjectRequest request = new JsonObjectRequest(URL, null, jsonObject -> {
            try {
                MySingleton.showErrorCode(activity, jsonObject);
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(activity, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Returns the room helper's seat map, or a new empty HashMap when there is no helper. The map
     * itself is never null, but get(seat) can return null.
     */
    public Map<Integer, TalkUserList.SeatData> getSeatMap() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            return baseRoomHelper.getSeatMap();
        }
        return new HashMap<>();
    }

    /**
     * Builds the bottom sheet of moderation items and does nothing until the profile has loaded.
     * can_shut_up from the profile selects the fuller anchor menu. The numeric keys passed to
     * addItem are the same numbers the click switch below handles.
     */
    private void showMoreMenu() {
        if (user_info == null) {
            return;
        }

        BSheetDialog.Builder builder = BSheetDialog.Builder(activity);

        if (user_info.isCan_shut_up()) {//主播权限
            showAnchorMenu(builder);
        } else {//会员
            showNormalMenu(builder);
        }

        builder.setOnItemClickListener(val -> {
            switch (val) {
                case 0:
                    showRemarks();
                    break;
                case 1:// 禁言
                    // Passes the opposite of the current shut_up_state, so a muted user gets
                    // unmuted and an unmuted user gets muted.
                    doMute(!isMuted());
                    break;
                case 2: // 设置为管理员
                    // Title and text read is_admin when the item is tapped. doSetAdmin gets the
                    // current state and flips it locally only after an ok response.
                    PopConfirmView.getInstance()
                            .setLayoutId(R.layout.customview_popconfirmview2)
                            .setTitle(getString(user_info.getIs_admin() > 0 ? R.string.remove_admin : R.string.set_admin))
                            .setText(getString(user_info.getIs_admin() > 0 ? R.string.remove_him_from_admins : R.string.set_him_as_admin))
                            .setYesClickListener(v2 -> {
                                doSetAdmin(user_info.getIs_admin() > 0);
                            }).show(activity);
                    break;
                case 3:// 踢出房间
                    PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                            .setTitle(getString(R.string.kick_out))
                            .setText(getString(R.string.kick_it_out))
                            .setYesClickListener(v2 -> {
                                doKickOut();
                            }).show(activity);

                    break;
                case 4://黑名单
                    // Prompt and Yes label depend on is_black: 0 offers adding to the blacklist
                    // and any other value offers removal. black() then picks the matching endpoint
                    // from the same flag.
                    PopConfirmView.getInstance()
                            .setLayoutId(R.layout.customview_popconfirmview2)
                            .setText(activity.getResources().getString(user_info.getIs_black() == 0 ? R.string.add_to_blacklist : R.string.remove_from_blacklist))
                            .setNoText(getString(R.string.cancel))
                            .setYesText(getString(user_info.getIs_black() == 0 ? R.string.block : R.string.blacklist_delete))
                            .setYesClickListener(new NoDoubleClickListener(1000) {
                                @Override
                                public void onNoDoubleClick(View v) {
                                    black();
                                }
                            }).show(activity);

                    break;
                case 5:
                    // room_in_talk 1 means the target holds a mic seat, so this item removes them.
                    // Otherwise an invite is sent, but only while the activity is not finishing.
                    if (user_info.getRoom_in_talk() == 1) {
                        closeUserMic(user_id);
                    } else {
                        if (!activity.isFinishing()) {
                            inviteMic(user_id);
                        }
                    }
                    break;
                case 6: //屏蔽语音
                    operateShieldUserAudio();
                    break;

            }
        });

        builder.build().show();
    }


    /**
     * Adds the blacklist item (key 4), labelled from is_black, and adds the mute item (key 1) only
     * when can_shut_up is true.
     */
    private void showNormalMenu(BSheetDialog.Builder builder) {
        builder.addItem(4, user_info.getIs_black() == 0 ? R.string.blacklist_add : R.string.blacklist_delete);
        if (user_info.isCan_shut_up()) {
            int res = isMuted() ? R.string.unmute : R.string.mute;
            builder.addItem(1, res);
        }

    }

    /**
     * Admin (key 2) and seat (key 5) items appear only when the logged-in user owns this room,
     * that is, when their id equals room_id. Mute (key 1) depends on can_shut_up, while kick (key
     * 3) and blacklist (key 4) are added every time.
     */
    private void showAnchorMenu(BSheetDialog.Builder builder) {
        boolean isMyRoom = TextUtils.equals(room_id, String.valueOf(PreferenceManager.getInstance().getUserId()));

        if (isMyRoom) {
            boolean isAdmin = user_info.getIs_admin() > 0;
            int res = isAdmin ? R.string.remove_admin : R.string.set_admin;
            builder.addItem(2, res);

            // in_video is true only when the target's seat has an entry with video set to 1. The
            // null check covers seats that are missing from the map.
            boolean in_video = getSeatMap().get(seat) != null && getSeatMap().get(seat).getVideo() == 1;


            if (user_info.getRoom_in_talk() == 1) {
                int resID = in_video ? R.string.cancel_video_chat : R.string.cancel_voice_chat;
                builder.addItem(5, resID);
            } else {
                // For a user not on a seat, party rooms offer a video invite and every other room
                // type offers a voice invite.
                int resID = isPartyRoom() ? R.string.invite_to_video_talk : R.string.invite_to_voice_talk;
                builder.addItem(5, resID);
            }
        }
        if (user_info.isCan_shut_up()) {
            int res = isMuted() ? R.string.unmute : R.string.mute;
            builder.addItem(1, res);
        }
        builder.addItem(3, R.string.kick_out);
        builder.addItem(4, user_info.getIs_black() == 0 ? R.string.blacklist_add : R.string.blacklist_delete);
    }

    //加入/移出黑名单
    final void black() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(activity);
        String URL;
        if (user_info.getIs_black() == 0) {
            URL = ApiUtils.getApiUserBlacklistCreate("&uid=" + user_id);
        } else {
            URL = ApiUtils.getApiUserBlacklistDelete("&uid=" + user_id);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, null, response -> {
            if (!MySingleton.showErrorCode(activity, response)) {
                // 1 - is_black flips 0 to 1 and 1 to 0, keeping the local flag in step with the
                // server without a refetch.
                user_info.setIs_black(1 - user_info.getIs_black());
                String msg = getString(R.string.succeed);
                ToastUtils.getInstance().showToast(activity, msg);
                // After either direction, the room's follow state is set to false and the room
                // user list refreshes its follow state through the voice or live presenter,
                // matching the current room kind.
                getRoomStateInfo().setIs_fav(false);
                RoomController.getInstance().getBaseRoomHelper().removeShowFavAnchorDialogMsg();

                if (RoomController.getInstance().isVoice()) {
                    RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomUserList().setFav();
                } else {
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().setFav();
                }
            }
            PopLoading.getInstance().hide(activity);
        }, error -> {
            MySingleton.showVolleyError(activity, error);
            PopLoading.getInstance().hide(activity);
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().sendRequest(jsonObjectRequest);
    }


    /**
     * Passes the target id and the from value given to show to RoomManager; nothing happens when
     * there is no room manager.
     */
    private void operateShieldUserAudio() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.operateShieldUserAudio(user_id, from);
        }
    }

    /**
     * Entry point that must run before any action, because it sets the target user, room, seat and
     * origin that every request reads. The popup is inflated on the first call and reused
     * afterwards. Later calls only reset text and visibility, show the window and reload the
     * profile, so the response fills a window that is already visible.
     */
    public void show(String uid, String nick_name, String avatar, String room_id, View parentView, boolean showShieldAudio, String from, int seat) {
        this.user_id = uid;
        this.user_nickname = nick_name;
        this.avatar = avatar;
        this.room_id = room_id;
        this.from = from;
        this.showShieldAudio = showShieldAudio;
        this.seat = seat;

        // Drops any listener set for a previous target; set it again after show if party-room
        // callbacks are needed.
        popListener = null;

        // All view fields are assigned only in this block, so any method that touches them depends
        // on show having run at least once.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.room_user_info_popwindow_layout, null);
            this.civ_avatar = (SimpleDraweeView) contentView.findViewById(R.id.civ_avatar);
            this.iv_level = (LevelView) contentView.findViewById(R.id.iv_level);
            this.tv_nickname = (TextView) contentView.findViewById(R.id.tv_nickname);
            this.genderAndAgeView = (GenderAndAgeView) contentView.findViewById(R.id.gender_age_view);
            this.tv_location = (TextView) contentView.findViewById(R.id.tv_location);
            this.tv_sign = (TextView) contentView.findViewById(R.id.tv_sign);
            tv_sign.setMovementMethod(ScrollingMovementMethod.getInstance());
            this.tv_uid = (TextView) contentView.findViewById(R.id.tv_uid);
            this.btn_at = contentView.findViewById(R.id.btn_at);
            this.btn_follow = contentView.findViewById(R.id.btn_follow);
            this.btn_personal_letter = contentView.findViewById(R.id.btn_personal_letter);
            this.btn_gifts = contentView.findViewById(R.id.btn_gifts);
            this.bottom_handles = contentView.findViewById(R.id.bottom_handles);
            // Full screen width, height wrapping its content, and focusable so the popup takes
            // touch and key input while it is open.
            popupWindow = new PopupWindow(contentView, OtherUtils.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());//点击window之外部分
            popupWindow.setAnimationStyle(R.style.beautyDialogAnim);
            civ_avatar.setOnClickListener(noDoubleClickListener);
            this.mine_handles = contentView.findViewById(R.id.ll_mine_handle);
            this.micToggle = contentView.findViewById(R.id.toggle_mic);
            this.cameraToggle = contentView.findViewById(R.id.toggle_camera);
            this.switchToggle = contentView.findViewById(R.id.toggle_switch);
            this.voiceToggle = contentView.findViewById(R.id.voice_mic);
            this.sendGift = contentView.findViewById(R.id.send_gift);
            this.kickRoom = contentView.findViewById(R.id.kick_room);
            this.endToggle = contentView.findViewById(R.id.toggle_end);

            micToggle.setOnClickListener(noDoubleClickListener);
            cameraToggle.setOnClickListener(noDoubleClickListener);
            endToggle.setOnClickListener(noDoubleClickListener);
            switchToggle.setOnClickListener(noDoubleClickListener);
            kickRoom.setOnClickListener(noDoubleClickListener);
            voiceToggle.setOnClickListener(noDoubleClickListener);
            sendGift.setOnClickListener(noDoubleClickListener);

            btn_at.setOnClickListener(noDoubleClickListener);
            btn_follow.setOnClickListener(noDoubleClickListener);
            btn_gifts.setOnClickListener(noDoubleClickListener);
            btn_personal_letter.setOnClickListener(noDoubleClickListener);
            btn_report = contentView.findViewById(R.id.btn_report);
            iv_popmenu = contentView.findViewById(R.id.iv_popmenu);
            btn_report.setOnClickListener(noDoubleClickListener);
            iv_popmenu.setOnClickListener(noDoubleClickListener);
            animationLoading = (LottieAnimationView) contentView.findViewById(R.id.animation_view);
            viewContent1 = contentView.findViewById(R.id.content_1);
            viewContent2 = contentView.findViewById(R.id.content_2);
        }

        // Blanks the text fields so the previous user's data is not seen while the new profile
        // loads.
        tv_nickname.setText("");
        tv_location.setText("");
        tv_uid.setText("");
        tv_sign.setText("");
        // On the logged-in user's own profile the more-menu and report buttons become INVISIBLE,
        // which keeps their space in the layout.
        if (isMe()) {
            iv_popmenu.setVisibility(View.INVISIBLE);
            btn_report.setVisibility(View.INVISIBLE);
        } else {
            iv_popmenu.setVisibility(View.VISIBLE);
            btn_report.setVisibility(View.VISIBLE);
        }
        // Showing a window on a finishing activity is skipped. initData still runs, and setData
        // updates the views that are not on screen.
        if (!activity.isFinishing()) {
            // Anchored at the bottom of the window holding parentView, or of the constructor's
            // view when parentView is null.
            popupWindow.showAtLocation(parentView == null ? view : parentView, Gravity.BOTTOM, 0, 0);
        }
        initData();
    }

    /**
     * Closes the window only when it exists, is showing and the activity is not finishing. A call
     * in any other state does nothing, so the many callers, including late network callbacks, need
     * no checks of their own.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (!activity.isFinishing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Runs at the end of setData. showShieldAudio takes precedence: the seat control row shows,
     * refined by setMineHandleVisible, and the bottom row hides. Otherwise the bottom row hides
     * for the logged-in user and shows for others, and the seat row is hidden only in that last
     * case.
     */
    private void setupViewVisibility() {
        if (showShieldAudio) {
            mine_handles.setVisibility(View.VISIBLE);
            setMineHandleVisible();
            bottom_handles.setVisibility(View.GONE);
        } else if (isMe()) {//自己
            bottom_handles.setVisibility(View.GONE);
        } else {
            bottom_handles.setVisibility(View.VISIBLE);
            mine_handles.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses seat controls from two facts: whether the target is the logged-in user, which hides
     * the row, and whether the logged-in user owns the room. The owner in a voice or party room
     * gets end-seat, kick, gift and a mic toggle whose state is set. The owner in other rooms gets
     * shield-audio in place of mic, and everyone else gets only shield-audio and gift.
     */
    private void setMineHandleVisible() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper == null) {
            return;
        }
        // The camera button state mirrors the helper's isVideoPlaying field before any branch
        // runs.
        cameraToggle.toggle(baseRoomHelper.isVideoPlaying);
        if (isMe()) {//我自己
            mine_handles.setVisibility(View.GONE);
        } else {
            if (isAnchorMyself() && (isVoiceRoom() || isPartyRoom())) {
                //主播查看座位上的其他人的信息
                switchToggle.setVisibility(View.GONE);
                cameraToggle.setVisibility(View.GONE);
                voiceToggle.setVisibility(View.GONE);
                endToggle.setVisibility(View.VISIBLE);
                kickRoom.setVisibility(View.VISIBLE);
                sendGift.setVisibility(View.VISIBLE);
                // Seat mute value 0 shows the mic as on. This needs an entry for seat in the seat
                // map.
                micToggle.toggle(getSeatMap().get(seat).getMute() == 0);
            } else if (isAnchorMyself()) {//主播

                switchToggle.setVisibility(View.GONE);
                cameraToggle.setVisibility(View.GONE);
                micToggle.setVisibility(View.GONE);
                voiceToggle.setVisibility(View.VISIBLE);
                endToggle.setVisibility(View.VISIBLE);
                kickRoom.setVisibility(View.VISIBLE);
                sendGift.setVisibility(View.VISIBLE);
            } else {
                switchToggle.setVisibility(View.GONE);
                cameraToggle.setVisibility(View.GONE);
                micToggle.setVisibility(View.GONE);
                kickRoom.setVisibility(View.GONE);
                endToggle.setVisibility(View.GONE);
                voiceToggle.setVisibility(View.VISIBLE);
                sendGift.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requests the listed profile fields for the target, tagged as created in a room with the room
     * manager's current room id rather than the room_id field. Success goes to setData; failure
     * shows the Volley error and closes the popup. The remark dialog also calls it again after a
     * save.
     */
    private void initData() {
        String URL = ApiUtils.getApiUserInfo("in_room|avatar|state|vip_data|nickname|remark_name|" +
                "gender|age|wealth_level|live_level|province|city|distance_text|sign|can_kick|" +
                "is_admin|room_in_talk|noble_level|is_black|is_fav|can_shut_up|shut_up_state|" +
                "has_club|club_name|club_pick" + "&uid=" + user_id + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId());
        FastJsonRequest request = new FastJsonRequest<>(URL, Room_User_Info.class, new HttpListenerWithHeaders<Room_User_Info>() {
            @Override
            public void onResponse(Room_User_Info room_user_info, Map<String, String> headers) {
                setData(room_user_info);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
                dismiss();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Copies the profile into the views. Any exception thrown inside, for example from a null
     * field, skips the rest, pauses the loading animation and dismisses the popup.
     */
    private void setData(Room_User_Info room_user_info) {
        try {
            this.user_info = room_user_info;
            // state -1 shows a fixed asset image in place of the user's avatar, while the avatar
            // field below still takes the profile value.
            if (user_info.getState() == -1) {
                civ_avatar.setImageURI(ApiUtils.getAssetHost() + "/img/title_mark.png");
            } else {
                civ_avatar.setImageURI(OtherUtils.getFileUrl(user_info.getAvatar()));
            }
            this.avatar = user_info.getAvatar();
            int live_level = user_info.getLive_level();
            int wealth_level = user_info.getWealth_level();
            // A gender value of 2, or a target who owns the room, shows the live level; everyone
            // else shows the wealth level.
            if (user_info.getGender() == 2 || isAnchor()) {
                iv_level.setLiveLevel(live_level);
            } else {
                iv_level.setWealthLevel(wealth_level);
            }
            // A remark name that is null or only whitespace falls back to the nickname.
            // user_nickname is updated only from a non-null nickname.
            if (user_info.getRemark_name() == null || user_info.getRemark_name().trim().isEmpty()) {
                tv_nickname.setText(user_info.getNickname());
            } else {
                tv_nickname.setText(user_info.getRemark_name());
            }

            if (user_info.getNickname() != null) {
                this.user_nickname = user_info.getNickname();
            }

            // A negative age hides the gender and age badge entirely.
            if (user_info.getAge() < 0) {
                genderAndAgeView.setVisibility(View.GONE);
            } else {
                genderAndAgeView.setVisibility(View.VISIBLE);
                genderAndAgeView.setData(String.valueOf(user_info.getGender()),
                        String.valueOf(user_info.getAge()));
            }
            // Location joins province and city with no separator, then appends the distance. For
            // example, province P, city C and distance 2km give PC  •  离我2km; with no province or
            // city it is just 离我2km; when all three are empty the line is hidden.
            if (TextUtils.isEmpty(user_info.getProvince()) && TextUtils.isEmpty(user_info.getCity()) && TextUtils.isEmpty(user_info.getDistance_text())) {
                tv_location.setVisibility(View.GONE);
            } else {
                tv_location.setVisibility(View.VISIBLE);
                String loction = "";
                loction += TextUtils.isEmpty(user_info.getProvince()) ? "" : user_info.getProvince();
                loction += TextUtils.isEmpty(user_info.getCity()) ? "" : user_info.getCity();
                if (TextUtils.isEmpty(loction)) {
                    if (!TextUtils.isEmpty(user_info.getDistance_text())) {
                        loction += "离我" + user_info.getDistance_text();
                    }
                } else {
                    if (!TextUtils.isEmpty(user_info.getDistance_text())) {
                        loction += "  •  离我" + user_info.getDistance_text();
                    }
                }
                tv_location.setText(loction);
            }
            // getSign must be non-null here; an empty sign hides the line.
            if (user_info.getSign().isEmpty()) {
                tv_sign.setVisibility(View.GONE);
            } else {
                tv_sign.setText(user_info.getSign());
                tv_sign.setVisibility(View.VISIBLE);
            }
            // The follow button shows only when the target is not yet followed.
            btn_follow.setVisibility(user_info.isIs_fav() ? View.GONE : View.VISIBLE);
            tv_uid.setText("ID:" + user_id);

            setAdminOperaInfo(user_info.getIs_admin() > 0);//是否为设置为管理员
            if (user_info.getRoom_in_talk() == 1) {

            }

            if (user_info.isCan_shut_up()) {
                setGagOperaInfo(isMuted());
            }

            // Shield state comes from RoomManager rather than the profile; the button shows as on
            // when the user is not shielded.
            showShieldUserAudio();
            // Swaps the loading animation for the two content areas, then chooses the action rows
            // once the content is filled.
            animationLoading.pauseAnimation();
            animationLoading.setVisibility(View.GONE);
            viewContent1.setVisibility(View.VISIBLE);
            viewContent2.setVisibility(View.VISIBLE);
            setupViewVisibility();
        } catch (Exception e) {
            e.printStackTrace();
            animationLoading.pauseAnimation();
            dismiss();
        }
    }

    private void showShieldUserAudio() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            boolean isShieldAudio = roomManager.isShieldUserAudio(user_id);
            voiceToggle.toggle(!isShieldAudio);
        }
    }

    /**
     * Any non-zero shut_up_state counts as muted; before the profile loads this reports false.
     */
    private boolean isMuted() {
        if (user_info == null) {
            return false;
        }
        return user_info.getShut_up_state() != 0;
    }

    /**
     * Stores 1 or 0 and needs user_info to be loaded.
     */
    private void setMuted(boolean mute) {
        user_info.setShut_up_state(mute ? 1 : 0);
    }

    /**
     * The target is the room's owner when its id equals room_id.
     */
    private boolean isAnchor() {
        if (TextUtils.equals(room_id, user_id)) {//是主播
            return true;
        }
        return false;
    }

    private void setAdminOperaInfo(boolean isAdmin) {
    }

    private void setGagOperaInfo(boolean hasGagged) {
    }

    //设置/取消管理员
    private void doSetAdmin(final boolean isAdmin) {
        String url = "&uid=" + user_id + "&id=" + room_id;
        String URL = ApiUtils.getApiRoomSetAdmin(url);
        JsonObjectRequest request = new JsonObjectRequest(URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The flag is true when status equals ok, ignoring case. A missing
                            // status or error key throws JSONException, which the catch below
                            // swallows.
                            boolean hasError = response.getString("status").equalsIgnoreCase("ok");
                            if (hasError) {
                                ToastUtils.getInstance().showToast(activity, isAdmin ? activity.getString(R.string.cancel_manager_suc) : activity.getString(R.string.set_manager_suc), 0).show();
                                if (isAdmin) {
                                    dismiss();
                                }
                                user_info.setIs_admin(!isAdmin ? 1 : 0);
                                setAdminOperaInfo(!isAdmin);
                            } else {
                                String error_code = response.getString("err_code");
                                String error_msg = response.getString("err_msg");
                                // An err_code of uid_or_token_err gets no toast; every other error
                                // shows its err_msg.
                                if (!error_code.equalsIgnoreCase("uid_or_token_err")) {
                                    ToastUtils.getInstance().showToast(activity, error_msg, 0).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    //踢出房间
    private void doKickOut() {
        // Sends the target uid and the room id. On ok it toasts and dismisses; other responses
        // follow the same err_code rule as doSetAdmin.
        String url = "&uid=" + user_id + "&id=" + room_id;
        String URL = ApiUtils.getApiRoomKick(url);
        JsonObjectRequest request = new JsonObjectRequest(URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean hasError = response.getString("status").equalsIgnoreCase("ok");
                            if (hasError) {
                                ToastUtils.getInstance().showToast(activity, getString(R.string.kick_out_suc), 0).show();
                                dismiss();
                            } else {
                                String error_code = response.getString("err_code");
                                String error_msg = response.getString("err_msg");
                                if (!error_code.equalsIgnoreCase("uid_or_token_err")) {
                                    ToastUtils.getInstance().showToast(activity, error_msg, 0).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    //加关注
    private void doFav() {
        // The follow request carries the room id twice, as roomid and as created_in_id, plus the
        // room creation-source value.
        String url = "&fuid=" + user_id + "&roomid=" + room_id + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + room_id;
        String URL = ApiUtils.getApiUserFavCreate(url);
        JsonObjectRequest request = new JsonObjectRequest(URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean hasError = response.getString("status").equalsIgnoreCase("ok");
                            if (hasError) {
                                ToastUtils.getInstance().showToast(activity, activity.getString(R.string.followed));
                                // Extra room updates happen only when the followed user owns the
                                // room. The room follow state becomes true, the follow prompt
                                // message is removed, the user and message lists are marked, and
                                // the follow icon is hidden in the voice or live widgets.
                                if (TextUtils.equals(user_id, room_id)) {
                                    getRoomStateInfo().setIs_fav(true);
                                    RoomController.getInstance().getBaseRoomHelper().removeShowFavAnchorDialogMsg();

                                    if (RoomController.getInstance().isVoice()) {
                                        RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomUserList().setFav();
                                        RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setFavOrFans(true);
                                        RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setFavOrFans(true);

                                        RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getIv_fav().setVisibility(View.GONE);
                                    } else {
                                        RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().setFav();
                                        RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setFavOrFans(true);


                                        RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getIv_fav().setVisibility(View.GONE);
                                    }

                                    getRoomStateInfo().getShow_club();
                                }
                            } else {
                                String error_code = response.getString("err_code");
                                String error_msg = response.getString("err_msg");
                                if (!error_code.equalsIgnoreCase("uid_or_token_err")) {
                                    ToastUtils.getInstance().showToast(activity, error_msg, 0).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    //禁言/取消禁言
    private void doMute(final boolean isMuted) {
        // isMuted is the state to reach, but the URL does not carry it. It only chooses the toast
        // and the shut_up_state stored locally after an ok response.
        String url = "&uid=" + user_id + "&id=" + room_id;
        String URL = ApiUtils.getApiRoomShutUp(url);
        JsonObjectRequest request = new JsonObjectRequest(URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean hasError = response.getString("status").equalsIgnoreCase("ok");
                            if (hasError) {
                                ToastUtils.getInstance().showToast(activity, isMuted ? activity.getString(R.string.muted) : activity.getString(R.string.unmuted));

                                setMuted(isMuted);
                                setGagOperaInfo(isMuted);
                            } else {
                                String error_code = response.getString("err_code");
                                String error_msg = response.getString("err_msg");
                                if (!error_code.equalsIgnoreCase("uid_or_token_err")) {
                                    ToastUtils.getInstance().showToast(activity, error_msg, 0).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private NoDoubleClickListener onRemarksClicked() {
        return new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                showRemarks();
            }
        };
    }

    /**
     * Opens the remark editor, titled for editing and prefilled when a non-blank remark exists. It
     * needs user_info to be loaded, and a successful save reloads the profile so the name line
     * shows the new remark.
     */
    private void showRemarks() {
        boolean hasRemarks = (user_info.getRemark_name() != null && !user_info.getRemark_name().trim().isEmpty());

        SetRemarksDialog dialog = new SetRemarksDialog(activity, user_id, R.layout.dialog_live_remark_name_edit);
        dialog.setTitle(activity.getResources().getString(hasRemarks ? R.string.remarks_modify : R.string.remark));
        if (hasRemarks) {
            dialog.setEditText(user_info.getRemark_name());
        }
        dialog.setOnRemarksSuccessListener(new SetRemarksDialog.RemarksSuccessListener() {
            @Override
            public void remarksResult(String str) {
                initData();
            }
        });

        dialog.show();
    }

    /**
     * Reads the room id from RoomManager rather than the room_id field given to show; a room
     * manager must exist.
     */
    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    /**
     * Room state also comes from RoomManager; black and doFav write is_fav into it.
     */
    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    private void showGiftView(String uid, String nick_name, String avatar) {
        if (onMenuClickListener != null) {
            onMenuClickListener.showGiftView(uid, nick_name, avatar);
        }
    }

    private void showInputWindow(String user_id, String nickName, String avatar) {
        if (onMenuClickListener != null) {
            onMenuClickListener.onShowInputWindow(user_id, nickName, avatar);
        }
    }

    /**
     * Converts user_id with Long.valueOf, so it must be a decimal string, before asking the room
     * helper to drop the target from the mic.
     */
    private void closeUserMic(String user_id) {
        RoomController.getInstance().getBaseRoomHelper().closeUserMic(Long.valueOf(user_id));
    }

    /**
     * Uses the same long conversion to send the target a mic invite through the room helper.
     */
    private void inviteMic(String user_id) {
        RoomController.getInstance().getBaseRoomHelper().inviteMic(Long.valueOf(user_id));
    }

    /**
     * Compares the target id to the logged-in user's id as strings.
     */
    private boolean isMe() {
        return TextUtils.equals(user_id, String.valueOf(PreferenceManager.getInstance().getUserId()));
    }

    /**
     * True when the logged-in user owns this room, that is, when their id equals room_id.
     */
    private boolean isAnchorMyself() {
        return TextUtils.equals(room_id, String.valueOf(PreferenceManager.getInstance().getUserId()));
    }

    private String getString(int resId) {
        return activity.getString(resId);
    }

    /**
     * Opens private chat with the target, passing the id, latest nickname and avatar under the
     * identify, nickname and avatar extras.
     */
    private void chatTo() {
        Intent intent = new Intent(activity, RoomChatActivity.class);
        intent.putExtra("identify", user_id);
        intent.putExtra("nickname", user_nickname);
        intent.putExtra("avatar", avatar);
        activity.startActivity(intent);
    }

    /**
     * Room kind is the RoomManager's type string, compared to party here and to live and voice
     * below; a null type matches none of them.
     */
    private boolean isPartyRoom() {
        return "party".equals(RoomController.getInstance().getRoomManager().getRoomType());
    }

    private boolean isLiveRoom() {
        return "live".equals(RoomController.getInstance().getRoomManager().getRoomType());
    }

    private boolean isVoiceRoom() {
        return "voice".equals(RoomController.getInstance().getRoomManager().getRoomType());
    }

    /**
     * Hands toggles to the host only in party rooms with a listener set after the latest show.
     */
    private boolean needCallback() {
        return isPartyRoom() && (popListener != null);
    }
}
