/*
 * Holds a title, a condition text and two int invite values. It is filled either all at once by
 * the four-argument constructor, or one field at a time through setters after the no-argument
 * constructor.
 */
package com.pelvonor.chat.model;

public class VipInviteUpgrade {

    private String title;
    private String condition;
    private int invite_score;
    private int invite_percent;

    /**
     * Leaves both strings null and both ints 0, for code that creates an empty instance and fills
     * it through the setters.
     */
    public VipInviteUpgrade() {
    }

    /**
     * Assigns the arguments as given with no validation, so null strings and any int values are
     * stored unchanged.
     */
    public VipInviteUpgrade(String title, String condition, int invite_score, int invite_percent) {
        this.title = title;
        this.condition = condition;
        this.invite_score = invite_score;
        this.invite_percent = invite_percent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public int getInvite_score() {
        return invite_score;
    }

    public void setInvite_score(int invite_score) {
        this.invite_score = invite_score;
    }

    public int getInvite_percent() {
        return invite_percent;
    }

    public void setInvite_percent(int invite_percent) {
        this.invite_percent = invite_percent;
    }

}
