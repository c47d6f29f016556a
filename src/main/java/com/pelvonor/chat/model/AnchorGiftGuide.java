/*
 * Plain data holder that pairs an int interval with a nested UserData record of six strings. It
 * has only getters and setters and does no validation, so interval stays 0 and every string and
 * user_data stay null until set.
 */
package com.pelvonor.chat.model;

public class AnchorGiftGuide {

    private int interval;
    /**
     * Stays null until setUser_data is called, so callers must check it before reading its fields.
     */
    private UserData user_data;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public UserData getUser_data() {
        return user_data;
    }

    public void setUser_data(UserData user_data) {
        this.user_data = user_data;
    }

    /**
     * UserData is an inner, non-static class, so every instance belongs to an enclosing
     * AnchorGiftGuide. Outside code must create it as guide.new UserData().
     */
    public class UserData {
        private String id;
        private String nickname;
        private String avatar;
        private String room_enter_cover;
        private String package_luck_info;
        private String room_cover;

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

        public String getRoom_enter_cover() {
            return room_enter_cover;
        }

        public void setRoom_enter_cover(String room_enter_cover) {
            this.room_enter_cover = room_enter_cover;
        }

        public String getPackage_luck_info() {
            return package_luck_info;
        }

        public void setPackage_luck_info(String package_luck_info) {
            this.package_luck_info = package_luck_info;
        }

        public String getRoom_cover() {
            return room_cover;
        }

        public void setRoom_cover(String room_cover) {
            this.room_cover = room_cover;
        }
    }

}
