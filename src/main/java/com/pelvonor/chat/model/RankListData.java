/*
 * Holds one ranking page: a list of entries, a separate entry in myself, and an intro text. myself
 * uses the same nested ListBean type as the list items, so one entry layout serves both.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class RankListData implements Serializable {
    private List<ListBean> list;
    /**
     * myself and list are set separately, so myself may be null while list holds entries, or the
     * reverse.
     */
    private ListBean myself;
    private String intro;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public ListBean getMyself() {
        return myself;
    }

    public void setMyself(ListBean myself) {
        this.myself = myself;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * This nested ListBean is a different type from the other nested ListBean classes in this
     * package, so code using several of them must qualify it as RankListData.ListBean.
     */
    public static class ListBean implements Serializable {
        private String avatar;
        /**
         * rank, score, in_room, is_live and uid are all Strings, so ordering entries by score
         * needs parsing; a plain text sort puts "10" before "9".
         */
        private String rank;
        private String nickname;
        private String score;
        private String in_room;
        private String is_live;
        private String uid;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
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

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
