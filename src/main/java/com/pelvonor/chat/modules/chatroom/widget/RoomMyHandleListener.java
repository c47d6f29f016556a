/*
 * Callback interface with one no-argument handler method for implementers to fill in.
 */
package com.pelvonor.chat.modules.chatroom.widget;

public interface RoomMyHandleListener {
    void onMyClikeHandle();
}
