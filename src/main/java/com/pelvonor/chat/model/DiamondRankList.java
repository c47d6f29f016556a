/*
 * A ranking result: a list of ListBean rows, an intro text and a single MyDataBean held in myData.
 * ListBean and MyDataBean share rank number, avatar, nickname, score, prize money and button
 * fields. Only ListBean has uid and only MyDataBean has gender, so code copying between them must
 * handle those two. All values are strings, including ranks and scores.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class DiamondRankList implements Serializable {
    /**
     * Null until set. Row order is whatever order the list was filled in, since nothing here sorts
     * it.
     */
    private List<ListBean> list;
    private String intro;
    /**
     * Separate from list: the same person may appear in both, and nothing links the two objects.
     */
    private MyDataBean myData;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public MyDataBean getMyData() {
        return myData;
    }

    public void setMyData(MyDataBean myData) {
        this.myData = myData;
    }

    public static class ListBean implements Serializable {
        /**
         * Rank as text, so sorting rows by it as strings puts "10" before "2"; parse it to an int
         * to order rows.
         */
        private String rank_number;
        private String avatar;
        private String nickname;
        /**
         * Score is text too; compare after parsing, and handle null or non-numeric values.
         */
        private String score;
        private String prize_money;
        private String button_text;
        /**
         * Plain string in no fixed format, paired with button_text only by name.
         */
        private String button_click;
        /**
         * Only ListBean carries this id, so a MyDataBean cannot be matched to a row by uid.
         */
        private String uid;

        public String getRank_number() {
            return rank_number;
        }

        public void setRank_number(String rank_number) {
            this.rank_number = rank_number;
        }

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

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getPrize_money() {
            return prize_money;
        }

        public void setPrize_money(String prize_money) {
            this.prize_money = prize_money;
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
    }

    /**
     * Has the same fields as ListBean minus uid, plus gender. Because it is a separate class, a
     * ListBean cannot be passed where a MyDataBean is expected.
     */
    public static class MyDataBean implements Serializable {
        /**
         * Free text; this code defines no fixed values for it.
         */
        private String gender;
        private String rank_number;
        private String avatar;
        private String nickname;
        private String score;
        private String prize_money;
        private String button_text;
        private String button_click;

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getRank_number() {
            return rank_number;
        }

        public void setRank_number(String rank_number) {
            this.rank_number = rank_number;
        }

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

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getPrize_money() {
            return prize_money;
        }

        public void setPrize_money(String prize_money) {
            this.prize_money = prize_money;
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
    }
}
