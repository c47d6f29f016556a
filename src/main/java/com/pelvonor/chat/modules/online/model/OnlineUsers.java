/*
 * Groups a list of users under a msg_id and a creation time in milliseconds. Each user has an id,
 * a nickname, an avatar and a click flag. This is storage only, and the getters return exactly
 * what was set.
 */
package com.pelvonor.chat.modules.online.model;

import java.util.List;

public class OnlineUsers {

    private String msg_id;
    /**
     * A long millisecond count, 0 until set.
     */
    private long created_at_ms;
    /**
     * Null until set. The list is not copied on get or set.
     */
    private List<UserItem> user_list;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public long getCreated_at_ms() {
        return created_at_ms;
    }

    public void setCreated_at_ms(long created_at_ms) {
        this.created_at_ms = created_at_ms;
    }

    public List<UserItem> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<UserItem> user_list) {
        this.user_list = user_list;
    }

    public static class UserItem {

        private String id;
        private String nickname;
        private String avatar;
        /**
         * A primitive boolean, so it starts false for each new item. It changes only through
         * setClick, independent of the other fields.
         */
        private boolean click;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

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

        public boolean isClick() {
            return click;
        }

        public void setClick(boolean click) {
            this.click = click;
        }
    }
}
