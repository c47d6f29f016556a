/*
 * Holds one item with id, status, length and two file names, every one a String. Numeric-looking
 * values such as length must be parsed before use, and all fields are null until set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class VideoPhotoItem implements Serializable {
    private String id;
    private String status;
    private String length;
    private String filename;
    /**
     * cover_filename is separate from filename, so an item can have a file but no cover, leaving
     * this null.
     */
    private String cover_filename;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getCover_filename() {
        return cover_filename;
    }

    public void setCover_filename(String cover_filename) {
        this.cover_filename = cover_filename;
    }
}
