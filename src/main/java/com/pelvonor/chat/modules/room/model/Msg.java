/*
 * Wraps a nested record. Msg holds a DataBean, which holds a UserBean and a view_count string, and
 * the UserBean has an id, a nickname, a room_type and a list of room chat topics. Reading a user
 * means going through getData and then getUser, and either can return null when unset.
 */
package com.pelvonor.chat.modules.room.model;

import java.util.List;

public class Msg {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private UserBean user;
        /**
         * A count kept as a String, so it comes back as text and any numeric use needs a parse.
         */
        private String view_count;

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public String getView_count() {
            return view_count;
        }

        public void setView_count(String view_count) {
            this.view_count = view_count;
        }

        public static class UserBean {

            private String id;
            private String nickname;
            private String room_type;
            /**
             * A list of strings, null until set. The list passed in is the one returned.
             */
            private List<String> room_chat_topic;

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

            public String getRoom_type() {
                return room_type;
            }

            public void setRoom_type(String room_type) {
                this.room_type = room_type;
            }

            public List<String> getRoom_chat_topic() {
                return room_chat_topic;
            }

            public void setRoom_chat_topic(List<String> room_chat_topic) {
                this.room_chat_topic = room_chat_topic;
            }
        }
    }
}
