/*
 * Aggregates several parts: noble_list_data (a NobleListDataBean with no members), a list of
 * PayTypeListBean entries, a PayConfig, the int noble_level, a NobleLevelDataBean, nickname and
 * avatar strings, and a list of NobleTabsBean tabs. NobleLevelDataBean in turn holds NoblePayItem
 * amounts and IntroListBean entries. Each accessor stores or returns the exact reference it is
 * given, and the int fields read as 0 when never set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class Noble implements Serializable {
    private NobleListDataBean noble_list_data;
    private List<PayTypeListBean> pay_type_list;
    private PayConfig pay_config;
    /**
     * A noble level also appears in NobleLevelDataBean.level and in each
     * NobleTabsBean.noble_level. Nothing here keeps these values in step, so calling the setter on
     * one leaves the others unchanged.
     */
    private int noble_level;
    private NobleLevelDataBean noble_level_data;
    private String nickname;
    private String avatar;
    private List<NobleTabsBean> noble_tabs;

    public NobleListDataBean getNoble_list_data() {
        return noble_list_data;
    }

    public void setNoble_list_data(NobleListDataBean noble_list_data) {
        this.noble_list_data = noble_list_data;
    }

    public List<PayTypeListBean> getPay_type_list() {
        return pay_type_list;
    }

    public void setPay_type_list(List<PayTypeListBean> pay_type_list) {
        this.pay_type_list = pay_type_list;
    }

    public PayConfig getPay_config() {
        return pay_config;
    }

    public void setPay_config(PayConfig pay_config) {
        this.pay_config = pay_config;
    }

    public int getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(int noble_level) {
        this.noble_level = noble_level;
    }

    public NobleLevelDataBean getNoble_level_data() {
        return noble_level_data;
    }

    public void setNoble_level_data(NobleLevelDataBean noble_level_data) {
        this.noble_level_data = noble_level_data;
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

    public List<NobleTabsBean> getNoble_tabs() {
        return noble_tabs;
    }

    public void setNoble_tabs(List<NobleTabsBean> noble_tabs) {
        this.noble_tabs = noble_tabs;
    }

    /**
     * NobleListDataBean declares no members, so noble_list_data tells a reader only whether it is
     * null.
     */
    public static class NobleListDataBean implements Serializable {
    }

    public static class NobleLevelDataBean implements Serializable {
        /**
         * amount is a list of NoblePayItem choices, not a single number, and it is null until
         * setAmount runs.
         */
        private List<NoblePayItem> amount;
        private int level;
        /**
         * end_at is kept as text, so comparing it with a time needs parsing by the caller.
         */
        private String end_at;
        private List<IntroListBean> intro_list;
        private String icon;

        public List<NoblePayItem> getAmount() {
            return amount;
        }

        public void setAmount(List<NoblePayItem> amount) {
            this.amount = amount;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getEnd_at() {
            return end_at;
        }

        public void setEnd_at(String end_at) {
            this.end_at = end_at;
        }

        public List<IntroListBean> getIntro_list() {
            return intro_list;
        }

        public void setIntro_list(List<IntroListBean> intro_list) {
            this.intro_list = intro_list;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        /**
         * Holds the icon, title and content strings of one intro_list entry, all null until set.
         */
        public static class IntroListBean implements Serializable {
            private String icon;
            private String title;
            private String content;

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }

        /**
         * One purchase option. rmb is an int while month, giveaway, category and id are strings,
         * so only rmb can be compared numerically without parsing.
         */
        public static class NoblePayItem implements Serializable {
            private String month;
            private int rmb;
            private String giveaway;
            private String category;
            private String id;

            public String getMonth() {
                return month;
            }

            public void setMonth(String month) {
                this.month = month;
            }

            public int getRmb() {
                return rmb;
            }

            public void setRmb(int rmb) {
                this.rmb = rmb;
            }

            public String getGiveaway() {
                return giveaway;
            }

            public void setGiveaway(String giveaway) {
                this.giveaway = giveaway;
            }

            public String getCategory() {
                return category;
            }

            public void setCategory(String category) {
                this.category = category;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }
    }

    /**
     * One tab, made of an int noble_level, an int pick and a noble_name string; pick is an int
     * here but a string in the MenuConfigModel types.
     */
    public static class NobleTabsBean implements Serializable {
        private int noble_level;
        /**
         * pick reads as 0 when never set, so a tab with pick 0 looks the same as one whose pick
         * was never set.
         */
        private int pick;
        private String noble_name;

        public int getNoble_level() {
            return noble_level;
        }

        public void setNoble_level(int noble_level) {
            this.noble_level = noble_level;
        }

        public int getPick() {
            return pick;
        }

        public void setPick(int pick) {
            this.pick = pick;
        }

        public String getNoble_name() {
            return noble_name;
        }

        public void setNoble_name(String noble_name) {
            this.noble_name = noble_name;
        }
    }
}
