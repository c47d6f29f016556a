/*
 * Holds one chat message as a mutable set of fields for text, media, gifts, coins, transfers,
 * dating shares, translation and egg data, with plain accessors and no validation. Builders such
 * as LKCustomVideoChatTipsMessage fill only the fields their message type needs, so every other
 * field keeps its Java default of 0, false or null. canSave is the single method with logic. It
 * tests one of the two save flags, which both start at 1, to decide whether a message should be
 * stored.
 */
package com.pelvonor.chat.common.im.model;

import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.ShareDatingMsgModel;
import com.pelvonor.chat.model.Video;

public class LKMessage {

    private long id;
    private String server_msg_id;
    private long from_uid;
    private long to_uid;
    /**
     * The LKCustomVideoChatTipsMessage constructors fill this from the created_at_ms key, so in
     * those messages it holds milliseconds.
     */
    private long timestamp;
    /**
     * Plain int code with no checks. LKCustomVideoChatTipsMessage uses 20 for its JSON path and 3
     * for its call-details path.
     */
    private int msg_type;
    private String msg_content;
    /**
     * Null until setState is called; both LKCustomVideoChatTipsMessage builders set SendSucc.
     */
    private LKMessageStatus state;
    private boolean read;
    private String custom_content;
    /**
     * LKCustomVideoChatTipsMessage sets this to the JSON uid on its JSON path and to intAccount,
     * the other party, on its call-details path.
     */
    private long msg_uid;
    private String avatar;
    private Video video;
    private Photo photo;
    private long voice_duration;
    private String voice_path;
    private String nickname;
    private String gif_file_name;
    private String chat_text_id;
    /**
     * Zero unless set; the call-details builder stores its chatType argument here.
     */
    private int av_chat_type;
    private int av_chat_state;
    private int av_chat_duration;
    private GiftList.GiftItem gift_log;
    /**
     * An int copied from the JSON push key, which is 0 when the key is absent.
     */
    private int push;
    private Coin_log coin_log;
    private String transfer_money;
    private ShareDatingMsgModel share_dating_msg;
    private String age;
    private String city;
    private String distance_text;
    private String sign;
    private long end_time;
    private String msg_language;
    private String msg_translate;
    private int msg_translate_status;
    private String msg_target_language;
    /**
     * Starting at 1 means a message built without this key counts as savable when canSave is asked
     * with selector 1.
     */
    private int recipient_save = 1;   // 是否是接收者保存
    /**
     * Starting at 1; canSave reads this flag only when the selector it receives is not 1.
     */
    private int is_local = 1;         // 是否本地显示

    private String egg_name;
    private String egg_filename;
    private String egg_number;
    private ChatUserCard chatUserCard;

    public ChatUserCard getChatUserCard() {
        return chatUserCard;
    }

    public void setChatUserCard(ChatUserCard chatUserCard) {
        this.chatUserCard = chatUserCard;
    }

    public String getTransfer_money() {
        return transfer_money;
    }

    public void setTransfer_money(String transfer_money) {
        this.transfer_money = transfer_money;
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

    public int getAv_chat_state() {
        return av_chat_state;
    }

    public void setAv_chat_state(int av_chat_state) {
        this.av_chat_state = av_chat_state;
    }

    public int getAv_chat_duration() {
        return av_chat_duration;
    }

    public void setAv_chat_duration(int av_chat_duration) {
        this.av_chat_duration = av_chat_duration;
    }

    public String getVoice_path() {
        return voice_path;
    }

    public void setVoice_path(String voice_path) {
        this.voice_path = voice_path;
    }

    public long getVoice_duration() {
        return voice_duration;
    }

    public void setVoice_duration(long voice_duration) {
        this.voice_duration = voice_duration;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public GiftList.GiftItem getGift_log() {
        return gift_log;
    }

    public void setGift_log(GiftList.GiftItem gift_log) {
        this.gift_log = gift_log;
    }

    public Coin_log getCoin_log() {
        return coin_log;
    }

    public void setCoin_log(Coin_log coin_log) {
        this.coin_log = coin_log;
    }

    /**
     * Leaves every field at its Java default except recipient_save and is_local, whose
     * initializers set them to 1 before any setter runs.
     */
    public LKMessage() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getServer_msg_id() {
        return server_msg_id;
    }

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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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

    public LKMessageStatus getState() {
        return state;
    }

    public void setState(LKMessageStatus state) {
        this.state = state;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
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

    public int getPush() {
        return push;
    }

    public void setPush(int push) {
        this.push = push;
    }

    /**
     * The accessors use camel case while the field is share_dating_msg; they still read and write
     * that same field.
     */
    public ShareDatingMsgModel getShareDatingMsg() {
        return share_dating_msg;
    }

    public void setShareDatingMsg(ShareDatingMsgModel shareDatingMsg) {
        this.share_dating_msg = shareDatingMsg;
    }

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

    public int getMsg_translate_status() {
        return msg_translate_status;
    }

    public void setMsg_translate_status(int msg_translate_status) {
        this.msg_translate_status = msg_translate_status;
    }

    public String getMsg_target_language() {
        return msg_target_language;
    }

    public void setMsg_target_language(String msg_target_language) {
        this.msg_target_language = msg_target_language;
    }

    public int getRecipient_save() {
        return recipient_save;
    }

    public void setRecipient_save(int recipient_save) {
        this.recipient_save = recipient_save;
    }

    public int getIs_local() {
        return is_local;
    }

    public void setIs_local(int is_local) {
        this.is_local = is_local;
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

    public String getEgg_number() {
        return egg_number;
    }

    public void setEgg_number(String egg_number) {
        this.egg_number = egg_number;
    }

    /**
     * saveType 1 tests recipient_save and any other value tests is_local, each passing only when
     * the flag equals exactly 1. With the defaults both flags are 1, so any argument returns true.
     * With recipient_save 0 and is_local 1, canSave(1) is false and canSave(0) is true.
     */
    public boolean canSave(int saveType){
        if (saveType == 1){
            // The ternary only yields the comparison result, so a flag value such as 2 counts as
            // false.
            return recipient_save == 1 ? true : false;
        }else{
            return is_local == 1 ? true : false;
        }
    }
}
