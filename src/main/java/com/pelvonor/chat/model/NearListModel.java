/*
 * Holds a list of nearby-user records as plain public fields. NearBean instances compare and hash
 * by uid alone, so sets and list lookups treat two records with the same uid as one user even when
 * every other field differs.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class NearListModel {

    public List<NearBean> near;

    public static class NearBean {
        public String created_at_text;
        public String last_online_at;
        public String uid;
        public String nickname;
        public int gender;
        public String city;
        public String avatar;
        public int age;
        public String distance_text;
        public String last_online_at_text;
        public int is_online;
        public int wealth_level;
        public String live_level;
        public String in_room;
        public String in_room_text;
        public String sign;
        public String job;
        public String room_cover;
        public String room_cover_url;
        public String room_notice;
        public String room_enter_cover;
        public String roomid;
        public String online_count;
        public String live_play_url;
        public String money;

        /**
         * Equality checks only uid, so fields such as is_online or distance_text play no part.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NearBean) {
                return uid.equals(((NearBean) obj).uid);
            }
            return false;
        }

        /**
         * Agrees with equals by hashing only uid, and a null uid hashes to 0.
         */
        @Override
        public int hashCode() {
            return uid == null ? 0 : uid.hashCode();
        }
    }
}
