/*
 * Holds one room's state as a flat, mutable bean. Each getter returns its field as stored, and
 * each setter overwrites it, with no checks, conversion or values derived from other fields.
 * Sub-objects are other model types such as ClubData, Wish, User, Vip_data and RoomDriveCar, plus
 * the static nested classes PkInfoBean and LuckyStar defined at the end. No call order is needed:
 * until a setter runs, object fields read as null, numbers as 0 and is_fav as false, and pkState
 * is the one exception at 2. Lists and sub-objects are shared by reference between this object and
 * whoever set or read them.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Because the class implements Serializable, writing a populated instance with Java object
 * serialization also writes every non-null object it references. ClubData, User and the other
 * field types must therefore be serializable too, or the write fails with
 * NotSerializableException.
 */
public class RoomStateInfo implements Serializable {
    /**
     * room_show_club is text while show_club further down is an int. The class keeps both and
     * links neither to the other or to club_data, so a caller must know which one it sets.
     */
    private String room_show_club;
    private ClubData club_data;
    private String show_room_exp;
    /**
     * show_income is an int while income below is a String, and setting one never changes the
     * other.
     */
    private int show_income;
    private int show_pk;
    /**
     * show_room_rank and room_rank are separate Strings, and neither getter falls back to the
     * other when one is null.
     */
    private String show_room_rank;
    private String room_rank;
    private String room_exp_text;
    private String room_show_check_in;
    /**
     * live_level and live_next_level are plain ints and live_level_percent is a String. No member
     * computes the percent from the two levels, so all three must be set together to stay
     * consistent.
     */
    private int live_level;
    private int live_next_level;
    private String live_level_percent;
    /**
     * Held by reference: setRank_config stores the caller's list and getRank_config hands back
     * that same list, so edits through either side show in both. It is null until set.
     */
    private List<String> rank_config;
    /**
     * Numeric id, 0 until setId runs, whereas RoomTask keeps its id as a String.
     */
    private long id;
    private Wish wish;
    private String income;
    private PkInfoBean pk_info;
    /**
     * in_room is a long and reads 0 until set, which looks the same as an explicit 0.
     */
    private long in_room;
    private RoomDriveCar limo;
    /**
     * Read through two getters, isIs_fav and is_fav, which both return this same field, so
     * setIs_fav changes the result of both.
     */
    private boolean is_fav;
    private String is_pk_star;
    private User user;
    private String avatar;
    private String nickname;
    private String gender;
    private Vip_data vip_data;
    private Ward_data ward_data;
    /**
     * room_cover, room_enter_cover, party_background and room_background are separate Strings, and
     * none falls back to another when it is empty or null.
     */
    private String room_cover;
    private String room_enter_cover;
    private String party_background;
    private String room_background;
    private RoomAnnounce room_ann;
    /**
     * free_talk_closed is a String and room_talk_state an int, and the class does not keep them in
     * step.
     */
    private String free_talk_closed;
    private int room_talk_state;
    /**
     * room_speaker_end_in is kept as text, so any time arithmetic on it needs parsing outside this
     * class.
     */
    private String room_speaker;
    private String room_speaker_end_in;
    /**
     * Declared as ArrayList rather than List, so its setter accepts only an ArrayList, unlike
     * room_chat_topic and tag, which take any List.
     */
    private ArrayList<RoomMsgHistory> room_msg_history;
    private ArrayList<RoomIcon> room_icon_list;
    private String room_road;
    private int room_show_in;
    private String room_chat_type;
    /**
     * room_chat_server and room_server below are independent Strings, and setting one leaves the
     * other untouched.
     */
    private String room_chat_server;
    private String room_type;
    private String room_title;
    private List<String> room_chat_topic;
    /**
     * room_notice is a plain String alongside the RoomAnnounce object room_ann, and the two are
     * set and read independently.
     */
    private String room_notice;
    private String live_flv_url;
    private String live_play_url;
    private String live_push_url;
    private String stream_id;
    private String room_stream_id;
    /**
     * room_lock is a String rather than a boolean, so its meaning rests on whatever text the
     * caller stores.
     */
    private String room_lock;
    /**
     * Like and view counts are Strings here and nothing parses them, so arithmetic on them needs a
     * conversion such as Integer.parseInt, which throws NumberFormatException on non-numeric text.
     */
    private String like_count;
    private String view_count;
    private String talk_video;
    private List<String> tag;
    private String show_tag;
    /**
     * queue is an int defaulting to 0, so a room whose queue was never set cannot be told apart
     * from one set to 0.
     */
    private int queue;
    /**
     * ball_percent is an int the setter takes as given. Nothing clamps it to 0..100, so a value
     * such as 130 or -5 is stored and returned unchanged.
     */
    private int ball_percent;
    private int ball_type;
    private String ball_dragon_img;
    private String ball_wave_img;
    private String ball_flash_img;
    private String fans_club_name;
    private int fans_club_count;
    private int show_club;
    private int fans_club_isJoin;
    private String noble_level;
    private String room_server;
    /**
     * Push and play addresses appear both as whole URLs (live_push_url, live_play_url,
     * live_flv_url) and as prefix and suffix parts. This class never joins the parts with
     * stream_id or room_stream_id, and never checks them against the whole URLs.
     */
    private String live_push_prefix;
    private String live_push_suffix;
    private String live_play_prefix;
    private String live_play_suffix;
    private String live_audio_suffix;
    private String live_play_type;
    private String live_pk_talk_type;
    private LuckyStar lucky_star;
    private int show_lucky_bag;
    private String live_tag_prefix;
    private String city;
    /**
     * distance_text is stored as text, so no distance is computed or compared here.
     */
    private String distance_text;
    private String live_grade_score;

