/*
 * Lists invited users page by page from the inviter_user endpoint, fetching the next page when the
 * list scrolls to its end. page tracks the page last requested: lazyLoad sets it back to 1,
 * onLoadMore increments it, and initData decrements it when a later page comes back empty or
 * fails, so the next scroll requests that page again. initData is a no-op until initView has
 * created the list, adapter and footer and set isPrepare. A first-page response replaces the rows;
 * any later page is appended.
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
import com.pelvonor.chat.model.InviteUserList;
import com.pelvonor.chat.modules.invite.adapter.InviteUserAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

/**
 * 用户邀请记录
 */
public class InviteUserFragment extends BaseLazyFragment implements OnLoadMoreListener {

    /**
     * Holds the invited-user rows; its item count decides the loading view, the empty state and
     * the retry view.
     */
    private InviteUserAdapter mInviteUserAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * One-based page sent with each request; it is decremented after an empty or failed later
     * page, so it stays in step with the rows loaded.
     */
    private int page = 1;
    /**
     * Footer loading row, visible only while a page after the first is being fetched.
     */
    private LinearLayout ll_loading_view;
    /**
     * Becomes true at the end of initView; initData returns immediately before that, so a lazyLoad
     * that comes before the views exist sends nothing.
     */
    private boolean isPrepare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.room_common_award_view2, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // Starting again from page 1 makes the next response replace the rows.
        page = 1;
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(com.fy.tablayout.R.id.month_grid);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mInviteUserAdapter = new InviteUserAdapter();
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mInviteUserAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setOnLoadMoreListener(this);
        // This inflated layout's container becomes the footer's loading row.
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
        // The full-screen loading view is used only for an empty list; later pages show the footer
        // row instead.
        if (mInviteUserAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1)
            ll_loading_view.setVisibility(View.VISIBLE);
        // Example: with page at 2 the request carries inviter_user&page=2.
        String url = ApiUtils.getApiUserInfo("inviter_user&page=" + page);
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoadingView();
                    // The clear waits for the page 1 response, so the old rows stay on screen
                    // until then.
                    if (page == 1) {
                        mInviteUserAdapter.clear();
                    }
                    final InviteUserList inviteUserList = JSON.parseObject(response.toString(), InviteUserList.class);
                    if (inviteUserList != null && inviteUserList.getInviter_user() != null && inviteUserList.getInviter_user().size() > 0) {
                        mInviteUserAdapter.addAll(inviteUserList.getInviter_user());
                    } else if (page != 1) {
                        page--;
                    }
                    // The empty state shows only if no rows remain after this response.
                    showHasNetWorkView(mInviteUserAdapter.getItemCount() > 0);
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
                // A failed later page is rolled back too, while page 1 is left at 1.
                if (page != 1) {
                    page--;
                }
                // Tapping retry calls initData with the current page, which repeats a failed first
                // page.
                showNoNetWorkView(mInviteUserAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // Volley policy: 5000 ms per try, up to 3 retries, and a 1.0 backoff multiplier that keeps
        // each timeout at 5000 ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Invoked by LRecyclerView at the end of the list to fetch the next page.
     */
    @Override
    public void onLoadMore() {
        page++;
        initData();
    }

}
