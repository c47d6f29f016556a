/*
 * Plain mutable holder with a getter and setter for each field.
 */
package com.pelvonor.chat.modules.me.model;

/**
 * Task progress summary of the task page: the progress in percent, its text, and two messages.
 */
public class TaskData {

    /**
     * An int, so an unset percent reads as 0; nothing here keeps it within 0 to 100.
     */
    private int percent;
    private String percent_text;
    private String task_data_msg_1;
    private String task_data_msg_2;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * The accessors for percent_text are named getPercentText and setPercentText, unlike the
     * snake_case accessors of the two message fields.
     */
    public String getPercentText() {
        return percent_text;
    }

    public void setPercentText(String percent_text) {
        this.percent_text = percent_text;
    }

    public String getTask_data_msg_1() {
        return task_data_msg_1;
    }

    public void setTask_data_msg_1(String task_data_msg_1) {
        this.task_data_msg_1 = task_data_msg_1;
    }

    public String getTask_data_msg_2() {
        return task_data_msg_2;
    }

    public void setTask_data_msg_2(String task_data_msg_2) {
        this.task_data_msg_2 = task_data_msg_2;
    }
}
