/*
 * Hosts three pages in a ViewPager under a custom tab strip: buying a ward, the users this account
 * guards, and the users who guard it. The start methods pass an optional target user to the first
 * page through intent extras, which initPager reads and replaces with empty strings when missing.
 * Selecting a list page asks that fragment to lazy load. The tab indicator is placed under the
 * first tab after the pager is wired.
 */
package com.pelvonor.chat.modules.protect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.XiaMiTabLayout;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WardActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private XiaMiTabLayout mTabLayout;
    private View indicatorView;
    private MyFragmentPageAdapter mPagerAdapter;

    /**
     * Starts with no extras, so the buy page gets an empty user id, name, avatar and created_in.
     */
    public static void startWardActivity(Context context){
        Intent intent = new Intent(context,WardActivity.class);
        context.startActivity(intent);
    }

    /**
     * Works like the five-argument form with an empty created_in.
     */
    public static void startWardActivity(Context context, String user_id, String user_name, String user_avatar) {
        startWardActivity(context,user_id,user_name,user_avatar,"");
    }

    public static void startWardActivity(Context context, String user_id, String user_name, String user_avatar, String created_in) {
        Intent intent = new Intent(context, WardActivity.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("user_name", user_name);
        intent.putExtra("user_avatar", user_avatar);
        intent.putExtra("created_in", created_in);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ward);
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_ward);
        // A limit of 3 covers both neighbours of any of the three pages, so all pages stay alive
        // once created.
        viewPager.setOffscreenPageLimit(3);
        indicatorView = findViewById(R.id.indicator);
        findViewById(R.id.backBtn).setOnClickListener(this);
        mTabLayout = (XiaMiTabLayout) findViewById(R.id.xiami_tab);
        // The colors are ARGB ints with full alpha, and the text sizes are converted from dp to
        // pixels.
        mTabLayout.setNormalTextColor(0xFF353535);
        mTabLayout.setSelectTextColor(0xFFFC3672);
        mTabLayout.setNormalTextSize(OtherUtils.dpToPx(16));
        mTabLayout.setSelectTextSize(OtherUtils.dpToPx(18));
        mTabLayout.setIndicatorView(indicatorView);
        mTabLayout.setIndicatorWidth(OtherUtils.dpToPx(20));
        initPager();
    }

    private void initPager() {
        indicatorView.setVisibility(View.VISIBLE);
        viewPager.addOnPageChangeListener(new MyPageChangeListener());
        List<Fragment> fragmentList = new ArrayList<>();
        String user_id = "";
        String user_name = "";
        String user_avatar = "";
        String created_in = "";

        Intent intent = getIntent();
        if (intent != null) {
            user_id = intent.getStringExtra("user_id");
            user_name = intent.getStringExtra("user_name");
            user_avatar = intent.getStringExtra("user_avatar");
            created_in = intent.getStringExtra("created_in");
        }
        // Each extra falls back to an empty string, because getStringExtra gives null for a
        // missing key.
        fragmentList.add(BuyWardFragment.getInstance(user_id == null ? "" : user_id, user_name == null ? "" : user_name, user_avatar == null ? "" : user_avatar, created_in == null ? "" : created_in));//购买守护
        // The order of this list must match titles in MyFragmentPageAdapter; the two list pages
        // differ only in their type string.
        fragmentList.add(ProtectForMeFragment.newInstance("to_ward_list"));//我守护的
        fragmentList.add(ProtectForMeFragment.newInstance("ward_list"));//守护我的
        mPagerAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(mPagerAdapter);
        // setPagerIndicator runs after setupWithViewPager so the tab strip has its tabs. If the
        // strip reports no widths, the indicator keeps its layout position.
        mTabLayout.setupWithViewPager(viewPager);
        setPagerIndicator();
    }


    private void setPagerIndicator() {
        List<Integer> tabWidths = mTabLayout.getTabWidths();
        if (tabWidths == null || tabWidths.size() == 0) return;
        int width = tabWidths.get(0);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) indicatorView.getLayoutParams();
        // Centres the indicator under the first tab. For example, with a 120 px tab and a 40 px
        // indicator, leftMargin is (120 - 40) / 2 = 40.
        layoutParams.leftMargin = (width - layoutParams.width) / 2;
        indicatorView.setLayoutParams(layoutParams);
    }


    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
        }
    }

    /**
     * ViewPager适配器
     */
    private class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
        /**
         * Serves the fragments built in initPager by index, and serves fixed tab titles in the
         * same order.
         */
        private List<Fragment> fragmentList;
        private List<String> titles;

        public MyFragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
            titles = Arrays.asList("购买守护", "我守护的", "守护我的");
        }

        @Override
        public Fragment getItem(int position) {
            if (fragmentList == null || fragmentList.size() == 0) {
                return null;
            }
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            if (fragmentList == null || fragmentList.size() == 0) {
                return 0;
            }
            return fragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page when notifyDataSetChanged
            // is called.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }


    }

    /**
     * Only page selection is handled; the scroll callbacks are empty.
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (mPagerAdapter != null) {
                // getItem returns the instance held in fragmentList, so this reaches the fragment
                // object created in initPager.
                Fragment fragment = mPagerAdapter.getItem(position);
                // Only ProtectForMeFragment pages are asked to load, so the buy page is skipped.
                // lazyLoad comes from the base fragment, and ProtectForMeFragment itself fetches
                // from innerLazyLoad only while no reply has arrived.
                if (fragment instanceof ProtectForMeFragment) {
                    ((ProtectForMeFragment) fragment).lazyLoad();

                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
