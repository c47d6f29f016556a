/*
 * Carries a task payload: a TaskData object, a URL string, today's and yesterday's live property
 * text plus a diff value, a white-list string and a list of titled RoomTask groups. Every accessor
 * returns or stores the field reference as is, with no defaults, so any field never set stays
 * null.
 */
package com.pelvonor.chat.modules.me.model;

import com.pelvonor.chat.model.RoomTask;

import java.io.Serializable;
import java.util.List;

public class TaskResponse {

    private TaskData task_data;
    private String excellent_url;
    private String live_property_text;
    private String yesterday_live_property_text;
    private String yesterday_live_property_diff;
    /**
     * Held as a single String rather than a collection.
     */
    private String task_white_list;
    private List<TaskItem> task_list;

    /**
     * Unlike the outer class, TaskItem is Serializable. Java serialization of one succeeds only if
     * its list and each RoomTask in it are serializable too.
     */
    public static class TaskItem implements Serializable {
        String title;

        List<RoomTask> list;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<RoomTask> getList() {
            return list;
        }

        public void setList(List<RoomTask> list) {
            this.list = list;
        }
    }

    public TaskData getTask_data() {
        return task_data;
    }

    public void setTask_data(TaskData task_data) {
        this.task_data = task_data;
    }

    public String getExcellent_url() {
        return excellent_url;
    }

    public void setExcellent_url(String excellent_url) {
        this.excellent_url = excellent_url;
    }

    public String getLive_property_text() {
        return live_property_text;
    }

    public void setLive_property_text(String live_property_text) {
        this.live_property_text = live_property_text;
    }

    public String getYesterday_live_property_text() {
        return yesterday_live_property_text;
    }

    public void setYesterday_live_property_text(String yesterday_live_property_text) {
        this.yesterday_live_property_text = yesterday_live_property_text;
    }

    public String getYesterday_live_property_diff() {
        return yesterday_live_property_diff;
    }

    public void setYesterday_live_property_diff(String yesterday_live_property_diff) {
        this.yesterday_live_property_diff = yesterday_live_property_diff;
    }

    public String getTask_white_list() {
        return task_white_list;
    }

    public void setTask_white_list(String task_white_list) {
        this.task_white_list = task_white_list;
    }

    public List<TaskItem> getTask_list() {
        return task_list;
    }

    public void setTask_list(List<TaskItem> task_list) {
        this.task_list = task_list;
    }
}
