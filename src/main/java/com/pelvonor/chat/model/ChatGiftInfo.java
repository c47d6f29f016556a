/*
 * Four strings describing a gift: id, picture filename, price and name. The price is text, so
 * arithmetic or sorting by price must parse it first; compared as strings, "100" sorts before
 * "20".
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class ChatGiftInfo implements Serializable {
    private String id;
    private String filename;
    private String price;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
