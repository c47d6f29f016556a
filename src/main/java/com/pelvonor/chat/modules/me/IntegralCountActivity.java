/*
 * Shows a paged list of incoming coin-log entries, either money or beans depending on the
 * EARNINGS_ITEM intent extra, summed by day or by month. onCreate sets the title and
 * statisticsItem first, then wires up the LRecyclerView, its loading footer and the radio group,
 * and sends the first request. Every reload goes through initData, whether it comes from a radio
 * switch, a pull-down refresh or a load-more. initData builds the query from the shared sumType,
 * page and statisticsItem fields. The Volley callbacks clear the adapter when page is 1, append
 * results, and step page back when a load-more returns nothing or a later page fails.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.pelvonor.chat.modules.me.adapter.DayAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class IntegralCountActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, OnRefreshListener, OnLoadMoreListener, View.OnClickListener {
    /**
     * 默认日报表
     */
    private String sumType="day";
    private RadioGroup rg;
    private LRecyclerView mRecycle;
    private DayAdapter dayAdapter;
    private LinearLayout mFooterView;
    private View mInflate;
    private SimpleItemAnimator mItemAnimator;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * 1-based page sent to the server. A response for page 1 clears the list before adding rows,
     * so each reset to 1 is paired with a call to initData.
     */
    private int page=1;
    private boolean isFirstLoad = true;
    /**
     * Set only by onLoadMore and cleared in both callbacks; it decides between a ranged insert
     * notification and a full list refresh.
     */
    private boolean isPullUpRefresh;
    /**
     * 1 表示积分统计（money），2 表示红豆统计（beans）
     */
    private int statisticsItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_count);
        // initView must run before initChild, because initChild ends with the first request and
        // its URL reads statisticsItem.
        initView();
        initChild();
    }

    private void initChild() {
        findViewById(R.id.bottom_line).setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        mRecycle = (LRecyclerView) findViewById(R.id.lrv_money_detail);
        mRecycle.setLayoutManager(new LinearLayoutManager(this));
        // Type 1 matches the default day report; onCheckedChanged uses 1 for day and 2 for month.
        dayAdapter = new DayAdapter(this, 1);
        mItemAnimator = (SimpleItemAnimator) mRecycle.getItemAnimator();
        // Turning off change animations keeps rows from cross-fading when they are rebound
        // after a data change.
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(dayAdapter);
        mRecycle.setAdapter(mLRecyclerViewAdapter);
        mRecycle.setHasFixedSize(true);
        // Inflated against the content view for layout params but not attached here; addFooterView
        // attaches it, and every response hides its loading view.
        mInflate = LayoutInflater.from(this).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) findViewById(android.R.id.content), false);
        mFooterView = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mInflate);
        mRecycle.setOnRefreshListener(this);
        mRecycle.setOnLoadMoreListener(this);
        rg = (RadioGroup) findViewById(R.id.countRg);
        rg.setOnCheckedChangeListener(this);
        initData();
    }

    private void initView() {
        // Defaults to 1 when the extra is absent. Any value other than 1 requests beans in
        // initData, but the title is set only for 1 and 2, so a value of 3 fetches beans under the
        // layout's own title.
        int intExtra = getIntent().getIntExtra("EARNINGS_ITEM", 1);
        statisticsItem = intExtra;
        switch (intExtra){
            case 1:
                TextView viewById = (TextView) findViewById(com.lihang.R.id.title);
                viewById.setText("积分统计");
                break;
            case 2:
                TextView tvTitle = (TextView) findViewById(com.lihang.R.id.title);
                tvTitle.setText("红豆统计");
                break;
            default:
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.day_rb:
                sumType="day";
                // Resetting page to 1 makes the response clear the previous month's or day's rows
                // instead of appending to them.
                page = 1;
                dayAdapter.setType(1);
                initData();
                break;
            case R.id.month_rb:
                sumType="month";
                page = 1;
                dayAdapter.setType(2);
                initData();
                break;
            default:
        }
    }

    @Override
    public void onLoadMore() {
        isPullUpRefresh = true;
        // Page is advanced before the request. The response or error handler steps it back if
        // nothing arrives, so the next scroll asks for the same page again.
        page++;
        initData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    private void initData() {
        // For statisticsItem 2, month and page 3 this passes
        // "coin_log_list&flow=in&type=beans&sum=month&page=3" to ApiUtils.getApiUserInfo.
        String  url = ApiUtils.getApiUserInfo("coin_log_list&flow=in&type=" + (statisticsItem == 1?"money":"beans") + "&sum="+ sumType+"&page=" + page);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // 转化成我们自己想要的类
                    Coin_log_list coinlog = JSON.parseObject(response.toString(), Coin_log_list.class);
                        // Page 1 clears even when the new result is empty, so an empty first page
                        // leaves an empty list.
                        if (page == 1) {
                            dayAdapter.clear();
                        }
                        if (coinlog!=null && coinlog.getCoin_log_list()!=null && coinlog.getCoin_log_list().size()!=0) {
                            dayAdapter.addAll(coinlog.getCoin_log_list());
                            if (isFirstLoad) {
                                isFirstLoad = false;
                            }
                        }
                        if (isPullUpRefresh) {
                            // 上拉加载刷新数据的情况
                            if (coinlog != null && coinlog.getCoin_log_list() != null) {
                                // Start position is the new adapter count minus the batch size
                                // plus one: 20 rows followed by 5 more gives 25 - 5 + 1 = 21, with
                                // a range of 5.
                                mLRecyclerViewAdapter.notifyItemRangeInserted(dayAdapter.getItemCount() - coinlog.getCoin_log_list().size() + 1, coinlog.getCoin_log_list().size());
                            }
                            if (coinlog == null || coinlog.getCoin_log_list() == null || coinlog.getCoin_log_list().size() == 0) {
                                // An empty load-more undoes the increment from onLoadMore, so page
                                // keeps pointing at the last page that returned rows.
                                page--;
                            }
                        }else {
                            // 下拉刷新，改变了数据源，刷新全部列表
                            mLRecyclerViewAdapter.notifyDataSetChanged();
                        }
                        // Runs after both branches, so the refresh indicator stops whichever
                        // gesture started the request.
                        mRecycle.refreshComplete();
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
                mRecycle.refreshComplete();
                mFooterView.setVisibility(View.GONE);
                // Page 1 stays at 1, while a failed page 3 load returns page to 2.
                if (page!=1){
                    page--;
                }
            }
        });
        // 5-second initial timeout, up to three retries, backoff multiplier 1.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
        }
    }
}
