/*
 * Drives the gift picker panel of a one-to-one video chat: it inflates its layout, shows the
 * user's coin balance and hosts a two-page pager with a gift page and an egg page. The recipient
 * is held in static fields that show or updateUserInfo set, and every send method reads them to
 * build its gift-log request URL. A send posts a Volley request. On success it stores the new coin
 * count through updateMycoins, builds a GiftChatEntity from the response, plays the local gift
 * effect and may close the host dialog fragment. When the host dialog reports it was opened from
 * chat, store and egg sends go through the IM message path instead. The host dialog fragment must
 * be set before sends, because sendEggGift and hideGiftPickerView read it without a null check.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomEggMessage;
import com.pelvonor.chat.common.im.model.LKCustomGiftMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.customview.BlodTextView;
import com.pelvonor.chat.customview.WrapContentViewPager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatGiftPickerDialogFragment;
import com.pelvonor.chat.modules.avchat.resembleliveroom.module.AVChatMsgHelper;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.recharge.AppRechargeActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.session.gift.GiftFragment;
import com.pelvonor.chat.modules.session.gift.bag.BagGiftItemAdapter;
import com.pelvonor.chat.modules.session.gift.egg.EggFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AVChatGiftPickerView extends LinearLayout implements View.OnClickListener {

    /**
     * Recipient user id, shared by every instance because it is static. It is -1 until show or
     * updateUserInfo sets it, and clear puts it back to -1. In dating-mode URLs the same id is
     * sent as to_uid, roomid and created_in_id.
     */
    public static long to_uid = -1;
    /**
     * Recipient nickname and avatar, also static. Only the chat-mode senders read them, passing
     * them to the custom message constructors together with to_uid.
     */
    public static String nick_name;
    public static String avator;

    /**
     * Mirrors the chosen tab: selectStore writes 0 and selectEgg writes 1, matching the pager
     * indexes, and clear resets it to 0.
     */
    public static int selectednumber = 0;
    /**
     * clear swaps in a fresh empty list rather than emptying this one, so any code still holding
     * the old reference keeps the old contents.
     */
    public static List<TalkUserList.TalkUser> mSendHistoryList = new ArrayList<>();
    /**
     * Created lazily by openGiftBag and set to null on every dismiss, so the next openGiftBag
     * inflates a new view and rebinds mBagTitle, mOpen and mBagGiftList.
     */
    private PopupWindow popupWindow_bag;
    private TextView mTvGiftIntro;
    private LinearLayout mLlEggIntro;
    private AVChatGiftPickerDialogFragment mDialogFragment;
    /**
     * Server timestamp of the last coin value shown. It starts at 0, and updateMycoins drops any
     * update whose timestamp is older than this.
     */
    private long updated_at_coin;
    /**
     * Called after the server accepts a gift, with the GiftModel parsed from the response. The
     * chat-mode paths take no listener, so it is not called there.
     */
    public interface onGifSendSuccessListener {
        void onSendGift(GiftModel giftModel);
    }

    private RadioButton mRbGift;
    private RadioButton mRbEgg;
    private TextView textView_money;
    private BlodTextView mMyAwardCoins;
    private WrapContentViewPager mViewPager;
    private TextView mMyAwardName, mMyAwardGiftName;
    private View linearLayout_recharge;
    private LinearLayout mMyAwardLayout;
    /**
     * Set by the first show call. Later calls only refresh the recipient and visibility, not the
     * coin text.
     */
    private boolean loaded = false;
    /**
     * Hides the award banner when run.
     */
    private Runnable myawardRunnable = new Runnable() {
        @Override
        public void run() {
            mMyAwardLayout.setVisibility(GONE);
        }
    };
    private TextView mBagTitle;
    private ListView mBagGiftList;
    private View mOpen;
    private Context context;
    /**
     * Bound to the main looper of the construction context, so anything posted to it runs on the
     * UI thread.
     */
    private Handler uiHandler;
    private Activity activity;

    /**
     * Stores the host dialog and builds the pager right away. The pager adapter uses the host's
     * child fragment manager, and without a host no adapter is attached at all.
     */
    public void setAVChatGiftPickerDialogFragment(AVChatGiftPickerDialogFragment dialogFragment) {
        this.mDialogFragment = dialogFragment;
        initViewPager();
    }

    /**
     * Created by initViewPager, so this stays null until a dialog fragment has been set.
     * updateDefaultSelectGift checks for that.
     */
    private GiftFragment mGiftFragment;

    private EggFragment mEggFragment;

    public AVChatGiftPickerView(Context context) {
        super(context);
        init(context);
    }

    public AVChatGiftPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AVChatGiftPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Resolves the hosting Activity once; it may be null, which is why later code checks it before
     * showing popups. The layout is inflated with this view as the root, so its children become
     * children of this LinearLayout.
     */
    private void init(Context context) {
        this.context = context;
        activity = OtherUtils.scanForActivity(context);
        uiHandler = new Handler(context.getMainLooper());
        LayoutInflater.from(context).inflate(R.layout.avchat_message_activity_gift_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupGiftView();
    }

    /**
     * Always updates the static recipient and makes the panel visible. The coin text is set only
     * the first time; for example, show(5, ...) then show(9, ...) retargets to user 9 but leaves
     * the balance as it was set on the first call.
     */
    public void show(long to_uid, String nick_name, String avator) {
        AVChatGiftPickerView.to_uid = to_uid;
        AVChatGiftPickerView.nick_name = nick_name;
        AVChatGiftPickerView.avator = avator;
        setVisibility(VISIBLE);
        if (loaded) {
            return;
        }
        loaded = true;
        textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
    }

    /**
     * Unlike show, this always rewrites the coin text from the cached user and does not touch
     * visibility.
     */
    public void updateUserInfo(long to_uid, String nick_name, String avator) {
        AVChatGiftPickerView.to_uid = to_uid;
        AVChatGiftPickerView.nick_name = nick_name;
        AVChatGiftPickerView.avator = avator;
        textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
    }

    /**
     * Forwards to the gift page only when it exists and is attached to a fragment manager; before
     * initViewPager or while detached it does nothing.
     */
    public void updateDefaultSelectGift() {
        if (mGiftFragment != null && mGiftFragment.isAdded()) {
            mGiftFragment.updateDefaultSelectGift();
        }
    }

    /**
     * Looks up and wires the child views, then starts the balance fetch. textView_money is looked
     * up before initCoinsAndLevel because that request's callback writes into it.
     */
    protected void setupGiftView() {
        mRbGift = findViewById(R.id.gift_layout_radio_gift);
        mRbEgg = findViewById(R.id.gift_layout_radio_egg);
        mRbGift.setOnClickListener(this);
        mRbEgg.setOnClickListener(this);
        mViewPager = findViewById(R.id.gift_gift_viewpager);
        textView_money = findViewById(R.id.textView_money);
        linearLayout_recharge = findViewById(R.id.linearlayout_recharge);
        mMyAwardCoins = findViewById(R.id.textView_my_award);
        mMyAwardName = findViewById(R.id.tv_award_name);
        mMyAwardGiftName = findViewById(R.id.tv_award_gift_name);
        mMyAwardLayout = findViewById(R.id.my_award_layout);
        linearLayout_recharge.setOnClickListener(this);
        initCoinsAndLevel();
        mTvGiftIntro = findViewById(R.id.gift_intro);
        mLlEggIntro = findViewById(R.id.ll_egg_intro);
        // The rules icon opens an in-app web view titled with the rules string and pointing at the
        // egg description API URL.
        findViewById(R.id.iv_rule).setOnClickListener(v -> AppChromeActivity.showWebView(context, context.getString(R.string.rules), ApiUtils.getApiEggDesc()));
    }

    /**
     * Returns early once the pager has children, so a second call does not create a second pair of
     * fragments. The fragment list is captured by the adapter, and the page index is the list
     * index: 0 for gifts, 1 for eggs.
     */
    private void initViewPager() {
        if (mViewPager.getChildCount() != 0) {
            return;
        }
        final List<Fragment> fragments = new ArrayList<>();
        mGiftFragment = new GiftFragment();
        mEggFragment = new EggFragment();
        fragments.add(mGiftFragment);
        fragments.add(mEggFragment);
        if (mDialogFragment != null) {
            // restoreState is overridden with an empty body, so saved pager state is ignored and
            // getItem always hands back the fragments built in this call.
            mViewPager.setAdapter(new FragmentStatePagerAdapter(mDialogFragment.getChildFragmentManager()) {
                @Override
                public void restoreState(Parcelable state, ClassLoader loader) {
                }

                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }
            });
            // With two pages the limit is 1, which keeps both fragments alive while the other page
            // is shown.
            mViewPager.setOffscreenPageLimit(fragments.size() - 1);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                // Keeps the radio buttons, their text colours and the host's bag state in step
                // with swipes. Page 0 sends bag type 1 to the host. Page 1 sends type 2 and also
                // clears the stored bag "new" tip.
                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        mRbGift.setChecked(true);
                        showGiftBag(1);
                        setSelectTextview(0);
                        getBagMd5();
                    } else if (position == 1) {
                        mRbEgg.setChecked(true);
                        showGiftBag(2);
                        setSelectTextview(1);
                        PreferenceManager.getInstance().setBagNewTip("");
                        getBagMd5();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Starting on the gift page.
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * Null, empty or whitespace-only text hides the intro row with INVISIBLE, so it keeps its
     * space in the layout; any other text shows the row and sets the text.
     */
    public void setGiftIntro(String intro) {
        if (intro == null || intro.trim().isEmpty()) {
            mLlEggIntro.setVisibility(INVISIBLE);
            return;
        }
        mLlEggIntro.setVisibility(VISIBLE);
        mTvGiftIntro.setText(intro);
    }

    /**
     * Colours the selected tab white and the other one with the time colour. For example, position
     * 1 makes the egg button white and the gift button the time colour.
     */
    private void setSelectTextview(int position) {
        mRbGift.setTextColor(activity.getResources().getColor(position == 0 ? R.color.white : R.color.msg_item_time_color));
        mRbEgg.setTextColor(activity.getResources().getColor(position == 1 ? R.color.white : R.color.msg_item_time_color));
    }

    /**
     * 获取自己的余额和等级信息
     */
    private void initCoinsAndLevel() {
        // Requests the coin, wealth-level and progress fields of the current user. The retry
        // policy uses a 5000 ms timeout, 3 retries and a backoff multiplier of 1.0. Errors are
        // ignored, so on failure the balance text keeps whatever it showed before.
        String url = ApiUtils.getApiUserInfo("coins|wealth_level|wealth_next_level_progress|wealth_level_percent");
        JsonObjectRequest userRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only the coins value from the fastjson-parsed User is copied into the cached
                    // user; the level fields in the response are not stored here.
                    User user = JSON.parseObject(response.toString(), User.class);
                    UserHelper.getInstance().getUser().setCoins(user.getCoins());
                    textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        userRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(userRequest);
    }

    @Override
    public void onClick(View v) {
        // Routes the two tab buttons and the recharge row. Recharge opens the recharge screen
        // tagged with the dating created-in value.
        switch (v.getId()) {
            case R.id.gift_layout_radio_gift:
                selectStore();
                break;
            case R.id.gift_layout_radio_egg:
                selectEgg();
                break;
            case R.id.linearlayout_recharge:
                AppRechargeActivity.start(activity, CreateInType.DATING.getValue());
                break;
            default:
                break;
        }
    }

    /**
     * Switches to page 0. When the page actually changes, ViewPager calls onPageSelected
     * synchronously, which already sends bag type 1, so the host then receives type 1 a second
     * time here. The call to the host is skipped when the activity is missing or finishing.
     */
    public void selectStore() {
        selectednumber = 0;
        updatePage(0);
        getBagMd5();
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(1);
        }
    }

    /**
     * Like selectStore, but for page 1. When the page changes the host first receives type 2 from
     * onPageSelected and then type 4 from here.
     */
    public void selectEgg() {
        selectednumber = 1;
        updatePage(1);
        getBagMd5();

        if (activity != null && !activity.isFinishing()) {
            showGiftBag(4);
        }
    }

    public void updatePage(int position) {
        mViewPager.setCurrentItem(position);
    }

    public GiftFragment getGiftFragment() {
        return mGiftFragment;
    }

    public EggFragment getEggFragment() {
        return mEggFragment;
    }

    /**
     * Forwards the bag type to the host dialog. It does nothing until a host has been set.
     */
    public void showGiftBag(int type) {
        if(mDialogFragment != null) {
            mDialogFragment.showGiftBag(type);
        }
    }

    /**
     * 聊天里面的礼物
     */
    public void sendStoreGift(final int number, final String gift_id, final String pack, final onGifSendSuccessListener listener) {
        if ("-1".equals(gift_id)) {
            return;
        }
        if ("1".equalsIgnoreCase(pack)) {
            // In dating mode the recipient id fills to_uid, roomid and created_in_id alike. For
            // example, to_uid 42 with number 3 gives roomid=42&number=3&created_in_id=42.
            String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + to_uid + "&number=" + number + "&created_in=" + CreateInType.DATING.getValue() + "&created_in_id=" + to_uid);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // showErrorCode returning true means the response carried a server error
                        // and it has been handled. Only the no_pre_auth code also closes the
                        // picker; any error stops the handler.
                        if (MySingleton.showErrorCode(activity, response)) {
                            if ("no_pre_auth".equals(response.optString("err_code"))) {
                                hideGiftPickerView();
                            }
                            return;
                        }
                        // getJSONObject and get throw when the key is absent, which ends the
                        // handler in the catch block, so no effect or listener call follows.
                        JSONObject coin_log = response.getJSONObject("coin_log");
                        if (coin_log != null && coin_log.get("has_coins") != null) {
                            long has_coins = coin_log.getLong("has_coins");
                            UserHelper.getInstance().getUser().setCoins(has_coins);
                            // The server's updated_at goes along with the balance so that
                            // updateMycoins can ignore results that arrive out of order.
                            if (textView_money != null && textView_money.getContext() != null)
                                updateMycoins(has_coins, coin_log.getLong("updated_at"));
                        }
                        // The entity is built with the video UI type, the recipient id as text and
                        // the raw response. All later UI work takes the gift model from it.
                        GiftChatEntity giftChatEntity = new GiftChatEntity(CommonChatEntity.UIType.VIDEO, String.valueOf(to_uid), response.toString());
                        if (giftChatEntity.getGiftModel() != null) {
                            GiftModel giftModel = giftChatEntity.getGiftModel();
                            if (giftModel != null) {
                                // When the sent gift's pack is "1", the stored bag tip is set to
                                // "new_bag" and any non-empty msg from coin_log is shown as a
                                // toast.
                                if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                    PreferenceManager.getInstance().setBagNewTip("new_bag");
                                    getBagMd5();
                                    if (coin_log.has("msg") && coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                        String msg = coin_log.getString("msg");
                                        ToastUtils.getInstance().showToast(activity, msg);
                                    }
                                }
                                
                                updateSelfWealthLevel(giftModel);
                                showLocalGiftEffect(giftChatEntity);
                                if (listener != null) {
                                    listener.onSendGift(giftModel);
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
                    MySingleton.showVolleyError(getContext(), error);
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        } else if ("0".equalsIgnoreCase(pack)) {
            String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + to_uid + "&number=" + number + "&created_in=" + CreateInType.DATING.getValue() + "&created_in_id=" + to_uid);
            // When the host was opened from chat, the URL is rebuilt with roomid=0, the
            // chat-activity created-in value, created_in_id=0 and hidden=0. The send is then
            // handed to the message path, which does not call listener.
            if (mDialogFragment != null && mDialogFragment.isFromChat()) {
                url = ApiUtils.getApiGiftLogCreate("&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=0&number=" + number
                        + "&created_in=" + CreateInType.CHAT_ACTIVITY.getValue() + "&created_in_id=0&hidden=0");
                sendStoreGiftForChat(url);
                return;
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (MySingleton.showErrorCode(activity, response)) {
                            if ("no_pre_auth".equals(response.optString("err_code"))) {
                                hideGiftPickerView();
                            }
                            return;
                        }
                        JSONObject coin_log = response.getJSONObject("coin_log");
                        if (coin_log != null && coin_log.get("has_coins") != null) {
                            long has_coins = coin_log.getLong("has_coins");
                            UserHelper.getInstance().getUser().setCoins(has_coins);
                            if (textView_money != null && textView_money.getContext() != null)
                                updateMycoins(has_coins, coin_log.getLong("updated_at"));
                        }
                        GiftChatEntity giftChatEntity = new GiftChatEntity(CommonChatEntity.UIType.VIDEO, String.valueOf(to_uid), response.toString());
                        if (giftChatEntity.getGiftModel() != null) {
                            GiftModel giftModel = giftChatEntity.getGiftModel();
                            if (giftModel != null) {
                                if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                    PreferenceManager.getInstance().setBagNewTip("new_bag");
                                    getBagMd5();
                                    if (coin_log.has("msg") && coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                        String msg = coin_log.getString("msg");
                                        ToastUtils.getInstance().showToast(activity, msg);
                                    }
                                }

                                updateSelfWealthLevel(giftModel);
                                showLocalGiftEffect(giftChatEntity);

                                // The panel closes when the gift has a non-blank effect, is
                                // luxury, or is not a combo yet has a non-blank effect picture,
                                // provided the activity is alive. For example, with a blank
                                // effect, luxury 0, combo 1 and effect_pic "x" it stays open; with
                                // combo 2 and the same picture it closes.
                                if (((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty())
                                        || giftModel.getLuxury() == 1 || (giftModel.getCombo() != 1 && giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty())) 
                                        && (activity != null && !activity.isFinishing())) {
                                    hideGiftPickerView();
                                }
                                if (listener != null) {
                                    listener.onSendGift(giftModel);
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
                    MySingleton.showVolleyError(getContext(), error);
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    private void sendStoreGiftForChat(String url) {
        // The static recipient fields feed the message; to_uid is narrowed to int. The message
        // starts in the Sending state before the request is made.
        final LKCustomGiftMessage customGiftMessage = new LKCustomGiftMessage(nick_name, avator, (int) to_uid);
        final LKMessage giftMessage = customGiftMessage.getMessage();
        giftMessage.setState(LKMessageStatus.Sending);

        LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int error, String msg) {
                // Error 4 and any other error except 6 show the same network toast, and 6 shows
                // nothing. Every error still closes the picker.
                if (error == 4) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                } else if (error != 6) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                }
                hideGiftPickerView();
            }

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // The order of steps is fixed: the panel closes, the message is posted as a
                    // new message, it is then filled from the server reply, a null event is
                    // posted, and the message is saved and announced as a chat message.
                    hideGiftPickerView();
                    LKMessageEvent.getInstance().onNewMessage(giftMessage);
                    customGiftMessage.setLKCustomGiftMessageSuccess(object);
                    LKMessageEvent.getInstance().onNewMessage(null);

                    LKMessageSave message = new LKMessageSave(giftMessage, 0);
                    LKChatMessageEvent.getInstance().onNewMessage(message.getLKChatMessage());
                    // The effect plays only when the construction context itself is a ChatActivity
                    // and the gift log has an effect length above 0. A wrapped context does not
                    // pass the instanceof check.
                    if (context instanceof ChatActivity) {
                        GiftList.GiftItem giftItem = giftMessage.getGift_log();
                        if (giftItem != null && giftItem.getEffect_length() > 0) {
                            ((ChatActivity) context).showGiftEffect(giftItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Works the same way as sendStoreGiftForChat, but builds an egg message and plays the effect
     * when the gift log's effect_pic is non-empty instead of checking the effect length.
     */
    private void sendEggGiftForChat(String url) {
        final LKCustomEggMessage customEggMessage = new LKCustomEggMessage(nick_name, avator, (int) to_uid);
        final LKMessage giftMessage = customEggMessage.getMessage();
        giftMessage.setState(LKMessageStatus.Sending);

        LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int error, String msg) {
                if (error == 4) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                } else if (error != 6) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                }
                hideGiftPickerView();
            }

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    hideGiftPickerView();

                    LKMessageEvent.getInstance().onNewMessage(giftMessage);
                    customEggMessage.setLKCustomGiftMessageSuccess(object);
                    LKMessageEvent.getInstance().onNewMessage(null);

                    LKMessageSave message = new LKMessageSave(giftMessage, 0);
                    LKChatMessageEvent.getInstance().onNewMessage(message.getLKChatMessage());
                    GiftList.GiftItem giftItem = giftMessage.getGift_log();
                    if (giftItem != null && !TextUtils.isEmpty(giftItem.getEffect_pic()) && context instanceof ChatActivity) {
                        ((ChatActivity) context).showGiftEffect(giftItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Always uses the dating URL with no chat branch. After the common success steps it closes the
     * panel under the same effect rule as store gifts.
     */
    public void sendBoxGift(final int number, final String gift_id, final onGifSendSuccessListener listener) {
        if ("-1".equals(gift_id)) {
            return;
        }
        String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + to_uid + "&number=" + number + "&created_in=" + CreateInType.DATING.getValue() + "&created_in_id=" + to_uid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(activity, response)) {
                        if ("no_pre_auth".equals(response.optString("err_code"))) {
                            hideGiftPickerView();
                        }
                        return;
                    }
                    JSONObject coin_log = response.getJSONObject("coin_log");
                    if (coin_log != null && coin_log.get("has_coins") != null) {
                        long has_coins = coin_log.getLong("has_coins");
                        UserHelper.getInstance().getUser().setCoins(has_coins);
                        if (textView_money != null && textView_money.getContext() != null)
                            updateMycoins(has_coins, coin_log.getLong("updated_at"));
                    }
                    GiftChatEntity giftChatEntity = new GiftChatEntity(CommonChatEntity.UIType.VIDEO, String.valueOf(to_uid), response.toString());
                    if (giftChatEntity.getGiftModel() != null) {
                        GiftModel giftModel = giftChatEntity.getGiftModel();
                        if (giftModel != null) {
                            if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                PreferenceManager.getInstance().setBagNewTip("new_bag");
                                getBagMd5();
                                if (coin_log.has("msg") && coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                    String msg = coin_log.getString("msg");
                                    ToastUtils.getInstance().showToast(activity, msg);
                                }
                            }

                            updateSelfWealthLevel(giftModel);
                            showLocalGiftEffect(giftChatEntity);

                            if (((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty())
                                    || giftModel.getLuxury() == 1 || (giftModel.getCombo() != 1 && giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty())) 
                                    && (activity != null && !activity.isFinishing())) {
                                hideGiftPickerView();
                            }
                            if (listener != null) {
                                listener.onSendGift(giftModel);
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
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public void sendEggGift(final int number, final String gift_id, final onGifSendSuccessListener listener) {
        if ("-1".equals(gift_id)) {
            return;
        }
        // The created-in values follow the host: from chat they are the chat-activity value with
        // created_in_id 0, otherwise the dating value with created_in_id set to to_uid. For
        // example, to_uid 42 in dating mode gives created_in_id=42.
        String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + to_uid + "&number=" + number
                + "&created_in=" + (mDialogFragment.isFromChat() ? CreateInType.CHAT_ACTIVITY : CreateInType.DATING).getValue() + "&created_in_id=" + (mDialogFragment.isFromChat() ? "0" : to_uid));
        // A chat-mode egg goes through the message path, so nothing below runs and listener is not
        // called.
        if (mDialogFragment.isFromChat()) {
            sendEggGiftForChat(url);
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(activity, response)) {
                        if ("no_pre_auth".equals(response.optString("err_code"))) {
                            hideGiftPickerView();
                        }
                        return;
                    }
                    JSONObject coin_log = response.getJSONObject("coin_log");
                    if (coin_log != null && coin_log.get("has_coins") != null) {
                        long has_coins = coin_log.getLong("has_coins");
                        UserHelper.getInstance().getUser().setCoins(has_coins);
                        if (textView_money != null && textView_money.getContext() != null)
                            updateMycoins(has_coins, coin_log.getLong("updated_at"));
                    }
                    GiftChatEntity giftChatEntity = new GiftChatEntity(CommonChatEntity.UIType.VIDEO, String.valueOf(to_uid), response.toString());
                    if (giftChatEntity.getGiftModel() != null) {
                        GiftModel giftModel = giftChatEntity.getGiftModel();
                        if (giftModel != null) {
                            // Unlike the store path, a pack "1" gift here only shows the coin_log
                            // toast. The bag tip is set after the listener for every successful
                            // egg send.
                            if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                if (coin_log.has("msg") && coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                    String msg = coin_log.getString("msg");
                                    ToastUtils.getInstance().showToast(activity, msg);
                                }
                            }

                            updateSelfWealthLevel(giftModel);
                            showLocalGiftEffect(giftChatEntity);

                            if (((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty())
                                    || giftModel.getLuxury() == 1 || (giftModel.getCombo() != 1 && giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()))
                                    && (activity != null && !activity.isFinishing())) {
                                hideGiftPickerView();
                            }
                            if (listener != null) {
                                listener.onSendGift(giftModel);
                            }
                            PreferenceManager.getInstance().setBagNewTip("new_bag");
                            getBagMd5();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void getBagMd5() {}

    /**
     * Shows a popup listing the contents of a bag item. The popup view is built once and reused
     * until dismissed; title, list adapter and the open button's listener are rebound on every
     * call, so they always use the current bag_item_id and number.
     */
    private void openGiftBag(final String bag_item_id, final String number, String title, List<BagItemList.BagItem.Item.GiftBagItem> gift_list) {
        if (popupWindow_bag == null) {
            View bagView = LayoutInflater.from(context).inflate(R.layout.room_gift_bag_open, null);
            // Tapping the container dismisses the popup and clears the field, provided the
            // activity is still alive.
            bagView.findViewById(R.id.linearlayout_gift_bag).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null && !activity.isFinishing()) {
                        popupWindow_bag.dismiss();
                        popupWindow_bag = null;
                    }
                }
            });
            mBagTitle = bagView.findViewById(R.id.tv_title);
            mOpen = bagView.findViewById(R.id.tv_open);
            mBagGiftList = bagView.findViewById(R.id.lv_gift_list);

            // The popup fills the screen and is focusable. A background drawable is set together
            // with outside touch so that touches outside it can dismiss it.
            popupWindow_bag = new PopupWindow(bagView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
            popupWindow_bag.setOutsideTouchable(true);
            popupWindow_bag.setBackgroundDrawable(new BitmapDrawable());
        }

        mBagTitle.setText(title);
        mBagGiftList.setAdapter(new BagGiftItemAdapter(context, R.layout.item_room_gift_bag_open, gift_list));

        mOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening calls the bag-use API with the item id and count, using 3 retries.
                String url = ApiUtils.getApiUserBagUse("&id=" + bag_item_id + "&number=" + number);
                JsonObjectRequest userRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(activity, response)) {
                                return;
                            }
                            // The new balance is written straight to the text view, which skips
                            // the timestamp check in updateMycoins and leaves updated_at_coin
                            // unchanged.
                            if (response.has("user")) {
                                JSONObject mJSONObject = response.getJSONObject("user");
                                long coins = mJSONObject.getLong("coins");
                                UserHelper.getInstance().getUser().setCoins(coins);
                                if (textView_money != null && textView_money.getContext() != null) {
                                    textView_money.setText(OtherUtils.format3Num(coins));
                                }
                            }
                            // A "refresh" action switches to the egg tab and closes the popup.
                            if (response.has("action") && "refresh".equalsIgnoreCase(response.getString("action"))) {
                                selectEgg();
                                if (activity != null && !activity.isFinishing()) {
                                    popupWindow_bag.dismiss();
                                    popupWindow_bag = null;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getContext(), error);
                    }
                });
                userRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                MySingleton.getInstance().getRequestQueue().add(userRequest);
            }
        });
        // The popup is centred on this view's root window, and only while the activity is alive.
        if (activity != null && !activity.isFinishing()) {
            popupWindow_bag.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
        }
    }

    public void sendBagGift(final int number, String bag_item_id, BagItemList.BagItem giftItem, final onGifSendSuccessListener listener) {}

    private void updateSelfWealthLevel(GiftModel giftModel) {}

    public void showMyAwardInfo(final GiftModel giftModel) {}

    /**
     * 显示本地送出的礼物
     */
    public void showLocalGiftEffect(GiftChatEntity giftChatEntity) {
        AVChatMsgHelper.getInstance().getAVChatMsgListPanel().showLocalGiftEffect(giftChatEntity);
    }

    /**
     * Reads the current room's id from the room controller's manager as a long.
     */
    private long getRoomId(){
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    /**
     * Closes the host dialog only when it is attached. mDialogFragment must already be set.
     */
    private void hideGiftPickerView() {
        if(mDialogFragment.isAdded()) {
            mDialogFragment.hideGiftDialog();
        }
    }

    /**
     * Accepts equal or newer timestamps only. For example, after an update stamped 100, one
     * stamped 90 is dropped, while 100 or 120 are shown and become the new mark.
     */
    public void updateMycoins(long coins, long updated_at) {
        if(textView_money != null && updated_at >= updated_at_coin) {
            updated_at_coin = updated_at;
            textView_money.setText(OtherUtils.format3Num(coins));
        }
    }

    /**
     * Writes the value with no timestamp check and leaves updated_at_coin alone, so a later
     * updateMycoins with a stamp at or above the mark can overwrite it.
     */
    public void updateMyCoinsByShow(long coins) {
        textView_money.setText(OtherUtils.format3Num(coins));
    }

    /**
     * True only when a room manager exists and its room type equals "voice", ignoring case; with
     * no manager it returns false.
     */
    private boolean isVoice() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        return roomManager != null ? "voice".equalsIgnoreCase(roomManager.getRoomType()) : false;
    }

    /**
     * Resets the static recipient and tab state shared by every instance: recipient fields to
     * null, to_uid back to -1, and a new empty send-history list.
     */
    public static void clear() {
        avator = null;
        nick_name = null;
        selectednumber = 0;
        to_uid = -1;
        mSendHistoryList = null;
        mSendHistoryList = new ArrayList<>();
    }

    /**
     * Returns true when the panel was visible, after hiding it with GONE, so the caller treats the
     * back press as consumed. It returns false when hidden, leaving the press to the caller.
     */
    public boolean onBackPressed() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }
}