    /**
     * This is the only field with a starting value: getPkState returns 2 until setPkState stores
     * another int, while show_pk stays 0 and pk_info stays null. No other member reads or changes
     * pkState.
     */
    private int pkState = 2;

    public String getLive_tag_prefix() {
        return live_tag_prefix;
    }

    public void setLive_tag_prefix(String live_tag_prefix) {
        this.live_tag_prefix = live_tag_prefix;
    }

    public int getShow_lucky_bag() {
        return show_lucky_bag;
    }

    public void setShow_lucky_bag(int show_lucky_bag) {
        this.show_lucky_bag = show_lucky_bag;
    }

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    public int getPkState() {
        return pkState;
    }

    public void setPkState(int pkState) {
        this.pkState = pkState;
    }

    public ClubData getClub_data() {
        return club_data;
    }

    public void setClub_data(ClubData club_data) {
        this.club_data = club_data;
    }

    public String getRoom_show_club() {
        return room_show_club;
    }

    public void setRoom_show_club(String room_show_club) {
        this.room_show_club = room_show_club;
    }

    public String getFree_talk_closed() {
        return free_talk_closed;
    }

    public void setFree_talk_closed(String free_talk_closed) {
        this.free_talk_closed = free_talk_closed;
    }

    public String getShow_room_exp() {
        return show_room_exp;
    }

    public void setShow_room_exp(String show_room_exp) {
        this.show_room_exp = show_room_exp;
    }

    public String getShow_room_rank() {
        return show_room_rank;
    }

    public void setShow_room_rank(String show_room_rank) {
        this.show_room_rank = show_room_rank;
    }

    public String getRoom_rank() {
        return room_rank;
    }

    public void setRoom_rank(String room_rank) {
        this.room_rank = room_rank;
    }

    public String getRoom_exp_text() {
        return room_exp_text;
    }

