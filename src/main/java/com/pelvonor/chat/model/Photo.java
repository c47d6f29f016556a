/*
 * Describes one photo entry as a serializable bag of values with no logic: every getter returns
 * its field and every setter stores its argument unchanged. Seven fields are public and the rest
 * private, so code can bypass the setters for id, filename, is_seen, public_at, like, like_count
 * and dislike_count.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Photo implements Serializable {
    public int id;
    private int uid;
    public String filename;
    private String cover;
    /**
     * is_seen is kept as a String, not a boolean, so callers compare text; it is null until set.
     */
    public String is_seen;
    private int status;
    public int public_at;
    private int width;
    private int height;
    /**
     * like, like_count and dislike_count are independent ints; the setters neither keep the counts
     * in step with like nor reject negative values.
     */
    public int like;
    public int like_count;
    public int dislike_count;
    /**
     * pay is an int that defaults to 0, while price beside it is a String; nothing here links the
     * two or parses price.
     */
    private int pay;
    private String price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIs_seen() {
        return is_seen;
    }

    public void setIs_seen(String is_seen) {
        this.is_seen = is_seen;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPublic_at() {
        return public_at;
    }

    public void setPublic_at(int public_at) {
        this.public_at = public_at;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getDislike_count() {
        return dislike_count;
    }

    public void setDislike_count(int dislike_count) {
        this.dislike_count = dislike_count;
    }

    public int getPay() {
        return pay;
    }

    public void setPay(int pay) {
        this.pay = pay;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
