/*
 * Pairs a topic with an at_ms value, both held as Strings behind a getter and setter each and both
 * null until set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class TopicAtMs implements Serializable {
    private String topic;
    private String at_ms;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAt_ms() {
        return at_ms;
    }

    public void setAt_ms(String at_ms) {
        this.at_ms = at_ms;
    }
}
