/*
 * Builds a room-open chat entry from a JSON payload, keeping the room id and UI type and tagging
 * it with the ROOM_OPEN message type. The constructor pulls an action string out of the "custom"
 * array, and open later reads that action together with a Context.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class OpenEntity extends CommonChatEntity {
    private String action;

    public OpenEntity(CommonChatEntity.UIType uiType, String roomId, String data) {
        this.ui_type = uiType;
        this.room_id = roomId;
        setType(MsgTypeEnum.ROOM_OPEN.getKey());
        JSONObject dataObject = JSON.parseObject(data);
        if (dataObject.get("custom") != null) {
            JSONArray customEvent = dataObject.getJSONArray("custom");
            // Every element is checked, so if several entries carry an action the last one wins;
            // entries without the key leave the earlier value in place.
            for (int i = 0; i < customEvent.size(); i++) {
                JSONObject customEventObject = customEvent.getJSONObject(i);
                if (customEventObject.get("action") != null) {
                    this.action = customEventObject.getString("action");
                }
            }
        }
    }

    public void open(Context context) {
        String currentAction = this.action;
        if (currentAction != null && context != null) {
            currentAction.equalsIgnoreCase("rank/invite-winner");
        }
    }
}
