/*
 * Holds two public lists: squad_invitation entries with event_id, avatar and message, and
 * squad_list entries with squad_id, has_submitted, avatar, name, desc and users_count.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class SquadListModel implements Serializable {
    public List<SquadInvitationBean> squad_invitation;
    public List<SquadListBean> squad_list;

    public static class SquadInvitationBean implements Serializable {
        public String event_id;
        public String avatar;
        public String message;
    }

    public static class SquadListBean implements Serializable {
        public String squad_id;
        /**
         * has_submitted is a primitive boolean, so an unset value reads as false.
         */
        public boolean has_submitted;
        public String avatar;
        public String name;
        public String desc;
        public int users_count;
    }
}
