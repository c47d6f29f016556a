/*
 * Wraps a single rate_data object whose nested RateDataBean carries default_rate, rate, intro and
 * a List of RateTask, forming the chain RateToday to RateDataBean to RateTask to
 * RateTask.ListBean.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class RateToday implements Serializable {
    private RateDataBean rate_data;

    public RateDataBean getRate_data() {
        return rate_data;
    }

    public void setRate_data(RateDataBean rate_data) {
        this.rate_data = rate_data;
    }

    public static class RateDataBean implements Serializable {
        /**
         * default_rate and rate are separate Strings; nothing here falls back to default_rate when
         * rate is null, so a caller wanting that must do it itself.
         */
        private String default_rate;
        private String rate;
        private String intro;
        private List<RateTask> task;

        public String getDefault_rate() {
            return default_rate;
        }

        public void setDefault_rate(String default_rate) {
            this.default_rate = default_rate;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public List<RateTask> getTask() {
            return task;
        }

        public void setTask(List<RateTask> task) {
            this.task = task;
        }
    }
}
