/*
 * Carries one user's uid, nickname, avatar, live_level, video chat price, a content string and two
 * further ints, first_at and refresh_time; each getter returns its field unchanged and each setter
 * overwrites it.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class FakeAVChatInfo implements Serializable {
    /**
     * uid is a long here, unlike the String uid in Dynamic and FavListData, so values moving
     * between them need conversion.
     */
    private long uid;
    private String nickname;
    private String avatar;
    private int live_level;
    /**
     * Numeric fields default to 0 when never set, so a price of 0 cannot be told apart from one
     * that was never filled in.
     */
    private int video_chat_price;
    private String content;
    private int first_at;
    private int refresh_time;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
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

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public int getVideo_chat_price() {
        return video_chat_price;
    }

    public void setVideo_chat_price(int video_chat_price) {
        this.video_chat_price = video_chat_price;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFirst_at() {
        return first_at;
    }

    public void setFirst_at(int first_at) {
        this.first_at = first_at;
    }

    public int getRefresh_time() {
        return refresh_time;
    }

    public void setRefresh_time(int refresh_time) {
        this.refresh_time = refresh_time;
    }
}
