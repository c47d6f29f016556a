/*
 * Describes a PK connection between two users: a timeout, the from and to user records, and an
 * ignore string. ToUserBean and FromUserBean declare the same eleven fields with the same getters
 * and setters. Because they are separate classes, they are not interchangeable, and code that
 * reads a user from either side must handle each type or copy fields across. Unlike PKInfo and its
 * beans, none of these classes implements Serializable. Every level field, pk_level and
 * wealth_level included, is a String rather than an int.
 */
package com.pelvonor.chat.model;

/**
 * Plain holder with no equals or hashCode override, so two instances compare by identity, unlike
 * NearBean and RoomDriveCar.
 */
public class PkConn {

    /**
     * Stored as a long with no unit conversion in this class.
     */
    private long timeout;
    private FromUserBean from_user;
    private ToUserBean to_user;
    /**
     * Kept as a raw String, and this class does no parsing or boolean mapping on it.
     */
    private String ignore;

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public FromUserBean getFrom_user() {
        return from_user;
    }

    public void setFrom_user(FromUserBean from_user) {
        this.from_user = from_user;
    }

    public ToUserBean getTo_user() {
        return to_user;
    }

    public void setTo_user(ToUserBean to_user) {
        this.to_user = to_user;
    }

    public String getIgnore() {
        return ignore;
    }

    public void setIgnore(String ignore) {
        this.ignore = ignore;
    }

    /**
     * The to_user record. Its fields and accessors match FromUserBean one for one, so a change to
     * one class should be mirrored in the other to keep both sides readable the same way.
     */
    public static class ToUserBean {

        private String avatar;
        private String live_code;
        private String live_level;
        /**
         * Levels are Strings here, while PKInfo's UserBean holds pk_level and wealth_level as
         * ints, so moving values between the two needs parsing.
         */
        private String pk_level;
        private String pk_level_star;
        private String pk_level_name;
        private String wealth_level;
        /**
         * noble_level appears only in these connection beans and has no counterpart in PKInfo's
         * UserBean.
         */
        private String noble_level;
        private String nickname;
        private String uid;
        private String room_server;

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

        public String getLive_code() {
            return live_code;
        }

        public void setLive_code(String live_code) {
            this.live_code = live_code;
        }

        public String getLive_level() {
            return live_level;
        }

        public void setLive_level(String live_level) {
            this.live_level = live_level;
        }

        public String getNoble_level() {
            return noble_level;
        }

        public void setNoble_level(String noble_level) {
            this.noble_level = noble_level;
        }

        public String getPk_level() {
            return pk_level;
        }

        public void setPk_level(String pk_level) {
            this.pk_level = pk_level;
        }

        public String getPk_level_name() {
            return pk_level_name;
        }

        public void setPk_level_name(String pk_level_name) {
            this.pk_level_name = pk_level_name;
        }

        public String getPk_level_star() {
            return pk_level_star;
        }

        public void setPk_level_star(String pk_level_star) {
            this.pk_level_star = pk_level_star;
        }

        public String getRoom_server() {
            return room_server;
        }

        public void setRoom_server(String room_server) {
            this.room_server = room_server;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(String wealth_level) {
            this.wealth_level = wealth_level;
        }
    }

    /**
     * The from_user record. It is a structural twin of ToUserBean with no shared supertype, so
     * neither can be passed where the other is expected.
     */
    public static class FromUserBean {

        private String avatar;
        private String live_code;
        private String live_level;
        private String pk_level;
        private String pk_level_star;
        private String pk_level_name;
        /**
         * Same String form as in ToUserBean, and no numeric check is made on set.
         */
        private String wealth_level;
        private String noble_level;
        private String nickname;
        private String uid;
        private String room_server;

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

        public String getLive_code() {
            return live_code;
        }

        public void setLive_code(String live_code) {
            this.live_code = live_code;
        }

        public String getLive_level() {
            return live_level;
        }

        public void setLive_level(String live_level) {
            this.live_level = live_level;
        }

        public String getNoble_level() {
            return noble_level;
        }

        public void setNoble_level(String noble_level) {
            this.noble_level = noble_level;
        }

        public String getPk_level() {
            return pk_level;
        }

        public void setPk_level(String pk_level) {
            this.pk_level = pk_level;
        }

        public String getPk_level_name() {
            return pk_level_name;
        }

        public void setPk_level_name(String pk_level_name) {
            this.pk_level_name = pk_level_name;
        }

        public String getPk_level_star() {
            return pk_level_star;
        }

        public void setPk_level_star(String pk_level_star) {
            this.pk_level_star = pk_level_star;
        }

        public String getRoom_server() {
            return room_server;
        }

        public void setRoom_server(String room_server) {
            this.room_server = room_server;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(String wealth_level) {
            this.wealth_level = wealth_level;
        }
    }
}
