/*
 * Plain holder of a hide int and two sets of uid strings, show_uid and hide_uid, each with a
 * getter and setter; the sets are stored and returned as given, not copied, so changes made
 * through a getter reach this object.
 */
package com.pelvonor.chat.thridparty.LMQ;

import java.util.HashSet;

public class ValidMsgBean {

    private int hide;
    private HashSet<String> show_uid;
    private HashSet<String> hide_uid;

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public HashSet<String> getShow_uid() {
        return show_uid;
    }

    public void setShow_uid(HashSet<String> show_uid) {
        this.show_uid = show_uid;
    }

    public HashSet<String> getHide_uid() {
        return hide_uid;
    }

    public void setHide_uid(HashSet<String> hide_uid) {
        this.hide_uid = hide_uid;
    }
}
