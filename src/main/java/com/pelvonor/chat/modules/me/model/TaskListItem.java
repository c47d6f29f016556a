/*
 * One row of a task list: an int viewType set by the caller, a title string and a RoomTask, each
 * with a getter and setter. An unset viewType reads as 0.
 */
package com.pelvonor.chat.modules.me.model;

import com.pelvonor.chat.model.RoomTask;

public class TaskListItem {

    private int viewType;
    private String title;
    private RoomTask task_item;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public RoomTask getTask_item() {
        return task_item;
    }

    public void setTask_item(RoomTask task_item) {
        this.task_item = task_item;
    }
}
