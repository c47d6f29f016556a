/*
 * Holds a list of announcements, each an AnnsBean of text fields with plain accessors and no
 * logic. All values, including the is_new flag and both timestamps, are kept as strings, so any
 * comparison or date handling has to parse them first.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class Announcement implements Serializable {
    private List<AnnsBean> anns;

    public List<AnnsBean> getAnns() {
        return anns;
    }

    public void setAnns(List<AnnsBean> anns) {
        this.anns = anns;
    }

    /**
     * Static nested, so it can be built without an Announcement instance.
     */
    public static class AnnsBean implements Serializable {
        /**
         * A string, not a boolean. The code fixes no format, so a check for "new" must compare
         * against whatever text was stored, and null is possible.
         */
        private String is_new;
        private String title;
        private String created_at;
        private String updated_at;
        private String type;
        private String content;
        /**
         * Kept beside type as a separate string; nothing here ties the two together.
         */
        private String type_id;

        public String getIs_new() {
            return is_new;
        }

        public void setIs_new(String is_new) {
            this.is_new = is_new;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getType_id() {
            return type_id;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }
    }
}
