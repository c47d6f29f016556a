/*
 * Groups the integer codes for a room's extra actions, 0 through 6. The IntDef lets lint flag
 * other ints where this annotation is applied, and SOURCE retention keeps the annotation out of
 * compiled classes.
 */
package com.pelvonor.chat.modules.chatroom.module;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({RoomMoreMenu.REMARK,
        RoomMoreMenu.MUTE,
        RoomMoreMenu.ADMIN,
        RoomMoreMenu.KICK_OUT,
        RoomMoreMenu.BLACK_LIST,
        RoomMoreMenu.TALK,
        RoomMoreMenu.MUTE_VOICE})
@Retention(RetentionPolicy.SOURCE)
public @interface RoomMoreMenu {
    int REMARK = 0;
    int MUTE = 1;
    int ADMIN = 2;
    int KICK_OUT = 3;
    int BLACK_LIST = 4;
    int TALK = 5;
    int MUTE_VOICE = 6;
}
