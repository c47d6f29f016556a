/*
 * Wraps a list of ListBean rows, each describing one user entry with avatar, rank, title, profile
 * values, wealth level, sign, two text strings, uid, join club data and ward data. The outer class
 * only stores and returns the list reference. Each row's nested JoinClubDataBean holds name,
 * level, percent and badge, all as strings.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class FansGroupListData implements Serializable {
    /**
     * Null until setList runs, so iterating getList() on a fresh object throws
     * NullPointerException.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {
        private String avatar;
        private String rank;
        private String title;
        private String gender;
        private String age;
        /**
         * wealth_level is the only int among the row's values; it defaults to 0, while the other
         * values start null.
         */
        private int wealth_level;
        private String sign;
        private String text;
        private JoinClubDataBean join_club_data;
        /**
         * Typed as Ward_data; serializing a row also serializes this value, which succeeds only if
         * Ward_data is Serializable.
         */
        private Ward_data ward_data;
        private String uid;
        private String text2;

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

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public int getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(int wealth_level) {
            this.wealth_level = wealth_level;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public JoinClubDataBean getJoin_club_data() {
            return join_club_data;
        }

        public void setJoin_club_data(JoinClubDataBean join_club_data) {
            this.join_club_data = join_club_data;
        }

        public Ward_data getWard_data() {
            return ward_data;
        }

        public void setWard_data(Ward_data ward_data) {
            this.ward_data = ward_data;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getText2() {
            return text2;
        }

        public void setText2(String text2) {
            this.text2 = text2;
        }

        /**
         * Has the same simple name as FansGroupData.JoinClubDataBean but different fields: here
         * club_level and percent exist and end_at_text does not, and the two are distinct types.
         */
        public static class JoinClubDataBean implements Serializable {
            private String name;
            private String club_level;
            /**
             * percent is a String here, unlike the int percent of FansGroupData.TaskListBean, so a
             * value like "45" needs Integer.parseInt before comparison, and that call throws on
             * null or non-numeric text.
             */
            private String percent;
            private String badge;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getClub_level() {
                return club_level;
            }

            public void setClub_level(String club_level) {
                this.club_level = club_level;
            }

            public String getPercent() {
                return percent;
            }

            public void setPercent(String percent) {
                this.percent = percent;
            }

            public String getBadge() {
                return badge;
            }

            public void setBadge(String badge) {
                this.badge = badge;
            }
        }
    }
}
