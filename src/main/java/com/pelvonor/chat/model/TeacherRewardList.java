/*
 * Holds a title and a list of reward entries, each carrying display text, a date and the uid and
 * winner ids, all as Strings. getList hands back the list object it holds and is null until
 * setList runs. Callers must check for null, and any change they make to the list changes this
 * bean's contents.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class TeacherRewardList implements Serializable {
    private String title;
    /**
     * Declared as List, so any implementation can be set, but serializing the bean needs the set
     * list to be Serializable as well.
     */
    private List<ListBean> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Serializable so entries serialize with the outer list; static, so an entry needs no
     * TeacherRewardList to exist.
     */
    public static class ListBean implements Serializable {
        private String avatar;
        private String button_text;
        private String nickname;
        /**
         * date is kept as text, so comparing two entries by it compares characters, not times.
         */
        private String date;
        private String prize_text;
        private String uid;
        private String button_click;
        private String winner_id;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getButton_text() {
            return button_text;
        }

        public void setButton_text(String button_text) {
            this.button_text = button_text;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getPrize_text() {
            return prize_text;
        }

        public void setPrize_text(String prize_text) {
            this.prize_text = prize_text;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getButton_click() {
            return button_click;
        }

        public void setButton_click(String button_click) {
            this.button_click = button_click;
        }

        public String getWinner_id() {
            return winner_id;
        }

        public void setWinner_id(String winner_id) {
            this.winner_id = winner_id;
        }
    }
}
