/*
 * Runs the live-room-style screen shown during a call. Once the view is inflated and show() has
 * run, it loads the dating room's details from the server. It then wires the top user bar, icon
 * list, bottom bar, message panel and shared gift manager to that data, and subscribes to the
 * room's message topics. Ending the call, the mask and the KanTa switch go through the
 * AVChatController singleton, and the switch states live in preferences. Incoming messages arrive
 * as JSON strings through the Observer link with AVChatMsgHelper, and onDestroy releases the
 * subscriptions, observer and panels.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.fragment;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.captcha.CaptchaListener;
import com.pelvonor.chat.modules.avchat.manager.AVChatManager;
import com.pelvonor.chat.modules.avchat.resembleliveroom.model.RoomDatingIn;
import com.pelvonor.chat.modules.avchat.resembleliveroom.module.AVChatMsgHelper;
import com.pelvonor.chat.modules.avchat.resembleliveroom.module.AVChatMsgListPanel;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatBottomControlBar;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatMessageListView;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatRoomIconListView;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatTopUserInfoView;
import com.pelvonor.chat.modules.chatroom.helper.RoomContinueGiftsManager;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.chatroom.widget.DragonBallHelpDialog;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView1;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView2;
import com.pelvonor.chat.modules.chatroom.widget.RoomContinueGiftContainerView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomSignInDialog;
import com.pelvonor.chat.modules.room.fragments.BaseRoomFragment;
import com.pelvonor.chat.modules.room.widgets.OtherRoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.room.widgets.RoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.WealthUtil;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;
import org.json.JSONTokener;

//1v1音视频通话的直播间样式界面
public class AVChatResembleLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, Observer {
    /**
     * Inflated once and kept for the fragment's life; onCreateView hands back this same tree on
     * every call.
     */
    private View mRootView;
    /**
     * Captured in onAttach and used as the context for every view, dialog and request callback; it
     * is null before attach.
     */
    private Activity activity;
    private AVChatRoomIconListView avChatRoomIconListView;
    private AVChatTopUserInfoView avChatTopUserInfoView;
    private AVChatMessageListView avChatMessageListView;
    private AVChatBottomControlBar avChatBottomControlBar;
    private RoomContinueGiftsManager roomContinueGiftsManager;
    private ImageView animEffectView;
    private OtherRoomGrandPrizeAnimationView otherRoomGrandPrizeAnimationView;  //其他房间的豪华礼物飘屏
    private RoomGrandPrizeAnimationView roomGrandPrizeAnimationView;  //本房间的豪华礼物飘屏
    private RoomLuxuryGiftView roomLuxuryGiftView;
    private RoomCommonAwardView1 roomCommonAwardViewBig;
    private RoomCommonAwardView2 roomCommonAwardViewSmall1;
    private RoomCommonAwardView2 roomCommonAwardViewSmall2;
    private Chronometer chronometer;        //计时器
    private TextView tv_per_minute_calling;		//每分钟视频/语音的消费
    /**
     * Room details parsed by initData and passed to setData.
     */
    private RoomDatingIn roomDatingIn;
    /**
     * Topics from the room data, kept so onDestroy can unsubscribe the same list that setData
     * subscribed.
     */
    private List<String> dating_chat_topic;
    private SimpleDraweeView user_sign_in;//房间签到按钮
    /**
     * Set at the end of initViews; initData returns early until then, because setData writes into
     * these views.
     */
    private boolean isPrepared = false;
    /**
     * Set by show(); lets initViews start the load itself if show() ran before the views existed.
     */
    private boolean isShow = false;
    /**
     * Makes onResume call show() only on the first resume, so the room data is not fetched again
     * each time the screen returns to the foreground.
     */
    private boolean isFirst = false;
    /**
     * Toggle button that shows either the mask state or the KanTa state, chosen by gender in
     * initViews and onClick.
     */
    private TextView mVideoSwitchView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated and set up only on the first call; later calls reuse the same tree
        // and its listeners.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_avchat_resemble_live_room, container, false);
            View statusView = mRootView.findViewById(R.id.status_view);
            ViewGroup.LayoutParams lp = statusView.getLayoutParams();
            // Sizes the top spacer to the status bar height so the content starts below it.
            lp.height = OtherUtils.getStatusBarHeight(activity);
            statusView.setLayoutParams(lp);
            initViews();
        }
        // A reused root may still be attached to its earlier container; it is detached first
        // because a View can have only one parent, and adding it again would throw.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    /**
     * Generic lookup inside mRootView so callers get the field's type without a cast; only valid
     * after inflation.
     */
    private <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }


    private void initViews() {
        ImageButton btnFullscreen = findViewById(R.id.btn_close);
        btnFullscreen.setOnClickListener(this);
        avChatTopUserInfoView = findViewById(R.id.avChatTopUserInfoView);
        avChatRoomIconListView = findViewById(R.id.avChatRoomIconListView);
        user_sign_in = findViewById(R.id.user_sign_in);
        avChatMessageListView = findViewById(R.id.avChatMessageListView);
        //公屏宽高
        ViewGroup.LayoutParams lp = avChatMessageListView.getLayoutParams();
        int w = OtherUtils.getScreenWidth(activity);
        int h = OtherUtils.getScreenHeight(activity);
        // The message list takes three quarters of the screen width and a third of its height; for
        // example, 1080×1920 gives 810×640.
        lp.width = w * 3 / 4;
        lp.height = h / 3;
        avChatMessageListView.setLayoutParams(lp);

        avChatBottomControlBar = findViewById(R.id.avChatBottomControlBar);
        // The continue-gift manager comes from its container view and is later handed to
        // RoomGiftsManager in initRoomGiftsManager.
        roomContinueGiftsManager = ((RoomContinueGiftContainerView) findViewById(R.id.continue_gift_container)).getRoomGiftsManager();
        animEffectView = findViewById(R.id.animation_view);
        otherRoomGrandPrizeAnimationView = findViewById(R.id.otherRoomGrandPrizeAnimationView);
        //设置触发动画不可点击头像跳转到其他直播间
        otherRoomGrandPrizeAnimationView.setCanJumpOtherRoom(false);
        roomGrandPrizeAnimationView = findViewById(R.id.roomGrandPrizeAnimationView);
        roomLuxuryGiftView = findViewById(R.id.luxury_gift_view);
        roomCommonAwardViewBig = findViewById(R.id.local_room_common_award_view);
        roomCommonAwardViewSmall1 = findViewById(R.id.common_award_view);
        roomCommonAwardViewSmall2 = findViewById(R.id.common_award_view2);
        // Looked up with the library's R id rather than the app's.
        chronometer = mRootView.findViewById(com.lihang.R.id.chronometer);
        tv_per_minute_calling = findViewById(R.id.tv_per_minute_calling);
        mVideoSwitchView = findViewById(R.id.videoSwitch);
        //设置宽度
        ViewGroup.LayoutParams videoSwitchViewLp = mVideoSwitchView.getLayoutParams();
        // The switch takes the remaining quarter of the width, 270 px on a 1080-px-wide screen.
        videoSwitchViewLp.width = w / 4;
        mVideoSwitchView.setLayoutParams(videoSwitchViewLp);
        mVideoSwitchView.setOnClickListener(this);
        // For gender 1 the tip shows the mask preference; for other genders it shows the inverse
        // of the KanTa preference, which matches what onClick shows after each toggle.
        if (PreferenceManager.getInstance().getUserGender() == 1) {
            //性别为1时显示遮罩开关状态
            showOpenTip(PreferenceManager2.getInstance().getAvchatMask());
        } else {
            //其他情况显示看Ta开关状态
            showOpenTip(PreferenceManager2.getInstance().getAvchatKanTa() ? false : true);
        }
        //非发起方隐藏切换按钮
        if (!AVChatController.getInstance().getAvChatHelper().isHost()) {
            AVChatController.getInstance().getAvChatManager().isVisibilityVideoSwitch = false;
        }
        //性别不为2时显示切换按钮
        if (PreferenceManager.getInstance().getUserGender() != 2) {
            AVChatController.getInstance().getAvChatManager().isVisibilityVideoSwitch = true;
        }
        mVideoSwitchView.setVisibility(AVChatController.getInstance().getAvChatManager().isVisibilityVideoSwitch ? View.VISIBLE : View.GONE);
        // The manager can later change the button's visibility through this listener, which
        // updates the view directly.
        AVChatController.getInstance().getAvChatManager().setOnVisibilityVideoSwitchListener(new AVChatManager.OnVisibilityVideoSwitchListener() {
            @Override
            public void onVisibilityVideoSwitch(boolean isVisibilityVideoSwitch) {
                //修改切换按钮的显隐
                mVideoSwitchView.setVisibility(isVisibilityVideoSwitch ? View.VISIBLE : View.GONE);
            }
        });

        // Marks the views ready; if show() was already called, the deferred load starts here.
        isPrepared = true;
        if (isShow) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirst) {
            isFirst = true;
            this.show();
        }
    }

    /**
     * May be called before the view exists. In that case initData returns at once, and initViews
     * starts the load when the views are ready.
     */
    public void show() {
        isShow = true;
        initData();
    }

    private void initData() {
        if (!isPrepared) {
            return;
        }
        // The id sent depends on the role; see getDatingId.
        String url = ApiUtils.getApiRoomDatingIn("&id=" + getDatingId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // showErrorCode returns true when the response carries an error code; in that
                    // case the call is ended instead of showing the room without data.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        roomDatingIn = JSON.parseObject(response.toString(), RoomDatingIn.class);
                        setData(roomDatingIn);
                    } else {
                        close("DatingIn err");
                    }
                } catch (Exception e) {
                    // Parse or setup exceptions are only logged, including a non-numeric room id
                    // rejected in initRoomGiftsManager. The call then stays open with partly
                    // filled views.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(activity, volleyError);
                // A network failure also ends the call, with Volley's error description as the
                // reason.
                close(MySingleton.getVolleyErrorDesc(volleyError));
            }
        });
        // A 5-second timeout, zero retries and a backoff of 1.0 mean a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void setData(final RoomDatingIn roomDatingIn) {
        // The shared gift manager is pointed at this room first, so gift animations have their
        // target views before any messages arrive.
        initRoomGiftsManager(roomDatingIn.getId());
        avChatTopUserInfoView.setActivity(activity);
        avChatTopUserInfoView.setOnMenuClickListener(new AVChatTopUserInfoView.OnMenuClickListener() {
            @Override
            public void showGiftView(String user_id, String nick, String avatar) {
                // The top bar's gift action opens the bottom bar's gift panel.
                if (avChatBottomControlBar != null) {
                    avChatBottomControlBar.clickGift();
                }
            }
        });
        avChatTopUserInfoView.setUid(roomDatingIn.getId());
        avChatTopUserInfoView.setData(roomDatingIn.getAvatar(),roomDatingIn.getNickname(),roomDatingIn.getGender(),roomDatingIn.getIs_fav(),roomDatingIn.getDistance_text(),roomDatingIn.getCity(),roomDatingIn.getSign(),roomDatingIn.getCountry_code(),roomDatingIn.getCountry_flag());
        // The sign-in button appears only when the server sends the string "1"; any other value,
        // null included, hides it.
        if (TextUtils.equals("1", roomDatingIn.getRoom_show_check_in())) {
            user_sign_in.setVisibility(View.VISIBLE);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(ApiUtils.getAssetHost() + "assets/api/room/check-in.webp?v=" + 80000)).setAutoPlayAnimations(true).setOldController(user_sign_in.getController()).build();
            user_sign_in.setController(controller);
            // A click within 300 ms of the previous one is dropped, so one tap opens one dialog.
            user_sign_in.setOnClickListener(new NoDoubleClickListener(300) {
                @Override
                public void onNoDoubleClick(View v) {
                    SelectDialog.Builder(activity).setTitle("是否给Ta签到？")
                            .setMessage("签到将获取金币奖励哦~")
                            .setOnSelectedListener(new SelectDialog.OnSelectedListener() {
                                @Override
                                public void onSelected(int selectId, boolean isNoLonger) {
                                    // Select id 0 counts as declining; any other choice sends the
                                    // sign-in with empty captcha fields.
                                    if (selectId == 0)
                                        return;
                                    initSign(roomDatingIn.getId(), "", "", "", "", "");
                                }
                            }).build().show();
                }
            });
        } else {
            user_sign_in.setVisibility(View.GONE);
        }
        avChatRoomIconListView.setActivity(activity);
        avChatRoomIconListView.setData(roomDatingIn.getId(),roomDatingIn.getNickname(), roomDatingIn.getAvatar(), roomDatingIn.getRoom_icon_list());
        avChatBottomControlBar.setActivity(activity);
        avChatBottomControlBar.setData(roomDatingIn.getId(),roomDatingIn.getNickname(),roomDatingIn.getAvatar(),roomDatingIn.getLucky_star());
        dating_chat_topic = roomDatingIn.getDating_chat_topic();
        // The panel is registered with AVChatMsgHelper before this fragment is added as an
        // observer and before topics are subscribed, so incoming messages find a panel. Its coin
        // callback refreshes the bottom bar's balances.
        AVChatMsgListPanel msgListPanel = new AVChatMsgListPanel(activity, roomDatingIn.getId(), avChatMessageListView, roomDatingIn.getRoom_ann());
        msgListPanel.setOnChatEntityListener(new AVChatMsgListPanel.OnChatEntityListener() {
            @Override
            public void updateMyCoins(long myCoins, long myMuscat) {
                if (avChatBottomControlBar != null) {
                    avChatBottomControlBar.updateMyCoins(myCoins, myMuscat);
                }
            }
        });
        AVChatMsgHelper.getInstance().setAVChatMsgListPanel(msgListPanel);
        AVChatMsgHelper.getInstance().addObserver(this);
        // Topics are subscribed last, after every receiver is set up.
        subscribe(dating_chat_topic);
    }

    private void initRoomGiftsManager(String roomId) {
        RoomGiftsManager roomGiftsManager = RoomGiftsManager.getInstance();
        // clear() drops the previous room's state from the singleton before it is pointed at this
        // room's views.
        roomGiftsManager.clear();
        // Long.valueOf throws NumberFormatException for a non-numeric id; the try block in
        // initData's response handler catches it.
        roomGiftsManager.setRoomId(Long.valueOf(roomId));
        if (roomContinueGiftsManager != null) {
            roomGiftsManager.setRoomContinueGiftsManager(roomContinueGiftsManager);
        }
        if (animEffectView != null) {
            roomGiftsManager.setAnimationView(animEffectView);
        }
        roomGiftsManager.setOtherRoomGrandPrizeAnimationView(otherRoomGrandPrizeAnimationView);
        roomGiftsManager.setRoomGrandPrizeAnimationView(roomGrandPrizeAnimationView);
        roomGiftsManager.setRoomLuxuryGiftView(roomLuxuryGiftView);
        RoomGiftsManager.getInstance().setLocalRoomCommonAwardView(roomCommonAwardViewBig);
        RoomGiftsManager.getInstance().setRoomCommonAwardView(roomCommonAwardViewSmall1, roomCommonAwardViewSmall2);
    }

    //订阅消息主题
    private void subscribe(List<String> topic) {
        // onDestroy passes the same list to unSubscribe.
        MqttReceiver.getInstance().subscribe2(topic);
    }

    private void unSubscribe(List<String> topic) {
        MqttReceiver.getInstance().unSubscribe(topic);
    }

    //开始计时
    public void startChronometer() {
        if (chronometer != null) {
            //设定时间格式
            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                    // Formats the elapsed time as hh:mm:ss. For example, 3,725,000 ms gives h=1,
                    // m=125,000/60,000=2 and s=5,000/1000=5, shown as 01:02:05. Hours keep
                    // counting past 24.
                    int h = (int) (time / 3600000);
                    int m = (int) (time - h * 3600000) / 60000;
                    int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                    // Single digits get a leading zero; 100 hours or more prints three digits.
                    String hh = h < 10 ? "0" + h : h + "";
                    String mm = m < 10 ? "0" + m : m + "";
                    String ss = s < 10 ? "0" + s : s + "";
                    chronometer.setText(hh + ":" + mm + ":" + ss);
                }
            });
            // The base is set to now so elapsed time starts at zero; calling this method again
            // restarts the count from zero.
            chronometer.setBase(SystemClock.elapsedRealtime()); //计时器清零
            chronometer.start();//开始计时
        }
    }

    //设置每分钟通话的消费
    public void setPerMinuteCallingText(Spanned perMinuteCalling) {
        if (tv_per_minute_calling != null) {
            // Does nothing before initViews has found the view; getContext() is null once the
            // fragment is detached.
            tv_per_minute_calling.setText(WealthUtil.formatWealth(getContext(), perMinuteCalling));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases in about the reverse order of setData: gift manager, topics, observer, message
        // panel, then widgets.
        RoomGiftsManager.getInstance().clear();
        unSubscribe(dating_chat_topic);
        AVChatMsgHelper.getInstance().deleteObserver(this);
        // The panel is un-initialised and removed from the shared helper, so the helper no longer
        // holds this screen's panel.
        if (AVChatMsgHelper.getInstance().getAVChatMsgListPanel() != null) {
            AVChatMsgHelper.getInstance().getAVChatMsgListPanel().unInit();
            AVChatMsgHelper.getInstance().setAVChatMsgListPanel(null);
        }
        if (avChatTopUserInfoView != null) {
            avChatTopUserInfoView.unInit();
        }
        if (avChatBottomControlBar != null) {
            avChatBottomControlBar.unInit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                //关闭
                close(activity.getString(R.string.the_call_ended));
                break;
            case R.id.dragonBall:
                //龙珠帮助
                DragonBallHelpDialog dialog = new DragonBallHelpDialog(activity);
                dialog.show();
                break;
            case R.id.videoSwitch:
                // Gender 1 toggles the mask through a server request; other genders toggle KanTa
                // locally, and it takes effect at once.
                if (PreferenceManager.getInstance().getUserGender() == 1) {
                    switchMask();
                } else {
                    // The tip shows the opposite of the new KanTa value; for example, turning
                    // KanTa on displays the closed state.
                    boolean isKanTa = !PreferenceManager2.getInstance().getAvchatKanTa();
                    PreferenceManager2.getInstance().setAvchatKanTa(isKanTa);
                    showOpenTip(!isKanTa);
                    AVChatController.getInstance().getAvChatManager().updatePlayViewKanTa(isKanTa);
                }
                break;
        }
    }

    private void switchMask() {
        // Current mask state, captured as final so the callback flips from the value read when the
        // request was made.
        final boolean isOpen = PreferenceManager2.getInstance().getAvchatMask();
        // The server is asked for the opposite state: 0 when the mask is on, 1 when it is off.
        String url = ApiUtils.getApiUserInfo("magisk_change&open_magisk=" + (isOpen ? 0 : 1));
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(activity, response)) {
                        // The preference and camera change only after the server accepts. On an
                        // error code or a network failure, both stay as they were.
                        boolean nowOpen = isOpen ? false : true;
                        PreferenceManager2.getInstance().setAvchatMask(nowOpen);
                        showOpenTip(nowOpen);
                        AVChatManager avChatManager = AVChatController.getInstance().getAvChatManager();
                        // Turning the mask on stops local video on both the base engine and the
                        // TRTC path and mutes the local stream; turning it off reverses each step
                        // in the same order.
                        if (nowOpen) {
                            //修改界面UI
                            avChatManager.updatePublishViewMask(true);
                            //摄像头设置
                            avChatManager.disableVideo();
                            avChatManager.enableCamera(false);
                            avChatManager.stopPreview();
                            avChatManager.trtcStopLocalPreview();
                            avChatManager.trtcMuteLocalVideo(true);
                        } else {
                            //修改界面UI
                            avChatManager.updatePublishViewMask(false);
                            //摄像头设置
                            avChatManager.enableVideo();
                            avChatManager.enableCamera(true);
                            avChatManager.startPreview();
                            avChatManager.trtcStartLocalPreview();
                            avChatManager.trtcMuteLocalVideo(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        // Up to 3 retries, each with a 5-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void close(String msg) {
        // The host ends the call with chatEnd and the other side with chatEndAnswer; both pass the
        // chat type, dating id and reason.
        if (AVChatController.getInstance().getAvChatHelper().isHost()) {
            AVChatController.getInstance().chatEnd(AVChatController.getInstance().getAvChatHelper().getChatType(), getDatingId(), msg);
        } else {
            AVChatController.getInstance().chatEndAnswer(AVChatController.getInstance().getAvChatHelper().getChatType(), getDatingId(), msg);
        }
    }

    //房间签到
    private void initSign(final String id, String c_id, String c_ticket, String c_rand, String c_route, String c_key) {
        // Captcha fields are appended only when c_id is non-empty. The first attempt therefore
        // sends only id and created_in, and a retry after a captcha adds all five captcha fields.
        String params = "&id=" + id;
        if (!TextUtils.isEmpty(c_id)) {
            params = params + "&c_id=" + c_id + "&c_route=" + c_route + "&c_key=" + c_key + "&c_ticket=" + c_ticket + "&c_rand=" + c_rand;
        }
        params = params + "&created_in=" + CreateInType.DATING.getValue();
        String url = ApiUtils.getApiRoomCheckIn(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Failure is recognised only when status exists, is not "ok", and err_code
                    // exists; a response without status is handled as a success.
                    if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                        // need_captcha shows a captcha using the server's route and key, then
                        // calls initSign again with the solved fields. Each new captcha demand
                        // repeats this loop.
                        if ("need_captcha".equalsIgnoreCase(response.getString("err_code"))) {
                            JSONObject err_msg_detail = response.getJSONObject("err_msg_detail");
                            final String route = err_msg_detail.getString("route");
                            final String key = err_msg_detail.getString("key");
                            MySingleton.getInstance().showTCaptchaDialog(activity, "", route, key, new CaptchaListener() {
                                @Override
                                public void onSuccess(String c_id, String c_ticket, String c_rand) {
                                    initSign(id, c_id, c_ticket, c_rand, route, key);
                                }
                            });
                        } else {
                            MySingleton.showErrorCode(activity, response);
                        }
                    } else {
                        // On success the reward dialog is shown and the button is hidden, so the
                        // user cannot sign in again from this view.
                        SignSuccessBean signSuccessBean = JSON.parseObject(response.toString(), SignSuccessBean.class);
                        RoomSignInDialog roomSignInDialog = new RoomSignInDialog(activity, signSuccessBean);
                        roomSignInDialog.show();
                        user_sign_in.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(activity, volleyError);
            }
        });
        // One attempt with a 5-second timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private String getDatingId() {
        // The host sends its own identifier and the other side sends the host id, so both ends
        // address the same dating room.
        if (AVChatController.getInstance().getAvChatHelper().isHost()) {
            return AVChatController.getInstance().getAvChatHelper().getIdentifier();
        }
        return AVChatController.getInstance().getAvChatHelper().getHostId();
    }

    @Override
    public void update(Observable o, Object arg) {
        try {
            // arg must be a String holding a JSON object; anything else throws, and the exception
            // is caught and logged below.
            JSONObject jsonObject = (JSONObject) new JSONTokener((String) arg).nextValue();
            // Messages go on only with a string type and non-empty data; room_id becomes an empty
            // string when absent.
            if (jsonObject.has("type") && jsonObject.opt("type") != null && jsonObject.opt("type") instanceof String) {
                if (jsonObject.has("data")) {
                    String dataStr = jsonObject.optString("data");
                    if (!TextUtils.isEmpty(dataStr)) {
                        handleCustomMsg(jsonObject.optString("type"), jsonObject.optString("room_id"), dataStr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCustomMsg(String type, String room_id, String data) {
        if (TextUtils.equals(type, MsgTypeEnum.GRADE.getKey())) {
        }
    }

    /**
     * @param colors 颜色值数组
     * @return 渐变背景
     */
    private GradientDrawable getBgDrawable(int[] colors) {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                colors);
        float radius = OtherUtils.dpToPx(8);
        // The eight radii are (x, y) pairs for top-left, top-right, bottom-right and bottom-left,
        // so only the two bottom corners are rounded by 8 dp.
        gd.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        return gd;
    }

    /**
     * 展示开启的状态
     * @param isOpen
     */
    private void showOpenTip(boolean isOpen) {
        // Returns early before the switch view has been found.
        if (mVideoSwitchView == null) {
            return;
        }
        mVideoSwitchView.setText(isOpen ? R.string.open : R.string.close);
        // The text and gradient change together, with one colour pair for open and another for
        // closed.
        mVideoSwitchView.setBackground(getBgDrawable(isOpen ? new int[]{0xff49ff86, 0xff51edff} : new int[]{0xff9a51ff, 0xffff49ff}));
    }
}
