/*
 * Forwards incoming chat messages to the potential-match activity. It listens only to the chat
 * message event source, and String array info updates are deliberately ignored. The constructor
 * registers this presenter and stop unregisters it. Call stop to release the activity reference
 * held by the event source.
 */
package com.pelvonor.chat.common.im.presenter;

import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.tencent.qcloud.timchat.ui.PotentialMatchActivity;

import java.util.Observable;
import java.util.Observer;

public class LKPotentialMathPresenter implements Observer {
    private static final String TAG = "LKConversationPresenter";
    private PotentialMatchActivity view;

    public LKPotentialMathPresenter(PotentialMatchActivity view) {
        LKChatMessageEvent.getInstance().addObserver(this);
        this.view = view;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only chat events can arrive here, because the constructor never registers this presenter
        // with the notice source.
        if (observable instanceof LKChatMessageEvent){
            if (data instanceof LKChatMessage) {
                view.updateMessage((LKChatMessage)data);
            } else if (data instanceof String[]){
                // message info updates are ignored here
            }
        }
    }

    public void stop(){
        LKChatMessageEvent.getInstance().deleteObserver(this);
    }
}
