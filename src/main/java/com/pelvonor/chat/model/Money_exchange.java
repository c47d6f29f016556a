/*
 * Holds one MoneyExchangeDataBean, which pairs a ratio string with a list of ListBean rows, each
 * made of a money string and a coin string. Every value is text and the ratio is not applied to
 * any row here, so a caller converting money to coin must parse both values itself.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class Money_exchange implements Serializable {
    private MoneyExchangeDataBean money_exchange_data;

    public MoneyExchangeDataBean getMoney_exchange_data() {
        return money_exchange_data;
    }

    public void setMoney_exchange_data(MoneyExchangeDataBean money_exchange_data) {
        this.money_exchange_data = money_exchange_data;
    }

    public static class MoneyExchangeDataBean implements Serializable {
        private String ratio;
        private List<ListBean> list;

        public String getRatio() {
            return ratio;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Each row's money and coin are set independently, and nothing here ties coin to money
         * multiplied by the ratio.
         */
        public static class ListBean implements Serializable {
            private String money;
            private String coin;

            public String getMoney() {
                return money;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public String getCoin() {
                return coin;
            }

            public void setCoin(String coin) {
                this.coin = coin;
            }
        }
    }
}
