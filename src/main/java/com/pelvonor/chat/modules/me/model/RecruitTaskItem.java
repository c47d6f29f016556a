/*
 * Mutable holder for one recruit task row. The constructor fixes its type, which has no setter;
 * title, content and a list of benefit strings are set afterwards.
 */
package com.pelvonor.chat.modules.me.model;

import java.util.List;

public class RecruitTaskItem {

    private int type;
    private String title;
    private String content;
    private List<String> benefits;

    /**
     * The only constructor, so every instance gets a type; title, content and benefits start as
     * null.
     */
    public RecruitTaskItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getBenefits() {
        return benefits;
    }

    public void setBenefits(List<String> benefits) {
        this.benefits = benefits;
    }
}
