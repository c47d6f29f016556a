/*
 * Holds one row of the dating list: a type code from DatingItemType plus whatever payload that
 * type uses. The static factories set the type and its payload together, so a banner row carries
 * an ad list and a user row carries a user. The portrait and online-count fields are plain data,
 * independent of the type, with the count starting as the string "0" rather than null.
 */
package com.pelvonor.chat.modules.index.model;

import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.SimpleUserInfo;

import java.util.List;

public class IndexDatingListItem {
    private String girl_portrait;
    private String man_portrait;
    /**
     * Kept as a string and defaults to "0", so a reader that never receives a count still gets a
     * printable value.
     */
    private String online_count = "0";


    private int type;

    private SimpleUserInfo user;

    private List<Ad_list.AdListBean> adList;


    public IndexDatingListItem() {

    }

    /**
     * The annotation only checks the argument at source level, and any int is accepted at runtime.
     */
    public IndexDatingListItem(@DatingItemType int type) {
        this.type = type;
    }

    public static IndexDatingListItem newBannerItem(List<Ad_list.AdListBean> banners) {
        IndexDatingListItem item = new IndexDatingListItem(DatingItemType.TYPE_BANNER);
        item.setAdList(banners);
        return item;
    }

    /**
     * Leaves both user and adList null, so this row is identified by its type alone.
     */
    public static IndexDatingListItem newEmptyDatingInfoItem() {
        return new IndexDatingListItem(DatingItemType.TYPE_DATING_INFO);
    }

    public static IndexDatingListItem newUserItem(SimpleUserInfo user) {
        IndexDatingListItem item = new IndexDatingListItem(DatingItemType.TYPE_USER);
        item.setUser(user);
        return item;
    }

    public int getType() {
        return type;
    }

    /**
     * Takes an unannotated int, so it bypasses the DatingItemType check the constructor has.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getGirl_portrait() {
        return girl_portrait;
    }

    public void setGirl_portrait(String girl_portrait) {
        this.girl_portrait = girl_portrait;
    }

    public String getMan_portrait() {
        return man_portrait;
    }

    public void setMan_portrait(String man_portrait) {
        this.man_portrait = man_portrait;
    }

    public String getOnline_count() {
        return online_count;
    }

    public void setOnline_count(String online_count) {
        this.online_count = online_count;
    }

    public SimpleUserInfo getUser() {
        return user;
    }

    public void setUser(SimpleUserInfo user) {
        this.user = user;
    }

    public List<Ad_list.AdListBean> getAdList() {
        return adList;
    }

    public void setAdList(List<Ad_list.AdListBean> adList) {
        this.adList = adList;
    }
}
