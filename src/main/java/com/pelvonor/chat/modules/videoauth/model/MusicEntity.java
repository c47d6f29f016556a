/*
 * Plain holder of a music entry's name, cover and file strings, with a getter and setter for each
 * and no checks.
 */
package com.pelvonor.chat.modules.videoauth.model;

public class MusicEntity {

    private String name;
    private String cover;
    private String file;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
