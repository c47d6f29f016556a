/*
 * Holds and wires the on-screen widgets of a live or voice room. setRootView supplies the inflated
 * layout, initViews binds the banner, animation and gift views by id, and the message list,
 * continue-gift container and input dialog bind lazily on first use. initRoomGiftsManager hands
 * these views to the shared RoomGiftsManager singleton so gift effects play in this screen.
 * showLocalRoomIn builds an entry message for the current user and routes it to the message list,
 * the car animation and the entry banner. Other methods open or close popups and dialogs, shift
 * the message area when the gift panel opens, and colour the network delay label; setRootView must
 * come first.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.PetData;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.MotionDialogFragment;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomUserLevelUpEntity;
import com.pelvonor.chat.modules.chatroom.module.UserInfoPopListener;
import com.pelvonor.chat.modules.chatroom.module.UserInfoPopwindow;
import com.pelvonor.chat.modules.chatroom.widget.InputTextMsgDialog;
import com.pelvonor.chat.modules.chatroom.widget.RoomAllMicGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomContinueGiftContainerView;
import com.pelvonor.chat.modules.chatroom.widget.RoomDriveCarView;
import com.pelvonor.chat.modules.chatroom.widget.RoomHaliluyaView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLaBaView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserInContainerView;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.widgets.OtherRoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.room.widgets.RoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.room.widgets.RoomLevelUpAnimationView;
import com.pelvonor.chat.modules.room.widgets.WealthLevelUpAnimationView;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;

import java.util.List;

/**
 * The horn methods showHorn and initHornView do nothing here, so subclasses supply any horn
 * behaviour; the rest is usable as is once setRootView, aRoomPresenter and initViews are in place.
 */
public abstract class AWidgetsHelper {
    /**
     * Supplies the Activity for every dialog and popup and is handed to child views when they are
     * created, so it should be assigned before initViews and before the first lazy getter runs.
     */
    protected ARoomPresenter aRoomPresenter;
    /**
     * Message area container: cast to ViewGroup in initViews, bottom-padded by
     * setMessageListBottomMargin and animated by the gift panel slide methods.
     */
    private View msgView;
    private GiftPickerDialogFragment giftPickerDialogFragment;
    /**
     * Stays null until getRoomMessageList first runs; updateRoomMessageListHeight relies on that
     * null to skip work.
     */
    private RoomMessageList roomMessageList;
    /**
     * Created lazily by getInputTextMsgDialog or replaced outright by initInputTextMsgDialog.
     */
    private InputTextMsgDialog inputTextMsgDialog;
    private RoomUserInContainerView roomUserInContainerView;
    private RoomDriveCarView mDriveCar;
    /**
     * Bound lazily by getRoomContinueGiftContainerView; initRoomGiftsManager forces that binding.
     */
    private RoomContinueGiftContainerView roomContinueGiftContainerView;
    private ImageView animEffectView;
    private RoomHaliluyaView roomHaliluyaView_big, roomHaliluyaView_small;
    private RoomGrandPrizeAnimationView roomGrandPrizeAnimationView;
    private RoomLuxuryGiftView roomLuxuryGiftView;
    private RoomAllMicGiftView roomAllMicGiftView;
    private MotionDialogFragment motionDialogFragment;
    private OtherRoomGrandPrizeAnimationView otherRoomGrandPrizeAnimationView;
    private RoomLevelUpAnimationView roomLevelUpAnimationView;
    private RoomLaBaView mRoomLaba;
    private TextView mTvNetWorkDelay;
    private ImageView mIvNetWorkDelay;
    private WealthLevelUpAnimationView wealthLevelUpAnimationView;
    /**
     * Built on the first showAlert call and reused afterwards; tv_content is the text view inside
     * it.
     */
    private PopupWindow roomAlertPop;
    private TextView tv_content;

    /**
     * Only the most recently created user card is kept, so hideUserInfoPopWindow can dismiss only
     * that one.
     */
    private UserInfoPopwindow userInfoPopwindow;

    public AWidgetsHelper() {
    }

