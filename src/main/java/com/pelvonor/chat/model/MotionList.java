package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class MotionList implements Serializable {
    public static final String REQUEST_CODE = "motion_list";

    private List<MotionItem> motion_list;

    public List<MotionItem> getMotion_list() {
        return motion_list;
    }

    public void setMotion_list(List<MotionItem> motion_list) {
        this.motion_list = motion_list;
    }

    public static class MotionItem implements Serializable {
    }
}
