/*
 * A serializable bean of three strings: avatar, nickname and wechat. Every field starts null and
 * changes only through its setter, with no validation or trimming.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class InviterUser implements Serializable {
    private String avatar;
    private String nickname;
    private String wechat;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }
}
