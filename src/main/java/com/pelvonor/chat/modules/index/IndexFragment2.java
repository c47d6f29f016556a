/*
 * Builds a three-page home screen: a ViewPager holding following, popular and party child
 * fragments, a tab strip bound to that pager, and search and rank buttons. Loading starts from
 * initView when the "init_first" argument is true, or from the lazy-load hook otherwise. setData
 * rebuilds the pager first, and only then is the menu configuration requested through IndexHelper.
 * Its rank entries are stored as JSON strings and handed to RankActivity. Each page selection
 * calls the child's lazyLoad, activity results go to every child fragment, and onResume calls
 * requestAnchor, after a delay on the first resume only.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.customview.tablayout.IndexLiveNavigatorAdapter;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.index.adpater.IndexVpAdapter;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.search.SearchActivity;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门Fragment
 */
public class IndexFragment2 extends BaseFragment implements ViewPager.OnPageChangeListener {
    private GalaTabLayout tabLayout;
    private StatusView mStatusView;
    private ViewPager viewPager;
    private View contentView;
    private IndexVpAdapter mVpAdapter;

    /**
     * Read from the arguments in onCreate; when true, initView loads data at once instead of
     * waiting for the lazy-load hook.
     */
    private boolean mInitFirst;

    /**
     * Starts empty and stays empty until a menu configuration with at least one rank arrives; each
     * entry is one rank serialized back to JSON.
     */
    private ArrayList<String> strRankList = new ArrayList<>();
    /**
     * Cleared at the end of the first onResume, so only that call takes the delayed path.
     */
    boolean mIsFirstIn = true;
    private Handler myHandler = new Handler();
    /**
     * Created lazily and kept in a field so onPause can remove the same pending callback.
     */
    private RequestAnchorRunable myRunnable;

