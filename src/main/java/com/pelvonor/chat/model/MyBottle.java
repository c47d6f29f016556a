/*
 * Wraps a list of DataBean records, each with a content string, an int id and a created_at string.
 * id reads as 0 when never set, and created_at is kept as text, so ordering by time means parsing
 * it; the list is null until setData runs.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class MyBottle implements Serializable {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private String content;
        private int id;
        private String created_at;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }
    }
}
