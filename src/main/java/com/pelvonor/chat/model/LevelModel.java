/*
 * A bean of three strings: code, rate_text and number. number is text, so any numeric use needs
 * parsing and must handle null or non-numeric values.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class LevelModel implements Serializable {
    private String code;
    private String rate_text;
    private String number;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRate_text() {
        return rate_text;
    }

    public void setRate_text(String rate_text) {
        this.rate_text = rate_text;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
