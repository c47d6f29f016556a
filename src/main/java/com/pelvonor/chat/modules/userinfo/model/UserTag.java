package com.pelvonor.chat.modules.userinfo.model;

import java.io.Serializable;

/**
 * One interest tag; is_select is 1 when the user has chosen it. Two tags are the same tag when
 * their ids match.
 */
public class UserTag implements Serializable {

    private String id;
    private String name;
    private int is_select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIs_select() {
        return is_select;
    }

    public void setIs_select(int is_select) {
        this.is_select = is_select;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserTag)) {
            return false;
        }
        String otherId = ((UserTag) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
