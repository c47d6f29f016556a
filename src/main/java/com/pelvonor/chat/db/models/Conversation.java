/*
 * Realm record for one chat partner's entry, keyed by user_id so each user has at most one row.
 * Only the id, name and avatar have accessors here, while the indexed last_update_time and order
 * fields speed up queries that filter or sort on them.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class Conversation extends RealmObject {

    @PrimaryKey
    private long user_id; // 用户id
    private String name; // 用户昵称
    private String avatar; // 用户头像
    private String last_msg;// 最后一条消息
    @Index
    private long last_update_time;// 最后一条消息时间
    private int unread_num; // 未读消息数量
    @Index
    private int order;
    private int group_id;


    public Conversation() {
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
