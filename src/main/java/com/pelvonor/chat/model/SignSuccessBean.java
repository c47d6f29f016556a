/*
 * Carries msg, day_text and tips Strings plus a prize List of PrizeBean, so each prize arrives
 * with its own name, pic and number.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class SignSuccessBean implements Serializable {
    private String msg;
    private String day_text;
    private String tips;
    /**
     * The prize list is returned as stored; it is null until set, so iterating it unchecked can
     * throw NullPointerException.
     */
    private List<PrizeBean> prize;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDay_text() {
        return day_text;
    }

    public void setDay_text(String day_text) {
        this.day_text = day_text;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public List<PrizeBean> getPrize() {
        return prize;
    }

    public void setPrize(List<PrizeBean> prize) {
        this.prize = prize;
    }
}
