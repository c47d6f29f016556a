/*
 * Holds an avatar, a count, a show value and a list of User records. count is a String while show
 * is an int that defaults to 0, and getList returns the held list, which is null until set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class ViewList implements Serializable {
    private String avatar;
    private String count;
    private int show;
    private List<User> list;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }
}
