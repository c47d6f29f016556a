/*
 * Two strings, a name and a state; state is free text, and this code defines no fixed set of
 * values for it.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class ClubData implements Serializable {
    private String name;
    private String state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
