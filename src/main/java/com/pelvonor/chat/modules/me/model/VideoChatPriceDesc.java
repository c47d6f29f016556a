/*
 * Holds chat price data as strings: a nested range table, a total coin value and a notice text,
 * with no parsing or validation.
 */
package com.pelvonor.chat.modules.me.model;

import java.util.List;

public class VideoChatPriceDesc {
    /**
     * Each inner list is one row of strings. Nothing here fixes the row length, so readers should
     * check each row's size before indexing.
     */
    private List<List<String>> chat_price_range;
    private String total_coin_chat;
    private String chat_price_notice;

    public List<List<String>> getChat_price_range() {
        return chat_price_range;
    }

    public void setChat_price_range(List<List<String>> chat_price_range) {
        this.chat_price_range = chat_price_range;
    }

    public String getTotal_coin_chat() {
        return total_coin_chat;
    }

    public void setTotal_coin_chat(String total_coin_chat) {
        this.total_coin_chat = total_coin_chat;
    }

    public String getChat_price_notice() {
        return chat_price_notice;
    }

    public void setChat_price_notice(String chat_price_notice) {
        this.chat_price_notice = chat_price_notice;
    }
}
