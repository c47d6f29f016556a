/*
 * Groups three menu lists: rank holds Rank entries, near holds Children entries directly, and
 * party holds AppMenu entries. A Rank nests further, carrying a UiAttr of two ints and its own
 * list of Children, so Children objects appear at two depths. All nested types are static and
 * serializable, and every accessor stores or returns the reference it is given without copying.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class MenuConfigModel implements Serializable {
    private List<Rank> rank;
    /**
     * near and Rank.children share the Children type, so a field added to Children appears in both
     * places.
     */
    private List<Children> near;
    private List<AppMenu> party;

    public List<Rank> getRank() {
        return rank;
    }

    public void setRank(List<Rank> rank) {
        this.rank = rank;
    }

    public List<Children> getNear() {
        return near;
    }

    public void setNear(List<Children> near) {
        this.near = near;
    }

    public List<AppMenu> getParty() {
        return party;
    }

    public void setParty(List<AppMenu> party) {
        this.party = party;
    }

    /**
     * Nine string attributes of one menu entry. The two text colour fields are strings here,
     * unlike the int color values in UiAttr, so code that mixes them must convert between the two
     * forms.
     */
    public static class Children implements Serializable {
        private String label;
        private String type;
        /**
         * pick is a string in Children, AppMenu and Rank alike, while NobleTabsBean uses an int
         * pick, so the two cannot be compared without conversion.
         */
        private String pick;
        private String name;
        private String mass;
        private String style;
        private String pic;
        private String text_selected_color;
        private String text_normal_color;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPick() {
            return pick;
        }

        public void setPick(String pick) {
            this.pick = pick;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMass() {
            return mass;
        }

        public void setMass(String mass) {
            this.mass = mass;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getText_selected_color() {
            return text_selected_color;
        }

        public void setText_selected_color(String text_selected_color) {
            this.text_selected_color = text_selected_color;
        }

        public String getText_normal_color() {
            return text_normal_color;
        }

        public void setText_normal_color(String text_normal_color) {
            this.text_normal_color = text_normal_color;
        }
    }

    /**
     * Index declares no members, so it carries no data beyond its type.
     */
    public static class Index implements Serializable {
    }

    /**
     * AppMenu keeps only type, pick and label, a subset of the Children fields, and is the element
     * type of party.
     */
    public static class AppMenu implements Serializable {
        private String type;
        private String pick;
        private String label;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPick() {
            return pick;
        }

        public void setPick(String pick) {
            this.pick = pick;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    /**
     * A Rank groups a label, a pick and a UiAttr with a nested list of Children. children is null
     * until setChildren runs, so code walking the tree must check each level.
     */
    public static class Rank implements Serializable {
        private String label;
        private UiAttr attr;
        private String pick;
        private List<Children> children;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public UiAttr getAttr() {
            return attr;
        }

        public void setAttr(UiAttr attr) {
            this.attr = attr;
        }

        public String getPick() {
            return pick;
        }

        public void setPick(String pick) {
            this.pick = pick;
        }

        public List<Children> getChildren() {
            return children;
        }

        public void setChildren(List<Children> children) {
            this.children = children;
        }
    }

    /**
     * UiAttr stores color and light_color as ints, which read as 0 when never set, so an unset
     * value cannot be told apart from an explicit 0.
     */
    public static class UiAttr implements Serializable {
        private int color;
        private int light_color;

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getLight_color() {
            return light_color;
        }

        public void setLight_color(int light_color) {
            this.light_color = light_color;
        }
    }
}
