/*
 * Exposes squad_detail as a public field whose nested bean holds rank, is_checked, name, avatar,
 * broadcast and desc, with the ints defaulting to 0.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class SquadDetailModel implements Serializable {
    public SquadDetailBean squad_detail;

    public static class SquadDetailBean implements Serializable {
        public int rank;
        public int is_checked;
        public String name;
        public String avatar;
        public String broadcast;
        public String desc;
    }
}
