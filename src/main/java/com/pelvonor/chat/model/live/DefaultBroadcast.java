/*
 * Holds one broadcast line: id, content and the is_click and is_recommend values, all as Strings.
 * The two flags are therefore compared as text, not as booleans, and every field is null until
 * set.
 */
package com.pelvonor.chat.model.live;

import java.io.Serializable;

public class DefaultBroadcast implements Serializable {
    /**
     * id is a String, so two ids must be compared with equals, not ==.
     */
    private String id;
    private String content;
    private String is_click;
    private String is_recommend;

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

    public String getIs_click() {
        return is_click;
    }

    public void setIs_click(String is_click) {
        this.is_click = is_click;
    }

    public String getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(String is_recommend) {
        this.is_recommend = is_recommend;
    }
}
