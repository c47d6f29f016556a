/*
 * Lists followed users page by page in a pull-to-refresh list, and sends a PK invitation to a
 * chosen user. initView wires the LRecyclerView and a loading footer, then calls initData, which
 * builds a fav_list request from the current room state and mPage and fills the adapter in the
 * Volley callback. onRefresh and onLoadMore only set mPage before calling initData, and the
 * callbacks roll mPage back when a later page brings nothing or fails. invitePk sends the
 * invitation and closes a parent FriendPkDialog on success.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewUtils;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FavListData;
import com.pelvonor.chat.modules.room.adapter.FriendPkAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.FriendPkDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class FriendPkFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    private FriendPkAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * 1-based page index; page 1 is a reset that clears the rows, higher pages append to them.
     */
    private int mPage = 1;
    private LinearLayout ll_loading_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_friend_pk, inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();

        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_ranking_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FriendPkAdapter(getActivity(), this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // The library's default footer is removed and a custom loading footer added, which
        // initData shows only for pages after the first.
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        View footerLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = footerLayout.findViewById(R.id.ll_loading_view);
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        mLRecyclerViewAdapter.addFooterView(footerLayout);

        // Loads page 1 when the view is created; lazyLoad is empty, so this is the only initial
        // load.
        initData();
    }

    @Override
    protected void lazyLoad() {

    }

    public void initData() {
        if (mPage != 1) ll_loading_view.setVisibility(View.VISIBLE);
        // Example: page 2 in room 88, for an anchor in PK mode, gives
        // fav_count|fav_list&page=2&created_in=room&created_in_id=88&created_in_event=pk&created_in_action=live;
        // the PK check tests each helper for null before asking isPKMode.
        String com = "fav_count|fav_list&page=" + mPage + "&created_in=room&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId();
        if (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
            com += "&created_in_event=pk";
        }
        if (RoomController.getInstance().isAnchor()) {
            com += "&created_in_action=live";
        }
        // Coordinates go as a pair when either differs from "0"; x "0" with y "0" omits both, x
        // "12" with y "0" sends both.
        if (!TextUtils.equals("0", ApiUtils.x) || !TextUtils.equals("0", ApiUtils.y)) {
            com += ("&x=" + ApiUtils.x + "&y=" + ApiUtils.y);
        }
        String url = ApiUtils.getApiUserInfo(com);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    FavListData mRankingData = JSON.parseObject(object.toString(), FavListData.class);
                    // Rows are cleared when the response arrives, not when the refresh starts, so
                    // old rows stay visible until new data replaces them.
                    if (mPage == 1) {
                        mAdapter.clear();
                    }

                    if (mRankingData != null && mRankingData.getFav_list() != null && mRankingData.getFav_list().size() != 0) {//加载到数据
                        mAdapter.addAll(mRankingData.getFav_list());
                    } else if (mPage > 1) {    //加载不到数据 && 不在第一页
                        mPage--;
                    }
                    // The first argument says whether the adapter holds any rows; the retry
                    // listener reloads the current mPage.
                    showNewNoNetWorkView(mAdapter.getItemCount() > 0, "还没有关注其他主播哦～", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the footer and refresh indicator are reset even when parsing
                // threw.
                ll_loading_view.setVisibility(View.GONE);
                mLRecyclerView.refreshComplete();
                mLRecyclerViewAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed later page is rolled back the same way; a failed page 1 stays at 1.
                if (mPage != 1) mPage--;
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
                mLRecyclerView.refreshComplete();
                mLRecyclerViewAdapter.notifyDataSetChanged();
                ll_loading_view.setVisibility(View.GONE);
            }
        });
        // 5000 ms initial timeout with up to 3 retries for the list; invitePk uses 0 retries, so
        // the queue does not resend an invitation.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        mPage++;
        initData();
    }

    public void invitePk(String targetId) {
        if (TextUtils.isEmpty(targetId)) return;
        String url = ApiUtils.pkApply("&to_uid=" + targetId);

        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    // When MySingleton.showErrorCode returns true, the toast and the dialog
                    // dismissal are both skipped.
                    if (MySingleton.showErrorCode(getActivity(), object)) {
                        return;
                    }
                    ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.invitation_has_sent));
                    // Only when hosted inside FriendPkDialog is the dialog dismissed after the
                    // invitation is sent.
                    if (getParentFragment() instanceof FriendPkDialog) {
                        ((FriendPkDialog) getParentFragment()).dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
