/*
 * Hosts the dating screen's ViewPager and tab bar: an optional dating page when
 * OtherUtils.canShowSupei() holds, then a "new users" NearByFragment page. The pages are built
 * once by loadData, either eagerly when the "init_first" argument is true or on lazy load or a
 * status-view click. Selecting a page lazily loads it and toggles the search and mass-texting
 * buttons. Each onResume calls requestAnchor, the first time after a 3-second delay that onPause
 * cancels, and activity results are passed on to every page.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.customview.tablayout.IndexLiveNavigatorAdapter;
import com.pelvonor.chat.modules.index.adpater.IndexVpAdapter;
import com.pelvonor.chat.modules.new_user.MassTextingActivity;
import com.pelvonor.chat.modules.search.SearchActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexDatingTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    @SuppressWarnings("FieldCanBeLocal")
    private View contentView;
    private StatusView mStatusView;
    private ViewPager viewPager;
    private IndexVpAdapter mVpAdapter;
    private ImageView searchButton;
    private ImageView massTextingButton;
    private GalaTabLayout tabLayout;

    /**
     * The first onResume delays requestAnchor by 3 seconds; later ones call it at once.
     */
    boolean mIsFirstIn = true;
    /**
     * From the "init_first" argument; it makes initView and onActivityCreated call loadData, and
     * it is cleared after onActivityCreated so later loads come from lazy loading.
     */
    private boolean mInitFirst;
    private Handler myHandler = new Handler();
    private RequestAnchorRunable myRunnable;

    public static IndexDatingTabFragment newInstance(boolean isInitFirst) {
        Bundle args = new Bundle();
        args.putBoolean("init_first", isInitFirst);
        IndexDatingTabFragment fragment = new IndexDatingTabFragment();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_2, container, false);
            initView();
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mInitFirst) {
            loadData();
        }
        mInitFirst = false;
    }

    /**
     * Builds the pages only when there is no adapter or it is empty. setData always adds the "new"
     * page, so after one build the count is at least 1, and repeat calls from initView,
     * onActivityCreated, lazy load and the status view do nothing.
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

    private void loadMenuConfig() {
        setData();
    }

    private void setData() {
        List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        // Titles and fragments are added in step so title i labels page i; with the dating page
        // off, page 0 is the NearByFragment.
        if (OtherUtils.canShowSupei()) {
            titles.add(getString(R.string.dating));
            fragments.add(new IndexDatingFragment());
        }
        titles.add(getString(R.string.new_));
        fragments.add(NearByFragment.newInstance("new_user_list", "1", "2"));

        mVpAdapter = new IndexVpAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(mVpAdapter);
        tabLayout.setAdapter(new IndexLiveNavigatorAdapter(viewPager));
        // setAdapter does not report the first page to onPageSelected, so it is run after the
        // pager's next layout pass to give the first page its lazy load and button state.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(viewPager.getCurrentItem());
            }
        });
    }

    private void initView() {

        // On KitKat and later the statusbar view is pushed down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusbar = contentView.findViewById(R.id.statusbar);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusbar.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(getContext());
            statusbar.setLayoutParams(layoutParams);
        }
        mStatusView = contentView.findViewById(R.id.status_view);
        mStatusView.setOnStatusViewClickListener(this::loadData);

        viewPager = contentView.findViewById(R.id.viewPage);
        // A limit of 8 keeps both pages alive, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(8);
        viewPager.addOnPageChangeListener(this);

        tabLayout = contentView.findViewById(R.id.tabLayout);
        searchButton = contentView.findViewById(R.id.searchButton);
        massTextingButton = contentView.findViewById(R.id.massTextingButton);

        searchButton.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        });
        massTextingButton.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), MassTextingActivity.class));
        });

        if (mInitFirst) {
            loadData();
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Fragment fragment = mVpAdapter.getItem(position);
        // lazyLoad is called only on a page that is attached.
        if (fragment instanceof BaseFragment && fragment.isAdded()) {
            ((BaseFragment) fragment).lazyLoad();
        }
        // Gender 2 on the NearByFragment page sees the mass-texting button instead of search; all
        // other cases show search.
        if (fragment instanceof NearByFragment && PreferenceManager.getInstance().getUserGender() == 2) {
            massTextingButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
        } else {
            massTextingButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every non-null page gets the result and decides by requestCode whether it applies.
        for (Fragment fragment : mVpAdapter.getFragments()) {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle is emptied after super has written it, so this fragment saves no instance
        // state.
        if (outState != null) {
            outState.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsFirstIn) {
            if (myRunnable == null) {
                myRunnable = new RequestAnchorRunable();
            }
            myHandler.postDelayed(myRunnable, 3 * 1000);
        } else {
            requestAnchor();
        }
        mIsFirstIn = false;
    }

    @Override
    public void onPause() {
        // Removes the delayed first requestAnchor call if the fragment pauses within 3 seconds.
        super.onPause();
        try {
            myHandler.removeCallbacks(myRunnable);
        } catch (Exception e) {
        }
    }

    /**
     * Wraps requestAnchor in one reusable instance so the same object can be posted and removed.
     */
    class RequestAnchorRunable implements Runnable {

        @Override
        public void run() {
            requestAnchor();
        }
    }

    public int getCurrentItem() {
        // Returns 0 before the view has been created.
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    /**
     * Shows a blank plain View.
     */
    public static class EmptyFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getContext());
        }
    }
}
