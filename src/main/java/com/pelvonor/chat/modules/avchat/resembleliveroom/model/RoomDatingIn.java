/*
 * Holds a user's profile as shown in a room: identity and looks, an is_fav flag, distance and
 * place, country code and flag, a check-in setting, an icon list, chat topics, a room announcement
 * and a lucky_star part. It is a plain holder with no logic, and fields not set stay null.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.model;

import com.pelvonor.chat.model.RoomAnnounce;
import com.pelvonor.chat.model.RoomIcon;
import java.util.List;

public class RoomDatingIn {

    private String id;
    private String nickname;
    private String avatar;
    private String gender;
    /**
     * is_fav is text here, so a test on it compares strings, while SystemCall keeps the same key
     * as an int.
     */
    private String is_fav;
    private String distance_text;
    private String city;
    private String sign;
    private String country_code;
    private String country_flag;
    /**
     * room_show_check_in is also text rather than a boolean, and this class does not fix which
     * values it may take, so each caller decides how to read it.
     */
    private String room_show_check_in;
    /**
     * The list setters keep the list passed in, so later changes by the caller show here too, and
     * an unset list is null.
     */
    private List<RoomIcon> room_icon_list;
    private LuckyStar lucky_star;
    private List<String> dating_chat_topic;
    private RoomAnnounce room_ann;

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }

    public String getDistance_text() {
        return distance_text;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountry_flag() {
        return country_flag;
    }

    public void setCountry_flag(String country_flag) {
        this.country_flag = country_flag;
    }

    public String getRoom_show_check_in() {
        return room_show_check_in;
    }

    public void setRoom_show_check_in(String room_show_check_in) {
        this.room_show_check_in = room_show_check_in;
    }

    public List<RoomIcon> getRoom_icon_list() {
        return room_icon_list;
    }

    public void setRoom_icon_list(List<RoomIcon> room_icon_list) {
        this.room_icon_list = room_icon_list;
    }

    public LuckyStar getLucky_star() {
        return lucky_star;
    }

    public void setLucky_star(LuckyStar lucky_star) {
        this.lucky_star = lucky_star;
    }

    public List<String> getDating_chat_topic() {
        return dating_chat_topic;
    }

    public void setDating_chat_topic(List<String> dating_chat_topic) {
        this.dating_chat_topic = dating_chat_topic;
    }

    public RoomAnnounce getRoom_ann() {
        return room_ann;
    }

    public void setRoom_ann(RoomAnnounce room_ann) {
        this.room_ann = room_ann;
    }

    /**
     * LuckyStar declares no members, so an instance holds no data, and only whether lucky_star is
     * null can be read from it.
     */
    public static class LuckyStar {
    }
}
