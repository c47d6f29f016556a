/*
 * Three colour values for a gift bag's view (title, background and button), held as strings with
 * no format check.
 */
package com.pelvonor.chat.modules.newuser.model;

public class GiftBagViewAttrs {

    /**
     * Null until set, so a reader needs its own fallback colour.
     */
    private String title_color;
    private String bg_color;
    private String button_color;

    public String getTitle_color() {
        return title_color;
    }

    public void setTitle_color(String title_color) {
        this.title_color = title_color;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getButton_color() {
        return button_color;
    }

    public void setButton_color(String button_color) {
        this.button_color = button_color;
    }
}
