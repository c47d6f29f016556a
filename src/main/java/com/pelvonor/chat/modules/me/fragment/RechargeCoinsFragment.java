/*
 * Shows a coin recharge screen with a "for me" tab (a three-column grid of coin packages, a
 * payment-method list and the coin balance) and a "for a friend" tab (a friend list). Arguments
 * set by the factories are read in onCreate. The layout is inflated once, and initView then wires
 * the views and starts initData. initData fetches the user's coins, goods list and goods location,
 * parses the reply into a User and hands it to setData, which fills the balance and loads the
 * fixed lists built in this class into the three adapters. updateTab switches which group of views
 * is visible.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.adapter.PayMethodAdapter;
import com.pelvonor.chat.adapter.RechargeFriendAdapter;
import com.pelvonor.chat.adapter.SkuAdapter;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.divider.GridSpaceItemDecoration;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayMethod;
import com.pelvonor.chat.model.SimpleUserInfo;
import com.pelvonor.chat.model.SkuDetails;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.model.FavListModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds the inflated root view across view re-creation, so the widgets and adapters set up by
 * initView stay in use for the fragment's whole life.
 */
public class RechargeCoinsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Captured in onAttach and used as the host for the loading popup, error display and web view.
     */
    private Activity mActivity;
    private static final int REQUEST_CODE = 101;
    private View view;
    private TickerView tv_money;
    private User user;
    private Typeface typeface;
    /**
     * Sent as the created_in query value on every user-info request. The empty default only stays
     * if no arguments were set.
     */
    private String created_in = "";
    private boolean isDialog;
    private boolean isVisibleGoldCoinDetail = false;
    private FavListModel.FavListBean otherUser;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRvSku;
    private SkuAdapter mAdapterSku;
    private RecyclerView mRvPayMethod;
    private PayMethodAdapter mAdapterPayMethod;
    private RecyclerView mRvFriend;
    private RechargeFriendAdapter mAdapterFriend;
    private TextView mTvPay;
    private LinearLayout mLlContainer;
    private View mViewPayMethodTitle;
    private TextView mTvRechargeForMe;
    private TextView mTvRechargeForFriend;
    private View mViewIndicatorMe;
    private View mViewIndicatorFriend;
    /**
     * Starts at 0, the first package in the grid.
     */
    private int mSelectPricePosition = 0;
    private String mSelfAvatar;
    private String mSelfNickname;
    private boolean isSelectSelf = true;
    private boolean mIsNeedToRefresh = false;
    private static final int MAX_RETRY_CONNECT_TO_GOOGLE_PLAY = 5;

    /**
     * Builds the fragment through an arguments Bundle so the values survive re-creation. This
     * overload leaves isVisibleGoldCoinDetail out, so onCreate reads it as false.
     */
    public static RechargeCoinsFragment newInstance(String created_in, boolean isDialog) {
        RechargeCoinsFragment rechargeCoinsFragment = new RechargeCoinsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("created_in", created_in);
        bundle.putBoolean("isDialog", isDialog);
        rechargeCoinsFragment.setArguments(bundle);
        return rechargeCoinsFragment;
    }

    public static RechargeCoinsFragment newInstance(String created_in, boolean isDialog, boolean isVisibleGoldCoinDetail) {
        RechargeCoinsFragment rechargeCoinsFragment = new RechargeCoinsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("created_in", created_in);
        bundle.putBoolean("isDialog", isDialog);
        bundle.putBoolean("isVisibleGoldCoinDetail", isVisibleGoldCoinDetail);
        rechargeCoinsFragment.setArguments(bundle);
        return rechargeCoinsFragment;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean returns false for any key that is missing, so each of these flags
            // defaults to off.
            created_in = bundle.getString("created_in");
            isDialog = bundle.getBoolean("isDialog");
            isVisibleGoldCoinDetail = bundle.getBoolean("isVisibleGoldCoinDetail");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            // The font is loaded from assets once and passed to the ticker in initView, so it has
            // to be loaded before initView runs. requireNonNull throws if the fragment has no
            // context.
            typeface = Typeface.createFromAsset(Objects.requireNonNull(getContext()).getAssets(), "DINCondensedBold.woff.ttf");
            // Inflated with no parent. The framework attaches the returned view to the container
            // itself.
            view = inflater.inflate(R.layout.recharge_fragment_recharge_coins, null);
            initView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared each time the fragment resumes.
        mIsNeedToRefresh = false;
    }

    /**
     * Reads the stored avatar and nickname, finds every widget and attaches the adapters. It opens
     * on the "me" tab and then requests data. updateTab has to come after all the views it touches
     * are found.
     */
    private void initView() {
        mSelfAvatar = PreferenceManager.getInstance().getUserAvatar();
        mSelfNickname = PreferenceManager.getInstance().getUserNickName();

        mLlContainer = view.findViewById(R.id.ll_content);

        tv_money = view.findViewById(R.id.tv_money);
        // The ticker animates only through the characters it is given. Here that is the digit
        // list, so the balance rolls digit by digit.
        tv_money.setCharacterLists(TickerUtils.provideNumberList());
        tv_money.setTypeface(typeface);

        mRvSku = view.findViewById(R.id.rv_sku);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mRvSku.setLayoutManager(layoutManager);
        // The 3 must match the GridLayoutManager span count above, or the spacing is worked out
        // for the wrong number of columns.
        mRvSku.addItemDecoration(new GridSpaceItemDecoration(3, OtherUtils.dpToPx(8), OtherUtils.dpToPx(12)));
        // With nested scrolling off, the grid and the payment list scroll together with their
        // surrounding container instead of on their own.
        mRvSku.setNestedScrollingEnabled(false);
        mAdapterSku = new SkuAdapter();
        mRvSku.setAdapter(mAdapterSku);

        mRvPayMethod = view.findViewById(R.id.rv_pay_method);
        mRvPayMethod.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapterPayMethod = new PayMethodAdapter();
        mRvPayMethod.setAdapter(mAdapterPayMethod);
        mRvPayMethod.setNestedScrollingEnabled(false);

        mRvFriend = view.findViewById(R.id.rv_friend);
        mRvFriend.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapterFriend = new RechargeFriendAdapter();
        mRvFriend.setAdapter(mAdapterFriend);

        mRefreshLayout = view.findViewById(R.id.refresh_view);
        OtherUtils.setupRefreshLayout(mRefreshLayout);
        mRefreshLayout.setOnRefreshListener(() -> {

        });

        mTvPay = view.findViewById(R.id.btn_pay);
        mTvPay.setOnClickListener(this);

        mViewPayMethodTitle = view.findViewById(R.id.tv_pay_method_title);
        mTvRechargeForMe = view.findViewById(R.id.tv_recharge_from_me);
        mTvRechargeForFriend = view.findViewById(R.id.tv_recharge_from_friend);
        mViewIndicatorMe = view.findViewById(R.id.indicator_me);
        mViewIndicatorFriend = view.findViewById(R.id.indicator_friend);
        mTvRechargeForMe.setOnClickListener(this);
        mTvRechargeForFriend.setOnClickListener(this);
        updateTab(true);

        initData();
    }

    /**
     * The selected tab label gets 16sp bold text in the main colour, and the other gets 15sp
     * regular text in the description colour. Only the selected tab's indicator is shown. The "me"
     * tab shows the package grid, payment list and its title and hides the refresh layout. The
     * friend tab does the opposite.
     */
    private void updateTab(boolean isTabMe) {
        if (isTabMe) {
            mTvRechargeForMe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTvRechargeForMe.setTextColor(ContextCompat.getColor(getActivity(), R.color.gala_main_color));
            mTvRechargeForMe.setTypeface(Typeface.DEFAULT_BOLD);
            mTvRechargeForFriend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mTvRechargeForFriend.setTextColor(ContextCompat.getColor(getActivity(), R.color.gala_desc_color));
            mTvRechargeForFriend.setTypeface(Typeface.DEFAULT);
            mViewIndicatorMe.setVisibility(View.VISIBLE);
            mViewIndicatorFriend.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.GONE);
            mRvPayMethod.setVisibility(View.VISIBLE);
            mRvSku.setVisibility(View.VISIBLE);
            mViewPayMethodTitle.setVisibility(View.VISIBLE);
        } else {
            mTvRechargeForMe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mTvRechargeForMe.setTextColor(ContextCompat.getColor(getActivity(), R.color.gala_desc_color));
            mTvRechargeForMe.setTypeface(Typeface.DEFAULT);
            mTvRechargeForFriend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTvRechargeForFriend.setTextColor(ContextCompat.getColor(getActivity(), R.color.gala_main_color));
            mTvRechargeForFriend.setTypeface(Typeface.DEFAULT_BOLD);
            mViewIndicatorMe.setVisibility(View.GONE);
            mViewIndicatorFriend.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRvPayMethod.setVisibility(View.GONE);
            mRvSku.setVisibility(View.GONE);
            mViewPayMethodTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading popup and asks only for the coins field. The popup is hidden in both the
     * success path and the error path. The balance changes only when the reply contains "coins". A
     * missing value inside it falls back to 0.
     */
    private void refreshMyDiamond() {
        PopLoading.getInstance().show(mActivity);
        // getApiUserInfo receives a field list followed by extra query parameters already joined
        // with '&'. The request is sent as a GET because the body is null.
        String url = ApiUtils.getApiUserInfo("coins" + "&created_in_action=page&created_in=" + created_in);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(mActivity);
                if (response.has("coins")) {
                    long coins = response.optLong("coins", 0);
                    OtherUtils.setNumberTxt(tv_money, OtherUtils.format3Num(coins));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            PopLoading.getInstance().hide(mActivity);
            MySingleton.showVolleyError(mActivity, error);
        });
        // Waits 5000 ms and then retries up to 3 times. With Volley's backoff multiplier of 1.0,
        // each timeout grows by its own length, giving 5 s, 10 s, 20 s and 40 s over the 4
        // attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void initData() {
        // The requested fields are joined with '|', so one request returns the coins, the goods
        // list and the goods location together.
        String url = ApiUtils.getApiUserInfo("coins|goods_list|goods_location" + "&created_in_action=page&created_in=" + created_in);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // fastjson maps the whole reply onto User. If parsing or setData throws, the
                // exception is only printed, and nothing below is shown.
                user = JSON.parseObject(response.toString(), User.class);
                setData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // No loading popup was shown for this request, so there is nothing to hide here,
            // unlike in refreshMyDiamond.
            MySingleton.showVolleyError(mActivity, error);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Must run only after user has been assigned. setData is the only code here that makes the
     * content container and the pay button visible.
     */
    private void setData() {
        OtherUtils.setNumberTxt(tv_money, OtherUtils.format3Num(user.getCoins()));

        mLlContainer.setVisibility(View.VISIBLE);
        mTvPay.setVisibility(View.VISIBLE);
        mAdapterSku.refresh(getTempData());
        mAdapterPayMethod.refresh(getTempPayMethod());
        mAdapterFriend.refresh(getTempFriendData());
    }

    /**
     * Returns two payment entries, identified only by their client strings, in display order.
     */
    private List<PayMethod> getTempPayMethod() {
        List<PayMethod> list = new ArrayList<>();

        PayMethod payMethod = new PayMethod();
        payMethod.setClient("wx");
        list.add(payMethod);

        payMethod = new PayMethod();
        payMethod.setClient("aliPay");
        list.add(payMethod);

        return list;
    }

    private List<SimpleUserInfo> getTempFriendData() {
        List<SimpleUserInfo> list = new ArrayList<>();

        SimpleUserInfo simpleUserInfo = new SimpleUserInfo();
        simpleUserInfo.setUid("5");
        simpleUserInfo.setNickname("男0001");
        simpleUserInfo.setAvatar("date/2021-08-05/user/5/png_3006756_167dd87e80019ac41892e898db4226e7.png");
        simpleUserInfo.setGender("1");
        simpleUserInfo.setWealth_level("10");
        simpleUserInfo.setLive_level("62");

        // Adds the same object ten times, so every row refers to one instance. A change made
        // through any row shows in all ten.
        for (int i = 0; i < 10; i++) {
            list.add(simpleUserInfo);
        }

        return list;
    }

    /**
     * Returns six packages. The first has its own object, and the other five are one shared
     * instance added five times, so they show identical coins, price and an empty intro.
     */
    private List<SkuDetails> getTempData() {
        List<SkuDetails> list = new ArrayList<>();
        SkuDetails details = new SkuDetails();
        details.setCoins("190");
        details.setPrice("￥19");
        details.setIntro("首充送3000钻石");
        list.add(details);

        details = new SkuDetails();
        details.setCoins("2000");
        details.setPrice("￥200");
        details.setIntro("");

        for (int i = 0; i < 5; i++) {
            list.add(details);
        }
        return list;
    }

    @Override
    public void onClick(final View v) {
        // Only the two tab labels are handled here. Clicks from any other view, including the pay
        // button registered in initView, fall through to default.
        switch (v.getId()) {
            case R.id.tv_recharge_from_me:
                updateTab(true);
                break;
            case R.id.tv_recharge_from_friend:
                updateTab(false);
                break;
            default:
                break;
        }

    }

    private void doBuy(SkuDetails skuDetails) {

    }

    private void openAgreement() {
        // Chains the title, taken from a string resource, and the payment agreement URL onto the
        // shared web view and then shows it in the host activity.
        MyWebView.getInstance().setTitle(mActivity.getString(R.string.pay_agreement_line)).setUrl(ApiUtils.getApiUserAgreementPay()).show(mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
