/*
 * Shows two apprentice lists, current and historical, for the level named by the "level_text"
 * intent extra, as two pages of a ViewPager under two tab-like TextViews. Tab taps and page swipes
 * both go through toggle, which restyles both tabs and moves the pager, so the tabs and pages stay
 * in step.
 */
package com.pelvonor.chat.modules.apprentice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

public class VipApprenticeActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private MyViewPagerAdapter mVpAdapter;
    private ViewPager mViewPager;
    private TitleBarLayout mTitleBarLayout;
    private TextView mTvLeft,mTvRight;
    /**
     * Level text from the intent; if the extra is missing it is null, and the string
     * concatenations below then print "null".
     */
    private String mLevelDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipapprentice);

        mLevelDesc = getIntent().getStringExtra("level_text");
        initView();
    }

    private void initView() {
        mTitleBarLayout = findViewById(R.id.titlebarlayout);
        mTitleBarLayout.setBarTitle(mLevelDesc+"徒弟");
        mTitleBarLayout.setOnBarClickListener(this);

        mTvLeft = findViewById(R.id.tv_vip_apprentice);
        mTvRight = findViewById(R.id.tv_vip_apprentice_hist);

        mTvLeft.setText(mLevelDesc+"徒弟");
        mTvRight.setText("历史"+mLevelDesc+"徒弟");

        mTvLeft.setOnClickListener(this);
        mTvRight.setOnClickListener(this);

        mViewPager = findViewById(R.id.vp_vip_apprentice);
        mViewPager.addOnPageChangeListener(this);

        // List order fixes the page indexes: 0 holds the current list (false) and 1 the history
        // list (true), as toggle and onPageSelected expect.
        List<VipApprenticeListFragment> fragments = new ArrayList<>();

        VipApprenticeListFragment fragment = VipApprenticeListFragment.newInstance(false, mLevelDesc);
        fragments.add(fragment);

        fragment = VipApprenticeListFragment.newInstance(true, mLevelDesc);
        fragments.add(fragment);

        mVpAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mVpAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_vip_apprentice:
                toggle(true);
                break;

            case R.id.tv_vip_apprentice_hist:
                toggle(false);
                break;
        }
    }

    /**
     * True selects the left tab and page 0, false the right tab and page 1; each branch sets the
     * backgrounds and text colours of both tabs so that neither keeps a stale style.
     */
    private void toggle(boolean isLeft) {
        if (isLeft) {
            mTvLeft.setBackgroundResource(R.drawable.vip_apprentice_left_bg);
            mTvRight.setBackgroundResource(R.drawable.vip_apprentice_right_unchecked_bg);
            mTvLeft.setTextColor(ContextCompat.getColor(this, R.color.white));
            mTvRight.setTextColor(ContextCompat.getColorStateList(this, R.color.vip_apprentice_normal_color));
            mViewPager.setCurrentItem(0, false);
        } else {
            mTvLeft.setBackgroundResource(R.drawable.vip_apprentice_left_unchecked_bg);
            mTvRight.setBackgroundResource(R.drawable.vip_apprentice_right_bg);
            mTvRight.setTextColor(ContextCompat.getColor(this, R.color.white));
            mTvLeft.setTextColor(ContextCompat.getColorStateList(this, R.color.vip_apprentice_normal_color));
            mViewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A swipe to page 0 selects the left tab, and any other page selects the right one.
        toggle(position == 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves the fixed fragment list built in initView; getItem returns the same instances each
     * time instead of creating new ones.
     */
    class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        private List<VipApprenticeListFragment> vpFragments;

        public MyViewPagerAdapter(@NonNull FragmentManager fm, List<VipApprenticeListFragment> vpFragment) {
            super(fm);
            vpFragments = vpFragment;
        }

        @NonNull
        @Override
        public VipApprenticeListFragment getItem(int position) {
            return vpFragments.get(position);
        }

        @Override
        public int getCount() {
            return vpFragments.size();
        }
    }
}
