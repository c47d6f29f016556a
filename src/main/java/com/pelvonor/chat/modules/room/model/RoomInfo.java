package com.pelvonor.chat.modules.room.model;

/**
 * A single key and value pair of strings, stored and returned unchanged. Both are null until set.
 */
public class RoomInfo {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
