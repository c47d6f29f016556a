/*
 * Invitation payload holding an inviter code, a share link, share text, a ShareMethod and a list
 * of Poster. It has accessors only and no checks, so each field is null until set.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class InvitationData {
    private String inviter_code;
    private String share_link;
    private String share_text;
    private ShareMethod methods;

    /**
     * The getter hands back this same list object, so changes made through it show up here.
     */
    private List<Poster> posters;

    public String getInviter_code() {
        return inviter_code;
    }

    public void setInviter_code(String inviter_code) {
        this.inviter_code = inviter_code;
    }

    public String getShare_link() {
        return share_link;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }

    public ShareMethod getMethods() {
        return methods;
    }

    public void setMethods(ShareMethod methods) {
        this.methods = methods;
    }

    public List<Poster> getPosters() {
        return posters;
    }

    public void setPosters(List<Poster> posters) {
        this.posters = posters;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }
}
