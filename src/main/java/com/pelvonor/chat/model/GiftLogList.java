/*
 * Holds two lists of the same row type, gift_log_list and send_gift_log_list. Each GiftLogListBean
 * row records a gift name, price, creation text, nicknames and avatars for both sides, a filename
 * and a Vip_data value. Accessors store and return references unchanged.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class GiftLogList implements Serializable {
    private List<GiftLogListBean> gift_log_list;
    /**
     * Both lists share GiftLogListBean, so a row carries no marker of which list it came from, and
     * callers must track that themselves.
     */
    private List<GiftLogListBean> send_gift_log_list;

    public List<GiftLogListBean> getGift_log_list() {
        return gift_log_list;
    }

    public void setGift_log_list(List<GiftLogListBean> gift_log_list) {
        this.gift_log_list = gift_log_list;
    }

    public List<GiftLogListBean> getSend_gift_log_list() {
        return send_gift_log_list;
    }

    public void setSend_gift_log_list(List<GiftLogListBean> send_gift_log_list) {
        this.send_gift_log_list = send_gift_log_list;
    }

    public static class GiftLogListBean implements Serializable {
        private String name;
        /**
         * price and created_at are Strings, unlike the int price of GiftList.GiftItem, so
         * totalling prices needs parsing, and a null or non-numeric value makes Integer.parseInt
         * throw.
         */
        private String price;
        private String created_at;
        private String user_nickname;
        private String to_nickname;
        private String filename;
        private String user_avatar;
        private String to_user_avatar;
        /**
         * Serializing a row also serializes this Vip_data value, which succeeds only if Vip_data
         * is Serializable; it stays null until setVip_data runs.
         */
        private Vip_data vip_data;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }

        public String getTo_nickname() {
            return to_nickname;
        }

        public void setTo_nickname(String to_nickname) {
            this.to_nickname = to_nickname;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getUser_avatar() {
            return user_avatar;
        }

        public void setUser_avatar(String user_avatar) {
            this.user_avatar = user_avatar;
        }

        public String getTo_user_avatar() {
            return to_user_avatar;
        }

        public void setTo_user_avatar(String to_user_avatar) {
            this.to_user_avatar = to_user_avatar;
        }

        public Vip_data getVip_data() {
            return vip_data;
        }

        public void setVip_data(Vip_data vip_data) {
            this.vip_data = vip_data;
        }
    }
}
