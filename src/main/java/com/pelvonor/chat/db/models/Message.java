/*
 * Realm-stored record of one chat message, held as a single flat row that carries every payload
 * kind side by side: text, voice, video, photo, gift, gif, egg, money transfer, shared dating
 * card, translation and sender profile data. Rows are keyed by server_msg_id, and from_uid,
 * timestamp and chat_text_id carry indexes so equality filters on them avoid full scans. Every
 * field is read and written only through a plain getter and setter, and no method derives, checks
 * or clears a value. Nothing here ties a group of fields to a particular msg_type, so callers
 * decide which fields they fill for each kind of message.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

/**
 * Extending RealmObject makes this class a Realm schema. Once an instance is managed by a Realm,
 * its getters and setters read and write the stored row directly, and any setter called on a
 * managed instance needs an open write transaction.
 */
public class Message extends RealmObject {
    public String getTransfer_money() {
        return transfer_money;
    }

    public void setTransfer_money(String transfer_money) {
        this.transfer_money = transfer_money;
    }

    /**
     * The amount is kept as text, unlike the long coin, money and beans fields, so any arithmetic
     * on it needs a parse first, and a null or non-numeric value must be handled by the caller.
     */
    private String transfer_money;
    /**
     * gif_id is an int that starts at 0 on a new object, so a stored 0 cannot be told apart from a
     * gif id that was never set.
     */
    private int gif_id;

    private String gif_file_name;

    private int av_chat_type;
    /**
     * This field backs two accessor pairs, getVoice_Duration/setVoice_Duration and
     * getVoid_duration/setVoid_duration, so a write through either pair is seen by both getters.
     */
    private long void_duration;

    private String voice_path;

    private int video_id;
    private int video_uid;
    private int video_length;
    private String video_cover_filename;
    private String video_cover;
    private String video_filename;

    private int photo_id;
    private int photo_uid;
    private String photo_file_name;
    private String photo_cover;

    private String gift_file_name;
    private String gift_name;
    private int gift_number;
    /**
     * gift_touid_coins is a long, while gift_number beside it is an int, so the two follow
     * different overflow limits.
     */
    private long gift_touid_coins;

    private int state;
    /**
     * Realm refuses a second row with the same primary key on a plain insert, while
     * copyToRealmOrUpdate and insertOrUpdate overwrite the existing row, so a message stored twice
     * with one id replaces the earlier copy instead of adding another.
     */
    @PrimaryKey
    private String server_msg_id;
    /**
     * Indexed, like timestamp and chat_text_id, which speeds equality queries on this column at
     * the cost of slightly slower writes.
     */
    @Index
    private long from_uid;
    private long to_uid;
    @Index
    private long timestamp;
    /**
     * coin, money and beans are whole-number longs that start at 0, so a stored 0 cannot be told
     * apart from an amount that was never set.
     */
    private long coin;
    private long money;
    private long beans;
    /**
     * msg_uid is a numeric id kept apart from the String primary key server_msg_id, and nothing
     * here keeps the two in step.
     */
    private long msg_uid;
    private String msg_content;
    @Index
    private String chat_text_id;
    //主播昵称
    private String nickname;
    //主播头像
    private String avatar;
    //私密私信状态
    private String is_seen;
    //语音聊天倒计时
    private long end_time;
    //信息自定义数据
    private String custom_content;
    //主播年龄
    private String age;
    //所在城市
    private String city;
    //距离
    private String distance_text;
    //主播签名
    private String sign;
    /**
     * This is only a flag: setting it does not remove the row from the Realm, and it starts as
     * false on a new object.
     */
    private boolean is_delete;
    //分享约会房间封面
    private String share_dating_room_cover;
    //约会id
    private String share_dating_dating_id;
    //底部左侧文字
    private String share_dating_bottom_text_left;
    //底部右侧文字
    private String share_dating_bottom_text_right;
    //语言翻译状态
    private int msg_translate_status;
    //语言翻译内容
    private String msg_translate;
    //发送语言种类
    private String msg_language;
    //翻译目标语言种类
    private String msg_target_language;
    //是否已读（否-未读）
    private boolean read;
    /**
     * msg_type is a plain int with no range check here, and it is 0 on a new object until
     * setMsg_type is called.
     */
    private int msg_type;
    //蛋类型
    private String egg_name;
    //蛋文件
    private String egg_filename;
    //蛋数量
    private String egg_number;

