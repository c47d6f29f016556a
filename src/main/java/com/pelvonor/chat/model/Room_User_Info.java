/*
 * Holds one user's profile and room-related values as private fields, each with a getter and
 * setter that store or return the value unchanged. Nothing here checks, derives or compares
 * values, and equality is object identity. Flag-like fields named can_, is_ or has_ come in three
 * types: boolean, int and String. A caller must therefore test each one in the form its declared
 * type gives. Fields never set keep Java defaults: 0 for int, false for boolean, and null for the
 * Strings and vip_data.
 */
package com.pelvonor.chat.model;

public class Room_User_Info {
    /**
     * Field names keep their underscores and the accessors mirror them, as in getRemark_name or
     * isCan_kick. Tools that derive names from fields or accessors see exactly these names, so
     * renaming one changes that name.
     */
    private String avatar;
    /**
     * Any int is accepted, and nothing in the class gives particular values a meaning; an unset
     * instance reads 0.
     */
    private int state;
    private String nickname;
    private String remark_name;
    private int gender;
    private int age;
    private int wealth_level;
    private int live_level;
    private String noble_level;
    private String province;
    private String city;
    private String distance_text;
    private String sign;
    /**
     * A boolean, while is_admin, has_club and is_black hold flag-like values as int; an unset
     * instance reads false.
     */
    private boolean can_kick;
    /**
     * Stored as int rather than boolean, so a test must compare numbers; an unset instance reads
     * 0.
     */
    private int is_admin;
    /**
     * A String, not a boolean or int, so a caller comparing it must handle null as well as
     * whatever text is stored.
     */
    private String in_room;
    /**
     * The only nested object in the class. It stays null until setVip_data is called, so code that
     * dereferences getVip_data() needs a null check.
     */
    private Vip_data vip_data;
    private int room_in_talk;
    private boolean is_fav;
    private boolean can_shut_up;
    /**
     * An int kept beside the boolean can_shut_up. The two are set independently, and nothing here
     * keeps them consistent.
     */
    private int shut_up_state;
    /**
     * Stored as String while the neighbouring can_ fields are boolean, so callers must compare it
     * as text.
     */
    private String can_send_invite;
    private boolean can_invite_talk;
    private boolean can_close_seat;
    private boolean can_mute_seat;
    private boolean can_stop_voice;
    /**
     * An int, while club_name, club_pick and club_is_join are Strings set separately. Nothing ties
     * them together, so a club name can be present while this reads 0.
     */
    private int has_club;
    private String club_name;
    private String club_pick;
    private String club_is_join;
    private boolean can_lock;
    /**
     * Scores are kept as Strings, so any arithmetic needs a parse by the caller, and an unset
     * score is null.
     */
    private String live_grade_score;
    private String chat_grade_score;
    private int is_black;

    public int getIs_black() {
        return is_black;
    }

    public void setIs_black(int is_black) {
        this.is_black = is_black;
    }

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns the stored Vip_data reference itself, so changes made through the returned object
     * show in this instance.
     */
    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistance_text() {
        return distance_text;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Boolean getters put the is prefix before the field name, giving isCan_kick and isIs_fav. Int
     * fields such as is_admin use get instead, as in getIs_admin.
     */
    public boolean isCan_kick() {
        return can_kick;
    }

    public void setCan_kick(boolean can_kick) {
        this.can_kick = can_kick;
    }

    public int getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public int getRoom_in_talk() {
        return room_in_talk;
    }

    public void setRoom_in_talk(int room_in_talk) {
        this.room_in_talk = room_in_talk;
    }

    public boolean isIs_fav() {
        return is_fav;
    }

    public void setIs_fav(boolean is_fav) {
        this.is_fav = is_fav;
    }

    public boolean isCan_shut_up() {
        return can_shut_up;
    }

    public void setCan_shut_up(boolean can_shut_up) {
        this.can_shut_up = can_shut_up;
    }

    public int getShut_up_state() {
        return shut_up_state;
    }

    public void setShut_up_state(int shut_up_state) {
        this.shut_up_state = shut_up_state;
    }

    public String getCan_send_invite() {
        return can_send_invite;
    }

    public void setCan_send_invite(String can_send_invite) {
        this.can_send_invite = can_send_invite;
    }

    public boolean isCan_invite_talk() {
        return can_invite_talk;
    }

    public void setCan_invite_talk(boolean can_invite_talk) {
        this.can_invite_talk = can_invite_talk;
    }

    public boolean isCan_close_seat() {
        return can_close_seat;
    }

    public void setCan_close_seat(boolean can_close_seat) {
        this.can_close_seat = can_close_seat;
    }

    public boolean isCan_mute_seat() {
        return can_mute_seat;
    }

    public void setCan_mute_seat(boolean can_mute_seat) {
        this.can_mute_seat = can_mute_seat;
    }

    public boolean isCan_stop_voice() {
        return can_stop_voice;
    }

    public void setCan_stop_voice(boolean can_stop_voice) {
        this.can_stop_voice = can_stop_voice;
    }

    public int getHas_club() {
        return has_club;
    }

    public void setHas_club(int has_club) {
        this.has_club = has_club;
    }

    public String getClub_name() {
        return club_name;
    }

    public void setClub_name(String club_name) {
        this.club_name = club_name;
    }

    public String getClub_pick() {
        return club_pick;
    }

    public void setClub_pick(String club_pick) {
        this.club_pick = club_pick;
    }

    public String getClub_is_join() {
        return club_is_join;
    }

    public void setClub_is_join(String club_is_join) {
        this.club_is_join = club_is_join;
    }

    public boolean isCan_lock() {
        return can_lock;
    }

    public void setCan_lock(boolean can_lock) {
        this.can_lock = can_lock;
    }

    public String getLive_grade_score() {
        return live_grade_score;
    }

    public void setLive_grade_score(String live_grade_score) {
        this.live_grade_score = live_grade_score;
    }

    public String getChat_grade_score() {
        return chat_grade_score;
    }

    public void setChat_grade_score(String chat_grade_score) {
        this.chat_grade_score = chat_grade_score;
    }
}
