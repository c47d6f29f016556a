/*
 * Holds one price entry, made of an id, a detail string and a selection flag, and supports copying
 * through clone.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class VideoPrice implements Serializable, Cloneable {

    private String id;
    private String price_detail;
    private int is_select;  //0未选中，1选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice_detail() {
        return price_detail;
    }

    public void setPrice_detail(String price_detail) {
        this.price_detail = price_detail;
    }

    public int getIs_select() {
        return is_select;
    }

    public void setIs_select(int is_select) {
        this.is_select = is_select;
    }


    /**
     * Returns a shallow copy from Object.clone, so the String fields are shared with the original
     * and the int is copied. Because the class implements Cloneable, super.clone does not throw
     * here, and the null fallback is not reached.
     */
    @Override
    public Object clone() {
        VideoPrice copy = null;
        try{
            copy = (VideoPrice)super.clone();
        }catch(CloneNotSupportedException e) {
        }
        return copy;
    }

}
