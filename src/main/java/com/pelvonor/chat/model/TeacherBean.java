/*
 * Plain Serializable holder for a text block (join text, tips, end time, intro) plus a nested
 * last-winner record, each field exposed through a getter and setter named after it, underscores
 * kept. Nothing is validated or derived. Every field stays null until its setter runs, and
 * getLast_winner returns the very object held, so changes to that object show in this bean.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class TeacherBean implements Serializable {
    private String join_text;
    private String tips;
    /**
     * The nested type must be Serializable too, or serializing a TeacherBean that has a winner set
     * fails with NotSerializableException.
     */
    private LastWinnerBean last_winner;
    /**
     * end_in is kept as text, so any use of it as a time needs parsing first.
     */
    private String end_in;
    private String intro;

    public String getJoin_text() {
        return join_text;
    }

    public void setJoin_text(String join_text) {
        this.join_text = join_text;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public LastWinnerBean getLast_winner() {
        return last_winner;
    }

    public void setLast_winner(LastWinnerBean last_winner) {
        this.last_winner = last_winner;
    }

    public String getEnd_in() {
        return end_in;
    }

    public void setEnd_in(String end_in) {
        this.end_in = end_in;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Static, so it holds no reference to an enclosing TeacherBean and can be built on its own.
     */
    public static class LastWinnerBean implements Serializable {
        private String uid;
        private String winner_id;
        private String avatar;
        private String nickname;
        private String prize_text;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getWinner_id() {
            return winner_id;
        }

        public void setWinner_id(String winner_id) {
            this.winner_id = winner_id;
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

        public String getPrize_text() {
            return prize_text;
        }

        public void setPrize_text(String prize_text) {
            this.prize_text = prize_text;
        }
    }
}
