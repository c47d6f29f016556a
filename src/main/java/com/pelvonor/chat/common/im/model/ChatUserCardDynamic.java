/*
 * Serializable entry of a ChatUserCard's dynamics list: an id, a type string and an image string,
 * each with a plain getter and setter. They default to 0 and null.
 */
package com.pelvonor.chat.common.im.model;

import java.io.Serializable;

public class ChatUserCardDynamic implements Serializable {

    private int id;
    private String type;
    private String img;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
