/*
 * Holds the result of a gift wall request: a status string and the list of gift entries, each read
 * and set through plain accessors.
 */
package com.pelvonor.chat.modules.gift.model;

import java.util.List;

public class GiftWallRepsonse {

    private String status;
    private List<GiftEnty> gift_wall;

    public List<GiftEnty> getGift_wall() {
        return gift_wall;
    }

    public void setGift_wall(List<GiftEnty> gift_wall) {
        this.gift_wall = gift_wall;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
