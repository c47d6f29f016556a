package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.adapter.QueriesAdapter;
import com.pelvonor.chat.modules.me.model.WorkOrderData;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;

/**
 * Shows the list of work-order issues and links to the contact form. initViwe sets up the title
 * bar, attaches an adapter with an empty list, wires the button that opens ContactUsActivity, and
 * then calls getWorkOrderIssue. That request runs through the shared Volley queue. Its response is
 * parsed into mData and passed to the adapter. The progress bar is hidden on a parsed response or
 * on a network error.
 */
public class WorkOrderActivity extends BaseActivity {

    private TitleBarLayout mTitleBar;
    private RecyclerView mRvIssueList;
    public QueriesAdapter mQueriesAdapter;
    /**
     * This holds the last successfully parsed response. It stays null until the first request
     * succeeds.
     */
    public WorkOrderData mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_order_activity);
        initViwe();
    }

    private void initViwe(){
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setBarTitle(R.string.contact_us);
        mTitleBar.setOnBarClickListener(this);

        mRvIssueList = findViewById(R.id.rv_issue_list);
        mRvIssueList.setLayoutManager(new LinearLayoutManager(this));
        mQueriesAdapter = new QueriesAdapter(this, new ArrayList<>());
        mRvIssueList.setAdapter(mQueriesAdapter);

        findViewById(R.id.iv_work_order).setOnClickListener(view -> {
            startActivity(new Intent(WorkOrderActivity.this,ContactUsActivity.class));
        });

        // The request is sent only after the adapter is attached, so the response callback always
        // has mQueriesAdapter to refresh.
        getWorkOrderIssue();
    }




    public void getWorkOrderIssue() {
        String url = ApiUtils.getWorkOrderIssue();
        // With a null request body, Volley's JsonObjectRequest sends a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // When showErrorCode reports an error code in the body, nothing in this block runs, so
            // the progress bar keeps its current state.
            if (!MySingleton.showErrorCode(WorkOrderActivity.this, response)) {
                try {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    mData = JSON.parseObject(response.toString(), WorkOrderData.class);
                    mQueriesAdapter.refresh(mData.getList());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, error -> {
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            MySingleton.showVolleyError(WorkOrderActivity.this, error);
        });
        // The first timeout is 5000 ms, with up to 3 retries. Volley grows the timeout by timeout
        // × multiplier on each retry, so with the default multiplier of 1 the attempts wait 5000,
        // 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
