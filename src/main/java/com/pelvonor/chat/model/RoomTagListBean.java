/*
 * Holds room_tag_list, a List of nested RoomTagBean objects that each carry just a name String.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class RoomTagListBean implements Serializable {
    private List<RoomTagBean> room_tag_list;

    public List<RoomTagBean> getRoom_tag_list() {
        return room_tag_list;
    }

    public void setRoom_tag_list(List<RoomTagBean> room_tag_list) {
        this.room_tag_list = room_tag_list;
    }

    /**
     * RoomTagBean is static, so instances need no enclosing RoomTagListBean; its name stays null
     * until set.
     */
    public static class RoomTagBean implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
