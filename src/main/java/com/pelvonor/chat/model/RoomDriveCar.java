/*
 * Describes a room car item with its display, animation, sound and pricing fields, plus user
 * details such as nickname, avatar and wealth level. Identity rests on id alone: equals and
 * hashCode both read only id, so lists and sets treat two RoomDriveCar objects with the same id as
 * the same car, whatever their price, active or rest values. Most values are Strings as received.
 * Only animation_android_time and rest are held as longs, and wealth_level as an int.
 */
package com.pelvonor.chat.model;

public class RoomDriveCar  {

    private String id;
    private String name;
    private String price;
    private String image;
    private String animation_android;
    private String  sound;
    /**
     * The animation time is a long while sound_time is a String, so relating the two requires
     * parsing sound_time first.
     */
    private long animation_android_time;
    private String sound_time;
    private String active;
    /**
     * Numeric long with no clamping here, so zero or negative values pass through unchanged.
     */
    private long rest;
    private Ward_data ward_data;
    private String  nickname;
    private String  avatar;
    private  int wealth_level;
    private Vip_data vip_data;
    private String expensive;
    private String  ride;
    private String coins;
    private String days;
    private String effect_pic;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAnimation_android() {
        return animation_android;
    }

    public void setAnimation_android(String animation_android) {
        this.animation_android = animation_android;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public long getAnimation_android_time() {
        return animation_android_time;
    }

    public void setAnimation_android_time(long animation_android_time) {
        this.animation_android_time = animation_android_time;
    }

    public String getSound_time() {
        return sound_time;
    }

    public void setSound_time(String sound_time) {
        this.sound_time = sound_time;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public long getRest() {
        return rest;
    }

    public void setRest(long rest) {
        this.rest = rest;
    }

    public Ward_data getWard_data() {
        return ward_data;
    }

    public void setWard_data(Ward_data ward_data) {
        this.ward_data = ward_data;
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

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }

    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    public String getExpensive() {
        return expensive;
    }

    public void setExpensive(String expensive) {
        this.expensive = expensive;
    }

    public String getRide() {
        return ride;
    }

    public void setRide(String ride) {
        this.ride = ride;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getEffect_pic() {
        return effect_pic;
    }

    public void setEffect_pic(String effect_pic) {
        this.effect_pic = effect_pic;
    }


    /**
     * Equality reads only id and ignores every other field, calling String.equals on the other
     * object's getId(). For example, two objects with id "5" but different prices are equal, so
     * List.contains or indexOf finds either one.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RoomDriveCar) {
            return id.equals(((RoomDriveCar) obj).getId());
        }
        return false;
    }

    /**
     * Agrees with equals by hashing only id, and a null id hashes to 0 so HashSet and HashMap can
     * still place the object.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
