/*
 * A serializable offer record in which id, name, price, max_prize and img are strings and num is a
 * list of strings, all null until their setters run.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class LuckyBag implements Serializable {
    private String id;
    private String name;
    private String price;
    /**
     * num holds several string values rather than one count; the getter hands back the stored list
     * itself, and it is null until setNum is called.
     */
    private List<String> num;
    private String max_prize;
    private String img;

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

    public List<String> getNum() {
        return num;
    }

    public void setNum(List<String> num) {
        this.num = num;
    }

    public String getMax_prize() {
        return max_prize;
    }

    public void setMax_prize(String max_prize) {
        this.max_prize = max_prize;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
