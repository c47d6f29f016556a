/*
 * Fetches the followed-user list page by page from the user-info API and shows it through a
 * FavAdapter in a load-more list. initView sets up the list and makes the first request.
 * onLoadMore and onRefresh adjust the page counter shared with initData, whose Volley callbacks
 * fill the adapter and set the footer status plus the loading, empty or error views. A failed
 * load-more moves page back one so it is fetched again.
 */
package com.pelvonor.chat.modules.fav;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.fav.adapter.FavAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavFragment extends BaseLoadingStatusFragment {

    /**
     * Reset to 1 by onRefresh, raised by onLoadMore before its request and lowered when that
     * request fails.
     */
    private int page = 1;

    private FavAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnLoaMoreListener(() -> onLoadMore());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        mLRecyclerView.setLayoutManager(layoutManager);
        adapter = new FavAdapter(this.getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // getItemAnimator can return null, so change animations are disabled only when an animator
        // is set.
        if (mItemAnimator != null) {
            mItemAnimator.setSupportsChangeAnimations(false);
        }
        mLRecyclerView.setAdapter(adapter);
        mLRecyclerView.setHasFixedSize(true);
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_loading_list;
    }

    /**
     * Does nothing before initView creates the adapter. The loading view is shown only with no
     * rows, so a refresh or load-more leaves existing rows on screen.
     */
    protected void initData() {
        if (adapter == null) {
            return;
        }
        if (adapter.getItemCount() == 0) {
            showLoading();
        }

        String other = "&page=" + page;
        // 获取关注数目和列表
        String url = ApiUtils.getApiUserInfo("fav_count|fav_list" + other);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mRefreshLayout.setRefreshing(false);
                    hideStatusView();
                    List<User> datBeans = new ArrayList<>();
                    // 获取关注数目和列表
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        User mUser = JSON.parseObject(response.toString(), User.class);
                        // page == 1 tells the adapter this is a first load or refresh; later pages
                        // pass false.
                        adapter.refresh(page == 1, mUser.getFav_list());
                        datBeans.addAll(mUser.getFav_list());
                    } else if (page > 1) {
                        page--;
                    }
                    mLRecyclerView.loadingComplete();
                    LoadMoreRecyclerView.Status  status;
                    // A batch below 10 ends paging: none, an error response or 6 items all give
                    // STATUS_NO_MORE_DATA, while 10 keeps STATUS_NORMAL for another load-more.
                    if (datBeans.size() == 0) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else if (datBeans.size() < 10) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else {
                        status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }
                    // With no rows at all, the empty view is shown and the footer status becomes
                    // STATUS_NONE instead.
                    if (adapter.getItemCount() == 0) {
                        showEmpty();
                        status = LoadMoreRecyclerView.Status.STATUS_NONE;
                    }
                    mLRecyclerView.setStatus(status);
                } catch (Exception e) {
                    if (page > 1) page--;
                    mLRecyclerView.loadingComplete();
                    mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    mRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }, (VolleyError error) -> {
            // Network failure: stop the spinners, undo a load-more page and report the error,
            // passing whether the list is empty.
            mRefreshLayout.setRefreshing(false);
            mLRecyclerView.loadingComplete();
            if (page != 1) page--;
            mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            showError(adapter.getItemCount() == 0, MySingleton.getVolleyErrorDesc(error));
        });
        int socketTimeout = 5000;
        // Each attempt starts with a 5000 ms timeout; Volley retries up to 3 times, scaling the
        // timeout by the default backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void onLoadMore() {
        page += 1;
        initData();
    }

    @Override
    protected void onRefresh() {
        page = 1;
        initData();
    }

}
