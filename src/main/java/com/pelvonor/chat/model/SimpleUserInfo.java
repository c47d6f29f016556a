package com.pelvonor.chat.model;

import com.pelvonor.chat.modules.userinfo.model.UserTag;

import java.util.List;

public class SimpleUserInfo {
    private String id;
    private String uid;
    private String roomid;
    private String nickname;
    private String avatar;
    private String sign;
    /**
     * gender and age are Strings here, while Room_User_Info in the same package holds the same
     * names as int, so values copied between the two need conversion.
     */
    private String gender;
    private int real_person_state;
    /**
     * Null until set. The setter keeps the caller's list and the getter returns that same list, so
     * both sides share one list and edits through either show in the other.
     */
    private List<UserTag> user_interest;
    private String job;
    private String age;
    private String is_auth;
    private Vip_data vip_data;
    private String wealth_level;
    private String room_cover;
    private String noble_level;
    private String live_level;
    private String in_room;
    private String distance_text;
    private String detail_height;
    /**
     * Starts null like photo_list and shares its element type. Nothing checks the contents of
     * either list or keeps the two apart.
     */
    private List<VideoPhotoItem> video_list;
    private List<VideoPhotoItem> photo_list;
    /**
     * This is the only field with a non-default initial value, so a fresh instance reads -1. That
     * lets it be told apart from one whose itemRandom was set to 0, though setItemRandom accepts
     * any int, -1 included.
     */
    private int itemRandom = -1;
    /**
     * Unset, this reads 0, whereas the String fields around it read null.
     */
    private int is_video_auth;
    private String auth_video_filename;
    private String is_in_dating;
    private String last_online_at_text;
    private String video_chat_price_text;
    private String in_room_text;
    private String is_online;
    /**
     * Public, unlike the other fields, and also served by getCountry_code and setCountry_code. A
     * direct write and a setter call change the same field.
     */
    public String country_code;
    public String country_flag;

    public int getItemRandom() {
        return itemRandom;
    }

    public void setItemRandom(int itemRandom) {
        this.itemRandom = itemRandom;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<VideoPhotoItem> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(List<VideoPhotoItem> video_list) {
        this.video_list = video_list;
    }

    public List<VideoPhotoItem> getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(List<VideoPhotoItem> photo_list) {
        this.photo_list = photo_list;
    }

    public String getIs_auth() {
        return is_auth;
    }

    public void setIs_auth(String is_auth) {
        this.is_auth = is_auth;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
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

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getReal_person_state() {
        return real_person_state;
    }

    public void setReal_person_state(int real_person_state) {
        this.real_person_state = real_person_state;
    }

    public List<UserTag> getUser_interest() {
        return user_interest;
    }

    public void setUser_interest(List<UserTag> user_interest) {
        this.user_interest = user_interest;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    public String getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(String wealth_level) {
        this.wealth_level = wealth_level;
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    public String getLive_level() {
        return live_level;
    }

    public void setLive_level(String live_level) {
        this.live_level = live_level;
    }

    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    public String getDistance_text() {
        return distance_text;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    public String getDetail_height() {
        return detail_height;
    }

    public void setDetail_height(String detail_height) {
        this.detail_height = detail_height;
    }

    public int getIs_video_auth() {
        return is_video_auth;
    }

    public void setIs_video_auth(int is_video_auth) {
        this.is_video_auth = is_video_auth;
    }

    public String getAuth_video_filename() {
        return auth_video_filename;
    }

    public void setAuth_video_filename(String auth_video_filename) {
        this.auth_video_filename = auth_video_filename;
    }

    /**
     * Both equals and hashCode use id only. Changing id while an instance sits in a HashSet or
     * serves as a HashMap key leaves it filed under its old hash, so later lookups and removals
     * miss it; set id before inserting.
     */
    @Override
    public boolean equals(Object o) {
        // Equality rests on id alone; every other field, uid included, is ignored. instanceof also
        // lets subclasses compare equal. Two null ids compare equal; a null id never equals a
        // non-null one.
        if (o instanceof SimpleUserInfo) {
            SimpleUserInfo other = (SimpleUserInfo) o;
            return id == null ? other.id == null : id.equals(other.id);
        }
        return false;
    }

    /**
     * Agrees with equals: the hash comes from id alone, and a null id gives 0, just as two null-id
     * instances compare equal. For id "7" the result is "7".hashCode(), which is 55, whatever the
     * other fields hold.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIs_in_dating() {
        return is_in_dating;
    }

    public void setIs_in_dating(String is_in_dating) {
        this.is_in_dating = is_in_dating;
    }

    public String getLast_online_at_text() {
        return last_online_at_text;
    }

    public void setLast_online_at_text(String last_online_at_text) {
        this.last_online_at_text = last_online_at_text;
    }

    public String getVideo_chat_price_text() {
        return video_chat_price_text;
    }

    public void setVideo_chat_price_text(String video_chat_price_text) {
        this.video_chat_price_text = video_chat_price_text;
    }

    public String getIn_room_text() {
        return in_room_text;
    }

    public void setIn_room_text(String in_room_text) {
        this.in_room_text = in_room_text;
    }

    public String getIs_online() {
        return is_online;
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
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
}
