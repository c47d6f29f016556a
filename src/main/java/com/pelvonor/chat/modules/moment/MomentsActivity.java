/*
 * Hosts two material pages in a ViewPager beneath a pair of tab labels. Tapping a label goes
 * through toggle(), which restyles both labels and jumps the pager. A swipe, or a tap that changes
 * the page, then reaches onPageSelected, which runs toggle() again to keep the labels in step and
 * calls lazyLoad on the fragment now shown. Because toggle() is shared by both paths, label
 * styling lives in one place.
 */
package com.pelvonor.chat.modules.moment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.moment.adapter.MomentsVpAdapter;
import com.pelvonor.chat.modules.moment.fragment.MaterialsFragment;
import com.pelvonor.chat.modules.moment.fragment.NewMatrialsFragment;

import java.util.ArrayList;
import java.util.List;

public class MomentsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private TitleBarLayout mTitleBar;
    private TextView mTvLeft;
    private TextView mTvRight;
    private ViewPager mViewPager;
    private MomentsVpAdapter mVpAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.moments_activity);
        mTitleBar = (TitleBarLayout) findViewById(R.id.titlebarlayout);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarTitle("发圈");

        mTvLeft = (TextView) findViewById(R.id.tv_moment_left);
        mTvRight = (TextView) findViewById(R.id.tv_moment_right);

        mTvLeft.setOnClickListener(this);
        mTvRight.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        List<Fragment> data = new ArrayList<>();
        data.add(NewMatrialsFragment.newInstance(true, null, "newcomer", "material_newcomer"));
        // Page 1, the right tab, lists all the materials; it loads when first selected.
        data.add(MaterialsFragment.newInstance(false, null, "", ""));
        mVpAdapter = new MomentsVpAdapter(getSupportFragmentManager(), data);
        mViewPager.setAdapter(mVpAdapter);

        // The listener is added after setAdapter, so the initial display of page 0 raises no
        // onPageSelected. Page 0 gets no lazyLoad call from this activity until the user returns
        // to it.
        mViewPager.addOnPageChangeListener(this);

    }

    @Override
    protected void shareOutTime() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_moment_left:
                toggle(true);
                break;
            case R.id.tv_moment_right:
                toggle(false);
                break;
        }
    }

    /**
     * With isLeft true, page 0 is selected and the left label is highlighted in white; with false,
     * page 1 is selected. The other label takes the vip_apprentice_normal_color state list. A
     * repeat call with the same value changes nothing visible, which matters because
     * onPageSelected calls it again after a tab tap.
     */
    private void toggle(boolean isLeft) {
        if (isLeft) {
            mTvLeft.setBackgroundResource(R.drawable.vip_apprentice_left_bg);
            mTvRight.setBackgroundResource(R.drawable.vip_apprentice_right_unchecked_bg);
            mTvLeft.setTextColor(ContextCompat.getColor(this, R.color.white));
            mTvRight.setTextColor(ContextCompat.getColorStateList(this, R.color.vip_apprentice_normal_color));

            // There is no smooth scroll, so the page jumps directly.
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
        // Swipes reach toggle() only through here, which keeps the labels following the page.
        toggle(position == 0);

        // The cast requires every page the adapter returns to extend BaseFragment. lazyLoad is
        // called on every selection, not just the first.
        BaseFragment fragment = (BaseFragment) mVpAdapter.getItem(position);
        fragment.lazyLoad();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
