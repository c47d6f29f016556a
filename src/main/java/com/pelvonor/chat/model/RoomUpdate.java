/*
 * Carries room settings as three Strings, room_skill, free_talk_closed and room_show_club, plus a
 * ClubData object, with no logic beyond get and set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class RoomUpdate implements Serializable {
    private String room_skill;
    /**
     * free_talk_closed and room_show_club are Strings rather than booleans, so callers must
     * compare text and handle null when a value is absent.
     */
    private String free_talk_closed;
    private String room_show_club;
    private ClubData club_data;

    public String getRoom_skill() {
        return room_skill;
    }

    public void setRoom_skill(String room_skill) {
        this.room_skill = room_skill;
    }

    public String getFree_talk_closed() {
        return free_talk_closed;
    }

    public void setFree_talk_closed(String free_talk_closed) {
        this.free_talk_closed = free_talk_closed;
    }

    public String getRoom_show_club() {
        return room_show_club;
    }

    public void setRoom_show_club(String room_show_club) {
        this.room_show_club = room_show_club;
    }

    public ClubData getClub_data() {
        return club_data;
    }

    public void setClub_data(ClubData club_data) {
        this.club_data = club_data;
    }
}
