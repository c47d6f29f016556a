/*
 * Exposes public fields only, with no accessors: is_task_stop, and up_length_task_list holding
 * card entries, one rule_data, and a list whose items each carry a progress list of percent and
 * percent_text pairs.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class SalaryCalculatorModel implements Serializable {
    /**
     * is_task_stop is an int, so it reads as 0 when it is never assigned.
     */
    public int is_task_stop;
    public UpLengthTaskListBean up_length_task_list;

    public static class UpLengthTaskListBean implements Serializable {
        public List<CardBean> card;
        public RuleDataBean rule_data;
        public List<ListBean> list;

        public static class RuleDataBean implements Serializable {
            public String content;
            public String name;
        }

        public static class ListBean implements Serializable {
            public List<ProgressBean> progress;
            public String title;
            public String intro;
            public String money_text;
            public String money_intro;

            public static class ProgressBean implements Serializable {
                public int percent;
                public String percent_text;
            }
        }

        public static class CardBean implements Serializable {
            public String content;
        }
    }
}
