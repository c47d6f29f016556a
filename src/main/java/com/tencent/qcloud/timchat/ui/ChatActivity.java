/*
 * Screen for one conversation with a peer given by uid. onCreate parses the uid, builds a
 * placeholder User from the intent extras and restores the draft. It then asks the presenter for
 * stored messages and the server's first page, while a separate request loads the peer's profile.
 * The presenter answers through the ChatSendListener callbacks (showMessage, showFirstMessage,
 * deleteMessage and others). These merge messages into one list that refreshList sorts, user card
 * first and the rest by timestamp, before notifying the shared ChatAdapter. Outgoing messages go
 * through send helpers and per-type action objects; the quick-gift offer waits for both profile
 * and first page, the draft is saved on pause, and listeners are released on destroy.
 */
package com.tencent.qcloud.timchat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseInputActivity;
import com.pelvonor.chat.common.emoji.EmoticonPickerView;
import com.pelvonor.chat.common.emoji.EmojiManager;
import com.pelvonor.chat.common.emoji.IEmoticonSelectedListener;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.Message;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageFactory;
import com.pelvonor.chat.common.im.other.LKMessageSend;
import com.pelvonor.chat.common.im.other.UserInfoCardMessageHelper;
import com.pelvonor.chat.common.im.presenter.LKChatPresenter;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.listener.OnPermissionReqListener;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.Gif_face;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatGiftPickerDialogFragment;
import com.pelvonor.chat.modules.me.transfer.TransferActivity;
import com.pelvonor.chat.modules.new_user.dialog.AccostChatDialog;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.Interface.ChatSendListener;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.adapters.GifFaceAdapter;
import com.tencent.qcloud.timchat.helper.ChatDataHelper;
import com.tencent.qcloud.timchat.model.GifFaceAction;
import com.tencent.qcloud.timchat.model.PrivatePhotoAction;
import com.tencent.qcloud.timchat.model.PrivateVideoAction;
import com.tencent.qcloud.timchat.model.StaffPhotoAction;
import com.tencent.qcloud.timchat.model.StaffVideoAction;
import com.tencent.qcloud.timchat.ui.customview.ChatGiftEffectView;
import com.tencent.qcloud.timchat.utils.FileUtil;
import com.tencent.qcloud.timchat.utils.MediaUtil;
import com.tencent.qcloud.timchat.utils.RecorderUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * One-to-one chat with the user named by the "identify" extra ("nickname" and "avatar" name them
 * until their profile has loaded). LKChatPresenter loads the stored and the server's messages and
 * delivers new ones; this screen shows them and sends text, emoji, gif faces, voice, pictures,
 * private photos and videos, gifts and transfers.
 */
public class ChatActivity extends BaseInputActivity implements ChatSendListener, IEmoticonSelectedListener {

    /**
     * Whether the open conversation is a bout (both sides have written), as the last message page
     * from the server said.
     */
    public static boolean mIsBout = false;

    /**
     * Minimum gap in ms between typing notices sent to the peer, so a burst of keystrokes within 5
     * s sends just one.
     */
    private static final long TYPING_NOTICE_INTERVAL = 5000;
    /**
     * How long in ms "typing" replaces the title after a notice from the peer.
     */
    private static final long TYPING_SHOW_TIME = 3000;

    /**
     * The peer's uid as the String from the intent; onCreate parses it into peerUid and finishes
     * the screen if it is not a number.
     */
    protected String identify;
    protected String intent_nickname;
    protected String intent_avatar;
    /**
     * 0 marks the system conversation, which gets no profile request and no typing notices.
     */
    private long peerUid;

    private LKChatPresenter presenter;
    /**
     * Starts as a placeholder built from the intent and is replaced when the profile response
     * arrives; the send actions read whichever is current.
     */
    private User mUser;

    /**
     * Owned here and handed to the adapter by reference. Every change must be followed by
     * refreshList or a notify call.
     */
    private final List<Message> messageList = new ArrayList<>();
    private ChatAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Blocks overlapping "load older" requests: it is cleared when one starts and set again by
     * setIsLoadMore when the older page is shown.
     */
    private boolean isLoadMore = true;

    private EditText inputText;
    private TextView sendButton;
    private TextView titleText;
    private EmoticonPickerView emoticonPickerView;
    private RecyclerView gifFaceView;
    private GifFaceAdapter gifFaceAdapter;
    private View morePanel;
    private ChatGiftEffectView giftEffectView;

    private final RecorderUtil recorder = new RecorderUtil();
    private UploadProgressCallBack uploadProgressCallBack;

    private PrivatePhotoAction privatePhotoAction;
    private PrivateVideoAction privateVideoAction;
    private StaffVideoAction staffVideoAction;

