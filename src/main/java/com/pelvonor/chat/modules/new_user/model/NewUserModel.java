/*
 * Carries one list, new_user_list, of user records with uid, nickname, avatar, gender, age, sign,
 * country flag and online flag. Every field of a record is a String, including age and is_online,
 * so nothing is converted here and each value comes back exactly as it was set. The list and each
 * field are null until their setters run.
 */
package com.pelvonor.chat.modules.new_user.model;

import java.util.List;

public class NewUserModel {

    private List<NewUserBean> new_user_list;

    public List<NewUserBean> getNew_user_list() {
        return new_user_list;
    }

    public void setNew_user_list(List<NewUserBean> new_user_list) {
        this.new_user_list = new_user_list;
    }

    public static class NewUserBean {

        private String uid;
        private String nickname;
        private String avatar;
        private String gender;
        /**
         * Age is text, not a number. Comparing or sorting by it needs a parse by the caller, which
         * must also handle null or non-numeric text.
         */
        private String age;
        private String sign;
        private String country_flag;
        /**
         * The online state is also a String, so testing it means comparing text.
         */
        private String is_online;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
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

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getCountry_flag() {
            return country_flag;
        }

        public void setCountry_flag(String country_flag) {
            this.country_flag = country_flag;
        }

        public String getIs_online() {
            return is_online;
        }

        public void setIs_online(String is_online) {
            this.is_online = is_online;
        }
    }
}
