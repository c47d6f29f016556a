package com.pelvonor.chat.modules.room.model;

/**
 * Two ints, now and max, stored as given. Nothing here keeps now within 0 to max.
 */
public class PKBlood {

    private int now;
    private int max;

    public int getNow() {
        return now;
    }

    public void setNow(int now) {
        this.now = now;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
