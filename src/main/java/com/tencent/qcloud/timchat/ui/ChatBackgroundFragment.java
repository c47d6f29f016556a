/*
 * Lists the server's preset backgrounds in a three-column grid, with pull-to-refresh and paged
 * load-more. initView chooses the list from the host ChatBackgroundActivity's getType, so the
 * fragment only works inside that activity. page is shared by refresh, load-more and the response
 * callbacks. Refresh resets it to 1, load-more raises it before the request, and a failed page
 * lowers it again so the same page is asked for next time. Private-chat pages are parsed as
 * ChatBackgroundList and room pages as RoomBackgroundList, and both fill the same adapter.
 */
package com.tencent.qcloud.timchat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ChatBackgroundList;
import com.pelvonor.chat.model.RoomBackgroundList;
import com.pelvonor.chat.utils.ApiUtils;
import com.tencent.qcloud.timchat.adapters.ChatBackgroundAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatBackgroundFragment extends BaseLoadingStatusFragment {

    /**
     * One-based index sent as the page query parameter; the code never lowers it below 1.
     */
    private int page = 1;

    private ChatBackgroundAdapter mAdapter;
    /**
     * Also decides which of the two request methods initData calls.
     */
    private String mRequireUrl;

    private final static String SELECT_CHAT_TYPE_PRIVAT_REQUIRE_URL = "default_chat_background_list";
    private final static String SELECT_CHAT_TYPE_SPEEK_REQUIRE_URL = "default_room_background_list";
    /**
     * Same text as the speek key, so party rooms request the voice-room list through
     * initDataSpeekChat.
     */
    private final static String SELECT_CHAT_TYPE_SPEEK_PARTY_URL="default_room_background_list";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnLoaMoreListener(() -> onLoadMore());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        //取消item动画
        if (mItemAnimator != null) {
            mItemAnimator.setSupportsChangeAnimations(false);
        }
        mLRecyclerView.setHasFixedSize(true);
        mAdapter = new ChatBackgroundAdapter(getActivity());
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
        mLRecyclerView.setAdapter(mAdapter);

        // getType returns the activity's mUpdateUrl; the cast requires the host to be
        // ChatBackgroundActivity.
        if (((ChatBackgroundActivity) getActivity()).getType().equals(ChatBackgroundActivity.SELECT_CHAT_TYPE_PRIVATE_URL)) {
            mRequireUrl = SELECT_CHAT_TYPE_PRIVAT_REQUIRE_URL;
        } else if (((ChatBackgroundActivity) getActivity()).getType().equals(ChatBackgroundActivity.SELECT_CHAT_TYPE_SPEEK_URL)) {
            mRequireUrl = SELECT_CHAT_TYPE_SPEEK_REQUIRE_URL;
        } else if (((ChatBackgroundActivity) getActivity()).getType().equals(ChatBackgroundActivity.SELECT_CHAT_TYPE_PARTY_URL)){
            mRequireUrl = SELECT_CHAT_TYPE_SPEEK_PARTY_URL;
        }
        else {
            //如果什么来源都不是的话，默认是私聊房间的背景
            mRequireUrl = SELECT_CHAT_TYPE_PRIVAT_REQUIRE_URL;
        }

        // First load; on a fresh fragment page is 1, so the response clears the adapter before
        // adding.
        initData();
    }

    private void onLoadMore() {
        // Raised before the request; the callbacks lower it if the page fails, for example 3 back
        // to 2.
        page++;
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recyclerview_fragment;
    }

    @Override
    protected void onRefresh() {
        // Back to the first page, so the response replaces the list instead of appending.
        page = 1;
        initData();
    }

    protected void initData() {
        // initView always sets one of these two strings, because the party key equals the speek
        // key.
        if (mRequireUrl.equals(SELECT_CHAT_TYPE_PRIVAT_REQUIRE_URL)) {
            initDataPrivateChat();
        } else if (mRequireUrl.equals(SELECT_CHAT_TYPE_SPEEK_REQUIRE_URL)) {
            initDataSpeekChat();
        }
    }


    private void initDataPrivateChat() {
        // Returns if initView has not yet created the adapter.
        if(mAdapter==null){
            return;
        }
        // The full-page loading view appears only while nothing is listed; later pages rely on the
        // list footer.
        if (mAdapter.getItemCount() == 0)
            showLoading();
        String url = ApiUtils.getApiUserInfo(mRequireUrl + "&page=" + page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // Page 1 replaces the list; later pages append to it.
                if (page == 1) {
                    mAdapter.clear();
                }
                mRefreshLayout.setRefreshing(false);
                hideStatusView();
                // Holds only this page's items, so the end-of-list check counts this page rather
                // than the adapter total.
                List userLists = new ArrayList<>();
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    ChatBackgroundList backgroundList = JSON.parseObject(response.toString(), ChatBackgroundList.class);
                    mAdapter.addAll(backgroundList.getDefault_chat_background_list());
                    userLists.addAll(backgroundList.getDefault_chat_background_list());
                } else {
                    // A server error code on a later page steps page back so the next load-more
                    // asks for the same page.
                    if (page > 1) {
                        page = page - 1;
                    }
                }
                mLRecyclerView.loadingComplete();
                LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                // An empty page or one with fewer than 10 items marks the end; for example, 7
                // items stop load-more and 10 keep it open.
                if (userLists.size() == 0) {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                } else if (userLists.size() < 10) {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
                // An empty adapter shows the empty view and replaces the footer status with
                // STATUS_NONE.
                if (mAdapter.getItemCount() == 0) {
                    showEmpty();
                    status = LoadMoreRecyclerView.Status.STATUS_NONE;
                }
                mLRecyclerView.setStatus(status);
            } catch (Exception e) {
                // An exception while parsing or updating counts as a failed page: page steps back,
                // the footer returns to normal, and the error is full-page only when nothing is
                // listed.
                if (page > 1) {
                    page = page - 1;
                }
                mLRecyclerView.loadingComplete();
                mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                mRefreshLayout.setRefreshing(false);
                showError(mAdapter.getItemCount() == 0, null);
                e.printStackTrace();
            }
        }, error -> {
            mRefreshLayout.setRefreshing(false);
            mLRecyclerView.loadingComplete();
            // page never drops below 1, so this != 1 test acts like the > 1 test in the response
            // path.
            if (page != 1) {
                page = page - 1;
            }
            mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            // The Volley error description goes to showError; the first argument picks the
            // full-page error only when the list is empty.
            showError(mAdapter.getItemCount() == 0, MySingleton.getVolleyErrorDesc(error));
        });
        // Same policy as the activity: 3 retries, with the timeout doubling from 5000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Follows the same flow as initDataPrivateChat but parses RoomBackgroundList; it serves both
     * voice and party rooms.
     */
    private void initDataSpeekChat() {
        if(mAdapter==null){
            return;
        }

        if (mAdapter.getItemCount() == 0)
            showLoading();
        String url = ApiUtils.getApiUserInfo(mRequireUrl + "&page=" + page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (page == 1) {
                    mAdapter.clear();
                }
                mRefreshLayout.setRefreshing(false);
                hideStatusView();
                List userLists = new ArrayList<>();
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    RoomBackgroundList roomBackgroundList = JSON.parseObject(response.toString(), RoomBackgroundList.class);
                    mAdapter.addAll(roomBackgroundList.getDefault_room_background_list());
                    userLists.addAll(roomBackgroundList.getDefault_room_background_list());

                } else {
                    if (page > 1) {
                        page = page - 1;
                    }
                }
                mLRecyclerView.loadingComplete();
                LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                if (userLists.size() == 0) {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                } else if (userLists.size() < 10) {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
                if (mAdapter.getItemCount() == 0) {
                    showEmpty();
                    status = LoadMoreRecyclerView.Status.STATUS_NONE;
                }
                mLRecyclerView.setStatus(status);
            } catch (Exception e) {
                if (page > 1) {
                    page = page - 1;
                }
                mLRecyclerView.loadingComplete();
                mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                mRefreshLayout.setRefreshing(false);
                showError(mAdapter.getItemCount() == 0, null);
                e.printStackTrace();
            }
        }, error -> {
            mRefreshLayout.setRefreshing(false);
            mLRecyclerView.loadingComplete();
            if (page != 1) {
                page = page - 1;
            }
            mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            showError(mAdapter.getItemCount() == 0, MySingleton.getVolleyErrorDesc(error));
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


}
