/*
 * Gives every LKChatView callback an empty body, so a chat-related activity can extend
 * BaseActivity and override only the callbacks it needs. Nothing here holds state or calls another
 * method; each voice, send, message and display hook is a no-op.
 */
package com.pelvonor.chat.base;

import com.pelvonor.chat.common.im.IInterface.LKChatView;
import com.pelvonor.chat.common.im.model.LKMessage;

import java.util.List;

public abstract class BaseInputActivity extends BaseActivity implements LKChatView {
    @Override
    public void endSendVoice() {

    }

    @Override
    public void cancelSendVoice() {

    }

    @Override
    public void startSendVoice() {

    }

    @Override
    public void setInputText(String inputText) {

    }

    @Override
    public void sendText() {

    }

    @Override
    public void sending() {

    }

    @Override
    public void sendStaffPhoto() {

    }

    @Override
    public void sendStaffVideo() {

    }

    @Override
    public void sendPrivateVideo() {

    }

    @Override
    public void sendAVChatVideo() {

    }

    @Override
    public void sendPrivatePhoto() {

    }

    @Override
    public void sendHelp() {

    }

    @Override
    public void sendGift() {

    }

    @Override
    public void sendGiftWithType(int type) {

    }

    @Override
    public void scrollToBttom() {

    }

    @Override
    public void showLocalPicSelect() {

    }

    @Override
    public void refreshCoinsMoneyHeartView() {

    }

    @Override
    public void questMessageRead() {

    }

    @Override
    public void deleteMessage() {

    }

    @Override
    public void clearAllMessage() {

    }

    @Override
    public void readMessage(long msgid) {

    }

    @Override
    public void selectedBG(boolean selectedbg) {

    }

    /**
     * Returns null unless overridden, so callers of getIdentify must cope with a null identifier.
     */
    @Override
    public String getIdentify() {
        return null;
    }

    @Override
    public void showMessage(LKMessage lKMessage) {

    }

    /**
     * Both showMessage overloads ignore their input. A subclass that displays messages has to
     * override each overload it receives calls through.
     */
    @Override
    public void showMessage(List<LKMessage> messagelist, boolean isFromDB) {

    }

    @Override
    public void showFirstMessage(List<LKMessage> dlist) {

    }
}
