/*
 * Model with a favorite count, a list of FavListBean and a live_list2 list that reuses
 * LiveList2Model.LiveList2Bean. All data sits in public fields with no accessors.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class IndexFavListModel {

    public int fav_count;
    public List<FavListBean> fav_list;
    public List<LiveList2Model.LiveList2Bean> live_list2;

    /**
     * Serializable, and every field is a String or an int, so the whole bean can go through Java
     * serialization.
     */
    public static class FavListBean implements Serializable {

        public String uid;
        public String id;
        public String sign;
        public String nickname;
        public String avatar;
        public int age;
        public int real_person_state;
        public int gender;
        public String money;
        public int is_online;
        public int is_fav;
        public String room_cover;
        public String roomid;
        public String room_notice;
        public String city;
        public String online_count;
        public int is_in_live;
        public String live_play_url;
        public String viewed_at;
        public String last_online_at;
        public String last_online_at_text;
        public String room_enter_cover;
        public int wealth_level;
        public String noble_level;
        public String live_level;
        public String country_flag;
        public String room_cover_url;
        public String in_room_text;
        public String in_room;

        /**
         * Two beans are equal when their uid strings match, whatever their other fields hold, so
         * list contains or remove calls find an entry by uid. This bean's uid must be non-null; a
         * null uid on the argument just gives false.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FavListBean) {
                FavListBean favListBean = (FavListBean) obj;
                return uid.equals(favListBean.uid);
            } else {
                return false;
            }
        }

        /**
         * Uses uid alone, matching equals; a null uid hashes to 0.
         */
        @Override
        public int hashCode() {
            return uid == null ? 0 : uid.hashCode();
        }
    }
}
