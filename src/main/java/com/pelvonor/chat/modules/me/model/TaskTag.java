/*
 * Serializable pair of a task type and a type name, both kept as strings with plain setters, so it
 * can be put into a Bundle or Intent as a Serializable extra.
 */
package com.pelvonor.chat.modules.me.model;

import java.io.Serializable;

public class TaskTag implements Serializable {
    private String task_type;
    private String type_name;

    public String getTask_type() {
        return task_type;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
