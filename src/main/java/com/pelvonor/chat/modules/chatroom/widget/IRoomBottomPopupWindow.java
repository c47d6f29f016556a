package com.pelvonor.chat.modules.chatroom.widget;

/**
 * The "more" popup of a room's bottom bar (live or voice room); it can be closed from outside.
 */
public interface IRoomBottomPopupWindow {
    void dismiss();
}
