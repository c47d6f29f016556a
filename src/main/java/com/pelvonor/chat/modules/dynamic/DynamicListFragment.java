/*
 * Paged list of one user's dynamic posts, fetched from the dynamic-list API with type=homepage and
 * shown through DynamicListAdapter in a LoadMoreRecyclerView inside a SwipeRefreshLayout. The view
 * tree is inflated once and kept in contentView, so later onCreateView calls return the same tree.
 * Loading starts lazily: innerLazyLoad fetches page 1 at once if the view exists, or else sets
 * isLazyLoaded so onActivityCreated does the load. pageIndex is shared by refresh, load-more and
 * the response handlers, which drop any response for a page that is no longer current.
 */
package com.pelvonor.chat.modules.dynamic;

import static com.pelvonor.chat.customview.LoadMoreRecyclerView.Status.STATUS_NORMAL;
import static com.pelvonor.chat.customview.LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.GlideApp;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicListAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class DynamicListFragment extends BaseFragment {
    private LoadMoreRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private DynamicListAdapter adapter;
    /**
     * 1-based page last requested; stepped back when that request fails.
     */
    private int pageIndex = 1;
    private View contentView;
    private Activity context;
    /**
     * Set when innerLazyLoad runs before the view exists; onActivityCreated then performs the
     * first load and clears it.
     */
    private boolean isLazyLoaded;
    /**
     * Whose posts are listed; a missing "uid" argument falls back to the signed-in user's id.
     */
    private int uid;
    private View mViewEmpty;
    /**
     * Extra bottom margin for the load-more footer; applied only when above 0.
     */
    private int mBottomMargin;

    public static DynamicListFragment getInstance(int uid) {
        DynamicListFragment instance = new DynamicListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        instance.setArguments(bundle);
        return instance;
    }

    public static DynamicListFragment getInstance(int uid, int mBottomMargin) {
        DynamicListFragment instance = new DynamicListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putInt("bottom_margin", mBottomMargin);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        // Arguments are parsed and views wired only on the first inflation; a recreated view
        // hierarchy reuses the same tree.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_dynamic_list, container, false);
            parseArguments(getArguments());
            initView();
        }
        return contentView;
    }

    private void parseArguments(Bundle arguments) {
        if (arguments != null) {
            // The -1 fallback comes only from getInt here; with no arguments bundle at all, uid
            // stays 0 and the current-user fallback below does not apply.
            uid = arguments.getInt("uid", -1);
            mBottomMargin = arguments.getInt("bottom_margin", 0);
        }
        if (uid == -1) {
            uid = PreferenceManager.getInstance().getUserId();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Performs the load that innerLazyLoad deferred because the view did not exist yet.
        if (isLazyLoaded) {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
            isLazyLoaded = false;
        } else {
            lazyLoad();
        }
    }

    @Override
    protected void innerLazyLoad() {
        if (contentView != null) {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        } else {
            isLazyLoaded = true;
        }
    }

    protected void initView() {
        mViewEmpty = contentView.findViewById(R.id.ll_empty);
        refreshLayout = contentView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // Pull-to-refresh restarts at page 1 and resets the footer status before fetching.
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        });
        recyclerView = contentView.findViewById(R.id.load_more_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // The layout manager recycles its children when the list is detached from the window.
        layoutManager.setRecycleChildrenOnDetach(true);
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPreloadOffset(1);
        recyclerView.setOnLoaMoreListener(() -> {
            // The page moves forward only when the adapter holds more than one item; with 1 item
            // pageIndex stays 1, so page 1 is fetched again and parseData clears the list first.
            if (adapter.getItemCount() > 1) {
                pageIndex++;
            }
            getDataFromServer();
        });

        if (mBottomMargin > 0) {
            recyclerView.setLoadMoreMarginBottom(mBottomMargin);
        }
        adapter = new DynamicListAdapter(DynamicListFragment.this);
        recyclerView.setAdapter(adapter);
        // Image loading is paused while the list moves: Fresco on dragging and settling, Glide
        // only on settling; both resume when scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        GlideApp.with(DynamicListFragment.this).pauseRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        GlideApp.with(DynamicListFragment.this).resumeRequests();
                        Fresco.getImagePipeline().resume();
                        break;
                }
            }
        });
    }

    public void getDataFromServer() {
        // The page is captured so the callbacks can compare it with pageIndex: if a refresh resets
        // to page 1 while page 3 is still loading, the page 3 response is ignored.
        final int requestPage = pageIndex;
        String url = ApiUtils.getDynamicList("&type=homepage&uid=" + uid + "&page=" + pageIndex);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (requestPage != pageIndex) {
                return;
            }
            if (!MySingleton.showErrorCode(getContext(), response)) {
                parseData(response);
            } else {
                // On a server error the page steps back so the next load-more asks for the same
                // page; page 1 is never stepped below 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        }, error -> {
            if (requestPage != pageIndex) {
                return;
            }
            if (pageIndex > 1) {
                pageIndex--;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        // 5 second timeout, up to 3 retries, no backoff growth.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void parseData(JSONObject jsonObject) {
        // The response is parsed as a User whose dynamic_list holds this page of posts.
        User user = JSON.parseObject(jsonObject.toString(), User.class);
        // Page 1 replaces the list; later pages append to it.
        if (pageIndex == 1) {
            adapter.clear();
        }
        LoadMoreRecyclerView.Status status = STATUS_NORMAL;
        // An empty or missing list shows the empty view only on page 1, and in every case ends
        // paging.
        if (user.getDynamic_list() == null || user.getDynamic_list().size() == 0) {
            if (pageIndex == 1) {
                mViewEmpty.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            status = STATUS_NO_MORE_DATA;
        } else {
            mViewEmpty.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            adapter.addAll(user.getDynamic_list());
            // A first page under 10 items ends paging at once, e.g. 6 items; later non-empty pages
            // keep load-more on until one comes back empty.
            if (pageIndex == 1 && adapter.getItemCount() < 10) {
                status = STATUS_NO_MORE_DATA;
            }
        }

        final LoadMoreRecyclerView.Status finalStatus = status;
        // Footer status, refresh indicator and adapter refresh are applied together in a single
        // task posted to the list.
        recyclerView.post(() -> {
            recyclerView.setStatus(finalStatus);
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
            recyclerView.getAdapter().notifyDataSetChanged();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 returning result 2000 with a "pos" extra removes the post at that adapter
        // position.
        if (requestCode == 1000) {
            switch (resultCode) {
                case 2000:
                    if (data.hasExtra("pos")) {
                        int pos = data.getIntExtra("pos", 0);
                        adapter.removeData(pos);
                    }

                    break;
            }
        }
    }
}
