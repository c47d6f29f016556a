/*
 * PK quit message: the parent parses the data, then the room id and PK_QUIT type key are stored.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * PK退出
 */
public class PKQuitEntity extends PKCommonChatEntity {

    public PKQuitEntity(CommonChatEntity.UIType uiType, String room_id, String data) {
        super(uiType, data);
        setRoom_id(room_id);
        setType(MsgTypeEnum.PK_QUIT.getKey());
    }
}
