/*
 * Wraps one row of the live list with the view type a RecyclerView needs to choose its layout.
 * Each static factory stores the ordinal of a ViewType constant from
 * IndexLiveList3RecycledViewPoolPreloadHelper and attaches the matching payload: banners, a live
 * bean or a country list. Speed-dating and rank rows get no payload from their factories. The
 * speed-dating cover, title and description are filled through setters instead.
 */
package com.pelvonor.chat.modules.index.model;

import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.Country_list;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper;

import java.util.List;

public class IndexLiveListItem {

    /**
     * Stores an enum ordinal, so reordering the ViewType constants changes the value each factory
     * stores for the same kind of row.
     */
    private int viewType;
    private List<Ad_list.AdListBean> adList;
    /**
     * These three speed-dating fields are not set by any factory, only by their setters.
     */
    private String speed_dating_room_cover;
    private String speed_dating_title;
    private String speed_dating_desc;
    private List<Country_list.CountryItem> countryList;
    private LiveList2Model.LiveList2Bean liveListBean;


    public static IndexLiveListItem newBannerItem(List<Ad_list.AdListBean> banners) {
        IndexLiveListItem item = new IndexLiveListItem();
        item.setViewType(IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_BANNER.ordinal());
        item.setAdList(banners);
        return item;
    }

    /**
     * The returned row has every payload field null until the speed-dating setters are called.
     */
    public static IndexLiveListItem newSpeedDatingItem() {
        IndexLiveListItem item = new IndexLiveListItem();
        item.setViewType(IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_SPEED_DATING.ordinal());
        return item;
    }

    /**
     * Only this factory sets liveListBean, so getLiveListBean on any other kind of row gives null
     * unless a setter was used.
     */
    public static IndexLiveListItem newLiveItem(LiveList2Model.LiveList2Bean liveItem) {
        IndexLiveListItem item = new IndexLiveListItem();
        item.setViewType(IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_ITEM.ordinal());
        item.setLiveListBean(liveItem);
        return item;
    }

    public static IndexLiveListItem newCountryList(List<Country_list.CountryItem> country_list) {
        IndexLiveListItem item = new IndexLiveListItem();
        item.setViewType(IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_COUNTRY.ordinal());
        item.setCountryList(country_list);
        return item;
    }

    /**
     * A marker row with only its view type set, since no rank data is attached here.
     */
    public static IndexLiveListItem newRankItem() {
        IndexLiveListItem item = new IndexLiveListItem();
        item.setViewType(IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_RANK.ordinal());
        return item;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Accepts any int, so a value outside the ViewType ordinals can be stored here without a
     * check.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public List<Ad_list.AdListBean> getAdList() {
        return adList;
    }

    public void setAdList(List<Ad_list.AdListBean> adList) {
        this.adList = adList;
    }

    public String getSpeed_dating_room_cover() {
        return speed_dating_room_cover;
    }

    public void setSpeed_dating_room_cover(String speed_dating_room_cover) {
        this.speed_dating_room_cover = speed_dating_room_cover;
    }

    public String getSpeed_dating_title() {
        return speed_dating_title;
    }

    public void setSpeed_dating_title(String speed_dating_title) {
        this.speed_dating_title = speed_dating_title;
    }

    public String getSpeed_dating_desc() {
        return speed_dating_desc;
    }

    public void setSpeed_dating_desc(String speed_dating_desc) {
        this.speed_dating_desc = speed_dating_desc;
    }

    public LiveList2Model.LiveList2Bean getLiveListBean() {
        return liveListBean;
    }

    public void setLiveListBean(LiveList2Model.LiveList2Bean liveListBean) {
        this.liveListBean = liveListBean;
    }

    public void setCountryList(List<Country_list.CountryItem> list) {
        countryList = list;
    }

    public List<Country_list.CountryItem> getCountryList() {
        return countryList;
    }
}
