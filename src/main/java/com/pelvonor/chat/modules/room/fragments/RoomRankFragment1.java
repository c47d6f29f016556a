/*
 * Shows another version of the room ranking list, built on LRecyclerView. A wrapper adapter lets a
 * custom loading footer sit below the RoomRankAdapter1 rows. initView wires pull-to-refresh,
 * load-more and a button that toggles the room's gift view and closes the host dialog, then sends
 * the first request. initData asks for page mPage of the daily charm ranking and clears the list
 * on page 1. It appends non-empty pages and sets the no-more flag by whether rows arrived. Empty
 * pages and failures leave mPage where it is, so the retry handler on the no-network view asks for
 * the same page again.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewUtils;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankListData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.adapter.RoomRankAdapter1;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.widgets.RoomRankListDialog;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class RoomRankFragment1 extends BaseLazyFragment implements OnRefreshListener {
    public static final String AREA_TYPE = "area_type";
    /**
     * Only this value is matched in initData; any other "type" argument sends no request.
     */
    public static final String DAY_TYPE = "day_type";
    public static final String DURATION_TYPE = "duration_type";
    private LinearLayout ll_loading_view;
    private RoomRankAdapter1 mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * 1-based page for the next request. Load-more raises it, onRefresh resets it, and nothing
     * lowers it after a failure.
     */
    private int mPage = 1;
    private TextView mRank;
    private View mRankLayout;
    private RankListData mRankListData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_room_rank, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_ranking_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new RoomRankAdapter1(getActivity(),this);
        // Rows live in RoomRankAdapter1. After each response, notifyDataSetChanged is called on
        // this wrapper, which also holds the footer view.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // The library's default footer is removed, and the loading footer inflated below is added
        // instead.
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more is marked as exhausted before the request goes out. A later response
                // sets it back to false only if the page has rows.
                mLRecyclerView.setNoMore(true);
                mPage++;
                initData();
            }
        });


        // The footer is inflated with no parent, so its loading row is given full width and
        // wrap-content height in code.
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) footer.findViewById(R.id.ll_loading_view);
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        mLRecyclerViewAdapter.addFooterView(footer);
        mRank = (TextView) rootView.findViewById(R.id.room_rank_now_rank);
        mRankLayout = rootView.findViewById(R.id.room_rank_now_rank_layout);

        rootView.findViewById(R.id.item_btn).setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                (RoomController.getInstance().isVoice() ? RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter() : RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter()).getWidgetsHelper().toggleGiftView();
                if (getParentFragment() instanceof RoomRankListDialog) {
                    ((RoomRankListDialog) getParentFragment()).dismiss();
                }
            }
        });
        // The first page is requested directly from initView.
        initData();
    }

    /**
     * Left empty; loading starts from initView.
     */
    @Override
    protected void lazyLoad() {

    }

    public void initData() {
        // Nothing is sent unless there is a non-empty "type" argument, a room manager, and room
        // state with a non-zero id.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("type"))) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager == null) return;

            RoomStateInfo info = roomManager.getRoomStateInfo();
            if (info  == null || info.getId() == 0) {
                return;
            }

            if (mAdapter.getItemCount() == 0) {
                showLoadingView();
            }
            // The footer spinner appears only while a page after the first is loading.
            if (mPage != 1) {
                ll_loading_view.setVisibility(View.VISIBLE);
            }

            String type = null;
            if (TextUtils.equals(getArguments().getString("type"), DAY_TYPE)) {
                type = "&type=income&name=charm-daily";
            }

            if (type == null) {
                return;
            }

            // For page 2 the query passed to getApiRankList is
            // "&type=income&name=charm-daily&page=2".
            String rankListUrl = ApiUtils.getApiRankList(type + "&page=" + mPage);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(rankListUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Pull-to-refresh is ended first, whatever the outcome of parsing.
                    mLRecyclerView.refreshComplete();
                    try {
                        hideLoadingView();
                        // No error-code check is made here; every reply is parsed as ranking data.
                        mRankListData = JSON.parseObject(response.toString(), RankListData.class);
                        // Clearing only on page 1 makes a refresh replace the list, while later
                        // pages append.
                        if (mPage == 1) {
                            mAdapter.clear();
                        }

                        RankListData.ListBean myself = null;
                        // A null or empty list marks paging as finished. For example, if page 3 is
                        // empty, setNoMore(true) is called and mPage stays 3 until a refresh
                        // resets it.
                        if (mRankListData != null && mRankListData.getList() != null && mRankListData.getList().size() > 0) {
                            myself = mRankListData.getMyself();
                            mAdapter.addAll(mRankListData.getList());
                            mLRecyclerView.setNoMore(false);
                        } else {
                            mLRecyclerView.setNoMore(true);
                        }
                        // The first argument is whether the adapter holds rows. The click handler
                        // reruns initData with the current mPage.
                        showNewNoNetWorkView(mAdapter.getItemCount() > 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initData();
                            }
                        });
                        if (myself != null) {
                            mRank.setText(myself.getRank());
                        }
                        if (getArguments() != null && TextUtils.equals(getArguments().getString("type"), DAY_TYPE) && getParentFragment() instanceof RoomRankListDialog) {
                            ((RoomRankListDialog) getParentFragment()).setTitle(getResources().getString(R.string.daily_rank));
                            ((RoomRankListDialog) getParentFragment()).setRule(mRankListData.getIntro());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        mLRecyclerView.setNoMore(true);
                    }

                    // Runs after both success and a caught failure, so the footer spinner never
                    // stays visible.
                    ll_loading_view.setVisibility(View.GONE);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mLRecyclerView.refreshComplete();
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                    // Passes false even when rows are already shown, unlike the success path.
                    showNewNoNetWorkView(false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                    // Load-more stays off after a failure until a refresh or retry succeeds with
                    // rows.
                    mLRecyclerView.setNoMore(true);
                    ll_loading_view.setVisibility(View.GONE);
                }
            });
            // 5000 ms initial timeout, up to 3 retries, and Volley's default backoff multiplier.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
        }
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        initData();
    }
}
