/*
 * Holds a user's settings as plain int fields, each read and written through a matching getter and
 * setter with no checks or conversion. The fields have no access modifier, so code in the same
 * package can also touch them directly and bypass the accessors. Every field is 0 until something
 * assigns it, and any int value is accepted, since nothing here limits the range.
 */
package com.pelvonor.chat.model;

public class User_setting {

    /**
     * No range is enforced on any of these values; a setter stores whatever int it receives, and a
     * fresh instance reports 0 for each.
     */
    int video_online;
    int voice_online;

    int voice_notice;

    int vibration_notice;

    int show_send_gift_log;
    int show_gift_log;
    int get_mass_msg;
    int show_inviter;
    int show_location;
    int show_income;
    // 虚拟等级
    int fake_level;

    public int getVideo_online() {
        return video_online;
    }

    public void setVideo_online(int video_online) {
        this.video_online = video_online;
    }

    public int getVoice_online() {
        return voice_online;
    }

    public void setVoice_online(int voice_online) {
        this.voice_online = voice_online;
    }

    public int getVoice_notice() {
        return voice_notice;
    }

    public void setVoice_notice(int voice_notice) {
        this.voice_notice = voice_notice;
    }

    public int getVibration_notice() {
        return vibration_notice;
    }

    public void setVibration_notice(int vibration_notice) {
        this.vibration_notice = vibration_notice;
    }

    public int getShow_send_gift_log() {
        return show_send_gift_log;
    }

    public void setShow_send_gift_log(int show_send_gift_log) {
        this.show_send_gift_log = show_send_gift_log;
    }

    public int getShow_gift_log() {
        return show_gift_log;
    }

    public void setShow_gift_log(int show_gift_log) {
        this.show_gift_log = show_gift_log;
    }

    public int getGet_mass_msg() {
        return get_mass_msg;
    }

    public void setGet_mass_msg(int get_mass_msg) {
        this.get_mass_msg = get_mass_msg;
    }

    public int getShow_inviter() {
        return show_inviter;
    }

    public void setShow_inviter(int show_inviter) {
        this.show_inviter = show_inviter;
    }

    public int getShow_location() {
        return show_location;
    }

    public void setShow_location(int show_location) {
        this.show_location = show_location;
    }

    public int getShow_income() {
        return show_income;
    }

    public void setShow_income(int show_income) {
        this.show_income = show_income;
    }

    /**
     * Returns the stored value unchanged; nothing in this class derives, clamps or validates it.
     */
    public int getFake_level() {
        return fake_level;
    }

    public void setFake_level(int fake_level) {
        this.fake_level = fake_level;
    }
}
