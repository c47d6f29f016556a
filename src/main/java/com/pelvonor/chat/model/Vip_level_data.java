/*
 * Describes one VIP level as a set of text fields plus nested data: a DayBean of numeric amounts,
 * a list of string lists, and a list of VipPayTime entries. Every scalar field of the outer class
 * is a String, so any numeric or yes/no meaning has to be parsed or compared by the caller. The
 * outer class, DayBean and VipPayTime are plain getter and setter holders with no logic. The lists
 * are stored and returned by reference, so a change made through a returned list is seen by this
 * object, and every object field is null until set.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class Vip_level_data {

    /**
     * Each of these is a String even where the name suggests a flag or a number, so callers must
     * compare strings; null means the value was never set.
     */
    private String is_can_button;
    private String level;
    private String name;
    private String price;
    private String price_desc;
    private String is_stealth;
    private String is_renew;
    private String can_get;
    private String end_at_text;
    /**
     * Null until setDay is called, so callers reading its amounts must check for null first.
     */
    private DayBean day;
    /**
     * Two-level list; neither the outer list nor the inner lists are copied on set or get.
     */
    private List<List<String>> vip_rule_text;
    /**
     * Elements are of the inner class VipPayTime, which can only be created with an enclosing
     * Vip_level_data instance.
     */
    private List<VipPayTime> list;

    public String getIs_can_button() {
        return is_can_button;
    }

    public void setIs_can_button(String is_can_button) {
        this.is_can_button = is_can_button;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice_desc() {
        return price_desc;
    }

    public void setPrice_desc(String price_desc) {
        this.price_desc = price_desc;
    }

    public String getIs_stealth() {
        return is_stealth;
    }

    public void setIs_stealth(String is_stealth) {
        this.is_stealth = is_stealth;
    }

    public String getIs_renew() {
        return is_renew;
    }

    public void setIs_renew(String is_renew) {
        this.is_renew = is_renew;
    }

    public String getCan_get() {
        return can_get;
    }

    public void setCan_get(String can_get) {
        this.can_get = can_get;
    }

    public String getEnd_at_text() {
        return end_at_text;
    }

    public void setEnd_at_text(String end_at_text) {
        this.end_at_text = end_at_text;
    }

    public DayBean getDay() {
        return day;
    }

    public void setDay(DayBean day) {
        this.day = day;
    }

    public List<List<String>> getVip_rule_text() {
        return vip_rule_text;
    }

    public void setVip_rule_text(List<List<String>> vip_rule_text) {
        this.vip_rule_text = vip_rule_text;
    }

    public List<VipPayTime> getList() {
        return list;
    }

    public void setList(List<VipPayTime> list) {
        this.list = list;
    }

    /**
     * Static nested class, so it can be built without an outer instance. Each field defaults to 0
     * until its setter runs.
     */
    public static class DayBean {

        /**
         * The coins and diamond amounts, including their _rmb counterparts, are long; the other
         * counts are int, so only the long fields can hold values beyond the int range.
         */
        private long coins;
        private int free_photo;
        private long coins_rmb;
        private long diamond;
        private long diamond_rmb;
        private int room_bullet;
        private int room_bullet_rmb;
        private int broadcast_bullet;
        private int broadcast_bullet_rmb;
        private int speaker;
        private int speaker_rmb;

        public long getCoins() {
            return coins;
        }

        public void setCoins(long coins) {
            this.coins = coins;
        }

        public int getFree_photo() {
            return free_photo;
        }

        public void setFree_photo(int free_photo) {
            this.free_photo = free_photo;
        }

        public long getCoins_rmb() {
            return coins_rmb;
        }

        public void setCoins_rmb(long coins_rmb) {
            this.coins_rmb = coins_rmb;
        }

        public long getDiamond() {
            return diamond;
        }

        public void setDiamond(long diamond) {
            this.diamond = diamond;
        }

        public long getDiamond_rmb() {
            return diamond_rmb;
        }

        public void setDiamond_rmb(long diamond_rmb) {
            this.diamond_rmb = diamond_rmb;
        }

        public int getRoom_bullet() {
            return room_bullet;
        }

        public void setRoom_bullet(int room_bullet) {
            this.room_bullet = room_bullet;
        }

        public int getRoom_bullet_rmb() {
            return room_bullet_rmb;
        }

        public void setRoom_bullet_rmb(int room_bullet_rmb) {
            this.room_bullet_rmb = room_bullet_rmb;
        }

        public int getBroadcast_bullet() {
            return broadcast_bullet;
        }

        public void setBroadcast_bullet(int broadcast_bullet) {
            this.broadcast_bullet = broadcast_bullet;
        }

        public int getBroadcast_bullet_rmb() {
            return broadcast_bullet_rmb;
        }

        public void setBroadcast_bullet_rmb(int broadcast_bullet_rmb) {
            this.broadcast_bullet_rmb = broadcast_bullet_rmb;
        }

        public int getSpeaker() {
            return speaker;
        }

        public void setSpeaker(int speaker) {
            this.speaker = speaker;
        }

        public int getSpeaker_rmb() {
            return speaker_rmb;
        }

        public void setSpeaker_rmb(int speaker_rmb) {
            this.speaker_rmb = speaker_rmb;
        }
    }

    /**
     * Declared as a non-static inner class, so each instance keeps a reference to its enclosing
     * Vip_level_data and is created as outer.new VipPayTime(). Code that builds instances
     * reflectively must pass that outer instance as a hidden constructor argument.
     */
    public class VipPayTime {
        private String id;
        private String category;
        private String price;
        private String price_desc;
        /**
         * Like the price fields, the month is kept as a String, and nothing here parses it.
         */
        private String month;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPrice_desc() {
            return price_desc;
        }

        public void setPrice_desc(String price_desc) {
            this.price_desc = price_desc;
        }

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }
    }
}
