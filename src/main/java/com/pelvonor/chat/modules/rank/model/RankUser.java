/*
 * Serializable data holder for one leaderboard entry, keeping every value as a String, including
 * rank, score and the various level fields. Beyond the user's identity and levels, it carries
 * prize and button texts plus a button_click value for each row. Most fields have a getter and
 * setter pair, but prize and score only have getters, so nothing in this class ever assigns them.
 */
package com.pelvonor.chat.modules.rank.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance be placed in a Bundle or Intent as a whole, which is
 * why every field must stay a serializable type.
 */
public class RankUser implements Serializable {
    private String avatar;
    private String live_level;
    private String nickname;
    private String rank;
    private String score;
    private String uid;
    private String wealth_level;
    private String noble_level;
    private String vip_level;//VIP等级

    /**
     * prize, text, button_text and button_click are extra row display values, all held as raw
     * strings with no parsing here.
     */
    private String prize;
    private String text;
    private String button_text;
    private String button_click;

    public String getPrize() {
        return prize;
    }

    public String getScore() {
        return score;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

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

    public String getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(String wealth_level) {
        this.wealth_level = wealth_level;
    }

    public String getLive_level() {
        return live_level;
    }

    public void setLive_level(String live_level) {
        this.live_level = live_level;
    }

    public String getVip_level() {
        return vip_level;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public String getButton_click() {
        return button_click;
    }

    public void setButton_click(String button_click) {
        this.button_click = button_click;
    }

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }
}
