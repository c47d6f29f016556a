/*
 * Event object carrying one boolean isShow value in a public field, set by the constructor.
 */
package com.pelvonor.chat.model.event;

public class UpdateShowIndexSayHiEvent {

    public boolean isShow;

    public UpdateShowIndexSayHiEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
