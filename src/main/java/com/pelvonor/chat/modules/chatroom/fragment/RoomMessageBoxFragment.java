/*
 * Shows the room message box as a paged, pull-to-refresh list of conversations, with menu actions
 * to mark everything read or delete everything. refreshData resets to page 1, and each load-more
 * scroll advances mPage before loadData runs. loadData's handlers set the status view and the
 * list's load-more state from the result. A failed page after the first rolls mPage back so the
 * next scroll asks for the same page again. Mark-read and delete-all change the local list only
 * after the server reports success. Tapping a conversation clears its unread count and opens the
 * chat screen.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.im.adapter.LKConversationAdapter;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.model.MsgBox;
import com.tencent.qcloud.timchat.ui.RoomChatActivity;

import java.util.ArrayList;

public class RoomMessageBoxFragment extends BaseFragment implements View.OnClickListener,
        LKConversationAdapter.OnConversationItemClickListener {

    /**
     * Cached root view; the fragment's view is inflated and wired once, even when onCreateView
     * runs again.
     */
    private View mContentView;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreRecyclerView mRecyclerView;
    private LKConversationAdapter mAdapter;
    private Context mContext;
    private StatusView mStatusView;
    /**
     * 1-based page number shared by loadData, refreshData and the load-more listener.
     */
    private int mPage = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    /**
     * Reusing mContentView avoids running initView twice, which would rebuild the adapter and lose
     * loaded rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.room_messagebox_fragment, container, false);
            initView();
        }
        return mContentView;
    }

    private void initView() {
        mContentView.findViewById(R.id.iv_more).setOnClickListener(this);
        mContentView.findViewById(R.id.ll_title_container).setOnClickListener(this);
        mContentView.findViewById(R.id.cl_mb_root).setOnClickListener(this);
        mContentView.findViewById(R.id.iv_back_titlebar).setOnClickListener(this);

        mStatusView = (StatusView) mContentView.findViewById(R.id.status_view);
        // Loading stays visible until the first loadData response or error hides it or shows the
        // empty or error state.
        mStatusView.showLoading();

        mRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.refresh_layout);
        OtherUtils.setupRefreshLayout(mRefreshLayout);
        mRefreshLayout.setOnRefreshListener(() -> {
            refreshData();
        });

        mRecyclerView = (LoadMoreRecyclerView) mContentView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with an empty list that loadData fills.
        mAdapter = new LKConversationAdapter(getContext(), R.layout.item_conversation, new ArrayList<LKChatMessage>(), 2);
        mAdapter.setConversationItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request, and the failure paths in loadData undo
                // it.
                mPage++;
                loadData();
            }
        });
    }

    /**
     * Requests page mPage. A null msg_box_list ends paging. An empty first page shows the empty
     * state. Otherwise rows replace the list on page 1 and are appended after that. A page of
     * fewer than 10 rows means no more data.
     */
    private void loadData() {
        String url = ApiUtils.msgBoxList("&page=" + mPage);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            mRefreshLayout.setRefreshing(false);
            mStatusView.hide();
            if (!MySingleton.showErrorCode(mContext, response)) {
                MsgBox msgBox = JSON.parseObject(response.optString("msg_box_list"), MsgBox.class);
                if (msgBox == null) {
                    // loadingComplete is called here as well because the return skips the call at
                    // the end of the handler.
                    mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    mRecyclerView.loadingComplete();
                    // Only an empty list on the first page counts as empty, so an empty later page
                    // keeps the loaded rows on screen.
                    if (mAdapter.getItemCount() == 0 && mPage == 1) {
                        mStatusView.showEmptyStatus();
                    }
                    return;
                }
                LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                if (mPage == 1 && (msgBox.getList() == null || msgBox.getList().size() == 0)) {
                    mStatusView.showEmptyStatus();
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                } else if (msgBox.getList() == null) {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                } else {
                    // Page 1 replaces the contents and later pages append; e.g. page 2 with 7 rows
                    // appends them and sets no-more-data because 7 < 10.
                    mAdapter.refresh(mPage == 1, msgBox.getList());
                    status = msgBox.getList().size() < 10 ?
                            LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL;
                }
                mRecyclerView.setStatus(status);
            } else {
                if (mPage == 1) {
                    mStatusView.showErrorStatus();
                } else {
                    // The page is rolled back so the next load-more asks for the same page; e.g. a
                    // failed page 3 leaves mPage at 2.
                    mPage--;
                }
                mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            }
            mRecyclerView.loadingComplete();
        }, error -> {
            if (mPage == 1) {
                mStatusView.showErrorStatus();
            } else {
                mPage--;
            }
            mRefreshLayout.setRefreshing(false);
            MySingleton.showVolleyError(mContext, error);

            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            mRecyclerView.loadingComplete();
        });
        MySingleton.getInstance().sendRequest(jsonObjectRequest);
    }

    /**
     * Also used by the pull-to-refresh listener; page 1 results replace the whole list.
     */
    public void refreshData() {
        mPage = 1;
        loadData();
    }

    @Override
    public void onClick(View v) {
        // ll_title_container also uses this listener, but no case handles it, so a click there
        // does nothing.
        switch (v.getId()) {
            case R.id.iv_more:
                onMoreClick();
                break;
            case R.id.cl_mb_root:
            // A tap on the root area outside the content and the back button both close the box.
            case R.id.iv_back_titlebar:
                close();
                break;

        }
    }

    private void onMoreClick() {
        // Item ids 1 and 2 set up here are the same ids matched in the click handler below.
        BSheetDialog.Builder builder = BSheetDialog.Builder(mContext);
        builder.addItem(1, R.string.mark_as_read);
        builder.addItem(2, R.string.delete_all);
        builder.setOnItemClickListener(id -> {
            switch (id) {
                case 1:
                    markAsRead();
                    break;
                case 2:
                    clearChat();
                    break;
            }
        });
        builder.build().show();
    }

    /**
     * Hides the box through the top activity. In a room it goes through the voice or live
     * presenter's activity, chosen by RoomController; in an AVChatActivity it goes directly. With
     * any other top activity, or no presenter, nothing happens.
     */
    private void close() {
        Context topAct = MyApplication.getInstance().getTopAct();
        if (topAct != null) {
            if (topAct instanceof BaseRoomActivity) {
                ARoomPresenter baseRoomPresenter;
                if (RoomController.getInstance().isVoice()) {
                    baseRoomPresenter = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter();
                } else {
                    baseRoomPresenter = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter();
                }
                if (baseRoomPresenter != null) {
                    ((BaseRoomActivity) baseRoomPresenter.getActivity()).hideRoomMessageBoxView();
                }
            } else if (topAct instanceof AVChatActivity) {
                ((AVChatActivity) topAct).hideMessageBoxView();
            }
        }
    }

    private void markAsRead() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.msgBoxClearUnread(), null, response -> {
            if (!MySingleton.showErrorCode(mContext, response)) {
                // Local unread counts are cleared only after the server accepts the request, so a
                // failure leaves the badges as they were.
                updateReadState();
            }
        }, error -> {
            MySingleton.showVolleyError(mContext, error);
        });
        MySingleton.getInstance().sendRequest(request);
    }

    private void updateReadState() {
        if (mAdapter == null)
            return;

        // Every loaded row is zeroed and the list is redrawn once, rather than item by item.
        for (LKChatMessage message : mAdapter.getData()) {
            message.setUnreads(0);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void clearChat() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.msgBoxDeleteAll(), null, response -> {
            if (!MySingleton.showErrorCode(mContext, response)) {
                if (mAdapter != null) {
                    // The rows are cleared only on success; mPage is left as it is, so the next
                    // refresh starts again from page 1.
                    mAdapter.clear();
                }
            }
        }, error -> {
            MySingleton.showVolleyError(mContext, error);
        });
        MySingleton.getInstance().sendRequest(request);
    }

    @Override
    public void onConversationClick(int position) {
        // The unread count is cleared locally at once, with no server call, and only this row is
        // redrawn.
        LKChatMessage chatMessage = mAdapter.getItem(position);
        chatMessage.setUnreads(0);
        mAdapter.notifyItemChanged(position);

        Intent intent = new Intent(getContext(), RoomChatActivity.class);
        // The uid is sent as a string under "identify", together with the nickname and avatar for
        // the chat screen.
        intent.putExtra("identify", String.valueOf(chatMessage.getUid()));
        intent.putExtra("nickname", chatMessage.getNickname());
        intent.putExtra("avatar", chatMessage.getAvatar());
        startActivity(intent);

    }
}
