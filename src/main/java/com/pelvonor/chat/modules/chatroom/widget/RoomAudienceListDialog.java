/*
 * Shows a full-screen, paged list of a room's online members and sends a seat invitation for the
 * member tapped. The room id and seat come from the fragment arguments in onCreate. onStart resets
 * to page 1, and requestData fetches pages through the shared Volley queue; pull-to-refresh and
 * load-more change the shared page counter before calling it again. Each response refreshes the
 * adapter and sets the list's load-more status. A tap on a member dismisses the dialog and hands
 * the member to doInvite, which checks it against the current user, the room id and the occupied
 * seats before inviting.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.adapter.HiLiveRoomOnLineUserAdapter;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.HiLiveSudokuSeatView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;

public class RoomAudienceListDialog extends DialogFragment {

    /**
     * Room whose members are listed; doInvite also compares member ids against it.
     */
    private long roomId;
    /**
     * Next page to request, counted from 1; load-more raises it before the request, and a failed
     * request steps it back when it is above 1, so the same page is asked for again.
     */
    private int page = 1;
    private LoadMoreRecyclerView recyclerView;
    private HiLiveRoomOnLineUserAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private View viewEmpty;
    /**
     * Seat index passed to inviteMicBySeat for whoever is tapped.
     */
    private int seat;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both roomId and seat keep their default of 0.
        if (getArguments() != null) {
            roomId = getArguments().getLong("room_id");
            seat = getArguments().getInt("seat");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_room_hilive_online, container, false);
        // initView must run before the first requestData in onStart, because the response handlers
        // use refreshLayout, viewEmpty, recyclerView and adapter.
        initView(view);
        return view;
    }

    private void initView(View view) {
        View viewStatus = view.findViewById(R.id.view_status_bar);
        ViewGroup.LayoutParams params1 = viewStatus.getLayoutParams();
        // Sizes the placeholder to the status bar height so the content starts below the
        // transparent status bar set up in onCreateDialog.
        params1.height = OtherUtils.getStatusBarHeight(MyApplication.applicationContext);

        viewEmpty = view.findViewById(R.id.ll_empty);

        view.findViewById(R.id.iv_top_back).setOnClickListener((v -> dismiss()));
        refreshLayout = view.findViewById(R.id.refresh_view);
        // Pull-to-refresh restarts at page 1, so the response is handled as a first page,
        // including the empty-view check.
        refreshLayout.setOnRefreshListener(() -> {
            page = 1;
            requestData();
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHintTextColor(0xccffffff);
        adapter = new HiLiveRoomOnLineUserAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Load-more advances the page before requesting; both error paths undo this increment.
        recyclerView.setOnLoaMoreListener(() -> {
            page++;
            requestData();
        });

        adapter.setOnOnLineMemberClickListener((member -> {
            doInvite(getActivity(), member);
        }));

    }

    private void requestData() {
        // Captures the page at send time so the response is handled by the page it was for, even
        // if page changes while the request is in flight.
        final int requestPage = page;
        String url = ApiUtils.getApiRoomUserList("?room_id=" + roomId + "&page=" + requestPage);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // A parse failure, or a null member list reaching getData, throws into the catch
                // below, which stops the indicators without touching the adapter.
                ChatRoomMemberList memberList = JSON.parseObject(response.optString("data"), ChatRoomMemberList.class);
                refreshLayout.setRefreshing(false);
                viewEmpty.setVisibility(View.GONE);
                LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                ArrayList<ChatRoomMemberList.ChatRoomMember> members = memberList.getData();
                // On page 1 the first returned member is dropped before display; a first page of
                // exactly one member therefore leaves the list empty and shows the empty view.
                if (members.size() > 0 && requestPage == 1) members.remove(0);
                // The adapter is told whether this response is for page 1; only page 1 results can
                // show the empty view below.
                adapter.refresh(requestPage == 1, members);
                if (requestPage == 1) {
                    if (adapter.getItemCount() == 0) {
                        viewEmpty.setVisibility(View.VISIBLE);
                    }
                }

                // The status is decided by the adapter's total count, and an empty page ends
                // loading. With 7 items shown there is no more data. With 8 or more, loading stays
                // enabled.
                if (adapter.getItemCount() == 0) {
                    status = LoadMoreRecyclerView.Status.STATUS_NONE;
                } else if (adapter.getItemCount() < 8 || members.isEmpty()) {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
                recyclerView.setStatus(status);
                recyclerView.loadingComplete();
            } catch (Exception e) {
                e.printStackTrace();
                refreshLayout.setRefreshing(false);
                // Steps back the load-more increment so the next scroll retries the failed page;
                // the status returns to normal so loading stays possible.
                if (page > 1) {
                    page--;
                }
                recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                recyclerView.loadingComplete();
            }
        }, error -> {
            error.printStackTrace();
            refreshLayout.setRefreshing(false);
            if (page > 1) {
                page--;
            }
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            recyclerView.loadingComplete();
        });
        // 5000 ms initial timeout and up to 3 retries with Volley's default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void doInvite(Context context, ChatRoomMemberList.ChatRoomMember member) {
        try {
            // The dialog closes before any check, and the toasts below use the context the caller
            // passed in.
            dismiss();
            // Walks the room controller chain to the seat view; any exception here or below is
            // caught and printed, so no toast and no invitation follow.
            HiLiveSudokuSeatView sudokuSeatView = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getHiliveSeats();

            // The member id is cast to int before it is compared with the current user id, while
            // the room id check uses the full long value; either match refuses the invitation.
            if (((int) member.getId()) == PreferenceManager.getInstance().getUserId() || member.getId() == roomId) {
                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.room_speek_up_to_speek_cannot), Toast.LENGTH_LONG).show();
            } else {
                // A member already on any seat gets the busy toast instead of an invitation.
                if (sudokuSeatView.isUserOnSeat(member.getId())) {
                    ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.to_busy), Toast.LENGTH_LONG).show();
                } else {
                    ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.invitation_has_sent), Toast.LENGTH_LONG).show();
                    // Sends the invitation for the seat from the arguments; the toast above is
                    // shown before this call.
                    RoomController.getInstance().getBaseRoomHelper().inviteMicBySeat(member.getId(), seat);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);

        Window window = dialog.getWindow();
        if (window != null) {
            // Lets the window draw behind a transparent status bar and a translucent navigation
            // bar, which the status-bar placeholder in initView makes room for.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            // Bottom gravity with match-parent width and height makes the dialog fill the screen,
            // using the custom window animation.
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start of the dialog reloads the list from the first page.
        page = 1;
        requestData();
    }
}
