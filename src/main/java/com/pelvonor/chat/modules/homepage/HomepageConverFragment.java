/*
 * Shows the default background covers in a three-column grid, loaded a page at a time with
 * pull-to-refresh and load-more. initView builds the adapter, wraps it, sets up the grid and
 * footer once and marks the fragment prepared; lazyLoad then starts the first request only while
 * visible, prepared and not yet loaded. onRefresh and onLoadMore set the page and the pull-up
 * flag, and initData sends the request whose response either replaces or appends items. When a
 * later page comes back empty or fails, the page counter is rolled back so the next attempt asks
 * for it again.
 */
package com.pelvonor.chat.modules.homepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.HomepageConverList;
import com.pelvonor.chat.modules.homepage.adapter.HomepageConverAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.Map;

/**
 * 主页背景界面
 */

public class HomepageConverFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    private HomepageConverAdapter adapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private int page = 1;
    private LinearLayout mLl_recyclerview_anim;

    /**
     * isPrepared marks the views as built; isFirstLoad stays true until a first response or error
     * arrives, and lazyLoad checks both.
     */
    private boolean isPrepared = false;
    private boolean isFirstLoad = true;

    /**
     * True only during a load-more, so the response knows to append with a ranged update rather
     * than redraw everything.
     */
    private boolean isPullUpRefresh = false;
    private View mInflate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
        this.setUserVisibleHint(true);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();

        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);

        adapter = new HomepageConverAdapter(getActivity());

        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        if (mItemAnimator != null) {
            // Disabling change animations stops ranged change notifications from cross-fading rows
            // already on screen.
            mItemAnimator.setSupportsChangeAnimations(false);
        }

        // The wrapper adds header and footer support, so notifications after a response go through
        // it.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);

        initLayoutManager();

        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        isPrepared = true;

        setEmpty("没有系统封面", "暂无数据请稍后再试", null, null);
    }

    private void initLayoutManager() {
        // Runs its setup only while no adapter is attached, so a second call doesn't add another
        // footer or replace the grid.
        if (mLRecyclerView.getAdapter() == null) {
            //设置GridLayout的列数
            mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            // The cast assumes the list's parent in the layout is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLRecyclerView.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            int padding2 = OtherUtils.dpToPx(2);
            layoutParams.setMargins(padding2, padding2, padding2, 0);
            mLRecyclerView.setLayoutParams(layoutParams);

            mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

            mInflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) (getActivity().findViewById(android.R.id.content)), false);
            mLl_recyclerview_anim = mInflate.findViewById(R.id.ll_loading_view);
            mLRecyclerViewAdapter.addFooterView(mInflate);
        }
    }

    private void initData() {
        // The full-screen loading view appears only while the list is empty; later pages use the
        // footer spinner instead.
        if (adapter.getItemCount() == 0) {
            //尚未加载成功过
            showLoadingView();
        }

        if (page != 1) {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        }

        String url = ApiUtils.getApiUserInfo("default_background_list" + "&page=" + page);
        FastJsonRequest<HomepageConverList> request = new FastJsonRequest<>(url, HomepageConverList.class, new HttpListenerWithHeaders<HomepageConverList>() {
            @Override
            public void onResponse(HomepageConverList jsonObject, Map<String, String> headers) {
                try {
                    if (page == 1) {
                        adapter.clear();
                    }
                    if (jsonObject != null) {
                        adapter.addAll(jsonObject.getDefault_background_list());
                    }
                    showHasNetWorkView(adapter.getItemCount() > 0);
                    if (isPullUpRefresh) {
                        int addItemCount = jsonObject == null ? 0 : jsonObject.getDefault_background_list().size();
                        // The range starts after the items already present plus one: with 20 items
                        // after adding 10, positions 11 to 20 of the wrapper are updated.
                        mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - addItemCount + 1, addItemCount);
                        if (jsonObject == null || addItemCount == 0) {
                            // An empty or missing page means there is nothing further, so the
                            // counter steps back: an empty page 3 sets it back to 2 and the next
                            // load-more asks for 3 again.
                            page--;
                        }
                    } else {
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    mLRecyclerView.refreshComplete();
                    mLl_recyclerview_anim.setVisibility(View.GONE);
                    isFirstLoad = false;
                    isPullUpRefresh = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Clearing isFirstLoad here too keeps lazyLoad from firing again; a retry then
                // comes only through the click handler below.
                isFirstLoad = false;
                isPullUpRefresh = false;
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // Page 1 is never decremented, so the counter can't drop below 1.
                if (page != 1) {
                    page--;
                }
                showNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // 5000 ms first timeout, up to 3 retries, and a multiplier of 1 that doubles the timeout
        // on each retry in Volley: 5, 10, 20, then 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void lazyLoad() {
        if (isVisible && isPrepared && isFirstLoad) {
            initData();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1 with the pull-up flag left false, so the response clears
        // the adapter and redraws the whole list.
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // The flag is set before the request so the response takes the append path.
        isPullUpRefresh = true;
        page++;
        initData();
    }
}
