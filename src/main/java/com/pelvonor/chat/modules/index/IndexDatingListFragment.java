/*
 * Shows one tab of a paged dating user list, with pull-to-refresh, load-more, a back-to-top button
 * and a banner fed by a separate polling request; the tab kind comes from the "type" argument. A
 * lazy load, refresh or back-to-top goes through initData, which for TYPE_NEAR may first run a
 * permission check and the location helper, and then intiLoadData fires the banner request
 * (TYPE_HOT only), the list request and the online-data request. checkFirstLoadFinish counts the
 * banner and page-1 completions and tells the adapter once all expected ones are in. pageIndex and
 * isLoading are shared by every list-loading path, and failures roll pageIndex back.
 * getDatingOnline reschedules itself every 5 seconds through MyHandler until onPause removes the
 * pending message.
 */
package com.pelvonor.chat.modules.index;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BackTopView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.divider.IndexDatingDividerDecoration;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.listener.OnPermissionReqListener;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.SimpleUserInfo;
import com.pelvonor.chat.modules.index.adpater.IndexDatingListAdapter;
import com.pelvonor.chat.modules.index.model.IndexDatingListItem;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IndexDatingListFragment extends BaseFragment {

    /**
     * Sent as the type query parameter and compared case-insensitively with mType; TYPE_HOT adds
     * the banner request and TYPE_NEAR may ask for a location first.
     */
    public static final String TYPE_HOT = "1";
    public static final String TYPE_NEAR = "2";
    public static final String TYPE_NEW = "3";

    /**
     * Read from the "type" argument in onCreate, which runs before onCreateView, so initView
     * already sees it; stays empty without arguments, and then no type-specific branch runs.
     */
    private String mType = "";

    private View mContentView;
    private StatusView mStatusView;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreRecyclerView mRecyclerView;
    /**
     * Cleared by the first handled list response or network error; innerLazyLoad only loads while
     * it is still true.
     */
    private boolean isFirstLoad = true;
    /**
     * 1-based page of the next list request: load-more raises it before calling getData, refresh
     * and back-to-top reset it to 1, and failures lower it again so a retry asks for the same
     * page.
     */
    private int pageIndex = 1;
    private boolean isLoading = false;
    /**
     * Latest list request, kept so a page-1 request can cancel it.
     */
    private JsonObjectRequest mListRequest;
    private IndexDatingListAdapter mAdapter;
    /**
     * Reset by intiLoadData and raised by the banner completion and by a page-1 list success.
     */
    private int mFirstLoadFinishCount = 0;

    /**
     * Both outcomes go on to load the list, so a failed location fix still shows data.
     */
    private LocHelper.LocCallBack locCallBack = new LocHelper.LocCallBack() {
        @Override
        public void locComplete() {
            intiLoadData();
        }

        @Override
        public void locFailed() {
            intiLoadData();
        }
    };

    public static IndexDatingListFragment newInstance(String type) {
        IndexDatingListFragment indexDatingListFregment = new IndexDatingListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        indexDatingListFregment.setArguments(bundle);
        return indexDatingListFregment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so later calls return the same view and initView runs only
        // once per fragment instance.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_index_dating_list, container, false);
            initView();
        }
        return mContentView;
    }

    private void initView() {
        mStatusView = mContentView.findViewById(R.id.status_view);
        mStatusView.setOnStatusViewClickListener(() -> getData());
        mRefreshLayout = mContentView.findViewById(R.id.refresh_layout);
        OtherUtils.setupRefreshLayout(mRefreshLayout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                initData();

            }
        });
        mRecyclerView = mContentView.findViewById(R.id.recyclerview);
        // Gender 2 gets a single-column list without the divider decoration; everything else gets
        // a two-column grid.
        if (PreferenceManager.getInstance().getUserGender() == 2) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = mRecyclerView.getAdapter().getItemViewType(position);
                    // view types 1 and 3 take the full row
                    if (type == 1
                            || type == 3) {
                        return 2;
                    }
                    return 1;
                }
            });
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addItemDecoration(new IndexDatingDividerDecoration(OtherUtils.dpToPx(16), OtherUtils.dpToPx(16),
                    ScreenUtil.dip2px(10), ScreenUtil.dip2px(5)));
        }
        // Load-more raises the page first; getData rolls it back if that page fails.
        mRecyclerView.setOnLoaMoreListener(() -> {
            pageIndex += 1;
            getData();
        });
        mAdapter = new IndexDatingListAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        BackTopView backTopView = mContentView.findViewById(R.id.backTopView);
        // For gender 1, and for gender 2 on any tab except TYPE_NEW, the back-to-top button is
        // centred under the refresh layout and lifted 44dp.
        if (PreferenceManager.getInstance().getUserGender() == 1 || (PreferenceManager.getInstance().getUserGender() == 2 && !TYPE_NEW.equalsIgnoreCase(mType))) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) backTopView.getLayoutParams();
            layoutParams.startToStart = R.id.refresh_layout;
            layoutParams.endToEnd = R.id.refresh_layout;
            layoutParams.bottomMargin = OtherUtils.dpToPx(44);
            layoutParams.rightMargin = OtherUtils.dpToPx(0);
        }
        backTopView.setRecyclerView(mRecyclerView);
        // Back-to-top also reloads page 1 and shows the refresh spinner.
        backTopView.setOnBackTopListener(() -> {
            mRefreshLayout.setRefreshing(true);
            pageIndex = 1;
            initData();
        });
    }

    @Override
    protected void innerLazyLoad() {
        super.innerLazyLoad();
        // Only the first lazy load shows the loading view and loads; later ones keep the current
        // list.
        if (!isFirstLoad)//第一次加载才结束懒加载
            return;
        mStatusView.showLoading();
        initData();
    }

    private void initData() {
        // For TYPE_NEAR, when ApiUtils.x or ApiUtils.y equals "0", the location helper runs before
        // loading: a true return from permissionCheck starts it at once, and the listener starts
        // it after a grant or loads without it after a denial.
        if (TYPE_NEAR.equalsIgnoreCase(mType)) {
            if (TextUtils.equals("0", ApiUtils.x) || TextUtils.equals("0", ApiUtils.y)) {
                if (((BaseActivity) getActivity()).permissionCheck(
                        MyApplication.locHelper.permissionMustNeedManifest,
                        9,
                        new OnPermissionReqListener() {
                            @Override
                            public void onPermissionGranted() {
                                MyApplication.locHelper.start(locCallBack);
                            }

                            @Override
                            public void onPermissionDenied() {
                                intiLoadData();
                            }
                        })) {
                    MyApplication.locHelper.start(locCallBack);
                }
            } else {
                intiLoadData();
            }
        } else {
            intiLoadData();
        }
    }

    private void intiLoadData() {
        // Resetting here makes checkFirstLoadFinish count only this round's completions; load-more
        // pages never count, because only page 1 calls it.
        mFirstLoadFinishCount = 0;
        if (TYPE_HOT.equalsIgnoreCase(mType)) {
            getBanner();
        }
        getData();
        getDatingOnline();
    }

    private void getBanner() {
        // The banner item is added only for status "ok" with a non-empty ad list, but success, a
        // parse failure and a network error all count as finished, so the count for TYPE_HOT can
        // still reach 2.
        JsonObjectRequest objectRequest = new JsonObjectRequest(ApiUtils.getApiUserInfo("ad_list&code=dating_banner"), null,
                response -> {
                    try {
                        if ("ok".equalsIgnoreCase(response.optString("status"))) {
                            Ad_list ad_list = JSONUtil.fromJSON(response, Ad_list.class);
                            if (ad_list != null && ad_list.getAd_list() != null && ad_list.getAd_list().size() > 0) {
                                mAdapter.initBannerItem(IndexDatingListItem.newBannerItem(ad_list.getAd_list()));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    checkFirstLoadFinish();
                },
                error -> {
                    checkFirstLoadFinish();
                    error.printStackTrace();
                }
        );
        MySingleton.getInstance().sendRequest(objectRequest);
    }

    private void checkFirstLoadFinish() {
        mFirstLoadFinishCount++;
        // Example: for TYPE_HOT the target is 2, so the banner reply makes 1 and the page-1 reply
        // makes 2, and firsLoadFinish runs; for other types the page-1 reply alone reaches 1. The
        // == test fires once per round.
        int count = TYPE_HOT.equalsIgnoreCase(mType) ? 2 : 1;
        if (mFirstLoadFinishCount == count) {
            mAdapter.firsLoadFinish();
        }
    }

    private void getData() {
        // Only one list request runs at a time. A page 1 request cancels the running one; any
        // other caller just has its refresh spinner stopped.
        if (isLoading) {
            if (pageIndex != 1 || mListRequest == null) {
                mRefreshLayout.setRefreshing(false);
                return;
            }
            // Volley does not deliver responses of a cancelled request, so only the new page-1
            // reply updates the list.
            mListRequest.cancel();
        }
        isLoading = true;
        // For example page 2 of the hot tab adds "&page=2&type=1".
        String url = ApiUtils.getDatingList("&page=" + pageIndex + "&type=" + mType);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        // When showErrorCode returns true the data is skipped and a raised page is
                        // rolled back.
                        if (!MySingleton.showErrorCode(getContext(), response)) {
                            DatingListModel datingListModel = JSONUtil.fromJSON(response, DatingListModel.class);
                            LoadMoreRecyclerView.Status status;

                            List<SimpleUserInfo> dating_list = new ArrayList();
                            if (datingListModel.getDating_list() != null) {
                                // Page 1 drops repeats inside the reply (by equals); later pages
                                // drop users the adapter already holds. Example: page 2 returns 10
                                // users, 3 already shown, so 7 are appended and paging stays open
                                // because 10 is not below 10.
                                if (pageIndex == 1) {
                                    for (SimpleUserInfo item : datingListModel.getDating_list()) {
                                        if (!dating_list.contains(item)) {
                                            dating_list.add(item);
                                        }
                                    }
                                } else {
                                    for (SimpleUserInfo item : datingListModel.getDating_list()) {
                                        if (!mAdapter.containItem(item)) {
                                            dating_list.add(item);
                                        }
                                    }
                                }
                                List<IndexDatingListItem> items = new ArrayList<>();
                                for (SimpleUserInfo simpleUserInfo : dating_list) {
                                    items.add(IndexDatingListItem.newUserItem(simpleUserInfo));
                                }
                                // Page 1 replaces the adapter's user items and counts toward the
                                // first-load total; later pages are appended.
                                if (pageIndex == 1) {
                                    mAdapter.initDataUsersItem(items);
                                    checkFirstLoadFinish();
                                } else {
                                    mAdapter.refresh(false, items);
                                }
                                // The size is taken from the server page before duplicates are
                                // dropped, so a full page keeps paging.
                                if (datingListModel.getDating_list().size() < 10) {
                                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                                } else {
                                    status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                                }
                            } else {
                                // A reply without dating_list ends paging.
                                status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                            }

                            mRecyclerView.setStatus(status);
                        } else {
                            if (pageIndex > 1)
                                pageIndex -= 1;
                        }
                        // Cleared for error-code replies too, so a later lazy load will not
                        // reload.
                        isFirstLoad = false;
                        mStatusView.hideLoading();
                        mRefreshLayout.setRefreshing(false);
                        mRecyclerView.loadingComplete();

                    } catch (Exception e) {
                        // Any exception while parsing or updating rolls back the page like the
                        // error path; isFirstLoad is left as it was.
                        e.printStackTrace();
                        if (pageIndex > 1)
                            pageIndex -= 1;
                        mRefreshLayout.setRefreshing(false);
                        mRecyclerView.loadingComplete();
                    } finally {
                        // Runs on every path of the response, so a throw above still frees the
                        // next getData call.
                        isLoading = false;
                        mStatusView.hideLoading();
                    }
                }, error -> {
            // Network failure after all retries: same rollback, and isFirstLoad is cleared, so a
            // reload comes from the status view, refresh or load-more.
            if (pageIndex > 1)
                pageIndex -= 1;
            mRefreshLayout.setRefreshing(false);
            mStatusView.hideLoading();
            mRecyclerView.loadingComplete();
            isLoading = false;
            isFirstLoad = false;
        });
        // Volley adds timeout times the multiplier after each failed try, so the four tries time
        // out at 5, 10, 20 and 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        mListRequest = jsonObjectRequest;
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Skips the fetch on the first onResume; the first fetch comes from intiLoadData.
     */
    private boolean isFirstLoadDating = true;

    public void getDatingOnline() {
        // Dropping a pending poll keeps calls from intiLoadData, onResume and the handler from
        // running several 5-second loops at once.
        mHandler.removeMessages(WHAT_INDEX_DATING);
        String url = ApiUtils.getDatingData();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    // The next poll is scheduled only after a non-error reply; an error code or
                    // network error stops polling until onResume or a new load calls this again.
                    mHandler.sendEmptyMessageDelayed(WHAT_INDEX_DATING, 5000L);
                    if (response.has("dating_data")) {
                        // optString gives an empty string for a missing key, so the adapter always
                        // gets three non-null strings.
                        String girl_portrait = response.optJSONObject("dating_data").optString("girl_portrait");
                        String man_portrait = response.optJSONObject("dating_data").optString("man_portrait");
                        String online_count = response.optJSONObject("dating_data").optString("online_count");
                        mAdapter.setBannerData(girl_portrait, man_portrait, online_count);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        // A single 5-second try with no retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString("type", "");
        }
    }

    private Handler mHandler = new MyHandler(IndexDatingListFragment.this);

    /**
     * Holds the fragment weakly, so a pending delayed message does not keep it alive; once the
     * fragment is collected the message is dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<IndexDatingListFragment> weakReference;

        public MyHandler(IndexDatingListFragment mActivity) {
            weakReference = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (weakReference.get() == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_INDEX_DATING: {
                    weakReference.get().getDatingOnline();
                    break;
                }

            }
        }
    }

    private static final int WHAT_INDEX_DATING = 101;

    /**
     * Filled from the list response by JSONUtil.fromJSON; a null dating_list ends paging.
     */
    static class DatingListModel {
        List<SimpleUserInfo> dating_list;

        public List<SimpleUserInfo> getDating_list() {
            return dating_list;
        }

        public void setDating_list(List<SimpleUserInfo> dating_list) {
            this.dating_list = dating_list;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the fragment is not in front; onResume starts it again.
        mHandler.removeMessages(WHAT_INDEX_DATING);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstLoadDating) {
            isFirstLoadDating = false;
            return;
        }
        getDatingOnline();
    }
}
