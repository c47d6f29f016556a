/*
 * Builds, updates and shows a chat message with type code 25 that pairs an egg with an award gift
 * and a coin log. A message comes from a stored LKMessage, from a local send (the
 * nickname/avatar/uid constructor) or from an incoming JSON payload. A local send is then finished
 * by setLKCustomGiftMessageSuccess or setLKCustomGiftMessageFail. Both JSON paths parse the gift
 * into GiftList.GiftItem and the current user's coin entry into Coin_log, pass that entry to
 * updateMoney, and write the message through save. showMessage later reads the gift and coin log
 * back to draw a two-image card.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class LKCustomEggMessage extends Message {
    private String TAG = "LKCustomGiftMessage";
    public LKCustomEggMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Starts an outgoing message from the current user to uid. The peer's nickname and avatar are
     * stored so the row can show them, while gift, coin log and server ids stay unset until the
     * send result arrives.
     */
    public  LKCustomEggMessage(String toNickname, String toAvatar, int uid){
        message = new LKMessage();
        message.setMsg_uid(uid);
        message.setTo_uid(uid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setMsg_type(25);
        message.setAvatar(toAvatar);
        message.setNickname(toNickname);
    }

    /**
     * Parses a pushed or fetched message, taking the peer id, nickname and avatar from whichever
     * side is not the current user. For example, with current user 7, uid 7 and to_uid 9, msg_uid
     * becomes 9 and the to_nickname and to_avatar fields are used.
     */
    public LKCustomEggMessage(JSONObject json){
        message = new LKMessage();
        message.setMsg_type(25);
        message.setState(LKMessageStatus.SendSucc);
        try {
            message.setServer_msg_id(json.getString("msg_id"));
            message.setChat_text_id(json.getString("chat_text_id"));
            message.setTimestamp(Long.parseLong(json.getString("created_at_ms")));
            message.setFrom_uid(Long.parseLong(json.getString("uid")));
            message.setTo_uid(Long.parseLong(json.getString("to_uid")));
            boolean isSelf = message.getFrom_uid() == PreferenceManager.getInstance().getUserId();
            message.setMsg_uid(Long.parseLong(isSelf ? json.getString("to_uid") : json.getString("uid")));
            message.setNickname(json.getString(isSelf ? "to_nickname" : "nickname"));
            message.setAvatar(json.getString(isSelf ? "to_avatar" : "avatar"));

            // The whole data object maps onto GiftItem, and its file name is then cut to the part
            // after the host.
            JSONObject dataObject = json.getJSONObject("data");
            GiftList.GiftItem gift_log = JSON.parseObject(dataObject.toString(), GiftList.GiftItem.class);
            gift_log.setFilename(OtherUtils.getUrlAfterHostName(gift_log.getFilename()));

            message.setGift_log(gift_log);
            // The coin_log object is keyed by user id as a string, and only the current user's
            // entry is read. A missing key throws JSONException, which ends parsing with only the
            // fields set so far and skips the save.
            JSONObject coin_log_object = dataObject.getJSONObject("coin_log").getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
            Coin_log coin_log = JSON.parseObject(coin_log_object.toString(), Coin_log.class);
            message.setCoin_log(coin_log);
            message.setPush(json.optInt("push"));
            updateMoney(coin_log_object,PreferenceManager.getInstance().getUserId());

            // Both flags default to 1 when the payload lacks them, and saving depends on canSave
            // applied to the recipient flag.
            int recipient_save = json.optInt("recipient_save",1);
            int is_local = json.optInt("is_local",1);

            message.setRecipient_save(recipient_save);
            message.setIs_local(is_local);

            if(canSave(message.getRecipient_save()))
                save();

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG," setLKCustomGiftMessageSuccess JSONException error");
        }
    }

    /**
     * Completes a send from the server reply, whose fields all sit under msg. The egg name, file
     * name and number default to empty strings, and unlike the JSON constructor the gift file name
     * is kept as returned. The balance is updated before the message is saved.
     */
    public void setLKCustomGiftMessageSuccess(JSONObject json) {
        if(message == null) return;
        try {
            message.setState(LKMessageStatus.SendSucc);
            message.setServer_msg_id(json.getJSONObject("msg").getString("msg_id"));
            message.setChat_text_id(json.getJSONObject("msg").getString("chat_text_id"));
            message.setTimestamp(Long.parseLong(json.getJSONObject("msg").getString("created_at_ms")));

            GiftList.GiftItem gift_log = JSON.parseObject(json.getJSONObject("msg").getJSONObject("data").toString(), GiftList.GiftItem.class);

            message.setGift_log(gift_log);
            JSONObject coin_log_object=json.getJSONObject("msg").getJSONObject("data").getJSONObject("coin_log").getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
            Coin_log coin_log = JSON.parseObject(coin_log_object.toString(), Coin_log.class);

            message.setCoin_log(coin_log);
            message.setEgg_name(json.getJSONObject("msg").getJSONObject("data").optString("egg_name", ""));
            message.setEgg_filename(json.getJSONObject("msg").getJSONObject("data").optString("egg_filename", ""));
            message.setEgg_number(json.getJSONObject("msg").getJSONObject("data").optString("egg_number", ""));

            updateMoney(coin_log_object,PreferenceManager.getInstance().getUserId());

            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG," setLKCustomGiftMessageSuccess JSONException error");
        }

    }

    /**
     * Handles a send that got no server result. One random string fills both ids so the row still
     * has a key, the time becomes now, and empty coin and gift objects replace any earlier ones;
     * nothing is saved here.
     */
    public void setLKCustomGiftMessageFail() {
        if(message == null) return;
        String random_Str = genRanmdomStr();
        message.setServer_msg_id(random_Str);
        message.setChat_text_id(random_Str);
        message.setTimestamp(System.currentTimeMillis());
        message.setCoin_log(new Coin_log());
        message.setGift_log(new GiftList.GiftItem());
    }



    public GiftList.GiftItem getData(){
        return message.getGift_log();
    }

    public Coin_log getCoin_log(){
        return message.getCoin_log();
    }

    @Override
    public void showMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        clearView(holder);
        // The bubble is cleared before this check, so a message lacking gift, coin log or gift
        // file name shows as an empty bubble.
        if(getData() == null || getCoin_log() == null || TextUtils.isEmpty(getData().getFilename())){
            return;
        }
        RelativeLayout parent = getBubbleView(holder);
        // Inflates straight into the bubble, using the right-side layout for own messages and the
        // left-side one for others.
        View view = View.inflate(context, isSelf() ? R.layout.chat_egg_gift_item : R.layout.chat_egg_gift_item_l, parent);

        ImageView eggImg=view.findViewById(R.id.giftImg);
        TextView eggName=view.findViewById(R.id.giftName);
        TextView eggPrice=view.findViewById(R.id.giftPrice);

        OtherUtils.displayImage(context,getData().getEgg_filename(),eggImg);

        String money = "";
        ImageView awardGiftImg=view.findViewById(R.id.iv_award_gift_img);
        OtherUtils.displayImage(context,getData().getFilename(),awardGiftImg);
        TextView awardGiftName=view.findViewById(R.id.tv_award_gift_name);

        if (isSelf()) {
            eggName.setText("砸开" + getData().getEgg_name() + " x" + getData().getEgg_number());
            awardGiftName.setText("送出：" + getData().getName() + " x" + getData().getNumber());
            if(getCoin_log().getCoins() != 0){
                // For the sender the sign follows the coin change: coins -30 gives "-[dd]30" and
                // 50 gives "+[dd]50", while zero leaves money empty. The bracket token is later
                // rendered by WealthUtil.formatWealth at 15dp.
                money = String.format(getCoin_log().getCoins()<0 ?"-[dd]%s" : "+[dd]%s",Math.abs(getCoin_log().getCoins()));
            }
            // A transparent background with zero padding removes the bubble frame around the card.
            holder.rightMessage.setBackgroundResource(R.color.transparent);
            holder.rightMessage.setPadding(0, 0, 0, 0);
        } else {
            // For the receiver, the first nonzero value among coins, beans and money is shown with
            // a leading plus. Beans and money both use the [bb] token.
            if(getCoin_log().getCoins() != 0){
                money = "+" + String.format("[dd]%s",getCoin_log().getCoins());
            } else if (getCoin_log().getBeans() != 0) {
                money = "+" + String.format("[bb]%s",getCoin_log().getBeans());
            } else if (getCoin_log().getMoney() != 0) {
                money = "+" + String.format("[bb]%s",getCoin_log().getMoney());
            }
            eggName.setText("获得" + getData().getEgg_name() + " x" + getData().getEgg_number());
            awardGiftName.setText("收到：" + getData().getName() + " x" + getData().getNumber());
            holder.leftMessage.setBackgroundResource(R.color.transparent);
            holder.leftMessage.setPadding(0, 0, 0, 0);
        }
        eggPrice.setText(WealthUtil.formatWealth(context, money, OtherUtils.dpToPx(15), OtherUtils.dpToPx(15)));

        showStatus(holder);
        // Pay and system views are hidden because the holder is shared with other message types.
        holder.leftPayIcon.setVisibility(View.GONE);
        holder.leftPayStatus.setVisibility(View.GONE);
        holder.rightPayStatus.setVisibility(View.GONE);
        holder.systemMessage.setVisibility(View.GONE);
    }

    @Override
    public void repeat(Context context) {
        ((ChatActivity) context).repeatMessage(this);
    }

    @Override
    public String getSummary() {
        // The summary label is read from the resources of the current top activity.
        return String.format("[%s]", MyApplication.getInstance().getTopAct().getString(R.string.lucky_egg));
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

}
