/*
 * Holds one item with an id, a content string and the UserBean describing its user; each accessor
 * stores or returns a field as is, and the nested UserBean keeps every user value, age included,
 * as a string.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class DriftBottle implements Serializable {
    private String id;
    private String content;
    /**
     * Null until setUser runs; Java serialization of a DriftBottle writes this UserBean with it,
     * which works because UserBean is itself Serializable.
     */
    private UserBean user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public static class UserBean implements Serializable {
        private String id;
        private String avatar;
        private String nickname;
        private String gender;
        private String age;
        /**
         * The accessors keep the underscores, so by JavaBeans naming the property is
         * last_online_at_text; renaming either accessor changes that property name.
         */
        private String last_online_at_text;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getLast_online_at_text() {
            return last_online_at_text;
        }

        public void setLast_online_at_text(String last_online_at_text) {
            this.last_online_at_text = last_online_at_text;
        }
    }
}
