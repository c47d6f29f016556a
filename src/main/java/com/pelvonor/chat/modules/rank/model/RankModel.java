/*
 * Holds a ranking: the ranked users in list, the viewer's own entry in myself, a countdown, an
 * intro text and a click_link, all stored and returned as set.
 */
package com.pelvonor.chat.modules.rank.model;

import java.util.List;

public class RankModel {

    private List<RankUser> list;
    /**
     * A separate RankUser rather than an index into list, so it can be set or null independently
     * of the list.
     */
    private RankUser myself;
    private long countdown;
    private String intro;
    private String click_link;

    public List<RankUser> getList() {
        return list;
    }

    public void setList(List<RankUser> list) {
        this.list = list;
    }

    public RankUser getMyself() {
        return myself;
    }

    public void setMyself(RankUser myself) {
        this.myself = myself;
    }

    public long getCountdown() {
        return countdown;
    }

    public void setCountdown(long countdown) {
        this.countdown = countdown;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getClick_link() {
        return click_link;
    }

    public void setClick_link(String click_link) {
        this.click_link = click_link;
    }
}
