/*
 * Event object holding one boolean show value in a private field; this class gives no accessor for
 * it.
 */
package com.pelvonor.chat.model.event;

public class MassEvent {

    private boolean show;

    public MassEvent(boolean show) {
        this.show = show;
    }

}
