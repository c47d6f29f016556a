/*
 * Turns pushed room chat payloads into chat entities, applies their effects on the room's widgets,
 * and shows them in a RecyclerView that can be filtered into a full, system-only or text-only
 * feed. A payload enters through refreshTextListView and goes to getChatEntity. That method runs
 * gift, coin, level, kick and entry effects, and returns null for messages that must not be
 * listed. The entity then passes through several filters before notifyRefreshListView merges or
 * appends it into the shared backing lists. doRefreshListView hands the selected list to the
 * adapter and throttles later redraws with a Timer task that posts back through uiHandler. init,
 * run by the constructor and by updateMsgList, must precede every other call because it creates
 * uiHandler and looks up the views the rest of the code uses.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.FadingRecyclerView;
import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.model.RoomMsgHistory;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.adapter.ChatMsgListAdapter;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.AwardChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntityFactory;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.DelayEndLiveEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.OpenEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomAlertEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomAnchorBlockUserEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomAnnEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomBulletEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomEndTalkEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomKickEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomMotionEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomRoadEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomSystemEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomTextEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomUserAtEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomUserLevelUpEntity;
import com.pelvonor.chat.modules.chatroom.widget.DragonBall2;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The owning screen drives the lifecycle by calling initData after the room state is loaded and
 * onDestroy when leaving; updateMsgList can rebind the panel to a new root view and presenter.
 */
public class ChatRoomMsgListPanel {

    private FadingRecyclerView messageListView;
    /**
     * When the full or text list grows past this size, notifyRefreshListView trims it from the
     * front down to 100, so a list swings between 100 and 200 entries instead of dropping one per
     * insert.
     */
    private static final int MESSAGE_CAPACITY = 200;
    private ChatMsgListAdapter adapter;
    /**
     * Built in init on the calling thread's looper; Timer tasks run on the Timer's own thread and
     * only post WHAT_* codes here, so adapter and view changes happen on the handler's looper.
     */
    private Handler uiHandler;
    /**
     * One Timer serves both the refresh throttle task and the voice tab hide task; after onDestroy
     * cancels it, nothing may be scheduled on it again, which is why setTimer and
     * doRefreshListView check isCancel first.
     */
    private final Timer mTimer = new Timer();
    private TimerTask mTimerTask = null;
    /**
     * The full feed; every listed entity lands here first, and the system list is rebuilt from it
     * after each insert.
     */
    private ArrayList<ChatEntity> mArrayListChatEntity = new ArrayList<>();
    /**
     * Rebuilt from mArrayListChatEntity on every non-null insert, so it follows the trimming of
     * the full list.
     */
    private ArrayList<ChatEntity> mArrayListChatEntitySys = new ArrayList<>();
    /**
     * Receives only text, bullet and speaker entries through addMsgTxt, and is trimmed on its own.
     */
    private ArrayList<ChatEntity> mArrayListChatEntityTxt = new ArrayList<>();
    /**
     * Selected by doRefreshListView when msgTypeSelect is "clean".
     */
    private ArrayList<ChatEntity> mArrayListChatEntityCleanMode = new ArrayList<>();
    /**
     * True while the list shows its last row; new messages then redraw and scroll at once,
     * otherwise they are counted in unread_count.
     */
    private boolean isBottom = true;
    /**
     * Holds "all", "sys", "txt" or "clean"; it chooses which backing list doRefreshListView gives
     * the adapter and which incoming types raise unread_count.
     */
    private String msgTypeSelect = "all";
    private View linear_unread;
    private TextView textView_unread;
    private int unread_count;
    private View rootView;
    /**
     * Mention badge, shown when the current user is mentioned while the text tab is not selected
     * and hidden when the text tab is clicked.
     */
    private View iv_tip_at;
    private ARoomPresenter roomPresenter;
    private TContainer container;
    private Typeface typeface;
    /**
     * The lock is set while a throttle interval runs and the need-refresh flag records changes
     * made meanwhile; together they fold a burst of messages into at most one adapter refresh per
     * MIN_FRESH_INTERVAL.
     */
    private boolean mBoolRefreshLock = false;
    private boolean mBoolNeedRefresh = false;
    /**
     * Pending task that hides the voice tab group; setTimer replaces it on each interaction so
     * only the latest one counts.
     */
    private TimerTask mTimerTask2 = null;
    /**
     * Looked up only in voice rooms and null otherwise, which is why the hide message checks it.
     */
    private RadioGroup mVoiceRg;
    /**
     * Set by onDestroy and cleared by init; it stops new Timer schedules once the panel is torn
     * down.
     */
    private boolean isCancel = false;

    /**
     * Length in milliseconds of the refresh throttle window.
     */
    private static final int MIN_FRESH_INTERVAL = 500;
    /**
     * Gap in milliseconds between history entries replayed for non-anchor users.
     */
    private static final int PUSH_HISTORY_INTERVAL = 1000;
    /**
     * Milliseconds after the last voice room interaction before the tab group hides.
     */
    private static final int VOICE_UI_HIDE_DELAY = 2000;
    /**
     * Handler message codes: throttle tick, replay of one history entry, and hiding the voice
     * tabs.
     */
    private static final int WHAT_REFRESH_LIST_VIEW = 5;
    private static final int WHAT_PUSH_ONE_HISTORY = 6;
    private static final int WHAT_VOICE_UI_HIDE = 7;

    /**
     * Loads the font once, then runs init to create the handler and wire the views; updateMsgList
     * rebinds later without reloading the font.
     */
    public ChatRoomMsgListPanel(TContainer container, View rootView, ARoomPresenter roomPresenter) {
        this.container = container;
        this.rootView = rootView;
        this.roomPresenter = roomPresenter;
        this.typeface = Typeface.createFromAsset(rootView.getContext().getAssets(), "DINCondensedBold.woff.ttf");
        init();
    }

    /**
     * Rebinds to a new container, root view and presenter and reruns init, which makes a new
     * handler and adapter; the backing lists are kept, and the msgSelect("all") at the end of
     * initListView hands the full list to the new adapter at once.
     */
    public void updateMsgList(TContainer container, View rootView, ARoomPresenter roomPresenter) {
        this.container = container;
        this.rootView = rootView;
        this.roomPresenter = roomPresenter;
        init();
    }