    public void setRoom_exp_text(String room_exp_text) {
        this.room_exp_text = room_exp_text;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public int getLive_next_level() {
        return live_next_level;
    }

    public void setLive_next_level(int live_next_level) {
        this.live_next_level = live_next_level;
    }

    public String getLive_level_percent() {
        return live_level_percent;
    }

    public void setLive_level_percent(String live_level_percent) {
        this.live_level_percent = live_level_percent;
    }

    /**
     * Either getter may be used, since they differ only in name; both give false until
     * setIs_fav(true) is called.
     */
    public boolean isIs_fav() {
        return is_fav;
    }

    public long getIn_room() {
        return in_room;
    }

    public void setIn_room(long in_room) {
        this.in_room = in_room;
    }

    public boolean is_fav() {
        return is_fav;
    }

    public void setIs_fav(boolean is_fav) {
        this.is_fav = is_fav;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    public Ward_data getWard_data() {
        return ward_data;
    }

    public void setWard_data(Ward_data ward_data) {
        this.ward_data = ward_data;
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    public String getParty_background() {
        return party_background;
    }

    public void setParty_background(String party_background) {
        this.party_background = party_background;
    }

    public String getRoom_background() {
        return room_background;
    }

    public void setRoom_background(String room_background) {
        this.room_background = room_background;
    }

    public RoomAnnounce getRoom_ann() {
        return room_ann;
    }

    public void setRoom_ann(RoomAnnounce room_ann) {
        this.room_ann = room_ann;
    }

    /**
     * Returns the stored list itself, or null if none was set, so adding or removing entries
     * through the result changes this object's history directly.
     */
    public ArrayList<RoomMsgHistory> getRoom_msg_history() {
        return room_msg_history;
    }

    /**
     * Keeps the passed list, not a copy, so later changes the caller makes to that ArrayList show
     * up through getRoom_msg_history.
     */
    public void setRoom_msg_history(ArrayList<RoomMsgHistory> room_msg_history) {
        this.room_msg_history = room_msg_history;
    }

    public ArrayList<RoomIcon> getRoom_icon_list() {
        return room_icon_list;
    }

    public void setRoom_icon_list(ArrayList<RoomIcon> room_icon_list) {
        this.room_icon_list = room_icon_list;
    }

    public String getRoom_road() {
        return room_road;
    }

    public void setRoom_road(String room_road) {
        this.room_road = room_road;
    }

    public int getRoom_show_in() {
        return room_show_in;
    }

    public void setRoom_show_in(int room_show_in) {
        this.room_show_in = room_show_in;
    }

    public String getRoom_speaker() {
        return room_speaker;
    }

    public void setRoom_speaker(String room_speaker) {
        this.room_speaker = room_speaker;
    }

    public String getRoom_speaker_end_in() {
        return room_speaker_end_in;
    }

    public void setRoom_speaker_end_in(String room_speaker_end_in) {
        this.room_speaker_end_in = room_speaker_end_in;
    }

    public int getRoom_talk_state() {
        return room_talk_state;
    }

    public void setRoom_talk_state(int room_talk_state) {
        this.room_talk_state = room_talk_state;
    }

    public String getRoom_chat_type() {
        return room_chat_type;
    }

    public void setRoom_chat_type(String room_chat_type) {
        this.room_chat_type = room_chat_type;
    }

    public String getRoom_chat_server() {
        return room_chat_server;
    }

    public void setRoom_chat_server(String room_chat_server) {
        this.room_chat_server = room_chat_server;
    }

    public int getShow_income() {
        return show_income;
    }

    public void setShow_income(int show_income) {
        this.show_income = show_income;
    }

    public String getRoom_type() {
        return room_type;
    }

    public void setRoom_type(String room_type) {
        this.room_type = room_type;
    }

    public String getRoom_title() {
        return room_title;
    }

    public void setRoom_title(String room_title) {
        this.room_title = room_title;
    }

    /**
     * Returns the list given to setRoom_chat_topic, or null. An empty list and null stay distinct,
     * since nothing replaces one with the other.
     */
    public List<String> getRoom_chat_topic() {
        return room_chat_topic;
    }

    public void setRoom_chat_topic(List<String> room_chat_topic) {
        this.room_chat_topic = room_chat_topic;
    }

    public String getRoom_notice() {
        return room_notice;
    }

    public void setRoom_notice(String room_notice) {
        this.room_notice = room_notice;
    }

    public String getLive_flv_url() {
        return live_flv_url;
    }

    public void setLive_flv_url(String live_flv_url) {
        this.live_flv_url = live_flv_url;
    }

    public String getLive_play_url() {
        return live_play_url;
    }

    public void setLive_play_url(String live_play_url) {
        this.live_play_url = live_play_url;
    }

    public String getLive_push_url() {
        return live_push_url;
    }

    public void setLive_push_url(String live_push_url) {
        this.live_push_url = live_push_url;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getRoom_stream_id() {
        return room_stream_id;
    }

    public void setRoom_stream_id(String room_stream_id) {
        this.room_stream_id = room_stream_id;
    }

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }

    public String getRoom_lock() {
        return room_lock;
    }

    public void setRoom_lock(String room_lock) {
        this.room_lock = room_lock;
    }

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }

    public String getTalk_video() {
        return talk_video;
    }

    public void setTalk_video(String talk_video) {
        this.talk_video = talk_video;
    }

    public RoomDriveCar getLimo() {
        return limo;
    }

    public void setLimo(RoomDriveCar limo) {
        this.limo = limo;
    }

    public String getRoom_show_check_in() {
        return room_show_check_in;
    }

    public void setRoom_show_check_in(String room_show_check_in) {
        this.room_show_check_in = room_show_check_in;
    }

    /**
     * tag holds a list while show_tag is a single String, and neither is derived from the other.
     */
    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public String getShow_tag() {
        return show_tag;
    }

    public void setShow_tag(String show_tag) {
        this.show_tag = show_tag;
    }

    public int getShow_pk() {
        return show_pk;
    }

    public void setShow_pk(int show_pk) {
        this.show_pk = show_pk;
    }

    public List<String> getRank_config() {
        return rank_config;
    }

    public void setRank_config(List<String> rank_config) {
        this.rank_config = rank_config;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Wish getWish() {
        return wish;
    }

    public void setWish(Wish wish) {
        this.wish = wish;
    }

    public int getBall_percent() {
        return ball_percent;
    }

    public void setBall_percent(int ball_percent) {
        this.ball_percent = ball_percent;
    }

    public int getBall_type() {
        return ball_type;
    }

    public void setBall_type(int ball_type) {
        this.ball_type = ball_type;
    }

    public String getBall_dragon_img() {
        return ball_dragon_img;
    }

    public void setBall_dragon_img(String ball_dragon_img) {
        this.ball_dragon_img = ball_dragon_img;
    }

    /**
     * Returns the PkInfoBean wrapper, not a PKInfo. The payload comes from getPk_info().getData(),
     * and either step can yield null.
     */
    public PkInfoBean getPk_info() {
        return pk_info;
    }

    public void setPk_info(PkInfoBean pk_info) {
        this.pk_info = pk_info;
    }

    public String getBall_wave_img() {
        return ball_wave_img;
    }

    public void setBall_wave_img(String ball_wave_img) {
        this.ball_wave_img = ball_wave_img;
    }

    public String getBall_flash_img() {
        return ball_flash_img;
    }

    public void setBall_flash_img(String ball_flash_img) {
        this.ball_flash_img = ball_flash_img;
    }

    public String getFans_club_name() {
        return fans_club_name;
    }

    public void setFans_club_name(String fans_club_name) {
        this.fans_club_name = fans_club_name;
    }

    public int getFans_club_count() {
        return fans_club_count;
    }

    public void setFans_club_count(int fans_club_count) {
        this.fans_club_count = fans_club_count;
    }

    /**
     * show_club is an int while room_show_club is a String. fans_club_count and fans_club_isJoin
     * are also stored as given, with no link to club_data.
     */
    public int getShow_club() {
        return show_club;
    }

    public void setShow_club(int show_club) {
        this.show_club = show_club;
    }

    public int getFans_club_isJoin() {
        return fans_club_isJoin;
    }

    public void setFans_club_isJoin(int fans_club_isJoin) {
        this.fans_club_isJoin = fans_club_isJoin;
    }

    public String getRoom_server() {
        return room_server;
    }

    public void setRoom_server(String room_server) {
        this.room_server = room_server;
    }

    public String getLive_push_prefix() {
        return live_push_prefix;
    }

    public void setLive_push_prefix(String live_push_prefix) {
        this.live_push_prefix = live_push_prefix;
    }

    public String getLive_push_suffix() {
        return live_push_suffix;
    }

    public void setLive_push_suffix(String live_push_suffix) {
        this.live_push_suffix = live_push_suffix;
    }

    public String getLive_play_prefix() {
        return live_play_prefix;
    }

    public void setLive_play_prefix(String live_play_prefix) {
        this.live_play_prefix = live_play_prefix;
    }

    public String getLive_play_suffix() {
        return live_play_suffix;
    }

    public void setLive_play_suffix(String live_play_suffix) {
        this.live_play_suffix = live_play_suffix;
    }

    public String getLive_audio_suffix() {
        return live_audio_suffix;
    }

    public void setLive_audio_suffix(String live_audio_suffix) {
        this.live_audio_suffix = live_audio_suffix;
    }

    public String getLive_play_type() {
        return live_play_type;
    }

    public void setLive_play_type(String live_play_type) {
        this.live_play_type = live_play_type;
    }

    public String getLive_pk_talk_type() {
        return live_pk_talk_type;
    }

    public void setLive_pk_talk_type(String live_pk_talk_type) {
        this.live_pk_talk_type = live_pk_talk_type;
    }

    /**
     * is_pk_star is a String, unlike the boolean is_fav, so its getter follows the getX form and
     * returns the raw text.
     */
    public String getIs_pk_star() {
        return is_pk_star;
    }

    public void setIs_pk_star(String is_pk_star) {
        this.is_pk_star = is_pk_star;
    }

    public LuckyStar getLucky_star() {
        return lucky_star;
    }

    public void setLucky_star(LuckyStar lucky_star) {
        this.lucky_star = lucky_star;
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

    public String getLive_grade_score() {
        return live_grade_score;
    }

    /**
     * The score is kept as a String and stored and returned unchanged, with no numeric check.
     */
    public void setLive_grade_score(String live_grade_score) {
        this.live_grade_score = live_grade_score;
    }

    /**
     * Pairs a type string with its payload. Nothing ties the value of type to the contents of
     * data, and either may be null. Like the outer class, it implements Serializable.
     */
    public static class PkInfoBean implements Serializable {
        /**
         * Since the class is static, a PkInfoBean needs no enclosing RoomStateInfo and joins one
         * only through setPk_info.
         */
        private String type;
        private PKInfo data;

        /**
         * type is free text, and nothing restricts it to a fixed set of values.
         */
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public PKInfo getData() {
            return data;
        }

        public void setData(PKInfo data) {
            this.data = data;
        }

    }

    /**
     * Every member is a String, gift_id included, so an id stays text here. Like PkInfoBean, it
     * implements Serializable.
     */
    public static class LuckyStar implements Serializable {

        /**
         * Static like PkInfoBean, so it can be built on its own and attached with setLucky_star.
         */
        private String gift_id;
        private String luck;
        private String icon;
        private String intro;
        /**
         * intro_small is a separate field, not a shortened form of intro computed here, so each
         * must be set on its own.
         */
        private String intro_small;

        public String getGift_id() {
            return gift_id;
        }

        public void setGift_id(String gift_id) {
            this.gift_id = gift_id;
        }

        /**
         * luck is a String, so any number it carries stays text.
         */
        public String getLuck() {
            return luck;
        }

        public void setLuck(String luck) {
            this.luck = luck;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getIntro_small() {
            return intro_small;
        }

        public void setIntro_small(String intro_small) {
            this.intro_small = intro_small;
        }
    }


}
