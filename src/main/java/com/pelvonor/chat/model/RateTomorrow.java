/*
 * Wraps next_day_rate_data, a NextDayRateDataBean with the same four fields as
 * RateToday.RateDataBean; the two nested types are unrelated classes, so one cannot be assigned to
 * the other without copying each field across.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class RateTomorrow implements Serializable {
    private NextDayRateDataBean next_day_rate_data;

    public NextDayRateDataBean getNext_day_rate_data() {
        return next_day_rate_data;
    }

    public void setNext_day_rate_data(NextDayRateDataBean next_day_rate_data) {
        this.next_day_rate_data = next_day_rate_data;
    }

    public static class NextDayRateDataBean implements Serializable {
        private String default_rate;
        private String rate;
        private String intro;
        /**
         * task is a List of RateTask returned as stored, so changing it through the getter alters
         * this bean; it is null until set.
         */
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
