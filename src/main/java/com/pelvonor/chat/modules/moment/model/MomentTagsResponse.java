/*
 * Holds the tag list that fastjson fills from the response's tag field.
 */
package com.pelvonor.chat.modules.moment.model;

import java.util.List;

public class MomentTagsResponse {

    private List<MomentTag> tag;

    public List<MomentTag> getTag() {
        return tag;
    }

    public void setTag(List<MomentTag> tags) {
        this.tag = tags;
    }
}
