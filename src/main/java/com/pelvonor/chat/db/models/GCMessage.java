/*
 * Realm record for one group chat message, keyed by the server's message id, with a plain getter
 * and setter for every field. Indexes on the group id, chat_text_id and timestamp make filtering
 * one group's messages and ordering them by time cheaper. content_data holds the message body as a
 * JSON string, and type gives the kind of message.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class GCMessage extends RealmObject {
    /**
     * Realm allows one row per server_msg_id. A plain insert of an id that is already stored
     * fails, while an insert-or-update call replaces the stored row.
     */
    @PrimaryKey
    private String server_msg_id;//消息ID
    @Index
    private long groupchat_id;//群ID
    @Index
    private String chat_text_id; //消息ID
    @Index
    private long timestamp; //时间戳
    private int state; //消息状态
    private boolean is_delete;//是否被删除
    private String content_data;//JSON格式的消息数据
    private long from_uid;//消息发送人ID
    private String groupchat_name;//群名称
    private String groupchat_avatar;//群头像
    private String type; //消息类型

    /**
     * Realm needs this public no-argument constructor to create instances.
     */
    public GCMessage() {

    }

    public String getServer_msg_id() {
        return server_msg_id;
    }

    public void setServer_msg_id(String server_msg_id) {
        this.server_msg_id = server_msg_id;
    }

    public long getGroupchat_id() {
        return groupchat_id;
    }

    public void setGroupchat_id(long groupchat_id) {
        this.groupchat_id = groupchat_id;
    }

    public String getChat_text_id() {
        return chat_text_id;
    }

    public void setChat_text_id(String chat_text_id) {
        this.chat_text_id = chat_text_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isIs_delete() {
        return is_delete;
    }

    public void setIs_delete(boolean is_delete) {
        this.is_delete = is_delete;
    }

    public String getContent_data() {
        return content_data;
    }

    public void setContent_data(String content_data) {
        this.content_data = content_data;
    }

    public long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(long from_uid) {
        this.from_uid = from_uid;
    }

    public String getGroupchat_name() {
        return groupchat_name;
    }

    public void setGroupchat_name(String groupchat_name) {
        this.groupchat_name = groupchat_name;
    }

    public String getGroupchat_avatar() {
        return groupchat_avatar;
    }

    public void setGroupchat_avatar(String groupchat_avatar) {
        this.groupchat_avatar = groupchat_avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
