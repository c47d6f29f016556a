package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.LKChatMessage;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatGiftPickerDialogFragment;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatPrivateLetterFragment;
import com.pelvonor.chat.modules.avchat.resembleliveroom.model.RoomDatingIn;
import com.pelvonor.chat.modules.avchat.resembleliveroom.module.AVChatMsgHelper;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Bottom bar of the video chat room with input, more options, private letter with unread dot, and
 * gift picker. Call setActivity before any tap, because every action runs against that activity.
 * Call unInit when finished to unregister the broadcast receiver.
 */
public class AVChatBottomControlBar extends ConstraintLayout implements View.OnClickListener {
    private String uid;
    private String nickname, avatar;
    private Activity activity;
    private TextView privateLetterUnreadNumView;
    private BroadcastReceiver receiver;
    private SimpleDraweeView luckyGiftIcon;
    private ImageView luckyGiftTag;
    private String luckyGiftId, luckyGiftIntro, luckyGiftIntroSmall;
    private AVChatGiftPickerDialogFragment avChatGiftPickerDialogFragment;
    public OvershootInterpolator interpolator = new OvershootInterpolator(3);

    public AVChatBottomControlBar(Context context) {
        super(context);
        init();
    }

    public AVChatBottomControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVChatBottomControlBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_avchat_bottom_control_bar, this, true);
        findViewById(R.id.saySomething).setOnClickListener(this);
        findViewById(R.id.moreButton).setOnClickListener(this);
        findViewById(R.id.privateLetter).setOnClickListener(this);
        privateLetterUnreadNumView = findViewById(R.id.privateLetterUnreadNum);
        luckyGiftIcon = findViewById(R.id.luckyGiftIcon);
        luckyGiftTag = findViewById(R.id.luckyGiftTag);

        View btnGift = findViewById(R.id.btn_gift);
        btnGift.setOnClickListener(this);
        // While pressed, the gift button is scaled to 95% of its size, and it returns to full size
        // on release or cancel. Returning false leaves the event unconsumed, so the click listener
        // still fires.
        btnGift.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startDownAnim(view);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startUpAnim(view);
                    break;
            }
            return false;
        });

        // Local broadcasts. An unread flag redraws the dot, and a turntable request hides the gift
        // picker if one exists.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case "AVChat_setUnRead":
                            boolean unread = intent.getBooleanExtra("unread", false);
                            setUnReadNum(unread);
                            break;
                        case "show_turntable_dialog":
                            if (avChatGiftPickerDialogFragment != null) {
                                avChatGiftPickerDialogFragment.hideGiftDialog();
                            }
                            break;
                    }
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter("AVChat_setUnRead");
        intentFilter.addAction("show_turntable_dialog");
        intentFilter.addAction("fav");
        // This is registered once per instance. The manager keeps the receiver, and through it
        // this view, until unInit unregisters it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);

        if (avChatGiftPickerDialogFragment == null) {
            avChatGiftPickerDialogFragment = new AVChatGiftPickerDialogFragment();
        }
    }

    public void unInit() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores the peer that private letter and gift act on, then reads the unread state from the
     * local chat repository right away.
     */
    public void setData(String uid, String nickname, String avatar, RoomDatingIn.LuckyStar luckyStar) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
        setUnReadNum(hasUnReadMessage());
    }

    private void setLuckyGift(RoomDatingIn.LuckyStar luckyStar) {
    }

    public void startDownAnim(final View v) {
        v.setScaleX(95f / 100);
        v.setScaleY(95f / 100);
    }

    public void startUpAnim(final View v) {
        v.setScaleX(100f / 100);
        v.setScaleY(100f / 100);
    }

    private void sendGift() {
        String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + luckyGiftId + "&to_uid=" + uid + "&roomid=" + uid + "&number=1&created_in=" + CreateInType.DATING.getValue() + "&created_in_id=" + uid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(activity, response)) {
                    JSONObject coinLog = response.getJSONObject("coin_log");
                    if (coinLog != null && coinLog.get("has_coins") != null) {
                        long hasCoins = coinLog.getLong("has_coins");
                        UserHelper.getInstance().getUser().setCoins(hasCoins);
                    }
                    GiftChatEntity giftChatEntity = new GiftChatEntity(CommonChatEntity.UIType.VIDEO, uid, response.toString());
                    if (giftChatEntity.getGiftModel() != null && giftChatEntity.getGiftModel() != null) {
                        showLocalGiftEffect(giftChatEntity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(getContext(), error));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * A list panel must already be set on AVChatMsgHelper. With none set, this throws a
     * NullPointerException.
     */
    public void showLocalGiftEffect(GiftChatEntity giftChatEntity) {
        AVChatMsgHelper.getInstance().getAVChatMsgListPanel().showLocalGiftEffect(giftChatEntity);
    }

    /**
     * True only when getListByUnreadNoSystem returns a non-empty list. A null list counts as
     * nothing unread.
     */
    private boolean hasUnReadMessage() {
        List<LKChatMessage> allMessageList = ChatRepository.getInstance().getListByUnreadNoSystem();
        return allMessageList != null && allMessageList.size() > 0;
    }

    /**
     * When there is nothing unread, this also broadcasts ACTION_READ_ALL_MESSAGE across the app,
     * including from every setData call. INVISIBLE rather than GONE keeps the dot's space in the
     * layout.
     */
    public void setUnReadNum(boolean hasUnRead) {
        if (!hasUnRead) {
            privateLetterUnreadNumView.setVisibility(View.INVISIBLE);
            Intent intentRead = new Intent();
            intentRead.setAction(BroadCastAction.ACTION_READ_ALL_MESSAGE);
            LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(intentRead);
        } else {
            privateLetterUnreadNumView.setVisibility(View.VISIBLE);
            privateLetterUnreadNumView.setBackgroundResource(R.drawable.point1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saySomething:
                clickSaySomething();
                break;
            case R.id.moreButton:
                // Each tap creates a new popup, which positions itself above the tapped button.
                AVChatBottomPopupWindow avChatBottomPopupWindow = new AVChatBottomPopupWindow();
                avChatBottomPopupWindow.showPopUp(activity, v);
                break;
            case R.id.privateLetter:
                clickPrivateLetter();
                break;
            case R.id.btn_gift:
                clickGift();
                break;
            default:
                break;
        }
    }

    private void clickSaySomething() {
        AVChatInputMsgDialog avInputMsgDialog = new AVChatInputMsgDialog(activity, R.style.InputDialog);
        avInputMsgDialog.setData(uid);
        avInputMsgDialog.show();
    }

    /**
     * The fragment receives the peer before the view is toggled. The toggle still runs when the
     * fragment is null, and nothing happens outside AVChatActivity.
     */
    private void clickPrivateLetter() {
        if (activity instanceof AVChatActivity) {
            AVChatPrivateLetterFragment avChatPrivateLetterFragment = ((AVChatActivity) activity).getAvChatPrivateLetterFragment();
            if (avChatPrivateLetterFragment != null) {
                avChatPrivateLetterFragment.setData(uid, nickname, avatar);
            }
            ((AVChatActivity) activity).toggleRoomMessageView();
        }
    }

    public void clickGift() {
        // uid is parsed with Long.parseLong, so it must be numeric as well as non-empty. A value
        // like "abc" throws NumberFormatException here.
        if (activity instanceof AVChatActivity && !TextUtils.isEmpty(uid)) {
            if (avChatGiftPickerDialogFragment == null) {
                avChatGiftPickerDialogFragment = new AVChatGiftPickerDialogFragment();
            }
            avChatGiftPickerDialogFragment.show(((AVChatActivity) activity).getSupportFragmentManager(),
                    "AVChatGiftPickerDialogFragment", Long.parseLong(this.uid), nickname, avatar);
        }
    }

    /**
     * The coin update reaches the picker only when the host is an AVChatActivity and a picker
     * exists. Otherwise it is dropped.
     */
    public void updateMyCoins(long coins, long updated_at) {
        if (activity instanceof AVChatActivity && avChatGiftPickerDialogFragment != null) {
            avChatGiftPickerDialogFragment.updateMycoins(coins, updated_at);
        }
    }
}
