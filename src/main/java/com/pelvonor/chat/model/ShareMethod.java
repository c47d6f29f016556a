/*
 * Holds a title, a body and a List of nested Head entries, each Head carrying its own title and
 * desc Strings.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class ShareMethod implements Serializable {
    private String title;
    private String body;
    private List<Head> head;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public List<Head> getHead() {
        return head;
    }

    public void setHead(List<Head> head) {
        this.head = head;
    }

    /**
     * Head has a title field of its own, separate from the outer title, so code reading both must
     * say which one it means; Head is static and needs no outer instance.
     */
    public static class Head implements Serializable {
        private String title;
        private String desc;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
