/*
 * Carries four Strings, dating_id, room_cover, bottom_text_left and bottom_text_right, each stored
 * and returned unchanged by its accessors and null until set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class ShareDatingMsgModel implements Serializable {
    /**
     * dating_id is text, not a number, so comparing two values needs equals rather than ==, and
     * any numeric use needs parsing.
     */
    private String dating_id;
    private String room_cover;
    private String bottom_text_left;
    private String bottom_text_right;

    public String getDating_id() {
        return dating_id;
    }

    public void setDating_id(String dating_id) {
        this.dating_id = dating_id;
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public String getBottom_text_left() {
        return bottom_text_left;
    }

    public void setBottom_text_left(String bottom_text_left) {
        this.bottom_text_left = bottom_text_left;
    }

    public String getBottom_text_right() {
        return bottom_text_right;
    }

    public void setBottom_text_right(String bottom_text_right) {
        this.bottom_text_right = bottom_text_right;
    }
}
