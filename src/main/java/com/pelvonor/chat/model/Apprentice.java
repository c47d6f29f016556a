/*
 * Flat record of one entry: profile text, several counters and figures, and an upline User
 * reference, all with plain accessors. Every numeric-looking value (count, today_turnover,
 * yesterday, today) is stored as a string, so sums or comparisons need parsing with a fallback for
 * null or non-numeric text. Being Serializable, the object can be serialized whole only if the
 * User held in upline is serializable too.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Apprentice implements Serializable {
    private String avatar;
    private String nickname;
    /**
     * Text, not an int: "12" and "012" are different values here, so compare after parsing.
     */
    private String count;
    private String today_turnover;
    private String inviter_effect;
    private String vip;
    /**
     * Reference to a separate User object, null when unset; the accessors store and return the
     * same instance without copying.
     */
    private User upline;
    private String wechat;
    private String inviter_code;
    private String yesterday;
    private String today;
    private String created_at;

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

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getToday_turnover() {
        return today_turnover;
    }

    public void setToday_turnover(String today_turnover) {
        this.today_turnover = today_turnover;
    }

    public String getInviter_effect() {
        return inviter_effect;
    }

    public void setInviter_effect(String inviter_effect) {
        this.inviter_effect = inviter_effect;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public User getUpline() {
        return upline;
    }

    public void setUpline(User upline) {
        this.upline = upline;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getInviter_code() {
        return inviter_code;
    }

    public void setInviter_code(String inviter_code) {
        this.inviter_code = inviter_code;
    }

    public String getYesterday() {
        return yesterday;
    }

    public void setYesterday(String yesterday) {
        this.yesterday = yesterday;
    }

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
