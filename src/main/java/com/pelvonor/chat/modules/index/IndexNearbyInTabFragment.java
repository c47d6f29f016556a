/*
 * Builds the nearby screen's header buttons and a tab-driven ViewPager whose pages come from a
 * menu configuration fetched through IndexHelper. On the first view creation it wires the buttons
 * and an empty adapter, then requests the config. setData parses the JSON, creates one
 * NearbyListFragment per near tab, picks the first tab flagged pick "1" as the start page, and
 * keeps up to two rank entries for the rank screen. The page count always follows nearTabs, and
 * fragments is indexed in step with it. Lazy loading moves the pager to the start page, and
 * reloadMenuConfig empties everything and, when asked, fetches the config again.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.XiaMiTabLayout;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.faction.FactionActivity;
import com.pelvonor.chat.modules.near.NearbyListFragment;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.search.SearchActivity;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class IndexNearbyInTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private View contentView;

    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private ArrayList<MenuConfigModel.Children> nearTabs = new ArrayList<>();

    private int mLastSelectedPosition = 0;

    private XiaMiTabLayout tabLayout;
    private View pagerIndicator;
    public ImageView mIvBtnDating;
    private View mViewSupeiContainer;

    /**
     * Up to two rank entries as JSON strings, passed to RankActivity under "rank_config"; empty
     * until a config has been applied.
     */
    private ArrayList<String> strRankList = new ArrayList<>();

    /**
     * Start page chosen by setData; stays 0 until a config has been applied.
     */
    private int mInitSelectedIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once; later view creations return the same view, and the config is
        // requested only while no tabs are held.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_nearby_in_tab, container, false);
            initView();
            if (nearTabs.isEmpty()) {
                loadMenuConfig();
            }
        }
        return contentView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on to every non-null child page.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void loadMenuConfig() {
        // The callback writes straight into the pager and tab views, so it depends on initView
        // having run first.
        IndexHelper.getInstance().getMenuConfig(getContext(), new IndexHelper.IMenuConfigCallBack() {
            @Override
            public void onMenuConfig(String json) {
                setData(json);
            }

            // On failure nothing changes, so the pager keeps the tabs it had, which is none on the
            // first load.
            @Override
            public void onMenuConfigError() {

            }
        });
    }

    private void setData(String string) {
        // Both lists are cleared and refilled together, so child i always matches tab i.
        nearTabs.clear();
        fragments.clear();
        MenuConfigModel menuConfigModel = JSONUtil.fromJSON(string, MenuConfigModel.class);
        List<MenuConfigModel.Children> nearList = menuConfigModel.getNear();
        if (nearList != null && nearList.size() > 0) {
            nearTabs.addAll(nearList);
            for (int i = 0; i < nearTabs.size(); i++) {
                MenuConfigModel.Children children = nearTabs.get(i);
                Bundle bundle = new Bundle();
                bundle.putSerializable("tab", children);
                fragments.add(new NearbyListFragment());
                fragments.get(i).setArguments(bundle);
            }
        }
        int initializedIndex = 0;
        // Example: pick flags ["0", "1", "1"] give start index 1; with no "1" anywhere, the first
        // tab, index 0, is used.
        for (int i = 0; i < nearTabs.size(); i++) {
            if (TextUtils.equals(nearTabs.get(i).getPick(), "1")) {
                initializedIndex = i;
                break;
            }
        }
        mInitSelectedIndex = initializedIndex;
        // The adapter is refreshed before tabLayout is set up, so the strip reads the new page
        // count and titles.
        Objects.requireNonNull(viewPager.getAdapter()).notifyDataSetChanged();
        tabLayout.setupWithViewPager(viewPager, mInitSelectedIndex);
        setPagerIndicator();

        setupRankStrList(menuConfigModel.getRank());
    }

    private void setupRankStrList(List<MenuConfigModel.Rank> rankList) {
        strRankList.clear();
        if (rankList == null || rankList.size() == 0) {
            return;
        }
        for (MenuConfigModel.Rank rank : rankList) {
            // Only the first two ranks are kept: with five ranks, the loop returns once two JSON
            // strings are stored.
            if (strRankList.size() == 2) {
                return;
            }
            strRankList.add(JSONUtil.toJson(rank));
        }
    }

    private void setPagerIndicator() {
        // While there are no pages the indicator is made transparent, not removed.
        pagerIndicator.setAlpha(fragments.size() == 0 ? 0 : 1);
        List<Integer> tabWidthList = tabLayout.getTabWidths();
        if (tabWidthList == null || tabWidthList.size() == 0) {
            return;
        }
        // Sized from the first tab only: 12 dp narrower than that tab and centred in it, so a 120
        // px tab with a 36 px inset gives width 84 and left margin 18.
        int w = tabWidthList.get(0);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) pagerIndicator.getLayoutParams();
        layoutParams.width = w - OtherUtils.dpToPx(12);
        layoutParams.leftMargin = (w - layoutParams.width) / 2;
        pagerIndicator.setLayoutParams(layoutParams);
    }

    private void initView() {
        // From API 19 the status bar spacer is pushed down by the status bar's height.
        if (Build.VERSION.SDK_INT >= 19) {
            View statusBar = contentView.findViewById(R.id.statusBar);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusBar.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(getContext());
            statusBar.setLayoutParams(layoutParams);
        }

        mIvBtnDating = contentView.findViewById(R.id.iv_btn_dating);
        pagerIndicator = contentView.findViewById(R.id.viewPagerIndicator);
        viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(4);
        setViewPager();
        viewPager.addOnPageChangeListener(this);
        tabLayout = (XiaMiTabLayout) contentView.findViewById(R.id.tabLayout);
        tabLayout.setIndicatorView(pagerIndicator);

        //帮会
        contentView.findViewById(R.id.factionButton).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), FactionActivity.class);
            startActivity(intent);
        });

        //搜索
        contentView.findViewById(R.id.searchButton).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
        });

        //魅力值榜
        contentView.findViewById(R.id.rankButton).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), RankActivity.class);
            intent.putStringArrayListExtra("rank_config", strRankList);
            getContext().startActivity(intent);
        });

        //速配
        mViewSupeiContainer = contentView.findViewById(R.id.cl_supei_container);
        // The speed-dating entry is hidden when OtherUtils.canShowSupei() returns false, though
        // its click listener is still set.
        if (!OtherUtils.canShowSupei()) {
            mViewSupeiContainer.setVisibility(View.GONE);
        }
        mViewSupeiContainer.setOnClickListener(v -> {
            // A click opens the speed-dating screen unless the app-wide state is already
            // STATE_START_DATING.
            if (MyApplication.SpeedDatingState != SpeedDatingConstants.STATE_START_DATING) {
                SpeedDatingActivity.start((BaseActivity) getActivity());
            }
        });
    }

    private void setViewPager() {
        // The old adapter is detached before the new one is attached; the new one reads fragments
        // and nearTabs on each call, so it follows later changes to both lists.
        viewPager.setAdapter(null);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A tab of type "dating" shows the child at its own position, as every tab does.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return nearTabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return nearTabs.get(position).getLabel();
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which the
                // reload and setData paths rely on when the lists are replaced.
                return POSITION_NONE;
            }
        });
    }

    /**
     * Fills fragments with seven fixed children; reloadMenuConfig uses it to reset the list, and
     * setData later replaces it with one NearbyListFragment per tab.
     */
    private void initChildFragments() {
        fragments.clear();
        fragments.add(new IndexDatingFragment());
        fragments.add(new NearByFragment());
        fragments.add(new NearByFragment());
        fragments.add(new NearByFragment());
        fragments.add(new NearByFragment());
        fragments.add(new NearByFragment());
        fragments.add(new NearByFragment());
    }

    public void reloadMenuConfig(boolean isLazyLoaded) {
        // Clearing the tabs and notifying first brings the pager to zero pages, so it lets go of
        // its current children before the list and the adapter are replaced.
        nearTabs.clear();
        Objects.requireNonNull(viewPager.getAdapter()).notifyDataSetChanged();
        initChildFragments();
        setViewPager();
        // IndexHelper's held config is cleared before any load; when isLazyLoaded is false, no
        // load starts here.
        IndexHelper.getInstance().clearMenuConfig();
        if (isLazyLoaded) {
            loadMenuConfig();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Any exception, such as a child that is not a BaseFragment or a position beyond
            // fragments, is printed and leaves mLastSelectedPosition unchanged.
            BaseFragment fragment = (BaseFragment) fragments.get(position);
            fragment.lazyLoad();
            Fragment lastFragment = fragments.get(mLastSelectedPosition);
            if (lastFragment instanceof NearByFragment) {
                ((NearByFragment) lastFragment).restoreMassView();
            }
            mLastSelectedPosition = position;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void innerLazyLoad() {
        // Posted so the jump runs after the current main-thread task; smooth scrolling is off, so
        // the start page appears directly.
        viewPager.post(() -> {
            viewPager.setCurrentItem(mInitSelectedIndex, false);
            // Selecting page 0 while already on page 0 raises no page change, so the child is
            // lazy-loaded through a manual onPageSelected call.
            if (mInitSelectedIndex == 0) {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        onPageSelected(viewPager.getCurrentItem());
                    }
                });
            }
            // The tab layout's pager listener is set up only after the start page has been chosen.
            tabLayout.setupViewPagerListener();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mViewSupeiContainer != null) {
            // The speed-dating entry replays its show animation on each resume, and onPause stops
            // it.
            mViewSupeiContainer.clearAnimation();
            mViewSupeiContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_gift_show));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mViewSupeiContainer != null) {
            mViewSupeiContainer.clearAnimation();
        }
    }

}
