/*
 * Models an accost text message in a chat, entered three ways: a constructor that builds an
 * outgoing message from the user's text, a constructor that parses an incoming IM JSON object and
 * saves it, and setLKCustomAccostMessageSuccess, which completes the outgoing message from the
 * server reply and then saves it. showMessage renders the content as a TextView with emoji spans
 * and shows the accost icon, and repeat hands resending to the hosting ChatActivity.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.customview.ClickableMovementMethod;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.model.NoticeText;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomAccostMessage extends Message {

    private String TAG = "LKCustomAccostMessage";


    public LKCustomAccostMessage(LKMessage message) {
        this.message = message;
    }



    /**
     * 发送消息
     */
    public LKCustomAccostMessage(final String msgContent, final int to_uid, final String to_nickname,final String to_avatar) {
        // The outgoing message gets no state, timestamp or server ids here and is not saved; those
        // come in setLKCustomAccostMessageSuccess.
        message =new LKMessage();
        message.setMsg_content(msgContent);
        message.setMsg_uid(to_uid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setTo_uid(to_uid);
        message.setMsg_type( 1);
        message.setAvatar(to_avatar);
        message.setNickname(to_nickname);
    }


    /**
     * 接受IM消息
     */
    public LKCustomAccostMessage(JSONObject jsonObject) {
        message =new LKMessage();
        message.setMsg_type(23);
        message.setState(LKMessageStatus.SendSucc);
        try {
            message.setTimestamp(Long.parseLong(jsonObject.getString("created_at_ms")));

            message.setServer_msg_id(jsonObject.getString("msg_id"));
            message.setChat_text_id(jsonObject.getString("chat_text_id"));
            // When data has a custom field, the whole data object is formatted through NoticeText;
            // otherwise its plain content string is used.
            if(jsonObject.getJSONObject("data").has("custom")) {
                message.setMsg_content(new NoticeText(jsonObject.getJSONObject("data").toString()).getFromateString());
            } else {
                message.setMsg_content(jsonObject.getJSONObject("data").getString("content"));
            }
            message.setTo_uid(Long.parseLong(jsonObject.getString("to_uid")));
            message.setFrom_uid(Long.parseLong(jsonObject.getString("uid")));
            // If the current user sent it, the peer is the receiver, so to_nickname, to_avatar and
            // to_uid are kept; otherwise the sender's nickname, avatar and uid are used.
            boolean is_self=message.getFrom_uid()==PreferenceManager.getInstance().getUserId();

            message.setNickname(jsonObject.getString(is_self?"to_nickname":"nickname"));
            message.setAvatar(jsonObject.getString(is_self?"to_avatar":"avatar"));

            message.setMsg_uid(is_self?message.getTo_uid():message.getFrom_uid());

            // optInt gives 0 when push is absent, unlike the getString calls, which throw
            // JSONException on a missing key.
            message.setPush(jsonObject.optInt("push"));

            // getLong makes end_time required; if it is missing the exception skips the coin log
            // and save.
            message.setEnd_time(jsonObject.getJSONObject("data").getLong("end_time"));// 推送过期时间

            if(jsonObject.getJSONObject("data").has("coin_log")) {

                // coin_log is keyed by user id; the entry under the sender's uid is parsed into
                // Coin_log with fastjson.
                Coin_log coin_log=JSON.parseObject(jsonObject.getJSONObject("data").getJSONObject("coin_log").getJSONObject(jsonObject.getString("uid")).toString(),Coin_log.class);
                message.setCoin_log(coin_log);

            }


            // Reached only when every required field parsed; otherwise the message stays partly
            // filled and is not stored.
            save();

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.log("异场了");
            Log.e(TAG, " LKCustomTextMessage JSONException error");


        }

    }

    /**
     * Fills, from the reply's msg object, the state, timestamp and ids that the sending
     * constructor left empty, then saves; a null message makes it return without changes.
     */
    public void setLKCustomAccostMessageSuccess(JSONObject jsonObject) {
        if(message == null){
            return;
        }
        try {
            message.setState(LKMessageStatus.SendSucc);
            message.setTimestamp(Long.parseLong(jsonObject.getJSONObject("msg").getString("created_at_ms")));

            message.setServer_msg_id(jsonObject.getJSONObject("msg").getString("msg_id"));
            message.setChat_text_id(jsonObject.getJSONObject("msg").getString("chat_text_id"));

            if(jsonObject.getJSONObject("msg").getJSONObject("data").has("coin_log")) {

                // Unlike the receiving constructor, the coin_log entry is looked up under the
                // current user's id, and updateMoney receives that same entry.
                JSONObject jsonCoinLog=jsonObject.getJSONObject("msg").getJSONObject("data").getJSONObject("coin_log").getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));

                Coin_log coin_log=JSON.parseObject(jsonCoinLog.toString(),Coin_log.class);
                message.setCoin_log(coin_log);
                updateMoney(jsonCoinLog,PreferenceManager.getInstance().getUserId());

            }

            save();

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " setLKCustomTextMessageSuccess JSONException error");


        }

    }



    /**
     * Casts the context to ChatActivity, so any other Context type throws ClassCastException.
     */
    @Override
    public void repeat(final Context context) {
        ((ChatActivity)context).repeatMessage(this);
    }



    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {

        clearView(viewHolder);
        // A new TextView is added to the bubble on each call; its colour is white for the user's
        // own messages and black80 for others.
        TextView content=new TextView(MyApplication.applicationContext);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.setLineSpacing(0, 1.3f);
        content.setTextColor(MyApplication.applicationContext.getResources().getColor(isSelf() ? R.color.white : R.color.black80));
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(MoonUtil.makeSpannableStringTags(context, message.getMsg_content(), 0.6f, 0));
        content.setText(spannable);
        content.setMovementMethod(ClickableMovementMethod.getInstance());


        getBubbleView(viewHolder).addView(content);
        // The accost icon is shown for every message of this class, whichever side sent it.
        viewHolder.leftAccostIcon.setVisibility(View.VISIBLE);

        showStatus(viewHolder);
        showPayStatus(viewHolder);
        viewHolder.systemMessage.setVisibility(View.GONE);

    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    /**
     * Returns an empty string, so this class supplies no preview text.
     */
    @Override
    public String getSummary() {
        return "";
    }

}
