/*
 * A mutable, serializable pair of strings, uid and nickname, each null until its setter runs, with
 * no checks made on either value.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Group implements Serializable {
    private String uid;
    private String nickname;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
