/*
 * Lists room users who can be invited to a given seat: either online members, fetched page by
 * page, or room admins, fetched as one unpaged list. newInstance packs the list type, room id and
 * seat into the arguments, and onCreate reads them back. initView wires refresh, retry and
 * load-more to loadData. loadData sends a Volley request through the shared singleton; buildData
 * parses the reply with fastjson, and setData feeds the adapter and sets the paging status. mPage
 * is shared by all of these steps. A tap on a row reaches onInviteToTalk, which checks the user,
 * sends the seat invitation and notifies the listener.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.room.adapter.InviteToTalkAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InviteToTalkFragment extends BaseFragment implements InviteToTalkAdapter.OnInviteToTalkUserListener {

    /**
     * Stays "online" unless the arguments name another type; any value other than TYPE_ONLINE
     * takes the admin branch in loadData and buildData.
     */
    private String mType = TYPE_ONLINE;
    public static final String TYPE_ONLINE = "online";
    public static final String TYPE_ADMIN = "admin";
    /**
     * 1-based page of the online list; refresh resets it to 1, load-more raises it, and a failed
     * load lowers it again.
     */
    private int mPage = 1;
    private View mContentView;
    private SwipeRefreshLayout mRefreshView;
    private StatusView mStatusView;
    private LoadMoreRecyclerView mRecyclerView;
    private InviteToTalkAdapter mAdapter;
    private OnSendInvitationListener mListener;
    private String mRoomId;
    /**
     * Seat the invitation targets; 0 makes onInviteToTalk do nothing.
     */
    private int mSeat;


    public interface OnSendInvitationListener {
        void onSendInvitationSuc();
    }

    /**
     * Use this factory so onCreate finds the type, room id and seat under the keys it reads.
     */
    public static InviteToTalkFragment newInstance(String type, String roomId, int seat) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("room_id", roomId);
        args.putInt("seat", seat);
        InviteToTalkFragment fragment = new InviteToTalkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSendInvitationListener(OnSendInvitationListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString("type");
            mRoomId = getArguments().getString("room_id");
            mSeat = getArguments().getInt("seat");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a second onCreateView returns the same view and initView
        // runs only once.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_invite_to_talk, container, false);
            initView();
        }
        return mContentView;
    }

    private void initView() {
        mStatusView = mContentView.findViewById(R.id.status_view);
        mStatusView.showLoading();
        // Tapping the error or empty status shows loading again and restarts from page 1.
        mStatusView.setOnStatusViewClickListener(() -> {
            mStatusView.showLoading();
            refresh();
        });
        mRefreshView = mContentView.findViewById(R.id.refresh_view);
        mRefreshView.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        mRefreshView.setOnRefreshListener(this::refresh);
        mRecyclerView = mContentView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new InviteToTalkAdapter(getContext(), this);
        mRecyclerView.setAdapter(mAdapter);
        // Load-more raises the page before loading; if the load fails, the error handler lowers it
        // again.
        mRecyclerView.setOnLoaMoreListener(() -> {
            mPage++;
            loadData();
        });
        // The first fetch starts as soon as the views are wired, while the status view still shows
        // loading.
        loadData();
    }

    private void loadData() {
        String url;
        // Only the online list carries a page number; the admin request ignores mPage.
        if (TYPE_ONLINE.equals(mType)) {
            url = ApiUtils.getApiRoomUserList("&id=" + mRoomId + "&page=" + mPage);
        } else {
            url = ApiUtils.getApiUserInfo("room_admin&id=" + mRoomId);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mRefreshView.setRefreshing(false);
                mStatusView.hide();
                buildData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRefreshView.setRefreshing(false);
                mStatusView.hide();
                error.printStackTrace();
                // Undoes the load-more increment, so the next scroll asks for the same page again.
                // For example, page 3 fails, mPage goes back to 2, and the next scroll asks for 3
                // again.
                if (mPage > 1) {
                    mPage--;
                }
                // An empty list shows the full error status with paging off; rows already shown
                // stay, and paging goes back to normal so the user can retry.
                if (mAdapter.getItemCount() == 0) {
                    mStatusView.showErrorStatus();
                    mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                } else {
                    mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                }
            }
        });
        MySingleton.getInstance().sendRequest(jsonObjectRequest);
    }

    private void buildData(JSONObject response) {
        List<User> data;
        if (TYPE_ONLINE.equals(mType)) {
            // A reply without the expected key is treated as an empty batch rather than an error.
            if (response.has("data")) {
                data = JSON.parseArray(response.optString("data"), User.class);
                // On the first online page the first returned row is dropped; later pages keep
                // every row.
                if (mPage == 1 && data.size() > 0) {
                    data.remove(0);
                }
            } else {
                data = new ArrayList<>();
            }
        } else {
            if (response.has("room_admin")) {
                data = JSON.parseArray(response.optString("room_admin"), User.class);
            } else {
                data = new ArrayList<>();
            }
        }
        setData(data);
    }

    private void setData(List<User> data) {
        // The first argument is true only when the batch belongs to page 1, as it does after a
        // refresh.
        mAdapter.refresh(mPage == 1, data);
        if (mAdapter.getItemCount() == 0) {
            mStatusView.showEmptyStatus();
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
        } else {
            // A batch of fewer than 8 rows is taken as the last page: 5 rows stop paging, 8 rows
            // leave it open. The unpaged admin list is always its own last page.
            if (data.size() < 8 || !TYPE_ONLINE.equals(mType)) {
                mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
            } else {
                mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            }
        }
        // Ends the load-more spinner after every successful batch, including empty ones.
        mRecyclerView.loadingComplete();
    }

    private void refresh() {
        // Any refresh starts the online list over from its first page.
        mPage = 1;
        loadData();
    }

    @Override
    public void onInviteToTalk(User user) {
        // 防止 mSeat 为0 , 邀请指定座位
        if (mSeat == 0) return;
        // Rejects the current user and a user whose uid, as a string, equals the room id.
        if (user.getUid() == PreferenceManager.getInstance().getUserId() || String.valueOf(user.getUid()).equals(mRoomId)) {
            ToastUtils.getInstance().showToast(getContext(), getString(R.string.room_speek_up_to_speek_cannot));
            return;
        }
        // A user already seated gets the busy toast; otherwise the invitation goes to mSeat
        // through the room helper. Voice and party rooms read seat state from different widgets.
        if(isVoiceRoom()){
            if (RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().isUserOnSeat(user.getUid())) {
                ToastUtils.getInstance().showToast(getContext(), getString(R.string.to_busy));
            } else {
                ToastUtils.getInstance().showToast(getContext(), getString(R.string.invitation_has_sent));
                RoomController.getInstance().getBaseRoomHelper().inviteMicBySeat(user.getUid(), mSeat);
            }
        }else if (isPartyRoom()){
            if( RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getHiliveSeats().isUserOnSeat(user.getUid())){
                ToastUtils.getInstance().showToast(getContext(), getString(R.string.to_busy));
            }else{
                ToastUtils.getInstance().showToast(getContext(), getString(R.string.invitation_has_sent));
                RoomController.getInstance().getBaseRoomHelper().inviteMicBySeat(user.getUid(), mSeat);
            }
        }
        // The listener runs once the room-type checks are done; the self and room-id cases return
        // before reaching it.
        if (mListener != null) {
            mListener.onSendInvitationSuc();
        }
    }

    private boolean isVoiceRoom() {
        return RoomController.getInstance().isVoice();
    }

    private boolean isPartyRoom() {
        return RoomController.getInstance().isParty();
    }
}
