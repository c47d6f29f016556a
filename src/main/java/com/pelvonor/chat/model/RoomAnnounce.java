/*
 * Holds one String, content, stored and returned unchanged; it is null until set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class RoomAnnounce implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
