/*
 * Pairs a title with a list of text lines and offers getters only, no setters.
 */
package com.pelvonor.chat.modules.me.model;

import java.util.List;

public class LevelUpgradeRule {

    String title;
    List<String> list;

    public String getTitle() {
        return title;
    }

    public List<String> getList() {
        return list;
    }
}
