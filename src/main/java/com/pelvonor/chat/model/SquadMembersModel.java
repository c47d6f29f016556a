/*
 * Lists squad_members as public beans with String uid, nickname and avatar and int rank and
 * wealth_level, which default to 0.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class SquadMembersModel implements Serializable {
    public List<SquadMembersBean> squad_members;

    public static class SquadMembersBean implements Serializable {
        public String uid;
        public int rank;
        public String nickname;
        public String avatar;
        public int wealth_level;
    }
}
