/*
 * Carries one gift-sending event in a chat room: sender and receiver, the gift, combo progress,
 * display and sound effects, level progress and reward-popup data. Every field is private behind a
 * plain getter and setter with no checks or derived values. Consistency between related fields,
 * such as number and gift_number, therefore rests on whoever fills them. It implements
 * Serializable without an explicit serialVersionUID, so the computed one shifts when fields
 * change. Serializing an instance whose group, VIP or ward fields are non-null needs those objects
 * to be serializable too.
 */
package com.pelvonor.chat.modules.chatroom.model;

import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;

import java.io.Serializable;
import java.util.List;

/**
 * 赠送实体类
 */
public class GiftModel implements Serializable{
    /**
     * Codes 1 to 5 for how a gift's effect is drawn; they are plain ints with no enum behind them,
     * so any other value passes through setAll_draw_effect unchanged.
     */
    public static final int DRAW_EFFECT_AWARD_BANNER = 1;//奖励滚动播放
    public static final int DRAW_EFFECT_LONG_TIME_AWARD_BANNER = 2;//礼物结尾滚动播放
    public static final int DRAW_EFFECT_FULL_SCREEN = 3;//全屏播放
    public static final int DRAW_EFFECT_SMALL_FULL_SCREEN = 4;//小全屏播放，有声音
    public static final int DRAW_EFFECT_SMALL_FULL_SCREEN_NO_AUDIO = 5;//小全屏播放，无声音
    /**
     * Left unset this stays 0, which matches none of the DRAW_EFFECT codes.
     */
    private int all_draw_effect;

    /**
     * Kept as a String rather than a boolean, so callers compare text values.
     */
    private String is_group;
    private int ball_type;
    private int ball_percent;
    /**
     * A String here, while win_coin and user_coins hold coin amounts as long.
     */
    private String coin;
    /**
     * combo (an int) and combo_new (a String list) are stored separately; nothing here derives one
     * from the other.
     */
    private int combo;
    private String from_nickname;
    private String ball_dragon_img;
    private String ball_wave_img;

    private long id;
    private long from_uid;
    private long to_uid;
    private String from_avatar;
    private long win_coin;
    private int user_live_level;
    private int user_wealth_level;
    private int user_wealth_next_level;
    /**
     * Progress toward user_wealth_next_level, kept as text; nothing parses it here, and nothing
     * checks that it agrees with the two level ints.
     */
    private String user_wealth_level_percent;
    private int user_gender;
    /**
     * Stored as a bare long; this class neither formats nor validates it.
     */
    private long created_at;
    private String effect;
    private int gift_id;
    private String gift_img;
    private String gift_name;
    private String gift_price;
    /**
     * gift_number is text while number is an int; the class keeps them apart and never syncs them.
     */
    private String gift_number;
    private String room_money;
    private int number;
    private String to_nickname;
    private String to_avatar;
    private String msg_show;
    private String pack;
    /**
     * setLuxury and setVideo_effect store any int, so values other than 0 and 1 are kept as given.
     */
    private int luxury;//是否是至尊礼物//0-无,1-有
    private int video_effect;//是否是视频特效礼物//0-无,1-有
    private long roomid;

    /**
     * setGroup stores the caller's list reference and getGroup returns that same list, so changes
     * made through either side appear in this model.
     */
    private List<Group> group;//礼物号码集合
    /**
     * Unset, type is 0, which is neither the ended (1) nor in-progress (2) combo state.
     */
    private int type;//判断是连击中还是连击结束  1-连击结束  2-连击中
    private String like_count;
    private String effect_audio;//音频播放
    private String effect_pic;//webp滚动效果背景图
    private String extra_msg;
    private String mType;
    /**
     * from_roomid is a String while roomid is a long; no conversion between them happens here.
     */
    private String from_roomid;
    private String msg_text;
    private String user_nickname;
    private String show_text;
    private String pk_lucky_text;//连击礼物出现的抽中文字
    private String room_rank;//礼物排名
    /**
     * Holds the flag as text, so a check must compare against the string "1", not the int 1.
     */
    private String show_room_rank;//0不展示 1展示
    private String show_room_exp;
    private String room_exp_text;//礼物经验
    /**
     * Kept as one string; splitting the comma list is left to callers, e.g. "0,1,4" yields three
     * combo steps 0, 1 and 4.
     */
    private String combo_new;//连击次数，例如 0,1,4,5,6,7,12,13,14...
    /**
     * seq is only stored; this class does no ordering by it.
     */
    private int seq;//发送次序

