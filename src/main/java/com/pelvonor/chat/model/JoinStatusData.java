/*
 * Bundles a club_coin string, a join button label and a nested JoinClubDataBean, with getters and
 * setters only.
 */
package com.pelvonor.chat.model;

public class JoinStatusData {

    private String club_coin;
    private String join_club_button_text;
    /**
     * Null until setJoin_club_data runs, so a chained call such as getJoin_club_data().getName()
     * needs a null check first.
     */
    private JoinClubDataBean join_club_data;

    public String getClub_coin() {
        return club_coin;
    }

    public void setClub_coin(String club_coin) {
        this.club_coin = club_coin;
    }

    public String getJoin_club_button_text() {
        return join_club_button_text;
    }

    public void setJoin_club_button_text(String join_club_button_text) {
        this.join_club_button_text = join_club_button_text;
    }

    public JoinClubDataBean getJoin_club_data() {
        return join_club_data;
    }

    public void setJoin_club_data(JoinClubDataBean join_club_data) {
        this.join_club_data = join_club_data;
    }
}
