/*
 * Hosts a two-tab pager whose pages are child feed fragments for the "default" and "fav" lists,
 * titled popular and following. The view is inflated and wired once and then reused. The tabs are
 * only filled when the inherited lazy-load hook calls setData. Each page selection asks the shown
 * child to lazy-load. Each resume, once lazily loaded, schedules a delayed "refresh if new" on the
 * current child through the shared handler, and pause cancels it.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.customview.tablayout.IndexLiveNavigatorAdapter;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.dynamic.dialog.PublishTypeDialog;
import com.pelvonor.chat.modules.faction.FactionActivity;
import com.pelvonor.chat.modules.index.adpater.IndexVpAdapter;

import java.util.ArrayList;
import java.util.List;

public class IndexDynamicFragment2 extends BaseFragment implements ViewPager.OnPageChangeListener {

    private IndexVpAdapter mVpAdapter;
    private List<MenuConfigModel.Index> mDynamicMenus;
    /**
     * Child pages in tab order; initView replaces this list and setData appends to it, so index i
     * matches pager position i.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitles;
    private ViewPager viewPager;
    private View pagerIndicator;
    private GalaTabLayout tabLayout;
    private ViewStub mVsError;
    private View mViewError;
    private View mViewLoading;
    private int mInitSelected = 0;
    private boolean mHasLoad = false;
    private Handler mHandler;

    public IndexDynamicFragment2() {
    }

    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Recreated on each view creation; onResume and onPause post and cancel this instance.
        mRefreshDynamicRunnble = new RefreshDynamicRunnable();
        // The inflated view is cached across view recreation, so initView and its listeners run
        // only once per fragment instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_dynamic_index, container, false);
            initView();
        }
        return contentView;
    }

    private void initView() {
        mFragments = new ArrayList<>();
        mTitles = new ArrayList<>();
        // On API 19 and up the title bar is pushed down by the status bar height so it sits below
        // the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            View titleView = contentView.findViewById(R.id.clTitle);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(getContext());
            titleView.setLayoutParams(layoutParams);
        }
        mViewLoading = contentView.findViewById(R.id.vs_one_to_one_loading);
        pagerIndicator = contentView.findViewById(R.id.viewPagerIndicator);
        viewPager = contentView.findViewById(R.id.vpDynamic);
        // Keeps up to 8 pages on each side alive, so both child pages stay alive while switching
        // tabs.
        viewPager.setOffscreenPageLimit(8);
        viewPager.addOnPageChangeListener(this);
        tabLayout = contentView.findViewById(R.id.gtlIndicator);

        contentView.findViewById(R.id.factionButton).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), FactionActivity.class));
        });
        contentView.findViewById(R.id.addButton).setOnClickListener(v -> {
            new PublishTypeDialog(getContext()).show();
        });
    }

    public void loadData() {
        lazyLoad();
    }

    /**
     * 如果有更新动态就刷新
     */
    private void doRefreshIfHasNew() {
        int currentItem = viewPager.getCurrentItem();
        // The cast holds because setData fills mFragments only with IndexDynamicChildFragment
        // instances. onResume posts this only after lazy load, so the list is filled by then.
        IndexDynamicChildFragment fragment = (IndexDynamicChildFragment) mFragments.get(currentItem);
        fragment.refreshIfHasNew();
    }

    /**
     * 设置数据
     */
    private void setData() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.popular));
        titles.add(getString(R.string.following));

        mFragments.add(IndexDynamicChildFragment.newInstance("default"));
        mFragments.add(IndexDynamicChildFragment.newInstance("fav"));

        // Titles and fragments are passed in the same order, so position 0 is popular/"default"
        // and 1 is following/"fav".
        mVpAdapter = new IndexVpAdapter(getChildFragmentManager(), mFragments, titles);
        viewPager.setAdapter(mVpAdapter);
        tabLayout.setAdapter(new IndexLiveNavigatorAdapter(viewPager));

        // Setting an adapter does not report the first page through onPageSelected, so the call is
        // posted to run after the pager has processed the adapter. That lets the initial page
        // lazy-load too.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(viewPager.getCurrentItem());
            }
        });
    }

    @Override
    protected void innerLazyLoad() {
        super.innerLazyLoad();
        setData();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Fragment fragment = mVpAdapter.getItem(position);
        if (fragment instanceof BaseFragment) {
            // Only an attached child is asked to lazy-load.
            if (fragment.isAdded())
                ((BaseFragment) fragment).lazyLoad();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    RefreshDynamicRunnable mRefreshDynamicRunnble;

    @Override
    public void onResume() {
        super.onResume();
        // removeCallbacks first keeps at most one pending refresh across repeated resumes. The 400
        // ms delay runs the refresh after the resume has settled.
        if (isLazyLoaded) {
            mHandler.removeCallbacks(mRefreshDynamicRunnble);
            mHandler.postDelayed(mRefreshDynamicRunnble, 400);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending refresh so it does not run while the fragment is paused.
        mHandler.removeCallbacks(mRefreshDynamicRunnble);
    }

    class RefreshDynamicRunnable implements Runnable {
        @Override
        public void run() {
            doRefreshIfHasNew();
        }
    }
}