    /**
     * isCancel is set first so that a refresh or setTimer call already on the stack does not
     * schedule onto the Timer after it is cancelled.
     */
    public void onDestroy() {
        isCancel = true;
        // A null token removes every pending message and runnable on this handler: throttle ticks,
        // history replay, voice tab hides and delayed scrolls.
        uiHandler.removeCallbacksAndMessages(null);
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mTimerTask2 != null) {
            mTimerTask2.cancel();
        }
        // cancel stops the Timer thread and purge drops the cancelled tasks from its queue.
        mTimer.cancel();
        mTimer.purge();
    }

    private void init() {
        isCancel = false;
        // Returning false from the callback also lets the Handler's own handleMessage run, which
        // is empty for a plain Handler.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_REFRESH_LIST_VIEW:
                        // Throttle tick: doRefreshListView releases the lock and redraws only if
                        // data changed during the interval.
                        doRefreshListView();
                        break;
                    // Replays history one entry per tick: it shows the head of the room's history
                    // list, removes it from that shared list, and reschedules until the list is
                    // empty. With three entries they appear one, two and three seconds after
                    // initData, and the fourth tick finds the list empty and stops the chain.
                    case WHAT_PUSH_ONE_HISTORY:
                        if (getRoomStateInfo() != null) {
                            ArrayList<RoomMsgHistory> list = getRoomStateInfo().getRoom_msg_history();
                            if (list != null && list.size() != 0) {
                                notifyRefreshListView(list.get(0), true);
                                list.remove(0);
                                Message.obtain().what = WHAT_PUSH_ONE_HISTORY;
                                uiHandler.sendEmptyMessageDelayed(WHAT_PUSH_ONE_HISTORY, PUSH_HISTORY_INTERVAL);
                            }
                        }
                        break;
                    case WHAT_VOICE_UI_HIDE:
                        // Fired by the setTimer task two seconds after the last voice room
                        // interaction.
                        if (mVoiceRg != null) {
                            mVoiceRg.setVisibility(View.GONE);
                        }
                        break;
                }
                return false;
            }
        });
        initListView();
    }

    private void initListView() {
        messageListView = rootView.findViewById(R.id.messageListView);
        iv_tip_at = rootView.findViewById(R.id.iv_tip_at);

        // Non-voice rooms show the three-tab radio group and red dot; voice rooms use a separate
        // two-tab group that hides itself again after VOICE_UI_HIDE_DELAY.
        if (!(roomPresenter instanceof VoiceRoomPresenter)) {
            rootView.findViewById(R.id.rg_msg).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.linear_red_dot).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rb_msg_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgSelect("all");
                }
            });
            rootView.findViewById(R.id.rb_msg_sys).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgSelect("sys");
                }
            });
            rootView.findViewById(R.id.rb_msg_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgSelect("txt");
                    // Opening the text tab clears the mention badge that getChatEntity shows for
                    // ROOM_USER_AT messages.
                    iv_tip_at.setVisibility(View.GONE);
                }
            });
        } else {
            // In voice rooms the room tab selects the full feed and the all tab selects the
            // text-only list; each click also restarts the hide countdown.
            mVoiceRg = rootView.findViewById(R.id.rg_voice_msg);
            rootView.findViewById(R.id.rb_voice_msg_room).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTimer();
                    msgSelect("all");
                }
            });
            rootView.findViewById(R.id.rb_voice_msg_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTimer();
                    msgSelect("txt");
                }
            });
            // Tapping the message area reveals the voice tab group and restarts its two-second
            // hide countdown.
            rootView.findViewById(R.id.messageActivityLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTimer();
                    if (mVoiceRg.getVisibility() != View.VISIBLE) {
                        mVoiceRg.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Watches drags on the list without consuming them (it returns false), so the
            // RecyclerView still scrolls. Each MOVE compares against the previous event's
            // position, so a single step larger than 10 pixels reveals the tabs; for example,
            // moving from (100,200) to (100,215) reveals them.
            messageListView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                float x = 0, y = 0;

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            x = e.getX();
                            y = e.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            setTimer();
                            if (Math.abs(x - e.getX()) > 10 || Math.abs(y - e.getY()) > 10) {
                                if (mVoiceRg.getVisibility() != View.VISIBLE) {
                                    mVoiceRg.setVisibility(View.VISIBLE);
                                }
                            }
                            x = e.getX();
                            y = e.getY();
                            break;
                    }
                    return false;
                }
            });
        }

        // The container's activity supplies the context for the layout manager and, further down,
        // the adapter.
        messageListView.setLayoutManager(new LinearLayoutManager(container.activity));
        messageListView.requestDisallowInterceptTouchEvent(true);
        // Each scroll state change first clears isBottom. canScrollVertically(1) being false means
        // nothing lies below, so the user is at the end: unread state resets, and a null notify
        // redraws if data is pending and no throttle lock is held.
        messageListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                isBottom = false;
                if (!messageListView.canScrollVertically(1)) {
                    isBottom = true;
                    unread_count = 0;
                    linear_unread.setVisibility(View.GONE);
                    notifyRefreshListView(null, true);
                }
            }
        });

        textView_unread = rootView.findViewById(R.id.textView_unread);
        linear_unread = rootView.findViewById(R.id.linear_unread);
        // Tapping the unread bar jumps to the end and flushes any pending data, which also hides
        // the bar and zeroes the count.
        linear_unread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
                notifyRefreshListView(null, true);
            }
        });

        messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new ChatMsgListAdapter(container.activity);
        adapter.setLiveRoomPresenter(roomPresenter);
        messageListView.setAdapter(adapter);
        // msgSelect("all") sets the need-refresh flag and calls doRefreshListView, so the adapter
        // gets the full list right away.
        scrollToBottom();
        msgSelect("all");
        ((RadioButton) rootView.findViewById(R.id.rb_msg_all)).setChecked(true);
        ((RadioButton) rootView.findViewById(R.id.rb_voice_msg_room)).setChecked(true);

    }

    /**
     * Restarts the voice tab hide countdown by cancelling the previous task; taps at 0 ms and 1500
     * ms hide the group at 3500 ms. After onDestroy it returns early because the shared Timer is
     * cancelled.
     */
    private void setTimer() {
        if (isCancel) {
            return;
        }
        if (mTimerTask2 != null) {
            mTimerTask2.cancel();
        }
        mTimerTask2 = new TimerTask() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(WHAT_VOICE_UI_HIDE);
            }
        };
        mTimer.schedule(mTimerTask2, VOICE_UI_HIDE_DELAY);
    }

    /**
     * Exposes the RecyclerView so the room screen can lay out or animate it.
     */
    public View getMsgListView() {
        return messageListView;
    }

    /**
     * 初始化聊天室数据
     */
    public void initData() {
        // Clears all four lists and redraws them empty before seeding from room state;
        // getRoomStateInfo must already return a loaded state, because it is dereferenced without
        // a null check.
        mArrayListChatEntity.clear();
        mArrayListChatEntitySys.clear();
        mArrayListChatEntityTxt.clear();
        mArrayListChatEntityCleanMode.clear();
        notifyRefreshListView(null, true);

        if (getRoomStateInfo().getRoom_ann() != null) {
            // The announcement takes the audio or video UI type from the room kind, like every
            // entity built in getChatEntity.
            RoomAnnEntity annEntity = new RoomAnnEntity(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, getRoomStateInfo().getRoom_ann());
            notifyRefreshListView(annEntity, true);
        }
        ArrayList<RoomMsgHistory> historyList = getRoomStateInfo().getRoom_msg_history();
        if (historyList != null) {
            // Each history entry is stamped with the same audio or video UI type before display,
            // so the adapter renders it like live messages.
            for (int i = 0; i < historyList.size(); i++) {
                historyList.get(i).setUi_type(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO);
            }
        }
        if (historyList != null && historyList.size() > 0) {
            // An anchor sees the whole history at once, scrolled to the end; other users get it
            // replayed one entry per second through WHAT_PUSH_ONE_HISTORY, which removes entries
            // from this list as it goes.
            if (RoomController.getInstance().isAnchor()) {
                if (historyList.size() > 0) {
                    for (RoomMsgHistory history : historyList) {
                        notifyRefreshListView(history, true);
                        scrollToBottom();
                    }
                }
            } else {
                uiHandler.sendEmptyMessageDelayed(WHAT_PUSH_ONE_HISTORY, PUSH_HISTORY_INTERVAL);
            }
        }
    }

    /**
     * Clears unread state at once but scrolls 200 ms later through the handler. The target is the
     * last index, or 0 when there are fewer than two items: 5 items give position 4, and 0 or 1
     * items give 0.
     */
    public void scrollToBottom() {
        linear_unread.setVisibility(View.GONE);
        unread_count = 0;
        isBottom = true;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int position = messageListView.getAdapter().getItemCount() - 1 > 0 ? messageListView.getAdapter().getItemCount() - 1 : 0;
                messageListView.smoothScrollToPosition(position);
            }
        }, 200);
    }

    /**
     * Entry point for a pushed room message. getChatEntity builds the entity and applies its
     * effects, and returns null when the message is consumed or fails. The checks below drop more
     * types before the entity is listed and unread counting runs.
     */
    public void refreshTextListView(String type, String room_id, String data) {
        ChatEntity chatEntity = getChatEntity(type, room_id, data);
        if (chatEntity == null) {
            return;
        }
        // System messages carry a minimum wealth level; a user at level 5 does not see one
        // requiring 10. With no logged-in user the message is shown.
        if (TextUtils.equals(chatEntity.getType(), MsgTypeEnum.ROOM_SYS_MSG.getKey())) {//普通人，等级达到目标等级才能看见对应得系统消息
            User user = UserHelper.getInstance().getUser();
            if (user != null) {
                if (user.getWealth_level() < chatEntity.getShow_more_than_level()) {
                    return;
                }
            }
        }

        // pkMsg returns true for messages that are hidden while the room is in PK mode.
        if (pkMsg(chatEntity)) {
            return;
        }

        // A gift with msg_show "hide" (any case) and no extra_msg still ran its effects in
        // getChatEntity but gets no list row.
        if (TextUtils.equals(chatEntity.getType(), MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
            if ("hide".equalsIgnoreCase(((GiftChatEntity) chatEntity).getGiftModel().getMsg_show()) && TextUtils.isEmpty(((GiftChatEntity) chatEntity).getGiftModel().getExtra_msg())) {
                return;
            }
        }
        if (TextUtils.equals(chatEntity.getType(), MsgTypeEnum.ROOM_BULLET.getKey())) {
            // Bullets whose in_room is "0" get no list row; the fly-screen effect for them has
            // already run in getChatEntity.
            if ("0".equalsIgnoreCase(((CommonChatEntity) chatEntity).getIn_room())) {
                return;
            }
        }
        if (TextUtils.equals(chatEntity.getType(), MsgTypeEnum.ROOM_SPEAKER.getKey())) {
            // Speaker messages are listed only when in_room equals the current room ID as a
            // decimal string.
            if (!((CommonChatEntity) chatEntity).getIn_room().equalsIgnoreCase(String.valueOf(getRoomID()))) {
                return;
            }
        }

        if (TextUtils.equals(chatEntity.getType(), MsgTypeEnum.ROOM_GIFT_AWARD.getKey()) || TextUtils.equals(chatEntity.getType(), MsgTypeEnum.EGG_DRAW_LOG.getKey()) || TextUtils.equals(chatEntity.getType(), MsgTypeEnum.BOX_DRAW_LOG.getKey())) {
            // Award, egg and box draw logs are listed only for the current room, by the same
            // in_room test.
            if (!((CommonChatEntity) chatEntity).getIn_room().equalsIgnoreCase(String.valueOf(getRoomID()))) {
                return;
            }
        }
        // Passing isBottom means that while the user is scrolled up the entity is stored without
        // asking for a redraw; a throttle tick already pending may still show it.
        notifyRefreshListView(chatEntity, isBottom);
        if (!isBottom) {
            // Unread counting follows the selected tab: "sys" counts everything except text,
            // bullet and speaker messages, "txt" counts only those three, and any other selection
            // counts every message.
            switch (msgTypeSelect) {
                case "sys":
                    if (!chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey()) && !chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey()) && !chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {
                        unread_count++;
                    }
                    break;
                case "txt":
                    if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey()) || chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey()) || chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {
                        unread_count++;
                    }
                    break;
                default:
                    unread_count++;
                    break;
            }
        }
        // Clean mode keeps the unread bar hidden but its text is still updated. Counts above 99
        // show as "99+", so 120 unread reads "99+" followed by the unread tip string.
        if (unread_count > 0) {
            if (RoomController.getInstance() != null && RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().isCleanMode()) {
                linear_unread.setVisibility(View.GONE);
            } else {
                linear_unread.setVisibility(View.VISIBLE);
            }
            textView_unread.setText((unread_count > 99 ? "99+" : unread_count) + " " + container.activity.getResources().getString(R.string.unread_tip));
        }
    }

    /**
     * Only acts when the award's to_uid equals the room ID and ball_type is zero or more. The
     * widget lookups are long getter chains; any exception leaves the affected widgets null, and
     * dragonBallBoom skips a null widget.
     */
    private void boomDragonBall(GiftModel giftModel) {
        if (giftModel.getTo_uid() != getRoomID()) {
            return;
        }
        if (giftModel.getBall_type() >= 0) {
            DragonBall2 voiceDragonBall = null;
            DragonBall2 liveDragonBall = null;
            DragonBall2 roomDragonBall = null;
            try {
                //语音房
                if (RoomController.getInstance().isVoice()) {
                    voiceDragonBall = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().getDragonBall();
                } else {
                    liveDragonBall = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().getRoomActivityList().getDragonBall();
                    roomDragonBall = RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().getPkRoomFragment().getDragonBall();
                }
            } catch (Exception e) {

            }
            dragonBallBoom(voiceDragonBall, giftModel);
            dragonBallBoom(liveDragonBall, giftModel);
            dragonBallBoom(roomDragonBall, giftModel);
        }
    }

    /**
     * Copies ball_type into room state. Type 1 applies the images only when both are present, then
     * stores and shows the percent; any other type hides the widget and resets its progress to 0.
     */
    private void dragonBallBoom(DragonBall2 dragonBall, GiftModel giftModel) {
        if (dragonBall == null) {
            return;
        }
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        if (roomStateInfo != null) {
            roomStateInfo.setBall_type(giftModel.getBall_type());
        }
        if (giftModel.getBall_type() == 1) {
            if (giftModel.getBall_dragon_img() == null || giftModel.getBall_wave_img() == null) {
            } else {
                dragonBall.setImage(giftModel.getBall_dragon_img(), giftModel.getBall_wave_img());
                if (roomStateInfo != null) {
                    roomStateInfo.setBall_dragon_img(giftModel.getBall_dragon_img());
                    roomStateInfo.setBall_wave_img(giftModel.getBall_wave_img());
                }
            }
            if (roomStateInfo != null) {
                roomStateInfo.setBall_percent(giftModel.getBall_percent());
            }
            dragonBall.setProgress(giftModel.getBall_percent());
            dragonBall.setVisibility(View.VISIBLE);
        } else {
            dragonBall.setVisibility(View.GONE);
            dragonBall.setProgress(0);
        }
    }

    /**
     * Voice room counterpart of updateDragonBall. The ball is shown only when room_lock is "0"; if
     * reading the lock throws, isShowDragonBall stays false and the ball is hidden.
     */
    private void updateVoiceRoomDragonBall(GiftModel giftModel) {
        if (!RoomController.getInstance().isVoice()) {
            return;
        }
        if (giftModel.getTo_uid() != getRoomID()) {
            return;
        }
        DragonBall2 dragonBall = null;
        try {
            //语音房
            dragonBall = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().getDragonBall();
        } catch (Exception e) {

        }
        if (dragonBall == null) {
            return;
        }
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        if (roomStateInfo != null) {
            roomStateInfo.setBall_type(giftModel.getBall_type());
        }
        boolean isShowDragonBall = false;
        try {
            // Any failure along this chain falls to the empty catch and leaves the ball hidden.
            isShowDragonBall = "0".equals(RoomController.getInstance().getRoomManager().getRoomStateInfo().getRoom_lock());
        } catch (Exception e) {

        }
        if (isShowDragonBall) {
            if (giftModel.getBall_type() == 1) {
                if (giftModel.getBall_dragon_img() == null || giftModel.getBall_wave_img() == null) {
                } else {
                    dragonBall.setImage(giftModel.getBall_dragon_img(), giftModel.getBall_wave_img());
                    if (roomStateInfo != null) {
                        roomStateInfo.setBall_dragon_img(giftModel.getBall_dragon_img());
                        roomStateInfo.setBall_wave_img(giftModel.getBall_wave_img());
                    }
                }
                if (roomStateInfo != null) {
                    roomStateInfo.setBall_percent(giftModel.getBall_percent());
                }
                dragonBall.setProgress(giftModel.getBall_percent());
                dragonBall.setVisibility(View.VISIBLE);
            } else {
                dragonBall.setVisibility(View.GONE);
            }
        } else {
            dragonBall.setVisibility(View.GONE);
        }

    }

    /**
     * Non-voice counterpart: it updates both the live room ball and the PK room ball for gifts
     * whose to_uid equals the room ID.
     */
    private void updateDragonBall(GiftModel giftModel) {
        if (RoomController.getInstance().isVoice()) {
            return;
        }
        if (giftModel.getTo_uid() != getRoomID()) {
            return;
        }
        DragonBall2 liveDragonBall = null;
        DragonBall2 roomDragonBall = null;
        try {
            liveDragonBall = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().getRoomActivityList().getDragonBall();
            roomDragonBall = RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().getPkRoomFragment().getDragonBall();
        } catch (Exception e) {

        }
        updateDragonBallProgress(liveDragonBall, giftModel);
        updateDragonBallProgress(roomDragonBall, giftModel);
    }

    /**
     * Same steps as dragonBallBoom, except that hiding for a ball_type other than 1 keeps the
     * existing progress.
     */
    private void updateDragonBallProgress(DragonBall2 dragonBall, GiftModel giftModel) {
        if (dragonBall == null) {
            return;
        }
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        if (roomStateInfo != null) {
            roomStateInfo.setBall_type(giftModel.getBall_type());
        }
        if (giftModel.getBall_type() == 1) {
            if (giftModel.getBall_dragon_img() == null || giftModel.getBall_wave_img() == null) {
            } else {
                dragonBall.setImage(giftModel.getBall_dragon_img(), giftModel.getBall_wave_img());
                if (roomStateInfo != null) {
                    roomStateInfo.setBall_dragon_img(giftModel.getBall_dragon_img());
                    roomStateInfo.setBall_wave_img(giftModel.getBall_wave_img());
                }
            }
            if (roomStateInfo != null) {
                roomStateInfo.setBall_percent(giftModel.getBall_percent());
            }
            dragonBall.setProgress(giftModel.getBall_percent());
            dragonBall.setVisibility(View.VISIBLE);
        } else {
            dragonBall.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the entity with the room's UI type, then runs the effects for its type. A null return
     * means the message is fully handled elsewhere or must not be listed. The whole body sits in
     * one try, so any exception here, such as a failed cast or a missing room manager, logs a
     * stack trace and drops the message.
     */
    private ChatEntity getChatEntity(String type, String room_id, String data) {
        try {
            ChatEntity entity = ChatEntityFactory.createChatEntity(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, type, room_id, data);
            if (entity == null) return null;
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey()) && ((GiftChatEntity) entity).getGiftModel() != null) {
                // A video_effect of 1 starts a video effect for the gift through the base room
                // helper, before any other gift handling.
                if (((GiftChatEntity) entity).getGiftModel().getVideo_effect() == 1) { // 视频特效
                    RoomController.getInstance().getBaseRoomHelper().startVideoEffect(((GiftChatEntity) entity).getGiftModel());
                }

                // The gift animation is queued only when the gift is not a pack gift, isNeedFloat
                // is false, and the gift's from_roomid equals the current room ID.
                if (!"1".equalsIgnoreCase(((GiftChatEntity) entity).getGiftModel().getPack()) && (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat()) && ((GiftChatEntity) entity).getGiftModel().getFrom_roomid().equals(RoomController.getInstance().getRoomManager().getRoomId())) {
                    RoomGiftsManager.getInstance().addGiftInfo(((GiftChatEntity) entity).getGiftModel());
                }

                // A gift to the room ID that carries room_money updates the room's money and
                // level. Otherwise, a gift to the current user with to_uid_has_coins other than -1
                // refreshes that user's coin balance, stamped with the send time.
                if (((GiftChatEntity) entity).getGiftModel().getRoom_money() != null && ((GiftChatEntity) entity).getGiftModel().getTo_uid() == getRoomID()) {
                    updateRoomMoney(((GiftChatEntity) entity).getGiftModel());
                } else if (((GiftChatEntity) entity).getTo_uid_has_coins() != -1 && ((GiftChatEntity) entity).getGiftModel().getTo_uid() == PreferenceManager.getInstance().getUserId()) {
                    UserHelper.getInstance().sendRefreshCoinsMsgReceive(PreferenceManager.getInstance().getUserId(), ((GiftChatEntity) entity).getTo_uid_has_coins());
                    updateMyCoins(((GiftChatEntity) entity).getTo_uid_has_coins(), ((GiftChatEntity) entity).getSend_time());
                }
                //更新房间助力榜
                updateRoomRankAndIntegral(((GiftChatEntity) entity).getGiftModel());

                //直播或语音房更新火球
                updateDragonBall(((GiftChatEntity) entity).getGiftModel());
                updateVoiceRoomDragonBall(((GiftChatEntity) entity).getGiftModel());

                // Firework gifts have already run every effect above, but null keeps them out of
                // the list.
                if (((GiftChatEntity) entity).getGiftModel().getEffect() != null && ((GiftChatEntity) entity).getGiftModel().getEffect().equals("firework")) {
                    return null;
                }
            }

            // Only group gifts from other users start the all-mic animation here;
            // showAllMicGiftEffect starts it for entities handed in directly.
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey()) && ((GiftChatEntity) entity).getGiftModel().getFrom_uid() != PreferenceManager.getInstance().getUserId()) {
                RoomGiftsManager.getInstance().startAllMicGift(((GiftChatEntity) entity).getGiftModel());
                //更新房间助力榜
                updateRoomRankAndIntegral(((GiftChatEntity) entity).getGiftModel());
            }

            // Awards queue their animation unless isNeedFloat is true, refresh the current user's
            // coins when the award is theirs, and may update the room's ball widgets.
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey())) {
                if (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat()) {
                    RoomGiftsManager.getInstance().addAwardInfo(((AwardChatEntity) entity).getAwardModel());
                }
                if (entity.getUid() == PreferenceManager.getInstance().getUserId()) {
                    long mycoinsnum = ((AwardChatEntity) entity).getAwardModel().getUser_coins();
                    UserHelper.getInstance().sendRefreshCoinsMsgReceive(PreferenceManager.getInstance().getUserId(), mycoinsnum);
                    updateMyCoins(mycoinsnum, ((AwardChatEntity) entity).getSend_time());
                }
                boomDragonBall(((AwardChatEntity) entity).getAwardModel());
            }
            // Egg and box draw logs queue their award animation whatever isNeedFloat says, but
            // only when the entity really is an AwardChatEntity.
            if ((type.equalsIgnoreCase(MsgTypeEnum.EGG_DRAW_LOG.getKey()) || type.equalsIgnoreCase(MsgTypeEnum.BOX_DRAW_LOG.getKey())) && entity instanceof AwardChatEntity) {
                RoomGiftsManager.getInstance().addAwardInfo(((AwardChatEntity) entity).getAwardModel());
            }
            // End-of-live messages count only when their uid equals the room ID. A non-anchor then
            // switches to the voice audience view, with the raw data reparsed into Msg.DataBean,
            // and the entity is still listed; messages with any other uid are dropped.
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_END_LIVE.getKey())) {
                if (entity.getUid() == getRoomID()) {
                    if (!"anchor".equals(RoomController.getInstance().getRoomManager().getRoomRole())) {
                        Msg msg = new Msg();
                        msg.setData(JSON.parseObject(data, Msg.DataBean.class));
                        RoomController.getInstance().getBaseRoomHelper().changeToVoiceAudience(msg);
                    }
                } else {
                    return null;
                }
                return entity;
            }
            // A bullet for this room carrying non-zero level values updates the displayed live
            // level; its fly-screen effect runs unless isNeedFloat is true, and the entity is
            // still returned for listing.
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey()) && entity instanceof RoomBulletEntity) {
                if (String.valueOf(getRoomID()).equals(entity.getRoom_id())) {
                    int to_user_live_level = ((RoomBulletEntity) entity).getTo_user_live_level();
                    int to_user_live_next_level = ((RoomBulletEntity) entity).getTo_user_live_next_level();
                    if (to_user_live_level != 0 && to_user_live_next_level != 0) {
                        updateLiveLevel(to_user_live_level, to_user_live_next_level, ((RoomBulletEntity) entity).getTo_user_live_level_percent());
                    }
                }
                if (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat()) {
                    showFlyScreen((RoomBulletEntity) entity);
                }

            }
            // Horn messages get end_in set before they are shown by the widgets helper, and are
            // still returned for listing.
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey()) && entity instanceof RoomHornEntity) {
                ((RoomHornEntity) entity).setEnd_in(60);
                showHorn((RoomHornEntity) entity);
            }
            // For another user's entry, a car animation takes precedence when one exists for the
            // platform. Otherwise an entry banner is shown in voice rooms, or when room_show_in is
            // 1; outside clean mode it requires the entity's room_id to match the current room.
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) {
                if (entity instanceof RoomInEntity) {
                    if (PreferenceManager.getInstance().getUserId() != entity.getUid()) {
                        RoomDriveCar roomDriveCar = ((RoomInEntity) entity).getmRoomDriveCar();
                        if (roomDriveCar != null && !TextUtils.isEmpty(roomDriveCar.getAnimation_android())) {
                            showUserCarIn(((RoomInEntity) entity).getmRoomDriveCar());
                        } else {
                            //语音房或者进入动画提醒是开启的，才提示
                            if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType()) || ((RoomInEntity) entity).getRoom_show_in() == 1) {
                                if (RoomController.getInstance().getRoomManager().isCleanMode()) {
                                    if (entity.getUid() == PreferenceManager.getInstance().getUserId()) {
                                        showUserIn(entity.getAvatar(), entity.getWealth_level(), entity.getSenderName(), entity.getNoble_level(), ((RoomInEntity) entity).getEffect_pic(), entity.getWard_data(), entity.getVip_data());
                                    }
                                } else {
                                    if (entity.getRoom_id() != null && entity.getRoom_id().equalsIgnoreCase(RoomController.getInstance().getRoomManager().getRoomId())) {
                                        showUserIn(entity.getAvatar(), entity.getWealth_level(), entity.getSenderName(), entity.getNoble_level(), ((RoomInEntity) entity).getEffect_pic(), entity.getWard_data(), entity.getVip_data());
                                    }
                                }
                            }
                        }
                    }
                }

                // In voice rooms an entry only updates the seat view's viewer count and gets no
                // list row; video rooms keep it and merge it in notifyRefreshListView.
                if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                    if (roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {
                        ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).getVoiceRoomSeatView().updateViewCount(((RoomInEntity) entity).getView_count());
                    }
                    return null;
                }
            }
            // When another user starts live, the video widgets helper pulls the stream again; the
            // later ROOM_START_LIVE check then consumes the message.
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                if (entity.getUid() != PreferenceManager.getInstance().getUserId()) {
                    rePullStream();
                }
            }

            // A level-up writes level, next level and percent into room state, also updates the
            // current user's own level when the uid is theirs, shows the level-up effect, and
            // stays listed.
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_LEVEL_UP.getKey())) {
                if (entity instanceof RoomUserLevelUpEntity) {
                    getRoomStateInfo().setLive_level(entity.getLive_level());
                    getRoomStateInfo().setLive_next_level(((RoomUserLevelUpEntity) entity).getLive_next_level());
                    getRoomStateInfo().setLive_level_percent(((RoomUserLevelUpEntity) entity).getLive_level_percent());
                    if (entity.getUid() == PreferenceManager.getInstance().getUserId()) {
                        UserHelper.getInstance().getUser().setLive_level(entity.getLive_level());
                    }
                    showRoomLevelUp((RoomUserLevelUpEntity) entity);
                }
            }
            // Delay-end-live, road, alert, warning and mention messages only drive effects and
            // always return null.
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_DELAY_END_LIVE.getKey())) {
                delayEndLive(((DelayEndLiveEntity) entity).getDelay());
                return null;
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_ROAD.getKey())) {
                showRoad((RoomRoadEntity) entity);
                return null;
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_ALERT.getKey())) {
                // The alert is shown only when the room ID equals the current user's ID.
                if (getRoomID() == PreferenceManager.getInstance().getUserId()) {
                    showAlert(((RoomAlertEntity) entity).getMsgContent());
                }
                return null;
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_WARNING.getKey())) {
                // A warning reuses the fly-screen effect under the same room ID check, and only
                // when the entity is a RoomBulletEntity.
                if (getRoomID() == PreferenceManager.getInstance().getUserId() && entity instanceof RoomBulletEntity) {
                    showWarning(entity);
                }
                return null;
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_USER_AT.getKey())) {
                // The mention badge is raised only for the current user and not while the text tab
                // is selected, since that tab clears it.
                if (((RoomUserAtEntity) entity).getTo_uid().equalsIgnoreCase(String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                    if (!msgTypeSelect.equalsIgnoreCase("txt")) {
                        iv_tip_at.setVisibility(View.VISIBLE);
                    }
                }
                return null;
            }


            // A forced mic or video-off aimed at the current user picks a reason string by type
            // and takes the user off the mic; the entity is still listed.
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey()) || type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_VIDEO_OFF.getKey())) {
                RoomEndTalkEntity roomEndTalkEntity = ((RoomEndTalkEntity) entity);
                if (roomEndTalkEntity.getTo_id() == PreferenceManager.getInstance().getUserId()) {
                    if (container.activity instanceof BaseRoomActivity) {
                        String reason = "";
                        if (roomEndTalkEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey())) {
                            reason = MyApplication.getInstance().getTopAct().getString(R.string.leave_voice_chat);
                        } else {
                            reason = MyApplication.getInstance().getTopAct().getString(R.string.leave_video_chat);
                        }
                        RoomController.getInstance().getBaseRoomHelper().beOffMic(reason);

                    }
                }
            }
            // Kick handling has its own try, so a failure here logs and continues instead of
            // dropping the message. A kicked user sees the toast with the kick time, loses the mic
            // when in talk state, and is removed through onKick.
            try {
                if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_KICK.getKey()) && entity.getUid() == PreferenceManager.getInstance().getUserId()) {
                    String time = ((RoomKickEntity) entity).getTime();
                    String s = String.format(MyApplication.getInstance().getTopAct().getString(R.string.user_kick_desc), time);
                    ToastUtils.getInstance().showToast(container.activity, s);
                    if (RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_TALK) {
                        RoomController.getInstance().getBaseRoomHelper().closeUserMic(PreferenceManager.getInstance().getUserId());
                    }
                    onKick();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Join blocks are consumed. For the blocked user a toast is shown, the mic is closed
            // when in talk state, and onKick runs; an exception before the return falls through to
            // the checks below.
            try {
                if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_JOIN_BLOCK.getKey())) {
                    if (entity.getUid() == PreferenceManager.getInstance().getUserId()) {
                        RoomAnchorBlockUserEntity blockEntity = (RoomAnchorBlockUserEntity) entity;
                        ToastUtils.getInstance().showToast(container.activity, blockEntity.getContent());
                        if (RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_TALK) {
                            RoomController.getInstance().getBaseRoomHelper().closeUserMic(PreferenceManager.getInstance().getUserId());
                        }
                        onKick();
                    }
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Start-of-live is consumed in both branches: non-anchors first switch to the live
            // audience view using the reparsed data.
            if (entity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                if (!"anchor".equals(RoomController.getInstance().getRoomManager().getRoomRole())) {
                    Msg msg = new Msg();
                    msg.setData(JSON.parseObject(data, Msg.DataBean.class));
                    RoomController.getInstance().getBaseRoomHelper().changeToLiveAudience(msg);
                } else {
                    return null;
                }
                return null;
            }

            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MOTION.getKey())) {
                // Motion messages with empty text are dropped.
                if (((RoomMotionEntity) entity).getText().isEmpty()) {
                    return null;
                }
            }

            // Open entities perform their action against the activity and are not listed.
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_OPEN.getKey())) {
                ((OpenEntity) entity).open(container.activity);
                return null;
            }

            // Any type not consumed above is listed, subject to the filters in
            // refreshTextListView.
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void notifyCleanModeData(ChatEntity msg) {
        if (msg == null) {
            return;
        }
        if (mArrayListChatEntityCleanMode.size() == 0) {
            if (msg.getUid() == PreferenceManager.getInstance().getUserId()) {
                if (!msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey()) && !msg.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey())) {
                    mArrayListChatEntityCleanMode.add(msg);
                }
            }
        } else {
            if (msg.getUid() == PreferenceManager.getInstance().getUserId()) {
                ChatEntity entity = mArrayListChatEntityCleanMode.get(mArrayListChatEntityCleanMode.size() - 1);
                ChatEntity entity1 = null;
                ChatEntity entity2 = null;
                ChatEntity entity3 = null;
                if (mArrayListChatEntityCleanMode.size() >= 2) {
                    entity1 = mArrayListChatEntityCleanMode.get(mArrayListChatEntityCleanMode.size() - 2);
                }
                if (mArrayListChatEntityCleanMode.size() >= 3) {
                    entity2 = mArrayListChatEntityCleanMode.get(mArrayListChatEntityCleanMode.size() - 3);
                }
                if (mArrayListChatEntityCleanMode.size() >= 4) {
                    entity3 = mArrayListChatEntityCleanMode.get(mArrayListChatEntityCleanMode.size() - 4);
                }
                if (msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
                    if (msg instanceof GiftChatEntity && "0".equals(((GiftChatEntity) msg).getGiftModel().getIs_group())) {
                        if (isSameUserGiftMsg(entity, msg)) {
                            mArrayListChatEntityCleanMode.set((mArrayListChatEntityCleanMode.size() - 1), msg);
                        } else if (isSameUserGiftMsg(entity1, msg)) {
                            mArrayListChatEntityCleanMode.set((mArrayListChatEntityCleanMode.size() - 2), msg);
                        } else if (isSameUserGiftMsg(entity2, msg)) {
                            mArrayListChatEntityCleanMode.set((mArrayListChatEntityCleanMode.size() - 3), msg);
                        } else if (isSameUserGiftMsg(entity3, msg)) {
                            mArrayListChatEntityCleanMode.set((mArrayListChatEntityCleanMode.size() - 4), msg);
                        } else {
                            mArrayListChatEntityCleanMode.add(msg);
                        }
                        refreshThumbUp(Integer.parseInt(((GiftChatEntity) msg).getGiftModel().getLike_Count() != null ? ((GiftChatEntity) msg).getGiftModel().getLike_Count() : "0"));
                    }
                } else {
                    if (msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey()) || msg.getType().equalsIgnoreCase(MsgTypeEnum.EGG_DRAW_LOG.getKey()) || msg.getType().equalsIgnoreCase(MsgTypeEnum.BOX_DRAW_LOG.getKey())) {
                        if (msg instanceof AwardChatEntity && ((AwardChatEntity) msg).getAwardModel().getRoomid() == getRoomStateInfo().getId()) {
                            if ("1".equals(((AwardChatEntity) msg).getAwardModel().getShow_text())) {
                                mArrayListChatEntityCleanMode.add(msg);
                            }
                            refreshThumbUp(Integer.parseInt(((AwardChatEntity) msg).getAwardModel().getLike_Count() != null ? ((AwardChatEntity) msg).getAwardModel().getLike_Count() : "0"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Central insert. A null msg only asks for a redraw of pending data. A non-null msg marks the
     * data dirty, is merged or appended into the full list by type, possibly added to the text
     * list, triggers trimming, and causes the system list to be rebuilt.
     */
    private void notifyRefreshListView(ChatEntity msg, boolean scrollToBottom) {
        if (msg != null) {
            mBoolNeedRefresh = true;
            // The first entry goes in directly, with no merge rules and no like or online count
            // updates.
            if (mArrayListChatEntity.size() == 0) {
                mArrayListChatEntity.add(msg);
            } else {
                // The last four rows form the window in which combo gifts can replace an earlier
                // row.
                ChatEntity entity = mArrayListChatEntity.get(mArrayListChatEntity.size() - 1);
                ChatEntity entity1 = null;
                ChatEntity entity2 = null;
                ChatEntity entity3 = null;
                if (mArrayListChatEntity.size() >= 2) {
                    entity1 = mArrayListChatEntity.get(mArrayListChatEntity.size() - 2);
                }
                if (mArrayListChatEntity.size() >= 3) {
                    entity2 = mArrayListChatEntity.get(mArrayListChatEntity.size() - 3);
                }
                if (mArrayListChatEntity.size() >= 4) {
                    entity3 = mArrayListChatEntity.get(mArrayListChatEntity.size() - 4);
                }
                // When a new entry follows an entry row whose room_show_in is 0, that row is
                // replaced, so A joining and then B joining leave only B's line. Entries also
                // refresh the like count and, in video rooms, the online count.
                if (msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) {
                    if (entity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) {
                        if (((RoomInEntity) entity).getRoom_show_in() == 0) { // 多个用户进入只显示一条
                            mArrayListChatEntity.remove(mArrayListChatEntity.size() - 1);
                        }
                    }
                    mArrayListChatEntity.add(msg);
                    if (msg instanceof RoomInEntity) {
                        RoomInEntity roomInEntity = (RoomInEntity) msg;
                        refreshThumbUp(Integer.parseInt(roomInEntity.getLike_Count() != null ? roomInEntity.getLike_Count() : "0"));
                        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper)
                            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateAllOnline(roomInEntity.getView_count());
                    }
                } else if (msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
                    // A solo gift (is_group "0") replaces the nearest matching combo row within
                    // the last four, or is appended if none matches. For example, [giftA, text,
                    // text] plus a giftA combo replaces the row three from the end. Gifts with any
                    // other is_group are not added here.
                    if (msg instanceof GiftChatEntity && "0".equals(((GiftChatEntity) msg).getGiftModel().getIs_group())) {
                        if (isSameUserGiftMsg(entity, msg)) {
                            mArrayListChatEntity.set((mArrayListChatEntity.size() - 1), msg);
                        } else if (isSameUserGiftMsg(entity1, msg)) {
                            mArrayListChatEntity.set((mArrayListChatEntity.size() - 2), msg);
                        } else if (isSameUserGiftMsg(entity2, msg)) {
                            mArrayListChatEntity.set((mArrayListChatEntity.size() - 3), msg);
                        } else if (isSameUserGiftMsg(entity3, msg)) {
                            mArrayListChatEntity.set((mArrayListChatEntity.size() - 4), msg);
                        } else {
                            mArrayListChatEntity.add(msg);
                        }
                        refreshThumbUp(Integer.parseInt(((GiftChatEntity) msg).getGiftModel().getLike_Count() != null ? ((GiftChatEntity) msg).getGiftModel().getLike_Count() : "0"));
                    }
                } else if (msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
                    // Group gifts follow the same four-row replacement rule, matched by
                    // isSameAllUserGiftMsg.
                    if (isSameAllUserGiftMsg(entity, msg)) {
                        mArrayListChatEntity.set((mArrayListChatEntity.size() - 1), msg);
                    } else if (isSameAllUserGiftMsg(entity1, msg)) {
                        mArrayListChatEntity.set((mArrayListChatEntity.size() - 2), msg);
                    } else if (isSameAllUserGiftMsg(entity2, msg)) {
                        mArrayListChatEntity.set((mArrayListChatEntity.size() - 3), msg);
                    } else if (isSameAllUserGiftMsg(entity3, msg)) {
                        mArrayListChatEntity.set((mArrayListChatEntity.size() - 4), msg);
                    } else {
                        mArrayListChatEntity.add(msg);
                    }

                    if (msg instanceof GiftChatEntity) {
                        refreshThumbUp(Integer.parseInt(((GiftChatEntity) msg).getGiftModel().getLike_Count() != null ? ((GiftChatEntity) msg).getGiftModel().getLike_Count() : "0"));
                    }
                } else {
                    // Awards for this room are listed only when show_text is "1", but the like
                    // count updates either way; awards for other rooms are ignored.
                    if ((msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey()) || msg.getType().equalsIgnoreCase(MsgTypeEnum.EGG_DRAW_LOG.getKey()) || msg.getType().equalsIgnoreCase(MsgTypeEnum.BOX_DRAW_LOG.getKey())) && msg instanceof AwardChatEntity) {
                        if (((AwardChatEntity) msg).getAwardModel().getRoomid() == getRoomStateInfo().getId()) {
                            if ("1".equals(((AwardChatEntity) msg).getAwardModel().getShow_text())) {
                                mArrayListChatEntity.add(msg);
                            }
                            refreshThumbUp(Integer.parseInt(((AwardChatEntity) msg).getAwardModel().getLike_Count() != null ? ((AwardChatEntity) msg).getAwardModel().getLike_Count() : "0"));
                        }
                    } else {
                        // Other types are slotted before a trailing entry row, so [text1, in] plus
                        // text2 becomes [text1, text2, in] and the entry notice stays at the
                        // bottom.
                        if (entity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) {
                            mArrayListChatEntity.add(mArrayListChatEntity.size() - 1, msg);
                            addMsgTxt(msg);
                        } else {
                            mArrayListChatEntity.add(msg);
                            addMsgTxt(msg);
                        }
                        if (msg.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey()) && msg instanceof RoomTextEntity) {
                            RoomTextEntity roomTextEntity = (RoomTextEntity) msg;
                            refreshThumbUp(Integer.parseInt(roomTextEntity.getLike_Count() != null ? roomTextEntity.getLike_Count() : "0"));
                        }
                    }
                }
                // Trims in bulk: a full list of 201 loses its 101 oldest rows and holds 100. The
                // text list is trimmed separately against the same limits.
                if (mArrayListChatEntity.size() > MESSAGE_CAPACITY) {
                    while (mArrayListChatEntity.size() > 100) {
                        mArrayListChatEntity.remove(0);
                    }
                }
                if (mArrayListChatEntityTxt.size() > MESSAGE_CAPACITY) {
                    while (mArrayListChatEntityTxt.size() > 100) {
                        mArrayListChatEntityTxt.remove(0);
                    }
                }
            }
            // The system list is rebuilt by scanning the full list, taking system and announcement
            // types, RoomSystemEntity instances and anything with room_id "broadcast".
            mArrayListChatEntitySys.clear();
            for (ChatEntity m : mArrayListChatEntity) {
                String type = m.getType();
                if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey()) || type.equals(MsgTypeEnum.ROOM_ANN.getKey()) || m instanceof RoomSystemEntity || "broadcast".equals(m.getRoom_id())) {
                    mArrayListChatEntitySys.add(m);
                }
            }
        }

        // Redraws at once only when no throttle window is running and the caller asked; otherwise
        // the pending tick picks up the dirty flag.
        if (!mBoolRefreshLock && scrollToBottom) {
            doRefreshListView();
        }
    }

    private ChatEntity getChatGiftMsg(ChatEntity ce, ChatEntity msg) {
        GiftChatEntity entity = (GiftChatEntity) ce;
        GiftChatEntity newEntity = (GiftChatEntity) msg;
        if (Math.abs(entity.getGiftModel().getCreated_at() - newEntity.getGiftModel().getCreated_at()) < 5 && entity.getGiftModel().getSeq() > newEntity.getGiftModel().getSeq()) {
            return ce;
        } else {
            return msg;
        }
    }

    /**
     * Text, bullet and speaker messages make up the text-only tab.
     */
    private void addMsgTxt(ChatEntity msg) {
        if (msg.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey()) || msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey()) || msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {
            mArrayListChatEntityTxt.add(msg);
        }
    }

    /**
     * Switching tabs resets unread state and forces a redraw; doRefreshListView clears the lock
     * first, so the redraw happens even inside a throttle window.
     */
    public void msgSelect(String type) {
        msgTypeSelect = type;
        unread_count = 0;
        linear_unread.setVisibility(View.GONE);
        isBottom = true;
        mBoolNeedRefresh = true;
        doRefreshListView();
    }

    /**
     * Does nothing before initListView has found the views. Entering clean mode hides the unread
     * bar and slides it off by the screen width; leaving slides it back to 0.
     */
    public void setCleanMode(boolean isCleanMode) {
        if (linear_unread == null) {
            return;
        }
        if (isCleanMode) {
            linear_unread.setVisibility(View.GONE);
        }
        int distance = isCleanMode ? OtherUtils.getScreenWidth(linear_unread.getContext()) : 0;
        OtherUtils.showCleanModeAnimation(linear_unread, distance);
    }

    /**
     * Moves the unread bar by a partial distance, for example while a clean-mode gesture is in
     * progress.
     */
    public void setCleanModeDistance(float distance) {
        OtherUtils.setCleanModeDistance(linear_unread, distance);
    }

    public void resetCleanMode() {
        OtherUtils.resetCleanMode(linear_unread);
    }

    /**
     * Releases the lock, and if data is dirty, relocks, shows the selected list and schedules a
     * tick that calls back here. For messages at 0, 100 and 300 ms, the first redraws at once; the
     * next two only set the dirty flag and appear at the 500 ms tick; the 1000 ms tick finds
     * nothing new and leaves the lock released.
     */
    private void doRefreshListView() {
        mBoolRefreshLock = false;
        if (mBoolNeedRefresh) {
            mBoolRefreshLock = true;
            mBoolNeedRefresh = false;

            switch (msgTypeSelect) {
                case "all":
                    adapter.setData(mArrayListChatEntity);
                    break;
                case "sys":
                    adapter.setData(mArrayListChatEntitySys);
                    break;
                case "txt":
                    adapter.setData(mArrayListChatEntityTxt);
                    break;
                case "clean":
                    adapter.setData(mArrayListChatEntityCleanMode);
                    break;
                default:
                    adapter.setData(mArrayListChatEntity);
                    break;
            }
            adapter.notifyDataSetChanged();
            if (isBottom) {
                // Jumps without animation, unlike scrollToBottom, so bursts of messages keep the
                // view pinned to the end.
                messageListView.getLayoutManager().scrollToPosition(messageListView.getAdapter().getItemCount() - 1);
            }
            // No tick is scheduled after onDestroy, because the shared Timer is cancelled.
            if (!isCancel) {
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                }
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        uiHandler.sendEmptyMessage(WHAT_REFRESH_LIST_VIEW);
                    }
                };
                mTimer.schedule(mTimerTask, MIN_FRESH_INTERVAL);
            }
        }
    }

    /**
     * True only when both are solo gift messages from the same sender uid, the new one has
     * combo_new "0" and combo 1, and both target the same recipient with the same gift id.
     */
    private boolean isSameUserGiftMsg(ChatEntity entity, ChatEntity msg) {
        if (entity != null && msg != null && entity.getUid() == msg.getUid() && entity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey()) && msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
            if (((GiftChatEntity) msg).getGiftModel().getCombo_new().equals("0") && ((GiftChatEntity) msg).getGiftModel().getCombo() == 1) {
                if (((GiftChatEntity) msg).getGiftModel().getTo_uid() == ((GiftChatEntity) entity).getGiftModel().getTo_uid() && ((GiftChatEntity) msg).getGiftModel().getGift_id() == ((GiftChatEntity) entity).getGiftModel().getGift_id()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same test for group gifts, except that recipients are compared as groups through
     * isGroupSame.
     */
    private boolean isSameAllUserGiftMsg(ChatEntity entity, ChatEntity msg) {
        if (entity != null && msg != null && entity.getUid() == msg.getUid() && entity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey()) && msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
            if (((GiftChatEntity) msg).getGiftModel().getCombo_new().equals("0") && ((GiftChatEntity) msg).getGiftModel().getCombo() == 1) {
                if (isGroupSame(((GiftChatEntity) entity).getGiftModel().getGroup(), ((GiftChatEntity) msg).getGiftModel().getGroup()) && ((GiftChatEntity) msg).getGiftModel().getGift_id() == ((GiftChatEntity) entity).getGiftModel().getGift_id()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Two null lists match; a single null does not. Otherwise sizes must be equal and every
     * element of g2 must be contained in g1 by equals, so order is ignored: [a, b] matches [b, a],
     * and [a, b] does not match [a].
     */
    private boolean isGroupSame(List<Group> g1, List<Group> g2) {
        if (g1 == null || g2 == null) {
            return g1 == g2;
        }
        if (g1.size() == g2.size()) {
            for (Group g : g2) {
                if (!g1.contains(g)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * For gifts the current user sent locally: starts the user's own animation unless it is a pack
     * gift and updates the ball widgets, without the filters in refreshTextListView. Fireworks are
     * not listed, and a solo gift with msg_show "hide" is not listed either.
     */
    public void showLocalGiftEffect(GiftChatEntity msg) {
        if (msg == null) return;
        if (!"1".equalsIgnoreCase(msg.getGiftModel().getPack())) {
            RoomGiftsManager.getInstance().startMyGiftInfo(msg.getGiftModel());
        }
        updateDragonBall(msg.getGiftModel());
        updateVoiceRoomDragonBall(msg.getGiftModel());
        if (msg.getGiftModel().getEffect() != null && msg.getGiftModel().getEffect().equals("firework")) {
            return;
        }
        if (!msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey()) || !"hide".equalsIgnoreCase(msg.getGiftModel().getMsg_show())) {
            notifyRefreshListView(msg, true);
        }
    }

    /**
     * Starts the all-mic animation for a group gift, then lists it unless it is a group gift with
     * msg_show "hide".
     */
    public void showAllMicGiftEffect(GiftChatEntity msg) {
        if (msg == null) return;
        RoomGiftsManager.getInstance().startAllMicGift(msg.getGiftModel());
        if (!msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey()) || !"hide".equalsIgnoreCase(msg.getGiftModel().getMsg_show()))
            notifyRefreshListView(msg, true);
    }

    /**
     * Local entry, bullet and horn entities skip getChatEntity and its filters and go straight
     * into the list with a redraw request.
     */
    public void showLocalRoomInEffect(RoomInEntity msg) {
        if (msg == null) {
            return;
        }
        notifyRefreshListView(msg, true);
    }

    public void showLocalBullet(RoomBulletEntity msg) {
        if (msg == null) return;
        notifyRefreshListView(msg, true);
    }

    public void showLocalHorn(RoomHornEntity msg) {
        if (msg == null) return;
        notifyRefreshListView(msg, true);
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Parses the room manager's room ID string as a long; a non-numeric value throws
     * NumberFormatException, which inside getChatEntity's try drops the message.
     */
    private long getRoomID() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Works with either kind of widgets helper. Level values are copied to room state and the
     * display only when both the current and next level are non-zero.
     */
    private void updateRoomMoney(GiftModel giftModel) {
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateRoomMoney(giftModel.getRoom_money());
        } else if (roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {
            ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateRoomMoney(giftModel.getRoom_money());
        }
        if (giftModel.getTo_user_live_level() != 0 && giftModel.getTo_user_live_next_level() != 0) {
            getRoomStateInfo().setLive_level(giftModel.getTo_user_live_level());
            getRoomStateInfo().setLive_next_level(giftModel.getTo_user_live_next_level());
            getRoomStateInfo().setLive_level_percent(giftModel.getTo_user_live_level_percent());

            if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
                ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateLiveLevel(giftModel.getTo_user_live_level(), giftModel.getTo_user_live_next_level(), giftModel.getTo_user_live_level_percent());
            } else if (roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {
                ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateLiveLevel(giftModel.getTo_user_live_level(), giftModel.getTo_user_live_next_level(), giftModel.getTo_user_live_level_percent());
            }
        }
    }

    /**
     * Rank and integral updates exist only for the voice seat view, so video rooms skip them.
     */
    private void updateRoomRankAndIntegral(GiftModel giftModel){
        if (roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {
            ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).getVoiceRoomSeatView().updateRankAndIntegral(giftModel);
        }

    }



    /**
     * Passes the new balance and its timestamp to the gift picker so it can refresh its coin
     * display.
     */
    private void updateMyCoins(long coins, long updated_at) {
        roomPresenter.getWidgetsHelper().getGiftPickerDialogFragment().updateMycoins(coins, updated_at);
    }

    /**
     * Only the video widgets helper shows fly-screen bullets; voice rooms skip them.
     */
    private void showFlyScreen(RoomBulletEntity roomBulletEntity) {
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).showFlyScrren(roomBulletEntity);
        }
    }

    private void showHorn(RoomHornEntity roomHornEntity) {
        roomPresenter.getWidgetsHelper().showHorn(roomHornEntity);
    }

    private void showUserIn(String avatar, int wealth_level, String nickname, String noble_level, String pic, Ward_data ward_data, Vip_data vip_data) {
        roomPresenter.getWidgetsHelper().showUserIn(avatar, wealth_level, nickname, noble_level, pic, ward_data, vip_data);
    }

    /**
     * Warnings reuse the bullet fly screen and are suppressed while isNeedFloat is true.
     */
    private void showWarning(ChatEntity entity) {
        if (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat()) {
            showFlyScreen((RoomBulletEntity) entity);
        }
    }

    private void showUserCarIn(RoomDriveCar driveCar) {
        roomPresenter.getWidgetsHelper().showUserCarIn(driveCar);
    }

    /**
     * Leaving the room after a kick or block is left to the presenter.
     */
    private void onKick() {
        roomPresenter.onKick();
    }

    private void showRoomLevelUp(RoomUserLevelUpEntity entity) {
        roomPresenter.getWidgetsHelper().showRoomLevelUp(entity);
    }

    private void showRoad(RoomRoadEntity entity) {
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).showRoad(entity);
        }
    }

    private void showAlert(String content) {
        roomPresenter.getWidgetsHelper().showAlert(content);
    }

    /**
     * The like count reaches the widgets only when isNeedFloat is false and the helper is the
     * video WidgetsHelper.
     */
    private void refreshThumbUp(int like_count) {
        if (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat()) {
            if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
                ((WidgetsHelper) roomPresenter.getWidgetsHelper()).refreshThumbUp(like_count);
            }
        }
    }

    /**
     * Pulling the stream again applies only to the video widgets helper.
     */
    private void rePullStream() {
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).rePullStream();
        }
    }

    /**
     * Returns true for messages hidden during PK mode and false whenever PK mode is off. In PK
     * mode, broadcast system messages are kept. Text, gift, award, speaker and bullet messages are
     * kept too, as are fav, system and entry messages whose room_id is this room. Everything else
     * is hidden, so an entry from another room ID is hidden while one for this room stays.
     */
    private boolean pkMsg(ChatEntity msg) {
        if (msg == null) return false;
        if (msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_FAV.getKey()) && !msg.getRoom_id().equalsIgnoreCase(msg.getRoom_id())) {
            //火力值
            if (RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
                return true;
            }
        }
        if (msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey())) {
            if (msg.getRoom_id().equals("broadcast")) {
                //直播间系统人气值
                if (RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
                    return false;
                }
            }
        }
        if (!msg.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey()) &&
                !msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey()) &&
                !msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey()) &&
                !msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey()) &&
                !msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey()) &&
                !(
                        (msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_FAV.getKey()) ||
                                msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey()) ||
                                msg.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) && msg.getRoom_id().equals(String.valueOf(getRoomID()))
                )) {
            if (RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
                return true;
            }
        }
        return false;
    }

    private void delayEndLive(int time) {
    }

    /**
     * Sends the level values to whichever widgets helper the presenter has.
     */
    private void updateLiveLevel(int liveLevel, int nextLevel, String levelPercent) {
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateLiveLevel(liveLevel, nextLevel, levelPercent);
        } else if (roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {
            ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateLiveLevel(liveLevel, nextLevel, levelPercent);
        }
    }

    /**
     * Swaps the adapter's list directly without changing msgTypeSelect, so the next
     * doRefreshListView with pending data restores the list of the selected tab.
     */
    public void refreshToSysMsg(boolean isSys) {
        if (isSys) {
            adapter.setData(mArrayListChatEntitySys);
        } else {
            adapter.setData(mArrayListChatEntity);
        }
        adapter.notifyDataSetChanged();
    }
}
