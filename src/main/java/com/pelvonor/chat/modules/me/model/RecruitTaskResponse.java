/*
 * Groups titled text sections: a list of sections, a plain list of gain lines, and two single
 * sections held as upgrade and receive. Getters return the stored references and setters store the
 * given ones, with no copying or null checks.
 */
package com.pelvonor.chat.modules.me.model;

import java.util.List;

public class RecruitTaskResponse {

    private List<SubContent> contents;
    private List<String> gain;
    private SubContent upgrade;
    private SubContent receive;

    public List<SubContent> getContents() {
        return contents;
    }

    public void setContents(List<SubContent> contents) {
        this.contents = contents;
    }

    public List<String> getGain() {
        return gain;
    }

    public void setGain(List<String> gain) {
        this.gain = gain;
    }

    public SubContent getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(SubContent upgrade) {
        this.upgrade = upgrade;
    }

    public SubContent getReceive() {
        return receive;
    }

    public void setReceive(SubContent receive) {
        this.receive = receive;
    }

    /**
     * As a non-static inner class, each SubContent belongs to an enclosing RecruitTaskResponse
     * instance and can only be created through one.
     */
    public class SubContent {
        private String title;
        private List<String> list;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<String> getList() {
            return list;
        }

        public void setList(List<String> list) {
            this.list = list;
        }
    }
}
