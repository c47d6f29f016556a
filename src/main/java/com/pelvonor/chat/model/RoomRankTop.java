/*
 * Wraps a List of User named list; the getter returns the stored list itself.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class RoomRankTop implements Serializable {
    private List<User> list;

    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }
}
