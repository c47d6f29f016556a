/*
 * Mutable holder for one entry in a question list: id, title, state_text and created_at_text, all
 * Strings with plain getters and setters.
 */
package com.pelvonor.chat.modules.me.model;

public class ContactUsQuestion {

    private String id;
    private String title;
    private String state_text;
    /**
     * The creation time is a String, not a timestamp, so sorting by it compares text rather than
     * time.
     */
    private String created_at_text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getState_text() {
        return state_text;
    }

    public void setState_text(String state_text) {
        this.state_text = state_text;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }
}
