/*
 * Shows a list of countries fetched from the server and opens the country live screen for the
 * tapped one. onCreate builds the list with the incoming "country" extra marked as selected, then
 * calls loadData. loadData shows a loading state and issues the request after a one-second delay,
 * and a tap on the status view reruns it. On success the adapter is refilled and the status view
 * is hidden; on a network error the status view shows its error state.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Country_list;
import com.pelvonor.chat.modules.index.adpater.CountrySelectedAdapter;
import com.pelvonor.chat.utils.ApiUtils;

public class CountrySelectedActivity extends BaseActivity implements CountrySelectedAdapter.OnCountryClickListener {

    private RecyclerView mRecyclerView;
    private CountrySelectedAdapter mAdapter;
    private StatusView mStatusView;
    private TitleBarLayout mTitleBar;
    private String mSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_selected);
        mTitleBar=findViewById(R.id.titlebar);
        mTitleBar.setBarTitle(R.string.country_select);
        mTitleBar.setOnBarClickListener(this);
        // May be null when the extra is absent; it is only handed to the adapter to mark the
        // selected row.
        mSelected=getIntent().getStringExtra("country");
        mRecyclerView=findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter=new CountrySelectedAdapter(this,this);
        mAdapter.setSelected(mSelected);
        mRecyclerView.setAdapter(mAdapter);
        mStatusView=findViewById(R.id.status_view);
        mStatusView.setOnStatusViewClickListener(() -> loadData());
        loadData();

    }

    private void loadData(){
        mStatusView.showLoading();
        // The Handler binds to the calling thread, here the main thread from onCreate or the
        // status-view click, so simulateData runs there 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                simulateData();
            }
        },1000);
    }
    private void simulateData(){
        // Issues a GET to the country_list endpoint, and the response JSON is parsed with fastjson
        // into Country_list.
        String url=ApiUtils.getApiUserInfo("country_list");
        JsonObjectRequest request=new JsonObjectRequest(url, null, jsonObject -> {
            try {
                Country_list country_list=JSON.parseObject(jsonObject.toString(),Country_list.class);
                mAdapter.refresh(country_list.getCountry_list());
                mStatusView.hide();
                mRecyclerView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        },volleyError -> {
            mStatusView.showErrorStatus();
        });
        // Sets a 5000 ms initial timeout and up to 3 retries; the backoff multiplier of 1.0 keeps
        // each retry at 5000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onCountryClick(Country_list.CountryItem countryItem) {
        Intent intent;
        intent = new Intent(CountrySelectedActivity.this, CountryLiveActicity.class);
        intent.putExtra("type", countryItem.getCode());
        intent.putExtra("name", countryItem.getName());
        startActivity(intent);
    }
}
