/*
 * Holds a list of ListBean entries, each a title paired with a link string. Both classes are plain
 * mutable holders with a getter and setter per field.
 */
package com.pelvonor.chat.modules.me.model;

import java.util.List;

public class WorkOrderData {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static nested, so entries can be created without an outer WorkOrderData.
     */
    public static class ListBean {

        private String title;
        private String link;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
