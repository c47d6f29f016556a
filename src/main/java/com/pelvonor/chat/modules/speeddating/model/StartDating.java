/*
 * Serializable holder of eight fields: the nested user list, status, background and entry-cover
 * strings, a chat server string, a topic list, a stream id and a mic value, each with a plain
 * getter and setter. It does not override equals or hashCode, so two instances are equal only when
 * they are the same object.
 */
package com.pelvonor.chat.modules.speeddating.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StartDating implements Serializable {
    private HomeUserListBean home_user_list;
    private String status;
    private String room_background;
    private String room_enter_cover;
    private String room_chat_server;
    private ArrayList<String> dating_server_topic;
    private String stream_id;
    /**
     * Defaults to "0", so getMic gives a non-null string until a setter overwrites it.
     */
    private String mic = "0";

    public String getRoom_background() {
        return room_background;
    }

    public void setRoom_background(String room_background) {
        this.room_background = room_background;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    public HomeUserListBean getHome_user_list() {
        return home_user_list;
    }

    public void setHome_user_list(HomeUserListBean home_user_list) {
        this.home_user_list = home_user_list;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public String getRoom_chat_server() {
        return room_chat_server;
    }

    public void setRoom_chat_server(String room_chat_server) {
        this.room_chat_server = room_chat_server;
    }

    /**
     * Hands back the stored list rather than a copy, so edits made by the caller change this
     * object's state.
     */
    public ArrayList<String> getDating_server_topic() {
        return dating_server_topic;
    }

    public void setDating_server_topic(ArrayList<String> dating_server_topic) {
        this.dating_server_topic = dating_server_topic;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getMic() {
        return mic;
    }

    public void setMic(String mic) {
        this.mic = mic;
    }
}
