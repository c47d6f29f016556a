/*
 * Holds name, pic and number for one prize as Strings, each stored and returned unchanged.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class PrizeBean implements Serializable {
    private String name;
    private String pic;
    /**
     * number is text; arithmetic on it needs parsing that handles null or non-numeric input.
     */
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
