/*
 * Holds plain strings alongside DragonBallList entries, each pairing a prize string with an image
 * string; the outer class only stores and hands back the list references it is given.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class DragonBallHelp implements Serializable {
    private List<String> text;
    private List<DragonBallList> lists;

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this object; it
     * is null until setText runs.
     */
    public List<String> getText() {
        return text;
    }

    public void setText(List<String> text) {
        this.text = text;
    }

    public List<DragonBallList> getLists() {
        return lists;
    }

    public void setLists(List<DragonBallList> lists) {
        this.lists = lists;
    }

    public static class DragonBallList implements Serializable {
        private String prize;
        private String image;

        public String getPrize() {
            return prize;
        }

        public void setPrize(String prize) {
            this.prize = prize;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
