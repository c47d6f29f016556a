/*
 * Single shared cache for the conversation page, holding the random-match conversation list and
 * the ad list. Both getters hand out the live lists, so callers that change them change the cache.
 */
package com.tencent.qcloud.timchat.helper;

import android.text.TextUtils;

import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.model.Ad_list;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话页缓存数据
 */

public class ConversationDataHelper {

    private List<LKChatMessage> mRandomConversationList = new ArrayList<>();
    private List<Ad_list.AdListBean> adLists = new ArrayList();

    public static ConversationDataHelper getInstance() {
        return ProviderHolder.sInstance;
    }

    private static class ProviderHolder{
        private static final ConversationDataHelper sInstance = new ConversationDataHelper();
    }

    private ConversationDataHelper() {
    }

    /**
     * 设置随机缘分会话列表
     */
    public void setRandomConversation(List<LKChatMessage> newRandomMessages) {
        // Clearing first means a null or empty argument leaves the list empty rather than keeping
        // old entries.
        mRandomConversationList.clear();
        if (newRandomMessages != null && newRandomMessages.size() > 0) {
            mRandomConversationList.addAll(newRandomMessages);
        }
    }


    public List<LKChatMessage> getRandomConversationList() {
        return mRandomConversationList;
    }

    public void removeHasContainInList(List<LKChatMessage> list) {
        // Each element removes the first equal entry from the cache, if one is present; list must
        // not be null.
        for (LKChatMessage msg : list) {
            mRandomConversationList.remove(msg);
        }
    }
    public boolean containInRandomData(LKChatMessage msg) {
        return mRandomConversationList.contains(msg);
    }

    /**
     * 移除外推会话
     */
    public void deleteRandomDate(LKChatMessage msg) {
        mRandomConversationList.remove(msg);
    }

    /**
     * 是否有展示随机缘分数据
     */
    public boolean isShowingInConversationFragment(String friendId){
        for (LKChatMessage msg : mRandomConversationList){
            // Matches by uid text, so uid 123 matches friendId "123"; a null friendId matches
            // nothing.
            if (TextUtils.equals(friendId,String.valueOf(msg.getUid()))){
                return true;
            }
        }
        return false;
    }

    /**
     * 获取广告位数据
     */
    public List<Ad_list.AdListBean> getAdLists(){
        return adLists;
    }

    public void updateAdList(List<Ad_list.AdListBean> list) {
        // Replaces the contents in place, so references obtained from getAdLists see the new ads;
        // list must not be null.
        adLists.clear();
        adLists.addAll(list);
    }

    public int getUnReadCount(){
        int count = 0;
        return count;
    }

}
