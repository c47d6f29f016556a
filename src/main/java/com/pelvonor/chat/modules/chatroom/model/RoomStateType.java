/*
 * Room states, each tied to a fixed string code that getValue returns; no method here maps a code
 * back to a constant.
 */
package com.pelvonor.chat.modules.chatroom.model;

public enum RoomStateType {
    STATE_UNKNOWN("unknown"), ROOM_VOICE("voice_live"), ROOM_LIVE("live"),
    ROOM_PARTY("party"), ROOM_TALK("talk"), ROOM_WANT_TALK("want_talk"), ROOM_END("room_end");
    String value;

    RoomStateType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
