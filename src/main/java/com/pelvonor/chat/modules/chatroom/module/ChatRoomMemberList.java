/*
 * Serializable holder for one room's member list: a count, the room id and a list of members. The
 * count is stored separately and nothing here ties it to the list size. Members compare by id plus
 * their display levels. A missing or empty ward or VIP level counts as "0", and hashCode uses the
 * id alone, so members that are equal always share a hash.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.text.TextUtils;

import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatRoomMemberList implements Serializable {

    public ArrayList<ChatRoomMemberList.ChatRoomMember> getData() {
        return data;
    }

    public void setData(ArrayList<ChatRoomMemberList.ChatRoomMember> data) {
        this.data = data;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Set independently of data; a page of members may hold fewer entries than count.
     */
    private int count;
    private String room_id;
    private ArrayList<ChatRoomMemberList.ChatRoomMember> data;

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    /**
     * As a non-static inner class, each member needs an enclosing ChatRoomMemberList instance to
     * be created. Java serialization of a member also writes that enclosing list.
     */
    public class ChatRoomMember implements Serializable {

        private long id;
        private String nickname;
        private int position;
        private int live_level;
        private int wealth_level;
        private String avatar;
        private int gender;
        private String noble_level;
        private int in_club_level;
        private Ward_data ward_data;
        private Vip_data vip_data;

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

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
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

        public int getIn_club_level() {
            return in_club_level;
        }

        public void setIn_club_level(int in_club_level) {
            this.in_club_level = in_club_level;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality covers id, wealth level, noble level, club level, and ward and VIP level.
            // Nickname, avatar, gender, position and live level are ignored. Ward and VIP levels
            // compare case-insensitively after normalization, so a null ward_data equals one whose
            // level is "0" or empty.
            if (obj instanceof ChatRoomMember) {
                ChatRoomMember member = (ChatRoomMember)obj;
                if (this.id == member.getId() &&
                        this.wealth_level == member.getWealth_level() &&
                        TextUtils.equals(this.noble_level,member.getNoble_level()) &&
                        this.in_club_level == member.getIn_club_level() &&
                        getWardLevel(this.ward_data).equalsIgnoreCase(getWardLevel(member.getWard_data())) &&
                        getVipLevel(this.vip_data).equalsIgnoreCase(getVipLevel(member.getVip_data()))) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into 32 bits by XOR of its halves, as Long.hashCode does; for
            // example, id 5 hashes to 5. Members with the same id but different levels share a
            // hash yet are unequal.
            return (int) (id ^ (id >>> 32));
        }

        /**
         * Normalizes to "0" for a null object or an empty level, so equals can call
         * equalsIgnoreCase without a null check.
         */
        private String getWardLevel(Ward_data ward_data) {
            if (null == ward_data) return "0";
            if (TextUtils.isEmpty(ward_data.getLevel())) return "0";
            return ward_data.getLevel();
        }

        /**
         * Same normalization as getWardLevel, applied to VIP data.
         */
        private String getVipLevel(Vip_data vip_data) {
            if (null == vip_data) return "0";
            if (TextUtils.isEmpty(vip_data.getLevel())) return "0";
            return vip_data.getLevel();
        }
    }
}
