/*
 * Hosts the party section of the home screen as a ViewPager of child pages with a tab strip, built
 * from a menu configuration fetched through IndexHelper. loadData asks for the configuration only
 * while the menu list is empty. setData parses it, picks the start tab, installs the pager and tab
 * adapters, and passes the rank entries to ADHelper as JSON strings. Selecting a page calls
 * lazyLoad on it when it is an added BaseFragment. onResume calls requestAnchor, after a
 * three-second handler delay the first time and at once afterwards, and onPause removes the
 * pending delayed call.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.customview.tablayout.IndexLiveNavigatorAdapter;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.index.adpater.IndexVpAdapter;
import com.pelvonor.chat.modules.search.SearchActivity;
import com.pelvonor.chat.utils.JSONUtil;

import java.util.ArrayList;
import java.util.List;

public class IndexPartyFragment2 extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Read from the "init_first" argument; when true, initView loads the menu at once, otherwise
     * nothing loads until loadData is called or the status view is tapped.
     */
    private boolean mInitFirst;

    // 标题控制
    private GalaTabLayout tabLayout;
    // viewPager控制
    private ViewPager viewPager;
    // viewPager适配器
    private IndexVpAdapter mVpAdapter;
    // 派对菜单列表
    private List<MenuConfigModel.AppMenu> mIndexList = new ArrayList<>();
    private View contentView;

    private StatusView mStatusView;

    /**
     * Holds each rank serialized to JSON; it is cleared and refilled only when a non-empty rank
     * list arrives.
     */
    private ArrayList<String> strRankList = new ArrayList<>();

    /**
     * The flag travels in the arguments bundle so it survives re-creation of the fragment;
     * onCreate reads it back.
     */
    public static IndexPartyFragment2 newInstance(final boolean init_first) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("init_first", init_first);
        final IndexPartyFragment2 fragment = new IndexPartyFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }


    private RequestAnchorRunable myRunnable;

    /**
     * Wrapping requestAnchor in one reusable Runnable lets onPause remove the exact instance that
     * onResume posted.
     */
    class RequestAnchorRunable implements Runnable {
        @Override
        public void run() {
            requestAnchor();
        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mInitFirst stays false.
        if (getArguments() != null) {
            mInitFirst = getArguments().getBoolean("init_first");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_2, container, false);
            initView();
        }

        return contentView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    public void loadData() {
        // This guard stops a refetch once tabs exist; reloadMenuConfig empties the list so a later
        // call can fetch again.
        if (mIndexList.isEmpty()) {
            loadMenuConfig();
        }
    }

    private void loadMenuConfig() {
        // The loading view stays up until the callback arrives. Success hides it and builds the
        // tabs, while an error shows the error status, whose click (set in initView) calls
        // loadData again.
        mStatusView.showLoading();
        IndexHelper.getInstance().getMenuConfig(getContext(), new IndexHelper.IMenuConfigCallBack() {
            @Override
            public void onMenuConfig(String string) {
                mStatusView.hide();
                setData(string);
            }

            @Override
            public void onMenuConfigError() {
                mStatusView.showErrorStatus();
            }
        });

    }
    private void setData(String string){
        // The list is cleared before refilling, so a repeated setData does not duplicate tabs.
        mIndexList.clear();
        final MenuConfigModel model = JSONUtil.fromJSON(string, MenuConfigModel.class);
        List<MenuConfigModel.AppMenu> party = model.getParty();

        // A missing party list leaves no tabs at all.
        if (party != null) {
            mIndexList.addAll(party);
        }

        // 首页默认选择页面
        int initPositon = 0;
        // 寻找默认显示tab
        for (int i = 0; i < mIndexList.size(); i++) {
            if (TextUtils.equals(mIndexList.get(i).getPick(), "1")) {
                initPositon = i;
                break;
            }
        }
        // A new pager adapter is built on each setData, sharing the mIndexList instance.
        mVpAdapter = new IndexVpAdapter(getChildFragmentManager(), mIndexList);
        viewPager.setAdapter(mVpAdapter);

        final IndexLiveNavigatorAdapter adapter = new IndexLiveNavigatorAdapter(viewPager);
        tabLayout.setAdapter(adapter);

        //设置默认显示fragment
        if (initPositon > 0) {
            viewPager.setCurrentItem(initPositon, false);
        }

        //手动触发当前页的onPageSelected
        if (!(mVpAdapter.getItem(initPositon) instanceof IndexLiveListChildFragment3)) {
            //post到控件实例化完成后执行
            viewPager.post(() -> onPageSelected(viewPager.getCurrentItem()));
        }
        setupRankStrList(model.getRank());
    }
    /**
     * 初始化View
     */
    private void initView() {
        if (Build.VERSION.SDK_INT >= 19) {
            View header_layout = contentView.findViewById(R.id.header_layout);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) header_layout.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(getContext());
            header_layout.setLayoutParams(layoutParams);
        }
        mStatusView = contentView.findViewById(R.id.status_view);
        mStatusView.setOnStatusViewClickListener(this::loadData);

        // 初始化viewPager
        viewPager = contentView.findViewById(R.id.viewPager2);
        // Up to 8 pages on each side of the current one are kept alive, so switching tabs usually
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(8);
        viewPager.addOnPageChangeListener(this);
        // 初始化title
        tabLayout = contentView.findViewById(R.id.indicator2);
        //查找
        contentView.findViewById(R.id.searchButton).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
        });
        if (mInitFirst) {
            loadData();
        }
    }

    private void setupRankStrList(List<MenuConfigModel.Rank> rankList) {
        // A null or empty rank list leaves both strRankList and ADHelper's list as they were.
        if (rankList == null || rankList.size() == 0) {
            return;
        }
        strRankList.clear();
        for (MenuConfigModel.Rank rank : rankList) {
            strRankList.add(JSONUtil.toJson(rank));
        }
        ADHelper.getInstance().setRankList(strRankList);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        final Fragment fragment = mVpAdapter.getItem(position);
        if (fragment instanceof BaseFragment) {
            // lazyLoad is called only on a fragment that is already added to its manager.
            if (fragment.isAdded()) {
                ((BaseFragment) fragment).lazyLoad();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // 重新获取菜单配置
    public void reloadMenuConfig(boolean success) {
        // The order is: empty the list, notify the pager, clear the adapter, drop IndexHelper's
        // cached config, then refetch only on success. With false, the pager stays empty until
        // loadData is called.
        mIndexList.clear();
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        if (mVpAdapter != null) {
            mVpAdapter.clear();
        }
        //清空IndexHelper中缓存的菜单配置
        IndexHelper.getInstance().clearMenuConfig();

        if (success) {
            loadMenuConfig();
        }
    }

    /**
     * A placeholder page whose view is a blank View with no layout.
     */
    public static class EmptyFragment extends Fragment {
        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            return new View(getContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to every non-null child page held by the pager adapter.
        for (Fragment fragment : mVpAdapter.getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private Handler myHandler = new Handler();

    /**
     * True until the first onResume finishes, which selects the delayed anchor request.
     */
    boolean mIsFirstIn = true;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle is emptied after super has filled it, so a re-created fragment gets no saved
        // state from here.
        if (outState != null){
            outState.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume waits 3 * 1000 = 3000 ms before requestAnchor runs; each later resume
        // calls it at once.
        if (mIsFirstIn) {
            if (myRunnable == null)
                myRunnable = new RequestAnchorRunable();
            myHandler.postDelayed(myRunnable, 3 * 1000);
        } else {
            requestAnchor();
        }
        mIsFirstIn = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Only a still-pending delayed call is removed; an immediate requestAnchor from a
            // later resume has already run.
            myHandler.removeCallbacks(myRunnable);
        } catch (Exception e) {
        }

    }
}
