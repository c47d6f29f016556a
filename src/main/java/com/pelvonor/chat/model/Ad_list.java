/*
 * Wraps a list of ad entries. Each entry is an AdListBean whose CustomBean carries an action
 * string and a ParamsBean of link, title and id; the whole tree is plain data with accessors and
 * no logic. Every level implements Serializable, so the object graph can go through Java
 * serialization as long as each list element is serializable too. Fields left unset stay null, or
 * 0 for the int fields, so readers must check before use.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class Ad_list implements Serializable {
    /**
     * Null until set, so a caller iterating it must guard against null as well as an empty list.
     */
    private List<AdListBean> ad_list;

    public List<AdListBean> getAd_list() {
        return ad_list;
    }

    public void setAd_list(List<AdListBean> ad_list) {
        this.ad_list = ad_list;
    }

    /**
     * Static nested, so it can be created without an Ad_list instance, which reflection-based
     * mappers and Java deserialization need.
     */
    public static class AdListBean implements Serializable {
        private CustomBean custom;
        private String id;
        private String code;
        private String content;
        private String desc;
        /**
         * Plain int with no range checks; when unset it reads as 0, which a caller cannot tell
         * apart from an explicit 0.
         */
        private int color;
        /**
         * Stored as a bare int; the code defines no set of allowed values, so any meaning is left
         * to the caller.
         */
        private int layout_type;

        public CustomBean getCustom() {
            return custom;
        }

        public void setCustom(CustomBean custom) {
            this.custom = custom;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getLayout_type() {
            return layout_type;
        }

        public void setLayout_type(int layout_type) {
            this.layout_type = layout_type;
        }

        /**
         * Optional per-entry payload: getCustom returns null when it is absent, and its params may
         * in turn be null.
         */
        public static class CustomBean implements Serializable {
            private String action;
            private ParamsBean params;

            public String getAction() {
                return action;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public ParamsBean getParams() {
                return params;
            }

            public void setParams(ParamsBean params) {
                this.params = params;
            }

            /**
             * Three text values with no validation: link is not checked to be well formed, and
             * this id is a string separate from the outer AdListBean id.
             */
            public static class ParamsBean implements Serializable {
                private String link;
                private String title;
                private String id;

                public String getLink() {
                    return link;
                }

                public void setLink(String link) {
                    this.link = link;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }
            }
        }
    }
}
