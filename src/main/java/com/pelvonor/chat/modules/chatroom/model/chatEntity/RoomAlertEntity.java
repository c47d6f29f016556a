/*
 * Turns a room alert payload into a chat entry typed ROOM_ALERT, holding the text from the nested
 * msg.content field.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomAlertEntity extends CommonChatEntity {
    private String msgContent;

    public RoomAlertEntity(CommonChatEntity.UIType uiType, String roomId, String data) {
        this.ui_type = uiType;
        this.room_id = roomId;
        setType(MsgTypeEnum.ROOM_ALERT.getKey());
        // A missing msg object or content leaves msgContent null; a parse failure is printed and
        // swallowed, so the entry still exists with type and room id set.
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            if (jsonObject != null) {
                JSONObject msgJSONObject = jsonObject.getJSONObject("msg");
                if (msgJSONObject != null) {
                    this.msgContent = msgJSONObject.getString("content");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMsgContent() {
        return this.msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }
}
