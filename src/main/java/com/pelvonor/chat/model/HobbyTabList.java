/*
 * Holds a list of UserTag. Because tag_list is public, code may skip the accessors and read or
 * replace it directly.
 */
package com.pelvonor.chat.model;

import com.pelvonor.chat.modules.userinfo.model.UserTag;

import java.util.List;

public class HobbyTabList {
    public List<UserTag> tag_list;

    public List<UserTag> getTag_list() {
        return tag_list;
    }

    public void setTag_list(List<UserTag> tag_list) {
        this.tag_list = tag_list;
    }
}
