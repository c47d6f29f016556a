/*
 * Holds a ranked List of User with intro and my_tips texts, an int rank and three button Strings;
 * it only stores values and runs no logic.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class RankReceiveVip implements Serializable {
    private List<User> list;
    private String intro;
    private String my_tips;
    /**
     * rank is a primitive int, so an unset rank reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    private int rank;
    /**
     * button_text, button_click and button_link are separate Strings; nothing here requires one
     * when another is set, so any of them may be null.
     */
    private String button_text;
    private String button_click;
    private String button_link;

    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getMy_tips() {
        return my_tips;
    }

    public void setMy_tips(String my_tips) {
        this.my_tips = my_tips;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public String getButton_click() {
        return button_click;
    }

    public void setButton_click(String button_click) {
        this.button_click = button_click;
    }

    public String getButton_link() {
        return button_link;
    }

    public void setButton_link(String button_link) {
        this.button_link = button_link;
    }
}
