/*
 * Event object carrying a single selected-photo count in a public int field.
 */
package com.pelvonor.chat.model.event;

public class LocalPhotoSelectedChangeEvent {
    public int count;

    public LocalPhotoSelectedChangeEvent(int count) {
        this.count = count;
    }
}
