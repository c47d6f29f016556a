/*
 * A flat, serializable profile record with ten strings (title, uid, avatar, nickname, province,
 * age, detail_height, job, sign and video_url) plus a list of Tag values. Each member has one
 * getter and one setter that store and return the value exactly as given, so nothing here
 * validates, formats or defaults a field.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class LoginPageMedia implements Serializable {
    private String title;
    private String uid;
    private String avatar;
    private String nickname;
    /**
     * The getter returns this same list object, so adding to the returned list changes this
     * record; the list is null until setTag_list runs.
     */
    private List<Tag> tag_list;
    private String province;
    /**
     * age and detail_height are text, so arithmetic or comparison needs parsing first; as text,
     * "9" sorts after "10".
     */
    private String age;
    private String detail_height;
    private String job;
    private String sign;
    private String video_url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public List<Tag> getTag_list() {
        return tag_list;
    }

    public void setTag_list(List<Tag> tag_list) {
        this.tag_list = tag_list;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getDetail_height() {
        return detail_height;
    }

    public void setDetail_height(String detail_height) {
        this.detail_height = detail_height;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
