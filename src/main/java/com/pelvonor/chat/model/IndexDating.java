/*
 * Holds a list of ListBean entries, each carrying only a room_enter_cover string, together with
 * the int next_time. next_time reads as 0 when never set, and the list stays null until setList
 * runs, so callers must check it before iterating.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class IndexDating implements Serializable {
    private List<ListBean> list;
    private int next_time;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public int getNext_time() {
        return next_time;
    }

    public void setNext_time(int next_time) {
        this.next_time = next_time;
    }

    public static class ListBean implements Serializable {
        private String room_enter_cover;

        public String getRoom_enter_cover() {
            return room_enter_cover;
        }

        public void setRoom_enter_cover(String room_enter_cover) {
            this.room_enter_cover = room_enter_cover;
        }
    }
}
