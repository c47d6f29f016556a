/*
 * Holds two lists of the same item type, info and greet_setting, where each item is a record of
 * text and file fields plus an id, a setting id, a type, a status and a length. The outer class
 * only stores and returns the lists. It makes no copies and checks nothing, so a list is null
 * until its setter runs, and the list handed in is the one later returned.
 */
package com.pelvonor.chat.modules.new_user.model;

import java.io.Serializable;
import java.util.List;

public class AccostInfoModel {

    /**
     * Null until setInfo runs, and getInfo gives no fallback to an empty list, so readers must
     * handle null.
     */
    private List<AccostItem> info;
    private List<AccostItem> greet_setting;

    public List<AccostItem> getInfo() {
        return info;
    }

    public void setInfo(List<AccostItem> info) {
        this.info = info;
    }

    public List<AccostItem> getGreet_setting() {
        return greet_setting;
    }

    public void setGreet_setting(List<AccostItem> greet_setting) {
        this.greet_setting = greet_setting;
    }

    /**
     * Unlike the outer class, this implements Serializable, so an item on its own can pass through
     * Java serialization. Every field is a String, int or long, and these serialize as they are.
     */
    public static class AccostItem implements Serializable {

        private String id;
        private int setting_id;
        private String type;
        private int status;
        private String content;
        private String filename;
        private String cover_filename;
        private long length;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getSetting_id() {
            return setting_id;
        }

        public void setSetting_id(int setting_id) {
            this.setting_id = setting_id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getCover_filename() {
            return cover_filename;
        }

        public void setCover_filename(String cover_filename) {
            this.cover_filename = cover_filename;
        }

        public long getLength() {
            return length;
        }

        public void setLength(long length) {
            this.length = length;
        }
    }
}
