/*
 * Builds a horizontal tab strip and a `ViewPager` from the "tabs" list in the arguments, with one
 * child fragment per tab. The child is a `MomentInMainTabFragment` for type "official" and an
 * `IndexDynamicChildFragment` for any other type. Tab clicks move the pager. `onPageSelected`
 * lazy-loads the chosen child and highlights its tab, and `innerLazyLoad` restores the adapter's
 * selected tab when this fragment is shown.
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
import com.pelvonor.chat.modules.moment.fragment.MomentInMainTabFragment;

import java.util.ArrayList;
import java.util.List;

public class IndexDynamicFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private View contentView;
    private ViewPager viewPager;
    /**
     * Index i holds the child for `nearTabs` entry i; the pager adapter depends on that alignment.
     */
    private List<Fragment> childFragments = new ArrayList<>();

    private RecyclerView mRvTags;
    private NearByTabAdapter mTabAdapter;
    public List<MenuConfigModel.Children> nearTabs;
    private int mLastSelectedPosition = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A reused view may still sit in its previous container, and a view can have only one
        // parent, so it is detached before being returned.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_dynamic, container, false);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    @Override
    protected void innerLazyLoad() {
        // Posted so the pager has its adapter and layout first. Selecting an index that is already
        // current fires no `onPageSelected`, so for index 0 it is called by hand to trigger the
        // first load.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(mTabAdapter.getCurrentSelected());
                if(mTabAdapter.getCurrentSelected() == 0){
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
        // Requires arguments holding a serialized "tabs" list; `nearTabs` drives the tab count,
        // titles and child types.
        nearTabs = (List<MenuConfigModel.Children>) getArguments().getSerializable("tabs");

        mRvTags = contentView.findViewById(R.id.rv_tabs);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRvTags.setLayoutManager(linearLayoutManager);
        mTabAdapter = new NearByTabAdapter(getContext(), nearTabs);
        // The click jumps without animation, and the resulting `onPageSelected` selects the tab
        // again and lazy-loads the child.
        mTabAdapter.setOnNearbyTabClickListener(position -> {
            if (mTabAdapter != null) mTabAdapter.setTabSelected(position);
            if (viewPager != null) viewPager.setCurrentItem(position, false);
        });
        mRvTags.setAdapter(mTabAdapter);
        viewPager = contentView.findViewById(R.id.view_pager);
        // Up to four pages on each side stay alive, so the children keep their views and loaded
        // lists while off screen.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(this);
        initChildFragments();
        setViewPager();
    }

    private void setViewPager() {
        // Clearing the adapter first makes the pager drop its current pages before the new adapter
        // is attached.
        viewPager.setAdapter(null);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return childFragments.get(position);
            }

            @Override
            public int getCount() {
                return nearTabs.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return nearTabs.get(position).getLabel();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        });
    }

    /**
     * Rebuilds the list from scratch in `nearTabs` order. "official" tabs get fixed "newcomer"
     * group and banner-code arguments.
     */
    private void initChildFragments() {
        childFragments.clear();
        for (int i = 0; i < nearTabs.size(); i++) {
          if ("official".equals(nearTabs.get(i).getType())) {
                MomentInMainTabFragment mMomentSquareFragment = new MomentInMainTabFragment();
                Bundle bundle = new Bundle();
                bundle.putString("data_group","newcomer");
                bundle.putString("banner_code","material_newcomer");
                mMomentSquareFragment.setArguments(bundle);
                childFragments.add(mMomentSquareFragment);
            } else {
                // No uid is passed, so the child defaults to uid "0" and the index item layout.
                IndexDynamicChildFragment childFragment = new IndexDynamicChildFragment();
                Bundle arguments = new Bundle();
                arguments.putString("type", nearTabs.get(i).getType());
                childFragment.setArguments(arguments);
                childFragments.add(childFragment);
            }
        }
    }

    /**
     * The cast requires every child to be a `BaseFragment`; the selected child's `lazyLoad` starts
     * its data load.
     */
    @Override
    public void onPageSelected(int position) {
        ((BaseFragment) childFragments.get(position)).lazyLoad();
        mLastSelectedPosition = position;
        if (mTabAdapter != null) mTabAdapter.setTabSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