    public static IndexFragment2 newInstance(boolean initFirst) {
        Bundle args = new Bundle();
        args.putBoolean("init_first", initFirst);

        IndexFragment2 fragment = new IndexFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mInitFirst = getArguments().getBoolean("init_first");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is cached on the instance, so initView, and with it any initial
        // loadData, runs once per fragment even if the view is requested again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_2, container, false);
            initView();
        }
        return contentView;
    }

    public void loadData() {
        LogUtil.log("IndexFragment load data");
        loadMenuConfig();
    }

    @Override
    protected void innerLazyLoad() {
        loadData();
    }

    /**
     * The pager is rebuilt synchronously before the request; the callback only updates the rank
     * list, and on error the previous list stays in place.
     */
    private void loadMenuConfig() {
        setData();
        IndexHelper.getInstance().getMenuConfig(getContext(), new IndexHelper.IMenuConfigCallBack() {
            @Override
            public void onMenuConfig(String config) {
                setupRankStrList(config);
            }

            @Override
            public void onMenuConfigError() {
            }
        });
    }

    /**
     * Creates new child fragment instances on every call, so each reload replaces all pages;
     * titles and fragments must stay in the same order because index i of one labels index i of
     * the other.
     */
    private void setData() {
        List<String> mTitleArray = new ArrayList<>();
        mTitleArray.add(getString(R.string.following));
        mTitleArray.add(getString(R.string.popular));
        mTitleArray.add(getString(R.string.party));

        List<Fragment> fragmentList = new ArrayList<>();
        //关注
        fragmentList.add(new IndexFavFragment2());
        //热门
        fragmentList.add(IndexLiveListChildFragment3.newInstance("", true));
        //派对
        fragmentList.add(IndexLiveListChildFragment3.newInstance("party", false));

        mVpAdapter = new IndexVpAdapter(getChildFragmentManager(), fragmentList,mTitleArray);
        viewPager.setAdapter(mVpAdapter);

        tabLayout.setAdapter(new IndexLiveNavigatorAdapter(viewPager));

        // Opens on index 1, the popular page, without a scroll animation.
        viewPager.setCurrentItem(1,false);
        Fragment f = mVpAdapter.getItem(1);
        if (!(f instanceof IndexLiveListChildFragment3)) {
            // Posting defers onPageSelected until the pager has handled the new adapter, so the
            // isAdded check there can pass for the selected child.
            viewPager.post(()->onPageSelected(viewPager.getCurrentItem()));
        }
    }

    private void initView() {
        // Moves the top bar down by the status bar height, so it sits below a status bar that the
        // layout draws over.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View topView = contentView.findViewById(R.id.topView);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topView.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(getContext());
            topView.setLayoutParams(layoutParams);
        }

        mStatusView = contentView.findViewById(R.id.status_view);
        mStatusView.setOnStatusViewClickListener(()->loadData());

        viewPager = contentView.findViewById(R.id.pager);
        // A limit of 8 exceeds the three pages, so no page is destroyed when the user swipes away
        // from it.
        viewPager.setOffscreenPageLimit(8);
        viewPager.addOnPageChangeListener(this);
        tabLayout = contentView.findViewById(R.id.mGalaTabLayout);

        contentView.findViewById(R.id.searchButton).setOnClickListener(v -> startActivity(new Intent(getActivity(), SearchActivity.class)));
        View rankButton = contentView.findViewById(R.id.rankButton);
        rankButton.setVisibility(View.VISIBLE);
        rankButton.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(getContext(), RankActivity.class);
                // Passes whatever ranks have arrived so far, which may be an empty list if the
                // config request has not returned or had no ranks.
                intent.putStringArrayListExtra("rank_config", strRankList);
                getContext().startActivity(intent);
            }
        });
        if (mInitFirst) {
            loadData();
        }
    }

    /**
     * Empty or missing rank lists return before the clear, so an earlier good list survives a
     * config without ranks; otherwise the list is replaced and also shared with ADHelper.
     */
    private void setupRankStrList(String response) {
        MenuConfigModel menuConfigModel = JSONUtil.fromJSON(response, MenuConfigModel.class);
        List<MenuConfigModel.Rank> ranks = menuConfigModel.getRank();
        if (ranks == null || ranks.size() == 0) {
            return;
        }
        strRankList.clear();
        for (MenuConfigModel.Rank rank : ranks) {
            strRankList.add(JSONUtil.toJson(rank));
        }
        ADHelper.getInstance().setRankList(strRankList);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Fragment fragment = mVpAdapter.getItem(position);
        // Only children that are BaseFragment instances and already attached get lazyLoad; others
        // are skipped without error.
        if ((fragment instanceof BaseFragment)&&fragment.isAdded()) {
            ((BaseFragment) fragment).lazyLoad();
        }
    }

    /**
     * Needs initView to have set viewPager first. Clearing IndexHelper's cache makes the next
     * loadMenuConfig fetch from the server, and passing true rebuilds the pages at once.
     */
    public void reloadMenuConfig(boolean load) {
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        if (mVpAdapter != null) {
            mVpAdapter.clear();
        }
        IndexHelper.getInstance().clearMenuConfig();
        if (load) {
            loadMenuConfig();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Depends on setData having created mVpAdapter; every non-null child gets the result,
        // whichever one started the request.
        for (Fragment fragment : mVpAdapter.getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after the superclass wrote to it drops the saved state, so on
        // recreation the fragment and its children start fresh.
        if (outState != null) {
            outState.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, the first resume runs requestAnchor 3000 ms later, while each later resume
        // runs it immediately.
        if (mIsFirstIn) {
            if (myRunnable == null) {
                myRunnable = new RequestAnchorRunable();
            }
            myHandler.postDelayed(myRunnable, 3000L);
        } else {
            requestAnchor();
        }
        mIsFirstIn = false;
    }

    class RequestAnchorRunable implements Runnable {
        @Override
        public void run() {
            requestAnchor();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Cancels a first-resume request that has not fired yet, so it cannot run while the
            // fragment is paused.
            myHandler.removeCallbacks(myRunnable);
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 before the view exists, which is the first page rather than the default popular
     * page.
     */
    public int getCurrentItem() {
        if (viewPager != null){
            return viewPager.getCurrentItem();
        }else {
            return 0;
        }
    }

    /**
     * A placeholder page whose view is a blank View with no content.
     */
    public static class EmptyFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return new View(getContext());
        }
    }
}
