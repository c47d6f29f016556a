/*
 * Carries the state of a PK round: room and bonus details, the two sides' InfoBean records (score,
 * user, avatar list, topics), the timers, the stage and the winner. The stage string is the single
 * source for the stage enum. getPkStageEnum re-derives PKStageEnum from it on every call, so
 * setStage is the only public way to change what callers see. PKInfo, InfoBean and UserBean all
 * implement Serializable, so a whole snapshot, nested users included, can be serialized together.
 */
package com.pelvonor.chat.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class PKInfo implements Serializable {

    private String roomid;
    private String bonus_pic;
    private String bonus_text;
    private String first_uid;
    /**
     * The two sides are held as separate fields rather than a list, and each carries its own score
     * and user.
     */
    private InfoBean info1;
    private InfoBean info2;
    private String intro;
    private int pk_time;//PK时间
    private int punish_time;//惩罚时间
    private String stage;//PK阶段
    private String win_uid;//本轮胜利者uid
    private String pk_msg_created_time;//pk 消息时间戳
    private int pk_type;
    /**
     * Holds the result of the last getPkStageEnum call. The initial UNKNOWN is overwritten on
     * every read, so the value returned never lags behind a change to stage.
     */
    private PKStageEnum pkStageEnum = PKStageEnum.UNKNOWN;

    public String getPk_msg_created_time() {
        return pk_msg_created_time;
    }

    public void setPk_msg_created_time(String pk_msg_created_time) {
        this.pk_msg_created_time = pk_msg_created_time;
    }

    public int getPk_time() {
        return pk_time;
    }

    public void setPk_time(int pk_time) {
        this.pk_time = pk_time;
    }

    public int getPunish_time() {
        return punish_time;
    }

    public void setPunish_time(int punish_time) {
        this.punish_time = punish_time;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getWin_uid() {
        return win_uid;
    }

    public void setWin_uid(String win_uid) {
        this.win_uid = win_uid;
    }

    public InfoBean getInfo1() {
        return info1;
    }

    public void setInfo1(InfoBean info1) {
        this.info1 = info1;
    }

    public InfoBean getInfo2() {
        return info2;
    }

    public void setInfo2(InfoBean info2) {
        this.info2 = info2;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getBonus_pic() {
        return bonus_pic;
    }

    public void setBonus_pic(String bonus_pic) {
        this.bonus_pic = bonus_pic;
    }

    public String getBonus_text() {
        return bonus_text;
    }

    public void setBonus_text(String bonus_text) {
        this.bonus_text = bonus_text;
    }

    public String getFirst_uid() {
        return first_uid;
    }

    public void setFirst_uid(String first_uid) {
        this.first_uid = first_uid;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getPk_type() {
        return pk_type;
    }

    public void setPk_type(int pk_type) {
        this.pk_type = pk_type;
    }

    /**
     * Maps stage to the enum: "1" gives PK, "2" gives PUNISH, and anything else, including null or
     * "0", gives UNKNOWN. TextUtils.equals accepts a null stage without throwing, so a freshly
     * built object reports UNKNOWN. For example, after setStage("2") this returns PUNISH, and
     * after setStage("3") it falls back to UNKNOWN.
     */
    public PKStageEnum getPkStageEnum() {
        if (TextUtils.equals("1", getStage())) {
            setPkStageEnum(PKStageEnum.PK);
        } else if (TextUtils.equals("2", getStage())) {
            setPkStageEnum(PKStageEnum.PUNISH);
        } else {
            setPkStageEnum(PKStageEnum.UNKNOWN);
        }
        return pkStageEnum;
    }

    /**
     * Private, so the stored value can only come from the stage mapping in getPkStageEnum.
     */
    private void setPkStageEnum(PKStageEnum pkStageEnum) {
        this.pkStageEnum = pkStageEnum;
    }

    /**
     * One side's data: a long score, a single user, a list of avatar users and a list of topic
     * strings. The setters store the lists by reference as given.
     */
    public static class InfoBean implements Serializable {

        private int stop_audio;
        /**
         * Score is a long, so totals beyond the int range still fit.
         */
        private long score;
        private UserBean user;
        private List<UserBean> avatars;
        private List<String> topic;
        
        public int getStop_audio() {
            return stop_audio;
        }

        public void setStop_audio(int stop_audio) {
            this.stop_audio = stop_audio;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public long getScore() {
            return score;
        }

        public void setScore(long score) {
            this.score = score;
        }

        public List<UserBean> getAvatars() {
            return avatars;
        }

        public void setAvatars(List<UserBean> avatars) {
            this.avatars = avatars;
        }

        public List<String> getTopic() {
            return topic;
        }

        public void setTopic(List<String> topic) {
            this.topic = topic;
        }
        /**
         * Static nested and Serializable, so it can be serialized with its InfoBean without an
         * enclosing instance. Here pk_level and wealth_level are ints, unlike the user beans in
         * PkConn, where every level is a String.
         */
        public static class UserBean implements Serializable {

            private String uid;
            private String nickname;
            private String avatar;
            private String live_code;
            private String live_level;
            private int pk_level;
            private String room_server;
            private String room_cover;
            private String pk_level_star;
            private String pk_level_name;
            private int wealth_level;

            public String getRoom_cover() {
                return room_cover;
            }

            public void setRoom_cover(String room_cover) {
                this.room_cover = room_cover;
            }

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

            public int getPk_level() {
                return pk_level;
            }

            public void setPk_level(int pk_level) {
                this.pk_level = pk_level;
            }

            public String getPk_level_star() {
                return pk_level_star;
            }

            public void setPk_level_star(String pk_level_star) {
                this.pk_level_star = pk_level_star;
            }

            public String getPk_level_name() {
                return pk_level_name;
            }

            public void setPk_level_name(String pk_level_name) {
                this.pk_level_name = pk_level_name;
            }

            public int getWealth_level() {
                return wealth_level;
            }

            public void setWealth_level(int wealth_level) {
                this.wealth_level = wealth_level;
            }

            public String getRoom_server() {
                return room_server;
            }

            public void setRoom_server(String room_server) {
                this.room_server = room_server;
            }
        }
    }

    /**
     * The keys match the stage strings tested in getPkStageEnum. That method compares string
     * literals rather than these keys, so changing a key here does not change how stage is parsed.
     */
    public enum PKStageEnum {
        UNKNOWN("0"), PK("1"), PUNISH("2");

        /**
         * Stage code as a string, in the same form as the stage field.
         */
        String key;

        PKStageEnum(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
