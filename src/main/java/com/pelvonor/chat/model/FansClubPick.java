/*
 * Holds three strings, pick, club_level and club_name, with accessors that store and return them
 * as given; club_level stays text, so comparing levels numerically means parsing it first.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class FansClubPick implements Serializable {
    private String pick;
    private String club_level;
    private String club_name;

    public String getPick() {
        return pick;
    }

    public void setPick(String pick) {
        this.pick = pick;
    }

    public String getClub_level() {
        return club_level;
    }

    public void setClub_level(String club_level) {
        this.club_level = club_level;
    }

    public String getClub_name() {
        return club_name;
    }

    public void setClub_name(String club_name) {
        this.club_name = club_name;
    }
}
