/*
 * Describes one icon entry with icon, title and url Strings plus a nested CustomBean holding a
 * single action String.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class RoomIcon implements Serializable {
    private String icon;
    private String title;
    private String url;
    /**
     * custom is a separate object, so calling getCustom().getAction() throws NullPointerException
     * when custom was never set.
     */
    private CustomBean custom;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public CustomBean getCustom() {
        return custom;
    }

    public void setCustom(CustomBean custom) {
        this.custom = custom;
    }

    /**
     * CustomBean is static, so it can be created without a RoomIcon instance.
     */
    public static class CustomBean implements Serializable {
        private String action;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }
    }
}