    private String skill_content;//强力炮文字
    /**
     * Stored as given; the level comparison itself is not done in this class.
     */
    private int show_more_than_level;//动画播放大于等于此等级

    //礼物带奖励弹窗
    private long effect_length;//显示时长
    /**
     * user_coins and effect_length, like the other reward-popup fields, default to 0 until set.
     */
    private long user_coins;//用户余额
    /**
     * The accessors are named isEgg/setEgg and isBox/setBox, so bean-style tools see properties
     * named egg and box rather than isEgg and isBox.
     */
    private boolean isEgg ;//带奖励的金蛋或幸运袋
    private boolean isBox ;//带奖励的幸运宝箱
    private int egg_id; //弹窗gif资源id

    public String getPk_lucky_text() {
        return pk_lucky_text;
    }

    public void setPk_lucky_text(String pk_lucky_text) {
        this.pk_lucky_text = pk_lucky_text;
    }

    public long getUser_coins() {
        return user_coins;
    }

    public void setUser_coins(long user_coins) {
        this.user_coins = user_coins;
    }

    public String getFrom_roomid() {
        return from_roomid;
    }

    public void setFrom_roomid(String from_roomid) {
        this.from_roomid = from_roomid;
    }

    public String getShow_text() {
        return show_text;
    }

    public void setShow_text(String show_text) {
        this.show_text = show_text;
    }

    public String getGift_number() {
        return gift_number;
    }

    public void setGift_number(String gift_number) {
        this.gift_number = gift_number;
    }

    /**
     * The egg and box flags are independent booleans, so both can be true at once; nothing here
     * enforces one over the other.
     */
    public boolean isEgg() {
        return isEgg;
    }

    public void setEgg(boolean egg) {
        isEgg = egg;
    }

    public boolean isBox() {
        return isBox;
    }

    public void setBox(boolean box) {
        isBox = box;
    }

    public String getExtra_msg() {
        return extra_msg;
    }

