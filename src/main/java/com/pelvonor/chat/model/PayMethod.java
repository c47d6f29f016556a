/*
 * Holds one serializable String, client, read and written through a plain getter and setter.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class PayMethod implements Serializable {
    private String client;

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }
}
