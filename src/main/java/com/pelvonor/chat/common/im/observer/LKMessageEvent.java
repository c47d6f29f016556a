package com.pelvonor.chat.common.im.observer;

import com.pelvonor.chat.common.im.model.LKMessage;

import java.util.Observable;

/**
 * Chat messages as they are sent or received. A null message asks the open chat to refresh what it shows.
 * Observers are told on the thread that posts.
 */
public class LKMessageEvent extends Observable {

    private static volatile LKMessageEvent instance;

    private LKMessageEvent() {
    }

    public static LKMessageEvent getInstance() {
        if (instance == null) {
            synchronized (LKMessageEvent.class) {
                if (instance == null) {
                    instance = new LKMessageEvent();
                }
            }
        }
        return instance;
    }

    public void onNewMessage(LKMessage message) {
        setChanged();
        notifyObservers(message);
    }
}
