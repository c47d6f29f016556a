/*
 * A dismissable ranking panel with two tabbed pages, built like the invite detail panel, plus a
 * rule-detail button whose visibility and text are supplied through setTv_rule. mCurItem follows
 * the page being shown: setType sets it and onPageSelected keeps it current. setTv_rule ignores
 * calls whose type does not match mCurItem, so only the shown page's rule is applied. The button
 * passes the stored text to InviteActivity's rule dialog, and the close button or the root
 * container ask InviteActivity to hide the panel.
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

public class InviteRankFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private View mRoot;
    private View mBtnClose;
    private View mBtnRuleDetail;
    private SlidingTabLayout mTab;
    private ViewPager mVp;
    /**
     * Index of the shown page; setType sets it, onPageSelected updates it, and setTv_rule compares
     * against it.
     */
    private int mCurItem;
    private InviteDetailFragmentPagerAdapter mInviteDetailAdapter;
    /**
     * Null until setTv_rule is accepted for the current page; it is passed to the dialog
     * unchanged.
     */
    private String mRuleContent; // 规则详情的内容

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired once; later calls reuse the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_near_by, null);
            initView();
        }
        // The cached view is detached from any old parent, because adding a view that still has a
        // parent throws.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        mRoot = rootView.findViewById(R.id.scrollview);
        mBtnClose = rootView.findViewById(R.id.btn_close);
        mBtnRuleDetail = rootView.findViewById(R.id.btn_small);
        mTab = rootView.findViewById(R.id.textView_content);
        mVp = rootView.findViewById(R.id.tabIndicator_view_pager);
        initListener();
        initPager();
    }

    private void initListener() {
        mRoot.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        mBtnRuleDetail.setOnClickListener(this);
    }

    private void initPager() {
        mInviteDetailAdapter = new InviteDetailFragmentPagerAdapter(getChildFragmentManager());
        List<Fragment> fragments = new ArrayList<>();
        // Page order sets the indexes used by setType and setTv_rule: 0 is
        // InviteTeacherRankFragment and 1 is InviteDayRankFragment.
        fragments.add(new InviteTeacherRankFragment());
        fragments.add(new InviteDayRankFragment());
        List<String> titles = new ArrayList<>();
        titles.add("桃李榜");
        titles.add("日榜");

        mInviteDetailAdapter.setTitles(titles);
        mInviteDetailAdapter.setFragments(fragments);
        mVp.setAdapter(mInviteDetailAdapter);
        mTab.setViewPager(mVp);
        // Applies an index stored by setType before the view existed.
        mVp.setCurrentItem(mCurItem);

        mTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

            }

            // Each page is cast to BaseLazyFragment, so every fragment in the list must extend it.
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
                // Swipes and tab taps both land here, so mCurItem always matches the visible page
                // when setTv_rule checks it.
                mCurItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Also updates mCurItem right away, so setTv_rule calls that follow are checked against the
     * new page.
     */
    public void setType(int type) {
        mCurItem = type;
        if (mVp != null) {
            mVp.setCurrentItem(type);
        }
    }

    /**
     * 显示或者隐藏规则详情，只有 type 与当前页一致时才生效
     *
     * @param visible 可见性
     * @param content 详情内容
     * @param type    规则所属的页
     */
    public void setTv_rule(int visible, String content, int type) {
        // With page 0 shown, setTv_rule(View.GONE, text, 1) returns here and changes nothing.
        // Changing page does not reset the button; it keeps the last accepted state.
        if (mCurItem != type) {
            return;
        }
        // Before the view is built the button is null, but the content is still stored below.
        if (mBtnRuleDetail != null) {
            mBtnRuleDetail.setVisibility(visible);
        }
        mRuleContent = content;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
            case R.id.scrollview:
                close();
                break;
            case R.id.btn_small: // 规则详情
                // If no matching setTv_rule call has been accepted yet, the dialog receives null.
                showRuleContent(mRuleContent);
                break;
        }
    }

    private void close() {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).hideRankFragment();
        }
    }

    private void showRuleContent(String content) {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showRuleDetailDialog(content);
        }
    }

    /**
     * Same adapter as the one in InviteDetailFragment: pages come from the lists passed in, and
     * there are zero pages while those lists are null.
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
            // With no titles set, a numbered placeholder counting from 1 is used.
            return mTitles == null ? "标题" + (position + 1) : mTitles.get(position);
        }
    }
}
