/*
 * Picks, by msg_type, the Message subclass that draws a raw LKMessage in the chat list. Each
 * branch hands the same LKMessage object to the chosen class's constructor. Only the
 * user_card_info type also looks at the message's user card, to choose between two classes. A null
 * input and any type without a case give null, so callers must check the result before using it.
 */
package com.pelvonor.chat.common.im.other;

import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.pelvonor.chat.common.im.model.LKCustomAVChatMessage;
import com.pelvonor.chat.common.im.model.LKCustomAccostMessage;
import com.pelvonor.chat.common.im.model.LKCustomEggMessage;
import com.pelvonor.chat.common.im.model.LKCustomGifFaceMessage;
import com.pelvonor.chat.common.im.model.LKCustomGiftMessage;
import com.pelvonor.chat.common.im.model.LKCustomMessage;
import com.pelvonor.chat.common.im.model.LKCustomNoticeMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivatePhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivateVideoMessage;
import com.pelvonor.chat.common.im.model.LKCustomShareDatingMessage;
import com.pelvonor.chat.common.im.model.LKCustomStaffPhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomStaffVideoMessage;
import com.pelvonor.chat.common.im.model.LKCustomSystemMessage;
import com.pelvonor.chat.common.im.model.LKCustomTextMessage;
import com.pelvonor.chat.common.im.model.LKCustomTipMessage;
import com.pelvonor.chat.common.im.model.LKCustomTransferMessage;
import com.pelvonor.chat.common.im.model.LKCustomUserCardInfoMessage;
import com.pelvonor.chat.common.im.model.LKCustomUserCardMessage;
import com.pelvonor.chat.common.im.model.LKCustomVideoChatTipsMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.LKVoiceMessage;
import com.pelvonor.chat.common.im.model.Message;

/**
 * Wraps a stored or received LKMessage in the chat item class of its msg_type.
 */
public class LKMessageFactory {

    /**
     * The constructor is private so no instance is made; all use goes through the static method.
     */
    private LKMessageFactory() {
    }

    /**
     * Returns null for a null message and for a type the chat does not draw.
     */
    public static Message getMessage(LKMessage message) {
        if (message == null) {
            return null;
        }
        // Case labels must be compile-time constants, so the LKMessageType values are fixed ints,
        // and because one switch accepts them all they are distinct. No case falls through, since
        // each one returns.
        switch (message.getMsg_type()) {
            // A typing message gets the generic LKCustomMessage class rather than a class of its
            // own.
            case LKMessageType.typing:
                return new LKCustomMessage(message);
            case LKMessageType.text:
                return new LKCustomTextMessage(message);
            case LKMessageType.gift:
                return new LKCustomGiftMessage(message);
            case LKMessageType.av_chat:
                return new LKCustomAVChatMessage(message);
            case LKMessageType.private_photo:
                return new LKCustomPrivatePhotoMessage(message);
            case LKMessageType.private_video:
                return new LKCustomPrivateVideoMessage(message);
            case LKMessageType.tip:
                return new LKCustomTipMessage(message);
            case LKMessageType.notice:
                return new LKCustomNoticeMessage(message);
            case LKMessageType.audio:
                return new LKVoiceMessage(message);
            case LKMessageType.gif_face:
                return new LKCustomGifFaceMessage(message);
            case LKMessageType.custom:
                return new LKCustomSystemMessage(message);
            // The plain picture and video types map to the Staff photo and video classes.
            // private_photo and private_video have their own classes above.
            case LKMessageType.picture:
                return new LKCustomStaffPhotoMessage(message);
            case LKMessageType.video:
                return new LKCustomStaffVideoMessage(message);
            case LKMessageType.video_chat_tips:
                return new LKCustomVideoChatTipsMessage(message);
            case LKMessageType.share_dating:
                return new LKCustomShareDatingMessage(message);
            case LKMessageType.user_card_info:
                // A card built on the chat screen carries the user card; one read back from the
                // store carries the photo and profile fields.
                if (message.getChatUserCard() != null) {
                    return new LKCustomUserCardMessage(message);
                }
                return new LKCustomUserCardInfoMessage(message);
            case LKMessageType.accost:
                return new LKCustomAccostMessage(message);
            case LKMessageType.transfer:
                return new LKCustomTransferMessage(message);
            case LKMessageType.egg_gift:
                return new LKCustomEggMessage(message);
            // Any other msg_type, such as a value no case lists, yields null rather than throwing,
            // and the caller decides what to do with it.
            default:
                return null;
        }
    }
}
