/*
 * Hosts a two-tab store screen: a ViewPager with two MallFragment pages titled with the frame and
 * mounts strings, fed by IndexFragmentStatePagerAdapter and mirrored by a GalaTabLayout. onCreate
 * binds the views in initView before initViewPager uses them. The bag button opens MallMeBag and
 * the back button finishes the activity.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.customview.tablayout.TitleTabAdapter;
import com.pelvonor.chat.modules.index.adpater.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.me.fragment.MallFragment;

import java.util.ArrayList;
import java.util.List;

public class MallActivity extends BaseActivity implements View.OnClickListener {
    public GalaTabLayout mTabLayout;
    public List<String> mTabList;
    public ImageView mBagBtn;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        initView();
        initViewPager();
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.rate_fragment_viewpager);
        mBagBtn = (ImageView) findViewById(R.id.bag_btn);
        mTabLayout = (GalaTabLayout) findViewById(R.id.tab_layout);
        mBagBtn.setOnClickListener(this);
    }

    private void initViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MallFragment());
        fragments.add(new MallFragment());
        IndexFragmentStatePagerAdapter pagerAdapter = new IndexFragmentStatePagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);

        mTabList = new ArrayList<>();
        mTabList.add(getString(R.string.mall_frame));
        mTabList.add(getString(R.string.mall_mounts));
        // Titles match fragments by index: index 0 is frame and index 1 is mounts.
        pagerAdapter.setTitles(mTabList);
        mViewPager.setAdapter(pagerAdapter);
        // With two fragments the limit is 1, so the neighbouring page stays alive and switching
        // tabs does not rebuild either fragment.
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

        // The tab adapter is built from the pager, which by this point already has its adapter and
        // titles.
        mTabLayout.setAdapter(new TitleTabAdapter(mViewPager));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回按钮
            case R.id.backBtn:
                finish();
                break;
            //我的背包
            case R.id.bag_btn:
                // The bag screen opens on top of the store, so finishing it returns here.
                startActivity(new Intent(this, MallMeBag.class));
                break;
        }
    }
}
