/*
 * Pairs a title with a link String, each null until set, with no checks on the link.
 */
package com.pelvonor.chat.modules.apprentice.model;

public class VipWelfareLink {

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
