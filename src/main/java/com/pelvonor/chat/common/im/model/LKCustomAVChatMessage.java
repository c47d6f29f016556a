/*
 * Represents a voice or video call record inside a chat and draws it as a bubble. One constructor
 * wraps an existing LKMessage; the other builds one from a server JSON object, assigns sender and
 * receiver from the isSelf flag, and stores it through ChatRepository at once. showMessage
 * inflates the call layout, lets layoutByDirection pick icon and text colour, and binds a click
 * that may first end an active speed-dating session before starting a video call.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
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
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomAVChatMessage extends Message {

    private static final String TAG = "LKCustomAVChatMessage";

    private ImageView typeImage;

    private TextView statusLabel;

    /**
     * Copied from the message's av_chat_type in layoutByDirection; onItemClick reads this copy, so
     * it holds the real type only after showMessage has run.
     */
    private int type = 0; //0 语音 1 视频

    public LKCustomAVChatMessage(LKMessage message) {
        this.message = message;
    }

    public LKCustomAVChatMessage(String status, int type, int chat_id,String nickname,String avatar,boolean isSelf,JSONObject jsonObject) {
        try {

            message = new LKMessage();
            // Both the server id and chat_text_id are taken from the same chat_text_id key.
            message.setServer_msg_id(jsonObject.getString("chat_text_id"));
            message.setChat_text_id(jsonObject.getString("chat_text_id"));
            // The timestamp arrives as text and goes through Long.parseLong, so it must be
            // numeric.
            message.setTimestamp(Long.parseLong(jsonObject.getString("created_at_ms")));
            message.setState(LKMessageStatus.SendSucc);
            // If isSelf, the peer chat_id is the receiver and the current user the sender;
            // otherwise the roles swap, and in both cases msg_uid ends up as chat_id.
            message.setTo_uid(isSelf?chat_id: PreferenceManager.getInstance().getUserId());
            message.setFrom_uid(isSelf?PreferenceManager.getInstance().getUserId(): chat_id);
            message.setMsg_uid(isSelf?message.getTo_uid():chat_id);
            message.setMsg_type(3);
            message.setAv_chat_type(type);
            message.setMsg_content(status);
            message.setNickname(nickname);
            message.setAvatar(avatar);
            // Stores the message as soon as it is built; a JSONException above skips this call.
            save();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        int resId = R.layout.nim_message_item_avchat;
        View view = View.inflate(context, resId, getBubbleView(viewHolder));
        typeImage = (ImageView) view.findViewById(R.id.message_item_avchat_type_img);
        statusLabel = (TextView) view.findViewById(R.id.message_item_avchat_state);
        // Must follow the two findViewById calls, since it writes to typeImage and statusLabel.
        layoutByDirection(context);

        statusLabel.setText(message.getMsg_content());
        showStatus(viewHolder);
        bindContentClickListener(viewHolder, context);

        showPayStatus(viewHolder);
        viewHolder.systemMessage.setVisibility(View.GONE);
    }

    protected void layoutByDirection(Context context) {
        try {
            type = message.getAv_chat_type();

            // Type 0 picks the audio icon and any other value the video icon, each with a right or
            // left variant chosen by isSelf.
            if (type == 0) {
                typeImage.setImageResource(isSelf() ? R.drawable.avchat_right_type_audio : R.drawable.avchat_left_type_audio);
            } else {
                typeImage.setImageResource(isSelf() ? R.drawable.avchat_right_type_video : R.drawable.avchat_left_type_video);
            }
            statusLabel.setTextColor(context.getResources().getColor(isSelf() ? R.color.white : R.color.black80));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    @Override
    public String getSummary() {
        return "";
    }

    private void bindContentClickListener(ChatAdapter.ViewHolder viewHolder, final Context context) {
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the idle speed-dating state the session is ended first, and onItemClick
                // runs only from the success callback.
                if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                    onItemClick(context);
                } else {
                    SpeedDatingConstants.endDating(context, new SpeedDatingCallBack() {
                        @Override
                        public void endDatingSuccess() {
                            onItemClick(context);
                        }
                    });
                }
            }
        });
    }

    private void onItemClick(Context context) {
        // Audio records (type 0) ignore taps; others start a video call to the peer, the receiver
        // id when the current user sent the record, otherwise getSender().
        if (type == 0){
            return;
        }
        AVChatController.getInstance().startVideoChat(context, isSelf()?String.valueOf(message.getTo_uid()):getSender(), CreateInType.AVCHAT.getValue() , null);

    }

    @Override
    public void repeat(Context context) {

    }
}
