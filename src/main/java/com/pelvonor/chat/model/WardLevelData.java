/*
 * Holds one level's data: level, name, coin_price, discount and percent, every one a String with a
 * getter and setter. No number is parsed or checked here, so callers must convert price, discount
 * and percent before any arithmetic. They must also handle null for any field that was never set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class WardLevelData implements Serializable {
    private String level;
    private String name;
    private String coin_price;
    private String discount;
    private String percent;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoin_price() {
        return coin_price;
    }

    public void setCoin_price(String coin_price) {
        this.coin_price = coin_price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
