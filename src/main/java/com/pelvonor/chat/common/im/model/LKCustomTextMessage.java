/*
 * Models a plain text chat message, type code 1. The outgoing constructor prepares a local message
 * that setLKCustomTextMessageSuccess or setLKCustomTextMessageFail completes and saves once the
 * server answers. The JSON constructor handles received messages, including ones whose sender is
 * the logged-in user, for which the partner details come from the to_* keys. showMessage inflates
 * the text layout, hides its translation parts, and renders the content through MoonUtil.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.customview.ClickableMovementMethod;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.model.NoticeText;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomTextMessage extends Message {

    private String TAG = "LKCustomTextMessage";

    public LKCustomTextMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Builds an outgoing message: the timestamp is set to now, and no state is set until a
     * callback runs.
     */
    public LKCustomTextMessage(String msg, int to_uid, String nickname, String avatar){
        message=new LKMessage();
        message.setMsg_content(msg);
        message.setMsg_uid(to_uid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setTo_uid(to_uid);

        message.setMsg_type(1);
        message.setAvatar(avatar);
        message.setNickname(nickname);
        message.setTimestamp(System.currentTimeMillis());
    }

    public LKCustomTextMessage(JSONObject obj){
        message = new LKMessage();

        message.setMsg_type(1);
        message.setState(LKMessageStatus.SendSucc);

        try {
            message.setTimestamp(Long.parseLong(obj.getString("created_at_ms")));
            message.setServer_msg_id((obj.getString("msg_id")));
            message.setChat_text_id((obj.getString("chat_text_id")));

            // When data has a "custom" key, the content is the formatted string NoticeText builds
            // from the whole data object; otherwise it is data's plain "content".
            if (obj.getJSONObject("data").has("custom")){
                NoticeText noticeText = new NoticeText(obj.getJSONObject("data").toString());
                String customContent = noticeText.getFromateString();
                message.setMsg_content(customContent);
            }else {
                String msg = obj.getJSONObject("data").getString("content");
                message.setMsg_content(msg);
            }

            message.setTo_uid(Long.parseLong(obj.getString("to_uid")));
            message.setFrom_uid(Long.parseLong(obj.getString("uid")));
            // When the sender is the logged-in user, the conversation partner is the recipient, so
            // nickname, avatar and msg_uid come from to_nickname, to_avatar and to_uid. Example:
            // with uid 5 and a current user id of 5, msg_uid becomes to_uid.
            int isSelf = message.getFrom_uid() == PreferenceManager.getInstance().getUserId() ? 1 : 0;
            message.setNickname(obj.getString(isSelf==1?"to_nickname":"nickname"));
            message.setAvatar(obj.getString(isSelf==1?"to_avatar":"avatar"));
            message.setMsg_uid(isSelf==1 ? message.getTo_uid() : message.getFrom_uid());
            message.setPush(obj.optInt("push"));

            // coin_log is keyed by user id, and the entry under the sender's "uid" is taken.
            if (obj.getJSONObject("data").has("coin_log")) {
                Coin_log coinLog = com.alibaba.fastjson.JSON.parseObject(obj.getJSONObject("data").getJSONObject("coin_log").getJSONObject(obj.getString("uid")).toString(), Coin_log.class);
                message.setCoin_log(coinLog);
            }

            message.setIs_local(obj.optInt("is_local",1));
            message.setRecipient_save(obj.optInt("recipient_save",1));

            // The message is saved only when canSave accepts recipient_save; a JSONException
            // earlier skips this as well.
            if (canSave(message.getRecipient_save())){
                save();
            }
         } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKCustomTextMessage JSONException error");
        }
    }

    /**
     * 收到消息确认提示 发送成功时调用这个返回，处理逻辑
     * @param obj
     */
    public void setLKCustomTextMessageSuccess(JSONObject obj){
        if (message == null) {
            return;
        }
        try {
            // Every field is read from the nested "msg" object. The coin_log entry is looked up
            // under the current user's id, stored, and passed to updateMoney. save then runs
            // whatever recipient_save holds.
            message.setState(LKMessageStatus.SendSucc);
            message.setTimestamp(Long.parseLong(obj.getJSONObject("msg").getString("created_at_ms")));
            message.setServer_msg_id((obj.getJSONObject("msg").getString("msg_id")));
            message.setChat_text_id((obj.getJSONObject("msg").getString("chat_text_id")));

            if (obj.getJSONObject("msg").getJSONObject("data").has("coin_log")) {
                JSONObject coinLogJson = obj.getJSONObject("msg").getJSONObject("data").getJSONObject("coin_log").getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
                Coin_log coin_log = JSON.parseObject(coinLogJson.toString(), Coin_log.class);
                message.setCoin_log(coin_log);
                updateMoney(coinLogJson, PreferenceManager.getInstance().getUserId());
            }

            message.setIs_local(obj.getJSONObject("msg").optInt("is_local",1));
            message.setRecipient_save(obj.getJSONObject("msg").optInt("recipient_save",1));

            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " setLKCustomTextMessageSuccess JSONException error");
        }
    }

    /**
     * 收到消息确认提示 发送失败时调用这个返回，处理逻辑
     */
    public void setLKCustomTextMessageFail(){
        if (message == null) {
            return;
        }
        // One generated string serves as both ids, so the failed message can still be stored.
        String uuid = genRanmdomStr();
        message.setState(LKMessageStatus.SendFail);
        message.setTimestamp(System.currentTimeMillis());
        message.setServer_msg_id((uuid));
        message.setChat_text_id((uuid));
        save();
    }

    @Override
    public String getSummary() {
        return "";
    }

    /**
     * The translation text, divider line and translate tip are always hidden. The text is white
     * for the user's own messages and gala_main_color for others.
     */
    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);

        final RelativeLayout bubbleView = getBubbleView(viewHolder);
        View view = View.inflate(context, R.layout.chat_text_msg_item, bubbleView);
        TextView tvText = (TextView) view.findViewById(R.id.tv_text);
        TextView tvTranslateText = (TextView) view.findViewById(R.id.tv_translate_text);
        View viewLine = view.findViewById(R.id.view_line);

        viewLine.setVisibility(View.GONE);
        tvTranslateText.setVisibility(View.GONE);
        viewHolder.translateTip.setVisibility(View.GONE);
        view.findViewById(R.id.view_line).setVisibility(View.GONE);
        tvTranslateText.setVisibility(View.GONE);

        tvText.setTextColor(bubbleView.getContext().getResources().getColor(isSelf()? R.color.white : R.color.gala_main_color));
        SpannableStringBuilder stringBuilder =new SpannableStringBuilder();
        // The content passes through MoonUtil.makeSpannableStringTags before display, and
        // ClickableMovementMethod lets any clickable spans take taps.
        stringBuilder.append(MoonUtil.makeSpannableStringTags(context,message.getMsg_content(), 0.6f, 0));
        tvText.setText(stringBuilder);
        tvText.setMovementMethod(ClickableMovementMethod.getInstance());
        showStatus(viewHolder);

        showPayStatus(viewHolder);
        viewHolder.systemMessage.setVisibility(View.GONE);
    }

    /**
     * context must be a ChatActivity; it receives this message through repeatMessage.
     */
    @Override
    public void repeat(Context context) {
        ((ChatActivity) context).repeatMessage(this);
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }
}
