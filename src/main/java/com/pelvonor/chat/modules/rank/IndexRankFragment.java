/*
 * Displays a set of ranking pages in a header ViewPager driven by a GalaTabLayout navigator,
 * tinting a header band with each rank's color and blending the colors while the user swipes. The
 * rank list, room id and optional starting page come from arguments set by newInstance. If that
 * list is empty, loadData can fetch the menu config instead, and setData rebuilds the pages from
 * it. Selecting a page lazy-loads it and shows the rule icon when that page has rule text; an
 * EventBus event received between onStart and onStop can also toggle the icon. The back icon
 * finishes the hosting activity.
 */
package com.pelvonor.chat.modules.rank;

import android.animation.ArgbEvaluator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.customview.tablayout.IndexRankNavigatorAdapter;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.model.event.UpdateRankRuleShowEvent;
import com.pelvonor.chat.modules.index.IndexHelper;
import com.pelvonor.chat.modules.rank.adapter.IndexRankHeaderVpAdapter;
import com.pelvonor.chat.modules.rank.fragment.IndexRankChildFragment;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 排行榜
 */
public class IndexRankFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ImageView ivBack, ivRule;
    private TextView tvCurrentLanguage;
    private ViewPager vpHeader;
    private View viewHeaderBg;
    private GalaTabLayout tabLayout;
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private IndexRankHeaderVpAdapter headerVpAdapter;

    private List<MenuConfigModel.Rank> mRankList = new ArrayList<>();
    private View contentView;
    private String mRoomId, mCurrentItem;

    /**
     * The list is stored with putSerializable, so the List implementation passed in must be
     * Serializable, as ArrayList is.
     */
    public static IndexRankFragment newInstance(List<MenuConfigModel.Rank> rankList, String roomId) {
        Bundle args = new Bundle();
        args.putSerializable("menu_rank", (Serializable) rankList);
        args.putString("room_id", roomId);

        IndexRankFragment fragment = new IndexRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * currentItem is a decimal page index held as a string; initData parses it with
     * Integer.parseInt.
     */
    public static IndexRankFragment newInstance(List<MenuConfigModel.Rank> rankList, String roomId, String currentItem) {
        Bundle args = new Bundle();
        args.putSerializable("menu_rank", (Serializable) rankList);
        args.putString("room_id", roomId);
        args.putString("current_item", currentItem);

        IndexRankFragment fragment = new IndexRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            List<MenuConfigModel.Rank> rankList = (List<MenuConfigModel.Rank>) getArguments().getSerializable("menu_rank");
            // Copies into the field's own list, so a null or empty argument leaves mRankList empty
            // and initView skips initData.
            if (rankList != null && rankList.size() > 0)
                mRankList.addAll(rankList);
            mRoomId = getArguments().getString("room_id", "");
            mCurrentItem = getArguments().getString("current_item", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in contentView and reused when the view is recreated, so
        // initView and its listeners run only once per fragment instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_rank, container, false);
            initView();
        }
        return contentView;
    }

    private void initView() {
        ivBack = contentView.findViewById(R.id.iv_rank_back);
        ivRule = contentView.findViewById(R.id.iv_rule);
        ivRule.setOnClickListener(this);
        vpHeader = contentView.findViewById(R.id.vp_header);
        // The status-bar spacer and the header band both add this height, so content starts below
        // the status bar.
        int statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
        ((ConstraintLayout.LayoutParams) contentView.findViewById(R.id.view_status).getLayoutParams()).height = statusBarHeight;

        tabLayout = contentView.findViewById(R.id.tab_layout);

        // The header band is the status bar height plus 100 dp inside a room, and plus 160 dp
        // otherwise.
        viewHeaderBg = contentView.findViewById(R.id.view_header_bg);
        ((ConstraintLayout.LayoutParams) viewHeaderBg.getLayoutParams()).height = statusBarHeight + OtherUtils.dpToPx(isInRoom() ? 100 : 160);

        vpHeader.addOnPageChangeListener(this);

        tvCurrentLanguage = contentView.findViewById(R.id.tv_cur_lang);
        tvCurrentLanguage.setOnClickListener(this);
        contentView.findViewById(R.id.iv_arrow_r).setOnClickListener(this);
        ivBack.setOnClickListener(this);
        if (mRankList != null && mRankList.size() > 0)
            initData();
        ivBack.setVisibility(View.VISIBLE);
    }

    private boolean isInRoom() {
        // An empty id and the id "0" both count as not being in a room.
        return !TextUtils.isEmpty(mRoomId) && !"0".equals(mRoomId);
    }

    public void loadData() {
        // Fetches only when no ranks were passed in; on error nothing changes and the pager stays
        // without pages.
        if (mRankList.isEmpty())
            IndexHelper.getInstance().getMenuConfig(getContext(), new IndexHelper.IMenuConfigCallBack() {
                @Override
                public void onMenuConfig(String menu) {
                    setData(menu);
                }

                @Override
                public void onMenuConfigError() {
                }
            });
    }

    private void initData() {
        headerVpAdapter = new IndexRankHeaderVpAdapter(getChildFragmentManager(), mRankList, mRoomId, 1);
        vpHeader.setAdapter(headerVpAdapter);
        vpHeader.setOffscreenPageLimit(mRankList.size());
        tabLayout.setAdapter(new IndexRankNavigatorAdapter(vpHeader));
        // The start page is the parsed currentItem argument when one is given, else the first rank
        // whose pick is "1", else 0; for example, pick values "0","1","0" give 1.
        int currentItem = 0;
        if (TextUtils.isEmpty(mCurrentItem)) {
            for (int i = 0; i < mRankList.size(); i++) {
                if ("1".equals(mRankList.get(i).getPick())) {
                    currentItem = i;
                    break;
                }
            }
        } else {
            currentItem = Integer.parseInt(mCurrentItem);
        }
        // ViewPager reports onPageSelected only when the page changes. Moving to a page above 0
        // therefore triggers it through the listener, while page 0 needs a direct call. Both are
        // posted so they run after the current setup finishes.
        if (currentItem > 0) {
            int finalCurrentItem = currentItem;
            vpHeader.post(() -> vpHeader.setCurrentItem(finalCurrentItem, false));
        } else {
            vpHeader.post(() -> onPageSelected(0));
        }
        // Sets the starting color at once, so the header is tinted before any swipe.
        viewHeaderBg.setBackgroundColor(mRankList.get(currentItem).getAttr().getColor());
    }

    private void setData(String menuStr) {
        mRankList.clear();
        MenuConfigModel menuConfigModel = JSONUtil.fromJSON(menuStr, MenuConfigModel.class);
        mRankList.addAll(menuConfigModel.getRank());
        initData();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The offset lies strictly between 0 and 1 only while the pager sits between two pages, so
        // position + 1 exists. At 0.25, each ARGB channel is a quarter of the way from the left
        // page's color to the right page's.
        if (positionOffset > 0 && positionOffset < 1) {
            int leftColor = mRankList.get(position).getAttr().getColor();
            int rightColor = mRankList.get(position + 1).getAttr().getColor();
            int evaluate = (int) argbEvaluator.evaluate(positionOffset, leftColor, rightColor);
            viewHeaderBg.setBackgroundColor(evaluate);
        }
    }

    /**
     * When the child reports isLazyLoaded after lazyLoad, the rule icon follows its rule text.
     * Otherwise the icon keeps its state until an UpdateRankRuleShowEvent sets it.
     */
    @Override
    public void onPageSelected(int position) {
        ((BaseFragment) headerVpAdapter.getItem(position)).lazyLoad();
        if (((BaseFragment) headerVpAdapter.getItem(position)).isLazyLoaded) {
            IndexRankChildFragment item = (IndexRankChildFragment) headerVpAdapter.getItem(position);
            ivRule.setVisibility(TextUtils.isEmpty(item.getRuleInfo()) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rule:
                // The rule text comes from the page currently shown; an empty rule opens no
                // dialog.
                IndexRankChildFragment item = (IndexRankChildFragment) headerVpAdapter.getItem(vpHeader.getCurrentItem());
                if (!TextUtils.isEmpty(item.getRuleInfo())) {
                    new RankRuleDialog(getContext(), item.getRuleInfo(), getContext().getString(R.string.rules)).show();
                }
                break;
            case R.id.iv_rank_back:
                // Closes the whole hosting activity, not only this fragment.
                getActivity().finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateRankRuleShowEvent event) {
        if (event.show) {
            ivRule.setVisibility(View.VISIBLE);
        } else {
            ivRule.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must stay paired with the unregister in onStop, because EventBus throws when the same
        // subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
