/*
 * Wraps a list of DefaultBroadcast entries under a data property with a plain getter and setter.
 * The list is null until set and is returned by reference, not copied.
 */
package com.pelvonor.chat.model.response;

import com.pelvonor.chat.model.live.DefaultBroadcast;

import java.util.List;

public class BroadcastListResponse {

    private List<DefaultBroadcast> data;

    public List<DefaultBroadcast> getData() {
        return data;
    }

    public void setData(List<DefaultBroadcast> data) {
        this.data = data;
    }


}
