/*
 * Holds send_list, a List of nested SendList entries, each with an Integer uid and content,
 * nickname and avatar Strings.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class SendUserNewsList implements Serializable {
    /**
     * The getter returns the stored list itself, not a copy.
     */
    private List<SendList> send_list;

    public List<SendList> getSend_list() {
        return send_list;
    }

    public void setSend_list(List<SendList> send_list) {
        this.send_list = send_list;
    }

    public static class SendList implements Serializable {
        /**
         * uid is a boxed Integer, so it can be null; assigning getUid() to an int while it is null
         * throws NullPointerException during unboxing.
         */
        private Integer uid;
        private String content;
        private String nickname;
        private String avatar;

        public Integer getUid() {
            return uid;
        }

        public void setUid(Integer uid) {
            this.uid = uid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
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
    }
}
