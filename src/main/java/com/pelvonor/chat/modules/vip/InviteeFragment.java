/*
 * Loads the invited-user list page by page from the user-info API and shows it in a load-more
 * list. page holds the page being requested: onRefresh sets it to 1, a load-more adds 1, and both
 * call initData, which sends one request. A failed or rejected response steps page back, so the
 * next load-more asks for the same page again. After each response the list status is set from the
 * size of the returned page, and an empty adapter switches to the empty view.
 */
package com.pelvonor.chat.modules.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.vip.adapter.InviteeAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InviteeFragment extends BaseLoadingStatusFragment {

    private int page = 1;
    private InviteeAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();

        // mLRecyclerView, mItemAnimator and mRefreshLayout are fields inherited from the base
        // fragment, not declared here.
        mLRecyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnLoaMoreListener(() -> onLoadMore());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new InviteeAdapter(getActivity());

        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        if (mItemAnimator != null) {
            // With change animations off, rows updated in place are redrawn without a cross-fade.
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


    protected void initData() {
        // Covers a refresh that arrives before initView has built the adapter; initView calls
        // initData only after creating it.
        if (adapter == null) return;
        if (adapter.getItemCount() == 0) {
            // The full loading view appears only when nothing is on screen yet; later pages keep
            // the current rows visible.
            showLoading();
        }

        // For page 2 the path passed to getApiUserInfo becomes invite_list&page=2.
        String params = "&page=" + page;
        String url = ApiUtils.getApiUserInfo("invite_list" + params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mRefreshLayout.setRefreshing(false);
                    hideStatusView();

                    List<Object> inviterList = new ArrayList<>();
                    // When showErrorCode reports an error code, no rows change and the page
                    // counter steps back; for example a rejected page 3 leaves page at 2.
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        User data = JSON.parseObject(response.toString(), User.class);
                        // The flag is true only for the first page, letting the adapter tell a
                        // fresh list from a further page.
                        adapter.refresh(page == 1, data.getInvite_list());
                        inviterList.addAll(data.getInvite_list());
                    } else {
                        if (page > 1) {
                            page = page - 1;
                        }
                    }

                    mLRecyclerView.loadingComplete();

                    LoadMoreRecyclerView.Status status;
                    // Ten rows is the threshold: a page of 0 to 9 rows marks the end and one of 10
                    // or more keeps load-more on; for example 4 rows on page 3 gives
                    // STATUS_NO_MORE_DATA.
                    if (inviterList.size() == 0) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else if (inviterList.size() < 10) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else {
                        status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }

                    // An adapter still empty after this response overrides the status with
                    // STATUS_NONE and shows the empty view.
                    if (adapter.getItemCount() == 0){
                        showEmpty();
                        status = LoadMoreRecyclerView.Status.STATUS_NONE;
                    }

                    mLRecyclerView.setStatus(status);

                } catch (Exception e) {
                    // Any exception leaves the list able to load again and stops the refresh
                    // spinner. The page counter steps back here as well, never below 1.
                    if (page > 1) {
                        page = page - 1;
                    }
                    mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    mRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }, error -> {
            mRefreshLayout.setRefreshing(false);
            mLRecyclerView.loadingComplete();
            if (page != 1) {
                page = page - 1;
            }
            mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            // Passes whether the list is empty, together with the error text from
            // getVolleyErrorDesc.
            showError(adapter.getItemCount() == 0, MySingleton.getVolleyErrorDesc(error));
        });
        // A 5000 ms initial timeout and up to 3 retries with Volley's default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void onLoadMore() {
        // Raised before the request so initData asks for the next page; a failed response undoes
        // it.
        page = page + 1;
        initData();
    }

    @Override
    protected void onRefresh() {
        page = 1;
        initData();

    }

}
