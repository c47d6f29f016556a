/*
 * Shows a paged list of inviter log entries in a load-more recycler view, requesting each page
 * over Volley and switching between the base fragment's loading, empty and error states. initView
 * wires the list and adapter, then starts the first request. onRefresh resets the shared page
 * counter to 1 and onLoadMore advances it, and both then call initData. Page 1 replaces the
 * adapter's rows and later pages append to them. A failed request steps the counter back so the
 * next load-more asks for the same page again; an error-coded response does the same when the
 * counter is above 1.
 */
package com.pelvonor.chat.modules.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.InviterLog;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.vip.adapter.VipDetailsAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VipDetailsFragment extends BaseLoadingStatusFragment {

    private VipDetailsAdapter adapter;
    /**
     * 1-based page number sent as the page query parameter. It is shared by initData, onLoadMore
     * and onRefresh, and it is rolled back when a request fails.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        // Scrolling to the end calls onLoadMore, which increments page before it fetches.
        mLRecyclerView.setOnLoaMoreListener(this::onLoadMore);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new VipDetailsAdapter(getActivity());
        // Without change animations, a row that is rebound after a change notification is not
        // cross-faded.
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        if (mItemAnimator != null) {
            mItemAnimator.setSupportsChangeAnimations(false);
        }
        mLRecyclerView.setAdapter(adapter);
        mLRecyclerView.setHasFixedSize(true);
        // The first fetch uses page 1 from the field initializer.
        initData();
    }

    protected void initData() {
        // If initView has not yet created the adapter, the method returns without sending a
        // request.
        if (adapter == null) {
            return;
        }
        // The full-screen loading view appears only on an empty list. During refresh or load-more,
        // the existing rows stay visible.
        if (adapter.getItemCount() == 0) {
            showLoading();
        }

        // The requested fields are joined by "|" and the page is appended. For example, page 3
        // gives "fav_count|fav_list|inviter_log&page=3".
        String query = "&page=" + page;
        String url = ApiUtils.getApiUserInfo("fav_count|fav_list|inviter_log" + query);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mRefreshLayout.setRefreshing(false);
                    hideStatusView();
                    List<InviterLog> list=new ArrayList<>();
                    InviterLog inviterLog=new InviterLog();
                    inviterLog.setMoney("100");
                    inviterLog.setType_text("<font color='#A1A1C5'>[invitee]</font> Lucy recharge 6000 [dd] <br> get 600 [bb]");
                    inviterLog.setCreated_at_text("1小时");
                    list.add(inviterLog);
                    list.add(inviterLog);
                    List<InviterLog> listTotal = new ArrayList<>();
                    // showErrorCode returning true means the response carries an error, so no rows
                    // are added.
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        User me = JSON.parseObject(response.toString(), User.class);
                        // page == 1 replaces the adapter contents; any later page is appended
                        // after the existing rows.
                        adapter.refresh(page == 1, list);
                        listTotal.addAll(list);
                    } else {
                        // This undoes the increment made by onLoadMore, so the next load-more
                        // retries the same page. Page 1 never drops to 0.
                        if (page > 1) {
                            page -= 1;
                        }
                    }
                    mLRecyclerView.loadingComplete();

                    // Fewer than 10 entries, including none, mean there is no more data; 10 or
                    // more keep load-more enabled. For example, 7 gives STATUS_NO_MORE_DATA and 10
                    // gives STATUS_NORMAL.
                    LoadMoreRecyclerView.Status status = listTotal.size() == 0 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : (listTotal.size() < 10 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    // An adapter that is still empty overrides the computed status: the empty view
                    // is shown and the footer status becomes STATUS_NONE.
                    if (adapter.getItemCount() == 0) {
                        showEmpty();
                        status = LoadMoreRecyclerView.Status.STATUS_NONE;
                    }
                    mLRecyclerView.setStatus(status);
                } catch (Exception e) {
                    // Any exception while handling the response stops the refresh spinner and
                    // leaves load-more enabled.
                    mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    mRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }, (VolleyError error) -> {
            mRefreshLayout.setRefreshing(false);
            mLRecyclerView.loadingComplete();
            // This is the same rollback as the error-code path, so a later load-more requests the
            // failed page again.
            if (page != 1) {
                page -= 1;
            }
            mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            boolean isShowEmpty = adapter.getItemCount() == 0 ? true : false;
            showError(isShowEmpty, MySingleton.getVolleyErrorDesc(error));
        });
        // Each try uses a 5000 ms timeout, with up to 3 retries. The backoff multiplier of 1.0
        // keeps every retry at 5 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    private void onLoadMore() {
        page++;
        initData();
    }


    @Override
    protected void onRefresh() {
        // Going back to page 1 makes the response replace the list instead of appending to it.
        page = 1;
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_loading_list;
    }

}
