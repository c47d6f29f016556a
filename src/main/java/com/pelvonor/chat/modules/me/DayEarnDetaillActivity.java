/*
 * Shows one day's incoming coin log as a paged list with pull-to-refresh and load-more. The day
 * comes from the "date" intent extra and is sent with the page number in each request that
 * initData builds. onRefresh and onLoadMore only change page and the isPullUpRefresh flag before
 * they call initData again. A page-1 response replaces the list and any later page is appended.
 * When a later page fails or comes back empty, the page counter is stepped back, so the next
 * scroll asks for that same page again.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log_list;
import com.pelvonor.chat.modules.me.adapter.ScoreAndMoneyDetailAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class DayEarnDetaillActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener {
    /**
     * 1-based page number sent with each request. Only onRefresh resets it, only onLoadMore raises
     * it, and the response and error paths may step it back.
     */
    private int page = 1;
    private boolean isFirstLoad = true;  //是否第一次加载
    /**
     * Set by onLoadMore and cleared when any response or error arrives. It picks between a ranged
     * insert notice and a full notifyDataSetChanged in onResponse.
     */
    private boolean isPullUpRefresh;
    private SimpleItemAnimator mItemAnimator;
    private ScoreAndMoneyDetailAdapter mAdapter;
    private View mInflate;
    private LinearLayout mFooterView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LRecyclerView mLRecyclerView;
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            date = intent.getStringExtra("date");
        }
        setContentView(R.layout.activity_day_earn_detail);
        initView();
        initData();
    }

    private void initView() {
        TextView title = findViewById(R.id.title);
        title.setText("日赚详情");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);

        mLRecyclerView = findViewById(R.id.lrv_money_detail);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ScoreAndMoneyDetailAdapter(this, 2);
        // Turning off change animations stops rows from cross-fading when the adapter is notified
        // of changes.
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // Inflated with the content view as parent only for layout params and not attached,
        // because addFooterView attaches it to the wrapper adapter.
        mInflate = LayoutInflater.from(this).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) findViewById(android.R.id.content), false);
        mFooterView= mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mInflate);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
    }

    private void initData() {
        // The footer spinner is shown only for later pages. Page 1 relies on the pull-to-refresh
        // header instead.
        if (page != 1) mFooterView.setVisibility(View.VISIBLE);
        // The day, flow=in and the current page all go into one query string; for example page 3
        // sends page=3.
        String apiUserInfo = ApiUtils.getApiUserInfo("coin_log_list&&day=" +date +"&flow=in&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(apiUserInfo, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    Coin_log_list coin_log_list = JSON.parseObject(json.toString(), Coin_log_list.class);
                    // A page-1 response replaces the list, so a refresh drops the old rows before
                    // the new ones are added.
                    if (page == 1){
                        mAdapter.clear();
                    }
                    // A null or empty list leaves the adapter as it was.
                    if (coin_log_list != null && coin_log_list.getCoin_log_list() != null && coin_log_list.getCoin_log_list().size() != 0) {
                        mAdapter.addAll(coin_log_list.getCoin_log_list());
                        if (isFirstLoad) {
                            isFirstLoad = false;
                        }
                    }
                    if (isPullUpRefresh) {
                        if (coin_log_list != null && coin_log_list.getCoin_log_list() != null) {
                            // The start index is the old count plus 1. With 20 rows after
                            // appending 10, 10 rows are inserted from index 11 onward.
                            mLRecyclerViewAdapter.notifyItemRangeInserted(mAdapter.getItemCount() - coin_log_list.getCoin_log_list().size() + 1, coin_log_list.getCoin_log_list().size());
                        }
                        // An empty later page means there is nothing past it. Stepping page back,
                        // for example from 4 to 3, makes the next load-more ask for page 4 again
                        // instead of skipping ahead.
                        if (coin_log_list == null || coin_log_list.getCoin_log_list() == null || coin_log_list.getCoin_log_list().size() == 0) {
                            page--;
                        }
                    } else {
                        // A first load or a refresh redraws the whole wrapper adapter rather than
                        // a range.
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    // Every parsed response ends by stopping the header or footer indicator and
                    // clearing the load-more flag.
                    mLRecyclerView.refreshComplete();
                    mFooterView.setVisibility(View.GONE);
                    isPullUpRefresh = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (isFirstLoad) {
                    isFirstLoad = false;
                }
                isPullUpRefresh = false;
                mLRecyclerView.refreshComplete();
                mFooterView.setVisibility(View.GONE);
                // A failed later page is rolled back the same way. Page 1 is already the floor, so
                // it is left as is.
                if (page != 1) page--;
            }
        });
        // 5000 ms timeout with up to 3 retries. A backoff multiplier of 1.0 keeps each retry at
        // 5000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        isPullUpRefresh = true;
        page++;
        initData();
    }

    @Override
    public void onRefresh() {
        // Only the page is reset here. The page-1 response then clears the adapter.
        page = 1;
        initData();
    }
}
