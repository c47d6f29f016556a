/*
 * Wraps a list of MotionItem entries, each with an id, a name and a cover string, and exposes the
 * fixed key "motion_list" as REQUEST_CODE, the same text as the list field's name.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class MotionList implements Serializable {
    /**
     * As a public static final String, this constant is inlined into the classes that use it, so
     * changing it requires those classes to be recompiled.
     */
    public static final String REQUEST_CODE = "motion_list";

    private List<MotionItem> motion_list;

    public List<MotionItem> getMotion_list() {
        return motion_list;
    }

    public void setMotion_list(List<MotionItem> motion_list) {
        this.motion_list = motion_list;
    }

    /**
     * One room motion (animated emoji): its id, name and icon.
     */
    public static class MotionItem implements Serializable {
        private String id;
        private String name;
        private String cover;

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

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }
    }
}
