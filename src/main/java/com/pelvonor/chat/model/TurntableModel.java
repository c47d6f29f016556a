/*
 * Holds a response shape as public fields with no accessors, checks or logic. It has two lists of
 * nested records and one nested WA object, all read and written directly by field name, and lists
 * or objects left unset stay null.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class TurntableModel {

    public String rule;
    public String diamond;
    public int consumption;
    public List<HistoryListBean> history_list;
    public List<Prize> prize_list;
    public WA wa;

    public static class HistoryListBean {
        public String uid;
        public String avatar;
        public String content;
    }

    public static class Prize {
        public String pic;
        public String name;
        public String num_text;
        public String type;
    }

    public static class WA {
        public String id;
        public String name;
        public String icon;
        public String intro;
        public String diamond;
        public String coins;
    }
}
