/*
 * Wraps a List of User named room_admin; the getter returns that list itself, and it is null until
 * set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class RoomAdmin implements Serializable {
    private List<User> room_admin;

    public List<User> getRoom_admin() {
        return room_admin;
    }

    public void setRoom_admin(List<User> room_admin) {
        this.room_admin = room_admin;
    }
}
