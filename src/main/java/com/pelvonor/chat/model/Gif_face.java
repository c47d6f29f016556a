/*
 * Holds a single filename string, stored and returned as given and null until set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Gif_face implements Serializable {
    private String filename;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
