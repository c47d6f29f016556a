package com.pelvonor.chat.modules.speeddating.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKCustomShareDatingMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.resembleliveroom.adapter.AVChatPrivateLetterAdapter;
import com.pelvonor.chat.modules.contact.ContactActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class SpeedDatingPushPrivateLetterFragment extends BaseFragment implements Observer, View.OnClickListener {
    private LRecyclerView listView;
    private AVChatPrivateLetterAdapter avChatPrivateLetterAdapter;
    private View view;
    private TextView titleView1, titleView2;

    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private Activity activity;
    private Context context;
    private LinearLayout mLl_recyclerview_anim;
    private String hostId;

    private List<LKChatMessage> conversationList = new ArrayList<>();
    private View contentLayout;
    private TextView contactButton;
    private TextView ignoreUnReadButton;

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private int pageIndex = 1;
    private List<ListModel.ListBean> datas = new ArrayList<>();
    private FavListAdapter adapter;
    private ImageView conversation_loading_image;
    private RelativeLayout conversation_loading_layout;
    private String nickname, avatar;

    private View.OnClickListener avatarClickListener = (v) -> {
        FavListAdapter.ListViewHolder holder = (FavListAdapter.ListViewHolder) v.getTag();
        // The uid must be an int-formatted string; the result comes back under request code 1.
        getActivity().startActivityForResult(new Intent(getActivity(), HomepageActivity.class).putExtra("uid", Integer.parseInt(holder.data.uid)), 1);
    };
    private View.OnClickListener btnClickListener = (v) -> {
        FavListAdapter.ListViewHolder holder = (FavListAdapter.ListViewHolder) v.getTag();
        share(holder.data.uid, holder.position);
    };


    /**
     * Both onAttach overloads are kept; context and activity are stored separately for later
     * callbacks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated, so the list setup runs only once.
        // initView and initFavRecyclerView still run every time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_speed_dating_push_private_letter, container, false);

            listView = view.findViewById(R.id.room_message_list);
            conversation_loading_layout = view.findViewById(R.id.conversation_loading_layout);
            conversation_loading_image = view.findViewById(R.id.conversation_loading_image);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            listView.setLayoutManager(layoutManager);
            listView.setPullRefreshEnabled(false);
            listView.setHasFixedSize(true);
            avChatPrivateLetterAdapter = new AVChatPrivateLetterAdapter(context, conversationList);
            lRecyclerViewAdapter = new LRecyclerViewAdapter(avChatPrivateLetterAdapter);
            listView.setAdapter(lRecyclerViewAdapter);
            // The library's default footer is replaced by the loading footer from addBootView.
            RecyclerViewUtils.removeFooterView(listView);
            avChatPrivateLetterAdapter.setOnItemClickListener(new AVChatPrivateLetterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    enterChatActivity(position);
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            });
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // More rows load only when scrolling stops and the list cannot scroll further
                    // down.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!listView.canScrollVertically(1)) {
                            getMoreChatMessage();
                        }
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            addBootView();

        }

        // Paired with deleteObserver in onDestroyView.
        LKChatMessageEvent.getInstance().addObserver(this);
        initView();
        initFavRecyclerView();
        // When the chat store is ready, the list is filled now. Otherwise a spinner shows until
        // loadFinish is called.
        if (ChatRepository.getInstance().isLoadingData()) {
            initConversation();
            setUnReadNum(hasNowUnreadMessage());
            conversation_loading_layout.setVisibility(View.GONE);

        } else {
            conversation_loading_layout.setVisibility(View.VISIBLE);
            conversation_loading_image.setImageDrawable(getResources().getDrawable(R.drawable.loading_img_anim));
            ((AnimationDrawable) conversation_loading_image.getDrawable()).start();
        }
        updateStyle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the favourites list reloads from page 1.
        if (!hidden) {
            updateStyle();
            pageIndex = 1;
            getDataFromServer();
        }
    }

    public void setData(String uid, String nickname, String avatar) {
        this.hostId = uid;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    private void updateStyle() {
        contentLayout.setBackgroundResource(R.drawable.room_private_message_dialog_bg);
        titleView1.setTextColor(0xff333333);
        contactButton.setTextColor(0xff999999);
        ignoreUnReadButton.setTextColor(0xff999999);
        avChatPrivateLetterAdapter.notifyDataSetChanged();
    }

    private void initConversation() {
        getConversation();
    }

    private void initView() {
        titleView1 = view.findViewById(R.id.title_1);
        titleView1.setOnClickListener(this);
        contentLayout = view.findViewById(R.id.contentLayout);
        contactButton = view.findViewById(R.id.contactLayout);
        ignoreUnReadButton = view.findViewById(R.id.ignore_unread);

        view.findViewById(R.id.root).setOnClickListener(this);
        contactButton.setOnClickListener(this);
        ignoreUnReadButton.setOnClickListener(this);

        titleView2 = view.findViewById(R.id.title_2);
        titleView2.setOnClickListener(this);
    }

    private void initFavRecyclerView() {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout.setColorSchemeColors(0xFFFF4D81,
                0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            getDataFromServer();
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FavListAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.setOnLoaMoreListener(() -> {
            pageIndex++;
            getDataFromServer();
        });
    }

    private void addBootView() {
        View bootView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mLl_recyclerview_anim = bootView.findViewById(R.id.ll_loading_view);
        lRecyclerViewAdapter.addFooterView(bootView);
    }

    /**
     * 聊天数据库存储
     */

    private void getConversation() {
        // hostId comes from setData and must be a numeric string, since it is parsed as both int
        // and long below.
        if (hostId == null) {
            ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.no_network_tips));
            return;
        }

        // Reads at most 500 conversations for this host.
        List<LKChatMessage> resultList = ChatRepository.getInstance().getChatMesageListByOrderFromUid(Integer.parseInt(hostId), 500);
        conversationList.clear();
        if (!resultList.isEmpty()) {
            conversationList.addAll(resultList);
            // The host's conversation is put at index 0, built from its stored record when one
            // exists.
            com.pelvonor.chat.db.models.LKChatMessage lkChatMessage = ChatRepository.getInstance().queryChatMessage(Long.parseLong(hostId));
            LKChatMessage chatMessage = new LKChatMessage();
            if (lkChatMessage != null) {
                chatMessage.setUid(lkChatMessage.getUid());
                chatMessage.setAvatar(lkChatMessage.getAvatar());
                chatMessage.setUnreads(lkChatMessage.getUnreads());
                chatMessage.setLast_msg(new LKChatMessage.LastMsgBean());
                chatMessage.getLast_msg().setContent(lkChatMessage.getLast_msg());
                chatMessage.getLast_msg().setDraft(lkChatMessage.getDraft());
                chatMessage.setLast_time(lkChatMessage.getLast_time());
                chatMessage.setUnreads(lkChatMessage.getUnreads());
                chatMessage.setSort(lkChatMessage.getSort());
                chatMessage.setCan_sort(lkChatMessage.isCan_sort());
                chatMessage.setChat_type(lkChatMessage.getChat_type());
                chatMessage.setNickname(lkChatMessage.getNickname());
                conversationList.add(0, chatMessage);
            } else if (Long.parseLong(hostId) != PreferenceManager.getInstance().getUserId()/*判断 不是自己*/) {
                chatMessage.setAvatar(avatar);
                chatMessage.setNickname(nickname);
                chatMessage.setUid(Long.parseLong(hostId));
                chatMessage.setUnreads(0);
                chatMessage.setLast_msg(new LKChatMessage.LastMsgBean());
                chatMessage.getLast_msg().setContent("");
                chatMessage.setLast_time(System.currentTimeMillis());
                chatMessage.setUnreads(0);
                chatMessage.setSort(0);
                chatMessage.setCan_sort(true);
                chatMessage.setChat_type("user");
                conversationList.add(0, chatMessage);
            }
        } else { //聊天数据库存储
            LKChatMessage chatMessage = new LKChatMessage();
            chatMessage.setAvatar(avatar);
            chatMessage.setNickname(nickname);
            chatMessage.setUid(Long.parseLong(hostId));
            chatMessage.setUnreads(0);
            chatMessage.setLast_msg(new LKChatMessage.LastMsgBean());
            chatMessage.getLast_msg().setContent("");
            chatMessage.setLast_time(System.currentTimeMillis());
            chatMessage.setUnreads(0);
            chatMessage.setSort(0);
            chatMessage.setCan_sort(true);
            chatMessage.setChat_type("user");
            conversationList.add(0, chatMessage);
        }
        refresh();
    }

    /**
     * 更新消息
     *
     * @param mqtt_message 消息
     */
    private void updateMessage(final LKChatMessage mqtt_message) {
        // A uid of 0 is ignored.
        if (mqtt_message == null || mqtt_message.getUid() == 0)
            return;
        if (hostId == null) {
            ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.no_network_tips));
            return;
        }
        boolean isHave = false;//判断列表是否存在此人

        for (LKChatMessage lkChatMessage : conversationList) {
            if (lkChatMessage.getUid() == mqtt_message.getUid()) {
                isHave = true;
                updateNewMessage(mqtt_message, lkChatMessage);
                refresh();
                break;
            }
        }
        // Unknown senders are inserted; known ones are updated and may be reordered once the save
        // completes.
        if (!isHave) {
            addNewMessage(mqtt_message);
        }
    }

    /**
     * 更新会话信息
     *
     * @param data 0 userId,1 remove/draft/avator/nickname/unread,2 value
     */
    private void updateMessageInfo(String[] data) {
        // Expects {uid, action, value}. Arrays with fewer than three entries are ignored, even for
        // actions that don't use the value.
        if (data == null || data.length <= 2) {
            return;
        }

        // Only the first row with a matching uid is changed.
        for (int i = 0; i < conversationList.size(); i++) {
            if (conversationList.get(i).getUid() == Long.parseLong(data[0])) {
                switch (data[1]) {
                    case "draft":
                        if (!StringUtil.isEmpty(data[2])) {
                            conversationList.get(i).getLast_msg().setDraft(data[2]);
                        } else {
                            conversationList.get(i).getLast_msg().setDraft(null);

                            // Clearing a draft restores the last stored message as the preview
                            // text.
                            conversationList.get(i).getLast_msg().setContent(ChatRepository.getInstance().getChatMessageLastMessage(Long.parseLong(data[0])));
                        }
                        break;
                    // Keeps the row but blanks its time, preview and unread count.
                    case "remove":
                        conversationList.get(i).setLast_time(0);
                        conversationList.get(i).getLast_msg().setContent("");
                        conversationList.get(i).setUnreads(0);

                        setUnReadNum(hasNowUnreadMessage());
                        break;
                    case "unread":
                        conversationList.get(i).setUnreads(0);
                        setUnReadNum(hasNowUnreadMessage());
                        break;
                    case "avator":
                        conversationList.get(i).setAvatar(data[2]);
                        break;
                    case "nickname":
                        conversationList.get(i).setNickname(data[2]);
                        break;
                }
                avChatPrivateLetterAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void update(Observable o, Object data) {
        if (o instanceof LKChatMessageEvent) {
            if (data instanceof LKChatMessage) {
                updateMessage((LKChatMessage) data);
            } else if (data instanceof String[]) {
                String[] messageInfo = (String[]) data;
                updateMessageInfo(messageInfo);
            }
        }
    }

    public void refresh() {
        if (avChatPrivateLetterAdapter != null) {
            avChatPrivateLetterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ignore_unread:
                sendReadAllMessageReceive();
                break;
            case R.id.contactLayout:
                startActivity(new Intent(getContext(), ContactActivity.class));
                break;
            // The first tab shows conversations. The second shows favourites and reloads them from
            // page 1.
            case R.id.title_1:
                titleView1.setAlpha(1);
                titleView2.setAlpha(0.3f);
                refreshLayout.setVisibility(View.GONE);
                ignoreUnReadButton.setVisibility(View.VISIBLE);
                break;
            case R.id.title_2:
                titleView1.setAlpha(0.3f);
                titleView2.setAlpha(1);
                refreshLayout.setVisibility(View.VISIBLE);
                ignoreUnReadButton.setVisibility(View.GONE);
                pageIndex = 1;
                getDataFromServer();
                break;
            case R.id.root:
                // A tap on the background asks whichever host activity shows this panel to hide
                // it.
                if (activity instanceof AVChatActivity) {
                    ((AVChatActivity) activity).hideRoomMessageView();
                }
                if (activity instanceof SpeedDatingActivity) {
                    ((SpeedDatingActivity) activity).hideRoomMessageView();
                }
                break;
        }
    }

    private boolean hasUnreadMessage() {

        List<com.pelvonor.chat.db.models.LKChatMessage> unreadMessage = ChatRepository.getInstance().getListByUnreadNoSystem();
        if (unreadMessage != null && unreadMessage.size() > 0) {
            return true;
        }
        return false;
    }

    //全部已读
    private void sendReadAllMessageReceive() {
        String url = ApiUtils.getApiChatReadAll();

        LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // On success, every unread non-system conversation in the database is cleared,
                // skipping rows with uid 0.
                List<com.pelvonor.chat.db.models.LKChatMessage> newList = ChatRepository.getInstance().getListByUnreadNoSystem();
                for (com.pelvonor.chat.db.models.LKChatMessage message : newList) {
                    if (message.getUid() != 0)
                        ChatRepository.getInstance().updateChatMessageUnreadsById(message.getUid(), null);
                }
                // In-memory rows are zeroed too, and the badge is turned off directly rather than
                // recomputed.
                for (LKChatMessage lkChatMessage : conversationList) {
                    lkChatMessage.setUnreads(0);
                }
                refresh();
                setUnReadNum(false);
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });

    }

    /**
     * 判断是否有未读消息
     *
     * @return true, hasNowUnreadMessage
     */
    private boolean hasNowUnreadMessage() {
        // Checks the loaded rows first, then falls back to the database for conversations not in
        // the list.
        for (LKChatMessage lkChatMessage : conversationList) {
            if (lkChatMessage.getUnreads() != 0) {
                return true;
            }
        }
        return hasUnreadMessage();
    }

    /**
     * 进入聊天
     *
     * @param position 位置
     */
    private void enterChatActivity(int position) {
        if (conversationList == null || conversationList.size() == 0)
            return;

        ChatActivity.navToChat(getActivity(), String.valueOf(conversationList.get(position).getUid()), conversationList.get(position).getNickname(), conversationList.get(position).getAvatar());

    }

    /**
     * 更新新的消息
     */
    private void updateNewMessage(final LKChatMessage mqtt_message, final LKChatMessage lkChatMessage) {
        // Saved before the fields are overwritten, so the save callback can tell whether the
        // incoming message is newer.
        final long updated_at_old = lkChatMessage.getUpdated_at();
        lkChatMessage.setUnreads(mqtt_message.getUnreads());
        lkChatMessage.getLast_msg().setContent(mqtt_message.getLast_msg().getContent());
        lkChatMessage.setLast_time(mqtt_message.getLast_time());
        lkChatMessage.setUpdated_at(mqtt_message.getUpdated_at());
        // Reordering waits for the database save. If the save fails, the fields stay updated in
        // memory and the row keeps its place.
        ChatRepository.getInstance().updateChatMessageById(lkChatMessage, -1, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                // Only a strictly newer updated_at moves the row. An equal or older timestamp
                // keeps the fields already copied above, but the row stays where it is.
                if (lkChatMessage.getUpdated_at() <= updated_at_old) {
                    return;
                }
                // The row is taken out and put back so that its new position follows the ordering
                // rules below.
                for (int i = 0; i < conversationList.size(); i++) {
                    if (lkChatMessage.getUid() == conversationList.get(i).getUid()) {
                        conversationList.remove(i);
                        avChatPrivateLetterAdapter.notifyItemChanged(i);
                        break;
                    }
                }
                // With no other rows there is nothing to order against, so the row is simply
                // appended.
                if (conversationList.size() == 0) {
                    conversationList.add(lkChatMessage);
                    avChatPrivateLetterAdapter.notifyDataSetChanged();
                    return;
                }

                // The host's own conversation always goes to the top.
                if (lkChatMessage.getUid() == Integer.parseInt(hostId)) {
                    conversationList.add(0, lkChatMessage);
                    avChatPrivateLetterAdapter.notifyDataSetChanged();
                } else if (lkChatMessage.getSort() > 0) {
                    if (PreferenceManager.getInstance().getUserId() == Integer.parseInt(hostId)) {
                        conversationList.add(0, lkChatMessage);
                        avChatPrivateLetterAdapter.notifyDataSetChanged();
                    } else {
                        conversationList.add(1, lkChatMessage);
                        avChatPrivateLetterAdapter.notifyDataSetChanged();
                    }
                } else {
                    // An unsorted row goes just before the first existing row with sort 0, so it
                    // lands after all sorted rows and ahead of older unsorted ones. The search
                    // skips index 0 for the same host-row reason as above.
                    int index = 0;
                    if (PreferenceManager.getInstance().getUserId() != Integer.parseInt(hostId)) {
                        index = 1;
                    }
                    for (; index < conversationList.size(); ++index) {
                        if (conversationList.get(index).getSort() == 0) {
                            conversationList.add(index, lkChatMessage);
                            avChatPrivateLetterAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    // No row with sort 0 was found, so the message goes to the end.
                    if (index == conversationList.size()) {
                        conversationList.add(lkChatMessage);
                        avChatPrivateLetterAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void savFail() {

            }
        });

    }

    /**
     * 添加新的消息
     */
    private void addNewMessage(LKChatMessage mqtt_message) {
        if (mqtt_message == null)
            return;
        // Starts at 1 so a new conversation never lands above the host row at index 0. It is
        // inserted before an existing row with sort 0 at index 1 or later; when there is
        // none, it goes to the end.
        int index = 1;
        for (; index < conversationList.size(); ++index) {
            if (conversationList.get(index).getSort() == 0) {
                conversationList.add(index, mqtt_message);
                avChatPrivateLetterAdapter.notifyDataSetChanged();
                break;
            }
        }
        if (index >= conversationList.size()) {
            conversationList.add(mqtt_message);
            avChatPrivateLetterAdapter.notifyDataSetChanged();
        }

    }

    private void getMoreChatMessage() {
        if (conversationList == null)
            return;
        if (hostId == null) {
            ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.no_network_tips));
            return;
        }

        // Pages by the updated_at of the last row, taking up to 500 rows for this host.
        List<LKChatMessage> resultList = ChatRepository.getInstance().getChatMesageListByTimeFromUid(conversationList.get(conversationList.size() - 1).getUpdated_at(), Integer.parseInt(hostId), 500);
        if (!resultList.isEmpty()) {
            int currentSize = conversationList.size();
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
            for (LKChatMessage lkChatMessage : resultList) {
                // Skips rows already present, as judged by LKChatMessage.equals.
                if (!conversationList.contains(lkChatMessage)) {
                    conversationList.add(lkChatMessage);
                }
            }
            // The list and the unread badge refresh only when something new was appended.
            if (currentSize != conversationList.size()) {
                refresh();
                setUnReadNum(hasNowUnreadMessage());
            }
            mLl_recyclerview_anim.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the chat store finishes loading: stops the spinner, then builds the list and the
     * badge.
     */
    public void loadFinish() {
        ((AnimationDrawable) conversation_loading_image.getDrawable()).stop();
        conversation_loading_layout.setVisibility(View.GONE);
        initConversation();
        setUnReadNum(hasNowUnreadMessage());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LKChatMessageEvent.getInstance().deleteObserver(this);
    }

    private void setUnReadNum(boolean unread) {
        // Sent as a local broadcast. The "unread" extra is true when any conversation has unread
        // messages.
        Intent intent = new Intent("AVChat_setUnRead");
        intent.putExtra("unread", unread);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * 加载收藏列表
     */
    private void getDataFromServer() {
        // pageIndex is 1-based. Page 1 replaces the list; higher pages append to it.
        String url = ApiUtils.getApiUserInfo("fav_list&page=" + pageIndex);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                if (MySingleton.showErrorCode(getContext(), response)) {
                    // A failed page rolls pageIndex back, so the next load-more asks for the same
                    // page again.
                    if (pageIndex > 1)
                        pageIndex--;
                } else {
                    ListModel model = JSONUtil.fromJSON(response, ListModel.class);
                    if (pageIndex == 1) {
                        datas.clear();
                    }
                    LoadMoreRecyclerView.Status status;
                    if (model.fav_list != null) {
                        for (ListModel.ListBean data : model.fav_list) {
                            // ListBean equality is by uid, so a user repeated across pages appears
                            // only once.
                            if (!datas.contains(data))
                                datas.add(data);
                        }
                        // A page with fewer than 10 entries is taken as the last one.
                        status = model.fav_list.size() < 10
                                ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA
                                : LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    } else {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }
                    recyclerView.setStatus(status);
                    adapter.notifyDataSetChanged();
                }
                // Runs on both the error-code and success paths to stop the pull and load-more
                // indicators.
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            if (pageIndex > 1)
                pageIndex--;
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        // Each attempt times out after 5000 ms, with up to 3 retries. A backoff multiplier of 1.0
        // keeps every retry at 5000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }


    /**
     * shareRoomId is the target user's uid from the list row and must parse as an int.
     */
    private void share(String shareRoomId, int position) {
        ListModel.ListBean data = adapter.getItemData(position);
        final LKCustomShareDatingMessage lkCustomShareVideoMessage = new LKCustomShareDatingMessage(data.nickname, data.avatar, Integer.valueOf(shareRoomId));
        LKMessage lkMessage = lkCustomShareVideoMessage.getMessage();
        // The message starts as sending. The response handlers then mark it succeeded or failed
        // and push it to the conversation list.
        lkMessage.setState(LKMessageStatus.Sending);
        String url = ApiUtils.getApiUserShare("&dating_id=" + PreferenceManager.getInstance().getUserId() + "&to_uid=" + shareRoomId);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(getActivity(), response)) {
                    ToastUtils.getInstance().showToast(getActivity(), "已邀请");
                    // Marks the row as invited so its button is disabled on the next bind.
                    data.is_dating_shared = "1";
                    adapter.notifyItemChanged(position);
                    lkCustomShareVideoMessage.setLKCustomVideoSuccess(response);

                    LKMessageEvent.getInstance().onNewMessage(null);

                    LKMessageSave lkMessageSave = new LKMessageSave(lkMessage);
                    LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
                } else {
                    lkCustomShareVideoMessage.setLKCustomVideoFail();
                    LKMessageEvent.getInstance().onNewMessage(null);

                    LKMessageSave lkMessageSave = new LKMessageSave(lkMessage);
                    LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            lkCustomShareVideoMessage.setLKCustomVideoFail();
            LKMessageEvent.getInstance().onNewMessage(null);

            LKMessageSave lkMessageSave = new LKMessageSave(lkMessage);
            LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
        // Runs right after the request is queued, before any response, so the pending message
        // appears immediately.
        LKMessageEvent.getInstance().onNewMessage(lkMessage);
    }

    static class ListModel {

        public List<ListBean> fav_list;

        static class ListBean {

            public int age;

            public String avatar;

            public int gender;

            public String id;

            public String is_dating_shared;

            public String nickname;

            public String sign;

            public String uid;

            public int wealth_level;

            @Override
            public boolean equals(Object obj) {
                if (obj instanceof ListBean) {
                    return uid.equals(((ListBean) obj).uid);
                }
                return false;
            }

            @Override
            public int hashCode() {
                return uid == null ? 0 : uid.hashCode();
            }
        }
    }

    private class FavListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;

        FavListAdapter() {
            this.inflater = LayoutInflater.from(getContext());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ListViewHolder(inflater.inflate(R.layout.speed_dating_fav_list_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            if (holder instanceof ListViewHolder) {
                ListModel.ListBean data = getItemData(i);
                ListViewHolder listViewHolder = (ListViewHolder) holder;
                listViewHolder.avatarView.setImageURI(OtherUtils.getFileUrl(data.avatar));
                listViewHolder.nicknameView.setText(data.nickname);
                listViewHolder.signView.setText(data.sign);
                listViewHolder.tv_age.setText(String.valueOf(data.age));
                // A gender of 2 selects the female style; any other value uses the male one.
                listViewHolder.gender_layout.setBackgroundResource(data.gender == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
                listViewHolder.sdv_gender.setImageResource(data.gender == 2 ? R.drawable.icon_female : R.drawable.icon_male);
                listViewHolder.levelView.setWealthLevel(data.wealth_level);
                boolean disabled = TextUtils.equals("1", data.is_dating_shared);
                listViewHolder.btn.setText(disabled ? "已邀请" : "一键邀请");
                listViewHolder.btn.setEnabled(!disabled);
                // Stored so the click listeners, which read the holder from the view tag, know the
                // row and its data.
                listViewHolder.position = i;
                listViewHolder.data = data;
            }
        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }

        private ListModel.ListBean getItemData(int position) {
            return datas.get(position);
        }

        private class ListViewHolder extends RecyclerView.ViewHolder {

            private SimpleDraweeView avatarView;

            private TextView nicknameView;

            private View gender_layout;

            private SimpleDraweeView sdv_gender;

            private TextView tv_age;

            private LevelView levelView;

            private TextView signView;

            private TextView btn;

            ListModel.ListBean data;

            int position;

            ListViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(avatarClickListener);
                // Each clickable view carries its holder as its tag, for avatarClickListener and
                // btnClickListener.
                itemView.setTag(this);
                avatarView = itemView.findViewById(R.id.avatar);
                avatarView.setOnClickListener(avatarClickListener);
                avatarView.setTag(this);
                nicknameView = itemView.findViewById(R.id.nickname);
                gender_layout = itemView.findViewById(R.id.gender_layout);
                sdv_gender = itemView.findViewById(R.id.sdv_gender);
                tv_age = itemView.findViewById(R.id.tv_age);
                tv_age.setTypeface(Typeface.createFromAsset(tv_age.getContext().getAssets(),"DINCondensedBold.woff.ttf"));
                levelView = itemView.findViewById(R.id.level);
                signView = itemView.findViewById(R.id.sign);
                btn = itemView.findViewById(R.id.btn);
                btn.setOnClickListener(btnClickListener);
                btn.setTag(this);
            }
        }
    }
}
