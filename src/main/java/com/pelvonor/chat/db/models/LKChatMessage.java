/*
 * Realm record for one row of the conversation list, keyed by uid so each peer appears once. It
 * carries the peer's name and avatar, the last message with its time and sender, an unread count,
 * a draft, an end time and type fields. sort and updated_at are indexed, which speeds up queries
 * that order the list on them. Every field has a plain getter and setter.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class LKChatMessage extends RealmObject {
    /**
     * Saving a second row with the same uid replaces the first only through an insert-or-update
     * call; a plain insert fails.
     */
    @PrimaryKey
    private long uid; // 会话ID 对方ID
    private String nickname; //昵称
    private String avatar;
    private String last_msg;
    /**
     * last_time and updated_at are separate fields, and setting one leaves the other unchanged.
     */
    private long last_time;
    private long from_uid;
    private int unreads;
    @Index
    private int sort;
    private boolean can_sort;
    private String chat_type;
    //会话列表专用
    @Index
    private long updated_at;//最后时间 最后发送OR最后接收
    /**
     * Stored on the conversation row, so each peer keeps its own draft.
     */
    private String draft;//草稿
    private long end_time;//截止时间
    private int conversation_type;//会话类型
    private String data_type;//消息数据类型

    /**
     * Public no-argument constructor that Realm needs to create instances.
     */
    public LKChatMessage() {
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

    public String getLast_msg() {
        return last_msg;
    }

    public void setLast_msg(String last_msg) {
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

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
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

    public int getConversation_type() {
        return conversation_type;
    }

    public void setConversation_type(int conversation_type) {
        this.conversation_type = conversation_type;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(long from_uid) {
        this.from_uid = from_uid;
    }
}
