/*
 * Holds the nested GiftItem type, a mutable bean of three strings (filename, name and price) read
 * and written only through its getters and setters. The outer class itself keeps no state.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class GiftSendList implements Serializable {
    public static class GiftItem implements Serializable {
        private String filename;
        private String name;
        /**
         * Price is kept as text, so any arithmetic on it needs parsing by the caller.
         */
        private String price;

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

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
    }
}
