/*
 * A data holder with public fields and no getters or setters. It carries a money string, an
 * exchange_label, the int is_task_stop, a RuleDataBean and a list of TaskListBean entries, and
 * each TaskListBean has its own list of ProgressBean values.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class JiFenTaskList implements Serializable {
    public String money;
    public String exchange_label;
    /**
     * Because this is an int, an unset value reads as 0.
     */
    public int is_task_stop;
    public RuleDataBean rule_data;
    public List<TaskListBean> task_list;

    public static class RuleDataBean implements Serializable {
        public String content;
        public String name;
    }

    public static class TaskListBean implements Serializable {
        public List<ProgressBean> progress;
        public String id;
        public String money;
        public String title;
        public String intro;
        public String button_text;
        public String button_click;

        public static class ProgressBean implements Serializable {
            public int percent;
            public String percent_text;
        }
    }
}
