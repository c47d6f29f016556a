/*
 * Serializable holder for a title and a list of rule lines. getRules_list returns the stored list
 * itself, so editing that list changes this object.
 */
package com.pelvonor.chat.modules.me.model;

import java.io.Serializable;
import java.util.List;

public class BeansRules implements Serializable {

    private String title;
    private List<String> rules_list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getRules_list() {
        return rules_list;
    }

    public void setRules_list(List<String> rules_list) {
        this.rules_list = rules_list;
    }
}
