/*
 * Wraps default_room_background_list, a List of Image; the getter returns the stored reference
 * rather than a copy, and it stays null until the setter runs.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class RoomBackgroundList implements Serializable {
    private List<Image> default_room_background_list;

    public List<Image> getDefault_room_background_list() {
        return default_room_background_list;
    }

    public void setDefault_room_background_list(List<Image> default_room_background_list) {
        this.default_room_background_list = default_room_background_list;
    }
}
