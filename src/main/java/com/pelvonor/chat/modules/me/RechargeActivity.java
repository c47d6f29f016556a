/*
 * Hosts a coin recharge page, an optional new-user gift page and a VIP page in a pager with a
 * custom tab strip. onCreate reads the intent, styles the tabs, then decides whether the gift page
 * exists. A gift bag entry forces it; otherwise checkShowFirstPay asks the server, and every
 * outcome of that request calls init once. init builds the pager, then initView fetches the user's
 * staff id, which the top-bar button handler needs before it can open a support chat. Payment
 * results come back through onActivityResult and are shown as a toast.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoScrollViewPager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.XiaMiTabLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.VipInfoFragment;
import com.pelvonor.chat.modules.me.fragment.RechargeCoinsFragment;
import com.pelvonor.chat.modules.newuser.NewUserGiftFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private NoScrollViewPager viewPagerVipRecharge;
    /**
     * Source tag forwarded to the coin and VIP fragments. It stays empty when the intent carries
     * no "from" extra.
     */
    private String created_in = "";
    private XiaMiTabLayout mTabLayout;
    private View indicatorView;
    public MyFragmentPageAdapter myFragmentPageAdapter;
    /**
     * Requested tab from the intent: 1 means the VIP page and anything else means the coin page.
     * It is ignored for gift bag entries.
     */
    private int pagerPosition;
    private User mUser;
    private boolean mIsGiftBag;
    /**
     * Must be set before init runs, because the adapter reads it to pick its titles while the
     * fragment list follows init's argument.
     */
    private boolean mShowFirstPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extras before the layout is set, so mIsGiftBag is known when the startup path
        // below is chosen.
        initIntent();
        setContentView(R.layout.activity_recharge);

        mTabLayout = findViewById(R.id.tab_layout_charge_and_openVip);
        // Colors are ARGB ints and sizes are converted from dp, with separate values for normal
        // and selected tabs.
        mTabLayout.setNormalTextColor(0xFF353535);
        mTabLayout.setSelectTextColor(0xFFFC3672);
        mTabLayout.setNormalTextSize(OtherUtils.dpToPx(16));
        mTabLayout.setSelectTextSize(OtherUtils.dpToPx(18));
        viewPagerVipRecharge = findViewById(R.id.viewpager_charge_and_openVip);
        indicatorView = findViewById(R.id.indicator);
        mTabLayout.setIndicatorView(indicatorView);
        findViewById(R.id.backBtn).setOnClickListener(this);

        // A gift bag entry skips the server check and always shows the gift page. Otherwise the
        // pager is built only after the first-pay request answers.
        if (mIsGiftBag) {
            mShowFirstPay = true;
            init(true);
        } else checkShowFirstPay();
    }

    private void init(boolean showFirstPay) {
        initPager(showFirstPay);
        initView();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("from") != null) {
                created_in = intent.getStringExtra("from");
            }
            pagerPosition = intent.getIntExtra("pagerPosition", 0);
            mIsGiftBag = intent.getBooleanExtra("is_gift_bag", false);
        }
    }

    /**
     * Sizes the indicator from the first tab's measured width, 12dp narrower and centered. For
     * example, a 100px tab at 2x density gives a width of 76px and a left margin of 12px. It
     * returns early when the widths are not measured yet, leaving the indicator untouched.
     */
    private void setPagerIndicator() {
        if (mTabLayout.getTabWidths() == null || mTabLayout.getTabWidths().size() == 0) {
            return;
        }
        int itemWidth = mTabLayout.getTabWidths().get(0);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) indicatorView.getLayoutParams();
        layoutParams.width = itemWidth - OtherUtils.dpToPx(12);
        layoutParams.leftMargin = (itemWidth - layoutParams.width) / 2;
        indicatorView.setLayoutParams(layoutParams);
    }

    private void initPager(boolean showFirstPay) {
        // Page order is coins, then gift if shown, then VIP, so the VIP page sits at index 1 or 2.
        List<Fragment> list = new ArrayList();
        RechargeCoinsFragment rechargeCoinsFragment = RechargeCoinsFragment.newInstance(created_in, false);
        list.add(rechargeCoinsFragment);
        if (showFirstPay) {
            NewUserGiftFragment newUserGiftFragment = NewUserGiftFragment.newInstance();
            list.add(newUserGiftFragment);
        }
        VipInfoFragment vipInfoFragment = VipInfoFragment.newInstance(created_in, false, true);
        list.add(vipInfoFragment);

        myFragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), list);
        viewPagerVipRecharge.setAdapter(myFragmentPageAdapter);
        // There are at most three pages, so a limit of 3 keeps every page alive.
        viewPagerVipRecharge.setOffscreenPageLimit(3);
        setPagerIndicator();
        // The gift bag entry opens on the gift page
        int currentIndex = 1;
        // Outside the gift bag path, pagerPosition 1 maps to the VIP page: index 2 when the gift
        // page sits between, otherwise 1. Any other value opens coins at 0. For gift bag entries
        // the initial 1 lands on the gift page.
        if (!mIsGiftBag) {
            switch (pagerPosition) {
                case 1:
                    if (showFirstPay) currentIndex = 2;
                    else currentIndex = 1;
                    break;
                case 0:
                default:
                    currentIndex = 0;
                    break;
            }
        }
        mTabLayout.setupWithViewPager(viewPagerVipRecharge, currentIndex);
        // Registered before setCurrentItem so that the selection made there can reach it. The VIP
        // fragment loads its data whenever its page is selected.
        viewPagerVipRecharge.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Fragment fragment = myFragmentPageAdapter.getItem(position);
                if (fragment instanceof VipInfoFragment) {
                    VipInfoFragment vipInfoFragment = (VipInfoFragment) fragment;
                    vipInfoFragment.loadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Selects the start page without animation, then the tab layout attaches its own pager
        // listener.
        viewPagerVipRecharge.setCurrentItem(currentIndex, false);
        mTabLayout.setupViewPagerListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the loading popup shown by initData so it is not left up once the activity is
        // paused.
        PopLoading.getInstance().hide(this);
    }

    private void initView() {
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            // Opens support only after initData has filled mUser with a non-empty staff id. Ids
            // shorter than 9 characters open an in-app chat, and longer ones go to QQ through
            // openQQ.
            case R.id.topBarRightBtnTxt:
                if (mUser == null
                        || mUser.getStaff_uid() == null
                        || mUser.getStaff_uid().isEmpty()) {
                    return;
                }
                if (mUser.getStaff_uid().length() < 9) {
                    ChatActivity.navToChat(this, mUser.getStaff_uid(), "官方客服",
                            ApiUtils.getAssetHost() + "assets/logo/512.png");
                } else {
                    OtherUtils.openQQ(this, mUser.getStaff_uid());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a result intent no toast is shown, and the early return also skips super.
        if (data == null) {
            return;
        }
        String str = data.getStringExtra("resultCode");
        // Only a resultCode of "success", in any case, counts as paid. A missing or different
        // value shows the not-paid toast.
        if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("success")) {
            ToastUtils.getInstance().showToast(this, "支付成功", Toast.LENGTH_LONG);
        } else {
            ToastUtils.getInstance().showToast(this, "未支付", Toast.LENGTH_LONG);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void initData() {
        // The loading popup stays up until the staff id request answers, whether it succeeds or
        // fails.
        PopLoading.getInstance().setText("加载中").show(this);
        String url = ApiUtils.getApiUserInfo("staff_uid");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(RechargeActivity.this);
                            // Parse failures are only logged, which leaves mUser null, so the
                            // support button stays inert.
                            mUser = JSON.parseObject(response.toString(), User.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                PopLoading.getInstance().hide(RechargeActivity.this);
            }
        });
        // Timeout of 5 seconds, up to 3 retries, and a backoff multiplier of 1, so every attempt
        // keeps the 5 second timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Asks whether the first-pay gift should show: a status of "ok" with first_pay_status "1"
     * enables it. A missing or other status, a parse exception or a network error all fall back to
     * init(false).
     */
    private void checkShowFirstPay() {
        String url = ApiUtils.getApiUserInfo("first_pay_status");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        String first_pay_status = response.optString("first_pay_status");
                        mShowFirstPay = "1".equalsIgnoreCase(first_pay_status);
                        init(mShowFirstPay);
                    } else {
                        init(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    init(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                init(false);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * The fragment list and the titles are built separately, so their lengths match only while
     * mShowFirstPay equals the flag the list was built with.
     */
    private class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;
        private List<String> titles;

        MyFragmentPageAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            fragmentList = list;
            if (mShowFirstPay)
                titles = Arrays.asList("充值金币", "礼包", "升级公会长");
            else
                titles = Arrays.asList("充值金币", "升级公会长");
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a null or empty list; otherwise an index past the end throws.
            if (fragmentList == null || fragmentList.size() == 0)
                return null;
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList == null || fragmentList.size() == 0 ? 0 : fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and recreate its pages whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }
    }
}
