/*
 * Listens to incoming chat message events and decides whether to pop up an in-app notice banner.
 * The singleton registers itself with LKMessageEvent in its constructor, so notices start only
 * after getInstance is first called. Each event passes a chain of early returns: empty, type-0 and
 * own messages; the user's push setting; notice and call messages; a throttle; the call screen;
 * the message's push flag; and an open chat with the same peer. Messages that pass every check go
 * to PushNoticeView with a click handler that opens the chat.
 */
package com.tencent.qcloud.timchat.utils;

import android.app.Activity;
import android.view.View;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.IMessage;
import com.pelvonor.chat.common.im.model.LKCustomAVChatMessage;
import com.pelvonor.chat.common.im.model.LKCustomNoticeMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.Message;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageFactory;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.preference.ChatPreferenceManager;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.Observable;
import java.util.Observer;

public class PushNoticeUtil implements Observer {

    /**
     * The holder class defers creation, and with it the observer registration, to the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final PushNoticeUtil INSTANCE = new PushNoticeUtil();
    }

    public static final PushNoticeUtil getInstance() {
        return PushNoticeUtil.SingletonHolder.INSTANCE;
    }

    private PushNoticeUtil() {
        LKMessageEvent.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof LKMessageEvent) {
            LKMessage message = (LKMessage) arg;
            if (message == null) {
                return;
            }

            if (message.getMsg_type() == 0) {
                return;
            }

            if (message.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
                return;
            }

            PushNotify(message);
        }
    }

    private void PushNotify(LKMessage msg) {
        if (0 == PreferenceManager.getInstance().getChatPushNotice()) {
            return;
        }
        IMessage imessage = LKMessageFactory.getMessage(msg);
        if (imessage instanceof LKCustomNoticeMessage) {
            //会话通知
            return;
        }

        if (imessage instanceof LKCustomAVChatMessage) {
            //音视频通话
            return;
        }

        // Messages that canSave(1) rejects share one throttle. If the last such notice was within
        // 10000 ms, the message is dropped; otherwise the stored time is reset to now. For
        // example, a second message 8 s after the first is skipped, while one after 12 s is shown.
        if (!msg.canSave(1)) {
            if (System.currentTimeMillis() - ChatPreferenceManager.getInstance().getPotentialNotifyTime() <= 10000) {
                return;
            }
            ChatPreferenceManager.getInstance().setPotentialNotifyTime();
        }

        final Activity topActivityStance = MyApplication.getInstance().getTopActivityStance();
        if (topActivityStance instanceof AVChatActivity) {
            //视频通话页面
            return;
        }

        // The cast expects the factory to return a Message for every kind not filtered above.
        Message message = (Message) imessage;
        if (message.getMessage().getPush() != 1) {
            //接收到会话消息，判断对方是否要接收通知
            return;
        }

        // The peer id is compared with the open chat screen's identify, ignoring case.
        String peer = String.valueOf(message.getMessage().getMsg_uid());
        if (topActivityStance instanceof ChatActivity) {
            //聊天页面同一对象的消息，不弹出
            if (peer.equalsIgnoreCase(((ChatActivity) topActivityStance).getIdentify())) {
                return;
            }
        }

        final String nickname = message.getMessage().getNickname();
        final String avatar = message.getMessage().getAvatar();
        String summary = LkMessageUtil.getLastMessageSummary(msg);
        // The captured top activity is both the banner's host and the context the click later
        // navigates from.
        PushNoticeView.getInstance().show(topActivityStance, nickname, summary, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.navToChat(topActivityStance, peer, nickname, avatar);
            }
        });
    }
}