    private int mGitNumber = 0;
    /**
     * The draft last known to be stored; saveDraft writes only when the text differs. "" means no
     * draft.
     */
    private String loadedDraft = "";
    /**
     * Text held while the price tip dialog is open; doSendContinue sends it once and clears it.
     */
    private String pendingText;
    /**
     * Time in ms of the last typing notice. It starts at 0, so the first keystroke always sends
     * one.
     */
    private long lastTypingNotice;
    /**
     * Makes the quick-gift offer happen at most once per screen.
     */
    private boolean quickGiftOffered;
    /**
     * Set by the profile response; one of the two conditions offerQuickGift waits for.
     */
    private boolean userInfoLoaded;
    /**
     * Set by showFirstMessage; the other condition offerQuickGift waits for.
     */
    private boolean firstPageLoaded;
    /**
     * True only while setInputText fills the box, so the TextWatcher does not send a typing notice
     * for text the user didn't type.
     */
    private boolean settingText;

    public static void navToChat(Context context, String identify) {
        navToChat(context, identify, null, null);
    }

    public static void navToChat(Context context, String identify, String nickname, String avatar) {
        // A null context or an empty id is silently ignored.
        if (context == null || TextUtils.isEmpty(identify)) {
            return;
        }
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("nickname", nickname);
        intent.putExtra("avatar", avatar);
        // Starting an activity from a non-activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identify = getIntent().getStringExtra("identify");
        intent_nickname = getIntent().getStringExtra("nickname");
        intent_avatar = getIntent().getStringExtra("avatar");
        try {
            // A non-numeric id finishes the screen before any view exists; the return keeps the
            // rest of onCreate from running.
            peerUid = Long.parseLong(identify);
        } catch (Exception e) {
            finish();
            return;
        }
        // Until the profile loads, sends go to the user the caller named.
        mUser = new User();
        mUser.setUid((int) peerUid);
        mUser.setNickname(intent_nickname);
        mUser.setAvatar(intent_avatar);

        // The views must exist before the presenter is created and the draft is restored, since
        // both reach inputText and the list.
        setContentView(getLayoutRes());
        initView();
        setHeadHeight();

        // Known again once the server's first page for this conversation has come.
        mIsBout = false;
        // The presenter receives this activity twice and the peer's id; results come back through
        // the ChatSendListener methods.
        presenter = new LKChatPresenter(this, this, identify);
        EventBus.getDefault().register(this);

        // The draft goes through setInputText so it does not count as typing; a null or empty
        // draft is normalised to "" for the comparison in saveDraft.
        loadedDraft = ChatRepository.getInstance().getChatMessageDraft(peerUid);
        if (!TextUtils.isEmpty(loadedDraft)) {
            setInputText(loadedDraft);
        } else {
            loadedDraft = "";
        }

        // Stored messages are asked for before the server's. When the server page arrives,
        // putMessage replaces equal messages instead of adding them twice.
        presenter.getLocalMessage(peerUid);
        presenter.getOfflineMessage(peerUid);
        // The staff conversation is marked read on opening.
        if (TextUtils.equals(identify, PreferenceManager.getInstance().getStaffUid())) {
            presenter.setStaffMessageReaded(this, peerUid);
        }
        requestUserInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Opening another conversation over this one starts it afresh.
        if (intent != null && !TextUtils.equals(identify, intent.getStringExtra("identify"))) {
            setIntent(intent);
            // recreate runs onCreate again with the new intent, which resets every field.
            recreate();
        }
    }

    /**
     * A subclass may return another layout, but initView looks up most ids without a null check,
     * so that layout must contain them.
     */
    public int getLayoutRes() {
        return R.layout.activity_chat;
    }

    /**
     * The full-screen chat; the chat shown over a room is not.
     */
    public boolean isCommonChat() {
        return true;
    }

    /**
     * The header takes the status bar's place, since the page draws behind it.
     */
    public void setHeadHeight() {
        // Only R.id.ll_chat_head may be absent, in which case the status bar is left alone.
        View head = findViewById(R.id.ll_chat_head);
        if (head == null) {
            return;
        }
        hideStatusBar();
        int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        head.setPadding(head.getPaddingLeft(), statusBarHeight, head.getPaddingRight(), head.getPaddingBottom());
        // The header grows by the status bar height and moves its content down by the same amount.
        // For example, a 150 px header with a 75 px bar becomes 225 px with 75 px top padding.
        head.getLayoutParams().height = head.getLayoutParams().height + statusBarHeight;
        head.requestLayout();
    }

    /**
     * Null-safe, since restoreTitle and the profile response can call it late.
     */
    protected void setRoomChatTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    private void initView() {
        titleText = findViewById(R.id.tv_title);
        // Set directly: a subclass's title hook may not be ready while the page is built.
        if (!TextUtils.isEmpty(intent_nickname)) {
            titleText.setText(intent_nickname);
        }
        findViewById(R.id.top_left_back_img).setOnClickListener(v -> finish());
        View friendRule = findViewById(R.id.tv_friend_rule);
        if (friendRule != null) {
            friendRule.setOnClickListener(v -> new FriendsRuleDialog(this).show());
        }

        recyclerView = findViewById(R.id.rv_chat_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatAdapter(this, messageList);
        recyclerView.setAdapter(adapter);
        // Touching the list closes any open panel; returning false lets the list still scroll.
        recyclerView.setOnTouchListener((v, event) -> {
            hidePanels();
            return false;
        });

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Older messages: the store first, then the server.
            if (isLoadMore && !messageList.isEmpty()) {
                isLoadMore = false;
                // The presenter receives a copy, so later changes to messageList do not reach its
                // list. The spinner is stopped at once, and the result arrives later through
                // showMessage(List, boolean).
                presenter.getMoreMessage(peerUid, new ArrayList<>(messageList));
            }
            swipeRefreshLayout.setRefreshing(false);
        });

