/*
 * Groups seat and talker state for one stream. It holds a list of SeatData, each with an optional
 * nested User, plus two lists of TalkUser, with counts and int fields alongside. The three lists
 * start as empty ArrayLists, so getters return a usable list until a setter stores null. Each
 * setter replaces the list object rather than copying into it. Equality differs by type: SeatData
 * compares six seat fields, while User and TalkUser compare only id, and User also accepts a
 * TalkUser with the same id.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TalkUserList implements Serializable {
    /**
     * These fields have no access modifier, so any class in com.pelvonor.chat.model can read or
     * write them directly, bypassing the setters.
     */
    String stream_id;

    int queue;
    List<SeatData> seat_list_data = new ArrayList<>();
    List<TalkUser> talk_user = new ArrayList<>();
    /**
     * Set independently of talk_user, and nothing keeps the two equal. Storing a three-element
     * talk_user leaves this at 0 until setTalk_user_count(3) is called; want_talk_user_count
     * behaves the same way.
     */
    int talk_user_count;
    List<TalkUser> want_talk_user = new ArrayList<>();
    int want_talk_user_count;
    int master_online;
    int master_video;

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public List<SeatData> getSeat_list_data() {
        return seat_list_data;
    }

    /**
     * Stores the given list itself, and passing null makes getSeat_list_data return null in place
     * of the empty default.
     */
    public void setSeat_list_data(List<SeatData> seat_list_data) {
        this.seat_list_data = seat_list_data;
    }

    public List<TalkUser> getTalk_user() {
        return talk_user;
    }

    public void setTalk_user(List<TalkUser> talk_user) {
        this.talk_user = talk_user;
    }

    public int getTalk_user_count() {
        return talk_user_count;
    }

    public void setTalk_user_count(int talk_user_count) {
        this.talk_user_count = talk_user_count;
    }

    public List<TalkUser> getWant_talk_user() {
        return want_talk_user;
    }

    public void setWant_talk_user(List<TalkUser> want_talk_user) {
        this.want_talk_user = want_talk_user;
    }

    public int getWant_talk_user_count() {
        return want_talk_user_count;
    }

    public void setWant_talk_user_count(int want_talk_user_count) {
        this.want_talk_user_count = want_talk_user_count;
    }

    public int getMaster_online() {
        return master_online;
    }

    public void setMaster_online(int master_online) {
        this.master_online = master_online;
    }

    public int getMaster_video() {
        return master_video;
    }

    public void setMaster_video(int master_video) {
        this.master_video = master_video;
    }

    /**
     * Static nested, so it can be created without any TalkUserList. Its cap_ fields are Strings
     * whose contents nothing here interprets.
     */
    public static class SeatData implements Serializable {
        private int seat;
        /**
         * The seat's own uid, separate from user.uid and user.id. Of the three, only this one
         * takes part in equals.
         */
        private long uid;
        private String cap_figure_num;
        private String cap_figure_state;
        private String cap_state;
        private int mute;
        private int close;
        /**
         * Null until set, so code reading getUser() for a seat must check it first.
         */
        private User user;
        private String stream_id;
        private int video;

        public int getSeat() {
            return seat;
        }

        public void setSeat(int seat) {
            this.seat = seat;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public int getMute() {
            return mute;
        }

        public void setMute(int mute) {
            this.mute = mute;
        }

        public int getClose() {
            return close;
        }

        public void setClose(int close) {
            this.close = close;
        }

        public String getStream_id() {
            return stream_id;
        }

        public void setStream_id(String stream_id) {
            this.stream_id = stream_id;
        }

        public int getVideo() {
            return video;
        }

        public void setVideo(int video) {
            this.video = video;
        }

        public String getCap_figure_state() {
            return cap_figure_state;
        }

        public void setCap_figure_state(String cap_figure_state) {
            this.cap_figure_state = cap_figure_state;
        }

        public String getCap_figure_num() {
            return cap_figure_num;
        }

        public void setCap_figure_num(String cap_figure_num) {
            this.cap_figure_num = cap_figure_num;
        }

        public String getCap_state() {
            return cap_state;
        }

        public void setCap_state(String cap_state) {
            this.cap_state = cap_state;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        /**
         * Comparing getClass() means a subclass instance never equals a plain SeatData, even when
         * every compared field matches.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            SeatData seatData = (SeatData) o;
            // Equality covers seat, uid, mute, close, video and stream_id. The cap_ strings and
            // the user object are ignored, so two seats that differ only in those compare equal.
            // A null stream_id on either seat is accepted.
            return seat == seatData.seat && uid == seatData.uid && mute == seatData.mute && close == seatData.close && video == seatData.video && Objects.equals(stream_id, seatData.stream_id);
        }

        /**
         * Hashes the same six fields that equals compares, so equal seats get equal hashes.
         * Changing mute, close, video or stream_id on a seat already in a HashSet leaves it under
         * its old hash.
         */
        @Override
        public int hashCode() {
            return Objects.hash(seat, uid, mute, close, stream_id, video);
        }

        /**
         * Static nested inside SeatData. Identity is id alone: uid, nickname and the rest play no
         * part in equals or hashCode.
         */
        public static class User implements Serializable {
            private long uid;
            private long id;
            private String nickname;
            private int wealth_level;
            private int live_level;
            private String avatar;
            private Vip_data vip_data;
            private int gender;
            private Ward_data ward_data;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public long getUid() {
                return uid;
            }

            public void setUid(long uid) {
                this.uid = uid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public int getWealth_level() {
                return wealth_level;
            }

            public void setWealth_level(int wealth_level) {
                this.wealth_level = wealth_level;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            public int getLive_level() {
                return live_level;
            }

            public void setLive_level(int live_level) {
                this.live_level = live_level;
            }

            public Vip_data getVip_data() {
                return vip_data;
            }

            public void setVip_data(Vip_data vip_data) {
                this.vip_data = vip_data;
            }

            public Ward_data getWard_data() {
                return ward_data;
            }

            public void setWard_data(Ward_data ward_data) {
                this.ward_data = ward_data;
            }

            /**
             * Matches by id against another User or a TalkUser; a User with id 9 equals a TalkUser
             * whose getId() is 9. Null and any other type give false, because instanceof rejects
             * them.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (o instanceof User) {
                    return this.id == ((User) o).getId();
                }
                if (o instanceof TalkUser) {
                    TalkUser audience = (TalkUser) o;
                    return this.id == audience.getId();
                }
                return false;
            }

            @Override
            public int hashCode() {
                // Folds the 64-bit id into an int by XOR-ing its high half into its low half, the
                // same result as Long.hashCode(id). For example, id 5 gives 5, and id 4294967296
                // (1L << 32) gives 1.
                return (int) (id ^ (id >>> 32));
            }
        }
    }

    /**
     * Declared without static, so each instance is bound to an enclosing TalkUserList and is
     * created as list.new TalkUser(). Java serialization of a TalkUser also writes out that
     * enclosing list.
     */
    public class TalkUser implements Serializable {
        private long uid;
        /**
         * A seat number held on the talker itself; nothing links it to any SeatData.seat value.
         */
        private int seatNum;
        /**
         * equals compares this id; uid is kept alongside but plays no part in identity.
         */
        private long id;
        private String nickname;
        private int wealth_level;
        private int live_level;
        private String avatar;
        private int gender;
        /**
         * age is a String here, while gender and the level fields are int.
         */
        private String age;
        private String noble_level;
        private Vip_data vip_data;
        private Ward_data ward_data;
        private String club_level;
        private String club_name;
        private String sign;

        public int getSeatNum() {
            return seatNum;
        }

        public void setSeatNum(int seatNum) {
            this.seatNum = seatNum;
        }

        public String getNoble_level() {
            return noble_level;
        }

        public void setNoble_level(String noble_level) {
            this.noble_level = noble_level;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(int wealth_level) {
            this.wealth_level = wealth_level;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getLive_level() {
            return live_level;
        }

        public void setLive_level(int live_level) {
            this.live_level = live_level;
        }

        public Vip_data getVip_data() {
            return vip_data;
        }

        public void setVip_data(Vip_data vip_data) {
            this.vip_data = vip_data;
        }

        public Ward_data getWard_data() {
            return ward_data;
        }

        public void setWard_data(Ward_data ward_data) {
            this.ward_data = ward_data;
        }

        public String getClub_level() {
            return club_level;
        }

        public void setClub_level(String club_level) {
            this.club_level = club_level;
        }

        public String getClub_name() {
            return club_name;
        }

        public void setClub_name(String club_name) {
            this.club_name = club_name;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        /**
         * Compares id only, so two TalkUser objects with the same id but different nicknames,
         * seats or enclosing lists are equal. Null and non-TalkUser arguments return false.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof TalkUser) {
                TalkUser audience = (TalkUser) o;
                return this.id == audience.getId();
            }
            return false;
        }
    }
}
