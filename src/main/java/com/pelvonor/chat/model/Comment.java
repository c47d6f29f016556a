/*
 * One comment record: id, content, a display time string, and two User references for the author
 * and a target user. Both User fields are null until set. created_at_text is ready-made text
 * rather than a parsed date, so it cannot be compared as a time without parsing.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Comment implements Serializable {
    private String id;
    private User created_by_user;
    private String created_at_text;
    private User to_user;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getCreated_by_user() {
        return created_by_user;
    }

    public void setCreated_by_user(User created_by_user) {
        this.created_by_user = created_by_user;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }

    public User getTo_user() {
        return to_user;
    }

    public void setTo_user(User to_user) {
        this.to_user = to_user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
