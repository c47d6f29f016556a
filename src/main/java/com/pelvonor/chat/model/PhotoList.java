/*
 * Wraps a List of Photo; the getter hands back the stored list itself, so edits through it change
 * this object.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class PhotoList implements Serializable {
    private List<Photo> photo_list;

    public List<Photo> getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(List<Photo> photo_list) {
        this.photo_list = photo_list;
    }
}
