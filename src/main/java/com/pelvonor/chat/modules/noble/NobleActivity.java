/*
 * Shows the noble tiers as pages of a ViewPager, with a row of three price cards below them.
 * onCreate runs initView, which reads the upgrade flag from the intent, before initData, because
 * initData reads that flag when building its request. initData fetches user fields through Volley
 * and parses them with fastjson. Through setViewPager it then builds one NobleCommonFragment per
 * tab, picks a starting tab and wires the tabs. The selected page's level data fills the price
 * cards via updateData and is kept in mCurrentLevelData, which openPayDialog reads when a card is
 * tapped; creatNoble and renewNoble send requests for a level derived from the current tab.
 */
package com.pelvonor.chat.modules.noble;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.tabs.TabLayout;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Noble;
import com.pelvonor.chat.model.PayConfig;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.modules.index.adpater.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.noble.adapter.NobleTabsAdapter;
import com.pelvonor.chat.modules.noble.dialog.MyNobleDialog;
import com.pelvonor.chat.modules.noble.fragment.NobleCommonFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.pay.PayDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NobleActivity extends BaseActivity implements View.OnClickListener {

    public TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Set only from a parsed response with non-null noble_list_data; setViewPager and the
     * title-bar dialog do nothing while it is null.
     */
    private Noble.NobleListDataBean mDataBean;
    /**
     * Written on every updateData call, before its null and current-page checks, so it holds the
     * latest level data passed in; openPayDialog reads its amount list.
     */
    private Noble.NobleLevelDataBean mCurrentLevelData;
    private List<PayTypeListBean> mPayTypeList;
    private PayConfig mPayConfig;
    private TextView mTvTime1, mTvPrice1, mTvDesc1;
    private TextView mTvTime2, mTvPrice2, mTvDesc2;
    private TextView mTvTime3, mTvPrice3, mTvDesc3;
    private TitleBarLayout mTitleBarLayout;

    /**
     * Boxed; setViewPager calls intValue on it, so a null level throws there, and the exception
     * lands in onResponse's catch.
     */
    private Integer mMyNobleLevel;

    private Noble.NobleLevelDataBean mMyLevelDataBean;

    private String mNickName;
    private String mAvatar;

    public List<Noble.NobleTabsBean> mNobleTabsBeans;

    /**
     * Copied from the intent extra UPGRADE_NOBILITY_ITEM in initView; false when the extra is
     * absent.
     */
    public boolean mUpgradeNobility = false;

    public static final String UPGRADE_NOBILITY_ITEM = "UPGRADE_NOBILITY_ITEM";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noble);
        initView();

        initData();
    }

    private void initView() {

        mTitleBarLayout = findViewById(R.id.noble_top);
        mTitleBarLayout.setOnBarClickListener(this);
        mTitleBarLayout.setBarTitle(R.string.noble_title);
        mTitleBarLayout.setBarRightText("我的贵族");
        // Hidden until setViewPager learns the user's level.
        mTitleBarLayout.showBarRightText(false);
        mTitleBarLayout.setRightTextColor(R.color.black60);

        mViewPager = findViewById(R.id.noble_viewpager);

        mTvTime1 = findViewById(R.id.tv_time_1);
        mTvPrice1 = findViewById(R.id.tv_price_1);
        mTvDesc1 = findViewById(R.id.tv_desc_1);

        mTvTime2 = findViewById(R.id.tv_time_2);
        mTvPrice2 = findViewById(R.id.tv_price_2);
        mTvDesc2 = findViewById(R.id.tv_desc_2);

        mTvTime3 = findViewById(R.id.tv_time_3);
        mTvPrice3 = findViewById(R.id.tv_price_3);
        mTvDesc3 = findViewById(R.id.tv_desc_3);

        findViewById(R.id.cl_price_1).setOnClickListener(this);
        findViewById(R.id.cl_price_2).setOnClickListener(this);
        findViewById(R.id.cl_price_3).setOnClickListener(this);

        isUpgradeNobility();
    }

    private void initTablayout() {
        mTabLayout = findViewById(R.id.tablayout);
        // setupWithViewPager builds the tabs from the pager's adapter, so this runs only after
        // setViewPager has set the adapter.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // false jumps straight to the page without a smooth scroll.
                mViewPager.setCurrentItem(tab.getPosition(),false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }



    private void isUpgradeNobility(){
        mUpgradeNobility = getIntent().getBooleanExtra(UPGRADE_NOBILITY_ITEM,false);
    }

    public void initData() {
        // Field names are joined by '|'. When the upgrade flag is set, '&from=upgrade' is appended
        // to this string itself, before ApiUtils builds the URL.
        String fields = "noble_list_data|pay_type_list|pay_config|noble_level|noble_level_data|avatar|nickname|noble_tabs";
        if (mUpgradeNobility){
            fields = fields+"&from=upgrade";
        }
        String url = ApiUtils.getApiUserInfo(fields);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The body is parsed only when showErrorCode returns false; a true result
                    // skips it entirely.
                    if (!MySingleton.showErrorCode(NobleActivity.this, jsonObject)) {
                        Noble noble = JSON.parseObject(jsonObject.toString(), Noble.class);
                        // A response without noble_list_data leaves all fields and the pager as
                        // they were.
                        if (noble != null && noble.getNoble_list_data() != null) {
                            mDataBean = noble.getNoble_list_data();
                            mPayTypeList = noble.getPay_type_list();
                            mPayConfig = noble.getPay_config();
                            mMyNobleLevel = noble.getNoble_level();
                            mMyLevelDataBean = noble.getNoble_level_data();
                            mNickName = noble.getNickname();
                            mAvatar = noble.getAvatar();
                            mNobleTabsBeans = noble.getNoble_tabs();
                            setViewPager();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network failures get no handling here: no message and no retry beyond the policy
            // below.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        // 5000 ms initial timeout, 3 retries and a backoff multiplier of 1.0, so up to four
        // attempts of 5 s each.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setViewPager() {
        if (mDataBean == null) return;

        // The title bar's right text shows when the level's string form is neither empty nor "0":
        // level 3 shows it, level 0 hides it.
        mTitleBarLayout.showBarRightText(!TextUtils.isEmpty(String.valueOf(mMyNobleLevel)) && !"0".equalsIgnoreCase(String.valueOf(mMyNobleLevel)));
        // 如果当前是贵族，就跳转到当前贵族的页面
        int defaultItem = 0;
        List<Fragment> fragments = new ArrayList<>();
        // Each tab gets a fragment. A tab becomes the default when its pick is 1 and the user's
        // level is 0, or when its noble_level equals the user's level. Later matches overwrite
        // earlier ones, and with no match the first tab is used; for example, level 5 with tab 2
        // having noble_level 5 gives defaultItem 2.
        for (int i = 0; i < mNobleTabsBeans.size(); i++) {
            fragments.add(NobleCommonFragment.newInstance(mNobleTabsBeans.get(i).getNoble_level(), i));
            if (mNobleTabsBeans.get(i).getPick() == 1 && mMyNobleLevel.intValue() == 0) {
                defaultItem = i;
            } else if (mMyNobleLevel.intValue() == mNobleTabsBeans.get(i).getNoble_level()) {
                defaultItem = i;
            }
        }
        NobleTabsAdapter nobleTabsAdapter = new NobleTabsAdapter(getSupportFragmentManager());
        nobleTabsAdapter.setFragments(fragments);
        nobleTabsAdapter.setNobleTabsBeans(mNobleTabsBeans);
        mViewPager.setAdapter(nobleTabsAdapter);
        // A limit equal to the page count keeps every tab's fragment alive once it is created.
        mViewPager.setOffscreenPageLimit(fragments.size());
        if (defaultItem == 0)
            ((NobleCommonFragment) nobleTabsAdapter.getItem(0)).onFragmentRefresh();
        mViewPager.setCurrentItem(defaultItem);

        // The page-change listener is added below, after setCurrentItem, so this direct call fills
        // the cards for the starting page.
        setCurrnetTitle(defaultItem);
        initTablayout();
        // Later swipes or tab taps refill the price cards for the new page.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                setCurrnetTitle(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Looks up the page's fragment from the adapter and hands its level data to updateData. An
     * adapter that is not a NobleTabsAdapter, or a page that is not a NobleCommonFragment, leaves
     * the cards unchanged.
     */
    private void setCurrnetTitle(int i) {
        // 设置价格和购买描述
        if (mViewPager.getAdapter() instanceof NobleTabsAdapter) {
            Fragment fragment = ((NobleTabsAdapter) mViewPager.getAdapter()).getItem(i);
            if (fragment != null && fragment instanceof NobleCommonFragment) {
                updateData(i, ((NobleCommonFragment) fragment).getLevelData());
            }
        }
    }

    public void updateData(int position, Noble.NobleLevelDataBean levelDataBean) {
        mCurrentLevelData = levelDataBean;
        // A call for a page other than the current one leaves the visible cards alone.
        if (levelDataBean == null || mViewPager.getCurrentItem() != position) return;
        // Requires at least three amount entries: cards 1–3 show entries 0–2, and with fewer
        // entries get(2) throws IndexOutOfBoundsException. A price of "30" gives a label of ￥30
        // followed by the suffix.
        List<Noble.NobleLevelDataBean.NoblePayItem> amount = levelDataBean.getAmount();
        Noble.NobleLevelDataBean.NoblePayItem item0 = amount.get(0);
        mTvTime1.setText(item0.getMonth());
        mTvPrice1.setText("￥" + item0.getRmb() + "购买");
        mTvDesc1.setText(item0.getGiveaway());

        Noble.NobleLevelDataBean.NoblePayItem item1 = amount.get(1);
        mTvTime2.setText(item1.getMonth());
        mTvPrice2.setText("￥" + item1.getRmb() + "购买");
        mTvDesc2.setText(item1.getGiveaway());

        Noble.NobleLevelDataBean.NoblePayItem item2 = amount.get(2);
        mTvTime3.setText(item2.getMonth());
        mTvPrice3.setText("￥" + item2.getRmb() + "购买");
        mTvDesc3.setText(item2.getGiveaway());
    }

    @Override
    public void onClick(View view) {
        // Card n opens the pay dialog for amount index n-1.
        switch (view.getId()) {
            case R.id.cl_price_1:
                openPayDialog(0);
                break;
            case R.id.cl_price_2:
                openPayDialog(1);
                break;
            case R.id.cl_price_3:
                openPayDialog(2);
                break;
            default:
                break;
        }
    }

    private void openPayDialog(int index) {
        // Returns without a dialog until data has loaded, or when the index is past the amount
        // list, e.g. index 2 with two entries.
        if (mCurrentLevelData == null) return;
        if (mPayTypeList == null) return;
        if (mCurrentLevelData.getAmount() == null || mCurrentLevelData.getAmount().size() == 0
                || mCurrentLevelData.getAmount().size() <= index) return;
        Noble.NobleLevelDataBean.NoblePayItem item = mCurrentLevelData.getAmount().get(index);
        PayDialog.Builder builder = new PayDialog.Builder();
        // Quantity is fixed at 1; price, category and goods id come from the chosen amount entry.
        builder.payTypeList(mPayTypeList)
                .act(NobleActivity.this)
                .number(1)
                .price(item.getRmb())
                .category(item.getCategory())
                .goodsId(item.getId())
                .payConfig(mPayConfig)
                .build()
                .show();
    }

    public void creatNoble() {
        String extraParam = "";
        // Inside a room with a known id, the request also carries created_in=room and that room
        // id.
        if (RoomController.getInstance().isRoomIn() && RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().getRoomId() != null) {
            extraParam = "&created_in=room&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId();
        }
        // Level is 7 minus the tab index: tab 0 sends level=7, tab 2 sends level=5.
        int selectIndex = 7 - mViewPager.getCurrentItem();
        extraParam = extraParam + "&level=" + selectIndex;
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.nobleCreate(extraParam), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(NobleActivity.this, jsonObject)) {
                        ToastUtils.getInstance().showToast(NobleActivity.this, getResources().getString(R.string.noble_creat_tips));
                        // On success the activity closes when started with need_close true.
                        // Otherwise the current page is refreshed only if the pager's adapter is
                        // an IndexFragmentStatePagerAdapter whose current item is a
                        // BaseLazyFragment.
                        if (getIntent() != null && getIntent().getBooleanExtra("need_close", false)) {
                            NobleActivity.this.finish();
                        }else if (mViewPager.getAdapter() instanceof IndexFragmentStatePagerAdapter) {
                            Fragment fragment = ((IndexFragmentStatePagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());
                            if (fragment instanceof BaseLazyFragment)
                                ((BaseLazyFragment) (((IndexFragmentStatePagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem()))).onFragmentRefresh();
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

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public void renewNoble() {
        String extraParam = "";
        if (RoomController.getInstance().isRoomIn() && RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().getRoomId() != null) {
            extraParam = "&created_in=room&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId();
        }
        // Same tab-to-level mapping as creatNoble.
        int selectIndex = 7 - mViewPager.getCurrentItem();
        extraParam = extraParam + "&level=" + selectIndex;
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.nobleRenew(extraParam), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(NobleActivity.this, jsonObject)) {
                        ToastUtils.getInstance().showToast(NobleActivity.this, getResources().getString(R.string.noble_renew_tips));
                    }
                    // Unlike in creatNoble, this step runs whether or not showErrorCode reported
                    // an error: the activity closes when need_close is true, or else it reloads
                    // everything through initData.
                    if (getIntent() != null && getIntent().getBooleanExtra("need_close", false)){
                        NobleActivity.this.finish();
                    }else {
                        initData();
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

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onBarRightTextClick() {
        // Needs loaded data, so before the first successful response the tap does nothing.
        if (mDataBean != null) {
            final MyNobleDialog dialog = new MyNobleDialog(NobleActivity.this);
            dialog.show();
            dialog.setData(mNickName, mAvatar, mMyLevelDataBean);
            dialog.setOnNobleDialogClickListener(new MyNobleDialog.OnNobleDialogClickListener() {
                @Override
                public void onRenewClick(int position) {
                    if (mViewPager != null) {
                        // Inverse of the level = 7 - tab mapping, clamped at 0: position 5 selects
                        // tab 2, and position 9 gives -2, which selects tab 0.
                        int selectIndex = 7 - position;
                        mViewPager.setCurrentItem(selectIndex < 0 ? 0 : selectIndex);
                    }
                }
            });
        }
    }
}
