/*
 * Four string fields with plain getters and setters and no validation, so card_id or bank_id may
 * be null, empty or in any format. Because every field is a String, the whole object can go
 * through Java serialization.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Auth implements Serializable {
    private String card_name;
    private String card_id;
    private String bank_id;
    private String auth_type_id;

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getBank_id() {
        return bank_id;
    }

    public void setBank_id(String bank_id) {
        this.bank_id = bank_id;
    }

    public String getAuth_type_id() {
        return auth_type_id;
    }

    public void setAuth_type_id(String auth_type_id) {
        this.auth_type_id = auth_type_id;
    }
}
