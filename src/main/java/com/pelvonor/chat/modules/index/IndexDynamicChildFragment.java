/*
 * Shows a paged, pull-to-refresh list of dynamics fetched from the server for one `type` (and
 * optional `uid`) and keeps it in step with like and comment changes. Loading starts from
 * `innerLazyLoad`, or from `onActivityCreated` when the lazy load arrived before the view existed.
 * For type "city", `loadData` first makes sure a location is available, asking for permission or
 * starting `locHelper`, and then fetches. `pageIndex` is shared by refresh, load-more and the
 * response handlers: it is moved forward before a request and rolled back when the request fails.
 * `refreshIfHasNew` replaces the list only when the newest item has changed.
 */
package com.pelvonor.chat.modules.index;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.GlideApp;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.BackTopView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView.Status;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.event.UpdateDynamicDataEvent;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class IndexDynamicChildFragment extends BaseFragment {

    /**
     * Request code that `onRequestPermissionsResult` matches to continue the "city" location flow.
     */
    private static final int PERMISSION_REQUEST_CODE_LOCATE_DISTANCE = 101;

    private LoadMoreRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private StatusView mStatusView;
    private IndexDynamicAdapter mIndexDynamicAdapter;

    private View contentView;
    private Context context;
    private String type = "";
    /**
     * 1-based page sent to the server. Refresh paths reset it to 1, load-more raises it, failures
     * lower it again, and `parseData` clears the list when it is 1.
     */
    private int pageIndex = 1;
    /**
     * Set when a lazy load arrives before `contentView` exists; `onActivityCreated` runs the
     * deferred load and clears it.
     */
    private boolean isLazyLoaded;

    private SimpleDraweeView mIvChatUpGift;
    private String mChatUpPrice;

    /**
     * No uid is stored here, so `onAttach` defaults `mUid` to "0", which selects the index item
     * layout and sends uid=0.
     */
    public static IndexDynamicChildFragment newInstance(String type) {
        IndexDynamicChildFragment fragment = new IndexDynamicChildFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private String mUid;

    /**
     * The given id becomes `mUid`; any value other than "0" switches the adapter to the user-page
     * item layout.
     */
    public static IndexDynamicChildFragment newInstance(String type, String id) {
        IndexDynamicChildFragment fragment = new IndexDynamicChildFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("uid", id);
        fragment.setArguments(args);
        return fragment;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateDynamicDataEvent mUpdateDynamicDataEvent){
        for (int i = 0; i < mIndexDynamicAdapter.getItemCount(); i++) {
            if (mIndexDynamicAdapter.getItem(i).getId() == mUpdateDynamicDataEvent.dynamic.getId()) {
                Dynamic mDynamic = mIndexDynamicAdapter.getItem(i);
                mDynamic.setLike_count(mUpdateDynamicDataEvent.dynamic.getLike_count());
                mDynamic.setLike_at(mUpdateDynamicDataEvent.dynamic.getLike_at());
                mDynamic.setComment_count(mUpdateDynamicDataEvent.dynamic.getComment_count());
                mIndexDynamicAdapter.notifyItemChanged(i);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // `onStart` runs on every return to the foreground, so the check prevents double
        // registration. Unregistering only in `onDestroy` keeps updates arriving while the
        // fragment is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without a "type" argument `type` stays "", and without "uid" `mUid` becomes "0".
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type", type);
            mUid = args.getString("uid", "0");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getContext();
        // The view is inflated and wired only once and then reused, so listeners and adapter state
        // survive later `onCreateView` calls.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_dynamic_child, container, false);
            initView();
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the load that `innerLazyLoad` deferred because the view did not exist yet.
        if (isLazyLoaded) {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            recyclerView.setStatus(Status.STATUS_NONE);
            loadData();
            isLazyLoaded = false;
        }
    }

    private void loadData() {
        // Only "city" goes through the location step; every other type fetches directly.
        if ("city".equals(type)) {
            getNearDynamic();
        } else {
            getDataFromServer();
        }
    }

    @Override
    protected void innerLazyLoad() {
        // Re-reads `type` in case the arguments changed, then loads page 1 now or marks the load
        // to run once the view exists.
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type", type);
        }
        if (contentView != null) {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            recyclerView.setStatus(Status.STATUS_NONE);
            loadData();
        } else {
            isLazyLoaded = true;
        }
    }

    protected void initView() {
        mIvChatUpGift = contentView.findViewById(R.id.iv_gift);
        refreshLayout = contentView.findViewById(R.id.swip_layout);
        refreshLayout.setColorSchemeColors(Color.rgb(255, 77, 129)
                , Color.rgb(255, 169, 64)
                , Color.CYAN
                , Color.BLUE);
        // Pull-to-refresh calls `getDataFromServer` directly, so even "city" skips the location
        // step here.
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            recyclerView.setStatus(Status.STATUS_NONE);
            getDataFromServer();
        });

        mStatusView = contentView.findViewById(R.id.status_view);

        recyclerView = contentView.findViewById(R.id.rv_index_dynamic);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        // A zero change duration keeps `notifyItemChanged` from the update event from animating
        // the row.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setPreloadOffset(1);
        recyclerView.setOnLoaMoreListener(() -> {
            // The page only advances when more than one item is loaded. With an empty or
            // single-item list the same page is requested again.
            if (mIndexDynamicAdapter.getItemCount() > 1) {
                pageIndex++;
            }
            getDataFromServer();
        });

        // Sets whether the adapter runs in "homepage" mode; this is fixed from `type` when the
        // view is first built.
        mIndexDynamicAdapter = new IndexDynamicAdapter(this, "homepage".equals(type));
        boolean isInit2 = !"0".equals(mUid);
        mIndexDynamicAdapter.setItemLayout(isInit2 ? R.layout.item_userpage_dynamic : R.layout.item_index_dynamic);
        recyclerView.setAdapter(mIndexDynamicAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fresco pauses while dragging or settling, and Glide pauses only while settling.
                // Both resume once the list is idle.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        GlideApp.with(IndexDynamicChildFragment.this).resumeRequests();
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        GlideApp.with(IndexDynamicChildFragment.this).pauseRequests();
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });

        BackTopView backTopView = contentView.findViewById(R.id.backTopView);
        backTopView.setRecyclerView(recyclerView);
        // Scrolling back to the top reloads page 1 but, unlike pull-to-refresh, leaves the list's
        // load status as it was.
        backTopView.setOnBackTopListener(() -> {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            getDataFromServer();
        });
    }

    public void getDataFromServer() {
        // The query is built from the current state, for example uid "0", type "city" and page 2
        // give "&uid=0&type=city&page=2".
        String url = ApiUtils.getDynamicList("&uid=" + mUid + "&type=" + type + "&page=" + pageIndex);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            mStatusView.hide();
            // A true result from `showErrorCode` is treated as a failed load, the same as a
            // network error.
            if (!MySingleton.showErrorCode(getContext(), response)) {
                parseData(response);
            } else {
                // Rolling back lets the next load-more request the same page again. Page 1 never
                // drops below 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        }, error -> {
            if (pageIndex > 1) {
                pageIndex--;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        // Volley starts with a 5 s timeout, retries up to 3 times, and a multiplier of 1 doubles
        // the timeout on each retry (5, 10, 20, 40 s).
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void parseData(JSONObject response) {
        // The whole response maps onto `User`, which carries both `dynamic_list` and
        // `strike_up_price`.
        User mUser = JSON.parseObject(response.toString(), User.class);

        mChatUpPrice = mUser.getStrike_up_price();

        Status status = Status.STATUS_NORMAL;
        // Page 1 replaces the list, and any later page appends to it.
        if (pageIndex == 1) {
            mIndexDynamicAdapter.clear();
        }
        if (mUser.getDynamic_list() == null || mUser.getDynamic_list().size() == 0) {
            status = Status.STATUS_NO_MORE_DATA;
        } else {
            mIndexDynamicAdapter.addAll(mUser.getDynamic_list());
            // Only the first page can end paging early: 7 items on page 1 mean no more data. A
            // later page ends paging only when it comes back empty.
            if (pageIndex == 1 && mIndexDynamicAdapter.getItemCount() < 10) {
                status = Status.STATUS_NO_MORE_DATA;
            }
        }

        Status finalStatus = status;
        // Posted to the list's queue so status and spinner changes run after the adapter update.
        // The empty view is shown here only if no items remain.
        recyclerView.post(() -> {
            recyclerView.setStatus(finalStatus);
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
            if (mIndexDynamicAdapter.getItemCount() == 0) {
                mStatusView.showEmptyStatus();
            }
        });
    }

    //获取附近的动态
    private void getNearDynamic() {
        // A coordinate equal to "0" is treated as "no location yet"; only when both x and y differ
        // from "0" does the fetch go ahead at once.
        if (!TextUtils.equals("0", ApiUtils.x) && !TextUtils.equals("0", ApiUtils.y)) {
            getDataFromServer();
        } else {
            // Before Android M, permissions are granted at install, so location starts directly.
            // From M onward, both coarse and fine location must already be granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    MyApplication.locHelper.start(locCallBack);
                } else {
                    // Without an attached activity no request is made, so nothing loads for this
                    // call.
                    if (getActivity() != null)
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_LOCATE_DISTANCE);
                }
            } else {
                MyApplication.locHelper.start(locCallBack);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_LOCATE_DISTANCE:
                boolean grant = true;
                // A single denial fails the whole request. Empty result arrays, as from a
                // cancelled dialog, leave `grant` true and start location.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        grant = false;
                        break;
                    }
                }
                if (grant) {
                    MyApplication.locHelper.start(locCallBack);
                } else {
                    // When permission is denied, the list is still fetched, just without starting
                    // location.
                    getDataFromServer();
                }
                break;
        }
    }

    /**
     * Location success and failure both end in a normal fetch, so the "city" list always loads.
     */
    private LocHelper.LocCallBack locCallBack = new LocHelper.LocCallBack() {
        @Override
        public void locComplete() {
            getDataFromServer();
        }

        @Override
        public void locFailed() {
            getDataFromServer();
        }
    };


    /**
     * Always asks for page 1 with uid=0 regardless of `mUid`. It checks the "status" field itself
     * instead of using `showErrorCode`, and ignores parse exceptions.
     */
    public void refreshIfHasNew() {
        refreshLayout.setRefreshing(true);
        String url = ApiUtils.getDynamicList("&uid=0&type=" + type + "&page=1");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            refreshLayout.setRefreshing(false);
            try {
                if (response.has("status") && response.getString("status").equals("ok")) {
                    mStatusView.hide();
                    parseDataWhileRefreshNew(response);
                }
            } catch (Exception ex) {

            }

        }, error -> refreshLayout.setRefreshing(false));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void parseDataWhileRefreshNew(JSONObject response) {
        User mUser = JSON.parseObject(response.toString(), User.class);

        Status status = Status.STATUS_NORMAL;
        // An empty result leaves the current list and `pageIndex` as they are.
        if (mUser.getDynamic_list() == null || mUser.getDynamic_list().size() == 0) {
        } else {
            if (mIndexDynamicAdapter.getItemCount() > 0) {
                Dynamic oldFirst = mIndexDynamicAdapter.getItem(0);
                Dynamic newFirst = mUser.getDynamic_list().get(0);
                // Only the first item's id is compared: an old first id of 50 against a new 52
                // replaces the whole list with page 1 and scrolls to the top, while equal ids
                // change nothing.
                if (oldFirst.getId() != newFirst.getId()) {
                    pageIndex = 1;
                    mIndexDynamicAdapter.refresh(mUser.getDynamic_list());
                    if (mIndexDynamicAdapter.getItemCount() < 10) {
                        status = Status.STATUS_NO_MORE_DATA;
                    }
                    Status finalStatus = status;
                    recyclerView.post(() -> {
                        recyclerView.scrollToPosition(0);
                        recyclerView.setStatus(finalStatus);
                        refreshLayout.setRefreshing(false);
                        recyclerView.loadingComplete();
                    });
                }
            } else {
                // With an empty list the response is handled as an ordinary page using the current
                // `pageIndex`.
                parseData(response);
            }
        }
    }

}
