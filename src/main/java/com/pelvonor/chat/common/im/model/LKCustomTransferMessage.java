/*
 * Models a money-transfer chat message (type 24). The JSON constructor marks the message as sent
 * successfully and reads the sender, the receiver and the "transfer_money" amount. It decides
 * which side is the peer by comparing the sender uid with the logged-in user; when the current
 * user sent it, the nickname, avatar and peer uid come from the "to_" fields. It saves itself to
 * ChatRepository when canSave accepts its recipient_save flag. showMessage inflates the transfer
 * layout into the bubble and formats the amount with a 20dp icon.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.WealthUtil;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.json.JSONObject;

public class LKCustomTransferMessage extends Message {


    private String TAG = "LKCustomTransferMessage";

    public LKCustomTransferMessage(LKMessage message) {
        this.message = message;
    }

    public LKCustomTransferMessage(JSONObject obj) {
        this.message = new LKMessage();
        message.setMsg_type(24);

        try {
            message.setState(LKMessageStatus.SendSucc);
            // optString returns "" for a missing key, and Long.parseLong("") throws; the broad
            // catch below logs the error, and every field after the failing one stays unset.
            message.setTimestamp(Long.parseLong(obj.optString("created_at_ms")));
            message.setChat_text_id(obj.optString("chat_text_id"));
            message.setServer_msg_id(obj.optString("msg_id"));
            message.setTo_uid(Long.parseLong(obj.optString("to_uid")));
            message.setFrom_uid(Long.parseLong(obj.optString("uid")));
            message.setMsg_content(obj.getJSONObject("data").optString("transfer_money"));

            // True when the current user sent the transfer, which decides whether name, avatar and
            // msg_uid describe the receiver or the sender.
            boolean is_send = message.getFrom_uid() == PreferenceManager.getInstance().getUserId();

            String name;
            String avatar;

            name = is_send ? obj.optString("to_nickname") : obj.optString("nickname");
            avatar = is_send ? obj.optString("to_avatar") : obj.optString("avatar");

            message.setNickname(name);
            message.setAvatar(avatar);
            // msg_uid always holds the other party: from_uid 5 equal to the own id 5 with to_uid 9
            // gives msg_uid 9, and from_uid 9 gives 9 as well.
            message.setMsg_uid(is_send ? message.getTo_uid() : message.getFrom_uid());
            // Both flags default to 1 when the key is absent.
            message.setRecipient_save(obj.optInt("recipient_save", 1));
            message.setIs_local(obj.optInt("is_local", 1));

            if (canSave(message.getRecipient_save())) {
                save();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " setLKCustomTextMessageSuccess JSONException error");
        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        ViewGroup bubble = getBubbleView(viewHolder);
        View customView = View.inflate(context, R.layout.transfer_message_item, bubble);
        TextView tvTransfer_money = (TextView) customView.findViewById(R.id.tv_transfer_money);
        tvTransfer_money.setText(WealthUtil.formatWealth(context,
                message.getMsg_content(), OtherUtils.dpToPx(20), OtherUtils.dpToPx(20)));
        showStatus(viewHolder);
    }

    @Override
    public void repeat(Context context) {
        ((ChatActivity) context).repeatMessage(this);
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    @Override
    public String getSummary() {
        return "";
    }

}
