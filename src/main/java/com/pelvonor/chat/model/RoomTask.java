/*
 * Holds one task's display and progress values as a mutable bean: each getter returns its field as
 * stored and each setter overwrites it, with no checks or derived values. Unlike RoomStateInfo it
 * does not implement Serializable, and its id is a String rather than a long.
 */
package com.pelvonor.chat.model;

public class RoomTask {
    private String id;
    private String code;
    private String title;
    private String intro;
    /**
     * custom is typed Object, so getCustom returns whatever was set, or null. A caller must check
     * its type before casting, since a wrong cast throws ClassCastException.
     */
    private Object custom;
    private String prize_intro;
    private String button_text;
    private String button_click;
    /**
     * button_lock is a String, not a boolean, and is independent of button_text and button_click.
     */
    private String button_lock;
    /**
     * percent is an int the setter stores as given, with no 0..100 bound, while percent_text is a
     * separate String that is never computed from it.
     */
    private int percent;
    private String action;
    private String first_scene;
    private String prize;
    private String percent_text;
    /**
     * double_text is kept apart from prize and prize_intro, and nothing here combines them.
     */
    private String double_text;

    public String getFirst_scene() {
        return first_scene;
    }

    public void setFirst_scene(String first_scene) {
        this.first_scene = first_scene;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public Object getCustom() {
        return custom;
    }

    public void setCustom(Object custom) {
        this.custom = custom;
    }

    public String getPrize_intro() {
        return prize_intro;
    }

    public void setPrize_intro(String prize_intro) {
        this.prize_intro = prize_intro;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public String getButton_click() {
        return button_click;
    }

    public void setButton_click(String button_click) {
        this.button_click = button_click;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getButton_lock() {
        return button_lock;
    }

    public void setButton_lock(String button_lock) {
        this.button_lock = button_lock;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPercent_text() {
        return percent_text;
    }

    public void setPercent_text(String percent_text) {
        this.percent_text = percent_text;
    }

    public String getDouble_text() {
        return double_text;
    }

    public void setDouble_text(String double_text) {
        this.double_text = double_text;
    }
}
