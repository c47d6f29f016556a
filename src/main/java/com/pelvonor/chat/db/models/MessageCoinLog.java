/*
 * Realm-stored record that links one message's unique id and a user id to a coin log string, with
 * all three held as text and each row keyed by a numeric long id.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MessageCoinLog extends RealmObject {

    @PrimaryKey
    private long id;
    //消息唯一id
    private String msg_uniqueId;
    //用户userId
    private String user_id;
    //虚拟币记录
    private String coin_log;

    public MessageCoinLog() {

    }

    /**
     * This constructor leaves id at 0, so each log needs a distinct id set through setId before it
     * is stored, because two rows left at 0 would clash on the primary key.
     */
    public MessageCoinLog(String msg_uniqueId, String user_id, String coin_log) {
        this.msg_uniqueId = msg_uniqueId;
        this.user_id = user_id;
        this.coin_log = coin_log;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsg_uniqueId() {
        return msg_uniqueId;
    }

    public void setMsg_uniqueId(String msg_uniqueId) {
        this.msg_uniqueId = msg_uniqueId;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCoin_log() {
        return coin_log;
    }

    public void setCoin_log(String coin_log) {
        this.coin_log = coin_log;
    }
}
