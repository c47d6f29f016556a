/*
 * A dismissable panel that shows two tabbed pages in a ViewPager, with a SlidingTabLayout as the
 * tab strip. The view is inflated and wired on the first onCreateView and then reused. setType
 * picks the page to show. Before the view exists the index is kept in mCurItem and applied in
 * initPager; after that it is applied to the pager directly. Clicks on the close button or the
 * root container ask the hosting InviteActivity to hide the panel, and reselecting a tab asks that
 * page to refresh.
 */
package com.pelvonor.chat.modules.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fy.tablayout.SlidingTabLayout;
import com.fy.tablayout.listener.OnTabSelectListener;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.BaseLazyFragment;

import java.util.ArrayList;
import java.util.List;

public class InviteDetailFragment extends BaseFragment implements View.OnClickListener {
    private View mRoot;
    private View mBtnClose;
    private SlidingTabLayout mTab;
    private ViewPager mVp;
    private View rootView;
    /**
     * Page index requested through setType; initPager reads it once when the pager is first built.
     */
    private int mCurItem;
    private InviteDetailFragmentPagerAdapter mInviteDetailAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call; later calls return the same
        // cached view, so listeners and pages are not created twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, null);
            initView();
        }
        // The cached view may still be attached to the parent from an earlier view lifecycle, and
        // adding a view that already has a parent throws IllegalStateException, so it is detached
        // first.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        mRoot = rootView.findViewById(R.id.scrollview);
        mBtnClose = rootView.findViewById(R.id.btn_close);
        mTab = rootView.findViewById(R.id.textView_content);
        mVp = rootView.findViewById(R.id.tabIndicator_view_pager);
        // Listeners and the pager use the views found above, so they are set up last.
        initListener();
        initPager();
    }

    private void initListener() {
        mRoot.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
    }

    private void initPager() {
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        mInviteDetailAdapter = new InviteDetailFragmentPagerAdapter(getChildFragmentManager());
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new InviteTodayDetailFragment());
        fragments.add(new InviteUserFragment());
        List<String> titles = new ArrayList<>();
        titles.add("收益明细");
        titles.add("我的徒弟");

        // Titles and fragments are parallel lists: getPageTitle reads mTitles at the same position
        // as the page, so both lists must be the same length.
        mInviteDetailAdapter.setTitles(titles);
        mInviteDetailAdapter.setFragments(fragments);
        mVp.setAdapter(mInviteDetailAdapter);
        // The tab strip is bound after the adapter is set because it reads the page count and
        // titles from the adapter.
        mTab.setViewPager(mVp);
        // Applies an index set by setType before the view existed; for example, setType(1) called
        // first opens the InviteUserFragment page.
        mVp.setCurrentItem(mCurItem);

        mTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

            }

            // Each page is cast to BaseLazyFragment here, so every fragment in the list must
            // extend it.
            @Override
            public void onTabReselect(int position) {
                ((BaseLazyFragment) mInviteDetailAdapter.getItem(position)).onFragmentRefresh();
            }
        });
        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
    }

    /**
     * The index is stored even when the view is not built yet, so initPager can apply it later.
     */
    public void setType(int type) {
        mCurItem = type;
        if (mVp != null) {
            mVp.setCurrentItem(type);
        }
    }

    @Override
    public void onClick(View v) {
        // The close button and the root container both close the panel.
        switch (v.getId()) {
            case R.id.btn_close:
            case R.id.scrollview:
                close();
                break;
        }
    }

    private void close() {
        // Nothing happens unless the host is InviteActivity.
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).hideDetailFragment();
        }
    }

    /**
     * Pages come from the lists passed in through the setters; while those lists are null, the
     * adapter reports zero pages.
     */
    public class InviteDetailFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;
        private List<String> mTitles; // 标题集合

        public InviteDetailFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setTitles(List<String> titles) {
            mTitles = titles;
        }

        public void setFragments(List<Fragment> fragments) {
            mFragments = fragments;
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments == null ? null : mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With no titles set, a numbered placeholder counting from 1 is used; position 0 gives
            // "标题1".
            return mTitles == null ? "标题" + (position + 1) : mTitles.get(position);
        }
    }
}
