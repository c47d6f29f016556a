/*
 * Keeps one app-wide list of online-user notices and the time the user last viewed them, so
 * callers can add, clear and read notices and ask whether a red dot should show.
 */
package com.pelvonor.chat.modules.online;

import com.pelvonor.chat.modules.online.model.OnlineUsers;

import java.util.ArrayList;
import java.util.List;

public class OnlineUsersManager {
    private List<OnlineUsers> mOnlineUsers = new ArrayList<>();
    private long lastSeenTime=0;//最后一次查看的时间

    /**
     * The nested holder class is loaded on the first call, so the single instance is built lazily
     * and only once.
     */
    public static synchronized OnlineUsersManager getInstance() {
        return OnlineUsersHolder.mInstance;
    }

    private static class OnlineUsersHolder {
        public static final OnlineUsersManager mInstance = new OnlineUsersManager();
    }

    private OnlineUsersManager() {
    }

    public void clearOnlineUser() {
        // A new list replaces the old one, so any list earlier returned by getOnlineUsersList
        // keeps its old contents.
        mOnlineUsers = new ArrayList<>();
    }

    public void addOnlineUser(OnlineUsers onlineUser) {
        mOnlineUsers.add(onlineUser);
    }

    public List<OnlineUsers> getOnlineUsersList() {
        checkNull();
        return mOnlineUsers;
    }

    private void checkNull(){
        if (mOnlineUsers == null){
           mOnlineUsers = new ArrayList<>();
        }
    }

    public boolean isShowRedDot(){
        // Only the last-added notice is compared: with lastSeenTime 1000 and its created_at_ms
        // 1500 the dot shows, while an empty list never shows it.
        if (mOnlineUsers.size()>0&&lastSeenTime<mOnlineUsers.get(mOnlineUsers.size()-1).getCreated_at_ms()){
            return true;
        }

        return  false;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }
}
