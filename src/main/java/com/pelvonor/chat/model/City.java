/*
 * Holds one name string with plain accessors; it is null until set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class City implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
