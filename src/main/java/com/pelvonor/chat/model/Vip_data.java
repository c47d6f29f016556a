/*
 * Holds level, name and update_des as Strings with a getter and setter each. level stays text, so
 * ordering levels means parsing it first.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Vip_data implements Serializable {
    private String level;
    private String name;
    private String update_des;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdate_des() {
        return update_des;
    }

    public void setUpdate_des(String update_des) {
        this.update_des = update_des;
    }
}
