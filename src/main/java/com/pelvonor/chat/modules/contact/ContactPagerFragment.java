/*
 * Shows one paged user list for a relation type: "fav", "fans", or any other value, which loads
 * the friend list. Each page comes from the user-info API through Volley and is handed to
 * ContactAdapter. initView loads "fav" at once. innerLazyLoad loads other types the first time
 * they are shown. onRefresh restarts at page 1, and onLoadMore asks for the next page. The
 * response handler fills the adapter, toggles the empty view and sets the load-more footer status.
 * Failures step page back, so a retry requests the same page.
 */
package com.pelvonor.chat.modules.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.contact.adapter.ContactAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContactPagerFragment extends BaseLoadingStatusFragment {

    private ContactAdapter adapter;
    /**
     * One-based page of the request in flight. onLoadMore raises it before requesting, and
     * failures lower it again, except that page 1 is kept.
     */
    private int page = 1;
    /**
     * True until any response or network error arrives. innerLazyLoad loads only while it is still
     * true.
     */
    private boolean isFirstLoad = true;
    /**
     * Used when no arguments are set. The "type" argument from newInstance replaces it in
     * onCreate.
     */
    private String type = "fav";

    public static ContactPagerFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type",type);
        ContactPagerFragment fragment = new ContactPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ContactAdapter(getActivity());
        // Turning off change animations lets updated rows redraw in place without the item
        // animator's cross-fade.
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        if (mItemAnimator != null) {
            mItemAnimator.setSupportsChangeAnimations(false);
        }
        mLRecyclerView.setAdapter(adapter);
        mLRecyclerView.setHasFixedSize(true);
        // The list calls back here when it needs the next page.
        mLRecyclerView.setOnLoaMoreListener(() -> onLoadMore());
        // Only the "fav" type loads immediately. Other types wait for innerLazyLoad.
        if ("fav".equalsIgnoreCase(type)) {
            initData();
        }
    }
    protected void initData() {
        if (adapter == null) {
            return;
        }
        // The full loading view appears only for an empty list, so refresh and load-more keep
        // existing rows on screen.
        if(adapter.getItemCount() == 0) {
            showLoading();
        }
        // The type prefix is inserted before the page parameter. For example, "fans" on page 2
        // gives "follow_count|follow_list&page=2".
        StringBuilder params = new StringBuilder("&page=");
        params.append(page);
        switch (type) {
            case "fav":
                params.insert(0,"fav_count|fav_list");
                break;
            case "fans":
                params.insert(0,"follow_count|follow_list");
                break;
            default:
                params.insert(0,"friend_count|friend_list");
                break;
        }
        String apiUrl = ApiUtils.getApiUserInfo(params.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The refresh spinner stops and the status view hides before parsing,
                        // whatever the outcome.
                        mRefreshLayout.setRefreshing(false);
                        hideStatusView();
                        try {
                            ArrayList<User> listData = new ArrayList<>();
                            // Becomes true only for a server error code on a page above 1. It
                            // selects the failed footer below.
                            boolean retrySamePage = false;
                            // Parsing happens only when showErrorCode reports no error code for
                            // the response.
                            if (!MySingleton.showErrorCode(getContext(), response)) {
                                User user = JSON.parseObject(response.toString(),User.class);
                                switch (type){
                                    case "fans":
                                        // The flag is true only on page 1, so adapter.refresh gets
                                        // page 1 as a first page and later pages as more data.
                                        adapter.refresh(page == 1,user.getFollow_list());
                                        listData = user.getFollow_list();
                                        break;
                                    case "fav":
                                        adapter.refresh(page == 1,user.getFav_list());
                                        listData = user.getFav_list();
                                        break;
                                    default:
                                        adapter.refresh(page == 1,user.getFriend_list());
                                        listData = user.getFriend_list();
                                        break;
                                }
                            } else {
                                // On a server error code, page steps back, so the tap-to-retry
                                // footer asks for the same page again. Page 1 is never decremented.
                                if (page > 1) {
                                    page--;
                                    retrySamePage = true;
                                }
                            }
                            // The empty view is decided by the adapter's total rows, not by this
                            // page.
                            if (adapter.getItemCount() == 0) {
                                mLRecyclerView.setVisibility(View.GONE);
                                showEmpty();
                            } else {
                                mLRecyclerView.setVisibility(View.VISIBLE);
                            }
                            mLRecyclerView.loadingComplete();
                            isFirstLoad = false;
                            // Chooses the footer: a step-back yields LOAD_FAILED, an empty page
                            // yields NO_MORE_DATA, fewer than 10 total rows also yields
                            // NO_MORE_DATA, and anything else yields NORMAL. For example, page 1
                            // with 8 users gives NO_MORE_DATA, and a second full page bringing the
                            // total to 20 gives NORMAL. A server error on page 1 leaves listData
                            // empty, so it shows NO_MORE_DATA.
                            LoadMoreRecyclerView.Status status = retrySamePage ? LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED : listData.size() == 0 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : adapter.getItemCount() < 10 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL;
                            mLRecyclerView.setStatus(status);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception in parsing or in updating the UI steps page back the
                            // same way. Page 1 is kept.
                            if (page > 1) {
                                page--;
                            }
                            // A parse failure shows the tap-to-retry footer, which asks for the
                            // same page again.
                            mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves the footer NORMAL rather than failed. showError receives
                // whether the list is empty, along with Volley's error text.
                isFirstLoad = false;
                mRefreshLayout.setRefreshing(false);
                mLRecyclerView.loadingComplete();
                mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                if (page != 1) {
                    page--;
                }
                showError(adapter.getItemCount() == 0, MySingleton.getVolleyErrorDesc(error));
            }
        });
        // Five-second first timeout, with up to three retries at Volley's default backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Added straight to the shared request queue.
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
    private void onLoadMore() {
        // The net effect is an increment by one; for example, page 2 becomes 3 before the request.
        page = ++page;
        initData();
    }
    @Override
    protected void onRefresh() {
        // Page 1 makes adapter.refresh receive true, as a first page, on the next response.
        page = 1;
        initData();
    }
    @Override
    protected void innerLazyLoad() {
        // Runs only until the first response or error. After that, refresh and load-more drive
        // updates.
        if (!isFirstLoad) {
            return;
        }
        page = 1;
        initData();
    }
    @Override
    protected int getLayoutId() {
        // The layout must contain the lrv_one_to_one_list view that initView looks up.
        return R.layout.fragment_common_loading_list;
    }
}
