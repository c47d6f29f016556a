/*
 * Holds a coin count and one announcement with content, title, type and type_id, all as Strings.
 * The nested AnnBean is static and Serializable, so the whole object can be serialized once ann is
 * set. getAnn returns the held object, which is null until setAnn runs.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Video_chat_ann implements Serializable {
    private String coins;
    private AnnBean ann;

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public AnnBean getAnn() {
        return ann;
    }

    public void setAnn(AnnBean ann) {
        this.ann = ann;
    }

    public static class AnnBean implements Serializable {
        private String content;
        /**
         * type and type_id are both text, so matching them means comparing strings, not numbers.
         */
        private String type;
        private String title;
        private String type_id;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType_id() {
            return type_id;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }
    }
}
