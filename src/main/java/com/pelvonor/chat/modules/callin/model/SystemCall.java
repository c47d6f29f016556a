/*
 * Holds a caller's profile: id, name, avatar, age, sign, an is_fav flag, a cover image and video
 * address, the text video_chat_pric_desc and retry_mtime. It is a plain holder with no logic.
 */
package com.pelvonor.chat.modules.callin.model;

public class SystemCall {

    private String uid;
    private String nickname;
    private String avatar;
    private String age;
    private String sign;
    /**
     * The String fields stay null when unset, but is_fav is an int and reads 0 when never set, so
     * 0 cannot tell "not given" from a given 0.
     */
    private int is_fav;
    private String room_enter_cover;
    private String video_url;
    private String video_chat_pric_desc;
    /**
     * retry_mtime is a long that reads 0 when never set, and this class does not fix its unit.
     */
    private long retry_mtime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_chat_pric_desc() {
        return video_chat_pric_desc;
    }

    public void setVideo_chat_pric_desc(String video_chat_pric_desc) {
        this.video_chat_pric_desc = video_chat_pric_desc;
    }

    public long getRetry_mtime() {
        return retry_mtime;
    }

    public void setRetry_mtime(long retry_mtime) {
        this.retry_mtime = retry_mtime;
    }
}
