/*
 * Plain holder for one list of chat messages, with no logic of its own.
 */
package com.tencent.qcloud.timchat.model;

import com.pelvonor.chat.common.im.model.LKChatMessage;
import java.util.List;

public class MsgBox {

    private List<LKChatMessage> list;

    public List<LKChatMessage> getList() {
        return list;
    }

    public void setList(List<LKChatMessage> list) {
        this.list = list;
    }
}
