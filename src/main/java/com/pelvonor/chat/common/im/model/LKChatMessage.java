/*
 * Holds one row of the chat list: the peer's uid, name and avatar, unread count, sort settings and
 * a nested LastMsgBean describing the latest message. Instances are plain mutable beans filled
 * through setters, with no checks on what is stored. Equality and hashing depend on uid alone, so
 * hash-based collections treat two entries for the same uid as one entry, whatever their other
 * fields hold.
 */
package com.pelvonor.chat.common.im.model;

public class LKChatMessage {
    /**
     * Identity of the entry: equals and hashCode read only this field, so changing it on an object
     * already inside a HashSet or HashMap leaves it filed under the old hash.
     */
    private long uid;
    private String nickname;
    private String avatar;
    /**
     * Latest message preview; it stays null until setLast_msg is called, so readers must check it
     * before dereferencing.
     */
    private LastMsgBean last_msg;
    private long last_time;
    private int unreads;//未读消息条数
    private int sort; //聊天列表排序字段，默认为0
    private boolean can_sort; //是否支持排序
    private String chat_type; //聊天列表类型
    private String chat_list_id; //会话 ID

    private long updated_at;
    /**
     * Read through isSendScuess and written through setSendScuess; it stays false until that
     * setter is called.
     */
    private boolean isSendScuess;//发送状态
    private int conversation_type = 0;

    /**
     * Starts at 1 rather than the int default of 0, so an entry built without calling
     * setRecipient_save reports 1.
     */
    private int recipient_save = 1;

    /**
     * Kept as a String here, while LastMsgBean.to_uid is a long, so comparing the two needs a
     * conversion.
     */
    private String to_uid;
    private String score;


    public int getRecipient_save() {
        return recipient_save;
    }

    public void setRecipient_save(int recipient_save) {
        this.recipient_save = recipient_save;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public LastMsgBean getLast_msg() {
        return last_msg;
    }

    public void setLast_msg(LastMsgBean last_msg) {
        this.last_msg = last_msg;
    }

    public long getLast_time() {
        return last_time;
    }

    public void setLast_time(long last_time) {
        this.last_time = last_time;
    }

    public int getUnreads() {
        return unreads;
    }

    public void setUnreads(int unreads) {
        this.unreads = unreads;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isCan_sort() {
        return can_sort;
    }

    public void setCan_sort(boolean can_sort) {
        this.can_sort = can_sort;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public String getChat_list_id() {
        return chat_list_id;
    }

    public void setChat_list_id(String chat_list_id) {
        this.chat_list_id = chat_list_id;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public boolean isSendScuess() {
        return isSendScuess;
    }

    public void setSendScuess(boolean sendScuess) {
        isSendScuess = sendScuess;
    }

    public int getConversation_type() {
        return conversation_type;
    }

    public void setConversation_type(int conversation_type) {
        this.conversation_type = conversation_type;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check;
        // all other fields are ignored, e.g. two entries with uid 42 but different nicknames
        // compare equal.
        if(o instanceof LKChatMessage && getUid() == ((LKChatMessage) o).getUid()){
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // XORs the high 32 bits into the low 32, the same value Long.hashCode gives, e.g. uid 5
        // hashes to 5; entries equal under equals therefore always share a hash.
        return (int) (uid ^ (uid >>> 32));
    }

    /**
     * Preview of the conversation's newest message, reached through last_msg; it has no equals or
     * hashCode of its own, so two beans compare by reference.
     */
    public static class LastMsgBean {

        private long from_uid;
        private long to_uid;
        private String custom;
        private String content;
        private String data_type;
        private long end_time;//结束时间
        private String gift_name;//匹配到礼物名称
        private String draft;

        public String getCustom() {
            return custom;
        }

        public void setCustom(String custom) {
            this.custom = custom;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getData_type() {
            return data_type;
        }

        public void setData_type(String data_type) {
            this.data_type = data_type;
        }

        public String getDraft() {
            return draft;
        }

        public void setDraft(String draft) {
            this.draft = draft;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public long getFrom_uid() {
            return from_uid;
        }

        public void setFrom_uid(long from_uid) {
            this.from_uid = from_uid;
        }

        public long getTo_uid() {
            return to_uid;
        }

        public void setTo_uid(long to_uid) {
            this.to_uid = to_uid;
        }

        public String getGift_name() {
            return gift_name;
        }

        public void setGift_name(String gift_name) {
            this.gift_name = gift_name;
        }
    }

}
