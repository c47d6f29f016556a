/*
 * Serializable data holder for one user entry: profile text, pricing, room and stream addresses,
 * timing values, tags and a nested VIP bean, each exposed through a plain getter and setter.
 * Identity rests on id alone, since equals and hashCode read only that string. Two instances with
 * the same id but different profile fields therefore count as one entry in sets, map keys and list
 * lookups such as contains or remove.
 */
package com.pelvonor.chat.modules.speeddating.model;

import android.text.TextUtils;

import com.pelvonor.chat.model.Tag;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because it implements Serializable, every non-transient field type, including the nested beans
 * and the Tag elements, must also be serializable for an instance to be written out.
 */
public class JoinDating implements Serializable {
    private String id;
    private String nickname;
    private String avatar;
    private String city;
    private String sign;
    private String job;
    /**
     * Primitive ints such as this one read as 0 when never set, so 0 cannot be told apart from a
     * missing value.
     */
    private int home_id;
    private int age;
    private String live_level;
    private String chat_grade_score;
    private String home_play_url;
    private String room_background;                    // 房间背景
    private String room_enter_cover;
    private String dating_cover;
    private int video_chat_price;
    private VipDataBean vip_data;
    private HomeUserListBean home_user_list;
    private String status;
    private int dating_next_time;
    private String dating_play_url;
    private String room_chat_server;
    private ArrayList<String> dating_server_topic;
    private int dating_loading_time;
    /**
     * Starts as "0" rather than null, so getMic returns a non-null string until a setter replaces
     * it, and a null passed to setMic does replace it.
     */
    private String mic = "0";
    /**
     * Kept as an int flag rather than a boolean, with 0 when unset.
     */
    private int is_fav;
    private String chat_noble_discount;
    private String bottom_price_text;
    private ArrayList<Tag> tag_list;
    private String detail_height;

    public String getChat_noble_discount() {
        return chat_noble_discount;
    }

    public void setChat_noble_discount(String chat_noble_discount) {
        this.chat_noble_discount = chat_noble_discount;
    }

    public String getBottom_price_text() {
        return bottom_price_text;
    }

    public void setBottom_price_text(String bottom_price_text) {
        this.bottom_price_text = bottom_price_text;
    }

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

    public int getHome_id() {
        return home_id;
    }

    public void setHome_id(int home_id) {
        this.home_id = home_id;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Kept as text, but the history list dialog parses it with Integer.valueOf, so it must hold an
     * integer string by the time a row is shown.
     */
    public String getLive_level() {
        return live_level;
    }

    public void setLive_level(String live_level) {
        this.live_level = live_level;
    }

    public String getHome_play_url() {
        return home_play_url;
    }

    public void setHome_play_url(String home_play_url) {
        this.home_play_url = home_play_url;
    }

    public String getRoom_background() {
        return room_background;
    }

    public void setRoom_background(String room_background) {
        this.room_background = room_background;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    public String getDating_cover() {
        return dating_cover;
    }

    public void setDating_cover(String dating_cover) {
        this.dating_cover = dating_cover;
    }

    public String getRoom_server() {
        return room_server;
    }

    public void setRoom_server(String room_server) {
        this.room_server = room_server;
    }

    /**
     * Part of the object's state like the fields above, even though it sits among the methods, and
     * it stays null until setRoom_server is called.
     */
    private String room_server;

    public int getVideo_chat_price() {
        return video_chat_price;
    }

    public void setVideo_chat_price(int video_chat_price) {
        this.video_chat_price = video_chat_price;
    }

    public VipDataBean getVip_data() {
        return vip_data;
    }

    public void setVip_data(VipDataBean vip_data) {
        this.vip_data = vip_data;
    }

    public HomeUserListBean getHome_user_list() {
        return home_user_list;
    }

    public void setHome_user_list(HomeUserListBean home_user_list) {
        this.home_user_list = home_user_list;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getDating_next_time() {
        return dating_next_time;
    }

    public void setDating_next_time(int dating_next_time) {
        this.dating_next_time = dating_next_time;
    }

    public String getDating_play_url() {
        return dating_play_url;
    }

    public void setDating_play_url(String dating_play_url) {
        this.dating_play_url = dating_play_url;
    }

    public String getRoom_chat_server() {
        return room_chat_server;
    }

    public void setRoom_chat_server(String room_chat_server) {
        this.room_chat_server = room_chat_server;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes to it show up in
     * this object.
     */
    public ArrayList<String> getDating_server_topic() {
        return dating_server_topic;
    }

    public void setDating_server_topic(ArrayList<String> dating_server_topic) {
        this.dating_server_topic = dating_server_topic;
    }

    public int getDating_loading_time() {
        return dating_loading_time;
    }

    public void setDating_loading_time(int dating_loading_time) {
        this.dating_loading_time = dating_loading_time;
    }

    public String getMic() {
        return mic;
    }

    public void setMic(String mic) {
        this.mic = mic;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public ArrayList<Tag> getTag_list() {
        return tag_list;
    }

    public void setTag_list(ArrayList<Tag> tag_list) {
        this.tag_list = tag_list;
    }

    public String getDetail_height() {
        return detail_height;
    }

    public void setDetail_height(String detail_height) {
        this.detail_height = detail_height;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getChat_grade_score() {
        return chat_grade_score;
    }

    public void setChat_grade_score(String chat_grade_score) {
        this.chat_grade_score = chat_grade_score;
    }

    /**
     * Static nested bean holding three strings; end_at stays as plain text and is never parsed
     * here.
     */
    public static class VipDataBean implements Serializable {
        private String level;
        private String end_at;
        private String name;

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getEnd_at() {
            return end_at;
        }

        public void setEnd_at(String end_at) {
            this.end_at = end_at;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Compares only id through TextUtils.equals, which treats two null ids as equal, so two
     * instances that both lack an id are equal. Null and objects of other types fail the
     * instanceof check and give false, while subclass instances pass it.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof JoinDating) {
            return TextUtils.equals(id, ((JoinDating) obj).id);
        }
        return false;
    }

    /**
     * Matches equals: equal ids give equal hashes, and a null id maps to 0, in line with null
     * equalling null. Changing id while the object is a HashMap key or in a HashSet leaves it in
     * the wrong bucket.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
