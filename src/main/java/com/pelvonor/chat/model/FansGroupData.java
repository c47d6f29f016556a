/*
 * Describes a club view in one object: the club a user joined, club counts and rank, an intro
 * block, button texts, the user's avatar and nickname, a list of active users and a list of tasks.
 * Three nested beans group the join, count and intro values, and TaskListBean describes each task
 * with a title, an intro and an int percent. All accessors store and return references unchanged,
 * so lists and nested beans passed to a setter stay shared with the caller.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class FansGroupData implements Serializable {
    /**
     * Null until setJoin_club_data runs, so a chained call such as getJoin_club_data().getName()
     * needs a null check first.
     */
    private JoinClubDataBean join_club_data;
    private String join_club_button_text;
    private ClubDataBean club_data;
    /**
     * club_coin is a String, not a number, so any arithmetic on it needs parsing and must handle a
     * null or non-numeric value.
     */
    private String club_coin;
    private ClubIntroBean club_intro;
    private String update_club_button_text;
    private String avatar;
    private String nickname;
    private String in_club_name;
    /**
     * The elements are User objects, and serializing this object also serializes each listed User,
     * which succeeds only if User is Serializable.
     */
    private List<User> club_act_user_list;
    private List<TaskListBean> task_list;

    public JoinClubDataBean getJoin_club_data() {
        return join_club_data;
    }

    public void setJoin_club_data(JoinClubDataBean join_club_data) {
        this.join_club_data = join_club_data;
    }

    public String getJoin_club_button_text() {
        return join_club_button_text;
    }

    public void setJoin_club_button_text(String join_club_button_text) {
        this.join_club_button_text = join_club_button_text;
    }

    public ClubDataBean getClub_data() {
        return club_data;
    }

    public void setClub_data(ClubDataBean club_data) {
        this.club_data = club_data;
    }

    public String getClub_coin() {
        return club_coin;
    }

    public void setClub_coin(String club_coin) {
        this.club_coin = club_coin;
    }

    public ClubIntroBean getClub_intro() {
        return club_intro;
    }

    public void setClub_intro(ClubIntroBean club_intro) {
        this.club_intro = club_intro;
    }

    public String getUpdate_club_button_text() {
        return update_club_button_text;
    }

    public void setUpdate_club_button_text(String update_club_button_text) {
        this.update_club_button_text = update_club_button_text;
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

    public String getIn_club_name() {
        return in_club_name;
    }

    public void setIn_club_name(String in_club_name) {
        this.in_club_name = in_club_name;
    }

    public List<User> getClub_act_user_list() {
        return club_act_user_list;
    }

    public void setClub_act_user_list(List<User> club_act_user_list) {
        this.club_act_user_list = club_act_user_list;
    }

    public List<TaskListBean> getTask_list() {
        return task_list;
    }

    public void setTask_list(List<TaskListBean> task_list) {
        this.task_list = task_list;
    }

    public static class TaskListBean implements Serializable {
        private String title;
        private String intro;
        /**
         * An int with no bounds checked here; any range, such as 0 to 100, is up to whoever sets
         * it.
         */
        private int percent;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public int getPercent() {
            return percent;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }
    }

    /**
     * Not the same class as FansGroupListData.ListBean.JoinClubDataBean: this one has end_at_text
     * and no club_level or percent, so imports must pick the right one.
     */
    public static class JoinClubDataBean implements Serializable {
        private String name;
        private String badge;
        private String end_at_text;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBadge() {
            return badge;
        }

        public void setBadge(String badge) {
            this.badge = badge;
        }

        public String getEnd_at_text() {
            return end_at_text;
        }

        public void setEnd_at_text(String end_at_text) {
            this.end_at_text = end_at_text;
        }
    }

    public static class ClubDataBean implements Serializable {
        /**
         * number and rank are both Strings, so sorting by rank as text puts "10" before "9".
         */
        private String number;
        private String rank;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }
    }

    /**
     * Both fields start null, and neither setter checks its argument.
     */
    public static class ClubIntroBean implements Serializable {
        private String intro;
        private String detail_name;

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getDetail_name() {
            return detail_name;
        }

        public void setDetail_name(String detail_name) {
            this.detail_name = detail_name;
        }
    }
}
