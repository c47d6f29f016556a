/*
 * Lists join requests as public SquadJoinRequestBean entries with String event_id, uid, avatar and
 * nickname and an int wealth_level.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class SquadJoinListModel implements Serializable {
    public List<SquadJoinRequestBean> squad_join_request;

    public static class SquadJoinRequestBean implements Serializable {
        public String event_id;
        public String uid;
        public String avatar;
        public String nickname;
        public int wealth_level;
    }
}
