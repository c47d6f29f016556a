package com.pelvonor.chat.modules.avchat.resembleliveroom.module;

import java.util.Observable;

/**
 * Single shared instance. Observers receive each new message string as the argument to
 * notifyObservers.
 */
public class AVChatMsgHelper extends Observable {
    private AVChatMsgListPanel avChatMsgListPanel;

    public static final AVChatMsgHelper getInstance() {
        return AVChatMsgHelper.SingletonHolder.INSTANCE;
    }

    private AVChatMsgHelper() {
    }

    public void onNewMsg(String newMsg) {
        // Must come first: without setChanged, notifyObservers calls no observer.
        setChanged();
        notifyObservers(newMsg);
    }

    public AVChatMsgListPanel getAVChatMsgListPanel() {
        return avChatMsgListPanel;
    }

    public void setAVChatMsgListPanel(AVChatMsgListPanel avChatMsgListPanel) {
        this.avChatMsgListPanel = avChatMsgListPanel;
    }

    private static class SingletonHolder {
        private static final AVChatMsgHelper INSTANCE = new AVChatMsgHelper();
    }
}
