/*
 * Holds a single int, message_box_unread, with a getter and setter; it reads 0 until set.
 */
package com.pelvonor.chat.model;

public class ConversationChatList {

    private int message_box_unread;

    public int getMessage_box_unread() {
        return message_box_unread;
    }

    public void setMessage_box_unread(int message_box_unread) {
        this.message_box_unread = message_box_unread;
    }
}
