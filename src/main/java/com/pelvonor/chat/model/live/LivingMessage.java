/*
 * Holds a name, content and an int type; type is 0 and the strings are null until set, with no
 * other logic.
 */
package com.pelvonor.chat.model.live;

import java.io.Serializable;

public class LivingMessage implements Serializable {
    private String name;
    private String content;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
