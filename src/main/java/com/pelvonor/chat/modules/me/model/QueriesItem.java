/*
 * Mutable holder for a single title string.
 */
package com.pelvonor.chat.modules.me.model;

public class QueriesItem {

    String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
