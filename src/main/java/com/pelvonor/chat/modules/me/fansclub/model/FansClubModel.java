/*
 * Mutable holder for one fan club entry: uid, avatar, title, two text lines, club_coin, in_room,
 * is_live and a nested JoinClubData, each with a plain getter and setter.
 */
package com.pelvonor.chat.modules.me.fansclub.model;

public class FansClubModel {

    private String uid;
    private String avatar;
    private String title;
    private String text;
    private String text2;
    /**
     * club_coin is held as a String, so any arithmetic on it needs parsing first.
     */
    private String club_coin;
    private String in_room;
    /**
     * in_room and is_live are Strings rather than booleans, so any true/false test has to be made
     * on their text.
     */
    private String is_live;
    /**
     * Null until set, and getJoin_club_data returns that null as is.
     */
    private JoinClubData join_club_data;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getClub_coin() {
        return club_coin;
    }

    public void setClub_coin(String club_coin) {
        this.club_coin = club_coin;
    }

    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    public String getIs_live() {
        return is_live;
    }

    public void setIs_live(String is_live) {
        this.is_live = is_live;
    }

    public JoinClubData getJoin_club_data() {
        return join_club_data;
    }

    public void setJoin_club_data(JoinClubData join_club_data) {
        this.join_club_data = join_club_data;
    }
}
