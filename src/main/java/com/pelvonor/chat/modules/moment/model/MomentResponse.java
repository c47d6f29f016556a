/*
 * Holds the list of moments parsed from a response's info field.
 */
package com.pelvonor.chat.modules.moment.model;

import java.util.List;

public class MomentResponse {

    private List<Moment> info;

    public List<Moment> getInfo() {
        return info;
    }

    public void setInfo(List<Moment> moments) {
        this.info = moments;
    }
}
