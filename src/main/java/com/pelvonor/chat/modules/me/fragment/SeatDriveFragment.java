/*
 * Shows a paged two-column list from the limo list API, with pull-to-refresh and load-more.
 * `mPage` is moved before each request: refresh sets it to 1 and load-more increments it. When a
 * request fails, returns an error code or returns an empty page, it is stepped back, so the next
 * load-more asks for the same page again. A local "buyCar" broadcast triggers a refresh; the
 * receiver is registered in `onCreateView` and unregistered in `onDestroyView`. Image loading in
 * Fresco is paused while the list is moving.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SeatDrive;
import com.pelvonor.chat.modules.me.adapter.SeatDriveAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class SeatDriveFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    private SeatDriveAdapter mSeatDriveAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * 1-based page of the latest request; it is rolled back to the last loaded page whenever a
     * later page brings nothing.
     */
    private int mPage = 1;
    private View mFooterView;
    private LinearLayout ll_loading_view;
    BroadcastReceiver buyCarReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        buyCarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onRefresh();
            }
        };
        // A new receiver is registered on each `onCreateView`, matched by the unregister in
        // `onDestroyView`.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                buyCarReceiver, new IntentFilter("buyCar"));
        return createView(R.layout.fragment_seat_drive, inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(buyCarReceiver);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        mSeatDriveAdapter = new SeatDriveAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mSeatDriveAdapter);
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        // The footer's loading row is shown only while a page after the first is loading.
        mFooterView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) mFooterView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mFooterView);
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {

            }

            @Override
            public void onScrollStateChanged(int state) {
                // Image loading is paused while dragging or settling and resumed when the list is
                // idle, so decoding does not compete with scrolling.
                switch (state) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                }
            }
        });
        // The first page is requested here; `lazyLoad` is empty.
        initData();
    }

    private void initData() {
        // The full loading view appears only when nothing is listed yet.
        if (mSeatDriveAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (mPage != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        String url = ApiUtils.getApiLimoList("&page=" + mPage);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Records whether the page number has already been settled, so the catch block
                // does not roll it back a second time.
                boolean pageSettled = false;
                try {
                    hideLoadingView();
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        SeatDrive seatDrive = JSON.parseObject(response.toString(), SeatDrive.class);
                        // Page 1 replaces the contents; later pages are appended.
                        if (mPage < 2) {
                            mSeatDriveAdapter.clear();
                        }
                        if (seatDrive != null && seatDrive.getData() != null && seatDrive.getData().size() != 0) {
                            mSeatDriveAdapter.addAll(seatDrive.getData());
                        } else {
                            // Example: load-more to page 3 returns no data, so `mPage` goes back
                            // to 2, and the next load-more requests page 3 again.
                            if (mPage != 1) {
                                mPage -= 1;
                            }
                        }
                    } else {
                        if (mPage != 1) {
                            mPage -= 1;
                        }
                    }
                    pageSettled = true;
                    // Passes whether any items are listed, along with a retry action that reruns
                    // `initData` at the current page.
                    showNewNoNetWorkView(mSeatDriveAdapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rolls the page back only if the failure came before the page was settled.
                    if (!pageSettled && mPage != 1) {
                        mPage -= 1;
                    }
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                // On a network failure, the page request that was moved ahead is undone.
                if (mPage != 1) {
                    mPage -= 1;
                }
                showNewNoNetWorkView(mSeatDriveAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onRefresh() {
        // Starting again from page 1 makes the response clear the adapter before new items are
        // added.
        mPage = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Moved ahead before the request; `initData` rolls it back if the page cannot be loaded.
        mPage++;
        initData();
    }

    @Override
    protected void lazyLoad() {

    }
}
