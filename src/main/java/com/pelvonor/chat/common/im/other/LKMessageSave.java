package com.pelvonor.chat.common.im.other;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a sent or received chat message into its conversation-list entry and stores that entry.
 * The message itself is stored by the message classes (Message.save); this keeps the conversation
 * row (peer, last message, time, unread count) in step with it.
 */
public class LKMessageSave {

    private static final String TAG = "LKMessageSave";

    /**
     * The unread count last given to each conversation's row, until that write has landed: the row
     * is written on Realm's writer thread, so a message arriving sooner counts on from this.
     */
    private static final Map<Long, int[]> queuedUnreads = new HashMap<>();

    private LKChatMessage chatMessage;

    /**
     * The unread count follows the message: the user's own messages and messages of the chat open
     * on screen leave the conversation read, any other received message adds one.
     */
    public LKMessageSave(LKMessage message) {
        this(message, countUnreads(message));
    }

    /**
     * Stores the entry with the given unread count.
     */
    public LKMessageSave(LKMessage message, int unreads) {
        if (message == null) {
            return;
        }
        chatMessage = toChatMessage(message, unreads);
        boolean self = message.getFrom_uid() == PreferenceManager.getInstance().getUserId();
        // A received message the recipient must not keep (recipient_save 0) gives no stored row;
        // the conversation list counts it in the message box instead.
        if (self || message.getRecipient_save() != 0) {
            try {
                final long uid = chatMessage.getUid();
                final int[] queued = {unreads};
                ChatRepository.getInstance().insertOrUpdateChatMessage(chatMessage, new IOnDbSaveListener() {
                    @Override
                    public void saveSuccess() {
                        landed(uid, queued);
                    }

                    @Override
                    public void savFail() {
                        landed(uid, queued);
                    }
                });
                queuedUnreads.put(uid, queued);
            } catch (Exception e) {
                Log.e(TAG, "save conversation failed: " + e);
            }
        }
    }

    public LKChatMessage getLKChatMessage() {
        return chatMessage;
    }

    /**
     * Once the last queued write of a row has landed (or failed), the stored row is read again.
     * Each landed write has the unread total recounted from the stored rows (ACTION_REFRESH_UNREAD).
     */
    private static void landed(long uid, int[] unreads) {
        queuedUnreads.remove(uid, unreads);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(new Intent(BroadCastAction.ACTION_REFRESH_UNREAD));
    }

    private static int countUnreads(LKMessage message) {
        if (message == null || message.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            return 0;
        }
        Activity top = MyApplication.getInstance().getTopActivityStance();
        if (top instanceof ChatActivity && String.valueOf(message.getMsg_uid()).equals(((ChatActivity) top).getIdentify())) {
            return 0;
        }
        int[] queued = queuedUnreads.get(message.getMsg_uid());
        if (queued != null) {
            return queued[0] + 1;
        }
        com.pelvonor.chat.db.models.LKChatMessage stored = ChatRepository.getInstance().queryChatMessage(message.getMsg_uid());
        return (stored == null ? 0 : stored.getUnreads()) + 1;
    }

    private static LKChatMessage toChatMessage(LKMessage message, int unreads) {
        LKChatMessage chat = new LKChatMessage();
        com.pelvonor.chat.db.models.LKChatMessage stored = ChatRepository.getInstance().queryChatMessage(message.getMsg_uid());
        long time = message.getTimestamp() == 0 ? System.currentTimeMillis() : message.getTimestamp();

        chat.setUid(message.getMsg_uid());
        chat.setTo_uid(String.valueOf(message.getTo_uid()));
        // The peer's name and avatar travel on the message; a message without them keeps the
        // stored ones.
        chat.setNickname(!TextUtils.isEmpty(message.getNickname()) || stored == null ? message.getNickname() : stored.getNickname());
        chat.setAvatar(!TextUtils.isEmpty(message.getAvatar()) || stored == null ? message.getAvatar() : stored.getAvatar());
        chat.setLast_time(time);
        chat.setUpdated_at(time);
        chat.setUnreads(unreads);
        chat.setRecipient_save(message.getRecipient_save());
        chat.setSendScuess(message.getState() != LKMessageStatus.SendFail);
        // Ordering and type of the row are the list's own; a new message does not change them.
        if (stored != null) {
            chat.setSort(stored.getSort());
            chat.setCan_sort(stored.isCan_sort());
            chat.setChat_type(stored.getChat_type());
            chat.setConversation_type(stored.getConversation_type());
        } else {
            chat.setSort(0);
            chat.setCan_sort(true);
            chat.setChat_type("user");
        }

        LKChatMessage.LastMsgBean last = new LKChatMessage.LastMsgBean();
        last.setFrom_uid(message.getFrom_uid());
        last.setTo_uid(message.getTo_uid());
        last.setContent(summary(message));
        last.setData_type(dataType(message.getMsg_type()));
        last.setEnd_time(message.getEnd_time());
        last.setCustom(message.getCustom_content());
        if (message.getGift_log() != null) {
            last.setGift_name(message.getGift_log().getName());
        }
        // A draft typed in the chat stays until the chat clears it.
        if (stored != null) {
            last.setDraft(stored.getDraft());
        }
        chat.setLast_msg(last);
        return chat;
    }

    private static String summary(LKMessage message) {
        try {
            String summary = LkMessageUtil.getLastMessageSummary(message);
            return summary == null ? "" : summary;
        } catch (Exception e) {
            // The summary reads labels through the top activity, which may be gone.
            Log.e(TAG, "summary failed: " + e);
            return message.getMsg_content() == null ? "" : message.getMsg_content();
        }
    }

    /**
     * The server's data_type name for a message type.
     */
    private static String dataType(int msgType) {
        switch (msgType) {
            case 1:
                return "text";
            case 2:
                return "gift";
            case 3:
                return "av_chat";
            case 4:
                return "private_photo";
            case 5:
                return "private_video";
            case 15:
                return "audio";
            case 16:
                return "gif_face";
            case 17:
                return "custom";
            case 18:
                return "picture";
            case 19:
                return "video";
            case 20:
                return "video_chat_tips";
            case 21:
                return "share_dating";
            case 23:
                return "strike_up_text";
            case 24:
                return "transfer";
            case 25:
                return "chat_egg";
            default:
                return "";
        }
    }
}
