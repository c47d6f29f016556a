/*
 * A standalone record of three strings, money, type_text and created_at_text, with the same fields
 * as InviteLogList.InviterLogBean but declared as its own type, so converting between the two
 * means copying each field.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class InviterLog implements Serializable {
    private String money;
    private String type_text;
    private String created_at_text;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getType_text() {
        return type_text;
    }

    public void setType_text(String type_text) {
        this.type_text = type_text;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }
}
