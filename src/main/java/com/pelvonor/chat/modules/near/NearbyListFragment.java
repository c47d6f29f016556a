/*
 * Shows one tab of a paged list of nearby or featured users, picking its server endpoint and query
 * type from the tab's name. The tab is loaded lazily through innerLazyLoad, which sets the type on
 * the fragment and the adapter before the first request. For the "distance" tab, location may be
 * started first, after a permission request if needed; every outcome of that path, including
 * failure or denial, still ends in a first load. Pull-to-refresh and load-more share mPageIndex:
 * refresh resets it to 1 and load-more increments it. Clicks come back from NearbyListAdapter
 * through the OnNearbyListClickListener callbacks.
 */
package com.pelvonor.chat.modules.near;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.near.adapter.NearbyListAdapter;
import com.pelvonor.chat.modules.near.model.NearbyListResponse;
import com.pelvonor.chat.modules.near.model.NearbyModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.videoauth.AuthVideoPlayActivity;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;

import java.util.List;
import java.util.Objects;

public class NearbyListFragment extends BaseFragment implements NearbyListAdapter.OnNearbyListClickListener {

    private static final int PERMISSION_REQUEST_CODE_LOCATE_DISTANCE = 119;
    private View mContentView;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreRecyclerView mRecyclerView;
    private NearbyListAdapter mAdapter;
    private int mPageIndex = 1;
    private String mType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view re-creation; when it is reused, it is first
        // detached from its old parent, because a view that still has a parent cannot be added to
        // a new container.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_nearby_list, container, false);
            setupView();
        } else {
            ViewGroup mViewGroup = (ViewGroup) mContentView.getParent();
            if (mViewGroup != null) {
                mViewGroup.removeView(mContentView);
            }
        }
        return mContentView;
    }

    private void setupView() {
        mRefreshLayout = mContentView.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // Refresh always restarts at page 1, so its response replaces the adapter's data rather
        // than appending to it.
        mRefreshLayout.setOnRefreshListener(() -> {
            mPageIndex = 1;
            getDataFromServer();
        });
        mRecyclerView = mContentView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The page is incremented before the request; the error handler decrements it again, so a
        // later load-more asks for the same page.
        mRecyclerView.setOnLoaMoreListener(() -> {
            mPageIndex++;
            getDataFromServer();
        });
        mAdapter = new NearbyListAdapter(getContext(), this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getDataFromServer() {
        // The "hot" tab reads the dating_list endpoint and the dating_list field of the response;
        // every other type uses "near". The type is also sent as the type query parameter.
        String tempUrl = "hot".equals(mType) ? "dating_list" : "near";
        // The page is captured here so that the callbacks can compare it with mPageIndex, which
        // may have moved on by the time the response arrives.
        final int requestPage = mPageIndex;
        String mUrl = ApiUtils.getApiUserInfo(tempUrl + "&page=" + mPageIndex + "&type=" + mType);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(mUrl, null, jsonObject -> {
            // A load-more whose page is no longer the current one (it finished after a refresh)
            // is dropped.
            if (requestPage > 1 && requestPage != mPageIndex) {
                return;
            }
            // The body is parsed only when showErrorCode returns false. The spinner and the
            // load-more footer are cleared either way.
            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                NearbyListResponse mNearbyListResponse = JSONUtil.fromJSON(jsonObject, NearbyListResponse.class);
                List<NearbyModel> mList;
                if ("hot".equals(mType)) {
                    mList = mNearbyListResponse.getDating_list();
                } else {
                    mList = mNearbyListResponse.getNear();
                }
                if (mList != null) {
                    // A request for page 1 clears the adapter and replaces its rows; any later
                    // page is appended.
                    mAdapter.refresh(requestPage == 1, mList);
                }

                if (mList == null || mList.size() == 0) {
                    mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else {
                    // A page with fewer than 10 rows is taken as the last one. For example, 7 rows
                    // stops further load-more, while exactly 10 keeps it enabled.
                    if (mList.size() < 10) {
                        mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    } else {
                        mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    }
                }
            }
            mRefreshLayout.setRefreshing(false);
            mRecyclerView.loadingComplete();
        }, volleyError -> {
            // A failure for a page that is no longer current is ignored, so it cannot undo a newer
            // page change.
            if (requestPage != mPageIndex) {
                return;
            }
            mPageIndex--;
            // The value is clamped because a failed refresh would otherwise drop the page from 1
            // to 0.
            if (mPageIndex < 1) {
                mPageIndex = 1;
            }
            mRefreshLayout.setRefreshing(false);
            mRecyclerView.loadingComplete();
        });
        // Volley waits 5000 ms per attempt, makes up to 3 retries, and uses a backoff multiplier
        // of 1.0, so the timeout does not grow between attempts.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(mJsonObjectRequest);
    }

    @Override
    protected void innerLazyLoad() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The tab model's name becomes mType. It selects the endpoint here and the row layout
            // in the adapter.
            MenuConfigModel.Children mMenuTabModel = (MenuConfigModel.Children) bundle.getSerializable("tab");
            doLoad(mMenuTabModel.getName());
        }
    }

    private void doLoad(String name) {
        mType = name;
        // The type must reach the adapter before any data arrives, because onBindViewHolder
        // branches on it.
        mAdapter.setType(mType);
        if (android.text.TextUtils.equals("distance",mType)){
            distanceType();
        }else {
            loadDataInFirst();
        }
    }

    private void loadDataInFirst() {
        // The work is posted to the view's queue, so the spinner is shown and the request is sent
        // after the current layout pass.
        mRecyclerView.post(() -> {
            mRefreshLayout.setRefreshing(true);
            getDataFromServer();
        });
    }

    private void distanceType(){
        // Location is started only when ApiUtils.x or ApiUtils.y equals "0"; otherwise the list
        // loads at once.
        if (TextUtils.equals("0",ApiUtils.x)||TextUtils.equals("0",ApiUtils.y)){
            // Runtime permission checks apply only from API 23 onward; older versions start
            // location directly.
            if (Build.VERSION.SDK_INT >= 23) {
                if (PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    //权限通过的处理
                    MyApplication.locHelper.start(locCallBack);
                } else {
                    // When the fragment has no activity, no permission request is made, and
                    // nothing is loaded on this path.
                    if (getActivity() != null) {
                            //进行申请
                            requestPermissions(
                                    new String[]{
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION},
                                    PERMISSION_REQUEST_CODE_LOCATE_DISTANCE);
                    }
                }
            } else {
                //6.0以下开始定位操作
                MyApplication.locHelper.start(locCallBack);
            }
        }else {
            loadDataInFirst();
        }
    }

    /**
     * Both location outcomes trigger the first load, so the list appears even when location fails.
     */
    private LocHelper.LocCallBack locCallBack = new LocHelper.LocCallBack() {
        @Override
        public void locComplete() {
            loadDataInFirst();
        }

        @Override
        public void locFailed() {
            loadDataInFirst();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_LOCATE_DISTANCE:
                // Any denied permission falls back to loading without location. An empty result
                // array leaves the flag true, so location is started in that case.
                boolean allperssion = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        allperssion = false;
                        break;
                    }
                }
                if (allperssion) {
                    //权限通过的处理
                    MyApplication.locHelper.start(locCallBack);
                } else {
                    loadDataInFirst();
                }
                break;
        }
    }

    @Override
    public void onNearbyItemClick(NearbyModel model) {
        // A user whose in_room is non-empty and not "0" opens that voice room. The covers are set
        // on RoomController before the room is started. Everyone else opens the profile page.
        if (model.in_room != null && !model.in_room.isEmpty() && !"0".equals(model.in_room)) {
            //语音房
            RoomController.getInstance().setRoom_cover(model.room_cover);
            RoomController.getInstance().setRoom_enter_cover(model.room_enter_cover);
            RoomController.getInstance().startVoiceRoom(getContext(), model.in_room);
        } else {
            // The uid is parsed with Integer.parseInt, which throws NumberFormatException when the
            // uid is not numeric. The result is delivered to the host activity under request code
            // 1, not to this fragment.
            Objects.requireNonNull(getActivity()).startActivityForResult(new Intent(getActivity(), HomepageActivity.class).putExtra("uid", Integer.parseInt(model.uid)).putExtra("avatar", model.avatar).putExtra("nickname", model.nickname), 1);
        }
    }

    @Override
    public void onNearbyAvatarClick(NearbyModel model) {
        // An avatar click always opens the profile page, even for a user who is in a room.
        Objects.requireNonNull(getActivity()).startActivityForResult(new Intent(getActivity(), HomepageActivity.class).putExtra("uid", Integer.parseInt(model.uid)).putExtra("avatar", model.avatar).putExtra("nickname", model.nickname), 1);
    }

    @Override
    public void onNearbyAuthVideoClick(NearbyModel model) {
        // The model's numeric id is passed as a string along with the auth video file name.
        AuthVideoPlayActivity.play(getContext(), String.valueOf(model.id), model.auth_video_filename);
    }
}
