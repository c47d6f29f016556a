/*
 * Holds connection values as strings (server, client_id, username, password) plus a list of topic
 * strings, with plain accessors and no checks. The topic list is null until set and may be empty.
 * It is stored and returned as the same list object, so changes made through getTopic affect this
 * instance.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class ChatServerData implements Serializable {
    private String server;
    private String client_id;
    private String username;
    private String password;
    private List<String> topic;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<String> getTopic() {
        return topic;
    }

    public void setTopic(List<String> topic) {
        this.topic = topic;
    }
}
