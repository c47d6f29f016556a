/*
 * Shows a paged list of message-box conversations from the server, with pull-to-refresh,
 * load-more, unread clearing and delete-all. loadData fetches page mPage. mRequestSeq drops stale
 * responses, mIsLoadData blocks overlapping load-more calls, and a failed later page rolls mPage
 * back so it can be retried. Each item's last-message text is rewritten before the list reaches
 * the adapter. updateMessage lets callers push a single conversation into the list by uid. The
 * menu actions call the server first and change local rows only after it succeeds.
 */
package com.tencent.qcloud.timchat.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.im.adapter.LKConversationAdapter;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.common.im.presenter.LKPotentialMathPresenter;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.helper.ConversationDataHelper;
import com.tencent.qcloud.timchat.model.MsgBox;
import com.tencent.qcloud.timchat.model.NoticeText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PotentialMatchActivity extends BaseActivity implements LKConversationAdapter.OnConversationItemClickListener {

    private LoadMoreRecyclerView mRecyclerView;
    private StatusView mStatusView;
    private SwipeRefreshLayout mRefreshLayout;
    private LKConversationAdapter mAdapter;
    /**
     * The 1-based page that the next loadData will request. Load-more increments it, and refresh
     * resets it to 1.
     */
    private int mPage = 1;
    /**
     * True from the start of loadData until the latest response or error handler finishes.
     * Load-more checks it, but refreshData does not.
     */
    private boolean mIsLoadData = false;
    /**
     * Sequence of the latest list request; responses of earlier requests are ignored.
     */
    private int mRequestSeq = 0;
    private TitleBarLayout mTitleBar;

    private LKPotentialMathPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_potential_match);
        // The presenter is created before the views and the first load, and it is stopped in
        // onDestroy.
        mPresenter = new LKPotentialMathPresenter(this);
        initViews();
        loadData();
    }

    private void initViews() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle(R.string.potential_matches);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.showRightMoreMenuIcon(true);
        mTitleBar.setRightMenuIcon(R.drawable.icon_gengduo_black);

        mStatusView = findViewById(R.id.status_view);
        mStatusView.showLoading();

        mRefreshLayout = findViewById(R.id.refresh_layout);
        OtherUtils.setupRefreshLayout(mRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this::refreshData);

        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LKConversationAdapter(this, R.layout.item_conversation, new ArrayList<>(), 2);
        mAdapter.setConversationItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {
            @Override
            public void onLoadMore() {
                // Skips load-more while a request is running, so a page number is not skipped
                // while the previous page is still loading.
                if (!mIsLoadData) {
                    mPage++;
                    loadData();
                }
            }
        });
    }

    private void loadData() {
        mIsLoadData = true;
        // Each call takes a new sequence number. For example, if page 3 is loading as seq 4 and a
        // pull-to-refresh starts seq 5, the page-3 response finds 4 != 5 and is dropped.
        final int seq = ++mRequestSeq;

        String url = ApiUtils.msgBoxList("&page=" + mPage);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (seq != mRequestSeq) {
                return;
            }
            mRefreshLayout.setRefreshing(false);
            mStatusView.hide();
            LoadMoreRecyclerView.Status status;
            if (!MySingleton.showErrorCode(PotentialMatchActivity.this, response)) {
                MsgBox msgBox = JSON.parseObject(response.optString("msg_box_list"), MsgBox.class);
                // A missing msg_box_list is treated as the end of the data. The empty state is
                // shown only on page 1 when no rows are displayed yet.
                if (msgBox == null) {
                    mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    mRecyclerView.loadingComplete();
                    if (mAdapter.getItemCount() == 0 && mPage == 1) {
                        mStatusView.showEmptyStatus();
                    }
                    mIsLoadData = false;
                    return;
                } else {
                    // Page 1 with no rows shows the empty state. An empty later page goes to the
                    // else branch below, where its size of 0 marks the end.
                    if (mPage == 1 && (msgBox.getList() == null || msgBox.getList().size() == 0)) {
                        mStatusView.showEmptyStatus();
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else {

                        List<LKChatMessage> list = msgBox.getList();
                        // Each item is serialized through Gson so its fields can be checked by
                        // name. Gson drops null fields by default, so "last_msg" is present only
                        // when getLast_msg() is non-null. A custom last message becomes formatted
                        // NoticeText, and any other becomes a summary. An item that fails JSON
                        // parsing keeps its content.
                        for (int i = 0; i < list.size(); i++) {
                            try {
                                JSONObject my_object = new JSONObject(new Gson().toJson(list.get(i)));
                                if (my_object.has("last_msg")) {
                                    if (my_object.getJSONObject("last_msg").has("custom")) {
                                        list.get(i).getLast_msg().setContent(new NoticeText(my_object.getJSONObject("last_msg").toString()).getFromateString());
                                        continue;
                                    } else {
                                        list.get(i).getLast_msg().setContent(LkMessageUtil.getMsgBoxLastMessageSummary(list.get(i)));
                                        continue;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The first argument is true only for page 1.
                        mAdapter.refresh(mPage == 1, msgBox.getList());
                        // A page with fewer than 10 rows is taken as the last. For example, 7 rows
                        // stop load-more, while exactly 10 allow one more request, which then
                        // returns an empty list and stops it.
                        if (msgBox.getList().size() < 10) {
                            status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                        } else {
                            status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                        }
                    }
                }
            } else {
                // On a server error code, page 1 shows the error state. A later page rolls mPage
                // back, so if page 3 fails, mPage returns to 2 and the next load-more requests
                // page 3 again.
                if (mPage == 1) {
                    mStatusView.showErrorStatus();
                } else {
                    mPage--;
                }
                // The status stays normal after a failure so that load-more can retry.
                status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
            }

            mRecyclerView.setStatus(status);
            mRecyclerView.loadingComplete();
            mIsLoadData = false;
        }, error -> {
            // Stale errors are ignored like stale responses, so they neither roll back mPage nor
            // clear mIsLoadData for the newer request.
            if (seq != mRequestSeq) {
                return;
            }
            if (mPage == 1) {
                mStatusView.showErrorStatus();
            } else {
                mPage--;
            }
            mRefreshLayout.setRefreshing(false);
            MySingleton.showVolleyError(PotentialMatchActivity.this, error);
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            mRecyclerView.loadingComplete();
            mIsLoadData = false;
        });
        MySingleton.getInstance().sendRequest(request);
    }

    /**
     * The new sequence number in loadData makes any later-page response still in flight be
     * ignored.
     */
    private void refreshData() {
        mPage = 1;
        loadData();
    }

    /**
     * Ignores null messages, messages with a nonzero recipient_save, and those
     * ConversationDataHelper holds in its random data. An existing row with the same uid is
     * replaced in place, and otherwise the message is added as the first row.
     */
    public void updateMessage(LKChatMessage message) {
        if (message == null || message.getRecipient_save() != 0 || ConversationDataHelper.getInstance().containInRandomData(message)) {
            return;
        }

        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getItem(i).getUid() == message.getUid()) {
                mAdapter.getData().set(i, message);
                mAdapter.notifyItemChanged(i);
                return;
            }
        }
        mAdapter.addFirstItem(message);
    }

    /**
     * The unread count is cleared locally before the chat opens, using the conversation's uid as a
     * string together with its nickname and avatar.
     */
    @Override
    public void onConversationClick(int position) {
        LKChatMessage conversation = mAdapter.getItem(position);
        conversation.setUnreads(0);
        mAdapter.notifyItemChanged(position);
        ChatActivity.navToChat(this, String.valueOf(conversation.getUid()), conversation.getNickname(), conversation.getAvatar());
    }

    @Override
    public void onBarRightMoreMenuClick() {
        BSheetDialog.Builder items = BSheetDialog.Builder(this);
        items.addItem(1, R.string.mark_as_read);
        items.addItem(2, R.string.delete_all);
        // The ids passed to addItem above select the action: 1 marks all as read, and 2 deletes
        // all.
        items.setOnItemClickListener(id -> {
            switch (id) {
                case 1:
                    markAsRead();
                    break;
                case 2:
                    clearChat();
                    break;
            }
        });
        items.build().show();
    }

    /**
     * Local rows are cleared only after the server accepts the delete-all request. On failure the
     * list is unchanged and the error is shown.
     */
    private void clearChat() {
        String url = ApiUtils.msgBoxDeleteAll();
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                if (mAdapter != null) {
                    mAdapter.clear();
                }
            }
        }, error -> {
            MySingleton.showVolleyError(this, error);
        });
        MySingleton.getInstance().sendRequest(request);
    }

    private void markAsRead() {
        String url = ApiUtils.msgBoxClearUnread();
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                updateReadState();
            }
        }, error -> {
            MySingleton.showVolleyError(this, error);
        });
        MySingleton.getInstance().sendRequest(request);
    }

    /**
     * Zeroes the unread count of every loaded row and redraws them all. Rows on pages not yet
     * loaded are covered by the server call in markAsRead.
     */
    private void updateReadState() {
        if (mAdapter == null) {
            return;
        }
        for (LKChatMessage conversation : mAdapter.getData()) {
            conversation.setUnreads(0);
        }
        mAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.stop();
    }
}
