/*
 * Wraps a list of InviterLogBean records, each with three strings: type_text, created_at_text and
 * money. Every value is text, so money is neither parsed nor summed here, and the list is null
 * until its setter runs. InviterLog holds the same three fields as a separate top-level class, and
 * the two types are not interchangeable, so moving data between them means copying field by field.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class InviteLogList implements Serializable {
    private List<InviterLogBean> inviter_log;

    public List<InviterLogBean> getInviter_log() {
        return inviter_log;
    }

    public void setInviter_log(List<InviterLogBean> inviter_log) {
        this.inviter_log = inviter_log;
    }

    public static class InviterLogBean implements Serializable {
        private String type_text;
        private String created_at_text;
        private String money;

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

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }
}
