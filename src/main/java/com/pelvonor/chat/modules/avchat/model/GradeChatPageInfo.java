/*
 * Holds a partner's avatar and nickname, a coin amount kept as text, and five tag lists named
 * star_1 to star_5, each tag being an id with its content. The classes are plain holders with
 * getters and setters and no logic, and any field never set stays null.
 */
package com.pelvonor.chat.modules.avchat.model;

import java.util.List;

public class GradeChatPageInfo {

    private UserInfoBean user_info;
    /**
     * chat_coins is a String, not a number, so a caller that counts with it must parse it and
     * handle null or a non-numeric value itself.
     */
    private String chat_coins;
    private StarTag star_tag;

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfoBean user_info) {
        this.user_info = user_info;
    }

    public String getChat_coins() {
        return chat_coins;
    }

    public void setChat_coins(String chat_coins) {
        this.chat_coins = chat_coins;
    }

    public StarTag getStar_tag() {
        return star_tag;
    }

    public void setStar_tag(StarTag star_tag) {
        this.star_tag = star_tag;
    }

    public static class UserInfoBean {

        private String avatar;
        private String nickname;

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
    }

    /**
     * There is one list per field, star_1 to star_5. The setters store the list given, and a list
     * never set reads as null rather than empty, so check before iterating.
     */
    public static class StarTag {

        private List<TagBean> star_1;
        private List<TagBean> star_2;
        private List<TagBean> star_3;
        private List<TagBean> star_4;
        private List<TagBean> star_5;

        public List<TagBean> getStar_1() {
            return star_1;
        }

        public void setStar_1(List<TagBean> star_1) {
            this.star_1 = star_1;
        }

        public List<TagBean> getStar_2() {
            return star_2;
        }

        public void setStar_2(List<TagBean> star_2) {
            this.star_2 = star_2;
        }

        public List<TagBean> getStar_3() {
            return star_3;
        }

        public void setStar_3(List<TagBean> star_3) {
            this.star_3 = star_3;
        }

        public List<TagBean> getStar_4() {
            return star_4;
        }

        public void setStar_4(List<TagBean> star_4) {
            this.star_4 = star_4;
        }

        public List<TagBean> getStar_5() {
            return star_5;
        }

        public void setStar_5(List<TagBean> star_5) {
            this.star_5 = star_5;
        }
    }

    /**
     * A tag's id is kept as text like its content, so ids compare with equals, not ==.
     */
    public static class TagBean {

        private String id;
        private String content;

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
    }
}
