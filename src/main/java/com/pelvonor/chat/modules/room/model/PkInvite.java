/*
 * Plain holder for one player's PK data (blood, level name and star, avatar, live level, nickname
 * and rule), all kept as strings and read or written only through the getters and setters below.
 */
package com.pelvonor.chat.modules.room.model;

/**
 * @Description PK实体类
 */
public class PkInvite {

    /**
     * Values are stored exactly as supplied; nothing here parses or checks numbers such as blood
     * or star count.
     */
    private String pk_blood;
    private String pk_level_name;
    private String pk_level_star;
    private String avatar;
    private String live_level;
    private String nickname;

    public String getPk_rule() {
        return pk_rule;
    }

    public void setPk_rule(String pk_rule) {
        this.pk_rule = pk_rule;
    }

    /**
     * Declared after its accessors, but it is an ordinary field like the others, and where it sits
     * has no effect on the object.
     */
    private String pk_rule;

    public String getPk_blood() {
        return pk_blood;
    }

    public void setPk_blood(String pk_blood) {
        this.pk_blood = pk_blood;
    }

    public String getPk_level_name() {
        return pk_level_name;
    }

    public void setPk_level_name(String pk_level_name) {
        this.pk_level_name = pk_level_name;
    }

    public String getPk_level_star() {
        return pk_level_star;
    }

    public void setPk_level_star(String pk_level_star) {
        this.pk_level_star = pk_level_star;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLive_level() {
        return live_level;
    }

    public void setLive_level(String live_level) {
        this.live_level = live_level;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
