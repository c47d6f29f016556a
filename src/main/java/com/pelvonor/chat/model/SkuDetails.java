/*
 * Holds price, coins and intro as Strings, so any arithmetic on price or coins needs parsing that
 * copes with null or non-numeric text.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class SkuDetails implements Serializable {
    private String price;
    private String coins;
    private String intro;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
