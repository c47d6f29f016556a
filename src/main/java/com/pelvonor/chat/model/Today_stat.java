/*
 * Carries one money figure as a String, null until set, so callers must parse it to get a number.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Today_stat implements Serializable {
    private String money;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