    /**
     * Realm needs a public no-argument constructor to build instances when it reads rows. All
     * fields keep their Java defaults, so Strings start null, numbers start at 0 and booleans
     * start false.
     */
    public Message() {
    }

    public int getGif_id() {
        return gif_id;
    }

    public void setGif_id(int gif_id) {
        this.gif_id = gif_id;
    }

    public String getGif_file_name() {
        return gif_file_name;
    }

    public void setGif_file_name(String gif_file_name) {
        this.gif_file_name = gif_file_name;
    }

    public int getAv_chat_type() {
        return av_chat_type;
    }

    public void setAv_chat_type(int av_chat_type) {
        this.av_chat_type = av_chat_type;
    }

    /**
     * Reads the same void_duration field as getVoid_duration, so the two getters always return the
     * same value.
     */
    public long getVoice_Duration() {
        return void_duration;
    }

    public void setVoice_Duration(long void_duration) {
        this.void_duration = void_duration;
    }

    /**
     * This is the second getter over void_duration; a value written with setVoice_Duration shows
     * up here as well.
     */
    public long getVoid_duration() {
        return void_duration;
    }

    public void setVoid_duration(long void_duration) {
        this.void_duration = void_duration;
    }

    public String getVoice_path() {
        return voice_path;
    }

    public void setVoice_path(String voice_path) {
        this.voice_path = voice_path;
    }

