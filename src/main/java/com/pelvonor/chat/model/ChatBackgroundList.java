/*
 * Wraps one list of Image entries. The list is null until set, and the object serializes as a
 * whole only if Image is serializable too.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class ChatBackgroundList implements Serializable {
    private List<Image> default_chat_background_list;

    public List<Image> getDefault_chat_background_list() {
        return default_chat_background_list;
    }

    public void setDefault_chat_background_list(List<Image> default_chat_background_list) {
        this.default_chat_background_list = default_chat_background_list;
    }
}
