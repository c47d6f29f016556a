/*
 * PK punishment message: the parent parses the data, then the room id and PK_PUNISH type key are
 * stored.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * PK惩罚
 */
public class PKPunishEntity extends PKCommonChatEntity {

    public PKPunishEntity(CommonChatEntity.UIType uiType, String room_id, String data) {
        super(uiType, data);
        setRoom_id(room_id);
        setType(MsgTypeEnum.PK_PUNISH.getKey());
    }
}
