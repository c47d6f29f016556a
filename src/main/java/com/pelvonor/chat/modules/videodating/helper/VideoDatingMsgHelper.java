/*
 * Process-wide Observable, created lazily by its holder class, that relays each message string to
 * registered observers.
 */
package com.pelvonor.chat.modules.videodating.helper;

import java.util.Observable;

public class VideoDatingMsgHelper extends Observable {
    public static VideoDatingMsgHelper getInstance() {
        return ProviderHolder.sInstance;
    }

    private static class ProviderHolder {
        private static final VideoDatingMsgHelper sInstance = new VideoDatingMsgHelper();
    }

    private VideoDatingMsgHelper() {
    }

    public void onNewMsg(String msg) {
        // notifyObservers does nothing unless the changed flag is set first.
        setChanged();
        notifyObservers(msg);
    }
}
