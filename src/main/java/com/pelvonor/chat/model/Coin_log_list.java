/*
 * Holds coin log entries. Each CoinLogBean has type text, timestamps, two int amounts, two string
 * balances and a CustomTextBean. CustomTextBean pairs a text with a list of CustomBean, each a
 * title plus Params holding an id. CustomBean and Params are nested in Coin_log_list itself rather
 * than in CoinLogBean, so other code refers to them as Coin_log_list.CustomBean and
 * Coin_log_list.Params.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class Coin_log_list implements Serializable {
    private List<CoinLogBean> coin_log_list;

    public List<CoinLogBean> getCoin_log_list() {
        return coin_log_list;
    }

    public void setCoin_log_list(List<CoinLogBean> coin_log_list) {
        this.coin_log_list = coin_log_list;
    }

    public static class CoinLogBean implements Serializable {
        private String type_text;
        private String created_at;
        private CustomTextBean custom_text;
        /**
         * int, so an unset value reads as 0 and values beyond 2147483647 in either direction
         * cannot be held.
         */
        private int coins;
        private int money;
        /**
         * Unlike coins and money this is a string, so compare it with coins only after parsing it.
         */
        private String has_coins;
        private String has_money;
        /**
         * Separate from created_at; both are text, and nothing keeps the two consistent.
         */
        private String date;

        public String getType_text() {
            return type_text;
        }

        public void setType_text(String type_text) {
            this.type_text = type_text;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public CustomTextBean getCustom_text() {
            return custom_text;
        }

        public void setCustom_text(CustomTextBean custom_text) {
            this.custom_text = custom_text;
        }

        public int getCoins() {
            return coins;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public String getHas_coins() {
            return has_coins;
        }

        public void setHas_coins(String has_coins) {
            this.has_coins = has_coins;
        }

        public String getHas_money() {
            return has_money;
        }

        public void setHas_money(String has_money) {
            this.has_money = has_money;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        /**
         * Static nested inside CoinLogBean; custom is null until set, so check it before
         * iterating.
         */
        public static class CustomTextBean implements Serializable {
            private String text;
            private List<CustomBean> custom;

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public List<CustomBean> getCustom() {
                return custom;
            }

            public void setCustom(List<CustomBean> custom) {
                this.custom = custom;
            }
        }
    }

    /**
     * Declared at the top level of Coin_log_list rather than inside CustomTextBean, although
     * CustomTextBean.custom is its only use in this file.
     */
    public static class CustomBean implements Serializable {
        private String title;
        private Params params;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Params getParams() {
            return params;
        }

        public void setParams(Params params) {
            this.params = params;
        }
    }

    /**
     * A single id string, null until set.
     */
    public static class Params implements Serializable {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
