/*
 * Describes one task entry as nine String fields with plain accessors; no method here acts on any
 * value.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Task implements Serializable {
    private String id;
    private String text;
    private String pic;
    private String intro;
    private String prize_intro;
    /**
     * style is free text; the class accepts any value, including null or empty, without
     * validation.
     */
    private String style;
    /**
     * action and link are separate Strings; nothing here requires link when action is set, so
     * either may be null alone.
     */
    private String action;
    private String link;
    /**
     * is_finish is a String, not a boolean, so a check must compare text and treat null as its own
     * case.
     */
    private String is_finish;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPrize_intro() {
        return prize_intro;
    }

    public void setPrize_intro(String prize_intro) {
        this.prize_intro = prize_intro;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIs_finish() {
        return is_finish;
    }

    public void setIs_finish(String is_finish) {
        this.is_finish = is_finish;
    }
}
