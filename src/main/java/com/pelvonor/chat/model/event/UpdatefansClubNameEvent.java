/*
 * Event object carrying one name String in a public field, stored as given, null included.
 */
package com.pelvonor.chat.model.event;

public class UpdatefansClubNameEvent {

    public String name;

    public UpdatefansClubNameEvent(String name) {
        this.name = name;
    }
}
