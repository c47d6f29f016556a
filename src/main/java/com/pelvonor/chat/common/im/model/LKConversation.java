/*
 * Wraps a chat-list response in two ChatListBean sections, chat_list and recommend_message_list,
 * each carrying LKChatMessage entries plus timing and unread fields. The classes only store what
 * setters put in; nothing here fills, merges or checks them.
 */
package com.pelvonor.chat.common.im.model;

import java.util.List;

public class LKConversation {
    private ChatListBean chat_list;
    private ChatListBean recommend_message_list;

    public ChatListBean getChat_list() {
        return chat_list;
    }

    public void setChat_list(ChatListBean chat_list) {
        this.chat_list = chat_list;
    }

    public ChatListBean getRecommend_message_list() {
        return recommend_message_list;
    }

    public void setRecommend_message_list(ChatListBean recommend_message_list) {
        this.recommend_message_list = recommend_message_list;
    }

    public static class ChatListBean{
        /**
         * Held as a String, not a boolean, so callers compare its text themselves.
         */
        private String over;
        private long last_time;
        /**
         * Null until setList runs; nothing here removes entries with duplicate uids.
         */
        private List<LKChatMessage> list;
        private int message_box_unread;

        public String getOver() {
            return over;
        }

        public void setOver(String over) {
            this.over = over;
        }

        public long getLast_time() {
            return last_time;
        }

        public void setLast_time(long last_time) {
            this.last_time = last_time;
        }

        public List<LKChatMessage> getList() {
            return list;
        }

        public void setList(List<LKChatMessage> list) {
            this.list = list;
        }

        public int getMessage_box_unread() {
            return message_box_unread;
        }

        public void setMessage_box_unread(int message_box_unread) {
            this.message_box_unread = message_box_unread;
        }
    }
}
