/*
 * Serializable holder of the eight strings describing one share (title, desc, url, link,
 * background, nickname, avatar and imagePath), each with a plain getter and setter. Nothing here
 * checks or requires any field, so any of them may be null when it is read.
 */
package com.pelvonor.chat.thridparty.share;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java derives one from the class's shape, so adding or
 * removing fields changes the serialized form.
 */
public class ShareInfo implements Serializable {

    private String title;
    private String desc;
    private String url;
    private String link;
    private String background;
    private String nickname;
    private String avatar;
    private String imagePath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