    public void setExtra_msg(String extra_msg) {
        this.extra_msg = extra_msg;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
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

    public String getEffect_pic() {
        return effect_pic;
    }

    public void setEffect_pic(String effect_pic) {
        this.effect_pic = effect_pic;
    }

    public String getEffect_audio() {
        return effect_audio;
    }

    public void setEffect_audio(String effect_audio) {
        this.effect_audio = effect_audio;
    }

    public long getEffect_length() {
        return effect_length;
    }

    public void setEffect_length(long effect_length) {
        this.effect_length = effect_length;
    }

    /**
     * Accessor names use Like_Count with a capital C, so bean-style tools derive a property named
     * like_Count, which differs from the field like_count.
     */
    public String getLike_Count() {
        return like_count;
    }

    public void setLike_Count(String like_count) {
        this.like_count = like_count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCombo() {
        return combo;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public String getFrom_nickname() {
        return from_nickname;
    }

    public void setFrom_nickname(String from_nickname) {
        this.from_nickname = from_nickname;
    }

    public long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(long from_uid) {
        this.from_uid = from_uid;
    }

    public int getGift_id() {
        return gift_id;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public String getGift_img() {
        return gift_img;
    }

    public void setGift_img(String gift_img) {
        this.gift_img = gift_img;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getGift_price() {
        return gift_price;
    }

    public void setGift_price(String gift_price) {
        this.gift_price = gift_price;
    }

    public String getRoom_money() {
        return room_money;
    }

    public void setRoom_money(String room_money) {
        this.room_money = room_money;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getTo_nickname() {
        return to_nickname;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    public String getTo_avatar() {
        return to_avatar;
    }

    public void setTo_avatar(String to_avatar) {
        this.to_avatar = to_avatar;
    }

    public long getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(long to_uid) {
        this.to_uid = to_uid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFrom_avatar() {
        return from_avatar;
    }

    public void setFrom_avatar(String from_avatar) {
        this.from_avatar = from_avatar;
    }


    public long getWin_coin() {
        return win_coin;
    }

    public void setWin_coin(long win_coin) {
        this.win_coin = win_coin;
    }

    public int getUser_live_level() {
        return user_live_level;
    }

    public void setUser_live_level(int user_live_level) {
        this.user_live_level = user_live_level;
    }


    public int getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(int user_gender) {
        this.user_gender = user_gender;
    }

    public int getUser_wealth_level() {
        return user_wealth_level;
    }

    public void setUser_wealth_level(int user_wealth_level) {
        this.user_wealth_level = user_wealth_level;
    }

    public int getUser_wealth_next_level() {
        return user_wealth_next_level;
    }

    public void setUser_wealth_next_level(int user_wealth_next_level) {
        this.user_wealth_next_level = user_wealth_next_level;
    }

    public String getUser_wealth_level_percent() {
        return user_wealth_level_percent;
    }

    public void setUser_wealth_level_percent(String user_wealth_level_percent) {
        this.user_wealth_level_percent = user_wealth_level_percent;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    /**
     * Reads user_vip_data, which is declared further down; Java fields are visible throughout the
     * class regardless of their order.
     */
    public Vip_data getUser_vip_data() {
        return user_vip_data;
    }

    public void setUser_vip_data(Vip_data user_vip_data) {
        this.user_vip_data = user_vip_data;
    }

    /**
     * user_vip_data and user_ward_data start null, and their getters return null until a setter
     * fills them.
     */
    private Vip_data user_vip_data;
    private Ward_data user_ward_data;

    public Ward_data getUser_ward_data() {
        return user_ward_data;
    }

    public void setUser_ward_data(Ward_data user_ward_data) {
        this.user_ward_data = user_ward_data;
    }

    public String getMsg_show() {
        return msg_show;
    }

    public void setMsg_show(String msg_show) {
        this.msg_show = msg_show;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public int getLuxury() {
        return luxury;
    }

    public void setLuxury(int luxury) {
        this.luxury = luxury;
    }

    public int getVideo_effect() {
        return video_effect;
    }

    public void setVideo_effect(int video_effect) {
        this.video_effect = video_effect;
    }

    public long getRoomid() {
        return roomid;
    }

    public void setRoomid(long roomid) {
        this.roomid = roomid;
    }

    /**
     * Returns the stored code unchanged, which may be 0 or any int outside the DRAW_EFFECT range.
     */
    public int getAll_draw_effect() {
        return all_draw_effect;
    }

    public void setAll_draw_effect(int all_draw_effect) {
        this.all_draw_effect = all_draw_effect;
    }

    public List<Group> getGroup() {
        return group;
    }

    public void setGroup(List<Group> group) {
        this.group = group;
    }

    public String getCombo_new() {
        return combo_new;
    }

    public void setCombo_new(String combo_new) {
        this.combo_new = combo_new;
    }

    public String getIs_group() {
        return is_group;
    }

    public void setIs_group(String is_group) {
        this.is_group = is_group;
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

    public String getMsg_text() {
        return msg_text;
    }

    public void setMsg_text(String msg_text) {
        this.msg_text = msg_text;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getBall_dragon_img() {
        return ball_dragon_img;
    }

    public void setBall_dragon_img(String ball_dragon_img) {
        this.ball_dragon_img = ball_dragon_img;
    }

    public String getBall_wave_img() {
        return ball_wave_img;
    }

    public void setBall_wave_img(String ball_wave_img) {
        this.ball_wave_img = ball_wave_img;
    }

    /**
     * The backing fields for these three receiver-level accessors are declared below them.
     */
    public int getTo_user_live_level() {
        return to_user_live_level;
    }

    public void setTo_user_live_level(int to_user_live_level) {
        this.to_user_live_level = to_user_live_level;
    }

    public int getTo_user_live_next_level() {
        return to_user_live_next_level;
    }

    public void setTo_user_live_next_level(int to_user_live_next_level) {
        this.to_user_live_next_level = to_user_live_next_level;
    }

    public String getTo_user_live_level_percent() {
        return to_user_live_level_percent;
    }

    public void setTo_user_live_level_percent(String to_user_live_level_percent) {
        this.to_user_live_level_percent = to_user_live_level_percent;
    }

    /**
     * Receiver-side level fields; the next-level value and the percent text are stored
     * independently, and nothing checks that the percent matches the two levels.
     */
    private int to_user_live_level;
    private int to_user_live_next_level;
    private String to_user_live_level_percent;

    public String getSkill_content() {
        return skill_content;
    }

    public void setSkill_content(String skill_content) {
        this.skill_content = skill_content;
    }

    public int getShow_more_than_level() {
        return show_more_than_level;
    }

    public void setShow_more_than_level(int show_more_than_level) {
        this.show_more_than_level = show_more_than_level;
    }

    /**
     * egg_id defaults to 0 when unset; the setter accepts any int without checking it against
     * known resources.
     */
    public int getEgg_id() {
        return egg_id;
    }

    public void setEgg_id(int egg_id) {
        this.egg_id = egg_id;
    }
}
