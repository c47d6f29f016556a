/*
 * Lists the user's customer-service questions page by page and lets them ask a new one. initView
 * wires pull-to-refresh, load-more and the status view's retry to requestData. requestData fetches
 * the page held in mPageIndex and then sets the list's load-more status from the result. Refresh
 * and a successful return from AddQuestionActivity reset mPageIndex to 1 before fetching,
 * load-more increments it first, and failures step it back. Request code 100 is shared by the ask
 * button, the empty-list path and onActivityResult.
 */
package com.pelvonor.chat.modules.me;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.adapter.ContactUpListAdapter;
import com.pelvonor.chat.modules.me.model.ContactUsQuestion;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarLayout mTitleBar;

    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreRecyclerView mRecyclerView;
    private ContactUpListAdapter mAdapter;
    private StatusView mStatusView;
    /**
     * 1-based page sent with each request; page 1 replaces the adapter content, later pages append
     * to it.
     */
    private int mPageIndex = 1;
    private View mViewServiceTimeContainer;
    private TextView mTvServiceTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_activity);

        initView();
    }

    private void initView() {
        mViewServiceTimeContainer = findViewById(R.id.ll_service_time_container);
        mTvServiceTime = findViewById(R.id.tv_service_time);

        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarTitle(R.string.customer_service);

        mRefreshLayout = findViewById(R.id.refreshview);

        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ContactUpListAdapter(this, new ArrayList<ContactUsQuestion>());
        mRecyclerView.setAdapter(mAdapter);

        mStatusView = findViewById(R.id.status_view);
        // Retrying from the status view re-requests whatever page mPageIndex holds, without
        // resetting it.
        mStatusView.setOnStatusViewClickListener(() -> requestData());

        mRefreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, Color.CYAN, Color.BLUE);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears any NO_MORE_DATA status left from an earlier end of list before the fresh
                // first page is requested.
                mPageIndex = 1;
                mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                requestData();
            }
        });
        mRecyclerView.setOnLoaMoreListener(() -> {
            // The page is advanced before the request, and resetPageIndexWhileError undoes this if
            // the request fails.
            mPageIndex++;
            requestData();
        });

        findViewById(R.id.tv_ask).setOnClickListener(this);

        requestData();
    }

    private void requestData() {
        mStatusView.showLoading();

        // Query fragment appended to the ticket-list endpoint, for example "&page=3" for the third
        // page.
        String token = "&page=" + mPageIndex;
        String url = ApiUtils.getApiTicketList(token);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            mStatusView.hide();
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setRefreshing(false);
            LoadMoreRecyclerView.Status moreStatus;

            if (!MySingleton.showErrorCode(ContactUsActivity.this, response)) {
                List<ContactUsQuestion> questions = JSON.parseArray(response.optString("list"), ContactUsQuestion.class);
                String time = response.optString("time");

                // An empty first page hides the list and opens the ask screen. An empty later page
                // only marks the end of data and leaves mPageIndex on the empty page.
                if (questions == null || questions.size() == 0) {
                    if (mPageIndex == 1) {
                        mRefreshLayout.setVisibility(View.GONE);
                        showEmpty();
                    }
                    moreStatus = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                } else {
                    mAdapter.refresh(mPageIndex == 1, questions);
                    // A first page under 10 items is taken as the whole list: 7 items gives
                    // NO_MORE_DATA, 10 gives NORMAL. A non-empty later page always leaves
                    // load-more enabled.
                    if (mPageIndex == 1 && questions.size() < 10) {
                        moreStatus = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else {
                        moreStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }
                }
            } else {
                // A server error code shows the error view only when nothing is on screen, so rows
                // already loaded stay visible.
                if (mAdapter.getItemCount() == 0) {
                    mStatusView.showErrorStatus();
                }
                moreStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                resetPageIndexWhileError();
            }
            mRecyclerView.setStatus(moreStatus);
            mRecyclerView.loadingComplete();
        }, error -> {
            // Network failures follow the same rule as error codes: rows already shown are kept,
            // otherwise the Volley error text goes into the status view and the list is hidden.
            resetPageIndexWhileError();
            mRefreshLayout.setRefreshing(false);

            if (mAdapter.getItemCount() == 0) {
                mStatusView.showErrorStatus(MySingleton.getVolleyErrorDesc(error));
                mRefreshLayout.setVisibility(View.GONE);
            }
            MySingleton.showVolleyError(ContactUsActivity.this, error);

            PopLoading.getInstance().hide(this);
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            mRecyclerView.loadingComplete();
        });
        // Volley timeout starts at 5000 ms with up to 3 retries; a multiplier of 1.0 doubles the
        // timeout on each retry, giving 5000, 10000, 20000 and 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Undoes a load-more increment so the next attempt asks for the same page: a failed page 3
     * sets the index back to 2, and it never goes below 1.
     */
    private void resetPageIndexWhileError() {
        if (mPageIndex > 1) {
            --mPageIndex;
        }
    }

    /**
     * Besides showing the empty image, this opens the ask screen at once, so a user with no
     * questions lands on the form.
     */
    private void showEmpty() {
        mStatusView.showEmptyStatus(R.drawable.no_contactus_questioin, "");
        startActivityForResult(new Intent(this, AddQuestionActivity.class), 100);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ask) {
            startActivityForResult(new Intent(this, AddQuestionActivity.class), 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the ask screen reloads, and it reloads from page 1.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            mPageIndex = 1;
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            mRefreshLayout.setRefreshing(true);
            requestData();
        }
    }

    @Override
    public void onBarRightMoreMenuClick() {
        try {
            // Opens an external chat link. If no installed app handles it,
            // ActivityNotFoundException triggers a toast asking the user to install the app, and
            // any other exception is swallowed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=100000001"));
            startActivity(intent);
        } catch (Exception e) {
            if (e instanceof ActivityNotFoundException) {
                ToastUtils.getInstance().showToast("请先安装QQ");
            }
        }

    }
}
