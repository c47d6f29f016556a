/*
 * Shows the user's block list as a paged list fetched from the server and lets the user remove an
 * entry after confirming it. initData loads the page held in the shared page field. Scrolling to
 * the end increments that field and pull-to-refresh resets it to 1. Failed loads step it back.
 * black sends the delete request for one uid and removes that row from the adapter only when the
 * response carries no error code. When no rows remain, the fragment switches to an empty-state
 * view.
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Black_list;
import com.pelvonor.chat.modules.me.adapter.BlackListAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BlackListFragment extends BaseLoadingStatusFragment {

    /**
     * Created in initView. initData returns early while this is still null.
     */
    private BlackListAdapter adapter;
    /**
     * Page of the current or next request, starting at 1. Error paths step it back, so the next
     * load-more asks for the same page again. For example, if page 2 fails, page returns to 1 and
     * the next scroll requests 2 again.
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
        // Reaching the end of the list loads the next page through onLoadMore.
        mLRecyclerView.setOnLoaMoreListener(() -> {
            onLoadMore();
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(layoutManager);
        adapter = new BlackListAdapter(getActivity());
        // The cast assumes the recycler's item animator is a SimpleItemAnimator. Turning off
        // change animations stops updated rows from cross-fading.
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        if (mItemAnimator != null) {
            mItemAnimator.setSupportsChangeAnimations(false);
        }
        mLRecyclerView.setAdapter(adapter);
        mLRecyclerView.setHasFixedSize(true);

        // The first page is requested here, after the adapter exists, because initData does
        // nothing while the adapter is null.
        initData();

        // A row's remove action only opens a confirmation popup. The actual delete runs when its
        // yes button passes the row's position and uid to black.
        adapter.setClickRemoveListener((position, uid) -> {
            PopConfirmView.getInstance()
                    .setLayoutId(R.layout.customview_popconfirmview2)
                    .setText(getContext().getString(R.string.remove_from_blacklist))
                    .setYesClickListener(new NoDoubleClickListener(500) {
                        @Override
                        public void onNoDoubleClick(View v) {
                            black(position, uid);
                        }
                    })
                    .show(getContext());
        });
    }

    /**
     * The position is the one captured when the row was tapped. A loading popup stays up until
     * either the response or the error callback hides it.
     */
    final void black(int position, int uid) {
        PopLoading.getInstance().show(getContext());
        String url = ApiUtils.getApiUserBlacklistDelete("&uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(
                url, null, jsonObject -> {
            // A true result from showErrorCode is treated as an error response, so the row is kept
            // on screen.
            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                adapter.itemRemoved(position);
                // Removing the last row switches to the empty-state view and turns the load-more
                // footer off.
                if (adapter.getItemCount() == 0) {
                    showEmptyStatus(R.drawable.no_black_list, getString(R.string.no_blacklist));
                    mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                }
            }
            PopLoading.getInstance().hide(getContext());
        }, volleyError -> {
            MySingleton.showVolleyError(getContext(), volleyError);
            PopLoading.getInstance().hide(getContext());
        });

        // Volley timeout of 5000 ms with 3 retries and a backoff multiplier of 1.0. Each retry
        // keeps the 5 s timeout, for up to 4 attempts in all.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_loading_list;
    }

    protected void initData() {
        if (adapter == null) {
            return;
        }
        // A full-screen loading view appears only while nothing is listed. Later pages rely on the
        // list's own footer.
        if (adapter.getItemCount() == 0) {
            showLoading();
        }
        String url = ApiUtils.getApiUserInfo("black_list&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mRefreshLayout.setRefreshing(false);
                    hideStatusView();
                    // Collects the rows received in this response, so the footer status can be
                    // chosen from their count.
                    List black_list = new ArrayList<>();
                    boolean hasErrorCode = MySingleton.showErrorCode(getContext(), response);
                    if (!hasErrorCode) {
                        Black_list blackList = JSON.parseObject(response.toString(), Black_list.class);
                        // The adapter is told whether this response is page 1, together with the
                        // received rows.
                        adapter.refresh(page == 1, blackList.getBlack_list());
                        black_list.addAll(blackList.getBlack_list());
                    } else {
                        // An error response cancels the page increment from onLoadMore, keeping
                        // page at the last page that loaded.
                        if (page > 1) {
                            page--;
                        }
                    }
                    mLRecyclerView.loadingComplete();
                    LoadMoreRecyclerView.Status status;
                    // Fewer than 10 rows ends paging. For example, 10 rows keeps load-more on and
                    // 7 rows stops it. An error response offers a retry instead.
                    if (hasErrorCode) {
                        status = LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED;
                    } else if (black_list.size() == 0 || black_list.size() < 10) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else {
                        status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }
                    // An empty adapter overrides the chosen status: the empty-state view is shown
                    // and the footer is hidden.
                    if (adapter.getItemCount() == 0) {
                        showEmptyStatus(R.drawable.no_black_list, getString(R.string.no_blacklist));
                        status = LoadMoreRecyclerView.Status.STATUS_NONE;
                    }
                    mLRecyclerView.setStatus(status);

                } catch (Exception e) {
                    // Any exception while handling the response, such as a parse failure, marks
                    // the load as failed. It also undoes the page increment.
                    mLRecyclerView.loadingComplete();
                    if (page > 1) {
                        page--;
                    }
                    mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED);
                    mRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                    showError(adapter.getItemCount() == 0, null);
                }
            }
        }, volleyError -> {
            // Network or server failure also undoes the page increment and stops the refresh
            // spinner. The first argument to showError is true only when nothing is listed yet.
            mRefreshLayout.setRefreshing(false);
            mLRecyclerView.loadingComplete();
            if (page != 1) {
                page--;
            }
            mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            boolean show = adapter.getItemCount() == 0;
            showError(show, MySingleton.getVolleyErrorDesc(volleyError));
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * page is incremented before the request, so initData fetches the following page.
     */
    private void onLoadMore() {
        page++;
        initData();
    }

    /**
     * Pull-to-refresh restarts from page 1.
     */
    @Override
    protected void onRefresh() {
        page = 1;
        initData();
    }
}
