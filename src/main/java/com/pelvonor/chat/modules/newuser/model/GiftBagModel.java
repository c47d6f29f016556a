/*
 * Describes a gift bag: its id, title, price and category, a button_click int, display colours in
 * a GiftBagViewAttrs, its contents as GiftBagItemInfo entries, a rule text and an int type. This
 * is plain storage only, and each getter returns the value or object last set.
 */
package com.pelvonor.chat.modules.newuser.model;

import java.util.List;

public class GiftBagModel {

    private String id;
    private String title;
    /**
     * Price is a String, so the caller shows or parses it; nothing is computed here.
     */
    private String price;
    private String category;
    private int button_click;
    private GiftBagViewAttrs attr;
    private List<GiftBagItemInfo> list;
    private int type;
    private String rule;

    public GiftBagModel() {
    }

    /**
     * Sets only type. Every other field keeps its default: null for the strings, attr and list,
     * and 0 for button_click.
     */
    public GiftBagModel(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getButton_click() {
        return button_click;
    }

    public void setButton_click(int button_click) {
        this.button_click = button_click;
    }

    public GiftBagViewAttrs getAttr() {
        return attr;
    }

    public void setAttr(GiftBagViewAttrs attr) {
        this.attr = attr;
    }

    public List<GiftBagItemInfo> getList() {
        return list;
    }

    public void setList(List<GiftBagItemInfo> list) {
        this.list = list;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
