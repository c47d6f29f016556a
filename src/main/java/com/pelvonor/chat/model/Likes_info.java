/*
 * A serializable pair of uid and avatar strings, each null until its setter is called, with no
 * validation.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Likes_info implements Serializable {
    private String uid;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
