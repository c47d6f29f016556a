/*
 * Mutable holder for one gift: a name, a picture string and a count, each with a getter and
 * setter. It implements Serializable, so it can be written with Java serialization.
 */
package com.pelvonor.chat.modules.gift.model;

import java.io.Serializable;

public class GiftEnty implements Serializable {

    private String gift_name;
    private String gift_pic;
    /**
     * A primitive int, so an unset count reads as 0, never null.
     */
    private int num;

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getGift_pic() {
        return gift_pic;
    }

    public void setGift_pic(String gift_pic) {
        this.gift_pic = gift_pic;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
