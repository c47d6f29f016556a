/*
 * Shows today's rate and its task list. initView builds a list with a header for the rate number,
 * percent symbol and base-rate description, turns off pull-to-refresh and the footer, and requests
 * rate data at once. The response fills the header, sends the rule text to the hosting screen,
 * which is either RateActivity or a RoomTaskFragmentDialog through RoomRateFragment, and adds the
 * tasks to the adapter. lazyLoad is empty, so all loading happens when the view is set up.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewUtils;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RateToday;
import com.pelvonor.chat.modules.chatroom.widget.RoomTaskFragmentDialog;
import com.pelvonor.chat.modules.me.RateActivity;
import com.pelvonor.chat.modules.me.adapter.RateTaskAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class RateTodayFragment extends BaseLazyFragment {
    private TextView mTvRateNumber, mTvRateDesc, mTvRateSymbol;
    private RateTaskAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_rate_today, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.rate_recycleview);
        mAdapter = new RateTaskAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setPullRefreshEnabled(false);
        // No footer is kept, so the list shows no load-more row.
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);
        // rootView is passed only for layout params; false keeps the header out of rootView so the
        // adapter can place it.
        View mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.recycleview_rate_today_head, (ViewGroup) rootView, false);
        mLRecyclerViewAdapter.addHeaderView(mHeaderView);
        mTvRateDesc = mHeaderView.findViewById(R.id.tv_rate_desc);
        mTvRateNumber = mHeaderView.findViewById(R.id.tv_rate_number);
        mTvRateSymbol = mHeaderView.findViewById(R.id.tv_percent_symbol);
        // With change animations off and zero change duration, updated rows redraw in place
        // without a cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);

        // Each initView triggers a new request.
        initData();
    }


    @Override
    protected void lazyLoad() {
    }

    public void initData() {
        String url = ApiUtils.getApiUserInfo("rate_data");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 5000 ms timeout, up to 3 retries, constant timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void setData(JSONObject response) {
        // Any parse failure or missing rate_data is caught here and skips all later steps,
        // including the task list.
        try {
            RateToday rateToday = JSON.parseObject(response.toString(), RateToday.class);
            String defaultRate = String.valueOf(rateToday.getRate_data().getDefault_rate());
            String currentRate = String.valueOf(rateToday.getRate_data().getRate());
            setCurrentRate(defaultRate, currentRate);
            // The base_proportion string is formatted with the default rate as its argument.
            mTvRateDesc.setText(String.format(getResources().getString(R.string.base_proportion), defaultRate));
            // The intro goes to slot 0 of whichever host shows the rule; with no matching host it
            // is dropped.
            if (getActivity() instanceof RateActivity) {
                ((RateActivity) getActivity()).setRule(0, rateToday.getRate_data().getIntro());
            }else if (getParentFragment() instanceof RoomRateFragment&&getParentFragment().getParentFragment() instanceof RoomTaskFragmentDialog){
                ((RoomTaskFragmentDialog)getParentFragment().getParentFragment()).setRule(0,rateToday.getRate_data().getIntro());
            }

            mAdapter.addAll(rateToday.getRate_data().getTask());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows only the current rate and reveals the percent symbol next to it.
     */
    private void setCurrentRate(String defaultRate, String currentRate) {
        mTvRateNumber.setText(currentRate);
        mTvRateSymbol.setVisibility(View.VISIBLE);
    }
}
