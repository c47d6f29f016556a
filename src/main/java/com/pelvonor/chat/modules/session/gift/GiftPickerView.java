/*
 * Android gift panel for a chat room: it lets the user pick a recipient, browse a store page and a
 * bag page in a pager, send gifts through Volley requests, and reflect each result in the coin
 * balance, the wealth-level bar, the room totals and the on-screen effects. The recipient (to_uid,
 * nick_name, avator) and the selected page are static fields, so every instance and the recipient
 * adapter callback share them until clear() resets them. The layout is inflated in init and bound
 * in onFinishInflate, and setRoomPresenter must run before anything that reaches the presenter,
 * because it also builds the pager. Each send method builds a gift-log URL from the current
 * recipient and room id. On success it updates coins through a timestamp check, parses the
 * response into a GiftChatEntity, refreshes the level display and hands the model to the caller's
 * listener.
 */
package com.pelvonor.chat.modules.session.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.BlodTextView;
import com.pelvonor.chat.customview.WrapContentViewPager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.me.RechargeDiamondActivity;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.session.gift.bag.BagFragment;
import com.pelvonor.chat.modules.session.gift.bag.BagGiftItemAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.utils.WealthUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftPickerView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Recipient avatar. It is static, so every instance and the adapter callback share it, and it
     * keeps its value after the view is hidden until clear() nulls it.
     */
    public static String avator;
    /**
     * Recipient nickname shown in textView_nickname; hideSendUserPopwin and the send-all toggle
     * restore the label from this value.
     */
    public static String nick_name;
    /**
     * Current pager page as set by selectStore (0) and selectBag (1). hideSendUserPopwin reads it
     * to hide the recipient arrow on the bag page in voice rooms. Page swipes handled by the pager
     * listener do not update it.
     */
    public static int selectednumber;
    /**
     * Static list that clear() replaces with a new empty list.
     */
    public static List<TalkUserList.TalkUser> mSendHistoryList = new ArrayList<TalkUserList.TalkUser>();
    /**
     * Container row of the recipient list. Its visibility is the open/closed state that onClick
     * checks for the arrow and nickname toggle.
     */
    public View mClGiftLayoutSendToRy;
    /**
     * Recipient user id used by the send methods. It is -1 until show, updateUserInfo or an
     * adapter pick sets it, and clear() returns it to -1. When show receives 0 it becomes the room
     * id instead.
     */
    public static long to_uid = -1;
    /**
     * Send-all flag, flipped by the send-all checkbox click and cleared by the first show call, by
     * updateUserInfo and by hideSendUserPopwin; isAllMicSelected requires it together with a
     * non-empty adapter map.
     */
    public boolean isSelectedAll = false;

    private Context context;
    private Activity activity;
    private CheckBox mSendAllBtn;
    private RecyclerView mSendUserGiftList;
    private TextView mGiftIntro;
    private RadioButton mGift;
    private RadioButton mBag;
    private View mGiftLayoutRoot;
    private WrapContentViewPager mViewPager;
    private GiftUserAdapter mGiftUserAdapter;
    private TextView mUserLevelFrom;
    private TextView mUserLevelTo;
    private TextView mUserLevelPercent;
    private ProgressBar mUserLevelProgress;
    private BagFragment mBagFragment;
    private GiftFragment mGiftFragment;
    private PopupWindow popupWindow_bag;
    private View mOpen;
    private ListView mBagGiftList;
    private TextView mBagTitle;
    private TextView textView_money;
    private GiftPickerDialogFragment mDialogFragment;
    private TextView textView_nickname;
    private TextView textView_sendto;
    private ImageView iv_arrow;
    /**
     * Set by the first show call so the balance is seeded from the cached user only once; later
     * shows leave the label to the network and send responses.
     */
    private boolean loaded = false;
    private BlodTextView mMyAwardCoins;
    private TextView mMyAwardName;
    private TextView mMyAwardGiftName;
    private LinearLayout mMyAwardLayout;
    /**
     * Posts to the main looper of the view's context; it schedules the award banner's hide after
     * three seconds.
     */
    private Handler uiHandler;
    /**
     * Timestamp of the last balance applied by updateMycoins. Responses carrying an older
     * send_time or updated_at are ignored, so a slow reply cannot roll the balance back. It starts
     * at 0.
     */
    private long updated_at_coin;

    /**
     * Each constructor defers to init so every creation path shares one setup; widget lookups wait
     * for onFinishInflate.
     */
    public GiftPickerView(final Context context) {
        super(context);
        init(context);
    }

    public GiftPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GiftPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Source of the widgets helper, the dialog fragment, the message list and the input dialog. It
     * stays null until setRoomPresenter, so the hide, effect, showGiftBag and updateRoomMoney
     * paths need that call first.
     */
    private ARoomPresenter roomPresenter;

    /**
     * Stores the presenter and the hosting dialog fragment, then builds the pager. The dialog
     * fragment supplies the child FragmentManager the pager adapter needs, so a null dialog leaves
     * the pager without an adapter.
     */
    public void setRoomPresenter(ARoomPresenter roomPresenter,GiftPickerDialogFragment dialogFragment) {
        this.roomPresenter = roomPresenter;
        mDialogFragment=dialogFragment;
        initViewPager();
    }

    /**
     * Resolves the hosting Activity from a possibly wrapped context, creates the main-thread
     * handler and inflates the panel layout directly into this LinearLayout as its children.
     */
    private void init(Context context){
        this.context=context;
        activity = OtherUtils.scanForActivity(context);
        uiHandler= new Handler(context.getMainLooper());
        LayoutInflater.from(context).inflate(R.layout.room_message_activity_gift_layout,this);
    }

    /**
     * Runs once this view and its inflated children are complete. That is the earliest point at
     * which findViewById can reach the panel's widgets, so all binding happens here rather than in
     * the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupGiftView();
    }

    /**
     * Sets the recipient and shows the panel. A to_uid of 0 means the room itself: the room id
     * becomes the target, and the nickname and avatar come from the room state. Otherwise the
     * arguments are stored as given. The writes go to static fields through this, so other
     * instances see the new recipient too.
     */
    public void show(long to_uid, String nick_name, String avator) {
        if (to_uid == 0) {
            GiftPickerView.to_uid = getRoomId();
            this.nick_name = getRoomStateInfo().getNickname();
            this.avator = getRoomStateInfo().getAvatar();
        } else {
            this.to_uid = to_uid;
            this.nick_name = nick_name;
            this.avator = avator;
        }
        setVisibility(View.VISIBLE);
        textView_nickname.setText(this.nick_name);
        // Only the first call seeds the balance from the cached user and clears the send-all flag.
        // For example, a second show after a send keeps whatever balance that send's response
        // wrote.
        if (loaded == true) {
            //礼物列表缺省加载完毕
        } else {
            loaded = true;
            textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
            isSelectedAll = false;
        }
    }

    /**
     * Works like show but does not change visibility, and it refreshes the balance from the cached
     * user and clears send-all on every call. For a room target it takes the id from
     * RoomStateInfo.getId(), where show uses the room manager's room id.
     */
    public void updateUserInfo(long to_uid, String nick_name, String avator) {
        if (to_uid != 0) {
            this.to_uid = to_uid;
            this.nick_name = nick_name;
            this.avator = avator;
        }else{
            RoomStateInfo stateInfo = getRoomStateInfo();
            this.to_uid = stateInfo.getId();
            this.nick_name = stateInfo.getNickname();
            this.avator = stateInfo.getAvatar();
        }
        textView_nickname.setText(this.nick_name);
        textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
        isSelectedAll = false;
    }

    /**
     * Only voice and party rooms make the nickname and arrow clickable, which is what opens the
     * recipient row; the row is then reset to hidden. In other room types the label stays plain
     * text.
     */
    public void updateVoiceMicUser() {
        if (isVoice() || isParty()) {
            textView_nickname.setOnClickListener(this);
            iv_arrow.setOnClickListener(this);
            hideSendUserPopwin();
        }
    }

    /**
     * Shows the winnings banner for a gift result for three seconds and hides the recipient label,
     * nickname and arrow meanwhile. Any pending hide is cancelled first, so a second award inside
     * the window restarts the full 3000 ms.
     */
    public void showMyAwardInfo(GiftModel giftModel) {
        if (giftModel == null) {
            return;
        }
        long win_coin = giftModel.getWin_coin();
        String giftName = (giftModel.isEgg() || giftModel.isBox()) ? giftModel.getGift_name() : "";
        boolean isEgg = giftModel.isEgg();
        boolean isBox = giftModel.isBox();

        uiHandler.removeCallbacks(myawardRunnable);
        Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left);
        mMyAwardLayout.setAnimation(mAnimation);
        mAnimation.start();
        mMyAwardLayout.setVisibility(View.VISIBLE);
        // The coin amount is formatted into the text and rendered by WealthUtil at 20 dp by 20 dp;
        // for example, win_coin 500 produces "[dd] 500" before formatting.
        String content = String.format("[dd] %s", win_coin);
        mMyAwardCoins.setText(WealthUtil.formatWealth(context, content, OtherUtils.dpToPx(20), OtherUtils.dpToPx(20)));

        // A server-supplied effect_audio path is streamed from the asset host. Without one, the
        // bundled sound plays only for gift types below 3 that are neither egg nor box, so eggs
        // and boxes without audio stay silent.
        if (!TextUtils.isEmpty(giftModel.getEffect_audio())) { //获奖音效
            MusicManager.getInstance().StartMusic(ApiUtils.getAssetHost() + giftModel.getEffect_audio(), 0);
        } else {
            if (giftModel.getType() < 3 && !isEgg && !isBox) {
                MusicManager.getInstance().startLocalMusic(MyApplication.getInstance().getTopActivityStance(), "lucky_gift_draw", com.laolaiyue.dating.R.raw.lucky_gift_draw, 0);
            }
        }
        textView_sendto.setVisibility(View.INVISIBLE);
        textView_nickname.setVisibility(View.INVISIBLE);
        iv_arrow.setVisibility(View.INVISIBLE);
        uiHandler.postDelayed(myawardRunnable, 3000);
    }

    /**
     * Restores the recipient label, nickname and arrow and removes the banner. showMyAwardInfo
     * posts it and cancels any pending copy when a new award arrives.
     */
    private Runnable myawardRunnable = new Runnable() {
        @Override
        public void run() {
            textView_sendto.setVisibility(View.VISIBLE);
            textView_nickname.setVisibility(View.VISIBLE);
            iv_arrow.setVisibility(VISIBLE);
            mMyAwardLayout.setVisibility(View.GONE);
        }
    };


    /**
     * Binds every widget, wires the listeners, sets up the horizontal recipient list and starts
     * the coin and level request. The order matters because updateVoiceMicUser and the request's
     * response use the views found earlier in this method.
     */
    protected void setupGiftView() {
        mGiftIntro = (TextView) findViewById(R.id.gift_intro);
        mGiftLayoutRoot = findViewById(R.id.giftLayoutRoot);
        mGiftLayoutRoot.setOnClickListener(this);
        mGift = (RadioButton) findViewById(R.id.gift_layout_radio_gift);
        mBag = (RadioButton) findViewById(R.id.gift_layout_radio_bag);
        mSendAllBtn = (CheckBox) findViewById(R.id.gift_layout_send_all);
        mUserLevelFrom = (TextView) findViewById(R.id.gift_layout_level_from);
        mUserLevelTo = (TextView) findViewById(R.id.gift_layout_level_to);
        mUserLevelPercent = (TextView) findViewById(R.id.gift_layout_level_percent);
        mUserLevelProgress = (ProgressBar) findViewById(R.id.gift_layout_progressBar_level);


        // The checkbox gets both listeners. The click handler holds the toggle logic and the
        // checked-change handler is empty, so programmatic setChecked calls elsewhere do not
        // re-enter the toggle.
        mSendAllBtn.setOnClickListener(this);
        mSendAllBtn.setOnCheckedChangeListener(this);
        mGift.setOnClickListener(this);
        mBag.setOnClickListener(this);


        mClGiftLayoutSendToRy = findViewById(R.id.cl_gift_layout_send_to_ry);


        // Recipient candidates are shown in one horizontal row, and the adapter is created with
        // this view.
        mSendUserGiftList = (RecyclerView) findViewById(R.id.gift_layout_send_to_ry);
        mGiftUserAdapter = new GiftUserAdapter(context, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mSendUserGiftList.setLayoutManager(linearLayoutManager);
        mSendUserGiftList.setAdapter(mGiftUserAdapter);

        mViewPager = (WrapContentViewPager) findViewById(R.id.gift_gift_viewpager);


        textView_money = (TextView) findViewById(R.id.textView_money);

        mMyAwardCoins = (BlodTextView) findViewById(R.id.textView_my_award);
        mMyAwardName = (TextView) findViewById(R.id.tv_award_name);
        mMyAwardGiftName = (TextView) findViewById(R.id.tv_award_gift_name);
        mMyAwardLayout = (LinearLayout) findViewById(R.id.my_award_layout);

        textView_sendto = (TextView) findViewById(R.id.textView_sendto);
        textView_nickname = (TextView) findViewById(R.id.textView_nickname);

        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);

        // Must run after textView_nickname and iv_arrow are bound, because it attaches listeners
        // to both and hideSendUserPopwin writes to them.
        updateVoiceMicUser();

        findViewById(R.id.cl_diamond_recharge).setOnClickListener(this);

        // Starts the balance and wealth-level request as soon as the panel is bound; its response
        // fills the views found above.
        initCoinsAndLevel();

        // Picking a user in the recipient row stores that user as the static recipient and pushes
        // it to the dialog fragment, which needs setRoomPresenter to have run. The label then
        // shows the picked nickname with the down arrow, and the send-all box is unchecked.
        mGiftUserAdapter.setOnClickItemListener(new GiftUserAdapter.IOnClickItemListener() {
            @Override
            public void onDistoryView(long id, String nickname, String user_avator) {
                GiftPickerView.to_uid = id;
                GiftPickerView.nick_name = nickname;
                GiftPickerView.avator = user_avator;
                getGiftPickerDialogFragment().setData(to_uid, nick_name, avator);

                iv_arrow.setImageResource(R.drawable.icon_white_downarrow);
                iv_arrow.setVisibility(VISIBLE);
                textView_nickname.setText(nickname);
                mSendAllBtn.setChecked(false);

            }
        });
    }

    /**
     * Builds the two pages once: the gift store at index 0 and the bag at index 1. A pager that
     * already has child views is treated as built and left alone. Both fragments are created
     * before the dialog check, so a call without a dialog fragment sets the fields but attaches no
     * adapter, and a later call with one rebuilds both.
     */
    private void initViewPager(){
        if (mViewPager.getChildCount()!=0){
            return;
        }
        final List<Fragment> fragments = new ArrayList<>();
        mBagFragment = new BagFragment();
        mGiftFragment = new GiftFragment();
        fragments.add(mGiftFragment);
        fragments.add(mBagFragment);
        if (mDialogFragment==null){
            return;
        }
        // The adapter uses the dialog's child FragmentManager, so the pages live inside the dialog
        // fragment's lifecycle.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(mDialogFragment.getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            // The empty override means state saved by FragmentStatePagerAdapter is not handed back
            // to the manager; pages always come from the fragments list.
            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {

            }
        });
        // With two pages the limit is 1, which keeps the neighbouring page alive so both fragments
        // stay created while either one is shown.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mGift.setChecked(true);
                    showGiftBag(1);
                    setSelectTextview(0);
                    getBagMd5();
                } else if (position == 1) {
                    mBag.setChecked(true);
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
    }

    /**
     * Requests the user's coins and wealth fields, copies the coins into the cached user and fills
     * the balance and level widgets. The next-level label is the current level plus one, e.g.
     * level 7 shows 7 and 8. On failure the error listener does nothing and parse exceptions are
     * only printed, so the previous values stay on screen.
     */
    private void initCoinsAndLevel() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiUtils.getApiUserInfo("coins|wealth_level|wealth_next_level_progress|wealth_level_percent|first_pay_status|first_pay_banner"), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    // JSON.parseObject maps the response body onto a User, whose coins become the
                    // shared cached balance.
                    User user = JSON.parseObject(object.toString(), User.class);
                    UserHelper.getInstance().getUser().setCoins(user.getCoins());

                    textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));

                    mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), user.getWealth_level()));
                    mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), user.getWealth_level() + 1));
                    mUserLevelPercent.setText(user.getWealth_level_percent() + "%");
                    // The bar is driven by wealth_next_level_progress while the text shows
                    // wealth_level_percent; the send responses later drive both from the single
                    // percent value.
                    mUserLevelProgress.setProgress(user.getWealth_next_level_progress());

                    String status = object.optString("first_pay_status");
                    String banner = object.optString("first_pay_banner");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        // Timeout of 5000 ms with up to 3 retries. This read-only request may be repeated, unlike
        // the gift sends, which use 0 retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Only the store page is refreshed. On the bag page, or when the pager is missing, it does
     * nothing, and any exception from the fragment is printed rather than thrown.
     */
    public void refreshSelectedWhileShow() {
        if (mViewPager == null) return;
        try {
            if (mViewPager.getCurrentItem() == 0) {
                if (mGiftFragment != null) {
                    mGiftFragment.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Single dispatcher for the panel's clickable views, keyed by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // The nickname and arrow only have listeners in voice and party rooms. They toggle the
            // recipient row according to its current visibility.
            case R.id.iv_arrow:
            case R.id.textView_nickname:
                if (mClGiftLayoutSendToRy.getVisibility() == VISIBLE) {
                    hideSendUserPopwin();
                } else {
                    showSendUserPopwin();
                }
                break;

            // Tapping the root closes the picker through the presenter; the tap is ignored while
            // the activity is finishing.
            case R.id.giftLayoutRoot:
                if (activity != null && !activity.isFinishing())
                    hideGiftPickerView();
                break;

            // By the time this runs, the checkbox has already toggled itself. The flag is flipped
            // separately and the checkbox is then forced to match it, so the flag is what counts.
            // The label becomes the "all" string or the stored nickname, and the adapter's
            // selection follows the flag.
            case R.id.gift_layout_send_all:
                isSelectedAll = !isSelectedAll;
                if (isSelectedAll) {
                    textView_nickname.setText(context.getString(R.string.all));
                } else {
                    textView_nickname.setText(nick_name);
                }
                mSendAllBtn.setChecked(isSelectedAll);
                mGiftUserAdapter.selectAll(isSelectedAll);
                break;
            case R.id.gift_layout_radio_gift:
                selectStore();
                break;
            case R.id.gift_layout_radio_bag:
                selectBag();
                break;
            case R.id.cl_diamond_recharge://充值砖石
                Intent intent = new Intent(context, RechargeDiamondActivity.class);
                intent.putExtra("from", CreateInType.ROOM.getValue());
                context.startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    }

    /**
     * True only when the adapter map holds at least one entry and send-all is on; for example,
     * send-all with an empty map returns false.
     */
    public boolean isAllMicSelected(){
        if (mGiftUserAdapter.getGiftUserMap().size() > 0 && isSelectedAll) {
            return true;
        } else {
            return false;
        }
    }
    //选择商城
    public void selectStore() {
        // Records page 0 in the static selectednumber before updatePage, because updatePage calls
        // hideSendUserPopwin, which reads it to decide arrow visibility. The dialog's tab state is
        // updated only while the activity is alive.
        selectednumber = 0;
        updatePage(0);
        getBagMd5();
        if (activity == null ||activity.isFinishing()) return;
        showGiftBag(1);
    }

    //选择包包
    public void selectBag() {
        // Records page 1 first so that hideSendUserPopwin, run inside updatePage, hides the arrow
        // in voice rooms. It clears the new-item tip before getBagMd5 so the bag dot goes away.
        selectednumber = 1;
        updatePage(1);
        PreferenceManager.getInstance().setBagNewTip("");
        getBagMd5();
        if (activity == null ||activity.isFinishing()) return;
        showGiftBag(2);
    }

    /**
     * Switches the pager, disables recipient picking on the bag page, re-enables it on the store
     * page, and closes the recipient row. A position other than 0 or 1 only changes the colours,
     * the page and the row.
     */
    public void updatePage(int position) {
        setSelectTextview(position);
        mViewPager.setCurrentItem(position);
        if (position == 0) {
            textView_nickname.setEnabled(true);
            iv_arrow.setEnabled(true);
        } else if (position == 1) {
            textView_nickname.setEnabled(false);
            iv_arrow.setEnabled(false);
        }
        hideSendUserPopwin();
    }

    /**
     * The selected tab's text is white and the other uses the time colour; any value other than 0
     * or 1 greys both.
     */
    private void setSelectTextview(int mSTvEventSelect) {
        mGift.setTextColor(activity.getResources().getColor(mSTvEventSelect == 0 ? R.color.white : R.color.msg_item_time_color));
        mBag.setTextColor(activity.getResources().getColor(mSTvEventSelect == 1 ? R.color.white : R.color.msg_item_time_color));
    }

    public GiftFragment getGiftFragment() {
        return mGiftFragment;
    }

    public BagFragment getBagFragment() {
        return mBagFragment;
    }

    /**
     * Called after a successful send with the parsed model. Callers may pass null, because each
     * send path checks for null before calling.
     */
    public interface onGifSendSuccessListener {
        void onSendGift(GiftModel giftModel);
    }

    /**
     * Opens the recipient row only when a room helper exists. With a non-empty mic list, the
     * adapter gets that list plus the current recipient; otherwise it gets just the recipient. The
     * adapter is then refreshed and the arrow is set to point up.
     */
    private void showSendUserPopwin() {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            mClGiftLayoutSendToRy.setVisibility(VISIBLE);
            if (RoomController.getInstance().getBaseRoomHelper().getMicList() != null && RoomController.getInstance().getBaseRoomHelper().getMicList().getTalk_user().size() != 0) {
                mGiftUserAdapter.setData(RoomController.getInstance().getBaseRoomHelper().getMicList(), to_uid);

                // The down arrow set here is replaced by the up arrow at the end of the method, so
                // the row ends open with the arrow pointing up.
                iv_arrow.setImageResource(R.drawable.icon_white_downarrow);
                iv_arrow.setVisibility(VISIBLE);
                mSendAllBtn.setChecked(false);

            } else {
                mGiftUserAdapter.setData(to_uid);
            }
        }
        mGiftUserAdapter.notifyDataSetChanged();
        iv_arrow.setImageResource(R.drawable.icon_upwardarrow);
        iv_arrow.setVisibility(VISIBLE);
    }

    /**
     * Closes the row and clears any send-all selection in both the flag and the adapter, then
     * restores the nickname label. The arrow stays visible in party rooms and in voice rooms off
     * the bag page; in other rooms, and on the bag page of a voice room, it is hidden.
     */
    public void hideSendUserPopwin() {
        mClGiftLayoutSendToRy.setVisibility(GONE);
        mSendAllBtn.setChecked(false);
        isSelectedAll = false;
        mGiftUserAdapter.selectAll(false);

        iv_arrow.setImageResource(R.drawable.icon_white_downarrow);
        if (isParty() || (isVoice()&&selectednumber != 1)) {
            iv_arrow.setVisibility(VISIBLE);
        } else {
            iv_arrow.setVisibility(GONE);
        }
        textView_nickname.setText(nick_name);
    }

    /**
     * Only unchecks the box; isSelectedAll and the adapter selection are left as they are, while
     * hideSendUserPopwin resets all three.
     */
    public void hideSendAllMic() {
        mSendAllBtn.setChecked(false);
    }

    /**
     * Sends a store gift. A gift_id of "-1" is ignored, and only pack values "1" and "0" (compared
     * without case) send anything. Pack "1" posts with to_uid=0 instead of the current recipient;
     * pack "0" posts to to_uid. Both use the room id as roomid and created_in_id.
     */
    public void sendStoreGift(int number, String gift_id, String pack, final onGifSendSuccessListener listener) {
        if ("-1".equals(gift_id)) return;
        if ("1".equalsIgnoreCase(pack)) {
            String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + gift_id + "&to_uid=0&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    try {
                        // The success path runs only when showErrorCode returns false. Otherwise
                        // an err_code of no_pre_auth closes the picker, and other codes change
                        // nothing here.
                        if (!MySingleton.showErrorCode(activity, object)) {
                            // getJSONObject throws when coin_log or gift_log is missing. That ends
                            // the handler in the catch block before any effect or listener call.
                            JSONObject coin_log = object.getJSONObject("coin_log");
                            updateMyCoinsAfterSendGift(coin_log);
                            JSONObject gift_log = object.getJSONObject("gift_log");
                            String roomId = String.valueOf(getRoomId());
                            // A roomid from gift_log replaces the local room id for the chat
                            // entity.
                            if (gift_log != null && gift_log.get("roomid") != null) {
                                roomId = gift_log.getString("roomid");
                            }

                            // The entity is built from the whole response: an AUDIO entity in
                            // voice rooms and VIDEO otherwise. If no model can be parsed, the
                            // handler stops here, after the balance update.
                            GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, roomId, object.toString());
                            if (giftChatEntity.getGiftModel() == null) return;
                            GiftModel giftModel = giftChatEntity.getGiftModel();
                            if (giftModel == null) return;
                            // A pack result marks the bag as having new items, updates the dot,
                            // and toasts coin_log's msg when it is non-empty.
                            if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                PreferenceManager.getInstance().setBagNewTip("new_bag");
                                getBagMd5();
                                if (coin_log.has("msg") && coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                    String msg = coin_log.getString("msg");
                                    ToastUtils.getInstance().showToast(activity, msg);
                                }
                            }
                            mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                            mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                            mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                            // The percent arrives as a string and is parsed and truncated for the
                            // bar, so "37.8" shows 37. A non-numeric value throws, which skips the
                            // room update, the effect and the listener below.
                            double percent = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                            mUserLevelProgress.setProgress((int) percent);

                            // Room totals are updated only when the recipient is the room id
                            // itself and the effect field is present but empty. A gift with any
                            // effect text leaves the totals unchanged here.
                            if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != null) {
                                updateRoomMoney(giftModel);
                            }
                            showLocalGiftEffect(giftChatEntity);

                            if (listener != null) {
                                listener.onSendGift(giftModel);
                            }
                        } else {
                            String err_code = object.optString("err_code");
                            if ("no_pre_auth".equals(err_code)) {
                                hideGiftPickerView();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    MySingleton.showVolleyError(getContext(), volleyError);
                }
            });
            // With no retries, Volley does not resend a timed-out send, so one call issues at most
            // one request.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        } else if ("0".equalsIgnoreCase(pack)) {

            // Same flow as pack "1", except that the request names the current recipient and gifts
            // with large animations close the picker, depending on PK mode.
            String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    try {
                        if (!MySingleton.showErrorCode(activity, object)) {
                            JSONObject coin_log = object.getJSONObject("coin_log");
                            updateMyCoinsAfterSendGift(coin_log);
                            JSONObject gift_log = object.getJSONObject("gift_log");
                            String roomId = String.valueOf(getRoomId());
                            if (gift_log != null && gift_log.get("roomid") != null) {
                                roomId = gift_log.getString("roomid");
                            }

                            GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, roomId, object.toString());
                            if (giftChatEntity.getGiftModel() == null) return;
                            GiftModel giftModel = giftChatEntity.getGiftModel();
                            if (giftModel == null) return;
                            if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                PreferenceManager.getInstance().setBagNewTip("new_bag");
                                getBagMd5();
                                if (coin_log.has("msg") && coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                    String msg = coin_log.getString("msg");
                                    ToastUtils.getInstance().showToast(activity, msg);
                                }
                            }

                            mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                            mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                            mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                            double percent = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                            mUserLevelProgress.setProgress((int) percent);

                            if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != null) {
                                updateRoomMoney(giftModel);
                            }
                            showLocalGiftEffect(giftChatEntity);
                            // A gift counts as having a large animation when effect is non-blank,
                            // luxury is 1, or it is not a combo and has a non-blank effect_pic.
                            // The picker then closes, except in PK mode when the recipient is the
                            // host.
                            if (((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1||
                                    (giftModel.getCombo() != 1 && giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()))
                                    && activity != null && !activity.isFinishing()) {//高级动画
                                hideGiftPickerViewPKStatus();
                            }
                            if (listener != null) {
                                listener.onSendGift(giftModel);
                            }
                        } else {
                            String err_code = object.optString("err_code");
                            if ("no_pre_auth".equals(err_code)) {
                                hideGiftPickerView();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    MySingleton.showVolleyError(getContext(), volleyError);
                }
            });

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    /**
     * Box sends post to the current recipient. Unlike the store path, a gift with a large
     * animation closes the picker whether or not PK mode is on.
     */
    public void sendBoxGift(int number, String gift_id, final onGifSendSuccessListener listener) {
        if ("-1".equals(gift_id)) return;
        String urlGiftLog;
        urlGiftLog = ApiUtils.getApiGiftLogCreate("&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urlGiftLog, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    if (!MySingleton.showErrorCode(activity, object)) {
                        JSONObject coin_log = object.getJSONObject("coin_log");
                        updateMyCoinsAfterSendGift(coin_log);
                        JSONObject gift_log = object.getJSONObject("gift_log");
                        String roomId = String.valueOf(getRoomId());
                        if (gift_log != null && gift_log.get("roomid") != null) {
                            roomId = gift_log.getString("roomid");
                        }

                        GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, roomId, object.toString());
                        if (giftChatEntity.getGiftModel() == null) return;
                        GiftModel giftModel = giftChatEntity.getGiftModel();
                        if (giftModel == null) return;
                        if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                            PreferenceManager.getInstance().setBagNewTip("new_bag");
                            getBagMd5();
                            if (coin_log.has("msg") && coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                String msg = coin_log.getString("msg");
                                ToastUtils.getInstance().showToast(activity, msg);
                            }
                        }
                        mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                        mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                        mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                        double percent = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                        mUserLevelProgress.setProgress((int) percent);
                        if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != null) {
                            updateRoomMoney(giftModel);
                        }

                        showLocalGiftEffect(giftChatEntity);
                        if (((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1
                                || (giftModel.getCombo() != 1 && giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()))
                                && activity != null && !activity.isFinishing()) {//高级动画
                            hideGiftPickerView();
                        }
                        if (listener != null) {
                            listener.onSendGift(giftModel);
                        }
                    } else {
                        String err_code = object.optString("err_code");
                        if ("no_pre_auth".equals(err_code)) {
                            hideGiftPickerView();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(getContext(), volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Egg sends mark the bag as having new items after each success, whatever the pack value; the
     * pack check here only decides whether coin_log's msg is toasted. A large animation closes the
     * picker without the PK check.
     */
    public void sendEggGift(int number, String gift_id, final onGifSendSuccessListener listener) {
        if ("-1".equals(gift_id)) return;

        String urlGiftLog;
        urlGiftLog = ApiUtils.getApiGiftLogCreate("&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urlGiftLog, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    if (!MySingleton.showErrorCode(activity, object)) {
                        JSONObject coin_log = object.getJSONObject("coin_log");
                        updateMyCoinsAfterSendGift(coin_log);
                        JSONObject gift_log = object.getJSONObject("gift_log");
                        String roomId = String.valueOf(getRoomId());
                        if (gift_log != null && gift_log.get("roomid") != null) {
                            roomId = gift_log.getString("roomid");
                        }

                        GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, roomId, object.toString());
                        if (giftChatEntity.getGiftModel() == null) return;
                        GiftModel giftModel = giftChatEntity.getGiftModel();
                        if (giftModel == null) return;
                        if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                            if (coin_log.has("msg") && coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                String msg = coin_log.getString("msg");
                                ToastUtils.getInstance().showToast(activity, msg);
                            }
                        }
                        mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                        mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                        mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                        double percent = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                        mUserLevelProgress.setProgress((int) percent);
                        if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != null) {
                            updateRoomMoney(giftModel);
                        }

                        showLocalGiftEffect(giftChatEntity);
                        if (((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1
                                || (giftModel.getCombo() != 1 && giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()))
                                && activity != null && !activity.isFinishing()) {//高级动画
                            hideGiftPickerView();
                        }
                        if (listener != null) {
                            listener.onSendGift(giftModel);
                        }
                        //砸蛋成功后更新背包数据
                        PreferenceManager.getInstance().setBagNewTip("new_bag");
                        getBagMd5();
                    } else {
                        String err_code = object.optString("err_code");
                        if ("no_pre_auth".equals(err_code)) {
                            hideGiftPickerView();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(getContext(), volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Uses one bag item. Gift items whose effect is room_bullet, broadcast_bullet or speaker open
     * the text input with fly-screen type 0, 1 or 2 instead of sending, and voice rooms refuse
     * them with a toast. Other gift items are sent by their type_id with created_from=bag, after a
     * check against sending to the user's own id. Pack items open the contents popup, and any
     * other type does nothing.
     */
    public void sendBagGift(final int number, final String id, final BagItemList.BagItem giftItem, final onGifSendSuccessListener listener) {
        if ("-1".equalsIgnoreCase(id)) return;
        if ("gift".equalsIgnoreCase(giftItem.getType())) {
            if ("room_bullet".equalsIgnoreCase(giftItem.getItem().getEffect())) {
                if (isVoice()) {
                    // The toast tells the user to use the item in a live room, and no request is
                    // made.
                    ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                    return;
                }
                //先判断activity是否是null，再判断是否结束
                if (activity != null && !activity.isFinishing()) {
                    showInputWindow("", "", "");
                    showFlyScreenButton(0);
                }
                return;
            } else if ("broadcast_bullet".equalsIgnoreCase(giftItem.getItem().getEffect())) {
                if (isVoice()) {
                    ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                    return;
                }
                if (activity != null && !activity.isFinishing()) {
                    showInputWindow("", "", "");
                    showFlyScreenButton(1);
                }
                return;
            } else if ("speaker".equalsIgnoreCase(giftItem.getItem().getEffect())) {
                if (isVoice()) {
                    ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                    return;
                }
                if (activity != null && !activity.isFinishing()) {
                    showInputWindow("", "", "");
                    showFlyScreenButton(2);
                }
                return;
            } else {
                // Compares the recipient with the logged-in user's id so that a plain bag gift
                // cannot target the sender; only plain gifts get this check.
                if (to_uid == PreferenceManager.getInstance().getUserId()) {
                    ToastUtils.getInstance().showToast(activity, context.getResources().getString(R.string.send_gift_to_own_tips));
                    return;
                }
                // The gift_id sent is the item's type_id, while id, the bag entry, is used only to
                // refresh the local bag list.
                String url_gift = ApiUtils.getApiGiftLogCreate("&gift_id=" + giftItem.getType_id() + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId() + "&created_from=bag");
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url_gift, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            if (!MySingleton.showErrorCode(activity, object)) {
                                // The bag entry is refreshed with the entry id and count first,
                                // and only while the fragment is attached. No coin balance is read
                                // from this response.
                                if (mBagFragment != null && mBagFragment.isAdded()) {
                                    mBagFragment.refreshBagItem(id, number);
                                }

                                JSONObject gift_log = object.getJSONObject("gift_log");
                                String roomId = String.valueOf(getRoomId());
                                if (gift_log != null && gift_log.get("roomid")!= null){
                                    roomId = gift_log.getString("roomid");
                                }



                                GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, roomId, object.toString());
                                if (giftChatEntity.getGiftModel() == null) return;
                                GiftModel giftModel = giftChatEntity.getGiftModel();
                                if (giftModel == null) return;

                                mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                                mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                                mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                                double percent = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                                mUserLevelProgress.setProgress((int) percent);
                                if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != null) {
                                    updateRoomMoney(giftModel);
                                }

                                showLocalGiftEffect(giftChatEntity);
                                if (((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1
                                        || (giftModel.getCombo() != 1 && giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()))
                                        && activity != null && !activity.isFinishing()) {//高级动画
                                    hideGiftPickerView();
                                }
                                if (listener != null) {
                                    listener.onSendGift(giftModel);
                                }
                            } else {
                                String err_code = object.optString("err_code");
                                if ("no_pre_auth".equals(err_code)) {
                                    hideGiftPickerView();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        MySingleton.showVolleyError(getContext(), volleyError);
                    }
                });
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
            }
        } else if ("pack".equalsIgnoreCase(giftItem.getType())) {
            // The item and its content list must both be present, and the popup is opened with a
            // count of "1".
            if (giftItem.getItem() == null) return;
            if (giftItem.getItem().getItem() == null) return;
            openGiftBag(id, "1", giftItem.getItem().getName(), giftItem.getItem().getItem());
        }

    }

    /**
     * Sends to the selected mic users in one group request. On the bag page the item is checked
     * first with the same effect rules as sendBagGift: bullet and speaker items open the input
     * instead, packs open the popup, non-gift types stop, and plain gifts go on to the group send.
     * On the store page the request is sent straight away.
     */
    public void sendAllMicGift(int number, String gift_id, final BagItemList.BagItem giftItem, final onGifSendSuccessListener listener) {
        if (gift_id == null) return;
        if (mViewPager.getCurrentItem() == 1) {
            if ("gift".equalsIgnoreCase(giftItem.getType())) {
                if ("room_bullet".equalsIgnoreCase(giftItem.getItem().getEffect())) {
                    if (isVoice()) {
                        ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        return;
                    }
                    //先判断activity是否是null，再判断是否结束
                    if (activity != null && !activity.isFinishing()) {
                        showInputWindow("", "", "");
                        showFlyScreenButton(0);
                    }
                    return;
                } else if ("broadcast_bullet".equalsIgnoreCase(giftItem.getItem().getEffect())) {
                    if (isVoice()) {
                        ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        return;
                    }
                    if (activity != null && !activity.isFinishing()) {
                        showInputWindow("", "", "");
                        showFlyScreenButton(1);
                    }
                    return;
                } else if ("speaker".equalsIgnoreCase(giftItem.getItem().getEffect())) {
                    if (isVoice()) {
                        ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        return;
                    }
                    if (activity != null && !activity.isFinishing()) {
                        showInputWindow("", "", "");
                        showFlyScreenButton(2);
                    }
                    return;
                } else {
                    // A plain bag gift is still refused when the single recipient is the sender,
                    // even though the group request below goes to the adapter's selection rather
                    // than to to_uid.
                    if (to_uid == PreferenceManager.getInstance().getUserId()) {
                        ToastUtils.getInstance().showToast(activity, context.getResources().getString(R.string.send_gift_to_own_tips));
                        return;
                    }
                }

            } else {
                if ("pack".equalsIgnoreCase(giftItem.getType())) {
                    if (giftItem.getItem() == null) return;
                    if (giftItem.getItem().getItem() == null) return;
                    openGiftBag(gift_id, "1", giftItem.getItem().getName(), giftItem.getItem().getItem());
                }
                return;
            }
        }

        // Recipients come from the adapter rather than to_uid, and created_from=bag is appended
        // only on the bag page, so one request serves both pages.
        String url_gift_all = ApiUtils.getApiGiftLogGroup("&gift_id=" + gift_id + "&to_uid=" + mGiftUserAdapter.getGiftUser() + "&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId() + (mViewPager.getCurrentItem() == 1 ? "&created_from=bag" : ""));
        JsonObjectRequest jsonObjectRequest_gift_all = new JsonObjectRequest(url_gift_all, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    if (!MySingleton.showErrorCode(activity, object)) {
                        // The group response nests gift_log and coin_log under data, unlike the
                        // single-send responses.
                        JSONObject data = object.getJSONObject("data");
                        JSONObject gift_log = data.getJSONObject("gift_log");
                        JSONObject coin_log = data.getJSONObject("coin_log");
                        // The cached balance is set only when send_time is at least the last
                        // recorded stamp; updateMycoins then repeats that check, records the stamp
                        // and updates the label. For example, with updated_at_coin at 200, a
                        // send_time of 150 changes nothing and 250 updates both.
                        if (coin_log != null && coin_log.get("has_coins") != null && gift_log != null && coin_log.get("send_time") != null) {
                            long has_coins = coin_log.getLong("has_coins");
                            if (coin_log.getLong("send_time") >= updated_at_coin) {
                                UserHelper.getInstance().getUser().setCoins(has_coins);
                            }
                            if (textView_money != null && textView_money.getContext() != null) {
                                updateMycoins(has_coins, coin_log.getLong("send_time"));
                            }
                        }
                        // Room totals are updated whenever room_money is present, with no
                        // recipient or effect check. The group effect is shown instead of the
                        // local one, and this path does not close the picker or handle
                        // no_pre_auth.
                        GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, String.valueOf(getRoomId()), data.toString(), true);
                        if (giftChatEntity.getGiftModel() == null) return;
                        GiftModel giftModel = giftChatEntity.getGiftModel();
                        if (giftModel != null) {
                            if (giftModel.getRoom_money() != null) {
                                updateRoomMoney(giftModel);
                            }
                            showAllMicGiftEffect(giftChatEntity);

                        }

                        mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                        mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                        mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                        double percent = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                        mUserLevelProgress.setProgress((int) percent);
                        if (listener != null) {
                            listener.onSendGift(giftModel);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(getContext(), volleyError);
            }
        });
        jsonObjectRequest_gift_all.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest_gift_all);
    }

    /**
     * Applies a balance only if its timestamp is not older than the last applied one; equal stamps
     * are accepted. Because the stamp starts at 0, the first call with a non-negative stamp is
     * applied. For example, stamps 300 then 280 leave the 300 balance. A null label returns early
     * without recording the stamp.
     */
    public void updateMycoins(long coins, long updated_at) {
        if (textView_money == null) {
            return;
        }
        // an older update never overwrites a newer balance
        if (updated_at < updated_at_coin) {
            return;
        } else {
            updated_at_coin = updated_at;
            UserHelper.getInstance().getUser().setCoins(coins);
            textView_money.setText(OtherUtils.format3Num(coins));
        }
    }

    /**
     * Uses send_time as the stamp and falls back to updated_at. JSONObject.get and getLong throw
     * when has_coins is absent, or when both stamps are absent, and the exception propagates to
     * the caller's catch block.
     */
    private void updateMyCoinsAfterSendGift(JSONObject coin_log) throws Exception {
        if (coin_log == null) return;
        if (coin_log.get("has_coins") != null) {
            long coins = coin_log.getLong("has_coins");
            if (textView_money != null && textView_money.getContext() != null) {
                if (coin_log.has("send_time")) {
                    updateMycoins(coins, coin_log.getLong("send_time"));
                } else {
                    updateMycoins(coins, coin_log.getLong("updated_at"));
                }
            }
        }
    }

    /**
     * Writes the label only. Neither the cached user nor updated_at_coin changes, so a later
     * timestamped update can still replace it.
     */
    public void updateMyCoinsByShow(long money) {
        textView_money.setText(OtherUtils.format3Num(money));
    }


    /**
     * Shows a popup that lists a pack's contents with an open button. The popup is built once and
     * reused until the close button or a refresh result dismisses it and nulls it; the next call
     * then builds it again. The title, the list and the open handler are replaced on every call so
     * they match the latest pack.
     */
    private void openGiftBag(final String id, final String number, String name, List<BagItemList.BagItem.Item.GiftBagItem> items) {
        if (popupWindow_bag == null) {
            View view_bag = LayoutInflater.from(context).inflate(R.layout.room_gift_bag_open, null);
            view_bag.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null && !activity.isFinishing()) {
                        popupWindow_bag.dismiss();
                        popupWindow_bag = null;
                    }
                }
            });
            mBagTitle = (TextView) view_bag.findViewById(R.id.tv_title);
            mOpen = view_bag.findViewById(R.id.tv_open);
            mBagGiftList = (ListView) view_bag.findViewById(R.id.lv_gift_list);
            // Focusable full-screen popup; the background drawable lets outside touches dismiss
            // it.
            popupWindow_bag = new PopupWindow(view_bag, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow_bag.setOutsideTouchable(true);
            popupWindow_bag.setBackgroundDrawable(new BitmapDrawable());
        }
        mBagTitle.setText(name);
        mBagGiftList.setAdapter(new BagGiftItemAdapter(context, R.layout.item_room_gift_bag_open, items));

        // Reassigned on every call so the request uses this pack's id; number is the string passed
        // in.
        mOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mUrlUserBagUse = ApiUtils.getApiUserBagUse("&id=" + id + "&number=" + number);
                JsonObjectRequest mJsonObjectRequestUse = new JsonObjectRequest(mUrlUserBagUse, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            if (!MySingleton.showErrorCode(activity, object)) {
                                // When the response carries a user object, its coins replace the
                                // cached and displayed balance directly, without the
                                // updated_at_coin check.
                                if (object.has("user")) {
                                    JSONObject user = object.getJSONObject("user");
                                    long coins = user.getLong("coins");
                                    UserHelper.getInstance().getUser().setCoins(coins);

                                    if (textView_money != null && textView_money.getContext() != null) {
                                        textView_money.setText(OtherUtils.format3Num(coins));
                                    }
                                    if (activity != null && !activity.isFinishing() && getRoomId() == PreferenceManager.getInstance().getUserId()) {
                                        updateRoomMoney(null);
                                    }

                                }
                                // Only a refresh action reloads the bag page and closes the popup;
                                // otherwise the popup stays open after the pack is used.
                                if (object.has("action") && "refresh".equalsIgnoreCase(object.getString("action"))) {  //刷新背包数据
                                    selectBag();
                                    if (activity != null && !activity.isFinishing()) {
                                        popupWindow_bag.dismiss();
                                        popupWindow_bag = null;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        MySingleton.showVolleyError(getContext(), volleyError);
                    }
                });
                // Three retries, like the balance request; unlike the gift sends, a timed-out use
                // can be resent.
                mJsonObjectRequestUse.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance().getRequestQueue().add(mJsonObjectRequestUse);
            }
        });
        // Centres the popup over this view's window root. When the activity is gone it is skipped,
        // and the popup is built but not shown.
        if (activity != null && !activity.isFinishing()) {
            popupWindow_bag.showAtLocation(getRootView(), Gravity.CENTER, 0, 0); //显示菜单
        }
    }

    /**
     * Shows the bag dot when the stored tip equals new_bag, ignoring case, by passing 0 (the value
     * of View.VISIBLE); otherwise it passes 8 (the value of View.GONE).
     */
    private void getBagMd5() {
        //展示小红点
        if (PreferenceManager.getInstance().getBagNewTip().equalsIgnoreCase("new_bag")) {
            setBagTip(0);
        } else {
            setBagTip(8);
        }
    }

    /**
     * Parses the room manager's id as a long; a non-numeric id throws NumberFormatException.
     */
    private long getRoomId(){
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }
    private RoomStateInfo getRoomStateInfo(){
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Both this and hideGiftPickerView delegate through the presenter, so they need
     * setRoomPresenter first.
     */
    public GiftPickerDialogFragment getGiftPickerDialogFragment() {
        return roomPresenter.getWidgetsHelper().getGiftPickerDialogFragment();
    }

    public void hideGiftPickerView(){
        roomPresenter.getWidgetsHelper().hideGiftPickerView();
    }
    /**
     * In PK mode the picker stays open when the recipient is the host, compared as strings. In
     * every other case, including a missing room helper or PK helper, it closes.
     */
    public void hideGiftPickerViewPKStatus(){
        if (RoomController.getInstance ()!=null&&RoomController.getInstance ().getBaseRoomHelper()!=null&&RoomController.getInstance ().getBaseRoomHelper().getPkRoomHelper()!=null&&RoomController.getInstance ().getBaseRoomHelper().getPkRoomHelper().isPKMode()){
            String hostUid = RoomController.getInstance().getRoomManager().getHostUid();
            if (!String.valueOf(to_uid).equals(hostUid)){
                hideGiftPickerView();
            }
        } else {
            hideGiftPickerView();
        }
    }
    /**
     * Tells the dialog which tab is active: 1 for the store and 2 for the bag, as passed by
     * selectStore, selectBag and the pager listener.
     */
    public void showGiftBag(int selectedPosition) {
        roomPresenter.getWidgetsHelper().getGiftPickerDialogFragment().showGiftBag(selectedPosition);
    }

    /**
     * Pushes the room totals and the recipient's live level into whichever room-user list the
     * widgets helper type exposes, then writes the same level fields into the shared
     * RoomStateInfo. A null model does nothing, and a helper of any other type still gets the
     * RoomStateInfo update.
     */
    public void updateRoomMoney(GiftModel giftModel) {
        if (giftModel == null) return;
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper){
            ((WidgetsHelper)roomPresenter.getWidgetsHelper()).getRoomUserList().updateRoomMoney(giftModel.getRoom_money());
            ((WidgetsHelper)roomPresenter.getWidgetsHelper()).getRoomUserList().updateLiveLevel(giftModel.getTo_user_live_level(),giftModel.getTo_user_live_next_level(),giftModel.getTo_user_live_level_percent());

        }else if (roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper){
            ((VoiceWidgetsHelper)roomPresenter.getWidgetsHelper()).getRoomUserList().updateRoomMoney(giftModel.getRoom_money());
            ((VoiceWidgetsHelper)roomPresenter.getWidgetsHelper()).getRoomUserList().updateLiveLevel(giftModel.getTo_user_live_level(),giftModel.getTo_user_live_next_level(),giftModel.getTo_user_live_level_percent());

        }

        getRoomStateInfo().setLive_level(giftModel.getTo_user_live_level());
        getRoomStateInfo().setLive_next_level(giftModel.getTo_user_live_next_level());
        getRoomStateInfo().setLive_level_percent(giftModel.getTo_user_live_level_percent());
    }
    /**
     * The single-send paths pass the parsed entity to the message list for its local animation;
     * showAllMicGiftEffect is the group counterpart.
     */
    public void showLocalGiftEffect(GiftChatEntity giftChatEntity) {
        roomPresenter.getWidgetsHelper().getRoomMessageList().showLocalGiftEffect(giftChatEntity);
    }

    public void showAllMicGiftEffect(GiftChatEntity giftChatEntity) {
        roomPresenter.getWidgetsHelper().getRoomMessageList().showAllMicGiftEffect(giftChatEntity);
    }

    /**
     * Bullet prices are initialised before the input window opens; the bag paths call it with
     * empty user arguments.
     */
    public void showInputWindow(String userId, String userName, String userProfile) {
        roomPresenter.getWidgetsHelper().getRoomMessageList().initBulletPrice();
        roomPresenter.getWidgetsHelper().getRoomMessageList().showInputWindow(userId,userName,userProfile);
    }

    /**
     * Types 0, 1 and 2 match the room_bullet, broadcast_bullet and speaker items in the bag send
     * paths.
     */
    public void showFlyScreenButton(int type) {
        roomPresenter.getWidgetsHelper().getInputTextMsgDialog().showFlyScreenButton(type);
    }

    public void setBagTip(int visible) {
    }

    public void setGiftIntro(String intro) {
    }


    /**
     * The room type is compared without case. With no room manager this returns false, so the
     * panel behaves as a non-voice room.
     */
    public boolean isVoice() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            return ("voice".equalsIgnoreCase(roomManager.getRoomType()));
        } else {
            return false;
        }

    }
    /**
     * Same check for party rooms, also returning false when there is no room manager.
     */
    public boolean isParty(){
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            return ("party".equalsIgnoreCase(roomManager.getRoomType()));
        } else {
            return false;
        }
    }


    /**
     * Lets the host consume back presses: a visible panel is hidden and true is returned;
     * otherwise false is returned so the back press continues.
     */
    public boolean onBackPressed() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            return true;
        }

        return false;
    }


    /**
     * Resets all shared recipient state to its defaults: no recipient (-1), the store page and an
     * empty history list. Because the fields are static, this affects every instance.
     */
    public static void clear() {
        avator = null;
        nick_name = null;
        selectednumber = 0;
        to_uid = -1;
        mSendHistoryList = null;
        mSendHistoryList = new ArrayList<>();
    }

}
