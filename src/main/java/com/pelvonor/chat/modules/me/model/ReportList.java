/*
 * Holds a list of report options, each a ReportItem that pairs an id with its details text. Both
 * classes are plain mutable holders with a getter and setter per field.
 */
package com.pelvonor.chat.modules.me.model;

import java.util.List;

public class ReportList {

    /**
     * Null until setReport_options is called; the getter returns the stored value as is.
     */
    private List<ReportItem> report_options;

    public List<ReportItem> getReport_options() {
        return report_options;
    }

    public void setReport_options(List<ReportItem> report_options) {
        this.report_options = report_options;
    }

    public static class ReportItem {

        private String id;
        private String details;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }
    }
}
