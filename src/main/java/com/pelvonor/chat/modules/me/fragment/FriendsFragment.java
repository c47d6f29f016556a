/*
 * Shows the user's friend list as a paged, load-more list on top of the base loading-status
 * fragment. initView builds the list and adapter and starts the first request, pull-to-refresh
 * resets to page 1, and load-more advances the page; all three go through initData. The response
 * handler replaces or appends rows, picks the footer status, and shows the empty or error view
 * from the base class, while failures step the page back so the next attempt asks for the same
 * page.
 */
package com.pelvonor.chat.modules.me.fragment;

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
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.fav.adapter.FansAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendsFragment extends BaseLoadingStatusFragment {

    private FansAdapter adapter;
    /**
     * 页码
     */
    private int page = 1;

    public static FriendsFragment newInstance() {
        Bundle args = new Bundle();
        FriendsFragment fragment = new FriendsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        // The list id comes from the shared fragment_common_loading_list layout returned by
        // getLayoutId.
        mLRecyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        //竖直方向的LinearLayoutManager
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(manager);
        adapter = new FansAdapter(getActivity());

        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Change animations are off so item updates redraw in place without a crossfade.
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerView.setAdapter(adapter);
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setOnLoaMoreListener(() -> {
            onLoadMore();
        });
        // Loads page 1 now that the adapter exists.
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_loading_list;
    }

    /**
     * 刷新时调用
     */
    @Override
    protected void onRefresh() {
        page = 1;
        initData();
    }

    /**
     * 请求当前页的好友列表
     */
    protected void initData() {
        // Does nothing until initView has created the adapter.
        if (adapter == null) return;
        // The full-page loading view shows only while nothing is listed; refresh and load-more
        // keep the current rows visible.
        if (adapter.getItemCount() == 0) {
            showLoading();
        }
        String requestUrl = ApiUtils.friendList("&page=" + page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mRefreshLayout.setRefreshing(false);
                hideStatusView();
                try {
                    List<Object> fansIncludeBeans = new ArrayList<>();
                    boolean hasErrorCode = MySingleton.showErrorCode(getContext(), response);
                    // On an error code the page is stepped back and the footer becomes LOAD_FAILED
                    // below.
                    if (hasErrorCode) {
                        if (page > 1) {
                            page = page - 1;
                        }
                    } else {
                        User userFollows = JSON.parseObject(response.toString(), User.class);
                        fansIncludeBeans.addAll(userFollows.getFriend_list());
                        adapter.refresh(page == 1, userFollows.getFriend_list());
                    }

                    mLRecyclerView.loadingComplete();
                    // Fewer than 10 rows marks the last page: 0 to 9 rows give NO_MORE_DATA, while
                    // 10 keep NORMAL so load-more stays active.
                    LoadMoreRecyclerView.Status types = fansIncludeBeans.size() == 0 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA :
                            fansIncludeBeans.size() < 10 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    if (hasErrorCode) {
                        types = LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED;
                    }

                    // An empty list takes priority over both cases above: the empty view shows and
                    // NONE hides the footer.
                    if (adapter.getItemCount() == 0) {
                        showEmpty();
                        types = LoadMoreRecyclerView.Status.STATUS_NONE;
                    }
                    mLRecyclerView.setStatus(types);
                } catch (Exception e) {
                    // Parse or update failures step the page back the same way an error code does.
                    e.printStackTrace();
                    if (page > 1) {
                        page = page - 1;
                    }
                    mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mRefreshLayout.setRefreshing(false);
                mLRecyclerView.loadingComplete();
                // Network error: the footer returns to NORMAL, the page is stepped back, and
                // showError gets whether the list is empty along with Volley's error text.
                mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                if (page != 1) {
                    page = page - 1;
                }
                showError(adapter.getItemCount() == 0, MySingleton.getVolleyErrorDesc(volleyError));
            }
        });
        // 5000 ms initial timeout and up to 3 retries before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Advances to the next page; the handlers undo this on failure.
     */
    private void onLoadMore() {
        page += 1;
        initData();
    }
}
