/*
 * Public-field data holder for one listed user, with most display values, levels and flags kept as
 * text. Equality and hashing depend on uid alone, so two entries with the same uid count as one in
 * sets, maps or list lookups.
 */
package com.pelvonor.chat.modules.near.model;

import com.pelvonor.chat.model.Tag;

import java.util.List;

public class NearbyModel {

    public String id;
    public String uid;
    public String nickname;
    public String sign;
    public String city;
    public String avatar;
    public int gender;
    public int age;
    public String distance_text;
    public String created_at_text;
    public String last_online_at_text;
    public String is_online;
    public int wealth_level;
    public int open_photo_count;
    public String noble_level;
    public String in_room;
    public String is_video_auth;
    public int live_level;
    public String detail_height;
    public String detail_weight;

    public String video_chat_price_text;

    public String dating_tag_text;

    public List<Tag> tag_list;

    public String in_room_text;

    public String room_cover;
    public String room_enter_cover;


    public String auth_video_filename;

    @Override
    public boolean equals(Object obj) {
        // Compares uid only and ignores every other field; a null argument or any other type
        // returns false.
        if (obj instanceof NearbyModel) {
            return this.uid.equals(((NearbyModel) obj).uid);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent; a
        // null uid hashes to 0.
        return uid == null ? 0 : uid.hashCode();
    }
}
