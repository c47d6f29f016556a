/*
 * Single shared cache for chat screens: it keeps the last user-card message stored for each uid
 * and the gift info used to unlock the chat button.
 */
package com.tencent.qcloud.timchat.helper;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.model.ChatGiftInfo;

import java.util.Map;

/**
 * Chat 中常用变量工具类
 */

public class ChatDataHelper {

    /**
     * 名片缓存
     */
    private Map<String, LKMessage> userCardData = new ArrayMap<>();

    public void putUserCard(String toUid,LKMessage msg) {
        userCardData.put(toUid,msg);
    }

    /**
     * Returns null for an empty id, for "0" and for any id with no stored card.
     */
    public LKMessage getUserCardFromCache(String friendId) {
        if(!TextUtils.isEmpty(friendId) && !"0".equalsIgnoreCase(friendId)) {
            if (userCardData.containsKey(friendId)) {
                return userCardData.get(friendId);
            }
        }
        return null;
    }

    public static ChatDataHelper getInstance() {
        return ChatDataHelper.ProviderHolder.sInstance;
    }

    /**
     * The instance is built when this holder class is first loaded, on the first getInstance call.
     */
    private static class ProviderHolder{
        private static final ChatDataHelper sInstance = new ChatDataHelper();
    }

    private ChatDataHelper() {
    }

    private ChatGiftInfo chatButtonUnlock;

    public ChatGiftInfo getChatButtonUnlock() {
        return chatButtonUnlock;
    }

    public void setChatButtonUnlock(ChatGiftInfo chatButtonUnlock) {
        this.chatButtonUnlock = chatButtonUnlock;
    }

    /**
     * 获取聊天按钮解锁礼物id
     */
    public String getChatButtonUnLockGiftId() {
        // Returns an empty string while no unlock gift has been set.
        if (chatButtonUnlock == null){
            return "";
        }
        return chatButtonUnlock.getId();
    }


}
