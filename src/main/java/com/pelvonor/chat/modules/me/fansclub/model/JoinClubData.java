/*
 * Holds the reply to a join-club request as eight plain text fields, each with its own getter and
 * setter. Every value, including the level, experience and flag fields, is kept as a String.
 * Nothing here parses, checks or converts a value, so each field reads back exactly what was set,
 * or null if it was never set.
 */
package com.pelvonor.chat.modules.me.fansclub.model;

/**
 * 加入粉丝团响应对象
 */
public class JoinClubData {
    private String name;
    private String end_at;
    /**
     * Kept as text, so any caller that needs a number must parse this itself and handle null or
     * non-numeric input.
     */
    private String club_level;
    private String exp;
    private String badge;
    /**
     * Held as a String rather than a boolean, so what it means depends on the value the caller
     * compares it against.
     */
    private String is_notify;
    private String end_at_text;
    private String start_at;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnd_at() {
        return end_at;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }

    public String getClub_level() {
        return club_level;
    }

    public void setClub_level(String club_level) {
        this.club_level = club_level;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getIs_notify() {
        return is_notify;
    }

    public void setIs_notify(String is_notify) {
        this.is_notify = is_notify;
    }

    public String getEnd_at_text() {
        return end_at_text;
    }

    public void setEnd_at_text(String end_at_text) {
        this.end_at_text = end_at_text;
    }

    public String getStart_at() {
        return start_at;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }
}
