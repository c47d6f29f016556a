/*
 * List-level model that carries a status string, a tag title and icon, and live_list2, a list of
 * LiveList2Bean entries. The nested bean is the per-entry record and is also reused by
 * IndexFavListModel. The outer fields are public and also have accessors, so direct field access
 * and the getters read the same storage. Beans compare and hash by uid only, so collections treat
 * two entries with the same uid as one entry.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class LiveList2Model {

    public String status;
    public String tags_title;
    public String tags_icon;
    /**
     * The getter returns this exact list, so a caller that edits it edits the model; it is null
     * until set.
     */
    public List<LiveList2Bean> live_list2;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTags_title() {
        return tags_title;
    }

    public void setTags_title(String tags_title) {
        this.tags_title = tags_title;
    }

    public String getTags_icon() {
        return tags_icon;
    }

    public void setTags_icon(String tags_icon) {
        this.tags_icon = tags_icon;
    }

    public List<LiveList2Bean> getLive_list2() {
        return live_list2;
    }

    public void setLive_list2(List<LiveList2Bean> live_list2) {
        this.live_list2 = live_list2;
    }

    /**
     * Static nested, so IndexFavListModel can declare lists of it without an outer LiveList2Model
     * instance. Most fields are public and also have accessors. videoPlayStatus, live_flv_url and
     * talk_user are private and reachable only through their getters and setters. Unlike
     * FavListBean, gender here is a String, so values cannot move between the two beans without
     * conversion.
     */
    public static class LiveList2Bean {

        public String uid;
        public String id;
        public String sign;
        public String nickname;
        public String avatar;
        public String gender;
        public String city;
        public String country_code;
        public String room_cover;
        public String room_enter_cover;
        public String room_notice;
        public String live_level;
        /**
         * online_count, live_count and view_count are strings, so ordering entries by them needs
         * parsing; plain string comparison puts "10" before "9".
         */
        public String online_count;
        public String live_count;
        public String view_count;
        /**
         * is_pk, chosen and hostRank are ints and default to 0 when never set.
         */
        public int is_pk;
        public String flag_type;
        public String flag_desc;
        public int chosen;
        public String pk_type;
        public int hostRank;
        public String live_tags_pic;
        /**
         * Private with accessors only, and 0 until setVideoPlayStatus is called.
         */
        private int videoPlayStatus;
        private String live_flv_url;
        /**
         * talk_user and the public tag lists below are null until set. getTalk_user returns the
         * stored list, not a copy.
         */
        private List<String> talk_user;
        public List<String> live_tags;
        public List<String> tag;
        public List<String> voice_tags;
        public List<String> chosen_avatars;
        public String pk_level_icon;

        /**
         * country_code has a getter but no setter, so writes go through the public field.
         */
        public String getCountry_code() {
            return country_code;
        }

        /**
         * Reads country_flag, which is declared just below; instance fields may be declared after
         * the methods that use them. This field has no setter either.
         */
        public String getCountry_flag() {
            return country_flag;
        }

        public String country_flag;

        public List<String> getTalk_user() {
            return talk_user;
        }

        public void setTalk_user(List<String> talk_user) {
            this.talk_user = talk_user;
        }

        public String getLive_tags_pic() {
            return live_tags_pic;
        }

        public void setLive_tags_pic(String live_tags_pic) {
            this.live_tags_pic = live_tags_pic;
        }

        public String getPk_type() {
            return pk_type;
        }

        public void setPk_type(String pk_type) {
            this.pk_type = pk_type;
        }

        public int getVideoPlayStatus() {
            return videoPlayStatus;
        }

        public void setVideoPlayStatus(int videoPlayStatus) {
            this.videoPlayStatus = videoPlayStatus;
        }

        public String getLive_flv_url() {
            return live_flv_url;
        }

        public void setLive_flv_url(String live_flv_url) {
            this.live_flv_url = live_flv_url;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRoomid() {
            return roomid;
        }

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }

        /**
         * roomid is declared after its accessors; this placement does not affect how the getter
         * and setter reach it.
         */
        public String roomid;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getRoom_cover() {
            return room_cover;
        }

        public void setRoom_cover(String room_cover) {
            this.room_cover = room_cover;
        }

        public String getRoom_enter_cover() {
            return room_enter_cover;
        }

        public void setRoom_enter_cover(String room_enter_cover) {
            this.room_enter_cover = room_enter_cover;
        }

        public String getRoom_notice() {
            return room_notice;
        }

        public void setRoom_notice(String room_notice) {
            this.room_notice = room_notice;
        }

        public int getIs_pk() {
            return is_pk;
        }

        public void setIs_pk(int is_pk) {
            this.is_pk = is_pk;
        }

        public String getLive_level() {
            return live_level;
        }

        public void setLive_level(String live_level) {
            this.live_level = live_level;
        }

        public String getOnline_count() {
            return online_count;
        }

        public void setOnline_count(String online_count) {
            this.online_count = online_count;
        }

        public String getLive_count() {
            return live_count;
        }

        public void setLive_count(String live_count) {
            this.live_count = live_count;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getView_count() {
            return view_count;
        }

        public void setView_count(String view_count) {
            this.view_count = view_count;
        }

        public List<String> getLive_tags() {
            return live_tags;
        }

        public void setLive_tags(List<String> live_tags) {
            this.live_tags = live_tags;
        }

        public List<String> getTag() {
            return tag;
        }

        public void setTag(List<String> tag) {
            this.tag = tag;
        }

        public List<String> getVoice_tags() {
            return voice_tags;
        }

        public void setVoice_tags(List<String> voice_tags) {
            this.voice_tags = voice_tags;
        }

        public int getChosen() {
            return chosen;
        }

        public void setChosen(int chosen) {
            this.chosen = chosen;
        }

        public List<String> getChosen_avatars() {
            return chosen_avatars;
        }

        public void setChosen_avatars(List<String> chosen_avatars) {
            this.chosen_avatars = chosen_avatars;
        }

        public String getPk_level_icon() {
            return pk_level_icon;
        }

        public void setPk_level_icon(String pk_level_icon) {
            this.pk_level_icon = pk_level_icon;
        }

        public int getHostRank() {
            return hostRank;
        }

        public void setHostRank(int hostRank) {
            this.hostRank = hostRank;
        }

        /**
         * Two beans are equal when their uid strings match; room, counts and tags are ignored. So
         * two beans with uid "42" and different roomid values are equal, and a HashSet keeps only
         * one of them. This bean's uid must be non-null; a null uid on the argument only yields
         * false.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof LiveList2Bean) {
                LiveList2Bean liveList2Bean = (LiveList2Bean) obj;
                return uid.equals(liveList2Bean.uid);
            } else {
                return false;
            }
        }

        /**
         * Hashes uid alone so that equal beans share a hash, as HashSet and HashMap require; a
         * null uid gives 0.
         */
        @Override
        public int hashCode() {
            return uid != null ? uid.hashCode() : 0;
        }
    }
}
