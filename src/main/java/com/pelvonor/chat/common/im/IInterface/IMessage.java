package com.pelvonor.chat.common.im.IInterface;

import com.pelvonor.chat.common.im.model.LKMessage;

/**
 * A chat message as the chat list draws it, built around one LKMessage by LKMessageFactory.
 */
public interface IMessage {

    LKMessage getMessage();

    /**
     * Short text for the conversation list.
     */
    String getSummary();
}
