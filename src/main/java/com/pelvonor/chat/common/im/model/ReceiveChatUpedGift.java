package com.pelvonor.chat.common.im.model;

/**
 * One gift received for chatting up a user, from the "gift_list" of a chat response; a list of
 * them is posted in a ChatUpGiftShowEvent. No field of it is read.
 */
public class ReceiveChatUpedGift {
}
