/*
 * Callbacks that report a successful gift send and ask to continue sending.
 */
package com.tencent.qcloud.timchat.Interface;

public interface ChatSendListener {
    public void onSendGiftSuc();

    public void doSendContinue();
}
