package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a list of InviterUserBean records, each with five strings: avatar, nickname, wealth_level,
 * live_level and uid. The list is null until setInviter_user runs, and the getter returns the
 * stored list itself rather than a copy.
 */
public class InviteUserList implements Serializable {
    private List<InviterUserBean> inviter_user;

    public List<InviterUserBean> getInviter_user() {
        return inviter_user;
    }

    public void setInviter_user(List<InviterUserBean> inviter_user) {
        this.inviter_user = inviter_user;
    }

    public static class InviterUserBean implements Serializable {
        private String avatar;
        private String nickname;
        /**
         * wealth_level and live_level are strings, not ints, so comparing or sorting them needs
         * parsing first; as text, "10" sorts before "9".
         */
        private String wealth_level;
        private String live_level;
        private String uid;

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

        public String getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(String wealth_level) {
            this.wealth_level = wealth_level;
        }

        public String getLive_level() {
            return live_level;
        }

        public void setLive_level(String live_level) {
            this.live_level = live_level;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
