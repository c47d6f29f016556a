/*
 * Models a gift chat message (type code 2) around the inherited `message` field and persists it
 * through ChatRepository. A message comes about in one of three ways: built locally before
 * sending, built from a received JSON push, or wrapped from an existing LKMessage. A locally built
 * message must then be completed by setLKCustomGiftMessageSuccess with the server reply or by
 * setLKCustomGiftMessageFail. showMessage renders the gift image, name and a signed price into the
 * chat bubble. The price differs for messages the user sent and messages they received.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.WealthUtil;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomGiftMessage extends Message {
    private String TAG = "LKCustomGiftMessage";

    public LKCustomGiftMessage(LKMessage message) {
        this.message = message;
    }

    //创建一条自定义礼物消息
    public LKCustomGiftMessage(String nickname, String avatar, int uid) {
        // The current user is the sender, and both to_uid and msg_uid hold the peer, so msg_uid
        // keys the conversation by the other party. The server id, timestamp, gift and coin log
        // stay unset until the success or fail method fills them.
        this.message = new LKMessage();
        this.message.setTo_uid(uid);
        this.message.setMsg_uid(uid);
        this.message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        this.message.setMsg_type(2);
        this.message.setAvatar(avatar);
        this.message.setNickname(nickname);

    }


    //接收到的消息
    public LKCustomGiftMessage(JSONObject data) {
        // A pushed message already exists on the server, so it starts in the SendSucc state.
        message = new LKMessage();
        message.setMsg_type(2);
        message.setState(LKMessageStatus.SendSucc);
        try {
            message.setServer_msg_id(data.getString("msg_id"));
            message.setChat_text_id(data.getString("chat_text_id"));
            message.setTimestamp(Long.parseLong(data.getString("created_at_ms")));
            message.setFrom_uid(Long.parseLong(data.getString("uid")));
            message.setTo_uid(Long.parseLong(data.getString("to_uid")));
            // If the current user is the sender, the conversation peer is the recipient. For
            // example, uid 5, to_uid 9 and current user 5 give msg_uid 9, with to_nickname and
            // to_avatar; for current user 9, msg_uid is 5, with nickname and avatar.
            boolean isSelf = false;
            if (message.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
                //发送出去的
                isSelf = true;
            }
            message.setMsg_uid(Long.parseLong(isSelf ? data.getString("to_uid") : data.getString("uid")));
            message.setNickname(isSelf ? data.getString("to_nickname") : data.getString("nickname"));
            message.setAvatar(isSelf ? data.getString("to_avatar") : data.getString("avatar"));
            JSONObject msgData = data.getJSONObject("data");
            // The payload's data object is mapped to a GiftItem, and its filename is cut down to
            // the part after the host name before storing.
            GiftList.GiftItem giftItem = JSON.parseObject(msgData.toString(), GiftList.GiftItem.class);
            giftItem.setFilename(OtherUtils.getUrlAfterHostName(giftItem.getFilename()));
            message.setGift_log(giftItem);
            // coin_log is keyed by user id as a string, and only the current user's entry is read
            // (id 42 reads key "42"). If that key is missing, a JSONException jumps to the catch,
            // so no coin log is set and nothing is saved.
            JSONObject coinLog = msgData.getJSONObject("coin_log").getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
            Coin_log coin_log = JSON.parseObject(coinLog.toString(), Coin_log.class);
            message.setCoin_log(coin_log);
            // The optional fields default when absent: push to 0, recipient_save to 1 and is_local
            // to 1. canSave decides from recipient_save whether to persist.
            message.setPush(data.optInt("push"));
            updateMoney(coinLog, PreferenceManager.getInstance().getUserId());
            message.setRecipient_save(data.optInt("recipient_save", 1));
            message.setIs_local(data.optInt("is_local", 1));
            if (canSave(message.getRecipient_save())) {
                save();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " setLKCustomGiftMessageSuccess JSONException error");
        }
    }

    //自己已发送成功的消息
    public void setLKCustomGiftMessageSuccess(JSONObject data) {
        if (this.message == null) return;
        try {
            message.setState(LKMessageStatus.SendSucc);
            // The confirmation nests everything under "msg", and the gift under msg.data. Unlike
            // the receive path, the filename is stored unchanged.
            message.setServer_msg_id(data.getJSONObject("msg").getString("msg_id"));
            message.setChat_text_id(data.getJSONObject("msg").getString("chat_text_id"));
            message.setTimestamp(Long.parseLong(data.getJSONObject("msg").getString("created_at_ms")));
            message.setGift_log(JSON.parseObject(data.getJSONObject("msg").getJSONObject("data").toString(), GiftList.GiftItem.class));
            JSONObject coinLog = data.getJSONObject("msg").getJSONObject("data").getJSONObject("coin_log").getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
            Coin_log coin_log = JSON.parseObject(coinLog.toString(), Coin_log.class);
            message.setCoin_log(coin_log);
            updateMoney(coinLog, PreferenceManager.getInstance().getUserId());
            // The message is saved whenever the parsing succeeds, with no canSave check.
            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " setLKCustomGiftMessageSuccess JSONException error");
        }
    }

    //自己已发送失败的消息
    public void setLKCustomGiftMessageFail() {
        if (this.message == null) return;
        // One generated string fills both the server id and the chat id. The empty coin log and
        // gift item make showMessage return early after clearing, because the filename is empty.
        // The message is not saved here.
        String random = genRanmdomStr();
        message.setServer_msg_id(random);
        message.setChat_text_id(random);
        message.setTimestamp(System.currentTimeMillis());
        message.setCoin_log(new Coin_log());
        message.setGift_log(new GiftList.GiftItem());
    }


    public GiftList.GiftItem getData() {
        return message.getGift_log();
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    public Coin_log getCoin_log() {
        return message.getCoin_log();
    }


    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        // Clearing first keeps a recycled view holder from showing old content. When the gift,
        // coin log or filename is missing, the bubble is left cleared.
        clearView(viewHolder);
        if (getData() == null || getCoin_log() == null || TextUtils.isEmpty(getData().getFilename()))
            return;

        View view = View.inflate(context, R.layout.nim_message_item_gift, getBubbleView(viewHolder));
        ImageView imageView = view.findViewById(R.id.giftImg);
        TextView giftName = view.findViewById(R.id.giftName);
        TextView giftPrice = view.findViewById(R.id.giftPrice);
        OtherUtils.displayImage(context, getData().getFilename(), imageView);
        giftName.setText(getData().getName());
        // The name with its count is what ends up shown, so a gift named Rose with number 3 shows
        // as "Rose x3".
        giftName.setText(getData().getName() + " x" + getData().getNumber());
        String price = "";
        Log.w(TAG, getCoin_log().toString());
        // For own messages, only coins set the price, with the sign taken from their value: -20
        // gives "-[dd]20", 15 gives "+[dd]15", and 0 leaves the price empty.
        if (isSelf()) {
            giftName.setTextColor(context.getResources().getColor(R.color.white));
            giftPrice.setTextColor(context.getResources().getColor(R.color.white));
            if (getCoin_log().getCoins() != 0) {
                String temp = getCoin_log().getCoins() < 0 ? "-[dd]%s" : "+[dd]%s";
                price = String.format(temp, Math.abs(getCoin_log().getCoins()));
            }
            viewHolder.rightMessage.setBackgroundResource(R.drawable.chat_bubbles_right_bg);
            // The padding is 10 dp left, top and bottom and 15 dp right.
            viewHolder.rightMessage.setPadding(OtherUtils.dpToPx(10), OtherUtils.dpToPx(10), OtherUtils
                    .dpToPx(15), OtherUtils.dpToPx(10));
        } else {
            giftName.setTextColor(context.getResources().getColor(R.color.black80));
            giftPrice.setTextColor(context.getResources().getColor(R.color.chat_purple));
            // For received messages, the first non-zero value among coins, beans and money is
            // used, always with a leading "+". For example, coins 0 and beans 30 give "+[bb]30".
            if (getCoin_log().getCoins() != 0) {
                price = "+" + String.format("[dd]%s", getCoin_log().getCoins());
            } else if (getCoin_log().getBeans() != 0) {
                price = "+" + String.format("[bb]%s", getCoin_log().getBeans());
            } else if (getCoin_log().getMoney() != 0) {
                price = "+" + String.format("[bb]%s", getCoin_log().getMoney());
            }
        }
        // The price string goes to formatWealth with 15 dp size values. When every amount is zero,
        // it gets an empty string.
        giftPrice.setText(WealthUtil.formatWealth(context, price, OtherUtils.dpToPx(15),
                OtherUtils.dpToPx(15)));
        showStatus(viewHolder);
        // The pay icon, pay status and system rows are hidden for every gift message.
        viewHolder.leftPayIcon.setVisibility(View.GONE);
        viewHolder.leftPayStatus.setVisibility(View.GONE);
        viewHolder.rightPayStatus.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.GONE);
    }

    @Override
    public void repeat(Context context) {
        ((ChatActivity) context).repeatMessage(this);
    }

    @Override
    public String getSummary() {
        // The summary is the localized gift string from the top activity, wrapped in square
        // brackets.
        return String.format("[%s]", MyApplication.getInstance().getTopAct().getString(R.string.gift));

    }


}
