package com.pelvonor.chat.common.im.IInterface;

import com.pelvonor.chat.common.im.model.LKMessage;

import java.util.List;

/**
 * Contract for a chat screen. The showMessage overloads take either one message or a batch, and
 * the batch form carries a readAllMessage flag.
 */
public interface LKChatView {

    void showMessage(LKMessage message);

    void showMessage(List<LKMessage> messages, boolean readAllMessage);

    void showFirstMessage(List<LKMessage> messages);

    void sending();

    void showEmojiPicker(boolean show);

    void selectedBG(boolean open);

    void showAccostDialog();

    void questMessageRead();

    void deleteMessage();

    void clearAllMessage();

    void sendText();

    void sendHelp();

    void sendGift();

    void sendGiftWithType(int  type);

    void sendAVChatVideo();

    void sendPrivatePhoto();

    void sendPrivateVideo();

    void sendStaffPhoto();

    void sendStaffVideo();

    void sendTransfer();

    void cancelSendVoice();

    void endSendVoice();

    void showVoiceDialog();

    void showLocalPicSelect();

    void scrollToBttom();

    void startSendVoice();

    void readMessage(long msg_id);

    String  getIdentify();

    void setInputText(String text);

    void  refreshCoinsMoneyHeartView();
}
