/*
 * Sends a GIF sticker to the user given to the constructor through the coin-text API and mirrors
 * it in the chat as a local message. sendGifFace builds a JSON payload and creates a message
 * already in the Sending state. It publishes that message at once, then lets the LKCallBack mark
 * it failed or successful and republish it to both message event streams.
 */
package com.tencent.qcloud.timchat.model;

import android.app.Activity;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomGifFaceMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class GifFaceAction {
    private User user;
    private Activity activity;

    public GifFaceAction(Activity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    public void sendGifFace(final int gif_id, final String file_name) {
        // A zero uid stops here with the no-network toast, before any payload, message object or
        // request is created.
        if (user.getUid() == 0) {
            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.no_network_tips));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("type", "gif_face");
            params.put("gif_id", gif_id);
            params.put("file_name", file_name);
            params.put("filename", file_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSONObject's toString text is appended unchanged as the content query value after
        // to_uid. For example, uid 42 gives "&to_uid=42&content={...}", which ApiUtils turns into
        // the request URL.
        String url = ApiUtils.getApiCoinText("&to_uid=" + user.getUid() + "&content=" + params);
        final LKCustomGifFaceMessage lkCustomGifFaceMessage = new LKCustomGifFaceMessage(user.getNickname(), user.getAvatar(), user.getUid(), file_name);
        final LKMessage lkMessage = lkCustomGifFaceMessage.getMessage();
        lkMessage.setState(LKMessageStatus.Sending);
        LkMessageUtil.sendLKMessage(activity, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int errCode, String errMsg) {
                // Only the error-response code shows a toast; other error codes still mark the
                // message failed, just without telling the user.
                if (errCode == LKCallBack.CALLBACK_ERROR_ERRORRESPONSE) {
                    ToastUtils.getInstance().showToast(activity, activity.getString(R.string.network_is_not_available));
                }
                lkCustomGifFaceMessage.setLKCustomGifFaceFail();
                // Both callbacks follow the same order: update the message state, send a null
                // event to LKMessageEvent, then broadcast the saved copy on LKChatMessageEvent.
                LKMessageEvent.getInstance().onNewMessage(null);
                LKMessageSave saveJavaBean = new LKMessageSave(lkMessage);
                LKChatMessageEvent.getInstance().onNewMessage(saveJavaBean.getLKChatMessage());
            }

            @Override
            public void onSuccess(JSONObject response) {
                lkCustomGifFaceMessage.setLKCustomGifFaceSuccess(response);
                LKMessageEvent.getInstance().onNewMessage(null);
                LKMessageSave saveJavaBean = new LKMessageSave(lkMessage);
                LKChatMessageEvent.getInstance().onNewMessage(saveJavaBean.getLKChatMessage());
            }
        });
        // The Sending message is published after the request is handed to sendLKMessage; the
        // callbacks later change the state of this same lkMessage instance.
        LKMessageEvent.getInstance().onNewMessage(lkMessage);
    }
}
