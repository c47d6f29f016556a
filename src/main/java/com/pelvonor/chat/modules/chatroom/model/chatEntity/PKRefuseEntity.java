/*
 * PK refusal message: the parent parses the data, then the room id and PK_REFUSE type key are
 * stored.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * PK拒绝
 */
public class PKRefuseEntity extends PKCommonChatEntity {

    public PKRefuseEntity(CommonChatEntity.UIType uiType, String room_id, String data) {
        super(uiType, data);
        setRoom_id(room_id);
        setType(MsgTypeEnum.PK_REFUSE.getKey());
    }
}
