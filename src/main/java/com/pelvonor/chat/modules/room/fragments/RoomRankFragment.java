/*
 * Shows a paged daily charm ranking for the current room in a load-more list, plus the viewer's
 * own rank in a text view. initView builds the list and sends the first request. Pull-to-refresh
 * resets mPage to 1 and load-more raises it, and both then call initData, which sends one Volley
 * request for page mPage. The response hands that page to the adapter and sets the list's footer
 * status, while failures step mPage back. When the host is a RoomRankListDialog, each response
 * also sets that dialog's title and rule text.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankListData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.adapter.RoomRankAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.widgets.RoomRankListDialog;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomRankFragment extends BaseLoadingStatusFragment implements OnRefreshListener {
    /**
     * Value of the "type" argument that selects the daily charm ranking; any other value makes
     * initData return without sending a request.
     */
    public static final String DAY_TYPE = "day_type";
    private RoomRankAdapter mAdapter;
    /**
     * 1-based page for the next request; onRefresh resets it to 1 and onLoadMore raises it before
     * calling initData.
     */
    private int mPage = 1;
    private TextView mRank;
    /**
     * Last successfully parsed response; a reply flagged with an error code does not replace it.
     */
    private RankListData mRankListData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room_rank;
    }

    @Override
    protected void initView() {
        super.initView();
        mRank = rootView.findViewById(R.id.room_rank_now_rank);
        mLRecyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new RoomRankAdapter(getActivity(), this);
        mLRecyclerView.setAdapter(mAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // Load-more goes through onLoadMore, which advances mPage before requesting.
        mLRecyclerView.setOnLoaMoreListener(() -> {
            onLoadMore();
        });
        // The first page is requested as soon as the views exist, not from a separate lifecycle
        // step.
        initData();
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

            if (mAdapter == null) {
                return;
            }

            // The loading state is shown only for an empty list, so refreshing or paging keeps
            // existing rows on screen.
            if (mAdapter.getItemCount() == 0) {
                showLoading();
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
                    try {
                        mRefreshLayout.setRefreshing(false);
                        hideStatusView();
                        List<RankListData.ListBean> data = new ArrayList<>();
                        // When showErrorCode returns true the reply is treated as failed: nothing
                        // is parsed, and mPage is stepped back so the next load-more asks for the
                        // same page again.
                        if (!MySingleton.showErrorCode(getContext(), response)) {
                            mRankListData = JSON.parseObject(response.toString(), RankListData.class);
                            RankListData.ListBean myself = mRankListData.getMyself();
                            if (myself != null) {
                                mRank.setText(myself.getRank());
                            }
                            // The first argument is true only for page 1.
                            mAdapter.refresh(mPage == 1, mRankListData.getList());
                            data.addAll(mRankListData.getList());
                        } else {
                            if (mPage > 1) {
                                mPage--;
                            }
                        }

                        mLRecyclerView.loadingComplete();
                        // For example, 7 rows give STATUS_NO_MORE_DATA and 10 rows give
                        // STATUS_NORMAL. An error-coded reply leaves data empty, so it also ends
                        // paging.
                        LoadMoreRecyclerView.Status status = (data.size() == 0 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA :
                                (data.size() < 10 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL));
                        // An empty adapter overrides the paging status with STATUS_NONE and shows
                        // the empty view instead.
                        if (mAdapter.getItemCount() == 0) {
                            showEmpty();
                            status = LoadMoreRecyclerView.Status.STATUS_NONE;
                        }
                        mLRecyclerView.setStatus(status);
                    } catch (Exception e) {
                        // Any failure while handling the reply leaves load-more enabled and stops
                        // the refresh indicator.
                        mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                        mRefreshLayout.setRefreshing(false);
                        e.printStackTrace();
                    }
                    // This runs after the try block, so the dialog is still updated when handling
                    // failed. In that case mRankListData may hold an earlier response's intro.
                    if (mRankListData != null && getArguments() != null && TextUtils.equals(getArguments().getString("type"), DAY_TYPE) && getParentFragment() instanceof RoomRankListDialog) {
                        ((RoomRankListDialog) getParentFragment()).setTitle(getResources().getString(R.string.daily_rank));
                        ((RoomRankListDialog) getParentFragment()).setRule(mRankListData.getIntro());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mRefreshLayout.setRefreshing(false);
                    mLRecyclerView.loadingComplete();
                    // Rolls back the increment from onLoadMore. For example, if page 3 fails,
                    // mPage returns to 2, and the next load-more requests page 3 again.
                    if (mPage != 1) {
                        mPage--;
                    }
                    mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    // The first argument tells showError whether the list has no rows; the second
                    // is Volley's error description.
                    showError(mAdapter.getItemCount() == 0, MySingleton.getVolleyErrorDesc(error));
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

    private void onLoadMore() {
        mPage++;
        initData();
    }
}
