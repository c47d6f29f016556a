/*
 * Holds two NearbyModel lists, near and dating_list, behind plain getters and setters; each setter
 * stores the given list reference, and both fields stay null until set.
 */
package com.pelvonor.chat.modules.near.model;

import java.util.List;

public class NearbyListResponse {

    private List<NearbyModel> near;
    private List<NearbyModel> dating_list;

    public List<NearbyModel> getNear() {
        return near;
    }

    public void setNear(List<NearbyModel> nearby) {
        this.near = nearby;
    }

    public List<NearbyModel> getDating_list() {
        return dating_list;
    }

    public void setDating_list(List<NearbyModel> dating_list) {
        this.dating_list = dating_list;
    }
}
