/*
 * Shows the detail records of one type, taken from the DETAIL_TYPE extra, on three swipeable
 * pages: all, income and outgo. Each page is a FairyTicketDetailFragment, and tab titles come from
 * string resources. Data is not loaded when a page is created. onPageSelected calls the fragment's
 * loadData each time a page becomes current, and a posted call does this for the first page.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.modules.me.adapter.TaskTabAdapter;
import com.pelvonor.chat.modules.me.fragment.FairyTicketDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class FairyTicketDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    public List<String> mTabList;
    public static final String DETAIL_TYPE = "detail_type";
    public static final String DIAMOND_DETAIL = "diamond_type";
    public static final String ORMOSIA_DETAIL = "ormosia_type";

    /**
     * Replaced in initView by the intent extra, which is null when the caller sends none.
     */
    private String mDetailType = DIAMOND_DETAIL;

    private TitleBarLayout mBarLayout;
    private ViewPager mViewPager;
    private GalaTabLayout mTabLayout;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fairy_ticket_detail);

        initView();
        initTitleBar();
    }

    private void initView() {

        mDetailType = getIntent().getStringExtra(DETAIL_TYPE);

        mBarLayout = findViewById(R.id.title_bar);
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(this);

        // Fragment order must match the tab title order below (all, income, outgo), because the
        // adapter indexes both lists by the same position.
        fragments.add(FairyTicketDetailFragment.newInstance("all", mDetailType));
        fragments.add(FairyTicketDetailFragment.newInstance("in", mDetailType));
        fragments.add(FairyTicketDetailFragment.newInstance("out", mDetailType));
        DetailTabsAdapter adapter = new DetailTabsAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        mTabList = new ArrayList<>();
        mTabList.add(getString(R.string.all));
        mTabList.add(getString(R.string.income));
        mTabList.add(getString(R.string.outgo));

        adapter.setTabString(mTabList);
        mViewPager.setAdapter(adapter);
        // Raised to the fragment count (3) so that every page stays alive while swiping.
        mViewPager.setOffscreenPageLimit(fragments.size());

        mTabLayout = (GalaTabLayout) findViewById(R.id.tabLayout);
        mTabLayout.setAdjustMode(true);
        mTabLayout.setAdapter(new TaskTabAdapter(mViewPager));

        // ViewPager does not report the initial page as selected, so the first page is loaded
        // explicitly after the view is laid out.
        mViewPager.post(() -> onPageSelected(0));

    }

    class DetailTabsAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> mFragments;
        private List<String> mTabList;

        public DetailTabsAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        public void setFragments(List<Fragment> f) {
            mFragments = f;
        }

        public List<Fragment> getmFragments() {
            return mFragments;
        }

        private void setTabString(List<String> list) {
            mTabList = list;
        }

        @Override
        public int getCount() {
            // The count comes from the tab list, so setTabString must run before setAdapter, and
            // both lists must be the same length.
            return mTabList.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            return mFragments == null ? null : mFragments.get(i);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mTabList.get(position);
        }

        /**
         * Returning null saves no page state, so the adapter restores no fragment state after
         * recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs on every selection, so returning to a page loads its data again.
        Fragment fragment = fragments.get(position);
        if (fragment instanceof FairyTicketDetailFragment) {
            ((FairyTicketDetailFragment) fragment).loadData();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initTitleBar() {
        mBarLayout.setOnBarClickListener(this);
        mBarLayout.setBarTitle(R.string.details);
    }

}
