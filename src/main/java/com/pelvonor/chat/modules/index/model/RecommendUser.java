/*
 * Outer class with no members of its own; the nested RecommendUserItem carries one recommended
 * user's id, nickname, avatar, gender and age, each a String with a getter and setter.
 */
package com.pelvonor.chat.modules.index.model;

public class RecommendUser {

    /**
     * Static nested, so items can be created without an outer RecommendUser instance.
     */
    public static class RecommendUserItem {

        private String id;
        private String nickname;
        private String avatar;
        private String gender;
        /**
         * Age is a String like the other fields, so any numeric use needs parsing first.
         */
        private String age;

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
    }
}
