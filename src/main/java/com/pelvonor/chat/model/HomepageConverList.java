/*
 * Wraps one list of Image entries; the getter returns the stored reference itself, so changes a
 * caller makes to that list show through this object.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class HomepageConverList implements Serializable {
    private List<Image> default_background_list;

    public List<Image> getDefault_background_list() {
        return default_background_list;
    }

    public void setDefault_background_list(List<Image> default_background_list) {
        this.default_background_list = default_background_list;
    }
}
