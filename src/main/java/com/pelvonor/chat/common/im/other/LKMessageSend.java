/*
 * Sends a user's text to one peer and keeps two observers in step. The message is announced on
 * LKMessageEvent right after the request is posted. Whichever server callback runs then updates
 * that same message object, posts a null refresh, writes the conversation row through
 * LKMessageSave, and hands the row to LKChatMessageEvent.
 */
package com.pelvonor.chat.common.im.other;

import android.content.Context;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomTextMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends chat messages through the paid-text API. The message is shown as Sending at once and is
 * marked sent or failed, stored and announced when the server answers.
 */
public class LKMessageSend {

    /**
     * Holder class: INSTANCE is created on the first getInstance call. Class initialisation runs
     * only once even under concurrent calls, so no explicit lock is needed.
     */
    private static class SingletonHolder {
        private static final LKMessageSend INSTANCE = new LKMessageSend();
    }

    public static LKMessageSend getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LKMessageSend() {
    }

    /**
     * Sends text to to_uid; nickname and avatar are the recipient's, for the conversation row.
     */
    public LKCustomTextMessage sendCustomTextMessage(final Context context, String text, int to_uid, String nickname, String avatar) {
        final LKCustomTextMessage textMessage = new LKCustomTextMessage(text, to_uid, nickname, avatar);
        final LKMessage message = textMessage.getMessage();
        message.setState(LKMessageStatus.Sending);

        // Only content and to_uid go to the server. Nickname and avatar stay on the local message
        // for the conversation row.
        Map<String, String> params = new HashMap<>();
        params.put("content", text);
        params.put("to_uid", String.valueOf(to_uid));
        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiCoinText(), params, new LKCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                textMessage.setLKCustomTextMessageSuccess(response);
                LKMessageEvent.getInstance().onNewMessage(null);
                LKMessageSave messageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
            }

            @Override
            public void onError(int code, String errorInfo) {
                // The network toast shows only for an error-response code with a non-null context.
                // Every error code still marks the message failed, stores the row and announces
                // it.
                if (code == LKCallBack.CALLBACK_ERROR_ERRORRESPONSE && context != null) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                }
                textMessage.setLKCustomTextMessageFail();
                LKMessageEvent.getInstance().onNewMessage(null);
                LKMessageSave messageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
            }
        });
        // Shown as Sending before either answer arrives.
        LKMessageEvent.getInstance().onNewMessage(message);
        // The returned object is the one the callbacks later mark as sent or failed.
        return textMessage;
    }
}
