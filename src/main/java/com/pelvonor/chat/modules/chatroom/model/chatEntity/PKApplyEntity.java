/*
 * Chat entity for a PK apply message: it takes the room id and raw data, tags itself with the
 * PK_APPLY type key, and adds timeout and ignore to the fields the parent parses.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * PK答应
 *
 */
public class
PKApplyEntity extends PKCommonChatEntity {
    private int timeout;
    private String ignore;

    public PKApplyEntity(CommonChatEntity.UIType uiType, String room_id, String data) {
        super(uiType, data);
        setRoom_id(room_id);
        setType(MsgTypeEnum.PK_APPLY.getKey());
    }

    @Override
    protected void parseObject(JSONObject jsonObject) {
        super.parseObject(jsonObject);
        // Keys missing or null in the JSON leave the fields as they were, so timeout stays 0 and
        // ignore null unless present.
        if (jsonObject.get("timeout") != null) {
            this.setTimeout(jsonObject.getIntValue("timeout"));
        }
        if (jsonObject.get("ignore") != null) {
            this.setIgnore(jsonObject.getString("ignore"));
        }
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getIgnore() {
        return ignore;
    }

    public void setIgnore(String ignore) {
        this.ignore = ignore;
    }
}
