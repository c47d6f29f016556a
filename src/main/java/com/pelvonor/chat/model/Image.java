/*
 * A serializable image reference made of a filename and a selected flag. The no-argument
 * constructor leaves filename null, and both constructors leave selected false until setSelected
 * is called.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Image implements Serializable {
    private String filename;
    private boolean selected;

    public Image() {
    }

    public Image(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
