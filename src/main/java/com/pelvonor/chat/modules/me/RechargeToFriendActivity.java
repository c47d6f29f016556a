/*
 * Lists the user's favorites in a paged, pull-to-refresh list and returns the tapped entry to the
 * caller as the activity result. Refresh, load-more and error reload each adjust pageIndex and
 * then call getFavListData. Its response handler merges the page into the adapter and switches
 * between the list, the empty view and the error view.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView.Status;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.adapter.FavListAdapter;
import com.pelvonor.chat.modules.me.model.FavListModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;

import java.util.ArrayList;
import java.util.List;

public class RechargeToFriendActivity extends BaseActivity {

    private LoadMoreRecyclerView recyclerView;
    private FavListAdapter adapter;
    private StatusView statusView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * 1-based page of the latest request. Load-more increments it and failures roll it back.
     */
    private int pageIndex = 1;
    private List<FavListModel.FavListBean> datas = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatar_recharge_to_friend);
        initView();
    }

    public void initView() {
        TitleBarLayout titlebar = (TitleBarLayout) findViewById(R.id.titlebar);
        titlebar.setOnBarClickListener(this);
        titlebar.setBarTitle(getString(R.string.object));
        statusView = (StatusView) findViewById(R.id.status_view);
        statusView.setOnStatusViewClickListener(new StatusView.OnStatusViewClickListener() {
            @Override
            public void onErrorReloadClick() {
                statusView.showLoading();
                pageIndex = 1;
                getFavListData();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refreshLayout);
        refreshLayout.setColorSchemeColors(-45695, -22208, -16711681, -16776961);
        // Pull-to-refresh and error reload both restart at page 1, which makes the adapter replace
        // its rows.
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            getFavListData();
        });
        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FavListAdapter(this);
        adapter.setOnClickFavListener((favListBean) -> {
            selectPayTo(favListBean);
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoaMoreListener(() -> {
            pageIndex++;
            getFavListData();
        });
        statusView.showLoading();
        getFavListData();
    }

    private void getFavListData() {
        // Captured so that a response for a page that is no longer current is dropped. For
        // example, a page 2 response arriving after a refresh has reset to page 1 is ignored.
        final int requestedPage = pageIndex;
        String url = ApiUtils.getApiUserInfo("fav_list&page=" + requestedPage);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (requestedPage != pageIndex) {
                return;
            }
            statusView.hide();
            if (!MySingleton.showErrorCode(this, response)) {
                FavListModel favListModel = JSONUtil.fromJSON(response, FavListModel.class);
                List<FavListModel.FavListBean> list = new ArrayList<>();
                Status status;
                if (favListModel.fav_list != null) {
                    for (FavListModel.FavListBean bean : favListModel.fav_list) {
                        // Page 1 only drops repeats within the page, because it replaces the list.
                        // Later pages skip beans the adapter already holds, judged by the beans'
                        // own equality.
                        if ((pageIndex == 1) ? !list.contains(bean) : !adapter.contains(bean)) {
                            list.add(bean);
                        }
                    }
                    // A page with fewer than 10 entries ends paging: 7 entries stops load-more,
                    // while 10 keeps it going.
                    status = (favListModel.fav_list.size() < 10) ? Status.STATUS_NO_MORE_DATA : Status.STATUS_NORMAL;
                } else {
                    status = Status.STATUS_NO_MORE_DATA;
                }
                recyclerView.setStatus(status);
                adapter.refresh(pageIndex == 1, list);
            } else {
                // A server error code rolls back a load-more so the next one asks for the same
                // page again. For example, a failed page 3 returns pageIndex to 2.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
            // If the adapter is still empty after loading, the list is hidden and the empty view
            // is shown.
            if (adapter.getItemCount() == 0) {
                statusView.showEmptyStatus();
                refreshLayout.setVisibility(View.GONE);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }, error -> {
            // Network errors roll back a load-more just as server errors do. The error view
            // replaces the list only when nothing has been loaded yet.
            if (pageIndex > 1) {
                pageIndex = pageIndex - 1;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
            if (adapter.getItemCount() == 0) {
                refreshLayout.setVisibility(View.GONE);
                statusView.showErrorStatus();
            }
        });
        MySingleton.getInstance().sendRequest(request);
    }


    /**
     * Hands the chosen favorite back under "otherUser" with RESULT_OK and closes the screen.
     */
    private void selectPayTo(FavListModel.FavListBean bean) {
        Intent intent = new Intent();
        intent.putExtra("otherUser", bean);
        setResult(RESULT_OK, intent);
        finish();
    }
}
