/*
 * Plain holder for one payment option: four string fields (rmb, coin, pay_text, coin_text), each
 * with a getter and a setter and no checks, so every field reads null until it is set.
 */
package com.pelvonor.chat.modules.noble;

public class GoodPayItem {
    private String rmb;
    private String coin;
    private String pay_text;
    private String coin_text;

    public String getRmb() {
        return rmb;
    }

    public void setRmb(String rmb) {
        this.rmb = rmb;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getPay_text() {
        return pay_text;
    }

    public void setPay_text(String pay_text) {
        this.pay_text = pay_text;
    }

    public String getCoin_text() {
        return coin_text;
    }

    public void setCoin_text(String coin_text) {
        this.coin_text = coin_text;
    }
}
