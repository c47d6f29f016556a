package com.pelvonor.chat.modules.avchat.resembleliveroom.module;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.FadingRecyclerView;
import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.model.RoomAnnounce;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.resembleliveroom.adapter.AVChatMsgListAdapter;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.AwardChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntityFactory;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomAnnEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AVChatMsgListPanel implements Observer {
    private static final int MESSAGE_CAPACITY = 200;
    private static final int WHAT_REFRESH_LIST_VIEW = 5;
    private static final int WHAT_VOICE_UI_HIDE = 7;
    private static final int VOICE_UI_HIDE_DELAY = 2000;
    private static final int MIN_FRESH_INTERVAL = 500;//刷新间隔
    private final Timer mTimer = new Timer();
    private Activity activity;
    private AVChatMsgListAdapter adapter;
    private String uid;
    private View rootView;
    private FadingRecyclerView messageListView;
    private View iv_tip_at;
    private RadioGroup mVoiceRg;
    private View linear_unread;
    private TextView textView_unread;
    private int unread_count;
    private TimerTask mTimerTask = null;
    private TimerTask mTimerTask2 = null;
    private ArrayList<ChatEntity> mArrayListChatEntity = new ArrayList<>();
    private ArrayList<ChatEntity> mArrayListChatEntitySys = new ArrayList<>();
    private ArrayList<ChatEntity> mArrayListChatEntityTxt = new ArrayList<>();
    private Handler mHandler;
    private boolean isBottom = true;
    private String msgTypeSelect = "all"; //当前是哪种类型的消息列表，all ,sys ,txt
    private boolean mBoolRefreshLock = false;//控制刷新的锁，刷新期间为 true
    private boolean mBoolNeedRefresh = false;//在 mBoolRefreshLock 锁开启期间是否有新消息进来,有就得刷新
    private boolean isCancel = false;
    private OnChatEntityListener onChatEntityListener;


    /**
     * 初始化
     */
    public AVChatMsgListPanel(Activity activity, String uid, View rootView, RoomAnnounce ann) {
        this.activity = activity;
        this.uid = uid;
        this.rootView = rootView;
        init();
        if (ann != null && !TextUtils.isEmpty(ann.getContent())) {
            notifyRefreshListView(new RoomAnnEntity(CommonChatEntity.UIType.VIDEO, ann), true);
        }
    }


    public void setOnChatEntityListener(OnChatEntityListener onChatEntityListener) {
        this.onChatEntityListener = onChatEntityListener;
    }


    private void init() {
        AVChatMsgHelper.getInstance().addObserver(this);
        isCancel = false;
        mHandler = new Handler(msg -> {
            switch (msg.what) {
                case WHAT_REFRESH_LIST_VIEW: //定时刷新
                    doRefreshListView();
                    break;
                case WHAT_VOICE_UI_HIDE: //语音隐藏
                    if (mVoiceRg!=null) mVoiceRg.setVisibility(View.GONE);
                    break;
            }
            return false;
        });
        initListView();
    }


    public void unInit() {
        AVChatMsgHelper.getInstance().deleteObserver(this);
        isCancel = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
            if (mTimerTask2 != null) {
            mTimerTask2.cancel();
        }
                mTimer.cancel();
        mTimer.purge();
    }


    private void initListView() {
        messageListView = rootView.findViewById(R.id.messageListView);
        iv_tip_at = rootView.findViewById(R.id.iv_tip_at);

        rootView.findViewById(R.id.rg_msg).setVisibility(View.GONE);
        rootView.findViewById(R.id.linear_red_dot).setVisibility(View.GONE);

        rootView.findViewById(R.id.rb_msg_all).setOnClickListener(v ->  msgSelect("all"));
        rootView.findViewById(R.id.rb_msg_sys).setOnClickListener(v -> msgSelect("sys"));
        rootView.findViewById(R.id.rb_msg_txt).setOnClickListener(v -> {
            msgSelect("txt");
            iv_tip_at.setVisibility(View.GONE);
        });


        messageListView.setLayoutManager(new LinearLayoutManager(activity));
        messageListView.requestDisallowInterceptTouchEvent(true);
        messageListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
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
        linear_unread.setOnClickListener(v -> {
            scrollToBottom();
            notifyRefreshListView(null, true);
        });
        messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new AVChatMsgListAdapter(activity);
        messageListView.setAdapter(adapter);
        scrollToBottom();
        msgSelect("all");
        ((RadioButton) rootView.findViewById(R.id.rb_msg_all)).setChecked(true);
        ((RadioButton) rootView.findViewById(R.id.rb_voice_msg_room)).setChecked(true);
    }


    private void onMsgAllClick(View view) {
        setTimer();
        msgSelect("all");
    }

    private void onMsgTxtClick(View view) {
        setTimer();
        msgSelect("txt");
    }

    private void onVoiceRoomClick(View view) {
        setTimer();
        if (mVoiceRg.getVisibility() != View.VISIBLE) {
            mVoiceRg.setVisibility(View.VISIBLE);
        }
    }

    private void setTimer() {
        if (mTimerTask2 != null) {
            mTimerTask2.cancel();
        }
        mTimerTask2 = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(WHAT_VOICE_UI_HIDE);
            }
        };
        mTimer.schedule(mTimerTask2, VOICE_UI_HIDE_DELAY);
    }




    /**
     * 滚动到最底部
     */
    private void scrollToBottom() {
        linear_unread.setVisibility(View.GONE);
        unread_count = 0;
        isBottom = true;
        mHandler.postDelayed(() -> {
            if (messageListView.getAdapter() != null) {
                int position = (messageListView.getAdapter().getItemCount() - 1) > 0 ? messageListView.getAdapter().getItemCount() - 1 : 0;
                messageListView.smoothScrollToPosition(position);
            }
        }, 200);
    }

    /**
     * Observer接口实现
     *
     * @param o
     * @param arg
     */
    @Override
    public void update(Observable o, Object arg) {

        try {
            JSONObject object = (JSONObject) new JSONTokener((String) arg).nextValue();
            if (object.has("type") && object.opt("type") != null && object.opt("type") instanceof String
                    && object.has("data")) {
                String type = object.optString("type");
                String roomId = object.optString("room_id");
                String data = object.optString("data");
                if (!TextUtils.isEmpty(data)) {
                    handleCustomMsg(type, roomId, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 接收自定义消息
     *
     * @param type
     * @param room_id
     * @param data
     */
    private void handleCustomMsg(String type, String room_id, String data) {

        if (TextUtils.equals(type, MsgTypeEnum.ROOM_GIFT_MSG.getKey()) || TextUtils.equals(type, MsgTypeEnum.ROOM_GIFT_AWARD.getKey())
                || TextUtils.equals(type, MsgTypeEnum.EGG_DRAW_LOG.getKey()) || TextUtils.equals(type, MsgTypeEnum.BOX_DRAW_LOG.getKey())
        ) {
            refreshTextListView(getChatEntity(type, room_id, data));
        } else {
            refreshTextListView(getChatEntity(type, room_id, data));
        }
    }


    /**
     * 将某条消息加入消息列表
     *
     * @param entity
     */
    private void refreshTextListView(ChatEntity entity) {

        if (entity == null) {
            return;
        }

        if (TextUtils.equals(entity.getType(), MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
            if (TextUtils.equals(((GiftChatEntity) entity).getGiftModel().getMsg_show(), "hide")) {
                return;
            }
        }

        String id = ((CommonChatEntity) entity).getIn_room();
        // 弹幕
        if (TextUtils.equals(entity.getType(), MsgTypeEnum.ROOM_BULLET.getKey())) {
            if (!TextUtils.equals(id, uid)) {
                return;
            }
        }
        // 小喇叭
        if (TextUtils.equals(entity.getType(), MsgTypeEnum.ROOM_SPEAKER.getKey())) {
            if (!TextUtils.equals(id, uid)) {
                return;
            }
        }
        // 抽奖
        if (TextUtils.equals(entity.getType(), MsgTypeEnum.ROOM_GIFT_AWARD.getKey())) {
            if (!TextUtils.equals(id, uid) && !TextUtils.equals(id, String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                return;
            }
        }
        if (entity instanceof AwardChatEntity) {
            GiftModel awardModel = ((AwardChatEntity) entity).getAwardModel();
            if (awardModel == null || !TextUtils.isEmpty(awardModel.getMsg_text())) {
                return;
            }
        }

        notifyRefreshListView(entity, isBottom); //非底部的消息 不刷新

        // 非底部
        if (!isBottom) {
            switch (msgTypeSelect) {
                case "all":
                    unread_count++;
                    break;
                case "sys":
                    if (!entity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey()) && !entity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey()) && !entity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {
                        unread_count++;
                    }
                    break;
                case "txt":
                    if (entity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey()) || entity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey()) || entity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {
                        unread_count++;
                    }
                    break;
                default:
                    unread_count++;
                    break;
            }
        }

        // 未读
        if (unread_count > 0) {
            linear_unread.setVisibility(View.VISIBLE);
            textView_unread.setText((unread_count > 99 ? "99+" : unread_count) + " " + activity.getResources().getString(R.string.unread_tip));
        }
    }

    /**
     * 是否需要刷新
     *
     * @param chatEntity
     * @param needScrollBottom
     */
    private void notifyRefreshListView(ChatEntity chatEntity, boolean needScrollBottom) {
        if (chatEntity != null) {
            mBoolNeedRefresh = true;
            if (mArrayListChatEntity.size() == 0) {
                mArrayListChatEntity.add(chatEntity);
            } else {
                // 礼物合并逻辑:
                // 最近4条消息中若有同一个人的同一连击礼物，则用当前消息替换该条
                ChatEntity chatEntity1 = mArrayListChatEntity.get(mArrayListChatEntity.size() - 1);
                ChatEntity chatEntity2 = null;
                ChatEntity chatEntity3 = null;
                ChatEntity chatEntity4 = null;
                if (mArrayListChatEntity.size() >= 2) {
                    chatEntity2 = mArrayListChatEntity.get(mArrayListChatEntity.size() - 2);
                }
                if (mArrayListChatEntity.size() >= 3) {
                    chatEntity3 = mArrayListChatEntity.get(mArrayListChatEntity.size() - 3);
                }
                if (mArrayListChatEntity.size() >= 4) {
                    chatEntity4 = mArrayListChatEntity.get(mArrayListChatEntity.size() - 4);
                }
                if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) { //进房

                    if (chatEntity1.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) { //如果上一条为进员消息
                        RoomInEntity roomInEntity = (RoomInEntity) chatEntity1;
                        if (roomInEntity.getRoom_show_in() == 0) {  //删除上一条
                            mArrayListChatEntity.remove(mArrayListChatEntity.size() - 1);
                        }
                    }
                    mArrayListChatEntity.add(chatEntity);
                } else if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) { //送礼物
                    if (chatEntity instanceof GiftChatEntity //非群发的礼物
                            && "0".equals(((GiftChatEntity) chatEntity).getGiftModel().getIs_group())) {
                        if (isSameUserGiftMsg(chatEntity1, chatEntity)) {//同个人上涨连击的礼物信息 更新最后一个位置
                            mArrayListChatEntity.set(mArrayListChatEntity.size() - 1, chatEntity);
                        } else if (isSameUserGiftMsg(chatEntity2, chatEntity)) { //同个人上涨连击的礼物信息 更新倒数第2个位置
                            mArrayListChatEntity.set(mArrayListChatEntity.size() - 2, chatEntity);
                        } else if (isSameUserGiftMsg(chatEntity3, chatEntity)) { //同个人上涨连击的礼物信息 更新倒数第3个位置
                            mArrayListChatEntity.set(mArrayListChatEntity.size() - 3, chatEntity);
                        } else if (isSameUserGiftMsg(chatEntity4, chatEntity)) { //同个人上涨连击的礼物信息 更新倒数第4个位置
                            mArrayListChatEntity.set(mArrayListChatEntity.size() - 4, chatEntity);
                        } else {
                            mArrayListChatEntity.add(chatEntity);
                        }
                    }


                } else if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) { //群发礼物
                    if (isSameAllUserGiftMsg(chatEntity1, chatEntity)) {//同个人上涨连击的礼物信息 更新最后一个位置
                        mArrayListChatEntity.set(mArrayListChatEntity.size() - 1, chatEntity);
                    } else if (isSameAllUserGiftMsg(chatEntity2, chatEntity)) { //同个人上涨连击的礼物信息 更新倒数第2个位置
                        mArrayListChatEntity.set(mArrayListChatEntity.size() - 2, chatEntity);
                    } else if (isSameAllUserGiftMsg(chatEntity3, chatEntity)) { //同个人上涨连击的礼物信息 更新倒数第3个位置
                        mArrayListChatEntity.set(mArrayListChatEntity.size() - 3, chatEntity);
                    } else if (isSameAllUserGiftMsg(chatEntity4, chatEntity)) { //同个人上涨连击的礼物信息 更新倒数第4个位置
                        mArrayListChatEntity.set(mArrayListChatEntity.size() - 4, chatEntity);
                    } else {
                        mArrayListChatEntity.add(chatEntity);
                    }
                } else { //常规消息
                    if (chatEntity1.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) {  //如果上一条为进员消息
                        mArrayListChatEntity.add(mArrayListChatEntity.size() - 1, chatEntity);  //添加到进房之前
                        addMsgTxt(chatEntity);
                    } else {
                        mArrayListChatEntity.add(chatEntity);
                        addMsgTxt(chatEntity);
                    }
                }
                //超过200条时删除早期的消息，仅留下100条消息
                if (mArrayListChatEntity.size() > MESSAGE_CAPACITY) {
                    while (mArrayListChatEntity.size() > MESSAGE_CAPACITY / 2) {
                        mArrayListChatEntity.remove(0);
                    }
                }
                //文字消息列表同样处理
                if (mArrayListChatEntityTxt.size() > MESSAGE_CAPACITY) {
                    while (mArrayListChatEntityTxt.size() > MESSAGE_CAPACITY / 2) {
                        mArrayListChatEntityTxt.remove(0);
                    }
                }

            }
            mArrayListChatEntitySys.clear();
            for (ChatEntity chatEntity2 : mArrayListChatEntity) {
                if (TextUtils.equals(chatEntity2.getRoom_id(), uid) || "broadcast".equals(chatEntity2.getRoom_id())) {
                    mArrayListChatEntitySys.add(chatEntity2);
                }
            }
        }
        if (!mBoolRefreshLock && needScrollBottom) { //若当前不处于刷新中 并且需要滚到底部
            doRefreshListView();
        }
    }


    //判断是否是文字消息、弹幕或者喇叭
    private void addMsgTxt(ChatEntity chatEntity) {
        if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey())
                || chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey()) //弹幕
                || chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) { //小喇叭
            mArrayListChatEntityTxt.add(chatEntity);
        }
    }


    private void msgSelect(final String select) {

        msgTypeSelect = select;
        unread_count = 0;
        linear_unread.setVisibility(View.GONE);
        isBottom = true;
        mBoolNeedRefresh = true;
        doRefreshListView();

    }


    /**
     * 刷新消息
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
                default:
                    adapter.setData(mArrayListChatEntity);
                    break;
            }
            adapter.notifyDataSetChanged();
            // 在底部
            if (isBottom) {
                if (messageListView.getLayoutManager() != null) {
                    if (messageListView.getAdapter() != null) {
                        messageListView.getLayoutManager().scrollToPosition(messageListView.getAdapter().getItemCount() - 1);
                    }
                }
            }
            //在刷新间隔后再次调用本函数，刷新数据
            if (!isCancel) {
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                }
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(WHAT_REFRESH_LIST_VIEW);
                    }
                };
                mTimer.schedule(mTimerTask, MIN_FRESH_INTERVAL);
            }
        }
    }


    private boolean isSameUserGiftMsg(ChatEntity chatEntity1, ChatEntity chatEntity2) {
        if (chatEntity1 != null && chatEntity2 != null
                && chatEntity1.getUid() == chatEntity2.getUid()
                && chatEntity1.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())
                && chatEntity2.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
            GiftChatEntity giftChatEntity = (GiftChatEntity) chatEntity2;
            if (giftChatEntity.getGiftModel().getCombo_new().equals("0")  //非新连连刷
                    && giftChatEntity.getGiftModel().getCombo() == 1 //并且在连续滑动中
                    && giftChatEntity.getGiftModel().getTo_uid() == ((GiftChatEntity) chatEntity1).getGiftModel().getTo_uid() // 收礼用户为同一个人
                    && giftChatEntity.getGiftModel().getGift_id() == ((GiftChatEntity) chatEntity1).getGiftModel().getGift_id()) { // 为同一种礼物
                return true;
            }
        }
        return false;
    }

    private boolean isSameAllUserGiftMsg(ChatEntity chatEntity1, ChatEntity chatEntity2) {
        if (chatEntity1 != null && chatEntity2 != null
                && chatEntity1.getUid() == chatEntity2.getUid()
                && chatEntity1.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())
                && chatEntity2.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
            GiftChatEntity giftChatEntity = (GiftChatEntity) chatEntity2;
            if (giftChatEntity.getGiftModel().getCombo_new().equals("0")  //非新连连刷
                    && giftChatEntity.getGiftModel().getCombo() == 1 //并且在连续滑动中
                    && isGroupSame(giftChatEntity.getGiftModel().getGroup(), giftChatEntity.getGiftModel().getGroup())
                    && giftChatEntity.getGiftModel().getGift_id() == ((GiftChatEntity) chatEntity1).getGiftModel().getGift_id()) { // 为同一种礼物
                return true;
            }
        }
        return false;
    }

    private boolean isGroupSame(List<Group> groupList1, List<Group> groupList2) {
        if (groupList1.size() == groupList2.size()) {
            for (Group group : groupList2) {
                if (!groupList1.contains(group))
                    return false;
            }
            return true;
        } else {
            return false;
        }
    }

    private ChatEntity getChatEntity(String type, String room_id, String data) {
        try {
            ChatEntity chatEntity = ChatEntityFactory.createChatEntity(CommonChatEntity.UIType.VIDEO, type, room_id, data);
            if (chatEntity == null) {
                return null;
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
                GiftModel giftModel = ((GiftChatEntity) chatEntity).getGiftModel();

                if (giftModel != null) {
                    if (giftModel.getVideo_effect() == 1) {
                        AVChatController.getInstance().getAvChatHelper().startVideoEffect(((GiftChatEntity) chatEntity).getGiftModel());
                    }
                    if (!TextUtils.equals("1", giftModel.getPack())) {
                        RoomGiftsManager.getInstance().addGiftInfo(giftModel);
                    }

                    if (((GiftChatEntity) chatEntity).getTo_uid_has_coins() != -1 && giftModel.getTo_uid() == PreferenceManager.getInstance().getUserId()) {
                        UserHelper.getInstance().sendRefreshCoinsMsgReceive(PreferenceManager.getInstance().getUserId(), ((GiftChatEntity) chatEntity).getTo_uid_has_coins());
                        updateMyCoins(((GiftChatEntity) chatEntity).getTo_uid_has_coins(), ((GiftChatEntity) chatEntity).getUpdated_at());
                    }
                    if (giftModel.getEffect() != null && giftModel.getEffect().equals("firework")) {
                        return null;
                    }
                }
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey())) {
                RoomGiftsManager.getInstance().addAwardInfo(((AwardChatEntity) chatEntity).getAwardModel());
                if (chatEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                    //更新当前余额
                    long coins = UserHelper.getInstance().getUser().getCoins() + ((AwardChatEntity) chatEntity).getAwardModel().getWin_coin();
                    UserHelper.getInstance().sendRefreshCoinsMsgReceive(PreferenceManager.getInstance().getUserId(), coins);
                    updateMyCoins(coins, ((AwardChatEntity) chatEntity).getUpdated_at());
                }
            } else if (type.equalsIgnoreCase(MsgTypeEnum.EGG_DRAW_LOG.getKey()) || type.equalsIgnoreCase(MsgTypeEnum.BOX_DRAW_LOG.getKey())) {
                if (chatEntity instanceof AwardChatEntity) {
                    RoomGiftsManager.getInstance().addAwardInfo((((AwardChatEntity) chatEntity).getAwardModel()));
                }
            }
            return chatEntity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 接收自己发送的礼物消息
     *
     * @param chatEntity
     */
    public void showLocalGiftEffect(GiftChatEntity chatEntity) {
        if (chatEntity == null) {
            return;
        }
        GiftModel giftModel = chatEntity.getGiftModel();
        if (giftModel == null) {
            return;
        }

        if (!TextUtils.equals("1", giftModel.getPack())) {
            RoomGiftsManager.getInstance().startMyGiftInfo(giftModel);
        }
        if (giftModel.getEffect() != null && giftModel.getEffect().equals("firework")) {
            return;
        }
        if (!TextUtils.equals("hide", giftModel.getMsg_show())) {
            notifyRefreshListView(chatEntity, true);
        }
    }

    private void updateMyCoins(long coins, long updated_at) {
        if (onChatEntityListener != null) {
            onChatEntityListener.updateMyCoins(coins, updated_at);
        }
    }

    public interface OnChatEntityListener {
        void updateMyCoins(long coins, long updated_at);
    }


}
