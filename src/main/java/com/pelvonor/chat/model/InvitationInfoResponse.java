/*
 * Envelope holding a single InvitationData in data; getData returns null until it is set.
 */
package com.pelvonor.chat.model;

public class InvitationInfoResponse {


    private InvitationData data;

    public InvitationData getData() {
        return data;
    }

    public void setData(InvitationData data) {
        this.data = data;
    }
}
