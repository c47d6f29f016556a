/*
 * Mutable holder for one moment post: id, nickname, avatar, time, text content, comment, share
 * count and a list of image strings, each with a plain getter and setter.
 */
package com.pelvonor.chat.modules.moment.model;

import java.util.List;

public class Moment {

    private String id;
    private String nickname;
    private String avatar;
    /**
     * time is kept as a String, so no parsing or time zone handling happens here.
     */
    private String time;
    private String text_content;
    private String comment;
    /**
     * share_num is a String rather than a number, so counting or comparing it needs parsing first.
     */
    private String share_num;
    /**
     * Stored and returned by reference and null until set, so treat null as meaning no images.
     */
    private List<String> image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getText_content() {
        return text_content;
    }

    public void setText_content(String text_content) {
        this.text_content = text_content;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getShare_num() {
        return share_num;
    }

    public void setShare_num(String share_num) {
        this.share_num = share_num;
    }

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }
}
