/*
 * Builds the message for a delayed end of a live room. The constructor sets the message type, then
 * reads an integer "delay" from the JSON payload and keeps 30 when the key is absent.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class DelayEndLiveEntity extends CommonChatEntity {

    //延时关播时间
    int delay = 30;

    public DelayEndLiveEntity(UIType ui_type, String roomId, String chat) {
        super();

        this.ui_type = ui_type;
        this.room_id = roomId;

        setType(MsgTypeEnum.ROOM_DELAY_END_LIVE.getKey());
        try {
            JSONObject jsonObject = JSON.parseObject(chat);
            // Only a present key overrides the default. Any exception from parsing is printed and
            // swallowed, so the default survives.
            if (jsonObject.get("delay") != null) {
                delay = jsonObject.getIntValue("delay");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDelay() {
        return delay;
    }
}
