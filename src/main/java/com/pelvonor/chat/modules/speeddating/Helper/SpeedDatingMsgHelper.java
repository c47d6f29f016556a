package com.pelvonor.chat.modules.speeddating.Helper;

import java.util.Observable;

/**
 * Hands the speed-dating messages of the message channel (end of a dating, user lists of the
 * matching room) to the screens that observe them, as the message's json text.
 */
public class SpeedDatingMsgHelper extends Observable {
    public static SpeedDatingMsgHelper getInstance() {
        return ProviderHolder.sInstance;
    }

    private static class ProviderHolder {
        private static final SpeedDatingMsgHelper sInstance = new SpeedDatingMsgHelper();
    }

    private SpeedDatingMsgHelper() {
    }

    public void onNewMsg(String msg) {
        setChanged();
        notifyObservers(msg);
    }
}
