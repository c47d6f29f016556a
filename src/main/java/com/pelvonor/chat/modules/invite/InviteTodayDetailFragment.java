/*
 * Shows a paged list of invite log entries from the inviter_log endpoint and loads the next page
 * each time the list scrolls to its end. page holds the page last requested: lazyLoad resets it to
 * 1, onLoadMore raises it, and initData lowers it again when a later page returns nothing or
 * fails, so the same page is asked for on the next scroll. isPrepare stays false until initView
 * has built the list, adapter and footer, and initData does nothing before then. A page 1 response
 * replaces the adapter's rows; later pages append to them.
 */
package com.pelvonor.chat.modules.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.InviteLogList;
import com.pelvonor.chat.modules.invite.adapter.InviteTodayDetailAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class InviteTodayDetailFragment extends BaseLazyFragment implements OnLoadMoreListener {
    private InviteTodayDetailAdapter mInviteTodayDetailAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * One-based page number sent with each request; it is lowered after an empty or failed later
     * page, so it does not run ahead of the rows shown.
     */
    private int page = 1;
    /**
     * Loading row inside the list footer, shown only while a page after the first is loading.
     */
    private LinearLayout ll_loading_view;
    /**
     * Set at the end of initView; until then initData returns early, so a lazyLoad that runs
     * before the views exist sends no request.
     */
    private boolean isPrepare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.room_common_award_view2, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // Resetting to page 1 makes the next response clear the adapter instead of appending.
        page = 1;
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(com.fy.tablayout.R.id.month_grid);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mInviteTodayDetailAdapter = new InviteTodayDetailAdapter();
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mInviteTodayDetailAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setPullRefreshEnabled(false);
        // The fragment is its own load-more listener; onLoadMore advances page.
        mLRecyclerView.setOnLoadMoreListener(this);
        // The container from this inflated layout serves as the loading row and is added as the
        // list footer.
        View view = View.inflate(getActivity(), R.layout.layout_tab_top, null);
        ll_loading_view = (LinearLayout) view.findViewById(R.id.ll_star_container);
        mLRecyclerViewAdapter.addFooterView(view);
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        setEmptyHasBg("没有数据", "", null, 0, null);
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
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                    default:
                        break;
                }
            }
        });
        isPrepare = true;
        initData();
    }

    private void initData() {
        if (!isPrepare) {
            return;
        }
        // The full-screen loading view appears only while the list is still empty; later pages use
        // the footer row instead.
        if (mInviteTodayDetailAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1)
            ll_loading_view.setVisibility(View.VISIBLE);
        // Example: after two scrolls to the end the request carries inviter_log&page=3.
        String url = ApiUtils.getApiUserInfo("inviter_log&page=" + page);
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoadingView();
                    // Page 1 clears only when its response arrives, so old rows stay visible while
                    // it loads.
                    if (page == 1) {
                        mInviteTodayDetailAdapter.clear();
                    }
                    final InviteLogList inviteLogList = JSON.parseObject(response.toString(), InviteLogList.class);
                    if (inviteLogList != null && inviteLogList.getInviter_log() != null && inviteLogList.getInviter_log().size() > 0) {
                        mInviteTodayDetailAdapter.addAll(inviteLogList.getInviter_log());
                    } else if (page != 1) {
                        page--;
                    }
                    // The empty state shows only when the adapter holds no rows after this page.
                    showHasNetWorkView(mInviteTodayDetailAdapter.getItemCount() > 0);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                // A failed later page is rolled back the same way; page 1 stays at 1.
                if (page != 1) {
                    page--;
                }
                // The retry tap reruns initData with the current page, so a failed first page is
                // requested again.
                showNoNetWorkView(mInviteTodayDetailAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // Volley policy: 5000 ms timeout, up to 3 retries, and multiplier 1.0, so the timeout does
        // not grow between retries.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Called by LRecyclerView when the list reaches its end; it requests the following page.
     */
    @Override
    public void onLoadMore() {
        page++;
        initData();
    }

}
