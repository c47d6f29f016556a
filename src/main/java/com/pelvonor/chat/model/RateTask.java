/*
 * Holds a titled List of nested ListBean rows, each carrying content, state_text, rate_text and
 * percent as Strings. RateToday and RateTomorrow both keep lists of this type.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class RateTask implements Serializable {
    private String title;
    /**
     * The getter returns the stored list itself, not a copy, and it is null until setList runs.
     */
    private List<ListBean> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {
        private String content;
        private String state_text;
        private String rate_text;
        /**
         * percent is text, so a progress display must parse it; a value such as "45%" would make
         * Integer.parseInt throw NumberFormatException.
         */
        private String percent;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getState_text() {
            return state_text;
        }

        public void setState_text(String state_text) {
            this.state_text = state_text;
        }

        public String getRate_text() {
            return rate_text;
        }

        public void setRate_text(String rate_text) {
            this.rate_text = rate_text;
        }

        public String getPercent() {
            return percent;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }
    }
}
