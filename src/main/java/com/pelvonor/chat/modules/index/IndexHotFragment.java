/*
 * Shows a horizontal RecyclerView of tabs above a ViewPager of NearbyListFragment pages, one per
 * MenuConfigModel.Children in the "tabs" argument. Tab clicks and page selections keep each other
 * in step through the tab adapter's selected index, and each selected page gets lazyLoad. Without
 * arguments or with an empty tab list, initView returns early and the pager and tab adapter stay
 * null.
 */
package com.pelvonor.chat.modules.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.index.adpater.NearByTabAdapter;
import com.pelvonor.chat.modules.near.NearbyListFragment;

import java.util.ArrayList;
import java.util.List;

public class IndexHotFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Sets the page count and titles; position i here matches position i in childFragments.
     */
    public List<MenuConfigModel.Children> nearTabs;
    private View contentView;
    private RecyclerView mRvTags;
    private ViewPager viewPager;
    private List<Fragment> childFragments = new ArrayList<>();
    private int mLastSelectedPosition = 0;
    private NearByTabAdapter mTabAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Reuses the cached view; the else branch detaches it from its old parent first, because a
        // view can belong to only one parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_dynamic, container, false);
            initView();
        } else {
            ViewGroup rootParent = (ViewGroup) contentView.getParent();
            if (rootParent != null) {
                rootParent.removeView(contentView);
            }
        }
        return contentView;
    }

    @Override
    protected void innerLazyLoad() {
        // Posted so it runs after layout. It needs initView to have set viewPager and mTabAdapter,
        // and selects the tab adapter's current index on the pager.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(mTabAdapter.getCurrentSelected());
                // Page 0 is already current, so setCurrentItem fires no selection callback;
                // onPageSelected is posted directly so the first page still loads.
                if (mTabAdapter.getCurrentSelected() == 0) {
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            onPageSelected(viewPager.getCurrentItem());
                        }
                    });

                }
            }
        });
    }

    private void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Unchecked cast: the argument must be a serialized List of Children, or a
            // ClassCastException follows.
            nearTabs = (List<MenuConfigModel.Children>) bundle.getSerializable("tabs");
            if (nearTabs == null || nearTabs.size() <= 0) return;
            mRvTags = (RecyclerView) contentView.findViewById(R.id.rv_tabs);
            LinearLayoutManager mTabLl = new LinearLayoutManager(getContext());
            mTabLl.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRvTags.setLayoutManager(mTabLl);
            mTabAdapter = new NearByTabAdapter(getContext(), nearTabs);
            // A tab click highlights the tab and jumps without animation; onPageSelected then sets
            // the same tab again, which keeps swipe and click paths consistent.
            mTabAdapter.setOnNearbyTabClickListener(position -> {
                if (mTabAdapter != null) {
                    mTabAdapter.setTabSelected(position);
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(position, false);
                }
            });
            mRvTags.setAdapter(mTabAdapter);

            viewPager = (ViewPager) contentView.findViewById(R.id.pager);
            viewPager.setOffscreenPageLimit(4);
            viewPager.addOnPageChangeListener(this);
            initChildFragments();
            setViewPager();
        }
    }

    private void setViewPager() {
        // Setting null first detaches any previous adapter before the rebuilt one is attached.
        viewPager.setAdapter(null);
        // The child fragment manager keeps these pages nested under this fragment's lifecycle.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return childFragments.get(position);
            }

            @Override
            public int getCount() {
                // Equals childFragments.size() because initChildFragments adds exactly one page
                // per tab.
                return nearTabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return nearTabs.get(position).getLabel();
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes it possible to reload the PagerAdapter
                return POSITION_NONE;
            }
        });
    }

    /**
     * Builds a new NearbyListFragment per tab, each given its own tab under the "tab" key.
     */
    private void initChildFragments() {
        childFragments.clear();
        for (int i = 0; i < nearTabs.size(); i++) {
            MenuConfigModel.Children childrenTabs = nearTabs.get(i);
            Bundle bundle = new Bundle();
            bundle.putSerializable("tab", childrenTabs);
            childFragments.add(new NearbyListFragment());
            childFragments.get(i).setArguments(bundle);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The cast relies on every child page being a BaseFragment; the selected position also
        // becomes the highlighted tab.
        BaseFragment currentFragment = (BaseFragment) childFragments.get(position);
        currentFragment.lazyLoad();
        mLastSelectedPosition = position;
        if (mTabAdapter != null) {
            mTabAdapter.setTabSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
