package com.pelvonor.chat.modules.room;

/**
 * Told once the server has accepted the password of a locked room.
 */
public interface CheckPwdCallBack {
    void onPwdOK();
}
