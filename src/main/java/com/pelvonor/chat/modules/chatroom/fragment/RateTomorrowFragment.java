/*
 * Shows tomorrow's rate and task list in a list whose header holds the rate number, the base rate
 * text and a percent sign. initView builds the list and header, and initData must run after it,
 * because its response handler writes into those header views and the adapter. initData fetches
 * the rate data once per fragment instance. setData parses the response, fills the header, passes
 * the rule text to whichever host shows it, and appends the tasks to the list.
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
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewUtils;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RateTomorrow;
import com.pelvonor.chat.modules.chatroom.widget.RoomTaskFragmentDialog;
import com.pelvonor.chat.modules.me.RateActivity;
import com.pelvonor.chat.modules.me.adapter.RateTaskAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

/**
 * 明天的比例和任务
 */
public class RateTomorrowFragment extends BaseLazyFragment {

    /**
     * Header views, found in initView and written only by setData and setCurrentRate.
     */
    private TextView mTvRateDesc;
    private TextView mTvRateNumber;
    private TextView mTvRateSymbol;
    private RateTaskAdapter mAdapter;
    /**
     * Wraps mAdapter so a header view can sit above the task rows.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private boolean isPrepared;
    /**
     * Set before the request is sent, so repeated initData calls never queue a second request,
     * even when the first one failed.
     */
    private boolean mIsLoadedData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_room_rate_tomorrow, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.rate_recycleview);
        mAdapter = new RateTaskAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setPullRefreshEnabled(false);
        // The footer is removed and pull refresh is off, so the list is a static, single-load
        // view.
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);
        // The header is inflated against rootView only for its layout params and is not attached,
        // because the wrapping adapter places it.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.recycleview_rate_tomorrow_head, (ViewGroup) rootView, false);
        mLRecyclerViewAdapter.addHeaderView(headView);
        mTvRateDesc = headView.findViewById(R.id.tv_rate_desc);
        mTvRateNumber = headView.findViewById(R.id.tv_rate_number);
        mTvRateSymbol = headView.findViewById(R.id.tv_percent_symbol);
        // Change animations are turned off so rows updated in place redraw without a fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        isPrepared = true;
    }

    public void initData() {
        if (mIsLoadedData) return;
        mIsLoadedData = true;
        // The request URL is built for the "next_day_rate_data" key, which is also the field
        // setData reads from the response.
        String apiUserInfo = ApiUtils.getApiUserInfo("next_day_rate_data");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUserInfo, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 5000 ms timeout, 3 retries, multiplier 1.0; Volley adds timeout times multiplier after
        // each retry, so the waits run 5000, 10000, 20000 and 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void setData(JSONObject response) {
        try {
            // A missing next_day_rate_data or a parse failure throws below and is caught, so views
            // already set keep their values and later steps are skipped.
            RateTomorrow mRateTomorrow = JSON.parseObject(response.toString(), RateTomorrow.class);
            String defaultRate = String.valueOf(mRateTomorrow.getNext_day_rate_data().getDefault_rate());
            setCurrentRate(defaultRate, String.valueOf(mRateTomorrow.getNext_day_rate_data().getRate()));
            // The base rate is placed into the base_proportion format string; a default_rate of 30
            // is inserted as the text "30".
            mTvRateDesc.setText(String.format(getResources().getString(R.string.base_proportion), defaultRate));

            // The rule text goes to a RateActivity host, or to a RoomTaskFragmentDialog two
            // fragment levels up when the direct parent is a RoomRateFragment; in any other host
            // it is dropped.
            if (getActivity() instanceof RateActivity) {
                ((RateActivity) getActivity()).setRule(1, mRateTomorrow.getNext_day_rate_data().getIntro());
            } else if (getParentFragment() instanceof RoomRateFragment) {
                if (getParentFragment().getParentFragment() instanceof RoomTaskFragmentDialog){
                    ((RoomTaskFragmentDialog) getParentFragment().getParentFragment()).setRule(1, mRateTomorrow.getNext_day_rate_data().getIntro());
                }
            }
            // Tasks are appended, which is only correct because initData loads a single time.
            mAdapter.addAll(mRateTomorrow.getNext_day_rate_data().getTask());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only currentRate to the view and reveals the percent sign once a value exists.
     */
    private void setCurrentRate(String defaultRate, String currentRate) {
        mTvRateNumber.setText(currentRate);
        mTvRateSymbol.setVisibility(View.VISIBLE);
    }

    /**
     * Left empty; loading is driven by callers of initData.
     */
    @Override
    protected void lazyLoad() {

    }

}
