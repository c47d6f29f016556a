/*
 * Shows a shared speed-dating card in the chat list by wrapping an LKMessage of type 21 whose
 * payload is a ShareDatingMsgModel. Outgoing cards start from the nickname/avatar constructor and
 * are finished by setLKCustomVideoSuccess or setLKCustomVideoFail. Incoming cards are built from
 * server JSON. Each of these paths ends in save(), which inserts the message into ChatRepository.
 * showMessage inflates the card into the bubble, and tapping a card that has a cover starts a
 * video call to the dating id, first ending any speed-dating session tracked in
 * MyApplication.SpeedDatingState.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.util.NetworkUtil;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.ShareDatingMsgModel;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomShareDatingMessage extends Message {

    public LKCustomShareDatingMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Builds the outgoing message before it is sent: msg_uid and to_uid both take the recipient
     * and from_uid takes the current user. State, ids and payload stay unset until one of the two
     * result methods runs.
     */
    public LKCustomShareDatingMessage(String from_nickname, String from_avatar, int to_uid) {
        message = new LKMessage();
        message.setMsg_uid(to_uid);
        message.setTo_uid(to_uid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setMsg_type(21);
        message.setAvatar(from_avatar);
        message.setNickname(from_nickname);
    }

    /**
     * Expects the server reply wrapped in a "msg" object carrying created_at_ms, msg_id,
     * chat_text_id and data. State becomes SendSucc before parsing starts, so a missing key throws
     * after that point; the exception is printed and save() is skipped.
     */
    public void setLKCustomVideoSuccess(JSONObject msg) {
        if (message == null)
            return;
        try {
            message.setState(LKMessageStatus.SendSucc);
            message.setTimestamp(Long.parseLong(msg.getJSONObject("msg").getString("created_at_ms")));
            message.setServer_msg_id(msg.getJSONObject("msg").getString("msg_id"));
            message.setChat_text_id(msg.getJSONObject("msg").getString("chat_text_id"));
            message.setShareDatingMsg(JSON.parseObject(msg.getJSONObject("msg").getJSONObject("data").toString(), ShareDatingMsgModel.class));
            save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setLKCustomVideoFail() {
        if (message == null)
            return;
        // The same string from genRanmdomStr fills both id fields, and an empty model replaces the
        // payload, so the failed row is saved with ids and a non-null payload.
        String uuid = genRanmdomStr();
        message.setState(LKMessageStatus.SendFail);
        message.setTimestamp(System.currentTimeMillis());
        message.setServer_msg_id(uuid);
        message.setChat_text_id(uuid);
        message.setShareDatingMsg(new ShareDatingMsgModel());
        save();
    }


    /**
     * Parses a pushed message whose fields sit at the top level, unlike the reply in
     * setLKCustomVideoSuccess, and sets msg_uid to the sender uid. A missing required key stops
     * parsing and skips save(), while an absent push falls back to 0 through optInt.
     */
    public LKCustomShareDatingMessage(JSONObject data) {
        message = new LKMessage();
        message.setState(LKMessageStatus.SendSucc);
        message.setMsg_type(21);
        try {
            message.setTimestamp(Long.parseLong(data.getString("created_at_ms")));
            message.setServer_msg_id(data.getString("msg_id"));
            message.setChat_text_id(data.getString("chat_text_id"));
            message.setMsg_uid(Long.parseLong(data.getString("uid")));
            message.setFrom_uid(Long.parseLong(data.getString("uid")));
            message.setTo_uid(Long.parseLong(data.getString("to_uid")));
            message.setNickname(data.getString("nickname"));
            message.setAvatar(data.getString("avatar"));
            message.setPush(data.optInt("push"));
            ShareDatingMsgModel shareDatingMsgModel = JSON.parseObject(data.getJSONObject("msg").getJSONObject("data").toString(), ShareDatingMsgModel.class);
            String room_cover = shareDatingMsgModel.getRoom_cover();
            // The cover is stored in the form returned by getUrlAfterHostName, and showMessage
            // passes it through getFileUrl before loading it.
            room_cover = OtherUtils.getUrlAfterHostName(room_cover);
            shareDatingMsgModel.setRoom_cover(room_cover);
            message.setShareDatingMsg(shareDatingMsgModel);
            save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ShareDatingMsgModel getShareDatingMsg() {
        return message.getShareDatingMsg();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        View mContentView = View.inflate(context, R.layout.nim_message_item_share_dating, getBubbleView(viewHolder));
        SimpleDraweeView roomCover = mContentView.findViewById(R.id.roomCover);
        TextView tvLeft = mContentView.findViewById(R.id.tv_left);
        TextView tvRight = mContentView.findViewById(R.id.tv_right);
        // A null payload is replaced by an empty model so the text lookups below never dereference
        // null.
        ShareDatingMsgModel shareDatingMsg = getShareDatingMsg() != null ? getShareDatingMsg() : new ShareDatingMsgModel();
        tvLeft.setText(shareDatingMsg.getBottom_text_left());
        tvRight.setText(shareDatingMsg.getBottom_text_right());
        String room_cover = shareDatingMsg.getRoom_cover();
        // Only a card with a cover gets a click listener; without a cover it shows the default
        // image and tapping does nothing.
        if (!TextUtils.isEmpty(room_cover)) {
            roomCover.setImageURI(OtherUtils.getFileUrl(room_cover));
            getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(context);
                }
            });
        } else {
            roomCover.setImageResource(R.drawable.nim_image_default);
        }
        showStatus(viewHolder);
        refreshStatus(viewHolder);
        showPayStatus(viewHolder);
        viewHolder.systemMessage.setVisibility(View.GONE);
    }

    @Override
    public void repeat(Context context) {
        // Precondition: context must be a ChatActivity, or the cast throws.
        ChatActivity activity = (ChatActivity) context;
        activity.repeatMessage(this);
    }

    private void refreshStatus(ChatAdapter.ViewHolder viewHolder) {
        // The error marker is toggled only when the payload exists but has no cover, which is how
        // a card looks after setLKCustomVideoFail. A card with a cover keeps whatever showStatus
        // set.
        if (getShareDatingMsg() != null && TextUtils.isEmpty(getShareDatingMsg().getRoom_cover())) {
            if (message.getState() == LKMessageStatus.SendFail) {
                viewHolder.error.setVisibility(View.VISIBLE);
            } else {
                viewHolder.error.setVisibility(View.GONE);
            }
        }
        // While the message is sending, both the error and the sending indicators are hidden.
        if (message.getState() == LKMessageStatus.Sending) {
            viewHolder.error.setVisibility(View.GONE);
            viewHolder.sending.setVisibility(View.GONE);
        }
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    private void onItemClick(Context context) {
        // Tapping a card whose dating id equals the current user id, compared as strings, does
        // nothing; for example, user 42 tapping a card with dating_id "42" returns here.
        if (TextUtils.equals(getShareDatingMsg().getDating_id(),
                String.valueOf(PreferenceManager.getInstance().getUserId())))
            return;

        // When the speed-dating state is not idle, endDating receives startVideoCall as a callback
        // instead of the call being made directly.
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
            startVideoCall(context);
        } else {
            SpeedDatingConstants.endDating(context, () -> startVideoCall(context));
        }
    }

    private void startVideoCall(Context context) {
        // Without a network only a toast is shown; with a network, a null dating id also skips the
        // call.
        if (NetworkUtil.isNetAvailable(context)) {
            if (getShareDatingMsg().getDating_id() != null) {
                AVChatController.getInstance().startVideoChat(context, getShareDatingMsg().getDating_id(), CreateInType.CHAT_ACTIVITY.getValue(), null);
            }
        } else {
            Toast.makeText(context, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getSummary() {
        return "[分享速配]";
    }


}
