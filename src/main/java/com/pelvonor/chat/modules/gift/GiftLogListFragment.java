/*
 * Shows a paged list of gift records for the user whose uid arrives in the host activity's intent,
 * choosing the sent-gift or received-gift endpoint by the intent's "gender" extra. initView builds
 * the list, its footer spinner and listeners, then marks the view prepared so lazyLoad can run the
 * first fetch. Pull-to-refresh and load-more rerun initData with page reset to 1 or advanced by
 * one. Each response either replaces or appends adapter items, then clears the spinners and flags,
 * and rolls page back when a later page fails or comes back empty.
 */
package com.pelvonor.chat.modules.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftLogList;
import com.pelvonor.chat.modules.gift.adapter.GiftLogListAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.Map;

/**
 * 礼物记录列表
 */
public class GiftLogListFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    private GiftLogListAdapter adapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    private View mInflate;
    private LinearLayout mLl_recyclerview_anim;

    private int gender = 0; // 1:送出的礼物记录，其他:收到的礼物记录
    /**
     * 1-based page number sent with every request; onRefresh resets it and onLoadMore increments
     * it before the request goes out.
     */
    private int page = 1;

    private boolean isPrepared = false;
    /**
     * Cleared by every response and error, so lazyLoad starts a fetch only until the first request
     * has come back.
     */
    private boolean isFirstLoad = true;
    /**
     * Set only by onLoadMore and read in the response to pick a ranged notify over a full refresh;
     * every callback resets it.
     */
    private boolean isPullUpRefresh = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
        gender = getActivity().getIntent().getIntExtra("gender", 0);
        // Reports the fragment as visible to the user as soon as its view exists.
        setUserVisibleHint(true);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);

        adapter = new GiftLogListAdapter(getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        initLayoutManager();
        mLRecyclerView.setHasFixedSize(true);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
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
                // Fresco's image pipeline is paused while the list is dragged or flinging and
                // resumed once it settles, so image loads do not compete with scrolling.
                switch (state) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                }
            }
        });
        // lazyLoad checks this flag, so no fetch starts before the recycler view and adapters set
        // up above exist.
        isPrepared = true;

        setEmpty("没有礼物记录", "喜欢就送Ta礼物吧", null, null);
    }

    private boolean initLayoutManager() {
        // The adapter check makes the layout manager, wrapping adapter and footer get installed
        // only once, even if this runs again on the same view.
        if (mLRecyclerView.getAdapter() == null) {
            mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
            // The footer holds the loading animation that initData shows for pages after the first
            // and that every callback hides.
            mInflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            mLl_recyclerview_anim = mInflate.findViewById(R.id.ll_loading_view);
            mLRecyclerViewAdapter.addFooterView(mInflate);
        }
        return true;
    }

    private void initData() {
        // The full-page loading view appears only while nothing is listed; later pages use the
        // footer animation instead.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        }

        // For example, gender 1 on page 2 asks for "send_gift_log_list&page=2&uid=…", with uid 0
        // when the intent carries none.
        String api = gender == 1 ? "send_gift_log_list" : "gift_log_list";
        String url = ApiUtils.getApiUserInfo(api + "&page=" + page
                + "&uid=" + getActivity().getIntent().getIntExtra("uid", 0));
        FastJsonRequest<GiftLogList> request = new FastJsonRequest<>(url, GiftLogList.class, new HttpListenerWithHeaders<GiftLogList>() {
            @Override
            public void onResponse(GiftLogList jsonObject, Map<String, String> mHeaders) {
                try {
                    // A first page replaces the list, which is how pull-to-refresh drops stale
                    // records; later pages append.
                    if (page == 1) {
                        adapter.clear();
                    }

                    if (gender == 1) {
                        if (jsonObject != null) {
                            adapter.addAll(jsonObject.getSend_gift_log_list());
                        }
                    } else {
                        if (jsonObject != null) {
                            adapter.addAll(jsonObject.getGift_log_list());
                        }
                    }
                    showHasNetWorkView(adapter.getItemCount() > 0 ? true : false);
                    if (isPullUpRefresh) {
                        // Counts the items this response appended; with 20 items listed after a
                        // page of 10 arrives, the notified range starts at position 11 and spans
                        // 10 items.
                        int size = jsonObject == null ? 0 : (gender == 1 ? (jsonObject.getSend_gift_log_list().size()) : (jsonObject.getGift_log_list().size()));
                        mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - size + 1, size);
                        // An empty later page rolls page back: page 3 coming back empty leaves
                        // page at 2, so the next load-more asks for page 3 again.
                        if (jsonObject == null || size == 0) {
                            page = page - 1;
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
                    isFirstLoad = false;
                    isPullUpRefresh = false;
                    mLRecyclerView.refreshComplete();
                    mLl_recyclerview_anim.setVisibility(View.GONE);
                    // A page without its list counts as an empty one: rolled back, loading view gone.
                    if (page != 1) {
                        page -= 1;
                    }
                    showHasNetWorkView(adapter.getItemCount() > 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isFirstLoad = false;
                isPullUpRefresh = false;
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // A failed later page is rolled back the same way; a failed first page leaves page
                // at 1.
                if (page != 1) {
                    page -= 1;
                }
                // The retry button calls initData with the rolled-back page and isPullUpRefresh
                // already cleared, so its result is applied with a full data-set refresh.
                showNoNetWorkView(adapter.getItemCount() > 0 ? true : false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // Each attempt times out after 5000 ms, with up to 3 retries and a backoff multiplier of
        // 1.0 that keeps the timeout unchanged.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * 可见且视图已准备好时，首次加载数据
     */
    @Override
    protected void lazyLoad() {
        if (isVisible && isPrepared && isFirstLoad) {
            initData();
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Page 1 makes the response clear the adapter before adding, and with isPullUpRefresh
        // false the whole list is refreshed.
        page = 1;
        initData();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        isPullUpRefresh = true;
        page++;
        initData();
    }

}
