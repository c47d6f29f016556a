/*
 * Event object carrying a list of gifts; the constructor stores the list by reference without
 * copying it.
 */
package com.pelvonor.chat.model.event;

import com.pelvonor.chat.common.im.model.ReceiveChatUpedGift;

import java.util.List;

public class ChatUpGiftShowEvent {

    public List<ReceiveChatUpedGift> gifts;

    public ChatUpGiftShowEvent(List<ReceiveChatUpedGift> gifts) {
        this.gifts = gifts;
    }
}
