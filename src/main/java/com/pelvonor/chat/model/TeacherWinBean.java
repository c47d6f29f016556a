/*
 * Holds one win result: the User it concerns plus the money, tips, win and winner_id values, the
 * last four as Strings, with a getter and setter per field.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class TeacherWinBean implements Serializable {
    private User user;
    private String money;
    private String tips;
    /**
     * win is text rather than a boolean, so callers compare its string value.
     */
    private String win;
    private String winner_id;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getWin() {
        return win;
    }

    public void setWin(String win) {
        this.win = win;
    }

    public String getWinner_id() {
        return winner_id;
    }

    public void setWinner_id(String winner_id) {
        this.winner_id = winner_id;
    }
}
