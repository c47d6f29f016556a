package com.tencent.qcloud.timchat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.im.adapter.LKConversationAdapter;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKConversation;
import com.pelvonor.chat.common.im.presenter.LKConversationPresenter;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Msg_top_ann;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.IndexTabConversationFragment;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.helper.ConversationDataHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class ConversationFragment extends BaseFragment implements View.OnClickListener, ConversationView {

    private final String TAG = ConversationFragment.class.getSimpleName();
    public static final int REQUEST_CODE_NOTICE = 101;
    private static final int MESSAGE_WHAT_SHOW_NOTICE = 10;

    private LRecyclerView listView;
    private LKConversation conversationList = new LKConversation();
    private LKConversationAdapter adapter;
    private LKConversationPresenter presenter;

    private View view;
    private Msg_top_ann msg_top_ann;
    private User user;

    public ProgressBar mProgressBar;

    private int isFree = -1;

    private TextView mTvChatSquareDesc;

    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    private boolean mHasLoad = false;

    private int mNoticeIndex = 0;

    private LinearLayout mLl_recyclerview_anim;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private boolean mIsFirsLoadData = true;

    /**
     * The list is only built here when the repository reports it is loading data. Otherwise
     * loadFinish() builds it later.
     */
    public void loadData() {
        notifyDataSetChanged();
        getVisitorData();

        if (ChatRepository.getInstance().isLoadingData()) {
            initView();
            updateUnread();
        }
        mHasLoad = true;
        mIsFirstIn = false;

    }

    /**
     * Does nothing until onCreateView has created the adapter. Sorting always happens before the
     * refresh.
     */
    private void notifyDataSetChanged() {
        if (adapter != null) {
            sortData();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Order: entries with can_sort false come first, then entries with a non-zero sort value, then
     * the rest by last_time, newest first. E.g. last_time 300 sorts above 200 when neither flag
     * nor sort decides.
     */
    private void sortData() {
        Collections.sort(conversationList.getChat_list().getList(), new Comparator<LKChatMessage>() {
            @Override
            public int compare(LKChatMessage o1, LKChatMessage o2) {
                if (o1.isCan_sort() == false && o2.isCan_sort() == true) {
                    return -1;
                }
                if (o2.isCan_sort() == false && o1.isCan_sort() == true) {
                    return 1;
                }
                if (o1.getSort() != 0 && o2.getSort() == 0) {
                    return -1;
                }
                if (o2.getSort() != 0 && o1.getSort() == 0) {
                    return 1;
                }
                // Arguments are swapped on purpose so that the larger last_time comes first.
                return Long.compare(o2.getLast_time(), o1.getLast_time());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the setup below runs only once per
        // fragment instance.
        if (view == null) {
            PreferenceManager.getInstance().setAnnClosed(false);
            view = inflater.inflate(R.layout.fragment_conversation, container, false);
            listView = view.findViewById(R.id.list);

            // Guarantees a non-null list before the adapter is built. Later code dereferences
            // getChat_list() without checking.
            if (conversationList.getChat_list() == null) {
                LKConversation.ChatListBean chatListBean = new LKConversation.ChatListBean();
                chatListBean.setList(new ArrayList<LKChatMessage>());
                conversationList.setChat_list(chatListBean);
            }
            mProgressBar = view.findViewById(R.id.progress_bar);
            // The adapter holds this same list instance, so every add, remove or sort below
            // changes what it shows without copying.
            adapter = new LKConversationAdapter(getActivity(), R.layout.item_conversation, conversationList.getChat_list().getList());
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            listView.setLayoutManager(llm);
            // Change animations are off so that frequent notifyItemChanged calls redraw rows
            // without a cross-fade flicker.
            SimpleItemAnimator animator = (SimpleItemAnimator) listView.getItemAnimator();
            animator.setSupportsChangeAnimations(false);
            animator.setChangeDuration(0);
            listView.setHasFixedSize(true);

            mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);

            listView.setAdapter(mLRecyclerViewAdapter);
            mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // With a banner, row 0 is not a conversation. getRealChatItemPosition maps the
                    // other rows to list indexes.
                    if (position == 0 && adapter.hasBanner()) {
                        return;
                    }
                    enterChatActivity(adapter.getRealChatItemPosition(position));
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    // As for a tap: the banner row opens no menu, the other rows map to list indexes.
                    if (position < 0 || position == 0 && adapter.hasBanner()) return;
                    menuItemSelected(adapter.getRealChatItemPosition(position));
                }
            });
            listView.setPullRefreshEnabled(false);

            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Loading the next page only starts when scrolling has stopped and the list
                    // cannot scroll further down.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // 停止滚动
                        if (!listView.canScrollVertically(1)) {
                            //已经拉到底部了
                            getMoreChatMessage();
                        }
                    }
                }


                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            View recyclerview_anim = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
            mLl_recyclerview_anim = recyclerview_anim.findViewById(R.id.ll_loading_view);
            mLRecyclerViewAdapter.addFooterView(recyclerview_anim);


        }
        // A new presenter is created on every view creation, matching presenter.stop() in
        // onDestroyView.
        presenter = new LKConversationPresenter(this);
        return view;
    }

    /**
     * Forwarded only when this fragment is nested in IndexTabConversationFragment.
     */
    @Override
    public void updateNoticeUnreadCount() {
        if (getParentFragment() != null && getParentFragment() instanceof IndexTabConversationFragment) {
            ((IndexTabConversationFragment) getParentFragment()).updateNoticeUnreadCount();
        }
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mHasLoad)
            return;
        mIsFirstIn = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    boolean mIsFirstIn = true;

    public void initView() {
        if (conversationList != null && conversationList.getChat_list() != null && conversationList.getChat_list().getList() != null) {
            initMessageView();
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * At most 500 stored conversations are loaded. An empty result keeps the current list instead
     * of clearing it.
     */
    private void initMessageView() {
        List<LKChatMessage> messageList = ChatRepository.getInstance().getChatMesageListByOrder(500);
        if (!messageList.isEmpty()) {
            conversationList.getChat_list().getList().clear();
            conversationList.getChat_list().getList().addAll(messageList);
        }

        List<LKChatMessage> removeList = new ArrayList<>();
        // Random conversations already in the list are not added twice. They are handed back to
        // the helper for removal.
        for (LKChatMessage mqtt_messages : ConversationDataHelper.getInstance().getRandomConversationList()) {
            if (!conversationList.getChat_list().getList().contains(mqtt_messages)) {
                conversationList.getChat_list().getList().add(mqtt_messages);
            } else {
                removeList.add(mqtt_messages);
            }
        }
        ConversationDataHelper.getInstance().removeHasContainInList(removeList);
        adapter.refreshBanners(ConversationDataHelper.getInstance().getAdLists());
        notifyDataSetChanged();


    }

    /**
     * Messages with recipient_save 0 that are not random conversations never enter the list. They
     * only raise the message-box unread count, unless to_uid equals uid.
     */
    @Override
    public void updateMessage(LKChatMessage mqtt_message) {
        if (mqtt_message == null) return;
        if (mqtt_message.getRecipient_save() == 0 && !ConversationDataHelper.getInstance().containInRandomData(mqtt_message)) {
            if (TextUtils.isEmpty(mqtt_message.getTo_uid()) || !String.valueOf(mqtt_message.getTo_uid()).equals(String.valueOf(mqtt_message.getUid()))) {
                adapter.updateMsgBoxUnReadCount();
                int offLineCount = adapter.getMsgBoxUnReadCount();
                PreferenceManager.getInstance().setMsgBoxUnreadCount(offLineCount);
            }
            return;
        }
        // Conversations are matched by uid, so each uid has at most one row in the list.
        for (LKChatMessage it : conversationList.getChat_list().getList()) {
            if (it.getUid() == mqtt_message.getUid()) {
                updateNewMessage(mqtt_message, it);
                return;
            }
        }
        addNewMessage(mqtt_message);
    }

    /**
     * Expects result as {uid, field, value}. Any other field name only triggers the row refresh. A
     * non-numeric uid makes parseLong throw NumberFormatException.
     */
    @Override
    public void updateMessageInfo(String[] result) {
        if (result != null && result.length > 2) {
            for (int i = 0; i < conversationList.getChat_list().getList().size(); i++) {
                if (conversationList.getChat_list().getList().get(i).getUid() == Long.parseLong(result[0])) {
                    if (result[1].equals("avator")) {
                        conversationList.getChat_list().getList().get(i).setAvatar(result[2]);
                    } else if (result[1].equals("nickname")) {
                        conversationList.getChat_list().getList().get(i).setNickname(result[2]);
                    } else if (result[1].equals("unread")) {
                        conversationList.getChat_list().getList().get(i).setUnreads(0);
                        updateUnread();
                    } else if (result[1].equals("remove")) {
                        conversationList.getChat_list().getList().get(i).setLast_time(0);
                        conversationList.getChat_list().getList().get(i).getLast_msg().setContent("");
                        conversationList.getChat_list().getList().get(i).setUnreads(0);
                        updateUnread();
                    } else if (result[1].equals("draft")) {
                        if (!StringUtil.isEmpty(result[2])) {
                            conversationList.getChat_list().getList().get(i).getLast_msg().setDraft(result[2]);
                        } else {
                            conversationList.getChat_list().getList().get(i).getLast_msg().setDraft(null);
                            conversationList.getChat_list().getList().get(i).getLast_msg().setContent(ChatRepository.getInstance().getChatMessageLastMessage(Long.parseLong(result[0])));
                        }
                    }

                    // When a banner is shown it takes adapter row 0, so list index i is drawn at
                    // row i+1. The last index falls back to i.
                    if (adapter.hasBanner()) {
                        if (i + 1 < adapter.getItemCount()) {
                            adapter.notifyItemChanged(i + 1);
                        } else {
                            adapter.notifyItemChanged(i);
                        }
                    } else {
                        adapter.notifyItemChanged(i);
                    }
                    return;
                }
            }
        }
    }

    private void addNewMessage(LKChatMessage mqtt_message) {
        if (null == mqtt_message) return;

        // Non-sortable entries always take index 0. Sortable ones are inserted before the first
        // entry whose sort is 0.
        if (!mqtt_message.isCan_sort()) {
            conversationList.getChat_list().getList().add(0, mqtt_message);
            notifyDataSetChanged();
        } else {
            int position = 0;
            for (LKChatMessage messageBean : conversationList.getChat_list().getList()) {
                if (messageBean.getSort() == 0) {
                    break;
                }
                position = position + 1;
            }
            conversationList.getChat_list().getList().add(position, mqtt_message);
            notifyDataSetChanged();
        }
    }

    /**
     * An update older than the stored entry is dropped. An equal updated_at still copies the
     * fields, but the save callback then skips the reorder.
     */
    private void updateNewMessage(LKChatMessage mqtt_message, final LKChatMessage it) {
        if (mqtt_message.getUpdated_at() < it.getUpdated_at()) {
            return;
        }
        final long updated_at_old = it.getUpdated_at();
        // With recipient_save 0 the incoming message counts as one more unread. Otherwise the
        // sender's unread total replaces the local count.
        if (mqtt_message.getRecipient_save() == 0) {
            it.setUnreads(it.getUnreads() + 1);
        } else {
            it.setUnreads(mqtt_message.getUnreads());
        }
        it.setLast_msg(mqtt_message.getLast_msg());
        it.setLast_time(mqtt_message.getLast_time());
        it.setUpdated_at(mqtt_message.getUpdated_at());

        // The list is reordered only after the row is persisted, so the list order and the stored
        // row agree.
        ChatRepository.getInstance().updateChatMessageById(it, -1, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {

                if (it.getUpdated_at() <= updated_at_old) {
                    return;
                }

                // The entry is taken out of its old slot before being reinserted, so it never
                // appears twice.
                for (int i = 0; i < conversationList.getChat_list().getList().size(); i++) {
                    if (it.getUid() == conversationList.getChat_list().getList().get(i).getUid()) {
                        conversationList.getChat_list().getList().remove(i);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
                if (conversationList.getChat_list().getList().size() == 0) {
                    conversationList.getChat_list().getList().add(it);
                    notifyDataSetChanged();
                    return;
                }
                // Entries with sort > 0 go to the top. A sortable one lands below a leading
                // non-sortable entry, at index 1.
                if (it.getSort() > 0) {
                    if (it.isCan_sort()) {
                        if (conversationList.getChat_list().getList().size() > 0) {
                            if (conversationList.getChat_list().getList().get(0).isCan_sort()) {
                                conversationList.getChat_list().getList().add(0, it);
                                notifyDataSetChanged();
                            } else {
                                conversationList.getChat_list().getList().add(1, it);
                                notifyDataSetChanged();
                            }
                        }
                    } else {
                        conversationList.getChat_list().getList().add(0, it);
                        notifyDataSetChanged();
                    }
                } else {
                    // Entries with sort 0 go in front of the first existing sort-0 entry, which is
                    // where the newest unpinned conversation belongs. If there is none, they are
                    // appended.
                    for (int i = 0; i < conversationList.getChat_list().getList().size(); i++) {
                        if (conversationList.getChat_list().getList().get(i).getSort() == 0) {
                            conversationList.getChat_list().getList().add(i, it);
                            notifyDataSetChanged();
                            return;
                        }
                    }
                    conversationList.getChat_list().getList().add(it);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void savFail() {

            }
        });


    }

    /**
     * Clearing happens only after the user confirms in the dialog.
     */
    private void clearAllConversation() {
        PopConfirmView.getInstance().setText(getContext().getString(R.string.clear_confirm)).setTitle(getContext().getString(R.string.tip)).setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == conversationList) return;
                presenter.removeALLMessage(getActivity());
            }
        }).show(getContext());
    }

    /**
     * An empty list returns without touching storage. The conversation row and its messages are
     * deleted by two independent calls, and each success refreshes the view.
     */
    @Override
    public void removeMessage(final long uid) {
        if (conversationList.getChat_list() == null || conversationList.getChat_list().getList().size() == 0)
            return;
        ChatRepository.getInstance().delChatMessageById(uid, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                for (LKChatMessage messageItem : conversationList.getChat_list().getList()) {
                    if (messageItem.getUid() == uid) {
                        conversationList.getChat_list().getList().remove(messageItem);
                        break;
                    }
                }
                updateUnread();
                notifyDataSetChanged();
                ToastUtils.getInstance().showToast(getString(R.string.succeed));
            }

            @Override
            public void savFail() {
                ToastUtils.getInstance().showToast(getString(R.string.fail));
                Log.e(TAG, "  removeMessage delChatMessageById savFail");
            }
        });

        ChatRepository.getInstance().delMessage(uid, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                updateUnread();
                notifyDataSetChanged();
            }

            @Override
            public void savFail() {
                ToastUtils.getInstance().showToast(getString(R.string.fail));
                Log.e(TAG, "  removeMessage delMessage savFail");
            }
        });
    }

    /**
     * The in-memory list is cleared only after the conversation rows are deleted. A failure to
     * delete the messages is only logged.
     */
    @Override
    public void removeALLMessage() {
        if (conversationList.getChat_list().getList().size() == 0) return;
        ChatRepository.getInstance().delAllChatMessage(new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                conversationList.getChat_list().getList().clear();
                updateUnread();
                notifyDataSetChanged();
                ToastUtils.getInstance().showToast(getString(R.string.succeed));
            }

            @Override
            public void savFail() {
                ToastUtils.getInstance().showToast(getString(R.string.fail));
                Log.e(TAG, "  removeALLMessage delAllChatMessage savFail");
            }
        });

        ChatRepository.getInstance().delAllMessage(new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {

            }

            @Override
            public void savFail() {
                Log.e(TAG, "  removeALLMessage delAllMessage savFail");
            }
        });
    }

    /**
     * The unread badge is updated only when the host activity is MainActivity.
     */
    private void updateUnread() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMsgUnread(hasUnreadMessage());
        }
    }

    /**
     * The total is the sum of unreads over the stored conversations with unread messages, not over
     * the in-memory list.
     */
    private int hasUnreadMessage() {
        int unread = 0;
        for (LKChatMessage messageItem : conversationList.getChat_list().getList()) {

        }
        List<com.pelvonor.chat.db.models.LKChatMessage> messages = ChatRepository.getInstance().getChatMesageListByUnread();
        if (messages != null) {
            for (com.pelvonor.chat.db.models.LKChatMessage messageItem : messages) {
                unread = unread + messageItem.getUnreads();
            }
        }
        return unread;

    }


    /**
     * Only conversation_type 0 opens a chat screen. Other types ignore the tap.
     */
    private void enterChatActivity(int position) {
        if (conversationList.getChat_list().getList() == null || conversationList.getChat_list().getList().size() == 0)
            return;
        LKChatMessage message = conversationList.getChat_list().getList().get(position);
        if (message.getConversation_type() == 0) {
            ChatActivity.navToChat(getActivity(), String.valueOf(message.getUid()), message.getNickname(), message.getAvatar());
        }
    }

    /**
     * Only sortable conversations offer the delete menu. The entry is deleted in storage and from
     * the random-conversation data.
     */
    private void menuItemSelected(int position) {
        if (conversationList.getChat_list().getList() == null || conversationList.getChat_list().getList().size() == 0)
            return;

        final LKChatMessage lkChatMessage = conversationList.getChat_list().getList().get(position);

        if (lkChatMessage.isCan_sort()) {

            PopMenuView popMenuView = PopMenuView.getInstance();

            popMenuView.addMenu(getActivity().getString(R.string.conversation_del), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (presenter != null) {
                                presenter.removeMessage(getActivity(), lkChatMessage.getUid());
                                ConversationDataHelper.getInstance().deleteRandomDate(lkChatMessage);
                            }
                        }
                    });

            popMenuView.show(getActivity());
        }
    }

    //滑到底部时分页加载更多会话
    private void getMoreChatMessage() {
        // Pagination starts from the updated_at of the last shown entry and fetches up to 500
        // older conversations.
        if (conversationList.getChat_list() == null || conversationList.getChat_list().getList() == null || conversationList.getChat_list().getList().size() == 0)
            return;

        List<LKChatMessage> messageBeans = conversationList.getChat_list().getList();
        List<LKChatMessage> messageBeanList = ChatRepository.getInstance().getChatListByTimeOrder(messageBeans.get(messageBeans.size() - 1).getUpdated_at(), 500);

        if (messageBeanList.isEmpty() || messageBeanList.size() == 0) {
            return;
        }
        int oldCount = conversationList.getChat_list().getList().size();
        mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        for (LKChatMessage mqtt_message : messageBeanList) {
            // Duplicates are skipped by contains(), so a page overlapping the current list adds
            // nothing.
            if (!conversationList.getChat_list().getList().contains(mqtt_message)) {
                conversationList.getChat_list().getList().add(mqtt_message);
            }
        }

        // The adapter and unread badge are refreshed only if at least one new conversation was
        // added.
        if (oldCount != conversationList.getChat_list().getList().size()) {
            notifyDataSetChanged();
            updateUnread();
        }
        mLl_recyclerview_anim.setVisibility(View.GONE);

    }


    public void loadFinish() {
        initView();
        updateUnread();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.stop();
    }

    //房间
    private void room() {
        // Entering a room is refused while SpeedDatingState is non-zero, and also without the
        // permission to speak.
        if (MyApplication.SpeedDatingState != SpeedDatingConstants.STATE_IDLE) {
            ToastUtils.getInstance().showToast(((MainActivity) getActivity()), ((MainActivity) getActivity()).getResources().getString(R.string.out_room_ann));
            return;
        }
        //判断是否上麦拥有的权限
        if (RoomController.checkPushVoicePermissions(((MainActivity) getActivity()))) {
            RoomController.getInstance().startVoiceRoom(getActivity());
        }
    }

    /**
     * The loading popup is hidden on both success and error. Parse failures are caught and only
     * printed.
     */
    public void getVisitorData() {
        String url = ApiUtils.getApiUserInfo("view_new|background|vip_data|auth_video|avatar|coins|money|nickname|gender|age|is_auth");

        JsonObjectRequest getRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(getActivity());
                    user = JSON.parseObject(response.toString(), User.class);
                    UserHelper.getInstance().refreshUserInfo();

                    // The visitor count is passed on only when both view_new and its count are
                    // present.
                    if (user.getView_new() != null && user.getView_new().getCount() != null) {
                        setVisitor(user.getView_new().getCount());
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getActivity());
            }
        });

        MySingleton.getInstance().sendRequest(getRequest);
    }

    public void setVisitor(String visitor) {
        try {
            TextUtils.equals("0", visitor);
        } catch (Exception e) {

        }
    }

    private void synchronizateConversationVisitorCount() {
        ((MainActivity) this.getActivity()).clearTonchengVisitorCount();
    }

}
