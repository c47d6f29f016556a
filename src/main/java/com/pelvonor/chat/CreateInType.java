/*
 * A fixed set of origin labels, each pairing an int code with a short string that getValue
 * exposes.
 */
package com.pelvonor.chat;

public enum CreateInType {
    /**
     * UNKNOWN carries code -1 and an empty value.
     */
    UNKNOWN(-1, ""),
    CHAT_ACTIVITY(0, "chat"),
    PHOTO_LIST_ACTIVITY(1, "photo_list"),
    VIDEO_LIST_ACTIVITY(2, "video_list"),
    ROOM(3, "room"),
    RECHARGE(4, "recharge"),
    AVCHAT(5, "avchat"),
    PHOTO_CHAT(6, "photo_chat"),
    VIDEO_CHAT(7, "video_chat"),
    GIFT_LIST_ACTIVITY(8, "gift_list"),
    GIFT_CHAT(9, "gift_chat"),
    COINS_DETAIL(10, "coins_detail"),
    MAIN(11, "main"),
    HOME_PAGE(12, "homepage"),
    MALL(13, "mall"),
    FIRST_PAY(14, "first_pay"),
    CREATE_SQUAD(15, "create_squad"),
    DATING(16, "dating"),
    WARD(17, "ward"),
    LIMO(18, "limo"),
    CHAT_IN(19, "chat_in"),
    VIDEO_GRADE(20, "video_grade"),
    GROUP_CHAT(21, "group_chat"),
    VIDEO_MATCH(22, "video_match"),
    POP_DATING(23, "pop_chat"),
    /**
     * Shares the value "chat" with CHAT_ACTIVITY, so the string alone cannot tell these two apart;
     * values do not always match the constant name either, as POP_DATING maps to "pop_chat".
     */
    CHAT_QUICK_GIFT(24, "chat");

    private int type;
    private String value;

    CreateInType(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
