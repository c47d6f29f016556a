/*
 * Holds two lists of text items, me_greet_list and system_greet_list, where each item has an id, a
 * content and a status, all kept as strings. The class stores and returns the lists as given, with
 * no copying or checks.
 */
package com.pelvonor.chat.modules.new_user.model;

import java.util.List;

public class MassCopyModel {

    private List<MassCopyItem> me_greet_list;
    private List<MassCopyItem> system_greet_list;

    public List<MassCopyItem> getMe_greet_list() {
        return me_greet_list;
    }

    public void setMe_greet_list(List<MassCopyItem> me_greet_list) {
        this.me_greet_list = me_greet_list;
    }

    public List<MassCopyItem> getSystem_greet_list() {
        return system_greet_list;
    }

    public void setSystem_greet_list(List<MassCopyItem> system_greet_list) {
        this.system_greet_list = system_greet_list;
    }

    public static class MassCopyItem {

        private String id;
        private String content;
        /**
         * Kept as a String, so any numeric or flag meaning is left to the reader to parse. It is
         * null until set.
         */
        private String status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
