/*
 * Callback with two no-argument methods for toggling video and microphone.
 */
package com.pelvonor.chat.modules.chatroom.module;

public interface UserInfoPopListener {
    void onToggleVideo();

    void onToggleMic();
}
