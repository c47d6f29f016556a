/*
 * Builds a local LKMessage of type 22 that shows a user's profile card in the chat as if that user
 * had sent it to the logged-in user. It is marked as read false and sent, and it carries a
 * ChatUserCard with the user's profile fields.
 */
package com.pelvonor.chat.common.im.other;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.ChatUserCard;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.userinfo.model.UserTag;

import java.util.ArrayList;

/**
 * 用户信息卡片数据相关操作工具类
 */

public class UserInfoCardMessageHelper {

    /**
     * 生成信息卡片消息
     */

    public static LKMessage createUserCardInfo(User user) {
        LKMessage newMessage = new LKMessage();

        newMessage.setAvatar(user.getAvatar());
        newMessage.setFrom_uid(user.getUid());
        newMessage.setMsg_uid(user.getUid());

        // One millisecond timestamp serves as the server message id, the chat text id and the
        // timestamp, so two cards made in the same millisecond share ids.
        long id = System.currentTimeMillis();
        newMessage.setServer_msg_id(String.valueOf(id));
        newMessage.setChat_text_id(String.valueOf(id));

        // The summary methods in LkMessageUtil map type 22 to the bracketed come_and_talk_to_me
        // label.
        newMessage.setMsg_type(22);
        newMessage.setMsg_uid(user.getUid());
        newMessage.setRead(false);
        newMessage.setState(LKMessageStatus.SendSucc);
        // The card's user is the sender and the logged-in user the recipient, so the message reads
        // as incoming.
        newMessage.setTo_uid(PreferenceManager.getInstance().getUserId());
        newMessage.setTimestamp(id);

        // The cast needs getUser_interest to return an ArrayList, or null; any other List type
        // throws ClassCastException.
        ArrayList<UserTag> user_interest = (ArrayList<UserTag>) user.getUser_interest();



        ChatUserCard chatUserCard = new ChatUserCard(user.getUid(),
                user.getNickname(),
                user.getAvatar(),
                user.getAge(), user.getGender(),
                user.getLive_level(),
                user.getWealth_level(),
                user.getSign(),user_interest,user.getDynamic_chat_card());
        newMessage.setChatUserCard(chatUserCard);
        return newMessage;
    }
}
