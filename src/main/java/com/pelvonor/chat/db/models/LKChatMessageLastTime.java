/*
 * Realm record holding one time value as a string under an integer key; the format of the string
 * is left to callers.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class LKChatMessageLastTime extends RealmObject {

    @PrimaryKey
    private int id;
    private String time;


    public LKChatMessageLastTime() {
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
