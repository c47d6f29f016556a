/*
 * A serializable payment setup made of the int checked_id, an agree string, a list of ListBean
 * price rows and a list of vip strings. Each ListBean pairs a coin string and an rmb string with
 * an int money.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class PayConfig implements Serializable {
    /**
     * checked_id is an int that reads as 0 when never set.
     */
    private int checked_id;
    private String agree;
    private List<ListBean> list;
    private List<String> vip;

    public int getChecked_id() {
        return checked_id;
    }

    public void setChecked_id(int checked_id) {
        this.checked_id = checked_id;
    }

    public String getAgree() {
        return agree;
    }

    public void setAgree(String agree) {
        this.agree = agree;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public List<String> getVip() {
        return vip;
    }

    public void setVip(List<String> vip) {
        this.vip = vip;
    }

    public static class ListBean implements Serializable {
        private String coin;
        /**
         * money is an int here while coin and rmb are strings, so each row mixes numeric and text
         * forms. PayConfig is also the type of Noble's pay_config field, so changes here affect
         * that record too.
         */
        private int money;
        private String rmb;

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public String getRmb() {
            return rmb;
        }

        public void setRmb(String rmb) {
            this.rmb = rmb;
        }
    }
}
