/*
 * Holds three lists of the same GiftItem type, gift_list, box_list and egg_list, plus a public
 * constant string. GiftItem gathers the values for one gift: identity and name, picture, egg
 * variant values, count, effect picture, length and audio, price, allowed send counts, intro,
 * flags and tips. All accessors store and return values unchanged, and the outer class only keeps
 * the list references.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class GiftList implements Serializable {
    /**
     * The constant's text matches the name of the gift_list field; being a static final String,
     * its value is inlined into classes that read it at compile time, so changing it needs those
     * classes recompiled.
     */
    public static final String REQUEST_CODE = "gift_list";

    private List<GiftItem> gift_list;
    private List<GiftItem> box_list;
    private List<GiftItem> egg_list;

    public List<GiftItem> getGift_list() {
        return gift_list;
    }

    public void setGift_list(List<GiftItem> gift_list) {
        this.gift_list = gift_list;
    }

    public List<GiftItem> getBox_list() {
        return box_list;
    }

    public void setBox_list(List<GiftItem> box_list) {
        this.box_list = box_list;
    }

    public List<GiftItem> getEgg_list() {
        return egg_list;
    }

    public void setEgg_list(List<GiftItem> egg_list) {
        this.egg_list = egg_list;
    }

    public static class GiftItem implements Serializable {
        private String id;
        private String name;
        private String filename;
        private String egg_filename;
        /**
         * egg_number is a String while number is an int, so the two counts cannot be compared
         * without parsing egg_number first.
         */
        private String egg_name;
        private String egg_number;
        private int number;
        private String effect_pic;
        /**
         * effect_length is the only long here and defaults to 0 when never set.
         */
        private long effect_length;
        private String effect_audio;
        /**
         * price is an int, so multiplying it by a large send count can overflow: 50,000,000 times
         * 100 exceeds Integer.MAX_VALUE of 2,147,483,647, so widen to long before multiplying.
         */
        private int price;
        /**
         * The elements are boxed Integers, so an element can be null, and unboxing it into an int
         * throws NullPointerException.
         */
        private List<Integer> send_number;
        private String intro;
        /**
         * combo, star and luck are plain booleans, false until set; their getters use the is
         * prefix, so by JavaBeans naming the properties are combo, star and luck.
         */
        private boolean combo;
        private String pack;
        private boolean star;
        private boolean luck;
        private List<String> tips;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getEgg_filename() {
            return egg_filename;
        }

        public void setEgg_filename(String egg_filename) {
            this.egg_filename = egg_filename;
        }

        public String getEgg_name() {
            return egg_name;
        }

        public void setEgg_name(String egg_name) {
            this.egg_name = egg_name;
        }

        public String getEgg_number() {
            return egg_number;
        }

        public void setEgg_number(String egg_number) {
            this.egg_number = egg_number;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getEffect_pic() {
            return effect_pic;
        }

        public void setEffect_pic(String effect_pic) {
            this.effect_pic = effect_pic;
        }

        public long getEffect_length() {
            return effect_length;
        }

        public void setEffect_length(long effect_length) {
            this.effect_length = effect_length;
        }

        public String getEffect_audio() {
            return effect_audio;
        }

        public void setEffect_audio(String effect_audio) {
            this.effect_audio = effect_audio;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public List<Integer> getSend_number() {
            return send_number;
        }

        public void setSend_number(List<Integer> send_number) {
            this.send_number = send_number;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public boolean isCombo() {
            return combo;
        }

        public void setCombo(boolean combo) {
            this.combo = combo;
        }

        public String getPack() {
            return pack;
        }

        public void setPack(String pack) {
            this.pack = pack;
        }

        public boolean isStar() {
            return star;
        }

        public void setStar(boolean star) {
            this.star = star;
        }

        public boolean isLuck() {
            return luck;
        }

        public void setLuck(boolean luck) {
            this.luck = luck;
        }

        public List<String> getTips() {
            return tips;
        }

        public void setTips(List<String> tips) {
            this.tips = tips;
        }
    }
}
