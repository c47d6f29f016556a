package com.pelvonor.chat.common.im.observer;

import java.util.Observable;

/**
 * Conversation-list updates: an LKChatMessage for a conversation's new last message, or a
 * String[] {uid, field, value} for one field of a row (avator, nickname, unread, remove, draft).
 * Observers are told on the thread that posts.
 */
public class LKChatMessageEvent extends Observable {

    private static volatile LKChatMessageEvent instance;

    private LKChatMessageEvent() {
    }

    public static LKChatMessageEvent getInstance() {
        if (instance == null) {
            synchronized (LKChatMessageEvent.class) {
                if (instance == null) {
                    instance = new LKChatMessageEvent();
                }
            }
        }
        return instance;
    }

    public void onNewMessage(Object message) {
        setChanged();
        notifyObservers(message);
    }
}
