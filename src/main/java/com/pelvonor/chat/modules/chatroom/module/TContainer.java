package com.pelvonor.chat.modules.chatroom.module;

import android.app.Activity;

/**
 * What the room's message panels work in: the activity that hosts them (for layouts, toasts and
 * dialogs).
 */
public class TContainer {
    public final Activity activity;

    public TContainer(Activity activity) {
        this.activity = activity;
    }
}
