/*
 * Connects a conversation view to the chat and notice event sources and to the server delete
 * calls. The constructor registers this presenter with both event instances, and update then sends
 * each notification to the matching view method. The two remove methods send a delete request and
 * change the view only when it succeeds. Call stop when the view goes away; until then both event
 * objects keep a reference to this presenter and, through it, the view.
 */
package com.pelvonor.chat.common.im.presenter;

import android.content.Context;

import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKNoticeMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKNoticeMessageEvent;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ConversationView;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class LKConversationPresenter implements Observer {
    private static final String TAG = LKConversationPresenter.class.getSimpleName();
    private ConversationView view;

    public LKConversationPresenter(ConversationView view) {
        LKChatMessageEvent.getInstance().addObserver(this);
        LKNoticeMessageEvent.getInstance().addObserver(this);
        this.view = view;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The event source picks the branch and the payload type picks the view call: a single
        // LKChatMessage refreshes that message, a String array goes on as message info, and any
        // other payload is dropped.
        if (observable instanceof LKChatMessageEvent){
            if (data instanceof LKChatMessage) {
                view.updateMessage((LKChatMessage)data);
            } else if (data instanceof String[]){
                view.updateMessageInfo((String[])data);
            }
        } else if (observable instanceof LKNoticeMessageEvent) {
            // Notice events are expected to carry an LKNoticeMessage; a null payload leaves the
            // unread count unchanged.
            LKNoticeMessage notice_msg = (LKNoticeMessage)data;
            if (notice_msg != null) {
                view.updateNoticeUnreadCount();
            }
        }
    }

    public void stop(){
        LKChatMessageEvent.getInstance().deleteObserver(this);
        LKNoticeMessageEvent.getInstance().deleteObserver(this);
    }

    public void removeMessage(Context context, final long uid) {
        // The uid is appended as a query parameter, so uid 42 adds "&to_uid=42". The view drops
        // the row only in onSuccess, so a failed request just logs the state code.
        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiChatDel("&to_uid=" + uid), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int state,String errMsg) {
                Log.e(TAG, "removeMessage onError :" + state);
            }

            @Override
            public void onSuccess(JSONObject result) {
                view.removeMessage(uid);
            }
        });
    }

    public void removeALLMessage(Context context) {
        // As in removeMessage, the view is cleared only after the server confirms the delete.
        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiChatDelAll(), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int state,String errMsg) {
                Log.e(TAG, "removeALLMessage onError :" + state);
            }

            @Override
            public void onSuccess(JSONObject result) {
                view.removeALLMessage();
            }
        });
    }
}