    /**
     * Every findViewById-based lookup reads this, so it must be set before initViews or any lazy
     * getter.
     */
    private View rootView;

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The generic return lets callers assign without a cast, but the cast is unchecked: a wrong
     * target type fails with ClassCastException at the caller's assignment, not here; a null
     * rootView throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int viewId) {
        return (T) rootView.findViewById(viewId);
    }

    /**
     * Binds the eagerly looked-up views and creates the gift picker and motion dialogs; each call
     * makes fresh dialog instances, and the gift picker captures the current aRoomPresenter at
     * this moment.
     */
    protected void initViews() {
        msgView = findViewById(R.id.msg_view);
        // The animator has no target; LayoutTransition sets each appearing child as its target, so
        // a child added to msgView animates its translationY to 0 as it appears.
        LayoutTransition layoutTransition = new LayoutTransition();
        ObjectAnimator animator = ObjectAnimator.ofFloat(null, "TranslationY", 0);
        layoutTransition.setAnimator(LayoutTransition.APPEARING, animator);
        ((ViewGroup) msgView).setLayoutTransition(layoutTransition);
        giftPickerDialogFragment = new GiftPickerDialogFragment();
        giftPickerDialogFragment.setRoomPresenter(aRoomPresenter);
        roomUserInContainerView = (RoomUserInContainerView) findViewById(R.id.room_in_container);
        mDriveCar = (RoomDriveCarView) findViewById(R.id.my_car_view);
        animEffectView = (ImageView) findViewById(R.id.animation_view);
        roomHaliluyaView_small = (RoomHaliluyaView) findViewById(R.id.haliluya_small_view);
        roomHaliluyaView_big = (RoomHaliluyaView) findViewById(R.id.haliluya_big_view);
        roomLuxuryGiftView = (RoomLuxuryGiftView) findViewById(R.id.luxury_gift_view);
        roomAllMicGiftView = (RoomAllMicGiftView) findViewById(R.id.allmic_gift_view);
        motionDialogFragment = new MotionDialogFragment();
        otherRoomGrandPrizeAnimationView = (OtherRoomGrandPrizeAnimationView) findViewById(R.id.otherRoomGrandPrizeAnimationView);
        roomGrandPrizeAnimationView = (RoomGrandPrizeAnimationView) findViewById(R.id.roomGrandPrizeAnimationView);
        roomLevelUpAnimationView = (RoomLevelUpAnimationView) findViewById(R.id.roomLevelUpAnimationView);
        wealthLevelUpAnimationView = (WealthLevelUpAnimationView) findViewById(R.id.wealthLevelUpAnimationView);
        mRoomLaba = (RoomLaBaView) findViewById(R.id.ll_room_horn);
        // Taps on the horn banner go through NoDoubleClickListener, built with 1000; the handler
        // reads the presenter's Activity at tap time, not at bind time.
        mRoomLaba.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                mRoomLaba.doJump(aRoomPresenter.getActivity());
            }
        });

        mTvNetWorkDelay = (TextView) findViewById(R.id.tv_network_delay);
        mIvNetWorkDelay = (ImageView) findViewById(R.id.iv_network_delay);
    }

    public View getMsgView() {
        return msgView;
    }

    public RoomLaBaView getmRoomLaba() {
        return mRoomLaba;
    }

    /**
     * Binds the list on the first call and fixes its height once. In party rooms the height is
     * screen height minus screen width minus 98dp and 20dp: on a 1080x2340 screen where dpToPx(98)
     * is 294 and dpToPx(20) is 60, 2340 - (294 + 1080) - 60 = 906. Otherwise it is a third of the
     * screen height with integer division, so 2340 gives 780.
     */
    public RoomMessageList getRoomMessageList() {
        if (roomMessageList == null) {
            roomMessageList = (RoomMessageList) findViewById(R.id.chat_container);
            ViewGroup.LayoutParams layoutParams = roomMessageList.getLayoutParams();
            if (RoomController.getInstance().isParty()) {
                int messageListHeight = OtherUtils.getScreenHeight(MyApplication.applicationContext) - (OtherUtils.dpToPx(98) + OtherUtils.getScreenWidth(MyApplication.applicationContext)) - OtherUtils.dpToPx(20);
                layoutParams.height = messageListHeight;
            } else {
                layoutParams.height = OtherUtils.getScreenHeight(MyApplication.applicationContext) / 3;
            }
            roomMessageList.setLayoutParams(layoutParams);
            roomMessageList.setRoomPresenter(aRoomPresenter);
        }
        return roomMessageList;
    }

    /**
     * Reapplies the party-room height formula from getRoomMessageList; it does nothing before the
     * list is bound or in non-party rooms, whose one-third height is left as first set.
     */
    public void updateRoomMessageListHeight() {
        if (roomMessageList != null && RoomController.getInstance().isParty()) {
            ViewGroup.LayoutParams layoutParams = roomMessageList.getLayoutParams();
            int messageListHeight = OtherUtils.getScreenHeight(MyApplication.applicationContext) - (OtherUtils.dpToPx(98) + OtherUtils.getScreenWidth(MyApplication.applicationContext)) - OtherUtils.dpToPx(20);
            layoutParams.height = messageListHeight;
            roomMessageList.setLayoutParams(layoutParams);
        }
    }

    /**
     * Creating on demand means callers such as hideInputWindow never see null here, at the cost of
     * building the dialog the first time they ask.
     */
    public InputTextMsgDialog getInputTextMsgDialog() {
        if (inputTextMsgDialog == null) {
            inputTextMsgDialog = new InputTextMsgDialog(aRoomPresenter.getActivity(), R.style.InputDialog);
            inputTextMsgDialog.setLiveRoomPresenter(aRoomPresenter);
        }
        return inputTextMsgDialog;
    }

    public GiftPickerDialogFragment getGiftPickerDialogFragment() {
        return giftPickerDialogFragment;
    }

    public RoomUserInContainerView getRoomUserInContainerView() {
        return roomUserInContainerView;
    }

    public RoomDriveCarView getmDriveCar() {
        return mDriveCar;
    }

    /**
     * Looked up and given the presenter only once; later calls return the same view even if
     * aRoomPresenter has changed since.
     */
    public RoomContinueGiftContainerView getRoomContinueGiftContainerView() {
        if (roomContinueGiftContainerView == null) {
            roomContinueGiftContainerView = (RoomContinueGiftContainerView) findViewById(R.id.continue_gift_container);
            roomContinueGiftContainerView.setRoomPresenter(aRoomPresenter);
        }
        return roomContinueGiftContainerView;
    }

    public ImageView getAnimEffectView() {
        return animEffectView;
    }

    public RoomHaliluyaView getRoomHaliluyaViewBig() {
        return roomHaliluyaView_big;
    }

    public RoomHaliluyaView getRoomHaliluyaViewSmall() {
        return roomHaliluyaView_small;
    }

    public OtherRoomGrandPrizeAnimationView getOtherRoomGrandPrizeAnimationView() {
        return otherRoomGrandPrizeAnimationView;
    }

    public RoomGrandPrizeAnimationView getRoomGrandPrizeAnimationView() {
        return roomGrandPrizeAnimationView;
    }

    public RoomLuxuryGiftView getRoomLuxuryGiftView() {
        return roomLuxuryGiftView;
    }

    public RoomAllMicGiftView getRoomAllMicGiftView() {
        return roomAllMicGiftView;
    }

    public MotionDialogFragment getMotionDialogFragment() {
        return motionDialogFragment;
    }

    /**
     * The view is null when the layout lacks its id, so the call is skipped rather than failing.
     */
    public void showRoomLevelUp(RoomUserLevelUpEntity roomUserLevelUpEntity) {
        if (roomLevelUpAnimationView != null) {
            roomLevelUpAnimationView.show(roomUserLevelUpEntity);
        }
    }

    /**
     * Same null guard as the room level-up view; all five values are passed through unchanged.
     */
    public void showUserWealthLevelUp(String userid, String avatar, String nickname, String level, String in_room) {
        if (wealthLevelUpAnimationView != null) {
            wealthLevelUpAnimationView.show(userid, avatar, nickname, level, in_room);
        }
    }

    /**
     * Replaces any existing dialog with a new one bound to the given presenter, which need not be
     * the aRoomPresenter field.
     */
    public void initInputTextMsgDialog(ARoomPresenter aRoomPresenter) {
        inputTextMsgDialog = new InputTextMsgDialog(aRoomPresenter.getActivity(), R.style.InputDialog);
        inputTextMsgDialog.setLiveRoomPresenter(aRoomPresenter);
    }

    /**
     * Must run after initViews, since it reads views bound there; clearing first drops the
     * singleton's state before the new room id and views are set, so effects are tied to this
     * room's widgets.
     */
    public void initRoomGiftsManager() {
        RoomGiftsManager roomGiftsManager = RoomGiftsManager.getInstance();
        roomGiftsManager.clear();
        roomGiftsManager.setRoomId(Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId()));
        roomGiftsManager.setRoomContinueGiftsManager(getRoomContinueGiftContainerView().getRoomGiftsManager());
        roomGiftsManager.setAnimationView(getAnimEffectView());
        roomGiftsManager.setRoomHaliluyaView(getRoomHaliluyaViewSmall(), getRoomHaliluyaViewBig());
        roomGiftsManager.setOtherRoomGrandPrizeAnimationView(getOtherRoomGrandPrizeAnimationView());
        roomGiftsManager.setRoomGrandPrizeAnimationView(getRoomGrandPrizeAnimationView());
        roomGiftsManager.setRoomLuxuryGiftView(getRoomLuxuryGiftView());
        roomGiftsManager.setRoomAllMicGiftView(getRoomAllMicGiftView());

    }

    //设置要在聊天界面拉到顶端插入的人员入场提示信息(应该使用与im那一块的实体类)
    public void showLocalRoomIn(RoomStateInfo roomStateInfo) {
        // Any exception in this method is caught below
        // and only printed. When that happens, no message, car or banner is shown.
        try {
            // A user whose is_stealth is "1" gets no local entry at all: no message, car or
            // banner.
            if (roomStateInfo.getUser() != null && TextUtils.equals("1", roomStateInfo.getUser().getIs_stealth())) {
                return;
            }
            // Levels, avatar and VIP data come from UserHelper's current user, while gender,
            // nickname and id come from PreferenceManager; a null current user makes these calls
            // throw, which the catch below absorbs.
            int live_level = UserHelper.getInstance().getUser().getLive_level();
            int wealth_level = UserHelper.getInstance().getUser().getWealth_level();
            String avatar = UserHelper.getInstance().getUser().getAvatar();
            Vip_data vip_data = UserHelper.getInstance().getUser().getVip_data();
            // Optional keys are written only when non-null or non-empty, so they are absent from
            // the JSON rather than present as null.
            JSONObject obj = new JSONObject();
            obj.put("gender", PreferenceManager.getInstance().getUserGender());
            obj.put("live_level", live_level);
            obj.put("wealth_level", wealth_level);
            obj.put("nickname", PreferenceManager.getInstance().getUserNickName());
            obj.put("id", PreferenceManager.getInstance().getUserId());
            obj.put("avatar", avatar);
            obj.put("room_show_in", roomStateInfo.getRoom_show_in());
            if (vip_data != null) {
                obj.put("vip_data", vip_data);
            }
            Ward_data ward_data = roomStateInfo.getWard_data();
            if (ward_data != null) {
                obj.put("ward_data", ward_data);
            }
            // The room state's user adds the server-side extras (role, noble level, squad, pet,
            // role_ext) that the local profile does not carry.
            User refreshUser = roomStateInfo.getUser();
            if (refreshUser != null) {
                List<String> role = refreshUser.getRole();
                if (role != null && !role.isEmpty()) {
                    obj.put("role", role);
                }
                if (!TextUtils.isEmpty(refreshUser.getNoble_level())) {
                    obj.put("noble_level", refreshUser.getNoble_level());
                }

                String squadName = refreshUser.getSquad_name();//守护团名字
                if (!TextUtils.isEmpty(squadName)) {
                    obj.put("squad_name", squadName);
                }

                PetData petData = refreshUser.getPet_data();
                if (petData != null) {
                    obj.put("pet_data", petData);
                }

                // When written, this value is never "1", because that case returned at the top.
                obj.put("is_stealth", roomStateInfo.getUser().getIs_stealth());

                List<RoleExt> roleExtList = refreshUser.getUser_role_ext();
                if (roleExtList != null && !roleExtList.isEmpty()) {
                    obj.put("role_ext", roleExtList);
                }
            }

            // The user object is nested under "user" beside the room counters, and the whole tree
            // is serialized to a string for RoomInEntity.
            JSONObject content = new JSONObject();
            content.put("user", obj);
            content.put("like_count", roomStateInfo.getLike_count());
            content.put("view_count", roomStateInfo.getView_count());
            // UI type follows RoomController.isVoice; the sender id is the room state's id turned
            // into a string.
            RoomInEntity entity = new RoomInEntity(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO
                    , String.valueOf(roomStateInfo.getId()), content.toString());
            if (getRoomMessageList() != null) {
                // Rooms whose type string is "voice" skip the chat line, but the car and banner
                // steps below still run.
                if (!"voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                    getRoomMessageList().showLocalRoomIn(entity);
                }
                // The car plays only when the room state's id differs from the local user id and a
                // limo is present; its display fields are then filled from the local user before
                // it is queued.
                if (roomStateInfo.getId() != PreferenceManager.getInstance().getUserId() && roomStateInfo.getLimo() != null) {
                    RoomDriveCar roomDriveCar = roomStateInfo.getLimo();//自定义座驾car 和系统里的座驾为统一类
                    roomDriveCar.setAvatar(avatar);
                    roomDriveCar.setNickname(PreferenceManager.getInstance().getUserNickName());
                    roomDriveCar.setWealth_level(wealth_level);
                    if (vip_data != null) {
                        roomDriveCar.setVip_data(vip_data);
                    }
                    if (ward_data != null) {
                        roomDriveCar.setWard_data(ward_data);
                    }
                    if (refreshUser != null) {
                        PetData petData = refreshUser.getPet_data();
                        if (petData != null) {
                            // The pet's effect picture overrides whatever effect picture the car
                            // carried.
                            roomDriveCar.setEffect_pic(petData.getEffect_pic());
                        }
                    }
                    showUserCarIn(roomDriveCar);
                }
                // The banner appears in voice-controller rooms or when room_show_in is 1. For room
                // type "voice" it always shows; otherwise only when the car has no Android
                // animation, so a video room with room_show_in 1 and a non-empty animation_android
                // gets the car and no banner.
                if (RoomController.getInstance().isVoice() || entity.getRoom_show_in() == 1) {
                    Log.w("showLocalRoomIn", "showLocalRoomIn: showUserIn");
                    if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                        showUserIn(entity.getAvatar(), entity.getWealth_level(),
                                entity.getSenderName(), entity.getNoble_level(), entity.getEffect_pic(), entity.getWard_data(), entity.getVip_data());
                    } else if (roomStateInfo.getLimo() == null || roomStateInfo.getLimo().getAnimation_android() == null || roomStateInfo.getLimo().getAnimation_android().isEmpty()) {
                        showUserIn(entity.getAvatar(), entity.getWealth_level(),
                                entity.getSenderName(), entity.getNoble_level(), entity.getEffect_pic(), entity.getWard_data(), entity.getVip_data());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure above, such as a null field or a cast error, is only printed, and
            // whatever display steps had not run yet are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Despite the name this sets the message container's bottom padding; a value of 0 also asks
     * the message list to hide its input window, which binds the list if needed.
     */
    public void setMessageListBottomMargin(int bottomMargin) {
        getMsgView().setPadding(0, 0, 0, bottomMargin);
        if (bottomMargin == 0) {
            getRoomMessageList().hideInputWindow();
        }
    }

    /**
     * Skipped when the entry container is missing from the layout; otherwise the container
     * receives every value unchanged.
     */
    public void showUserIn(String avatar, int wealth_level, String
            nickName, String nobleLevel, String effect_pic, Ward_data ward_data, Vip_data vip_data) {
        Log.w("showUserIn", "showUserIn: addUserInfo");
        if (getRoomUserInContainerView() != null) {
            getRoomUserInContainerView().addUserInfo(avatar, wealth_level, nickName, nobleLevel, effect_pic, ward_data, vip_data);
        }
    }

    /**
     * Both a missing car view and a null car are ignored silently.
     */
    public void showUserCarIn(RoomDriveCar roomDriveCar) {
        if (getmDriveCar() == null || roomDriveCar == null) {
            return;
        }
        getmDriveCar().addDriveCarView(roomDriveCar);
    }

    /**
     * The shorter overloads fill in defaults and end in the seven- or eight-argument versions:
     * anchor null, showShieldAudio false, from "" and popListener null.
     */
    public void showUserInfoPopWindow(String userid, String nick_name, String
            avator) {
        showUserInfoPopWindow(userid, nick_name, avator, false);
    }

    /**
     * Routes to the eight-argument form, the only path that forwards a caller's gameToy.
     */
    public void showUserInfoPopWindow(String userid, String nick_name, String
            avator, UserInfoPopListener popListener, int gameToy) {
        showUserInfoPopWindow(userid, nick_name, avator, null, false, "", popListener, gameToy);
    }

    public void showUserInfoPopWindow(String userid, String nick_name, String
            avator, UserInfoPopListener popListener) {
        showUserInfoPopWindow(userid, nick_name, avator, null, false, "", popListener);
    }

    public void showUserInfoPopWindow(String userid, String nick_name, String
            avator, boolean showShieldAudio, UserInfoPopListener popListener, int gameToy) {
        showUserInfoPopWindow(userid, nick_name, avator, null, showShieldAudio, "", popListener, gameToy);
    }

    public void showUserInfoPopWindow(String userid, String nick_name, String
            avator, boolean showShieldAudio, UserInfoPopListener popListener) {
        showUserInfoPopWindow(userid, nick_name, avator, null, showShieldAudio, "", popListener);
    }

    public void showUserInfoPopWindow(String userid, String nick_name, String
            avator, boolean showShieldAudio) {
        showUserInfoPopWindow(userid, nick_name, avator, null, showShieldAudio, "");
    }


    public void showUserInfoPopWindow(String userid, String nick_name, String
            avator, boolean showShieldAudio, String from) {
        showUserInfoPopWindow(userid, nick_name, avator, null, showShieldAudio, from);
    }

    public void showUserInfoPopWindow(String userid, String nick_name, String
            avator, View anchor) {
        showUserInfoPopWindow(userid, nick_name, avator, anchor, false, "");
    }

    /**
     * Closes the text input first, then builds a fresh card on the Activity's decor view each
     * call; the card receives -1 as its gameToy argument, and the listener is attached after show.
     */
    public void showUserInfoPopWindow(String userid, String nick_name, String
            avator, View anchor, boolean showShieldAudio, String from, UserInfoPopListener popListener) {
        hideInputWindow();
        userInfoPopwindow = new UserInfoPopwindow(aRoomPresenter.getActivity(), aRoomPresenter.getActivity().getWindow().getDecorView());
        userInfoPopwindow.setOnMenuClickListener(new UserInfoPopwindow.OnMenuClickListener() {
            @Override
            public void showGiftView(String userid, String nickname, String photo) {
                // userid must be a decimal number string, since Long.valueOf parses it before the
                // gift picker opens for that user.
                aRoomPresenter.getWidgetsHelper().showGiftView(Long.valueOf(userid), nickname, photo);
            }

            @Override
            public void onShowInputWindow(String userid, String nickname, String avator) {
                // Reply requests go through the presenter's widgets helper, which binds the
                // message list if it is not bound yet.
                aRoomPresenter.getWidgetsHelper().getRoomMessageList().showInputWindow(userid, nickname, avator);
            }
        });
        userInfoPopwindow.show(userid, nick_name, avator, RoomController.getInstance().getRoomManager().getRoomId(), anchor, showShieldAudio, from, -1);
        userInfoPopwindow.setPopListener(popListener);

    }

    /**
     * Same flow as the seven-argument form, except that the caller's gameToy is passed to show
     * instead of -1.
     */
    public void showUserInfoPopWindow(String userid, String nick_name, String
            avator, View anchor, boolean showShieldAudio, String from, UserInfoPopListener popListener, int gameToy) {
        hideInputWindow();
        userInfoPopwindow = new UserInfoPopwindow(aRoomPresenter.getActivity(), aRoomPresenter.getActivity().getWindow().getDecorView());
        userInfoPopwindow.setOnMenuClickListener(new UserInfoPopwindow.OnMenuClickListener() {
            @Override
            public void showGiftView(String userid, String nickname, String photo) {

                aRoomPresenter.getWidgetsHelper().showGiftView(Long.valueOf(userid), nickname, photo);

            }

            @Override
            public void onShowInputWindow(String userid, String nickname, String avator) {
                aRoomPresenter.getWidgetsHelper().getRoomMessageList().showInputWindow(userid, nickname, avator);
            }
        });
        userInfoPopwindow.show(userid, nick_name, avator, RoomController.getInstance().getRoomManager().getRoomId(), anchor, showShieldAudio, from, gameToy);
        userInfoPopwindow.setPopListener(popListener);

    }


    public void showUserInfoPopWindow(String userid, String nick_name, String
            avator, View anchor, boolean showShieldAudio, String from) {
        // Passes a null listener, so the card is shown without a pop listener.
        showUserInfoPopWindow(userid, nick_name, avator, anchor, showShieldAudio, from, null);

    }

    /**
     * 关闭用户信息弹窗
     */
    public void hideUserInfoPopWindow() {
        // Only the last card created is dismissed; earlier ones are no longer referenced.
        if (userInfoPopwindow != null) {
            userInfoPopwindow.dismiss();
        }
    }


    /**
     * Empty here, so horn messages are dropped unless a subclass overrides this.
     */
    public void showHorn(RoomHornEntity hornEntity) {

    }

    /**
     * Empty here; a subclass can set up the horn banner from the room state.
     */
    public void initHornView(RoomStateInfo roomStateInfo) {

    }


    /**
     * Closes the text input and reuses one full-screen focusable popup, updating only its text on
     * later calls; the empty BitmapDrawable gives the popup a background.
     */
    public void showAlert(String content) {
        hideInputWindow();
        if (roomAlertPop == null) {
            View view = LayoutInflater.from(aRoomPresenter.getActivity()).inflate(R.layout.room_alert_pop_layout, null);
            roomAlertPop = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
            roomAlertPop.setFocusable(true);
            roomAlertPop.setBackgroundDrawable(new BitmapDrawable());
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            // One listener serves both the full-screen root and the OK button, so a tap anywhere
            // closes the alert unless the Activity is finishing.
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (roomAlertPop != null && roomAlertPop.isShowing()) {
                        if (!(aRoomPresenter.getActivity().isFinishing())) {
                            roomAlertPop.dismiss();
                        }
                    }
                }
            };
            view.findViewById(R.id.root).setOnClickListener(listener);
            view.findViewById(R.id.tv_ok).setOnClickListener(listener);
        }
        tv_content.setText(content);
        // When the Activity is finishing the text is still updated but the popup is not shown.
        if (!(aRoomPresenter.getActivity().isFinishing())) {
            roomAlertPop.showAtLocation(aRoomPresenter.getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Visibility decides the toggle: a visible dialog is dismissed, otherwise it is shown under
     * the tag "MotionDialogFragment" through the Activity's support fragment manager, which
     * requires an AppCompatActivity.
     */
    public void toggleMotionView() {
        if (getMotionDialogFragment() != null) {
            if (getMotionDialogFragment().isVisible()) {
                getMotionDialogFragment().dismiss();
            } else {
                getMotionDialogFragment().show(((AppCompatActivity) aRoomPresenter.getActivity()).getSupportFragmentManager(), "MotionDialogFragment");
            }
        }
    }

    /**
     * Uses isAdded rather than isVisible, so a dialog that is attached but not visible is still
     * dismissed.
     */
    public void hideMotionView() {
        if (getMotionDialogFragment() != null && getMotionDialogFragment().isAdded()) {
            getMotionDialogFragment().dismiss();
        }
    }

    /**
     * Only opens the picker, with user id 0 and empty name and avatar; it never closes it.
     */
    public void toggleGiftView(){
        showGiftView(0,"","");
    }

    //展示礼物柜view
    public void showGiftView(long userid,String nickname,String avator) {
        // Does nothing unless the Activity is a BaseRoomActivity; the picker must have been
        // created by initViews.
        if (aRoomPresenter.getActivity() instanceof BaseRoomActivity) {
            getGiftPickerDialogFragment().show((((BaseRoomActivity) aRoomPresenter.getActivity()).getSupportFragmentManager()), "", userid, nickname,avator);
        }
    }

    //显示礼物柜view后会挤压消息列表
    public void giftViewSlideShow() {

        // The padding moves the list up by 260dp at once; the animation then starts it 260dp
        // lower, back where it was, and slides it to 0, so the list glides up over 500ms after a
        // 100ms delay instead of jumping.
        setMessageListBottomMargin(OtherUtils.dpToPx(260));
        // 向上位移
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, OtherUtils.dpToPx(260),
                Animation.RELATIVE_TO_SELF, 0);

        ta.setDuration(500);
        // Keeps the end state, whose offset is 0, so the view does not snap when the animation
        // ends.
        ta.setFillAfter(true);
        ta.setStartOffset(100);
        getMsgView().startAnimation(ta);

    }

    //隐藏礼物柜后消息列表会布局不变
    public void giftViewSlideHide() {

        // Clearing the padding drops the list by 260dp and also hides the input window; the
        // animation starts it 260dp higher, where it was, and slides it down to rest over 200ms.
        setMessageListBottomMargin(OtherUtils.dpToPx(0));
        // 向下位移
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, -OtherUtils.dpToPx(260),
                Animation.RELATIVE_TO_SELF, 0);

        ta.setDuration(200);
        ta.setFillAfter(true);
        getMsgView().startAnimation(ta);
    }

    /**
     * Calls the fragment's own hideGiftDialog rather than dismissing it, and only while it is
     * attached.
     */
    public void hideGiftPickerView() {
        if (getGiftPickerDialogFragment().isAdded()) {
            getGiftPickerDialogFragment().hideGiftDialog();
        }
    }

    /**
     * Fully dismisses the picker, again only while it is attached.
     */
    public void dismissGiftPickerView(){
        if (getGiftPickerDialogFragment().isAdded()) {
            getGiftPickerDialogFragment().dismiss();
        }
    }

    /**
     * Returns true only when a showing dialog was actually dismissed, so callers can tell whether
     * the input consumed the action.
     */
    public boolean hideInputWindow() {
        if (getInputTextMsgDialog() != null && getInputTextMsgDialog().isShowing()) {
            getInputTextMsgDialog().dismiss();
            return true;
        }
        return false;
    }

    /**
     * Delays up to 100 take the first colour, 101 to 200 the second and anything higher the third;
     * 150 gives the second colour and the text "150ms". Nothing happens when the label was not
     * bound.
     */
    public void setNetWorkDelay(long delay) {
        if (mTvNetWorkDelay == null) {
            return;
        }
        int color;
        if (delay <= 100)
            color = Color.parseColor("#3fbe1c");
        else if (delay <= 200)
            color = Color.parseColor("#f4c033");
        else
            color = Color.parseColor("#f43333");
        mTvNetWorkDelay.setTextColor(color);
        mTvNetWorkDelay.setText(delay + "ms");
    }
}
