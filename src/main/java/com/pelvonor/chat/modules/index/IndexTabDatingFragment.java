/*
 * Hosts a tab strip and a view pager of three dating list pages, plus a banner asking for the
 * "draw over other apps" permission and buttons that open search and mass texting. The fragment is
 * created through newInstance, which stores an "init_first" flag that onCreate reads back.
 * onCreateView inflates the layout once, and initView wires the views, building the pages at once
 * only when that flag is set. Otherwise the pages are built on the first innerLazyLoad. Building
 * the pages posts an onPageSelected call so that the first visible page also gets its lazyLoad,
 * and every onResume re-checks whether the permission banner should show.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.customview.tablayout.IndexLiveNavigatorAdapter;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.index.adpater.BaseVpAdapter;
import com.pelvonor.chat.modules.new_user.MassTextingActivity;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.search.SearchActivity;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexTabDatingFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Rank entries, each serialized back to its own JSON string by setupRankStrList and sent to
     * RankActivity as the "rank_config" extra; each call appends, so entries from earlier calls
     * stay.
     */
    private ArrayList<String> strRankList = new ArrayList<>();

    /**
     * Copied from the "init_first" argument; when true, initView builds the pages immediately
     * instead of waiting for innerLazyLoad.
     */
    private boolean mInitFirst;
    /**
     * Starts true and is set false by the first onResume.
     */
    boolean mIsFirstIn = true;
    private StatusView mStatusView;
    private BaseVpAdapter mVpAdapter;

    private Handler myHandler = new Handler();
    private RequestAnchorRunable myRunnable;
    private GalaTabLayout tabLayout;
    private View drawOverlaysPermissionView;
    private ImageView searchButton;
    private ImageView massTextingButton;
    private ViewPager viewPager;

    /**
     * The flag travels in the arguments Bundle rather than a field, so it is still there when the
     * framework re-creates the fragment and onCreate reads it again.
     */
    public static IndexTabDatingFragment newInstance(boolean initFirst) {
        Bundle args = new Bundle();
        args.putBoolean("init_first", initFirst);
        IndexTabDatingFragment fragment = new IndexTabDatingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept across onCreateView calls so the layout, the listeners and the pager adapter are set up
     * only once per fragment instance.
     */
    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mInitFirst = getArguments().getBoolean("init_first");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_dating_tab, container, false);

            initView();
        }
        return contentView;
    }

    /**
     * The guard lets innerLazyLoad, the status view retry and initView all call this freely: pages
     * are built only while there is no adapter or it holds zero pages, so existing child fragments
     * are never replaced.
     */
    public void loadData() {
        if (mVpAdapter == null || mVpAdapter.getCount() == 0) {
            loadMenuConfig();
        }
    }

    @Override
    protected void innerLazyLoad() {
        super.innerLazyLoad();
        loadData();
    }

    /**
     * Delegates straight to setData; the titles and pages are fixed in code rather than read from
     * any config.
     */
    private void loadMenuConfig() {
        setData();
    }

    /**
     * Builds three pages with matching titles: index 0 popular ("1"), index 1 nearby ("2") and
     * index 2 new ("3"). goPopular, goNew and isShowSayHi rely on this order. The child fragment
     * manager nests the pages inside this fragment.
     */
    private void setData() {
        List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        titles.add(getString(R.string.popular));
        titles.add(getString(R.string.nearby));
        titles.add(getString(R.string.new_));

        fragments.add(IndexDatingListFragment.newInstance("1"));
        fragments.add(IndexDatingListFragment.newInstance("2"));
        fragments.add(IndexDatingListFragment.newInstance("3"));
        mVpAdapter = new BaseVpAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(mVpAdapter);
        tabLayout.setAdapter(new IndexLiveNavigatorAdapter(viewPager));
        // Deferred until the pager has handled its first layout and added its pages; otherwise the
        // isAdded check in onPageSelected could skip lazyLoad for the page shown first.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(viewPager.getCurrentItem());
            }
        });
    }

    private void initView() {

        // Gives the spacer a top margin equal to the status bar height so the content starts below
        // the status bar; the cast requires the spacer's parent to be a ConstraintLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBar = contentView.findViewById(R.id.status_bar_fix);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusBar.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(getContext());
            statusBar.setLayoutParams(layoutParams);
        }

        drawOverlaysPermissionView = contentView.findViewById(R.id.clFloatingPermission);
        // Closing the banner hides it and saves the choice; showDrawOverlays checks that saved
        // choice first, so the banner stays hidden on later resumes.
        contentView.findViewById(R.id.ivClose).setOnClickListener(v -> {
            drawOverlaysPermissionView.setVisibility(View.GONE);
            PreferenceManager.getInstance().setCloseDrawoverlaysPermission(true);
        });
        // Tapping the banner opens the overlay settings; when the user comes back, onResume
        // re-checks the permission and hides the banner if it was granted.
        drawOverlaysPermissionView.setOnClickListener(v -> OtherUtils.openDrawOverlaysSetting(getContext()));

        mStatusView = contentView.findViewById(R.id.status_view);
        // Retry simply reruns loadData, which rebuilds only if no pages exist.
        mStatusView.setOnStatusViewClickListener(() -> loadData());
        viewPager = contentView.findViewById(R.id.viewPager);
        // A limit of 8 is higher than the three pages, so once created, no page is destroyed while
        // swiping.
        viewPager.setOffscreenPageLimit(8);
        viewPager.addOnPageChangeListener(this);
        tabLayout = contentView.findViewById(R.id.galaTabLayout);
        searchButton = contentView.findViewById(R.id.searchButton);
        massTextingButton = contentView.findViewById(R.id.massTextingButton);
        searchButton.setOnClickListener(view -> startActivity(new Intent(getActivity(), SearchActivity.class)));
        massTextingButton.setOnClickListener(view -> startActivity(new Intent(getActivity(), MassTextingActivity.class)));
        View rankButton = contentView.findViewById(R.id.rankButton);
        // The rank button is always hidden here, though its click handler stays wired.
        rankButton.setVisibility(View.GONE);
        rankButton.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(getContext(), RankActivity.class);
                intent.putStringArrayListExtra("rank_config", strRankList);
                getContext().startActivity(intent);
            }
        });
        // Builds the pages at view creation instead of waiting for the lazy-load hook.
        if (mInitFirst) {
            loadData();
        }
    }

    /**
     * Parses the config into MenuConfigModel and returns on a null or empty rank list; otherwise
     * it re-serializes each rank, appends it to strRankList and passes the whole list to ADHelper.
     */
    private void setupRankStrList(String rank_config) {
        List<MenuConfigModel.Rank> rank_list = JSONUtil.fromJSON(rank_config, MenuConfigModel.class).getRank();
        if (rank_list == null || rank_list.size() == 0) {
            return;
        }
        for (MenuConfigModel.Rank rank : rank_list) {
            strRankList.add(JSONUtil.toJson(rank));
        }
        ADHelper.getInstance().setRankList(strRankList);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Starts the selected page's lazy loading, but only for a BaseFragment that is already added;
     * mVpAdapter must be set before any page change reaches here.
     */
    @Override
    public void onPageSelected(int position) {
        Fragment fragment = mVpAdapter.getItem(position);
        if (fragment instanceof BaseFragment && fragment.isAdded()) {
            ((BaseFragment) fragment).lazyLoad();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Passes activity results on to every non-null page, so results for activities started from
     * the pages reach them; requires the adapter to have been built.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = mVpAdapter.getFragments();
        for (Fragment fragment1 : fragments) {
            if (fragment1 != null) {
                fragment1.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Empties the bundle after the superclass has written to it, so nothing saved at this level is
     * restored later.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsFirstIn = false;
        showDrawOverlays();
    }

    /**
     * The saved "closed" choice leaves the banner as it is. Otherwise, on Android O and later, the
     * banner shows only while overlay permission is missing, and below O it is always hidden.
     */
    private void showDrawOverlays() {
        if (PreferenceManager.getInstance().getCloseDrawoverlaysPermission()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Settings.canDrawOverlays(getContext())) {
                drawOverlaysPermissionView.setVisibility(View.GONE);
            } else {
                drawOverlaysPermissionView.setVisibility(View.VISIBLE);
            }
        } else {
            drawOverlaysPermissionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Drops any pending myRunnable posts so none run while paused; any exception from this
            // is swallowed.
            myHandler.removeCallbacks(myRunnable);
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0, the first page's index, when the view has not been created yet.
     */
    public int getCurrentItem() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    /**
     * True only while the third page (index 2) is showing and the stored gender value equals 2;
     * false before the view exists.
     */
    public boolean isShowSayHi() {
        return viewPager != null && viewPager.getCurrentItem() == 2 && PreferenceManager.getInstance().getUserGender() == 2;
    }

    /**
     * Calls requestAnchor; posting it through myHandler lets onPause cancel pending runs.
     */
    class RequestAnchorRunable implements Runnable {

        @Override
        public void run() {
            requestAnchor();
        }
    }

    /**
     * Jumps to index 2 with no animation; viewPager must already exist, that is, onCreateView has
     * run.
     */
    public void goNew() {
        viewPager.setCurrentItem(2, false);
    }

    public void goPopular() {
        viewPager.setCurrentItem(0, false);
    }

    /**
     * Placeholder page whose view is a bare, empty View.
     */
    public static class EmptyFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getContext());
        }
    }
}
