/*
 * Shows the user's bag as two tabs, frame and mounts, built the same way as the store screen. The
 * difference is that each MallFragment is created with the true-argument constructor and the tabs
 * use TaskTabAdapter with adjust mode on. initView binds the pager and tab layout, and
 * initViewPager then fills them. The back button is the only click handled.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.modules.index.adpater.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.me.adapter.TaskTabAdapter;
import com.pelvonor.chat.modules.me.fragment.MallFragment;

import java.util.ArrayList;
import java.util.List;

public class MallMeBag extends BaseActivity implements View.OnClickListener {
    public GalaTabLayout mTabLayout;
    public List<String> mTabList;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_me_bag);
        initView();
        initViewPager();
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.rate_fragment_viewpager);
        mTabLayout = (GalaTabLayout) findViewById(R.id.tab_layout);
    }

    private void initViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MallFragment(true));
        fragments.add(new MallFragment(true));
        IndexFragmentStatePagerAdapter pagerAdapter = new IndexFragmentStatePagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);

        mTabList = new ArrayList<>();
        mTabList.add(getString(R.string.mall_frame));
        mTabList.add(getString(R.string.mall_mounts));
        pagerAdapter.setTitles(mTabList);
        mViewPager.setAdapter(pagerAdapter);
        // With two fragments the limit is 1, so both bag pages stay alive while switching tabs.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.setCurrentItem(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Adjust mode is set before the adapter is attached, so the tabs are built with it already
        // on.
        mTabLayout.setAdjustMode(true);
        mTabLayout.setAdapter(new TaskTabAdapter(mViewPager));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回按钮
            case R.id.backBtn:
                finish();
                break;
        }
    }
}
