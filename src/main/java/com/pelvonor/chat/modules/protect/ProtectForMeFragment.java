/*
 * Shows one paged list of users for a ward relation, chosen by the type argument: ward_list or
 * to_ward_list. The list loads lazily on first display, reloads page 1 on pull-to-refresh and
 * fetches the next page when the RecyclerView asks for more. Each load goes through initData,
 * which builds the query from type and page, sends it with Volley and, on reply, feeds
 * ProtectForMeAdapter and sets the loading, empty, error and load-more states. The fields page and
 * isFirstLoad are shared between these paths and the callbacks.
 */
package com.pelvonor.chat.modules.protect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

public class ProtectForMeFragment extends BaseLoadingStatusFragment {
    /**
     * The page number starts at 1; onLoadMore increments it and a failed load past page 1 steps it
     * back.
     */
    private int page = 1;
    private String type = "to_ward_list";//ward_list，to_ward_list
    /**
     * Stays true until any reply or error arrives, so lazy loading fetches only before that.
     */
    private boolean isFirstLoad = true;

    private ProtectForMeAdapter adapter;

    /**
     * Passes type through the fragment arguments so it is restored with the fragment; onCreate
     * reads it back.
     */
    public static ProtectForMeFragment newInstance(String type) {
        ProtectForMeFragment protectForMeFragment = new ProtectForMeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        protectForMeFragment.setArguments(bundle);
        return protectForMeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_loading_list;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Turning off change animations keeps rows from cross-fading when items are updated.
        mItemAnimator = ((SimpleItemAnimator) mLRecyclerView.getItemAnimator());
        if (mItemAnimator != null) {
            mItemAnimator.setSupportsChangeAnimations(false);
        }

        adapter = new ProtectForMeAdapter(getActivity());
        mLRecyclerView.setAdapter(adapter);
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setOnLoaMoreListener(() -> onLoadMore());
    }

    @Override
    protected void innerLazyLoad() {
        // Lazy loads after the first reply do nothing; later data comes only from refresh or load
        // more.
        if (!isFirstLoad) {
            return;
        }
        initData();
    }

    @Override
    public void onRefresh() {
        // Resetting page to 1 also makes the reply replace the list instead of appending to it.
        page = 1;
        initData();
    }

    private void onLoadMore() {
        page++;
        initData();
    }

    private void initData() {
        if (adapter == null) return;
        // The full-screen loading view appears only while there are no rows; once rows exist,
        // refresh and load more keep them visible.
        if (adapter.getItemCount() == 0) showLoading();
        String params = "&page=" + page;
        // The query asks for a count field and a list field joined by a bar, then the page, for
        // example to_ward_count|to_ward_list&page=2. Any other type adds no prefix.
        switch (type) {
            case "ward_list":
                params = "ward_count|ward_list" + params;
                break;
            case "to_ward_list":
                params = "to_ward_count|to_ward_list" + params;
                break;
        }
        String apiUserInfo = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUserInfo, null, jsonObject -> {
            try {
                isFirstLoad = false;
                mRefreshLayout.setRefreshing(false);
                hideStatusView();
                List<User> data = new ArrayList<>();
                // A false result from showErrorCode means no error was reported in the reply; only
                // then is the reply parsed into a User and the list for type taken from it.
                if (MySingleton.showErrorCode(getContext(), jsonObject) == false) {
                    User dataUser = JSON.parseObject(jsonObject.toString(), User.class);
                    switch (type) {
                        case "ward_list":
                            data = dataUser.getWard_list();
                            break;
                        case "to_ward_list":
                            data = dataUser.getTo_ward_list();
                            break;
                    }
                    adapter.refresh(page == 1, data);
                }
                if (adapter.getItemCount() == 0) {
                    showEmpty();
                }
                mLRecyclerView.loadingComplete();
                // Load more stops when this page came back empty or the whole list still holds
                // fewer than 10 rows. For example, a first page of 7 rows gives no more data,
                // while page 2 adding 10 rows to 10 keeps the status normal.
                LoadMoreRecyclerView.Status status = data.size() == 0 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA :
                        adapter.getItemCount() < 10 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA :
                                LoadMoreRecyclerView.Status.STATUS_NORMAL;
                mLRecyclerView.setStatus(status);
            } catch (Exception e) {
                // On a failure while parsing or binding, load more is left enabled and the refresh
                // spinner is stopped.
                mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                mRefreshLayout.setRefreshing(false);
                e.printStackTrace();
            }
        }, volleyError -> {
            isFirstLoad = false;
            mRefreshLayout.setRefreshing(false);
            mLRecyclerView.loadingComplete();
            // Undoes the increment from onLoadMore, so the next load asks for the same page again;
            // page 1 stays 1.
            if (page != 1) {
                page--;
            }
            mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            showError(adapter.getItemCount() == 0 ? true : false, MySingleton.getVolleyErrorDesc(volleyError));
        });
        // Volley waits 5000 ms and retries up to 3 times. With multiplier 1 the timeout doubles on
        // each retry, giving 5, 10, 20 and 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


}
