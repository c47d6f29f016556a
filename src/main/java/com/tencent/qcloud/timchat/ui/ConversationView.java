/*
 * Callbacks a conversation screen implements so that callers can remove all or single messages,
 * refresh messages by identifier or instance, and update the notice unread count.
 */
package com.tencent.qcloud.timchat.ui;

import com.pelvonor.chat.common.im.model.LKChatMessage;

public interface ConversationView {

     void removeALLMessage();
     void removeMessage(final long id);
     void updateMessageInfo(String[] identify) ;
     void updateMessage(LKChatMessage message);
     void updateNoticeUnreadCount();
}
