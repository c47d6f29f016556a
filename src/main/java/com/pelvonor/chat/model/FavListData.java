/*
 * Wraps a list of FavListBean entries, each holding one user's avatar, nickname, uid, gender, age,
 * an int live level and four more strings: in_room, is_live, button_text and button_click. The
 * outer class stores and returns the list reference without copying.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class FavListData implements Serializable {
    /**
     * Null until setFav_list runs, so callers see a null list and an empty list as different
     * states.
     */
    private List<FavListBean> fav_list;

    public List<FavListBean> getFav_list() {
        return fav_list;
    }

    public void setFav_list(List<FavListBean> fav_list) {
        this.fav_list = fav_list;
    }

    public static class FavListBean implements Serializable {
        private String avatar;
        private String nickname;
        /**
         * in_room and is_live are Strings rather than booleans, so testing them means comparing
         * text; calling equals on a null value throws, so put the expected literal on the left.
         */
        private String in_room;
        private String is_live;
        private String button_text;
        /**
         * button_click is stored as text, and nothing here interprets it.
         */
        private String button_click;
        private String uid;
        /**
         * live_level is the only int in the entry and defaults to 0 when never set.
         */
        private int live_level;
        private String gender;
        private String age;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getIn_room() {
            return in_room;
        }

        public void setIn_room(String in_room) {
            this.in_room = in_room;
        }

        public String getIs_live() {
            return is_live;
        }

        public void setIs_live(String is_live) {
            this.is_live = is_live;
        }

        public String getButton_text() {
            return button_text;
        }

        public void setButton_text(String button_text) {
            this.button_text = button_text;
        }

        public String getButton_click() {
            return button_click;
        }

        public void setButton_click(String button_click) {
            this.button_click = button_click;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getLive_level() {
            return live_level;
        }

        public void setLive_level(int live_level) {
            this.live_level = live_level;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }
    }
}