        giftEffectView = findViewById(R.id.chat_gift_effect_view);

        inputText = findViewById(R.id.et_input);
        sendButton = findViewById(R.id.tv_send);
        inputText.addTextChangedListener(new TextWatcher() {
            // These two fields carry the range of the last change from onTextChanged to
            // afterTextChanged.
            private int start;
            private int count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the span just inserted is scanned for the emoji pattern. For example,
                // pasting 5 characters at index 10 checks 10..15, not the whole text.
                if (count > 0 && EmojiManager.getPattern().matcher(s.subSequence(start, start + count)).find()) {
                    MoonUtil.replaceEmoticons(ChatActivity.this, s, start, count);
                }
                // The send button shows only while there is text.
                sendButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (s.length() > 0 && !settingText) {
                    sendTypingNotice();
                }
            }
        });
        inputText.setOnClickListener(v -> hidePanels());
        sendButton.setOnClickListener(v -> sendText());

        emoticonPickerView = findViewById(R.id.emoticon_picker_view);
        findViewById(R.id.tv_emoji).setOnClickListener(v -> {
            // Decided before hidePanels, which would otherwise always make the panel look hidden;
            // a second tap on an open panel just closes it.
            boolean show = emoticonPickerView.getVisibility() != View.VISIBLE;
            hidePanels();
            if (show) {
                emoticonPickerView.show(this);
                emoticonPickerView.setVisibility(View.VISIBLE);
                showEmojiPicker(true);
            }
        });

        gifFaceView = findViewById(R.id.rv_gif_face);
        // Gif faces are laid out four to a row.
        gifFaceView.setLayoutManager(new GridLayoutManager(this, 4));
        gifFaceAdapter = new GifFaceAdapter(this);
        gifFaceView.setAdapter(gifFaceAdapter);
        gifFaceAdapter.setOnRecyclerViewListener(new GifFaceAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int pos) {
                Gif_face face = gifFaceAdapter.getItem(pos);
                if (face != null) {
                    // Sends at once on tap, to whichever User is current, with the tapped
                    // position.
                    new GifFaceAction(ChatActivity.this, mUser).sendGifFace(pos, face.getFilename());
                }
            }

            @Override
            public boolean onItemLongClick(int pos) {
                return false;
            }
        });

        morePanel = findViewById(R.id.ll_more_panel);
        findViewById(R.id.tv_more).setOnClickListener(v -> {
            // Same toggle as the emoji button; opening also hides the keyboard.
            boolean show = morePanel.getVisibility() != View.VISIBLE;
            hidePanels();
            if (show) {
                hideSoftInput();
                morePanel.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.tv_voice).setOnClickListener(v -> showVoiceDialog());
        findViewById(R.id.tv_action_picture).setOnClickListener(v -> showLocalPicSelect());
        findViewById(R.id.tv_action_private_photo).setOnClickListener(v -> sendPrivatePhoto());
        findViewById(R.id.tv_action_private_video).setOnClickListener(v -> sendPrivateVideo());
        findViewById(R.id.tv_action_staff_video).setOnClickListener(v -> sendStaffVideo());
        findViewById(R.id.tv_action_gift).setOnClickListener(v -> sendGift());
        findViewById(R.id.tv_action_transfer).setOnClickListener(v -> sendTransfer());
        View gifAction = findViewById(R.id.tv_action_gif);
        // The gif face action shows only when the stored setting turns it on.
        gifAction.setVisibility(PreferenceManager.getInstance().getChatGifOn() ? View.VISIBLE : View.GONE);
        gifAction.setOnClickListener(v -> showGifFaces());
        View videoChat = findViewById(R.id.tv_action_video_chat);
        // Over a room no call can start.
        videoChat.setVisibility(isCommonChat() ? View.VISIBLE : View.GONE);
        videoChat.setOnClickListener(v -> sendAVChatVideo());
    }

    private void hidePanels() {
        // Noted before hiding, so showEmojiPicker(false) is reported only when an emoji or gif
        // panel was actually open.
        boolean emojiShown = emoticonPickerView.getVisibility() == View.VISIBLE || gifFaceView.getVisibility() == View.VISIBLE;
        emoticonPickerView.setVisibility(View.GONE);
        gifFaceView.setVisibility(View.GONE);
        morePanel.setVisibility(View.GONE);
        if (emojiShown) {
            showEmojiPicker(false);
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
    }

    /**
     * Called once the emoji (or gif face) panel has been shown or hidden.
     */
    @Override
    public void showEmojiPicker(boolean show) {
        // Only opening reacts, by hiding the keyboard and scrolling to the newest message; closing
        // does nothing.
        if (show) {
            hideSoftInput();
            scrollToBttom();
        }
    }

    private void showGifFaces() {
        hidePanels();
        hideSoftInput();
        gifFaceView.setVisibility(View.VISIBLE);
        showEmojiPicker(true);
        // Faces are fetched while the adapter is empty. Later opens reuse them, and a failed fetch
        // is tried again on the next open.
        if (gifFaceAdapter.getItemCount() > 0) {
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiGif(""), null, response -> {
            // When showErrorCode returns true, the response is treated as an error and the current
            // faces stay.
            if (!MySingleton.showErrorCode(this, response)) {
                List<Gif_face> faces = JSON.parseArray(response.optString("gif_face"), Gif_face.class);
                if (faces != null) {
                    gifFaceAdapter.clear();
                    gifFaceAdapter.addAll(faces);
                }
            }
        }, error -> MySingleton.showVolleyError(this, error));
        // Volley's policy: a 5000 ms timeout, up to 3 retries, and a backoff multiplier of 1.0, so
        // each retry also waits 5000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The peer's profile, for the actions that send to them and for the card at the top of the
     * chat.
     */
    private void requestUserInfo() {
        // The system conversation has no profile to load.
        if (peerUid == 0) {
            return;
        }
        // The requested fields are joined by "|", with the uid appended as a further query
        // parameter.
        String url = ApiUtils.getApiUserInfo("uid|avatar|nickname|gender|age|live_level|wealth_level|sign|user_interest"
                + "|dynamic_chat_card|chat_gift_info|is_fav&uid=" + identify);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // The response can arrive after the user has left; a finishing screen ignores it.
            if (isFinishing() || MySingleton.showErrorCode(this, response)) {
                return;
            }
            User user = JSON.parseObject(response.toString(), User.class);
            if (user == null) {
                return;
            }
            // The response's uid may be 0, in which case the uid from the intent is used so that
            // sends still reach the peer.
            if (user.getUid() == 0) {
                user.setUid((int) peerUid);
            }
            mUser = user;
            // The caller's nickname and avatar win; the profile only fills them when they are
            // empty.
            if (TextUtils.isEmpty(intent_nickname) && !TextUtils.isEmpty(user.getNickname())) {
                intent_nickname = user.getNickname();
                setRoomChatTitle(intent_nickname);
            }
            if (TextUtils.isEmpty(intent_avatar)) {
                intent_avatar = user.getAvatar();
            }
            showUserCard(user);
            userInfoLoaded = true;
            // Must run after userInfoLoaded is set, since the offer checks it.
            offerQuickGift();
        }, error -> {
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void showUserCard(User user) {
        LKMessage card = ChatDataHelper.getInstance().getUserCardFromCache(identify);
        // The cached card is used only when no profile is given. With a profile, the card is
        // always rebuilt and cached for this id.
        if (card == null || user != null) {
            card = UserInfoCardMessageHelper.createUserCardInfo(user);
            ChatDataHelper.getInstance().putUserCard(identify, card);
        }
        // At most one card is kept: the first one found is removed. The break right after the
        // removal is needed, because continuing the for-each loop after a remove would throw
        // ConcurrentModificationException.
        for (Message message : messageList) {
            if (message.getMessage().getChatUserCard() != null) {
                messageList.remove(message);
                break;
            }
        }
        Message cardMessage = LKMessageFactory.getMessage(card);
        if (cardMessage != null) {
            // Put at index 0; refreshList also sorts cards first. If the factory returns null, the
            // old card is gone and no card shows.
            messageList.add(0, cardMessage);
            refreshList();
        }
    }

    /**
     * Before the two have a bout, the peer's chat gift is offered once to open the conversation.
     * It waits for both the profile and the server's first message page.
     */
    private void offerQuickGift() {
        // Every condition must hold: profile and first page loaded, no offer yet, no bout, the
        // full-screen chat, and a peer chat gift with an id.
        if (!userInfoLoaded || !firstPageLoaded || quickGiftOffered || mIsBout || !isCommonChat() || mUser.getChat_gift_info() == null
                || TextUtils.isEmpty(mUser.getChat_gift_info().getId())) {
            return;
        }
        // Any message sent by the user means the conversation is already open, so no gift is
        // offered.
        for (Message message : messageList) {
            if (message.isSelf()) {
                return;
            }
        }
        // Set before showing, so a later profile reload, for example after a relation notice, does
        // not offer it again.
        quickGiftOffered = true;
        QuickSendGiftDialog dialog = new QuickSendGiftDialog(this);
        dialog.show();
        dialog.setData(mUser, identify, this);
    }

    // ---------------------------------------------------------------- messages

    private boolean isOfThisChat(LKMessage message) {
        // Messages of other conversations are recognised by msg_uid and ignored.
        return message != null && message.getMsg_uid() == peerUid;
    }

    /**
     * Adds or replaces one message. A message already in the list (the same object, or the same
     * chat_text_id) is updated in place.
     */
    private boolean putMessage(LKMessage lkMessage) {
        // Typing notices and notices draw nothing.
        if (lkMessage.getMsg_type() == 0 || lkMessage.getMsg_type() == 13) {
            return false;
        }
        // A type the factory does not turn into a row is dropped.
        Message message = LKMessageFactory.getMessage(lkMessage);
        if (message == null) {
            return false;
        }
        for (int i = 0; i < messageList.size(); i++) {
            Message old = messageList.get(i);
            // Either the same LKMessage object, for example one whose send state just changed, or
            // a message equal to it. The match keeps its slot, and refreshList sorts again anyway.
            if (old.getMessage() == lkMessage || old.equals(message)) {
                messageList.set(i, message);
                return true;
            }
        }
        // New messages are appended; refreshList then puts them in time order.
        messageList.add(message);
        return true;
    }

    /**
     * Keeps the user card first and the rest by time, and sets the time headers.
     */
    private void refreshList() {
        // The user card comes first, then messages by ascending timestamp. Collections.sort is
        // stable, so equal timestamps keep their list order. For example, [t=200, card, t=100]
        // becomes [card, t=100, t=200].
        Collections.sort(messageList, new Comparator<Message>() {
            @Override
            public int compare(Message a, Message b) {
                boolean cardA = a.getMessage().getChatUserCard() != null;
                boolean cardB = b.getMessage().getChatUserCard() != null;
                if (cardA != cardB) {
                    return cardA ? -1 : 1;
                }
                return Long.compare(a.getMessage().getTimestamp(), b.getMessage().getTimestamp());
            }
        });
        // Each message is given the previous non-card message, and the first gets null, so it can
        // decide whether to show a time header. The card is skipped so it never affects the first
        // message's header.
        LKMessage previous = null;
        for (Message message : messageList) {
            if (message.getMessage().getChatUserCard() != null) {
                continue;
            }
            message.setHasTime(previous);
            previous = message.getMessage();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(LKMessage message) {
        if (message == null) {
            // A message already shown has changed (sent, failed, paid).
            refreshList();
            return;
        }
        // Notices are handled before the conversation filter, since handleNotice checks the uid
        // itself.
        if (message.getMsg_type() == 13) {
            handleNotice(message);
            return;
        }
        if (!isOfThisChat(message)) {
            return;
        }
        // Typing notices from this peer only change the title and never enter the list.
        if (message.getMsg_type() == 0) {
            showTyping();
            return;
        }
        // Read before adding, since the new row would otherwise always be past the last visible
        // one.
        boolean wasAtBottom = isLastVisible();
        if (putMessage(message)) {
            refreshList();
            boolean self = message.getFrom_uid() == PreferenceManager.getInstance().getUserId();
            // The user's own messages always scroll into view. Incoming ones scroll only when the
            // user was already at the bottom, so reading older messages is not interrupted.
            if (self || wasAtBottom) {
                scrollToBttom();
            }
            // Only incoming messages that have been delivered and carry a chat_text_id are
            // reported as read.
            if (!self && message.getState() == LKMessageStatus.SendSucc && !TextUtils.isEmpty(message.getChat_text_id())) {
                presenter.setMessageReaded(this, peerUid, message.getChat_text_id());
            }
        }
    }

    /**
     * Pay and relation notices about the peer. The other pages leave the pay notices of the chat
     * on top to it (BaseActivity.systemNoticeMsg): the paid message gets its coin log, on screen
     * and in the store.
     */
    private void handleNotice(LKMessage notice) {
        // Malformed content is logged and leaves the list and the store unchanged.
        try {
            JSONObject msg = new JSONObject(notice.getMsg_content());
            String type = msg.optString("type");
            JSONObject data = msg.optJSONObject("data");
            // A relation change can alter the profile, so it is loaded again.
            if ("user_relation".equals(type)) {
                requestUserInfo();
                return;
            }
            if (!"photo_pay".equals(type) && !"video_pay".equals(type)) {
                return;
            }
            // Only pay notices that concern this peer and carry a coin_log go further.
            if (data == null || !identify.equals(data.optString("uid")) || data.optJSONObject("coin_log") == null) {
                return;
            }
            String chatTextId = msg.optString("chat_text_id");
            // coin_log is keyed by the receiver's uid as a string, taken from to_uid.
            JSONObject entry = data.getJSONObject("coin_log").optJSONObject(msg.optString("to_uid"));
            if (TextUtils.isEmpty(chatTextId) || entry == null) {
                return;
            }
            Coin_log coinLog = JSON.parseObject(entry.toString(), Coin_log.class);
            // The store is updated even when the paid message is not loaded in this list; the list
            // is updated only if the message is found.
            ChatRepository.getInstance().updateMessageById(chatTextId, coinLog.getMoney(), coinLog.getCoins(), coinLog.getBeans());
            for (Message message : messageList) {
                if (chatTextId.equals(message.getMessage().getChat_text_id())) {
                    message.getMessage().setCoin_log(coinLog);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Older messages, from the store or the server, go above those shown.
     */
    @Override
    public void showMessage(List<LKMessage> messages, boolean readAllMessage) {
        // The first page means either an empty list or just the user card; the card alone should
        // not count as history.
        boolean firstPage = messageList.isEmpty() || (messageList.size() == 1 && messageList.get(0).getMessage().getChatUserCard() != null);
        int before = messageList.size();
        for (LKMessage message : messages) {
            if (isOfThisChat(message)) {
                putMessage(message);
            }
        }
        refreshList();
        // Allows the next pull for older messages.
        setIsLoadMore(true);
        if (firstPage) {
            scrollToBttom();
        } else {
            // Keeps the rows that were on screen in place.
            layoutManager.scrollToPositionWithOffset(Math.max(messageList.size() - before, 0), 0);
        }
    }

    /**
     * Newer messages, as the first server page after the stored ones.
     */
    @Override
    public void showFirstMessage(List<LKMessage> messages) {
        for (LKMessage message : messages) {
            if (isOfThisChat(message)) {
                putMessage(message);
            }
        }
        // Newer messages arrive in no promised order; sorting places them, and the view then jumps
        // to the newest.
        refreshList();
        scrollToBttom();
        // Set after the merge, so offerQuickGift sees the user's own messages from this page.
        firstPageLoaded = true;
        offerQuickGift();
    }

    @Override
    public void clearAllMessage() {
        // Also removes the user card, which is only added again by showUserCard.
        messageList.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * The server has deleted the conversation's messages; the store and the list follow.
     */
    @Override
    public void deleteMessage() {
        // The list is cleared, then the store is updated. The "remove" event tells other screens
        // to drop this conversation.
        clearAllMessage();
        ChatRepository.getInstance().delMessage(peerUid, null);
        ChatRepository.getInstance().updateChatMessageLastMessageById(peerUid);
        LKChatMessageEvent.getInstance().onNewMessage(new String[]{identify, "remove", ""});
    }

    @Override
    public void questMessageRead() {
        // Asks the presenter to mark the whole conversation read on the server.
        presenter.readMessageByUid(this, peerUid);
    }

    @Override
    public void readMessage(long msg_id) {
        // Every loaded message is marked read locally, whatever its sender.
        for (Message message : messageList) {
            message.getMessage().setRead(true);
        }
        // The conversation list recounts the stored rows, so it is told once the clear has landed.
        ChatRepository.getInstance().updateChatMessageUnreadsById(msg_id, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                LKChatMessageEvent.getInstance().onNewMessage(new String[]{String.valueOf(msg_id), "unread", "0"});
            }

            @Override
            public void savFail() {
            }
        });
    }

    private void showTyping() {
        if (titleText == null) {
            return;
        }
        titleText.setText(R.string.chat_typing);
        // Removing the pending restore first means each new notice restarts the 3 s window, so
        // steady typing keeps "typing" shown.
        titleText.removeCallbacks(restoreTitle);
        titleText.postDelayed(restoreTitle, TYPING_SHOW_TIME);
    }

    private final Runnable restoreTitle = new Runnable() {
        @Override
        public void run() {
            // Falls back to "" when no nickname is known.
            setRoomChatTitle(intent_nickname == null ? "" : intent_nickname);
        }
    };

    private void sendTypingNotice() {
        long now = System.currentTimeMillis();
        // The system conversation (uid 0) has nobody to tell.
        if (peerUid == 0 || now - lastTypingNotice < TYPING_NOTICE_INTERVAL) {
            // A notice at 12 s after one at 9 s is skipped; one at 14 s or later is sent.
            return;
        }
        lastTypingNotice = now;
        LKMessage typing = new LKMessage();
        // The notice carries only the peer's uid and goes out through the presenter's online-only
        // path.
        typing.setMsg_uid(peerUid);
        presenter.sendOnlineMessage(typing);
    }

    @Override
    public String getIdentify() {
        return identify;
    }

    public boolean isLastVisible() {
        // No layout manager or an empty list counts as being at the bottom, so the first messages
        // scroll into view.
        if (layoutManager == null || adapter.getItemCount() == 0) {
            return true;
        }
        // True when the last visible row is the newest, at index count - 1.
        return layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1;
    }

    @Override
    public void scrollToBttom() {
        // Does nothing while the list is empty.
        if (recyclerView != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public void setBout(boolean bout) {
        // The flag is static, so it is shared by every chat screen and reset to false in each
        // onCreate.
        mIsBout = bout;
    }

    public void setIsLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
        // Also stops the pull spinner in case it is still showing.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    // ---------------------------------------------------------------- sending

    @Override
    public void setInputText(String text) {
        // Text put in by the page (a draft) is no typing by the user.
        settingText = true;
        inputText.setText(text);
        settingText = false;
        // Puts the caret after the restored text.
        inputText.setSelection(inputText.getText().length());
    }

    @Override
    public void sendText() {
        String text = inputText.getText().toString();
        // Whitespace-only text is ignored, but text that has content is sent as typed, spaces
        // included.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // The tip dialog shows only when it is switched on and there is tip text; the send then
        // waits for doSendContinue.
        if (PreferenceManager.getInstance().isShowPriceTip() && !TextUtils.isEmpty(PreferenceManager.getInstance().getSendMessageTip())) {
            // The text goes once the user has read the price (doSendContinue).
            pendingText = text;
            ChatPriceTipDialog dialog = new ChatPriceTipDialog(this);
            dialog.setChatSendListener(this);
            dialog.show();
            return;
        }
        doSendText(text);
    }

    private void doSendText(String text) {
        // Sent to the peer with the name and avatar held now, which the profile may have filled
        // in.
        LKMessageSend.getInstance().sendCustomTextMessage(this, text, (int) peerUid, intent_nickname, intent_avatar);
        // The box is cleared as soon as the send is handed off.
        inputText.setText("");
    }

    @Override
    public void doSendContinue() {
        // The pending text is sent once and then dropped, so a second call does nothing.
        if (!TextUtils.isEmpty(pendingText)) {
            doSendText(pendingText);
            pendingText = null;
        }
    }

    @Override
    public void onSendGiftSuc() {
        hidePanels();
        scrollToBttom();
    }

    @Override
    public void onEmojiSelected(String key) {
        Editable editable = inputText.getText();
        if (EmoticonPickerView.DELETE_KEY.equals(key)) {
            // The delete key is turned into a backspace key event, so the editor's usual deletion
            // applies at the caret.
            inputText.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
            return;
        }
        // A selection of -1 (none) is raised to 0, and min/max handle a reversed selection. For
        // example, a selection from 7 back to 3 replaces 3..7.
        int start = Math.max(inputText.getSelectionStart(), 0);
        int end = Math.max(inputText.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), key);
    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName) {
    }

    @Override
    public void sendGift() {
        sendGiftWithType(0);
    }

    /**
     * type 1 opens the gift picker on the gift that unlocks chatting with this user.
     */
    @Override
    public void sendGiftWithType(int type) {
        hidePanels();
        AVChatGiftPickerDialogFragment picker = new AVChatGiftPickerDialogFragment();
        picker.setChatSendListener(this);
        // An empty id opens the picker with nothing preselected.
        String selectGiftId = type == 1 ? ChatDataHelper.getInstance().getChatButtonUnLockGiftId() : "";
        picker.show(getSupportFragmentManager(), "chat_gift", peerUid, intent_nickname, intent_avatar,
                AVChatGiftPickerDialogFragment.FROM_CHAT, selectGiftId);
    }

    public void showGiftEffect(GiftList.GiftItem giftItem) {
        if (giftEffectView != null && giftItem != null) {
            giftEffectView.showGiftEffect(giftItem);
        }
    }

    public int getmGitNumber() {
        return mGitNumber;
    }

    public void setmGitNumber(int gitNumber) {
        mGitNumber = gitNumber;
    }

    @Override
    public void sendAVChatVideo() {
        hidePanels();
        // No call starts while another call is not idle, or while a room is floating or still
        // exists; a toast explains why.
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle
                || RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
            ToastUtils.getInstance().showToast(this, getString(R.string.out_room_ann), Toast.LENGTH_LONG).show();
            return;
        }
        AVChatController.getInstance().startVideoChat(this, identify, CreateInType.CHAT_ACTIVITY.getValue(), null);
    }

    @Override
    public void sendPrivatePhoto() {
        hidePanels();
        // Kept in a field so that onActivityResult can pass it the picker's result.
        privatePhotoAction = new PrivatePhotoAction(this, mUser);
        privatePhotoAction.onClick();
    }

    @Override
    public void sendPrivateVideo() {
        hidePanels();
        privateVideoAction = new PrivateVideoAction(this, mUser);
        privateVideoAction.onClick();
    }

    @Override
    public void showLocalPicSelect() {
        // Picking a local picture uses the same path as sendStaffPhoto.
        sendStaffPhoto();
    }

    @Override
    public void sendStaffPhoto() {
        hidePanels();
        new StaffPhotoAction(this, mUser).SelectPicture();
    }

    @Override
    public void sendStaffVideo() {
        hidePanels();
        // Kept in a field so that onActivityResult can pass it the picker's result.
        staffVideoAction = new StaffVideoAction(this, mUser);
        staffVideoAction.selectVideo();
    }

    /**
     * The greeting picker, sending to this user.
     */
    @Override
    public void showAccostDialog() {
        hidePanels();
        AccostChatDialog.newInstance(identify).show(getSupportFragmentManager(), "accost");
    }

    @Override
    public void sendTransfer() {
        hidePanels();
        Intent intent = new Intent(this, TransferActivity.class);
        intent.putExtra("to_id", identify);
        intent.putExtra("name", intent_nickname);
        intent.putExtra("avatar", intent_avatar);
        startActivity(intent);
    }

    /**
     * Resends a message that failed, after the user agrees. The failed copy leaves the list and
     * the store; the resent one arrives as a new message.
     */
    public void repeatMessage(final Message message) {
        // Only messages whose send failed can be resent.
        if (message == null || !message.isSendFail()) {
            return;
        }
        final LKMessage failed = message.getMessage();
        final int type = failed.getMsg_type();
        // Resending needs the original payload: text content for type 1, a gif file name for 16, a
        // photo id for 4 and a video id for 5. Any other case is refused with a toast.
        final boolean canResend = (type == 1 && !TextUtils.isEmpty(failed.getMsg_content()))
                || (type == 16 && !TextUtils.isEmpty(failed.getGif_file_name()))
                || (type == 4 && failed.getPhoto() != null && failed.getPhoto().getId() != 0)
                || (type == 5 && failed.getVideo() != null && failed.getVideo().getId() != 0);
        if (!canResend) {
            ToastUtils.getInstance().showToast(this, getString(R.string.chat_resend_unsupported));
            return;
        }
        PopConfirmView.getInstance().setText(getString(R.string.chat_resend_confirm)).setYesClickListener(v -> {
            // The removal from the list and the store happens only after the user agrees. The
            // store row is found by msg_uid and server_msg_id.
            messageList.remove(message);
            refreshList();
            ChatRepository.getInstance().delMessageByTime(failed.getMsg_uid(), failed.getServer_msg_id());
            switch (type) {
                case 1:
                    doSendText(failed.getMsg_content());
                    break;
                case 16:
                    // The resent gif face passes position 0.
                    new GifFaceAction(this, mUser).sendGifFace(0, failed.getGif_file_name());
                    break;
                case 4:
                    PrivatePhotoAction.sendPhoto(this, mUser, failed.getPhoto().getId());
                    break;
                case 5:
                    PrivateVideoAction.sendVideo(this, mUser, failed.getVideo().getId());
                    break;
                default:
                    break;
            }
        }).show(this);
    }

    // ---------------------------------------------------------------- voice

    @Override
    public void showVoiceDialog() {
        hidePanels();
        hideSoftInput();
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        // When permissionCheck returns true, the recorder opens at once. Otherwise the listener
        // opens it if the user grants access, and a denial does nothing.
        if (permissionCheck(permissions, PERMISSION_REQUEST_CODE, new OnPermissionReqListener() {
            @Override
            public void onPermissionGranted() {
                openRecordDialog();
            }

            @Override
            public void onPermissionDenied() {
            }
        })) {
            openRecordDialog();
        }
    }

    private void openRecordDialog() {
        ChatRecordDialog dialog = new ChatRecordDialog(this);
        dialog.setChatView(this);
        dialog.show();
    }

    @Override
    public void startSendVoice() {
        // Playback stops first, so it is not recorded along with the voice.
        MediaUtil.getInstance().stop();
        recorder.startRecording();
    }

    @Override
    public void endSendVoice() {
        recorder.stopRecording();
        String path = recorder.getFilePath();
        // A recording whose time interval is below 1, or whose file is missing, is discarded and
        // its file deleted instead of being sent.
        if (recorder.getTimeInterval() < 1 || path == null || !new java.io.File(path).exists()) {
            ToastUtils.getInstance().showToast(this, getString(R.string.chat_record_too_short));
            FileUtil.deleteCacheFile(path);
            return;
        }
        // The voice message is sent with its length and file path to the peer, under the name and
        // avatar held now.
        presenter.sendMessage(intent_nickname, intent_avatar, recorder.getTimeInterval(), path, (int) peerUid);
    }

    @Override
    public void cancelSendVoice() {
        recorder.stopRecording();
        // The file is deleted, so a cancelled recording leaves nothing behind.
        FileUtil.deleteCacheFile(recorder.getFilePath());
    }

    // ---------------------------------------------------------------- uploads and results

    public void setUploadProgressCallBack(UploadProgressCallBack callBack) {
        uploadProgressCallBack = callBack;
    }

    @Override
    protected void refreshFileUploadProgressReceive(Context context, Intent intent) {
        if (uploadProgressCallBack != null) {
            // Missing extras count as 0.
            uploadProgressCallBack.onUploadProgressCallBack(intent.getLongExtra("currentSize", 0), intent.getLongExtra("totalSize", 0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to each action created so far; the null checks skip actions never
        // opened.
        if (privatePhotoAction != null) {
            privatePhotoAction.onActivityResult(requestCode, resultCode, data);
        }
        if (privateVideoAction != null) {
            privateVideoAction.onActivityResult(requestCode, resultCode, data);
        }
        if (staffVideoAction != null) {
            staffVideoAction.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // The user now follows the peer: their profile (and what chatting costs) may differ.
        requestUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            // Runs on every resume, including the first one after onCreate.
            presenter.reObser();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops and the draft is saved each time the screen leaves the foreground.
        MediaUtil.getInstance().stop();
        saveDraft();
    }

    private void saveDraft() {
        if (inputText == null) {
            return;
        }
        String draft = inputText.getText().toString();
        // An unchanged draft writes nothing and posts no event. Clearing a loaded draft does write
        // "" to the store.
        if (TextUtils.equals(draft, loadedDraft)) {
            return;
        }
        loadedDraft = draft;
        // The store is written first; the "draft" event then lets other screens show it.
        ChatRepository.getInstance().updateChatMessageDraft(peerUid, draft);
        LKChatMessageEvent.getInstance().onNewMessage(new String[]{identify, "draft", draft});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is null when onCreate finished early on a bad uid.
        if (presenter != null) {
            presenter.stop();
        }
        if (titleText != null) {
            // Drops a pending title restore so it does not run after the screen is gone.
            titleText.removeCallbacks(restoreTitle);
        }
        // Registration happens in onCreate only after the uid has been parsed, so an
        // early-finished screen has nothing to unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Upload progress of the file a message is sending, in bytes.
     */
    public interface UploadProgressCallBack {
        /**
         * size is the number of bytes uploaded so far, fileSize the total; both are 0 when the
         * broadcast omits them.
         */
        void onUploadProgressCallBack(long size, long fileSize);
    }

    /**
     * Posted when the user has followed someone from a chat prompt.
     */
    public static class MessageEvent {
    }
}
