/*
 * Holds name, color and category as Strings; color is plain text, so nothing here checks its
 * format, and each field is null until set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Tag implements Serializable {
    private String name;
    private String color;
    private String category;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
