/*
 * Serializable profile card of one user: an id, nickname, avatar, age, gender, two level numbers,
 * sign text, interest tags and dynamics entries. Every value is set once through the constructor
 * and read through getters; there are no setters. ChatUserCardDynamic is Serializable too, and the
 * UserTag entries must be as well for a whole card to serialize.
 */
package com.pelvonor.chat.common.im.model;

import com.pelvonor.chat.modules.userinfo.model.UserTag;
import java.io.Serializable;
import java.util.ArrayList;

public class ChatUserCard implements Serializable {

    private int uid;
    private String nickname;
    private String avatar;
    private int age;
    private int gender;
    private int liveLevel;
    private int wealthLevel;
    private String sign;
    private ArrayList<UserTag> interests;
    private ArrayList<ChatUserCardDynamic> dynamics;

    public ChatUserCard(int uid, String nickname, String avatar, int age, int gender, int liveLevel,
                        int wealthLevel, String sign, ArrayList<UserTag> interests,
                        ArrayList<ChatUserCardDynamic> dynamics) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
        this.age = age;
        this.gender = gender;
        this.liveLevel = liveLevel;
        this.wealthLevel = wealthLevel;
        this.sign = sign;
        // Null lists become empty ones, so getInterests and getDynamics never return null. A
        // non-null list is kept by reference, not copied, so later changes made through the
        // caller's list show up here.
        this.interests = interests == null ? new ArrayList<UserTag>() : interests;
        this.dynamics = dynamics == null ? new ArrayList<ChatUserCardDynamic>() : dynamics;
    }

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public int getLiveLevel() {
        return liveLevel;
    }

    public int getWealthLevel() {
        return wealthLevel;
    }

    public String getSign() {
        return sign;
    }

    public ArrayList<UserTag> getInterests() {
        return interests;
    }

    public ArrayList<ChatUserCardDynamic> getDynamics() {
        return dynamics;
    }
}
