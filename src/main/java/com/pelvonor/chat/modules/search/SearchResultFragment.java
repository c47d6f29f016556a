/*
 * Shows one page at a time of server search results for the query passed to newInstance, and
 * appends each page to a SearchResultAdapter shown in an LRecyclerView. onCreate reads the query,
 * onCreateView builds the view once, and initView sets up the list and sends the first request.
 * Loading more advances the shared page counter before initData sends a Volley request. The
 * response and error callbacks show the loading, empty or error state, end the load-more state and
 * hide the footer. On failure or an empty later page they roll page back, so the next scroll asks
 * for the same page again.
 */
package com.pelvonor.chat.modules.search;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.search.adapter.SearchResultAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class SearchResultFragment extends BaseFragment implements  OnLoadMoreListener {

    /**
     * Bundle key under which newInstance stores the query and onCreate reads it back.
     */
    private static final String SEARCH_KEY = "search_key";

    protected View rootView;
    protected LRecyclerView mLRecyclerView;
    protected SimpleItemAnimator mItemAnimator;

    private LinearLayout recyclerview_footer_anim;

    /**
     * 1-based page number of the latest request. onLoadMore raises it before sending, and the
     * callbacks lower it again when a later page fails or comes back empty.
     */
    private int page = 1;
    private SearchResultAdapter adapter;
    private StatusView statusView;
    /**
     * Stays empty if the fragment has no arguments. initData calls replace on it, so newInstance
     * must not be given null.
     */
    private String key = "";

    /**
     * The query goes into the arguments Bundle, which the framework keeps when it recreates the
     * fragment; onCreate reads it from there.
     */
    public static SearchResultFragment newInstance(String key) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            key = args.getString(SEARCH_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only once per instance. Later calls reuse it, so
        // initView and the first request are not repeated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
            initView();
        }
        // A view can have only one parent, so the reused view is detached from its old container
        // before the framework adds it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        statusView = rootView.findViewById(R.id.status_view);
        // Retrying from the status view restarts at page 1, and the page-1 response clears
        // whatever the adapter already holds.
        statusView.setOnStatusViewClickListener(() -> {
            page = 1;
            initData();
        });

        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);

        // The cast expects the default animator type. Turning off change animations stops rows
        // from cross-fading when they are rebound.
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        if (mItemAnimator != null) mItemAnimator.setSupportsChangeAnimations(false);
        initLayoutManager();

        mLRecyclerView.setHasFixedSize(true);
        // Only reaching the end of the list triggers a request (through onLoadMore); pulling down
        // does nothing.
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setOnLoadMoreListener(this);

        initData();
    }

    private void initLayoutManager() {
        // This guard means the wrapper adapter and the loading footer are added only once.
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() == null) {
            mLRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            // The wrapper adds footer support around the SearchResultAdapter from getAdapter,
            // which is the adapter the response callback fills.
            LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(getAdapter());
            mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
            // The content view is passed only to get layout params; attachToRoot is false, so the
            // footer is not attached here.
            View recyclerview_footer_loading = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            recyclerview_footer_anim = recyclerview_footer_loading.findViewById(R.id.ll_loading_view);

            mLRecyclerViewAdapter.addFooterView(recyclerview_footer_loading);
        }
    }

    private SearchResultAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SearchResultAdapter(getContext());
        }
        return adapter;
    }

    private void initData() {
        // The full-screen loader appears only while the list is empty; later pages show the footer
        // animation instead.
        if (getAdapter().getItemCount() == 0) {
            statusView.showLoading();
        }

        if (page != 1) {
            recyclerview_footer_anim.setVisibility(View.VISIBLE);
        }
        // '%' is swapped for the full-width percent sign before it goes into the query
        String url = ApiUtils.getUserFind("&search=" + Uri.encode(key.replace('%', '％')) + "&page=" + page);
        // With a null body, Volley sends this request as a GET.
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        statusView.hide();
                        // An err_code of "404" means no results: nothing is parsed, the page is
                        // rolled back, and the empty state shows if the list is empty.
                        if (!"404".equals(response.optString("err_code"))) {
                            // When showErrorCode handles an error in the response it returns true,
                            // so nothing is parsed and a later page is rolled back.
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                User followed = JSON.parseObject(response.toString(), User.class);

                                // Page 1 replaces the earlier results; later pages are appended
                                // after them.
                                if (page == 1) getAdapter().clear();

                                if (followed.getNear() != null && followed.getNear().size() != 0) {
                                    getAdapter().addAll(followed.getNear());
                                    getAdapter().notifyDataSetChanged();
                                }

                                // An empty later page is treated as the end of the results. For
                                // example, if page 3 is empty, page goes back to 2 and the next
                                // onLoadMore asks for 3 again.
                                if ((followed.getNear() == null || followed.getNear().size() == 0) && page > 1) {
                                    page--;
                                }
                            } else if (page > 1) {
                                page--;
                            }

                            if (getAdapter().getItemCount() == 0) {
                                statusView.showEmptyStatus();
                            }
                            // Ends LRecyclerView's load-more state so that onLoadMore can fire
                            // again.
                            mLRecyclerView.refreshComplete();
                            recyclerview_footer_anim.setVisibility(View.GONE);

                        } else {
                            if (page > 1) {
                                page--;
                            }
                            if (getAdapter().getItemCount() == 0) {
                                statusView.showEmptyStatus();
                            }
                            mLRecyclerView.refreshComplete();
                            recyclerview_footer_anim.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        // Any exception thrown while parsing or updating the UI is handled like a
                        // failed load.
                        e.printStackTrace();
                        if (page > 1) {
                            page--;
                        }
                        mLRecyclerView.refreshComplete();
                        recyclerview_footer_anim.setVisibility(View.GONE);
                        if (getAdapter().getItemCount() == 0) {
                            statusView.showEmptyStatus();
                        }
                    }
                },
                error -> {
                    mLRecyclerView.refreshComplete();
                    recyclerview_footer_anim.setVisibility(View.GONE);

                    if (page > 1) {
                        page--;
                    }
                    // Rows already on screen stay after a network error; the error state shows
                    // only when the list is empty.
                    if (getAdapter().getItemCount() == 0) {
                        statusView.showErrorStatus(MySingleton.getVolleyErrorDesc(error));
                    }
                }
        );
        // Volley adds timeout × multiplier to the timeout after each retry, so the four attempts
        // wait 5, 10, 20 and 40 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(req);
    }

    @Override
    public void onLoadMore() {
        // Called by LRecyclerView at the end of the list. The counter goes up first (for example 1
        // to 2) so that initData asks for the next page.
        page++;
        initData();
    }

}
