/*
 * Models a video-chat tip in the chat list. It builds an LKMessage either from a pushed JSON
 * object or from call details, stores it through ChatRepository, and draws it into a ViewHolder
 * bubble; tapping the bubble starts a video call with the other party. The two view fields are
 * assigned only in showMessage, so layoutByDirection can run only after showMessage has done its
 * lookups. The JSON path saves only when canSave allows, while the call-details path saves
 * whenever no JSONException stops it first.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomVideoChatTipsMessage extends Message {

    private static final String TAG = "LKCustomAVChatMessage";
    /**
     * Reassigned on each showMessage call from the freshly inflated layout and read by
     * layoutByDirection; null until the first render.
     */
    private ImageView typeImage;
    private TextView statusLabel;
    public LKCustomVideoChatTipsMessage(LKMessage lkMessage) {
        this.message = lkMessage;
    }

    /**
     * Fills a new LKMessage of type 20 from a server JSON object. In both direction branches
     * msg_uid ends up as the JSON uid: direct "right" with uid 7 and to_uid 9 gives from 9, to 7
     * and msg_uid 7.
     */
    public LKCustomVideoChatTipsMessage(JSONObject msg) {
        message = new LKMessage();
        message.setMsg_type(20);
        message.setState(LKMessageStatus.SendSucc);
        try {
            // The timestamp is read as a string and then parsed; non-numeric text throws
            // NumberFormatException, which the JSONException handler below does not catch.
            message.setTimestamp(Long.parseLong(msg.getString("created_at_ms")));
            message.setServer_msg_id(msg.getString("msg_id"));
            message.setChat_text_id(msg.getString("chat_text_id"));
            message.setMsg_content(msg.getJSONObject("data").getString("content"));
            if (TextUtils.equals("left",msg.getJSONObject("data").getString("direct"))){
                message.setFrom_uid(Long.parseLong(msg.getString("uid")));
                message.setTo_uid(Long.parseLong(msg.getString("to_uid")));
                message.setNickname(msg.getString("nickname"));
                message.setAvatar(msg.getString("avatar"));
                message.setMsg_uid(message.getFrom_uid());
            }else{
                message.setFrom_uid(Long.parseLong(msg.getString("to_uid")));
                message.setTo_uid(Long.parseLong(msg.getString("uid")));
                message.setNickname(msg.getString("nickname"));
                message.setAvatar(msg.getString("avatar"));
                message.setMsg_uid(message.getTo_uid());
            }
            // A missing push key becomes 0, while missing recipient_save and is_local keys fall
            // back to 1, matching the LKMessage field defaults.
            message.setPush(msg.optInt("push"));
            message.setRecipient_save(msg.optInt("recipient_save",1));
            message.setIs_local(msg.optInt("is_local",1));
            // recipient_save is passed as canSave's selector. A value of 1 saves outright, and any
            // other value defers to is_local, so recipient_save 0 with is_local 1 still saves, but
            // 0 with 0 does not.
            if (canSave(message.getRecipient_save())){
                save();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKCustomVideoChatTipsMessage JSONException error");
        }
    }

    /**
     * Builds a type-3 message from call details, with isSelf choosing the direction. msg_uid is
     * intAccount either way: isSelf false with intAccount 42 gives from 42, to the current user,
     * msg_uid 42.
     */
    public LKCustomVideoChatTipsMessage(String content, int chatType, int intAccount, String nickname, String avatar, boolean isSelf, JSONObject json) {
        try {
            message = new LKMessage();
            // Both the server id and chat_text_id are taken from the same chat_text_id key.
            message.setServer_msg_id(json.getString("chat_text_id"));
            message.setChat_text_id(json.getString("chat_text_id"));
            message.setTimestamp(Long.parseLong(json.getString("created_at_ms")));
            message.setState(LKMessageStatus.SendSucc);
            message.setTo_uid(isSelf ? intAccount : PreferenceManager.getInstance().getUserId());
            message.setFrom_uid(isSelf ? PreferenceManager.getInstance().getUserId() : intAccount);
            message.setMsg_uid(isSelf ? message.getTo_uid() : intAccount);
            message.setMsg_type(3);
            message.setAv_chat_type(chatType);
            message.setMsg_content(content);
            message.setNickname(nickname);
            message.setAvatar(avatar);
            // Saved with no canSave check, unlike the JSON constructor.
            save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        // View.inflate with a non-null root attaches the layout to the bubble and returns that
        // root, so the lookups below search inside the bubble.
        View view = View.inflate(context, R.layout.nim_message_item_avchat, getBubbleView(viewHolder));
        typeImage = view.findViewById(R.id.message_item_avchat_type_img);
        statusLabel = view.findViewById(R.id.message_item_avchat_state);
        // Must follow the two lookups above, because it dereferences both fields.
        layoutByDirection(context);
        statusLabel.setText(message.getMsg_content());
        showStatus(viewHolder);
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When speed dating is not idle, the session is ended first, and the call starts
                // only from endDatingSuccess.
                if (MyApplication.SpeedDatingState==SpeedDatingConstants.STATE_IDLE) {
                    onItemClick(context);
                }else{
                    SpeedDatingConstants.endDating(context, new SpeedDatingCallBack() {
                        @Override
                        public void endDatingSuccess() {
                            onItemClick(context);
                        }
                    });
                }
            }
        });
        showPayStatus(viewHolder);
        viewHolder.systemMessage.setVisibility(View.GONE);
    }

    /**
     * Own messages get the right-side icon and white text; others get the left icon and black80
     * text. Any exception is printed and ignored.
     */
    private void layoutByDirection(Context context) {
        try {
            typeImage.setImageResource(isSelf() ? R.drawable.avchat_right_type_video : R.drawable.avchat_left_type_video);
            statusLabel.setTextColor(context.getResources().getColor(isSelf() ? R.color.white: R.color.black80));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 单击会话item
     * @param context
     */
    private void onItemClick(Context context) {
        // The peer is to_uid for own messages and the sender otherwise.
        AVChatController.getInstance().startVideoChat(context, isSelf() ? String.valueOf(message.getTo_uid()) : getSender() , CreateInType.AVCHAT.getValue(), null);
    }

    @Override
    public void repeat(Context context) {

    }

    @Override
    public void save() {
        // Both building constructors reach this insert directly.
        ChatRepository.getInstance().insertMessages(message);
    }

    @Override
    public String getSummary() {
        // Returns an empty string, so this message gives no summary text.
        return "";
    }
}
