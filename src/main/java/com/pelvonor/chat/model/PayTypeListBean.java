/*
 * Carries two serializable Strings, client and code, each stored and returned as given by its
 * setter and getter, with null until set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class PayTypeListBean implements Serializable {
    private String client;
    private String code;

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
