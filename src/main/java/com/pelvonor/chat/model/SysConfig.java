/*
 * Holds configuration values as private fields with one getter and setter each. All of them are
 * Strings except the int need_locate_permit, and there is no parsing and no default beyond Java's
 * null and 0. Only toString has logic, and it reports three of the ten fields.
 */
package com.pelvonor.chat.model;

public class SysConfig {
    private String certificate;
    private String show_dating;
    private String grade_chat_video;
    private String end_talk_cdn;
    /**
     * The only int field, so an unset instance reads 0 here while every String field reads null.
     */
    private int need_locate_permit;
    private String show_girl_income;
    private String show_dating_price;
    private String show_exchange;
    private String show_withdraw;
    private String show_invite;

    public String getShow_exchange() {
        return show_exchange;
    }

    public void setShow_exchange(String show_exchange) {
        this.show_exchange = show_exchange;
    }

    public String getShow_dating_price() {
        return show_dating_price;
    }

    public void setShow_dating_price(String show_dating_price) {
        this.show_dating_price = show_dating_price;
    }

    public String getShow_girl_income() {
        return show_girl_income;
    }

    public void setShow_girl_income(String show_girl_income) {
        this.show_girl_income = show_girl_income;
    }

    public int getNeed_locate_permit() {
        return need_locate_permit;
    }

    public void setNeed_locate_permit(int need_locate_permit) {
        this.need_locate_permit = need_locate_permit;
    }

    public String getEnd_talk_cdn() {
        return end_talk_cdn;
    }

    public void setEnd_talk_cdn(String end_talk_cdn) {
        this.end_talk_cdn = end_talk_cdn;
    }

    public String getGrade_chat_video() {
        return grade_chat_video;
    }

    public void setGrade_chat_video(String grade_chat_video) {
        this.grade_chat_video = grade_chat_video;
    }

    public String getShow_dating() {
        return show_dating;
    }

    public void setShow_dating(String show_dating) {
        this.show_dating = show_dating;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        // Builds its text from show_dating_price, show_girl_income and need_locate_permit only;
        // the other seven fields, certificate included, never appear. With values "1", null and 1
        // it returns SysConfig{show_dating_price='1', show_girl_income='null',
        // need_locate_permit=1}, because string concatenation renders null as the text null.
        return "SysConfig{" +
                "show_dating_price='" + show_dating_price + '\'' +
                ", show_girl_income='" + show_girl_income + '\'' +
                ", need_locate_permit=" + need_locate_permit +
                '}';
    }

    public String getShow_withdraw() {
        return show_withdraw;
    }

    public void setShow_withdraw(String show_withdraw) {
        this.show_withdraw = show_withdraw;
    }

    public String getShow_invite() {
        return show_invite;
    }

    public void setShow_invite(String show_invite) {
        this.show_invite = show_invite;
    }
}
