package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * PK信息: the state of a PK match (stage, times, both sides and their scores) as a PKInfo.
 */
public class PKInfoEntity extends PKCommonChatEntity {
    private PKInfo pkInfo;

    public PKInfoEntity(CommonChatEntity.UIType uiType, String room_id, String data) {
        super(uiType, data);
        setRoom_id(room_id);
        setType(MsgTypeEnum.PK_INFO.getKey());
    }

    @Override
    protected void parseObject(JSONObject jsonObject) {
        super.parseObject(jsonObject);
        this.pkInfo = jsonObject.toJavaObject(PKInfo.class);
    }

    public PKInfo getPkInfo() {
        return pkInfo;
    }
}
