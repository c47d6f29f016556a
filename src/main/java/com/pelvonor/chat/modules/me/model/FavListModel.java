/*
 * Holds a list of FavListBean entries. Each is a serializable record of one user's uid, nickname,
 * avatar and two level values, with public fields and snake_case setters.
 */
package com.pelvonor.chat.modules.me.model;

import java.io.Serializable;
import java.util.List;

public class FavListModel {

    public static class FavListBean implements Serializable {

        public String uid;
        public String nickname;
        public String avatar;
        public String live_level;
        public int wealth_level;

        public FavListBean() {
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setLive_level(String live_level) {
            this.live_level = live_level;
        }

        public void setWealth_level(int wealth_level) {
            this.wealth_level = wealth_level;
        }

        /**
         * Two beans are equal when their uid strings match, whatever their other fields hold, so
         * lists and sets treat entries with the same uid as duplicates. hashCode below uses only
         * uid to stay consistent with this.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FavListBean) {
                return uid.equals(((FavListBean) obj).uid);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return uid == null ? 0 : uid.hashCode();
        }
    }

    public List<FavListBean> fav_list;
}
