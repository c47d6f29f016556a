package com.pelvonor.chat.common.im.observer;

import com.pelvonor.chat.common.im.model.LKNoticeMessage;

import java.util.Observable;

/**
 * Like, comment and message notices for the notice list.
 * Observers are told on the thread that posts.
 */
public class LKNoticeMessageEvent extends Observable {

    private static volatile LKNoticeMessageEvent instance;

    private LKNoticeMessageEvent() {
    }

    public static LKNoticeMessageEvent getInstance() {
        if (instance == null) {
            synchronized (LKNoticeMessageEvent.class) {
                if (instance == null) {
                    instance = new LKNoticeMessageEvent();
                }
            }
        }
        return instance;
    }

    public void onNewMessage(LKNoticeMessage message) {
        setChanged();
        notifyObservers(message);
    }
}
