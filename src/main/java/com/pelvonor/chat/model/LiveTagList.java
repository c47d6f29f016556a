/*
 * A public list of LiveTagListBean entries; each entry exposes name both as a public field and
 * through getName, and has no setter.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class LiveTagList implements Serializable {
    public List<LiveTagListBean> live_tag_list;

    public static class LiveTagListBean implements Serializable {
        public String name;

        public String getName() {
            return name;
        }
    }
}