    public int getVideo_id() {
        return video_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public int getVideo_uid() {
        return video_uid;
    }

    public void setVideo_uid(int video_uid) {
        this.video_uid = video_uid;
    }

    public int getVideo_length() {
        return video_length;
    }

    public void setVideo_length(int video_length) {
        this.video_length = video_length;
    }

    public String getVideo_cover_filename() {
        return video_cover_filename;
    }

    public void setVideo_cover_filename(String video_cover_filename) {
        this.video_cover_filename = video_cover_filename;
    }

    public String getVideo_cover() {
        return video_cover;
    }

    public void setVideo_cover(String video_cover) {
        this.video_cover = video_cover;
    }

    public String getVideo_filename() {
        return video_filename;
    }

    public void setVideo_filename(String video_filename) {
        this.video_filename = video_filename;
    }

    public int getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(int photo_id) {
        this.photo_id = photo_id;
    }

    public int getPhoto_uid() {
        return photo_uid;
    }

    public void setPhoto_uid(int photo_uid) {
        this.photo_uid = photo_uid;
    }

    public String getPhoto_file_name() {
        return photo_file_name;
    }

    public void setPhoto_file_name(String photo_file_name) {
        this.photo_file_name = photo_file_name;
    }

    public String getPhoto_cover() {
        return photo_cover;
    }

    public void setPhoto_cover(String photo_cover) {
        this.photo_cover = photo_cover;
    }

    public String getGift_file_name() {
        return gift_file_name;
    }

    public void setGift_file_name(String gift_file_name) {
        this.gift_file_name = gift_file_name;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public int getGift_number() {
        return gift_number;
    }

    public void setGift_number(int gift_number) {
        this.gift_number = gift_number;
    }

    public long getGift_touid_coins() {
        return gift_touid_coins;
    }

    public void setGift_touid_coins(long gift_touid_coins) {
        this.gift_touid_coins = gift_touid_coins;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getServer_msg_id() {
        return server_msg_id;
    }

    /**
     * Realm does not allow the primary key of an already managed object to change, so set this id
     * before the object is first copied into the Realm.
     */
    public void setServer_msg_id(String server_msg_id) {
        this.server_msg_id = server_msg_id;
    }

    public long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(long from_uid) {
        this.from_uid = from_uid;
    }

    public long getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(long to_uid) {
        this.to_uid = to_uid;
    }

    /**
     * read defaults to false, so a newly built message counts as unread until setRead(true) is
     * called inside a write transaction.
     */
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getCoin() {
        return coin;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public long getBeans() {
        return beans;
    }

    public void setBeans(long beans) {
        this.beans = beans;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getChat_text_id() {
        return chat_text_id;
    }

    public void setChat_text_id(String chat_text_id) {
        this.chat_text_id = chat_text_id;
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

    public String getCustom_content() {
        return custom_content;
    }

    public void setCustom_content(String custom_content) {
        this.custom_content = custom_content;
    }

    public long getMsg_uid() {
        return msg_uid;
    }

    public void setMsg_uid(long msg_uid) {
        this.msg_uid = msg_uid;
    }

    public boolean isIs_delete() {
        return is_delete;
    }

    public void setIs_delete(boolean is_delete) {
        this.is_delete = is_delete;
    }

    public String getShare_dating_room_cover() {
        return share_dating_room_cover;
    }

    public void setShare_dating_room_cover(String share_dating_room_cover) {
        this.share_dating_room_cover = share_dating_room_cover;
    }

    public String getShare_dating_dating_id() {
        return share_dating_dating_id;
    }

    public void setShare_dating_dating_id(String share_dating_dating_id) {
        this.share_dating_dating_id = share_dating_dating_id;
    }

    public String getShare_dating_bottom_text_left() {
        return share_dating_bottom_text_left;
    }

    public void setShare_dating_bottom_text_left(String share_dating_bottom_text_left) {
        this.share_dating_bottom_text_left = share_dating_bottom_text_left;
    }

    public String getShare_dating_bottom_text_right() {
        return share_dating_bottom_text_right;
    }

    public void setShare_dating_bottom_text_right(String share_dating_bottom_text_right) {
        this.share_dating_bottom_text_right = share_dating_bottom_text_right;
    }

    /**
     * is_seen is kept as a String rather than a boolean like read, so its states are whatever text
     * callers store, and null means it was never set.
     */
    public String getIs_seen() {
        return is_seen;
    }

    public void setIs_seen(String is_seen) {
        this.is_seen = is_seen;
    }

    /**
     * age is stored as text, so sorting or comparing ages on this column goes by string order, not
     * numeric order.
     */
    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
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

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    /**
     * msg_translate_status is an int that starts at 0, and no setter here checks it against
     * msg_translate or the language fields.
     */
    public int getMsg_translate_status() {
        return msg_translate_status;
    }

    public void setMsg_translate_status(int msg_translate_status) {
        this.msg_translate_status = msg_translate_status;
    }

    public String getMsg_translate() {
        return msg_translate;
    }

    public void setMsg_translate(String msg_translate) {
        this.msg_translate = msg_translate;
    }

    public String getMsg_language() {
        return msg_language;
    }

    public void setMsg_language(String msg_language) {
        this.msg_language = msg_language;
    }

    public String getMsg_target_language() {
        return msg_target_language;
    }

    public void setMsg_target_language(String msg_target_language) {
        this.msg_target_language = msg_target_language;
    }

    public String getEgg_name() {
        return egg_name;
    }

    public void setEgg_name(String egg_name) {
        this.egg_name = egg_name;
    }

    public String getEgg_filename() {
        return egg_filename;
    }

    public void setEgg_filename(String egg_filename) {
        this.egg_filename = egg_filename;
    }

    /**
     * egg_number is a String, while gift_number is an int, so a count read from here has to be
     * parsed before any arithmetic.
     */
    public String getEgg_number() {
        return egg_number;
    }

    public void setEgg_number(String egg_number) {
        this.egg_number = egg_number;
    }
}
