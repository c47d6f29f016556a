/*
 * Abstract base for chat list entries, each wrapping one LKMessage. Subclasses supply showMessage,
 * getSummary, save and repeat, and call the shared helpers while binding a ChatAdapter.ViewHolder.
 * getBubbleView chooses the left or right panel from the sender, the type code and the layout
 * direction, then returns the container the subclass fills; clearView, showStatus and
 * showPayStatus adjust the same holder afterwards. setHasTime decides whether the timestamp row
 * shows, and equals and hashCode compare messages by chat_text_id. The updateMoney helpers
 * broadcast balance refreshes through UserHelper.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.im.IInterface.IMessage;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.widgets.ChatItemUserCardView;
import com.pelvonor.chat.common.util.string.MD5;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.Random;

import org.json.JSONObject;

public abstract class Message implements IMessage {

    /**
     * Package-private so subclasses in this package assign it in their constructors. Many methods
     * here use it without a null check.
     */
    LKMessage message;

    /**
     * Decides whether the timestamp row shows above this entry; set by setHasTime, read by
     * getBubbleView.
     */
    private boolean hasTime;

    /**
     * Set by the caller. isLastItem is true when this equals maxPosition - 1, so item 9 of 10 is
     * last.
     */
    protected int positionInList = 0;

    protected int maxPosition = 0;

    public boolean isLastItem() {
        return positionInList == maxPosition - 1;
    }

    public int getPositionInList() {
        return positionInList;
    }

    public void setPositionInList(int positionInList) {
        this.positionInList = positionInList;
    }

    public int getMaxPosition() {
        return maxPosition;
    }

    public void setMaxPosition(int maxPosition) {
        this.maxPosition = maxPosition;
    }

    /**
     * Returns the peer's name: the to_ fields when the current user sent the message, the from_
     * fields otherwise. These four fields are never assigned in this class, so they stay null
     * unless a subclass sets them.
     */
    public String getName(){
        return isSelf() ? to_name :from_name;
    }

    public String getAvatar(){
        return isSelf() ? to_avatar :from_avatar;
    }
    
    protected String from_name;

    protected String from_avatar;

    protected String to_name;

    protected String to_avatar;


    /**
     * Current milliseconds followed by the MD5 of a random number below 10000. Two calls in the
     * same millisecond collide only if their random numbers also match.
     */
    public String genRanmdomStr() {
        Random random = new Random();
        return System.currentTimeMillis() + MD5.getMD5(String.valueOf(random.nextInt(10000)).getBytes());
    }

    public LKMessage getMessage() {
        return message;
    }

    /**
     * The argument is ignored and the result is always true, so a subclass that does not override
     * this saves every message.
     */
    public boolean canSave(int recipient_save) {
        return true;
    }

    /**
     * Runs several times per bind (clearView alone calls it twice), so it only sets view state and
     * never accumulates it. When msg_uid is 0 and custom_content is present, the left avatar comes
     * from its avatar field. Otherwise, or on any parse error, the default system image is used.
     */
    public RelativeLayout getBubbleView(ChatAdapter.ViewHolder viewHolder) {

        viewHolder.viewUserCardContainer.setVisibility(View.GONE);

        viewHolder.timestamp.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        viewHolder.viewMsgContainer.setVisibility(View.VISIBLE);
        viewHolder.timestamp.setText(TimeUtil.getChatTimeStrMill(message.getTimestamp()));
        LinearLayout.LayoutParams rl_left_layoutParams = (LinearLayout.LayoutParams) viewHolder.rl_left_avatar.getLayoutParams();

        try {
            if (message.getMsg_uid() == 0 && message.getCustom_content() != null) {
                String url = JSON.parseObject(message.getCustom_content()).getString("avatar");
                if (TextUtils.isEmpty(url)) {
                    viewHolder.leftAvatar.setImageResource(R.drawable.system_message);
                } else {
                    viewHolder.leftAvatar.setImageURI(OtherUtils.getFileUrl(url));
                }
            } else {
                viewHolder.leftAvatar.setImageResource(R.drawable.system_message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.leftAvatar.setImageResource(R.drawable.system_message);
        }

        //没有气泡框
        if (message.getMsg_type() == 4 || message.getMsg_type() == 5 || message.getMsg_type() == 18 || message.getMsg_type() == 21 || message.getMsg_type() == 22) {
            // These type codes get no background and zero padding. On the received side, type 22
            // also gets a 200dp top margin on the left avatar.
            if (message.getFrom_uid() == PreferenceManager.getInstance().getUserId()) { //自己发的消息
                viewHolder.leftPanel.setVisibility(View.GONE);
                viewHolder.rightPanel.setVisibility(View.VISIBLE);
                viewHolder.rightMessage.setBackgroundResource(0);
                viewHolder.rightMessage.setPadding(0, 0, 0, 0);

                return viewHolder.rightMessage;
            } else {
                viewHolder.leftPanel.setVisibility(View.VISIBLE);
                viewHolder.rightPanel.setVisibility(View.GONE);
                viewHolder.leftMessage.setBackgroundResource(0);
                viewHolder.leftMessage.setPadding(0, 0, 0, 0);


                if (message.getMsg_type() == 22) {
                    rl_left_layoutParams.topMargin = OtherUtils.dpToPx(200);
                } else {
                    rl_left_layoutParams.topMargin = OtherUtils.dpToPx(0);
                }
                return viewHolder.leftMessage;
            }
        } else {
            // Reused holders may still carry the 200dp margin from a type 22 item, so bubble types
            // reset it to 0. In right-to-left layouts, sent messages use the left-style drawables
            // and received ones the right-style. Type 24 uses the transfer backgrounds with its
            // own padding.
            rl_left_layoutParams.topMargin = OtherUtils.dpToPx(0);
            if (OtherUtils.isRTL()) {
                if (message.getFrom_uid() == PreferenceManager.getInstance().getUserId()) { //自己发的消息
                    viewHolder.leftPanel.setVisibility(View.GONE);
                    viewHolder.rightPanel.setVisibility(View.VISIBLE);
                    if (message.getMsg_type() == 24) {
                        viewHolder.rightMessage.setBackgroundResource(R.drawable.chat_left_transfer_bg);
                        viewHolder.rightMessage.setPadding(OtherUtils.dpToPx(10), 0, OtherUtils.dpToPx(16), 0);
                    } else {
                        viewHolder.rightMessage.setBackgroundResource(R.drawable.chat_bubbles_left_bg1);
                        viewHolder.rightMessage.setPadding(OtherUtils.dpToPx(16), OtherUtils.dpToPx(10), OtherUtils.dpToPx(16), OtherUtils.dpToPx(8));
                    }
                    return viewHolder.rightMessage;
                } else {
                    viewHolder.leftPanel.setVisibility(View.VISIBLE);
                    viewHolder.rightPanel.setVisibility(View.GONE);
                    if (message.getMsg_type() == 24) {
                        viewHolder.leftMessage.setBackgroundResource(R.drawable.chat_right_transfer_bg);
                        viewHolder.leftMessage.setPadding(OtherUtils.dpToPx(10), 0, OtherUtils.dpToPx(16), 0);
                    } else {
                        viewHolder.leftMessage.setBackgroundResource(R.drawable.chat_bubbles_right_bg1);
                        viewHolder.leftMessage.setPadding(OtherUtils.dpToPx(16), OtherUtils.dpToPx(10), OtherUtils.dpToPx(16), OtherUtils.dpToPx(8));
                    }
                    return viewHolder.leftMessage;
                }
            } else {
                if (message.getFrom_uid() == PreferenceManager.getInstance().getUserId()) { //自己发的消息
                    viewHolder.leftPanel.setVisibility(View.GONE);
                    viewHolder.rightPanel.setVisibility(View.VISIBLE);
                    if (message.getMsg_type() == 24) {
                        viewHolder.rightMessage.setBackgroundResource(R.drawable.chat_right_transfer_bg);
                        viewHolder.rightMessage.setPadding(OtherUtils.dpToPx(16), 0, OtherUtils.dpToPx(10), 0);
                    } else {
                        viewHolder.rightMessage.setBackgroundResource(R.drawable.chat_bubbles_right_bg);
                        viewHolder.rightMessage.setPadding(OtherUtils.dpToPx(16), OtherUtils.dpToPx(10), OtherUtils.dpToPx(16), OtherUtils.dpToPx(8));
                    }
                    return viewHolder.rightMessage;
                } else {
                    viewHolder.leftPanel.setVisibility(View.VISIBLE);
                    viewHolder.rightPanel.setVisibility(View.GONE);
                    if (message.getMsg_type() == 24) {
                        viewHolder.leftMessage.setBackgroundResource(R.drawable.chat_left_transfer_bg);
                        viewHolder.leftMessage.setPadding(OtherUtils.dpToPx(16), 0, OtherUtils.dpToPx(10), 0);
                    } else {
                        viewHolder.leftMessage.setBackgroundResource(R.drawable.chat_bubbles_left_bg);
                        viewHolder.leftMessage.setPadding(OtherUtils.dpToPx(16), OtherUtils.dpToPx(10), OtherUtils.dpToPx(17), OtherUtils.dpToPx(8));
                    }
                    return viewHolder.leftMessage;
                }
            }

        }
    }

    /**
     * Switches the holder to the user-card layout by hiding the message, timestamp, system and
     * translate rows. getBubbleView reverses this by hiding the card again.
     */
    public ChatItemUserCardView getUserCardView(ChatAdapter.ViewHolder viewHolder) {
        viewHolder.timestamp.setVisibility(View.GONE);
        viewHolder.viewMsgContainer.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.GONE);
        viewHolder.translateTip.setVisibility( View.GONE);

        viewHolder.viewUserCardContainer.setVisibility(View.VISIBLE);
        return viewHolder.chatUserCardView;
    }

    public abstract String getSummary();

    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);

    public abstract void save();

    /**
     * SendFail shows the error icon and hides leftPanel. Sending and SendSucc both hide the error
     * and sending indicators. Any other state leaves the holder as it was.
     */
    public void showStatus(ChatAdapter.ViewHolder viewHolder) {
        switch (message.getState()) {
            case SendFail:
                viewHolder.error.setVisibility(View.VISIBLE);
                viewHolder.sending.setVisibility(View.GONE);
                viewHolder.leftPanel.setVisibility(View.GONE);
                break;
            case Sending:
            case SendSucc:
                viewHolder.error.setVisibility(View.GONE);
                viewHolder.sending.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    public void setCoin_log(String coin_log) {
        Coin_log coinLog = JSON.parseObject(coin_log, Coin_log.class);
        message.setCoin_log(coinLog);
    }

    /**
     * With no coin log, leftPayStatus is INVISIBLE, so it keeps its space. For received messages
     * with non-zero coins, the left status shows and the error and sending indicators hide. For
     * sent messages with a coin log, leftPayStatus is not touched.
     */
    public void showPayStatus(ChatAdapter.ViewHolder viewHolder) {
        viewHolder.leftPayIcon.setVisibility(View.GONE);
        viewHolder.rightPayStatus.setVisibility(View.GONE);
        if (message == null || message.getCoin_log() == null) {
            viewHolder.rightPayStatus.setVisibility(View.GONE);
            viewHolder.leftPayStatus.setVisibility(View.INVISIBLE);
        } else {
            if (!isSelf()) {
                if (message.getCoin_log().getCoins() != 0) {
                    viewHolder.error.setVisibility(View.GONE);
                    viewHolder.sending.setVisibility(View.GONE);
                    viewHolder.leftPayStatus.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.leftPayStatus.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * getName, getAvatar, showPayStatus and LKVoiceMessage's layout choices all depend on this
     * comparison with the stored user id.
     */
    public boolean isSelf() {
        return message.getFrom_uid() == PreferenceManager.getInstance().getUserId();
    }

    public boolean getHasTime() {
        return hasTime;
    }

    /**
     * The time row shows when there is no previous message or when the gap exceeds five minutes; a
     * zero timestamp counts as now. For example, with previous 1,000,000 ms and current 1,300,001
     * ms, the gap of 300,001 exceeds 300,000, so the time shows; at exactly 1,300,000 it does not.
     */
    public void setHasTime(LKMessage previous) {
        if (previous == null) {
            hasTime = true;
        } else {
            long pre_time = previous.getTimestamp();
            long cur_time = message.getTimestamp() == 0 ? System.currentTimeMillis() : message.getTimestamp();
            hasTime = (cur_time - pre_time <= 5 * 60 * 1000) ? false : true;
        }
    }

    public boolean isSendFail() {
        return this.message.getState() == LKMessageStatus.SendFail;
    }

    /**
     * Each call to getBubbleView here also re-runs its panel and background setup before the
     * children and listener are cleared.
     */
    protected void clearView(ChatAdapter.ViewHolder viewHolder) {
        getBubbleView(viewHolder).removeAllViews();
        getBubbleView(viewHolder).setOnClickListener(null);
    }


    public abstract void repeat(Context context);

    public String getSender() {
        return String.valueOf(message.getFrom_uid());
    }

    /**
     * Broadcasts the coin balance for coinLog's uid, then the money and beans balances for its
     * to_uid.
     */
    protected void updateMoney(Coin_log coinLog) {
        if (coinLog == null) return;
        UserHelper.getInstance().sendRefreshCoinsMsgReceive(coinLog.getUid(), coinLog.getHas_coins());
        UserHelper.getInstance().sendRefreshMoneyMsgReceive(coinLog.getTo_uid(), coinLog.getHas_money(), coinLog.getHas_beans());
        UserHelper.getInstance().sendRefreshMoneyMsgReceive(coinLog.getTo_uid(), coinLog.getHas_money(), coinLog.getHas_beans());
    }

    /**
     * Sends updates for one user only. Money and beans go out together when either key is present,
     * and coins when has_coins exists; a missing value reads as 0 through optLong.
     */
    public void updateMoney(JSONObject coinLog, long uid) {
        if (coinLog == null) return;
        if (coinLog.has("has_money")) {
            UserHelper.getInstance().sendRefreshMoneyMsgReceive(uid, coinLog.optLong("has_money"), coinLog.optLong("has_beans"));
        }

        if (coinLog.has("has_beans")) {
            UserHelper.getInstance().sendRefreshMoneyMsgReceive(uid, coinLog.optLong("has_money"), coinLog.optLong("has_beans"));
        }

        if (coinLog.has("has_coins")) {
            UserHelper.getInstance().sendRefreshCoinsMsgReceive(uid, coinLog.optLong("has_coins"));
        }
    }


    /**
     * Writes the coin log's money, coins and beans to the stored row with the same chat_text_id.
     * Nothing is written when there is no coin log.
     */
    protected void updateMoneyByDb() {
        if (this.message.getCoin_log() == null) {
            return;
        }
        ChatRepository.getInstance().updateMessageById(this.message.getChat_text_id(), this.message.getCoin_log().getMoney(), this.message.getCoin_log().getCoins(), this.message.getCoin_log().getBeans());
    }

    /**
     * Two messages are equal only when both chat_text_ids are non-null and match; the subclass and
     * other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Message) {
            Message other = (Message) o;
            if (other.getMessage().getChat_text_id() == null || this.getMessage().getChat_text_id() == null) {
                return false;
            }
            return other.getMessage().getChat_text_id().equals(this.getMessage().getChat_text_id());
        }
        return false;
    }

    /**
     * Hashes by chat_text_id, giving 0 when it is absent, to match equals.
     * setLKVoiceMessageSuccess and setLKVoiceMessageFail change this id, so a message held in a
     * hash set or map before that call moves to a different bucket.
     */
    @Override
    public int hashCode() {
        Object id = this.getMessage().getChat_text_id();
        return id == null ? 0 : id.hashCode();
    }
}
