/*
 * Runs the one-to-one audio or video call screen. It shows the ringing or waiting state, joins the
 * call through the shared AVChatController singleton, checks the caller's balance before
 * answering, and switches the layout once the call is established. onCreate picks the starting
 * state from the helper's created_from value and host flag, then fires several Volley requests
 * whose listeners fill in prices, names, avatars and announcements as the answers arrive. Call
 * state lives in the helper and manager that AVChatController hands out, and the public
 * onCallEstablish moves the screen from connecting to talking. Two ViewLive views, handed to the
 * manager in initViewLive, are either shown full size or placed over two seat images by
 * selectorMode.
 */
package com.pelvonor.chat.modules.avchat.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.callback.IZegoLoginCompletionCallback;
import com.torvalia.roomlibrary.entity.ZegoStreamInfo;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.benqu.demo.wutasdk.WTBeautyController;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.GiftHolderHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.ButtonView;
import com.pelvonor.chat.customview.CountryView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video_chat_ann;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.chat.modules.avchat.GiftEffectDialog;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.manager.AVChatHelper;
import com.pelvonor.chat.modules.avchat.manager.AVChatManager;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatPrivateLetterFragment;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatResembleLiveRoomFragment;
import com.pelvonor.chat.modules.avchat.widgets.ToggleListener;
import com.pelvonor.chat.modules.avchat.widgets.ToggleState;
import com.pelvonor.chat.modules.avchat.widgets.ToggleView;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomMessageBoxFragment;
import com.pelvonor.chat.modules.firstrecharge.FirstRechargeHelper;
import com.pelvonor.chat.modules.protect.WardActivity;
import com.pelvonor.chat.modules.room.floating.DatingFloatingService;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.RobToChatDialogHelper;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.utils.WealthUtil;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.customview.FiveHeartDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AVChatActivity extends BaseActivity implements View.OnClickListener, ToggleListener {

    /**
     * topRoot holds the in-call header (timer, per-minute text, notice), middleRoot the ringing
     * controls and price line, and bottomRoot the video controls.
     */
    private View topRoot, bottomRoot, middleRoot;
    /**
     * Screen-relative bottom of topRoot, measured by setTopRoot; it stays 0 until a call sees a
     * non-zero rect.
     */
    private double topRootHeight;
    private CheckBox mode_selector;
    /**
     * Set at the end of initViews, so a second call returns at once instead of binding the
     * listeners twice.
     */
    private boolean init;
    /**
     * Filled by getCoinsPerMinute with either the host id or the identifier, depending on call
     * direction and the genders involved.
     */
    private String custom_id;
    private Chronometer chronometer;
    private ToggleView switchCameraToggle, muteToggle, videoSpeakerToggle, speakerToggle, muteVoiceToggle;
    private ImageView hangUpImg, speed_switch_audio_loudspeaker, speed_switch_video_loudspeaker, avchat_voice_mute, avchat_audio_mute;
    /**
     * Lets enableToggle enable the five toggles once. The start-up branches or the login callback
     * set it true, and enableToggle clears it after enabling.
     */
    private boolean shouldEnableToggle;
    /**
     * Full wake lock acquired in onResume and released in onPause, so the screen is held on only
     * while the call screen is in front.
     */
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager mKeyguardManager;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private boolean isInRoom = false;
    private FiveHeartDialog fiveHeartDialog;
    /**
     * Relation score copied from the partner's profile in showInfo.
     */
    private int current_heart;
    /**
     * avatar and nickname start empty, so equalsIgnoreCase and the ward screen get a non-null
     * value before showInfo answers.
     */
    private String avatar="" ;
    private String nickname="";
    private TextView coins_per_minute_calling;
    private TextView coinsPerMinuteTV;
    private FirstRechargeHelper firstRechargeHelper;
    private View mute_speaker_hangup;
    /**
     * Balance from initData, stored by setCoin.
     */
    private long has_coins;
    /**
     * Becomes true once showInfo has parsed a price response. Every visibility choice for the
     * price and timer lines checks it, so those lines stay hidden when that request fails.
     */
    private boolean isShowMoney;
    /**
     * True only when initData received an announcement; setTime shows ll_notice only for video
     * calls with this set.
     */
    private boolean isShowNotice;
    private ImageView iv_left_seat, iv_right_seat;
    private View iv_nvjiabin, iv_nanjiabin, count_down_layout;
    private TextView avchat_invited_tv;
    private TextView ll_notice;
    private BeautyDialogFragment beautyDialogFragment;
    private ViewLive vl_big_view, vl_view;
    private CountryView country_view;

    /**
     * Copied from MyApplication when the activity is constructed; onCreate reads it to decide
     * whether to start the beauty engine.
     */
    private boolean wtEnabled = MyApplication.wtEnabled;

    /**
     * Gift popup, created on first use by showLocalMsg and reused afterwards.
     */
    private PopupWindow msgPop;
    private int mGitNumber;
    private SimpleDraweeView sdv_left, sdv_right;
    private View blind_date_bg_layout;
    /**
     * Screen width in pixels, read in initViews before fixSeat and modeTwoWindow use it.
     */
    private int screenWidth;
    private RoomMessageBoxFragment avChatMessageBoxFragment;
    private AVChatPrivateLetterFragment avChatPrivateLetterFragment;
    private AVChatResembleLiveRoomFragment avChatResembleLiveRoomFragment;

    /**
     * Tag set on the Volley requests of initData, showInfo and hasCoin.
     */
    private static final String TAG = AVChatActivity.class.getSimpleName();

    /**
     * Builds the screen in a fixed order: window flags, gift callback, beauty engine, views, live
     * views, call join, initial layout, lock handling, data requests and finally the fragment.
     * initViewLive and the start-up branches below read views that initViews binds, so initViews
     * must come first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so anything the base class reads during its own onCreate
        // already sees the call permissions.
        permissionManifest = AVChatController.permissionManifest;
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(Color.BLACK);
        forbiddenScreenCapture();
        setSwipeBackEnable(false);
        hideStatusBar();
        setContentView(R.layout.activity_av_chat);
        RobToChatDialogHelper.getInstance().clearVideoMatches();
        getAvChatHelper().setActivity(this);
        // Remembers whether speed dating was running in its floating window; finish writes this
        // back when it reopens SpeedDatingActivity.
        mIsFromFloating = MyApplication.getInstance().mIsSpeedDatingFloatWindow;
        // The speed dating floating window service is stopped while the call screen is up.
        stopService(new Intent(this, DatingFloatingService.class));
        // Gift messages arrive through this callback. The payload is parsed twice: once as the
        // gift, and once for this user's own coin_log entry, keyed by the user id as a string.
        AVChatController.getInstance().setAVChatCallBack(new AVChatController.AVChatCallBack() {
            @Override
            public void onNewMessageByGift(JSONObject json) {
                try {
                    GiftList.GiftItem giftItem = JSON.parseObject(json.toString(), GiftList.GiftItem.class);
                    // When coin_log has no entry for this user id, getJSONObject throws
                    // JSONException and the catch below prints it, so nothing is shown for that
                    // gift.
                    Coin_log coin_log = JSON.parseObject(json.getJSONObject("coin_log").getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId())).toString(), Coin_log.class);
                    // A gift with an effect picture plays its animation dialog; a gift without one
                    // gets the smaller popup showing the amount credited.
                    if (!TextUtils.isEmpty(giftItem.getEffect_pic())) {
                        new GiftEffectDialog(AVChatActivity.this).setData(giftItem).show();
                    } else {
                        showLocalMsg(giftItem.getName(), giftItem.getFilename(), String.valueOf(coin_log.getMoney()), String.valueOf(coin_log.getCoins()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The beauty controller is created and stored in the helper before the views exist, so it
        // is already there when initViewLive hands the live views to the manager.
        if (wtEnabled) {
            WTBeautyApiManager.start(this);
            initWTBeauty();
        }
        initViews();
        initViewLive();

        doBusiness();

        // Calls that did not come from dating or video match go through a ringing phase first.
        // Those two sources skip it and go straight to the connected layout.
        if (!CreateInType.DATING.getValue().equals(getAvChatHelper().getCreated_from()) && !CreateInType.VIDEO_MATCH.getValue().equals(getAvChatHelper().getCreated_from())) {
            // The caller hears the connecting tone and sees a waiting text. setCancel(true) hides
            // ll_receive, which makes the refuse button cancel the outgoing call instead of
            // refusing it.
            if (getAvChatHelper().isHost()) {
                showInfo(true);

                setRefuseReceive(true);
                setCancel(true);
                shouldEnableToggle = true;
                setTopRoot(false);
                setMiddleRoot(true);
                setBottomRoot(false);
                // The tone plays on the music stream rather than the ringer stream.
                AVChatSoundPlayer.instance().setStreamType(AudioManager.STREAM_MUSIC);
                AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.CONNECTING);

                setAvChatInvited(true, getResources().getString(R.string.avchat_iswaiting_recieve));
            } else {
                showInfo(false);
                setRefuseReceive(true);
                shouldEnableToggle = true;
                setTopRoot(false);

                setMiddleRoot(true);
                setBottomRoot(false);
                AVChatSoundPlayer.instance().setStreamType(AudioManager.STREAM_MUSIC);
                AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);

                setAvChatInvited(true, getAvChatHelper().isVideo() ? getResources().getString(R.string.avchat_invited_vedio_recieve) : getResources().getString(R.string.avchat_invited_audio_recieve));
            }
        } else {
            // Only the host enables toggles here; for a dating callee the flag is set by the login
            // callback in doBusiness.
            if (getAvChatHelper().isHost()) {
                shouldEnableToggle = true;
                showInfo(true);
                showConnection();
            } else {
                showInfo(false);
                showConnection();
            }
        }

        //锁屏调用
        mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Keyguard lock and wake lock are created here but only engaged in onResume and given back
        // in onPause.
        mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps screen and keyboard on, ACQUIRE_CAUSES_WAKEUP turns the screen on
        // when acquired, and ON_AFTER_RELEASE keeps it lit briefly after release.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");

        // initData runs after initViewLive because its response writes into country_view.
        initData();

        GiftHolderHelper.getInstance().initGiftData();

        // Both message panels are created up front but attached only when showMessageBoxView,
        // hideMessageBoxView or toggleRoomMessageView runs.
        avChatMessageBoxFragment = new RoomMessageBoxFragment();
        avChatPrivateLetterFragment = new AVChatPrivateLetterFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The live-room overlay fragment is added at once; onCallEstablish later shows its
        // container and starts its chronometer.
        avChatResembleLiveRoomFragment = new AVChatResembleLiveRoomFragment();
        ft.add(com.fy.tablayout.R.id.container, avChatResembleLiveRoomFragment, "AVChatResembleLiveRoomFragment");
        ft.commit();
    }

    /**
     * Joins the call channel according to role and origin. The host always joins. A dating callee
     * joins and then answers once login completes. A callee from a room only marks isInRoom. A
     * callee with an empty created_from joins without answering. Any other origin does nothing
     * here, and acceptCall then joins only when RoomController reports an open room.
     */
    public void doBusiness() {
        if (getAvChatHelper().isHost()) {
            getAvChatManager().doBusiness();
        } else {
            if (CreateInType.DATING.getValue().equals(getAvChatHelper().getCreated_from())) {
                getAvChatManager().doBusiness(new IZegoLoginCompletionCallback() {
                    @Override
                    public void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList) {
                        shouldEnableToggle = true;
                        doReceive();
                    }
                });
            } else if ("room".equalsIgnoreCase(getAvChatHelper().getCreated_from())) {
                isInRoom = true;
            } else if (("").equals(getAvChatHelper().getCreated_from())) {
                getAvChatManager().doBusiness();
            }
        }
    }

    /**
     * The keyguard is dismissed and the wake lock taken each time the screen returns. The manager
     * is resumed only after a real onStop, not after a plain pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mKeyguardLock.disableKeyguard();
        wakeLock.acquire();
        // isStop is set in onStop and cleared here, so a pause that never reached onStop does not
        // resume the manager.
        if (isStop)
            getAvChatManager().onResume();
        isStop = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the acquire in onResume; the keyguard is re-enabled in the same pair.
        if (wakeLock != null)
            wakeLock.release();
        mKeyguardLock.reenableKeyguard();
    }

    private boolean isStop = false;

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    /**
     * Both accessors read from the controller on every call, so they follow any helper or manager
     * the controller currently holds.
     */
    public AVChatHelper getAvChatHelper() {
        return AVChatController.getInstance().getAvChatHelper();
    }

    public AVChatManager getAvChatManager() {
        return AVChatController.getInstance().getAvChatManager();
    }

    /**
     * The two live views are fixed in place and handed to the manager; vl_view is marked as the
     * small view.
     */
    private void initViewLive() {
        country_view = findViewById(R.id.country_view);
        vl_big_view = findViewById(R.id.vl_big_view);
        vl_big_view.setCanMove(false);
        vl_view = findViewById(R.id.vl_view);
        vl_view.setCanMove(false);
        vl_view.setBigView(false);
        getAvChatManager().initViews(this, vl_big_view, vl_view);
    }

    /**
     * Binds every view and listener once. isVideo chooses the audio or video variant of the
     * loading header, and the same three fields point at whichever variant is shown.
     */
    private void initViews() {
        if (init) return;

        screenWidth = OtherUtils.getScreenWidth(this);

        speed_loading_vedio_ll = findViewById(R.id.speed_loading_video_layout);
        speed_loading_audio_layout = findViewById(R.id.speed_loading_audio_layout);
        // Both loading headers get top padding equal to the status bar height, so their content
        // starts below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            speed_loading_vedio_ll.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            speed_loading_audio_layout.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
        }
        if (getAvChatHelper().isVideo()) {
            speed_loading_avator = (SimpleDraweeView) findViewById(R.id.speed_loading_avator);
            speed_loading_name = (TextView) findViewById(R.id.speed_loading_name);
            speed_loading_fav = (ButtonView) findViewById(R.id.speed_loading_fav);
            speed_loading_vedio_ll.setVisibility(View.VISIBLE);
        } else {
            speed_loading_avator = (SimpleDraweeView) findViewById(R.id.speed_loading_audio_avator);
            speed_loading_name = (TextView) findViewById(R.id.speed_loading_audio_name);
            speed_loading_fav = (ButtonView) findViewById(R.id.speed_loading_audio_fav);
            speed_loading_audio_layout.setVisibility(View.VISIBLE);
        }
        speed_loading_bg = (SimpleDraweeView) findViewById(R.id.speed_loading_bg);

        topRoot = findViewById(R.id.avchat_video_top_control);
        chronometer = (Chronometer) topRoot.findViewById(R.id.avchat_video_time);
        coins_per_minute_calling = topRoot.findViewById(R.id.avchat_coins_per_minute_calling);
        ll_notice = topRoot.findViewById(R.id.ll_notice);
        middleRoot = findViewById(R.id.avchat_video_middle_control);
        coinsPerMinuteTV = middleRoot.findViewById(R.id.avchat_video_coins_per_minute);

        refuse_receive = middleRoot.findViewById(R.id.avchat_video_refuse_receive);
        avchat_invited_tv = (TextView) middleRoot.findViewById(R.id.avchat_invited_tv);
        refuseTV = refuse_receive.findViewById(R.id.refuse);
        receiveTV = refuse_receive.findViewById(R.id.receive);
        ll_receive = (LinearLayout) middleRoot.findViewById(R.id.ll_receive);
        receiveTV.setOnClickListener(new NoDoubleClickListener(1 * 1000) {
            @Override
            public void onNoDoubleClick(View v) {
                acceptCall();
            }
        });

        bottomRoot = findViewById(R.id.avchat_video_bottom_control);
        ImageView switch_camera = (ImageView) bottomRoot.findViewById(R.id.avchat_switch_camera);
        // Camera switching is hidden for users whose stored gender is 1.
        switch_camera.setVisibility(PreferenceManager.getInstance().getUserGender() == 1 ? View.GONE : View.VISIBLE);
        ImageView video_speaker = (ImageView) bottomRoot.findViewById(R.id.speed_switch_video_loudspeaker);
        speed_switch_video_loudspeaker = video_speaker;
        // Each ToggleView starts disabled and reports back to this activity through toggleOn and
        // toggleOff, which route into onClick; enableToggle turns them on later.
        videoSpeakerToggle = new ToggleView(video_speaker, ToggleState.DISABLE, this);
        avchat_voice_mute = (ImageView) bottomRoot.findViewById(R.id.avchat_video_mute);

        switchCameraToggle = new ToggleView(switch_camera, ToggleState.DISABLE, this);
        muteToggle = new ToggleView(avchat_voice_mute, ToggleState.DISABLE, this);

        hangUpImg = (ImageView) bottomRoot.findViewById(R.id.avchat_video_logout);

        mute_speaker_hangup = findViewById(R.id.avchat_audio_mute_speaker_huangup);
        avchat_audio_mute = (ImageView) mute_speaker_hangup.findViewById(R.id.avchat_switch_audio_mute);
        muteVoiceToggle = new ToggleView(avchat_audio_mute, ToggleState.DISABLE, this);

        ImageView speaker = (ImageView) mute_speaker_hangup.findViewById(R.id.speed_switch_audio_loudspeaker);
        speed_switch_audio_loudspeaker = speaker;
        speakerToggle = new ToggleView(speaker, ToggleState.DISABLE, this);

        // Hang-up, refuse, favourite, beauty and ward buttons are plain click listeners handled in
        // onClick; mute and speaker reach onClick through their ToggleViews.
        hangup = mute_speaker_hangup.findViewById(R.id.avchat_switch_audio_logout);
        hangup.setOnClickListener(this);
        refuseTV.setOnClickListener(this);
        hangUpImg.setOnClickListener(this);
        speed_loading_fav.setOnClickListener(this);
        bottomRoot.findViewById(R.id.speed_dating_meiyan).setOnClickListener(this);
        findViewById(R.id.avchat_switch_protect).setOnClickListener(this);
        findViewById(R.id.avchat_switch_audio_protect).setOnClickListener(this);

        ImageView firstRechargeGift = (ImageView) findViewById(R.id.firstRechargeGift);
        ImageView firstRechargeGiftClose = (ImageView) findViewById(R.id.firstRechargeGiftClose);

        // Only users with stored gender 1 get the first-recharge gift entry; for everyone else
        // both of its views are hidden.
        if (PreferenceManager.getInstance().getUserGender() == 1) {
            firstRechargeHelper = new FirstRechargeHelper();
            firstRechargeHelper.setView(this, firstRechargeGift, firstRechargeGiftClose);
            firstRechargeHelper.initData();
        } else {
            firstRechargeGift.setVisibility(View.GONE);
            firstRechargeGiftClose.setVisibility(View.GONE);
        }

        blind_date_bg_layout = findViewById(R.id.blind_date_bg_layout);
        iv_left_seat = (ImageView) findViewById(R.id.iv_left_seat);
        iv_right_seat = (ImageView) findViewById(R.id.iv_right_seat);
        mode_selector = (CheckBox) findViewById(R.id.mode_selector);
        // Checked selects mode 1 (the two-seat layout) and unchecked selects mode 0 (full screen).
        mode_selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectorMode(isChecked ? 1 : 0);
            }
        });
        count_down_layout = findViewById(R.id.count_down_layout);
        iv_nvjiabin = findViewById(R.id.iv_nvjiabin);
        iv_nanjiabin = findViewById(R.id.iv_nanjiabin);
        sdv_left = (SimpleDraweeView) findViewById(R.id.sdv_left);
        // Both seat views show a default picture until showUrlBlur loads the partner's blurred
        // avatar into one of them.
        sdv_left.setImageResource(R.drawable.speed_dating_default);
        sdv_right = (SimpleDraweeView) findViewById(R.id.sdv_right);
        sdv_right.setImageResource(R.drawable.speed_dating_default);

        // The seats can only be sized after screenWidth has been read above.
        fixSeat();

        init = true;
    }

    /**
     * Sizes both seats as half the screen minus 9 dp wide, with height a fixed multiple of the
     * width. For example, an itemWidth of 500 px gives a height of 877 px, since the int cast
     * truncates the float product 877.19. The seat image and the drawee view inside it get the
     * same size, so the avatar covers the same area as the seat.
     */
    private void fixSeat() {
        int itemWidth = (screenWidth / 2) - OtherUtils.dpToPx(9);
        int itemHeight = (int) (itemWidth * 1.754386f);
        //左侧的座位
        ConstraintLayout.LayoutParams lefts = (ConstraintLayout.LayoutParams) iv_left_seat.getLayoutParams();
        lefts.width = itemWidth;
        lefts.height = itemHeight;
        iv_left_seat.setLayoutParams(lefts);
        FrameLayout.LayoutParams lefts1 = (FrameLayout.LayoutParams) sdv_left.getLayoutParams();
        lefts1.width = itemWidth;
        lefts1.height = itemHeight;
        sdv_left.setLayoutParams(lefts1);

        //右侧的座位
        ConstraintLayout.LayoutParams rights = (ConstraintLayout.LayoutParams) iv_right_seat.getLayoutParams();
        rights.width = itemWidth;
        rights.height = itemHeight;
        iv_right_seat.setLayoutParams(rights);
        FrameLayout.LayoutParams rights1 = (FrameLayout.LayoutParams) sdv_right.getLayoutParams();
        rights1.width = itemWidth;
        rights1.height = itemHeight;
        sdv_right.setLayoutParams(rights1);
    }

    /**
     * Public hooks that hide the seat placeholders; the null check covers calls that arrive before
     * initViews has bound them.
     */
    public void hideLoadingAnimLeft() {
        if (sdv_left != null) sdv_left.setVisibility(View.GONE);
    }

    public void hideLoadingAnimRight() {
        if (sdv_right != null) sdv_right.setVisibility(View.GONE);
    }

    /**
     * Fetches this user's country, balance and the video chat announcement. The requested fields
     * are joined by pipes, and the code parameter selects the announcement.
     */
    private void initData() {
        String url = ApiUtils.getApiUserInfo("country_code|country_flag|coins|ann&code=video_chat_ann");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Parsing continues only when showErrorCode returns false. Any exception, such
                    // as a bad coins value, is printed and leaves the country view and the notice
                    // unchanged.
                    if (!MySingleton.showErrorCode(AVChatActivity.this, response)) {
                        Video_chat_ann video_chat_ann = JSON.parseObject(response.toString(), Video_chat_ann.class);
                        setCoin(Long.valueOf(video_chat_ann.getCoins()));
                        String countryCode = response.optString("country_code");
                        String countryFlag = response.optString("country_flag");
                        country_view.setData(countryCode, countryFlag);

                        final Video_chat_ann.AnnBean ann = video_chat_ann.getAnn();
                        // Without an announcement, isShowNotice stays false and ll_notice is never
                        // shown.
                        if (ann != null) {
                            ll_notice.setText(ann.getContent());
                            isShowNotice = true;
                            ll_notice.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only link-type announcements react to taps; they open
                                    // type_id as the page address in the in-app web view.
                                    if ("link".equalsIgnoreCase(ann.getType())) {
                                        MyWebView.getInstance().setTitle(ann.getTitle()).setUrl(ann.getType_id()).show(AVChatActivity.this);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Request errors are ignored, so has_coins keeps its default of 0.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        request.setTag(TAG);
        // With Volley's DefaultRetryPolicy, the first timeout is 5 s and up to 3 retries follow.
        // Each retry adds the current timeout times 1.0, so the four attempts wait 5, 10, 20 and
        // 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public void setCoin(long coin) {
        has_coins = coin;
    }

    /**
     * Hides or shows the blurred background behind the video loading header; audio calls and an
     * unbound header are left alone.
     */
    public void avBgVisibility(int visibility) {
        if (getAvChatHelper().isVideo() && speed_loading_vedio_ll != null) {
            speed_loading_bg.setVisibility(visibility);
        }
    }

    /**
     * refuse_receive holds the refuse and receive buttons. ll_receive's visibility tells onClick
     * whether refuse means refusing an incoming call or cancelling an outgoing one.
     */
    private View refuse_receive, hangup, refuseTV, receiveTV;
    private LinearLayout ll_receive;
    /**
     * Counts failed balance checks in hasCoin. Only hasCoin changes it, by adding one, so five
     * failures over the screen's life end the retries.
     */
    private int receiveErrCount = 0;

    private void setRefuseReceive(boolean visible) {
        // INVISIBLE keeps the space reserved, unlike the GONE used in setAvChatInvited.
        refuse_receive.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

    }

    private void setAvChatInvited(boolean visible, String invitedText) {
        avchat_invited_tv.setVisibility(visible ? View.VISIBLE : View.GONE);
        avchat_invited_tv.setText(invitedText);

    }

    /**
     * true hides the receive row and false shows it; onClick's refuse case reads that visibility
     * to choose between refuse and cancel.
     */
    public void setCancel(boolean cancel) {
        if (cancel) {
            ll_receive.setVisibility(View.GONE);

        } else {
            ll_receive.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Besides toggling the header, records its screen bottom the first time the header yields a
     * non-zero rect. While bottom is still 0, for example when the header is gone or not yet laid
     * out, the measurement repeats on the next call.
     */
    private void setTopRoot(boolean visible) {
        topRoot.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (topRootHeight == 0) {
            Rect topRect = new Rect();
            topRoot.getGlobalVisibleRect(topRect);
            topRootHeight = topRect.bottom;
        }
    }

    private void setMiddleRoot(boolean visible) {
        middleRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * INVISIBLE keeps the bottom bar's space in the layout even while hidden.
     */
    private void setBottomRoot(boolean visible) {
        bottomRoot.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Read once in onCreate; finish writes it back to MyApplication before reopening speed dating.
     */
    private boolean mIsFromFloating = false;

    /**
     * Loads the partner's profile and call prices, then fills the loading header, price lines,
     * favourite button and blurred background. uid is the partner (the identifier for the host,
     * the host id otherwise), and answer is 0 for the caller and 1 for the callee. outcoming
     * selects the branch in getCoinsPerMinute. It runs at start-up and again when a user_relation
     * notice arrives.
     */
    public void showInfo(final boolean outcoming) {
        String created_from = getAvChatHelper().getExtraInfo();
        String find_api = "chat_noble_discount|video_bottom_text|relation_score|vip_data|video_chat_price|video_chat_money|voice_chat_price|voice_chat_money|roomid|is_fav|uid|nickname|avatar|gender|live_level|wealth_level|city|age|sign|room_enter_cover&uid=" + (getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()) + "&answer=" + (getAvChatHelper().isHost() ? 0 : 1);
        // The helper's extra info is sent as created_from only when it is non-empty.
        if (!TextUtils.isEmpty(created_from)) find_api += "&created_from=" + created_from;
        String url = ApiUtils.getApiUserInfo(find_api);

        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String video_bottom_text = response.optString("video_bottom_text");
                    long chat_price;
                    long chat_money;
                    // Video and audio calls read different price fields. getLong throws
                    // JSONException when a field is missing, which skips every update below.
                    if (getAvChatHelper().isVideo()) {
                        chat_price = (Long) response.getLong("video_chat_price");
                        chat_money = (Long) response.getLong("video_chat_money");
                    } else {
                        chat_price = (Long) response.getLong("voice_chat_price");
                        chat_money = (Long) response.getLong("voice_chat_money");
                    }

                    // The whole response is also parsed into user, which the favourite button and
                    // fav read later.
                    user = JSON.parseObject(response.toString(), User.class);
                    // A partner with gender 1 counts as a man. For any other partner, the blurred
                    // background is dropped once playback has succeeded, and only while the helper
                    // still holds an activity.
                    getAvChatHelper().setMan(user.getGender() == 1);

                    if (!getAvChatHelper().isMan()) {
                        if (getAvChatManager().isPlaySucc() &&
                                getAvChatHelper().getActivity() != null) {
                            ((AVChatActivity) getAvChatHelper().getActivity()).avBgVisibility(View.GONE);
                        }
                    }

                    current_heart = user.getRelation_score();

                    int userGender = user.getGender();
                    // A partner id of -1 gives empty text. A partner id that is not a number
                    // throws NumberFormatException, which is caught below, so the price lines stay
                    // unchanged.
                    Spanned coins_per_minute = Integer.parseInt(getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()) == -1 ? Html.fromHtml("") : getCoinsPerMinute(chat_price, chat_money, outcoming, userGender, video_bottom_text);

                    // Set before the price line is shown, so later visibility calls in
                    // showConnection, setSwitchVideoVoice and setTime can show it.
                    isShowMoney = true;
                    // formatWealth renders the spanned text with images 20 dp by 20 dp.
                    coinsPerMinuteTV.setText(WealthUtil.formatWealth(AVChatActivity.this, coins_per_minute, OtherUtils.dpToPx(20), OtherUtils.dpToPx(20)));

                    if (!(avatar.equalsIgnoreCase(user.getAvatar()))) {
                        avatar = user.getAvatar();
                    }
                    // The same text goes to the in-call rate line and to the live-room fragment.
                    coins_per_minute_calling.setText(coins_per_minute);
                    avChatResembleLiveRoomFragment.setPerMinuteCallingText(coins_per_minute);

                    // The follow button shows only while is_fav is 0; fav hides it after a
                    // successful follow.
                    speed_loading_fav.setVisibility(user.getIs_fav() == 0 ? View.VISIBLE : View.GONE);
                    nickname = user.getNickname();
                    speed_loading_name.setText(nickname);
                    // The blurred avatar uses 5 blur iterations with radius 10 and fills both the
                    // loading background and one seat.
                    showUrlBlur(OtherUtils.getFileUrl(user.getAvatar()), 5, 10);
                    speed_loading_avator.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setTag(TAG);
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Builds a pill-shaped fill from a hex colour string given without its hash. For example,
     * "ff3366" gives that colour with a 100 dp corner radius. A malformed string makes
     * Color.parseColor throw IllegalArgumentException.
     */
    private GradientDrawable getSelectedBg(String colorStr) {
        GradientDrawable selected_gd = new GradientDrawable();
        selected_gd.setCornerRadius(OtherUtils.dpToPx(100));
        selected_gd.setColor(Color.parseColor("#" + colorStr));
        return selected_gd;
    }

    private SimpleDraweeView speed_loading_bg, speed_loading_avator;
    private TextView speed_loading_name;
    private ButtonView speed_loading_fav;
    private View speed_loading_vedio_ll, speed_loading_audio_layout;

    /**
     * One ImageRequest with the box blur postprocessor is shared by two controllers: one for the
     * loading background, and one for the host's left seat or the callee's right seat.
     * setOldController lets Fresco reuse the existing controller. Any exception, such as a null
     * url reaching Uri.parse, is printed and leaves the images as they were.
     */
    public void showUrlBlur(String avatar, int iterations, int blurRadius) {
        try {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatar)).setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius)).build();
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setOldController(speed_loading_bg.getController()).setImageRequest(imageRequest).build();
            speed_loading_bg.setController(draweeController);
            if (getAvChatHelper().isHost()) {
                draweeController = Fresco.newDraweeControllerBuilder().setOldController(sdv_left.getController()).setImageRequest(imageRequest).build();

                sdv_left.setController(draweeController);
            } else {
                draweeController = Fresco.newDraweeControllerBuilder().setOldController(sdv_right.getController()).setImageRequest(imageRequest).build();
                sdv_right.setController(draweeController);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the returned text from video_bottom_text alone, rendered as HTML. The branches only
     * choose custom_id. For an outgoing call, gender 1 takes the host id; otherwise the identifier
     * is taken when the partner has gender 1, and the host id when not. For an incoming call,
     * gender 2 takes the host id; otherwise the host id is taken for a partner with gender 1, and
     * the identifier for any other partner.
     */
    private Spanned getCoinsPerMinute(long chat_price, long chat_money, boolean outcoming, int gender, String video_bottom_text) {
        Spanned coinsPerMinuteStr;
        if (outcoming) {//主动拨打
            if (PreferenceManager.getInstance().getUserGender() == 1) {//是男人
                custom_id = getAvChatHelper().getHostId();

            } else
                //是女人
                if (gender == 1) {
                    custom_id = getAvChatHelper().getIdentifier();

                } else {
                    custom_id = getAvChatHelper().getHostId();
                }
        } else {//被动拨打
            if (PreferenceManager.getInstance().getUserGender() == 2) {
                custom_id = getAvChatHelper().getHostId();

            } else
                //是男人
                if (gender == 1) {
                    custom_id = getAvChatHelper().getHostId();

                } else {
                    custom_id = getAvChatHelper().getIdentifier();
                }
        }
        coinsPerMinuteStr = Html.fromHtml(video_bottom_text);
        return coinsPerMinuteStr;
    }

    /**
     * Wraps three strings in font tags coloured white, pink-red and white, so Html.fromHtml
     * renders the middle part highlighted.
     */
    private String setText(String str, String coins_pre_min, String str2) {
        return "<font color='#ffffff'>" + str + "</font><font color='#fb396f'>" + coins_pre_min + "</font><font color='#ffffff'>" + str2 + "</font>";
    }

    /**
     * Accepting while a room is open first tears that room down. A floating room is logged out,
     * closed and its floating layer removed. A full-screen room is closed, its activity finished
     * and its reference cleared. The join, connected layout and balance check then run 200 ms
     * later on the main handler. Without an open room, the layout and balance check run at once
     * and nothing joins here.
     */
    private void acceptCall() {
        if (RoomController.getInstance().isInRoom()) {
            if (RoomController.getInstance().isNeedFloat()) {
                RoomController.getInstance().logoutBeforeRoom();
                RoomController.getInstance().setClose(true);
                FloatingLayer.getInstance(MyApplication.applicationContext).close();
                RoomController.getInstance().setNeedFloat(false);
            } else {
                RoomController.getInstance().getBaseRoomHelper().onClose();
                Activity roomActivity = RoomController.getInstance().getBaseRoomHelper().getActivity();
                if (roomActivity != null) {
                    roomActivity.finish();
                }
                RoomController.getInstance().getBaseRoomHelper().setActivity(null);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAvChatManager().doBusiness();
                    showConnection();
                    doReceive();
                }
            }, 200);
        } else {
            showConnection();
            doReceive();
        }
    }

    /**
     * Switches to the connecting layout. The ringing controls and invite text go away, and the
     * header shows with its timer, rate and notice hidden. Video shows the bottom bar; audio shows
     * the mute, speaker and hang-up row instead. The accept layout is hidden last.
     */
    private void showConnection() {
        if (getAvChatHelper().isVideo()) {
            setTopRoot(true);
            setRefuseReceive(false);
            setAvChatInvited(false, "");
            setMiddleRoot(true);
            setBottomRoot(true);
            setSwitchVideoVoice(false);
            chronometer.setVisibility(View.GONE);
            coins_per_minute_calling.setVisibility(View.GONE);
            ll_notice.setVisibility(View.GONE);
            coinsPerMinuteTV.setVisibility(isShowMoney ? View.VISIBLE : View.GONE);
        } else {
            setTopRoot(true);
            setRefuseReceive(false);
            setAvChatInvited(false, "");
            setMiddleRoot(true);
            setBottomRoot(false);
            setSwitchVideoVoice(true);
            chronometer.setVisibility(View.GONE);
            coins_per_minute_calling.setVisibility(View.GONE);
            ll_notice.setVisibility(View.GONE);
            coinsPerMinuteTV.setVisibility(isShowMoney ? View.VISIBLE : View.GONE);
        }
        // Stops the ring or connecting tone started in onCreate.
        AVChatSoundPlayer.instance().stop();

        findViewById(R.id.layout_accept).setVisibility(View.GONE);

    }

    /**
     * Only the callee checks the balance; on the caller's side the runnable is never posted.
     */
    private void doReceive() {
        if (!getAvChatHelper().isHost())
            handler.post(runnable);
    }

    /**
     * The per-minute line shows only for video and only after showInfo has loaded a price; audio
     * shows its own control row instead.
     */
    private void setSwitchVideoVoice(boolean audio) {
        if (isShowMoney) {
            coinsPerMinuteTV.setVisibility(audio ? View.GONE : View.VISIBLE);
        } else {
            coinsPerMinuteTV.setVisibility(View.GONE);
        }
        mute_speaker_hangup.setVisibility(audio ? View.VISIBLE : View.GONE);
    }

    /**
     * Created on the main thread together with the activity, so the runnables posted to it run on
     * the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Posted by doReceive and re-posted by hasCoin's error listener; onDestroy removes any pending
     * run.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            hasCoin();
        }
    };

    /**
     * Queries the partner's prices, coins and gender. Because doReceive only posts when this side
     * is not host, uid here is the host id and coins is the caller's balance. A callee with gender
     * 2 answers at once, and so does a gender-1 callee of a gender-1 caller. Otherwise the call is
     * answered only when coins reach the price; for example, coins 59 against price 60 opens the
     * recharge dialog.
     */
    private void hasCoin() {
        String url = ApiUtils.getApiUserInfo("video_chat_price|voice_chat_price|coins|gender&uid=" + (getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId()));
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The price compared against is chosen by call type, video or voice.
                    long video_chat_price = getAvChatHelper().isVideo() ? (Long) response.getLong("video_chat_price") : (Long) response.getLong("voice_chat_price");
                    User user = JSON.parseObject(response.toString(), User.class);
                    long coins = user.getCoins();

                    if (PreferenceManager.getInstance().getUserGender() == 2) {//女性直接接通
                        receive();
                    } else {
                        if ((PreferenceManager.getInstance().getUserGender() == 1) && (user.getGender() == 1)) {//都是男性接通
                            receive();
                        } else
                            //男性资金判断
                            if (coins >= video_chat_price) {
                                receive();
                            } else {
                                // Both the yes and dismiss actions of the recharge dialog refuse
                                // the call with the NO_COIN reason, so either choice refuses it.
                                OnekeyRechargeView.getInstance().setYesClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AVChatController.getInstance().chatRefuse(getAvChatHelper().getChatType(), getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId(), AVChatController.RefuseAction.NO_COIN.getValue());
                                    }
                                }).setDismissClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AVChatController.getInstance().chatRefuse(getAvChatHelper().getChatType(), getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId(), AVChatController.RefuseAction.NO_COIN.getValue());
                                    }
                                }).show(AVChatActivity.this, CreateInType.AVCHAT.getValue());
                            }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors 1 to 4 retry after 1 s. The fifth shows a network error toast and stops,
                // leaving the call unanswered.
                receiveErrCount++;
                if (receiveErrCount >= 5) {
                    ToastUtils.getInstance().showToast(getApplicationContext(), getString(R.string.net_error));
                } else {
                    handler.postDelayed(runnable, 1 * 1000);
                }
            }
        });
        request.setTag(TAG);
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Answers through the controller, passing the call type and the host id.
     */
    private void receive() {
        AVChatController.getInstance().acceptCall(getAvChatHelper().getChatType(), getAvChatHelper().getHostId());
    }

    /**
     * Moves the screen into the talking state: the tone stops, the speaker and mic turn on, the
     * toggles are enabled once and the timer starts. Video hides the ringing middle block and
     * shows the bottom bar. Audio keeps the middle block, hides refuse and receive, and shows its
     * control row and a toast. The live-room container is made visible and its chronometer
     * started.
     */
    public void onCallEstablish() {
        AVChatSoundPlayer.instance().stop();
        setAvChatInvited(false, "");

        getAvChatManager().enableSpeaker(true);

        if (getAvChatHelper().isVideo()) {
            enableToggle();
            setTime(true);
            setTopRoot(true);
            setMiddleRoot(false);
            setBottomRoot(true);
            setSwitchVideoVoice(false);
        } else {
            enableToggle();
            setTime(false);
            setTopRoot(true);
            setRefuseReceive(false);

            setMiddleRoot(true);
            setBottomRoot(false);
            setSwitchVideoVoice(true);
            ToastUtils.getInstance().showToast(this, getResources().getString(R.string.avchat_received));
        }
        getAvChatManager().enableMic(true);
        findViewById(R.id.layout_accept).setVisibility(View.GONE);
        findViewById(com.fy.tablayout.R.id.container).setVisibility(View.VISIBLE);
        if(avChatResembleLiveRoomFragment != null){
            avChatResembleLiveRoomFragment.startChronometer();
        }
    }

    /**
     * Enables all five toggles once. The flag is then cleared, so later calls do nothing until
     * something sets it again.
     */
    private void enableToggle() {
        if (shouldEnableToggle) {
            switchCameraToggle.enable();
            muteToggle.enable();
            muteVoiceToggle.enable();
            speakerToggle.enable();
            videoSpeakerToggle.enable();
            shouldEnableToggle = false;
        }
    }

    /**
     * Shows the timer and rate only when a price was loaded, and the notice only on video calls
     * with an announcement. The base is reset on each call, so the count restarts from zero, and
     * the tick listener replaces the default text with hh:mm:ss.
     */
    private void setTime(boolean video) {
        if (isShowMoney) {
            chronometer.setVisibility(View.VISIBLE);
            coins_per_minute_calling.setVisibility(View.VISIBLE);
            if (isShowNotice) {
                ll_notice.setVisibility(video ? View.VISIBLE : View.GONE);
            }
        } else {
            chronometer.setVisibility(View.GONE);
            coins_per_minute_calling.setVisibility(View.GONE);
            ll_notice.setVisibility(View.GONE);
        }

        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Splits elapsed ms into hours, minutes and seconds. For example, 3725000 ms gives
                // h 1, m (3725000 − 3600000) / 60000 = 2 and s (125000 − 120000) / 1000 = 5, shown
                // as 01:02:05. Hours above 99 print in full, as in 100:00:00.
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();

                int h = (int) (time / 3600000);
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                String hh = h < 10 ? "0" + h : h + "";
                String mm = m < 10 ? "0" + m : m + "";
                String ss = s < 10 ? "0" + s : s + "";

                String str = hh + ":" + mm + ":" + ss;
                AVChatActivity.this.chronometer.setText(str);
            }
        });
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    /**
     * Links a new beauty controller and the beauty dialog in both directions, then stores the
     * controller in the shared helper.
     */
    public void initWTBeauty() {
        WTBeautyController mWTBeautyController = new WTBeautyController();
        beautyDialogFragment = new BeautyDialogFragment();
        beautyDialogFragment.setBeautyCallback(mWTBeautyController);
        mWTBeautyController.set(beautyDialogFragment);
        AVChatController.getInstance().getAvChatHelper().setWTBeautyController(mWTBeautyController);
    }

    /**
     * The panel opens only when the beauty engine is enabled and the dialog is not already added,
     * since showing an added DialogFragment again throws IllegalStateException. Without the
     * engine, a version check runs instead.
     */
    public void showBeautyPanel() {
        if (MyApplication.wtEnabled) {
            if (beautyDialogFragment != null && !beautyDialogFragment.isAdded()) {
                beautyDialogFragment.show(getSupportFragmentManager(), "BeautyDialogFragment");
            }
        } else {
            CheckUpdateVersionHelper.checkBeautyVersion(this);
        }
    }

    /**
     * Shows a centred popup for a received gift. It uses the coin amount if there is one, then the
     * money amount, then nothing; "0" and empty strings count as absent. For example, coins "0"
     * and money "20" show "+20" followed by the beans text. The popup dismisses itself after 3 s,
     * and removing the pending dismiss first means each new gift restarts that 3 s window.
     */
    private void showLocalMsg(String name, String image, String money, String coins) {
        if (msgPop == null) {
            View popview = LayoutInflater.from(this).inflate(R.layout.avchat_gift_present_success_pop, null);
            popview.findViewById(R.id.avchat_present_success_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLocalMsg();
                }
            });
            // Focusable and outside-touchable with a background drawable, so a tap outside closes
            // it; tapping its root closes it too.
            msgPop = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            msgPop.setFocusable(true);
            msgPop.setBackgroundDrawable(new BitmapDrawable());
            msgPop.setAnimationStyle(R.anim.bottom_in);
            msgPop.setOutsideTouchable(true);
        }

        TextView tvTitle = (TextView) msgPop.getContentView().findViewById(R.id.tv_title);
        ImageView imageView = (ImageView) msgPop.getContentView().findViewById(R.id.gift_info_image);
        TextView tvName = (TextView) msgPop.getContentView().findViewById(R.id.gift_info_name);
        TextView tvCoins = (TextView) msgPop.getContentView().findViewById(R.id.gift_info_coins);

        tvTitle.setText(R.string.get_the_gift);

        if (name != null) {
            tvName.setText(name);
        }

        if (image != null) {
            OtherUtils.displayImage(this, image, imageView);
        }

        if (coins != null && !coins.isEmpty() && !"0".equalsIgnoreCase(coins)) {
            tvCoins.setText("+" + coins + getString(R.string.diamond));
        } else if (money != null && !money.isEmpty() && !"0".equalsIgnoreCase(money)) {
            tvCoins.setText("+" + money + getString(R.string.beans));
        } else {
            tvCoins.setText("");
        }

        // Not shown while the activity is finishing, since a popup cannot be attached to a closing
        // window.
        if (!isFinishing()) {
            msgPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

        handler.removeCallbacks(dismissGiftRun);
        handler.postDelayed(dismissGiftRun, 3000);
    }

    Runnable dismissGiftRun = new Runnable() {
        public void run() {
            dismissLocalMsg();
        }
    };

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    public void dismissLocalMsg() {
        if (msgPop != null && msgPop.isShowing()) {
            msgPop.dismiss();
        }
    }

    /**
     * Refreshes the partner's profile when a system notice of type user_relation arrives. The
     * contains check skips messages that cannot hold a type field before JSON parsing. A parse
     * error or a missing type is caught and printed.
     */
    @Override
    protected void systemNoticeMsg(Context context, Intent intent) {
        super.systemNoticeMsg(context, intent);
        try {
            String content = intent.getStringExtra("msg");
            if (content != null) {
                if (content.contains("type")) {
                    if (JSON.parseObject(content).getString("type").equals("user_relation")) {
                        showInfo(getAvChatHelper().isHost());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the partner and tags the follow as made in dating. On "ok" the follow button is
     * hidden; otherwise err_msg is shown when present. onClick calls it only when user is loaded
     * and has a non-zero uid.
     */
    public void fav() {
        String find_api = "&fuid=" + user.getUid();
        find_api = find_api + "&created_in=" + CreateInType.DATING.getValue();
        String url = ApiUtils.getApiUserFavCreate(find_api);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        ToastUtils.getInstance().showToast(AVChatActivity.this, getString(R.string.followed));
                        speed_loading_fav.setVisibility(View.GONE);
                    } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                        ToastUtils.getInstance().showToast(AVChatActivity.this, response.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Stops the call timer and sound, and drops every pending handler task, including balance
     * retries and the popup dismiss. It then closes the popup and releases the first-recharge
     * helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AVChatController.getInstance().stopTimer();
        AVChatSoundPlayer.instance().stop();
        // A null token makes removeCallbacksAndMessages clear every runnable and message on this
        // handler.
        handler.removeCallbacksAndMessages(null);
        dismissLocalMsg();
        if (firstRechargeHelper != null) {
            firstRechargeHelper.onDestroy();
        }
    }

    /**
     * Back is consumed and does nothing; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.w(TAG, "onKeyDown: ");
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles every control. Wherever a partner id is needed, it is the identifier for the host
     * and the host id for the callee.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avchat_switch_audio_logout:
            case R.id.avchat_video_logout:
                String partner_id;
                // The caller ends the call with chatEnd and the callee with chatEndAnswer; both
                // pass the same hang-up reason text.
                if (getAvChatHelper().isHost()) {
                    partner_id = getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId();
                    AVChatController.getInstance().chatEnd(getAvChatHelper().getChatType(), partner_id, "点击挂断按钮");
                } else {
                    partner_id = getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId();
                    AVChatController.getInstance().chatEndAnswer(getAvChatHelper().getChatType(), partner_id, "点击挂断按钮");
                }
                break;
            case R.id.avchat_switch_audio_mute:
            case R.id.avchat_video_mute:
                // The mute and speaker icons of the video and audio layouts are updated together,
                // so either layout shows the current state.
                getAvChatManager().changeMic();
                avchat_voice_mute.setImageResource(getAvChatManager().getMicState() ? R.drawable.supei_mute : R.drawable.supei_mute_close);
                avchat_audio_mute.setImageResource(getAvChatManager().getMicState() ? R.drawable.supei_mute : R.drawable.supei_mute_close);

                ToastUtils.getInstance().showToast(this, getAvChatManager().getMicState() ? getResources().getString(R.string.avchat_open_mic) : getResources().getString(R.string.avchat_close_mic));
                break;
            case R.id.avchat_switch_audio_protect:
            case R.id.avchat_switch_protect:
                // Opens the ward screen for the partner, using the name and avatar from showInfo,
                // which stay empty until that request succeeds.
                WardActivity.startWardActivity(AVChatActivity.this, getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId(), nickname, avatar, CreateInType.DATING.getValue());
                break;
            case R.id.avchat_switch_camera:
                getAvChatManager().switchCamera();
                break;
            case R.id.refuse: {
                String username;
                // A visible receive row means an incoming call, so the tap refuses it; otherwise
                // the outgoing call is cancelled.
                if (ll_receive.getVisibility() == View.VISIBLE) {
                    username = getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId();
                    AVChatController.getInstance().chatRefuse(getAvChatHelper().getChatType(), username, AVChatController.RefuseAction.DEFAULT.getValue());
                } else {
                    username = getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId();

                    AVChatController.getInstance().chatCancel(getAvChatHelper().getChatType(), username);
                }
                break;
            }
            case R.id.speed_dating_meiyan:
                showBeautyPanel();
                break;
            case R.id.speed_loading_fav:
            case R.id.speed_loading_audio_fav:
                // Following needs a loaded profile with a non-zero uid.
                if (user != null) {
                    if (user.getUid() != 0) {
                        fav();
                    }
                }
                break;
            case R.id.speed_switch_audio_loudspeaker:
            case R.id.speed_switch_video_loudspeaker:
                getAvChatManager().changeSpeaker();
                speed_switch_video_loudspeaker.setImageResource(getAvChatManager().getSpeakerState() ? R.drawable.yylt_ysq : R.drawable.yylt_ysq_hover);
                speed_switch_audio_loudspeaker.setImageResource(getAvChatManager().getSpeakerState() ? R.drawable.yylt_ysq : R.drawable.yylt_ysq_hover);
                ToastUtils.getInstance().showToast(this, getAvChatManager().getSpeakerState() ? getResources().getString(R.string.avchat_open_loudspeaker) : getResources().getString(R.string.avchat_close_loudspeaker));
                break;
        }
    }

    /**
     * Both toggle states forward to onClick, so the id switch there handles mute and speaker
     * whichever way the toggle went; toggleDisable ignores disabled toggles.
     */
    @Override
    public void toggleOn(View v) {
        onClick(v);
    }

    @Override
    public void toggleOff(View v) {
        onClick(v);
    }

    @Override
    public void toggleDisable(View v) {

    }

    public int getmGitNumber() {
        return mGitNumber;
    }

    public void setmGitNumber(int mGitNumber) {
        this.mGitNumber = mGitNumber;
    }

    /**
     * Last mode chosen by selectorMode: 0 for full screen, 1 for the two-seat layout.
     */
    private int mode;

    /**
     * Tells local listeners that the call screen closed, passing on the intent's from extra.
     * Dating calls close without a transition animation. When speed dating is active, its state
     * goes back to idle, and a user with gender 2 is sent back to SpeedDatingActivity, marked as
     * from the floating window when it came from there.
     */
    @Override
    public void finish() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("onAVChatFinish").putExtra("from", getIntent().getStringExtra("from")));
        super.finish();
        if (CreateInType.DATING.getValue().equals(getAvChatHelper().getCreated_from())) {
            overridePendingTransition(0, 0);
        }
        if (!MyApplication.getInstance().isSpeedDating()) {
            return;
        }
        // The reset happens before the gender check, so every user leaves the speed dating state
        // idle.
        MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_IDLE;
        if (PreferenceManager.getInstance().getUserGender() == 2) {
            Intent speedDatingIntent = new Intent(this, SpeedDatingActivity.class);
            if (mIsFromFloating) {
                MyApplication.getInstance().mIsSpeedDatingFloatWindow = mIsFromFloating;
                speedDatingIntent.putExtra("from", "floating");
            }
            startActivity(speedDatingIntent);
        }
    }

    /**
     * Posted to iv_left_seat so it runs after layout, when getTop is valid. The selector sits 61
     * dp above the seat; for example, a seat top of 400 px at density 2 gives a top margin of 278
     * px.
     */
    private void showModeSelector() {
        iv_left_seat.post(new Runnable() {
            @Override
            public void run() {
                int top = iv_left_seat.getTop();
                int height = OtherUtils.dpToPx(60);
                RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) mode_selector.getLayoutParams();
                ps.topMargin = top - height - OtherUtils.dpToPx(1);
                mode_selector.setLayoutParams(ps);
                mode_selector.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Mode 0 hides the seat decorations and puts both live views at full size. Any other value
     * shows the decorations and places the views into the seats. Both branches set the same label
     * text.
     */
    private void selectorMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            iv_nvjiabin.setVisibility(View.GONE);
            iv_nanjiabin.setVisibility(View.GONE);
            blind_date_bg_layout.setVisibility(View.INVISIBLE);
            count_down_layout.setVisibility(View.INVISIBLE);
            mode_selector.setText("速配");
            modeOneWindow();
        } else {
            iv_nvjiabin.setVisibility(View.VISIBLE);
            iv_nanjiabin.setVisibility(View.VISIBLE);
            blind_date_bg_layout.setVisibility(View.VISIBLE);
            count_down_layout.setVisibility(View.VISIBLE);
            mode_selector.setText("速配");
            modeTwoWindow();
        }
    }

    /**
     * Restores both live views to full size with square corners and touch enabled. Calling
     * setBigView with its own current value reapplies each view's present big or small state.
     */
    private void modeOneWindow() {
        vl_big_view.setCanTouch(true);
        vl_view.setCanTouch(true);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vl_big_view.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        vl_big_view.setLayoutParams(layoutParams);
        vl_big_view.getCardView().setRadius(0f);

        vl_big_view.setBigView(vl_big_view.isBigView());

        LogUtil.log("modeOneWindow");

        layoutParams = (RelativeLayout.LayoutParams) vl_view.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        vl_view.setLayoutParams(layoutParams);
        vl_view.getCardView().setRadius(0f);

        vl_view.setBigView(vl_view.isBigView());
    }

    /**
     * Reads the seats' bounds, so it gives useful positions only after layout. The two decorations
     * are centred on each seat less 37 dp and lifted 10 dp above its top. The countdown is centred
     * horizontally on the screen and vertically on the left seat. Both views reset their drag
     * offsets, and each is then placed inside a seat with a 2 dp inset on every side.
     */
    private void modeTwoWindow() {
        vl_big_view.setCanTouch(false);
        vl_view.setCanTouch(false);

        int dp2px = OtherUtils.dpToPx(2);

        //左侧的座位
        int left = iv_left_seat.getLeft();
        int top = iv_left_seat.getTop();
        int right = iv_left_seat.getRight();
        int bottom = iv_left_seat.getBottom();
        RelativeLayout.LayoutParams nvjiabin = (RelativeLayout.LayoutParams) iv_nvjiabin.getLayoutParams();
        int cx = (right - left) / 2;
        nvjiabin.setMargins(left + cx - OtherUtils.dpToPx(37), top - OtherUtils.dpToPx(10), 0, 0);
        iv_nvjiabin.setLayoutParams(nvjiabin);

        //右侧的座位
        int left1 = iv_right_seat.getLeft();
        int top1 = iv_right_seat.getTop();
        int right1 = iv_right_seat.getRight();
        int bottom1 = iv_right_seat.getBottom();
        RelativeLayout.LayoutParams nanjiabin = (RelativeLayout.LayoutParams) iv_nanjiabin.getLayoutParams();
        int cx1 = (right1 - left1) / 2;
        nanjiabin.setMargins(left1 + cx1 - OtherUtils.dpToPx(37), top1 - OtherUtils.dpToPx(10), 0, 0);
        iv_nanjiabin.setLayoutParams(nanjiabin);

        //设置倒计时
        RelativeLayout.LayoutParams ps2 = (RelativeLayout.LayoutParams) count_down_layout.getLayoutParams();
        // For example, a countdown 200 px wide and 100 px high, on a 1080 px screen with a left
        // seat from top 300 to bottom 1100, gets margins 440 and 300 + 400 − 50 = 650.
        int countdownHalfWidth = (count_down_layout.getRight() - count_down_layout.getLeft()) / 2;
        int newLeft = (screenWidth / 2) - countdownHalfWidth;
        int countdownHalfHeight = (count_down_layout.getBottom() - count_down_layout.getTop()) / 2;
        int cy = (bottom - top) / 2;
        ps2.setMargins(newLeft, top + cy - countdownHalfHeight, 0, 0);
        count_down_layout.setLayoutParams(ps2);

        //先恢复默认的状态
        vl_big_view.setTranslationX(0);
        vl_big_view.setTranslationY(0);
        vl_big_view.splitDisplayView(vl_big_view);
        vl_view.setTranslationX(0);
        vl_view.setTranslationY(0);
        vl_view.splitDisplayView(vl_view);

        // The view showing the identifier's uid goes into the left seat and the other view into
        // the right; otherwise the placement swaps. For example, a seat from 20 to 533 px with
        // dp2px 6 gives a left margin of 26 and a width of 501.
        if (TextUtils.equals(getAvChatHelper().getIdentifier(), vl_big_view.getUid())) {

            RelativeLayout.LayoutParams lp_big_view = (RelativeLayout.LayoutParams) vl_big_view.getLayoutParams();
            lp_big_view.setMargins(left + dp2px, top + dp2px, 0, 0);
            lp_big_view.width = right - left - (2 * dp2px);
            lp_big_view.height = bottom - top - (2 * dp2px);
            vl_big_view.setLayoutParams(lp_big_view);
            vl_big_view.getCardView().setRadius(OtherUtils.dpToPx(8));

            RelativeLayout.LayoutParams lp_view = (RelativeLayout.LayoutParams) vl_view.getLayoutParams();
            lp_view.setMargins(left1 + dp2px, top1 + dp2px, 0, 0);
            lp_view.width = right1 - left1 - (2 * dp2px);
            lp_view.height = bottom1 - top1 - (2 * dp2px);
            LogUtil.log("modeTwoWindow 1");
            vl_view.setLayoutParams(lp_view);
            vl_view.getCardView().setRadius(OtherUtils.dpToPx(8));
        } else {
            RelativeLayout.LayoutParams lp_view = (RelativeLayout.LayoutParams) vl_view.getLayoutParams();
            lp_view.setMargins(left + dp2px, top + dp2px, 0, 0);
            lp_view.width = right - left - (2 * dp2px);
            lp_view.height = bottom - top - (2 * dp2px);
            LogUtil.log("modeTwoWindow 1");
            vl_view.setLayoutParams(lp_view);
            vl_view.getCardView().setRadius(OtherUtils.dpToPx(8));
            RelativeLayout.LayoutParams lp_big_view = (RelativeLayout.LayoutParams) vl_big_view.getLayoutParams();
            lp_big_view.setMargins(left1 + dp2px, top1 + dp2px, 0, 0);
            lp_big_view.width = right1 - left1 - (2 * dp2px);
            lp_big_view.height = bottom1 - top1 - (2 * dp2px);
            vl_big_view.setLayoutParams(lp_big_view);
            vl_big_view.getCardView().setRadius(OtherUtils.dpToPx(8));
        }
    }

    /**
     * Passes the base class's load-finished signal on to the private letter panel.
     */
    @Override
    protected void loadFinish() {
        super.loadFinish();
        if (avChatPrivateLetterFragment != null) {
            avChatPrivateLetterFragment.loadFinish();
        }
    }

    public AVChatPrivateLetterFragment getAvChatPrivateLetterFragment() {
        return avChatPrivateLetterFragment;
    }

    //打开消息面板
    public void showMessageBoxView() {
        // Puts the message box into its container and shows it. commitAllowingStateLoss avoids the
        // exception a normal commit throws after state is saved. The list is refreshed right after
        // the commit is scheduled.
        if (avChatMessageBoxFragment == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.room_message_box_container, avChatMessageBoxFragment);
        ft.show(avChatMessageBoxFragment).commitAllowingStateLoss();

        avChatMessageBoxFragment.refreshData();
    }

    //隐藏消息面板
    public void hideMessageBoxView() {
        // Hides the message box, then re-attaches the private letter panel to its container,
        // refreshing its count only if that panel is on screen.
        if (avChatMessageBoxFragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().hide(avChatMessageBoxFragment).commitAllowingStateLoss();

        if (avChatPrivateLetterFragment == null) {
            return;
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.room_message_fragment_container, avChatPrivateLetterFragment).commitAllowingStateLoss();
        if (avChatPrivateLetterFragment.isVisible()) {
            avChatPrivateLetterFragment.updateMsgBoxCount();
        }
    }

    //打开、收起私信面板
    public void toggleRoomMessageView() {
        // Flips the private letter panel. replace keeps it attached to the container, and then it
        // is hidden if visible, or shown with its count refreshed.
        if (avChatPrivateLetterFragment == null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.room_message_fragment_container, avChatPrivateLetterFragment);
        if (avChatPrivateLetterFragment.isVisible()) {
            ft.hide(avChatPrivateLetterFragment).commitAllowingStateLoss();
        } else {
            ft.show(avChatPrivateLetterFragment).commitAllowingStateLoss();
            avChatPrivateLetterFragment.updateMsgBoxCount();
        }
    }

    //隐藏私信面板
    public boolean hideRoomMessageView() {
        // Returns true only when it actually hid a visible panel, so a caller can tell whether the
        // panel took the action.
        if (avChatPrivateLetterFragment == null) {
            return false;
        }
        if (avChatPrivateLetterFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(avChatPrivateLetterFragment).commitAllowingStateLoss();
            return true;
        }

        return false;
    }
}
