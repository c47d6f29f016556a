package com.pelvonor.chat.modules.avchat.resembleliveroom.fragment;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.modules.speeddating.fragment.SpeedDatingPushPrivateLetterFragment;

import java.util.List;

/**
 * The private-message panel of the call screen: the speed-dating private-letter panel, which
 * also tells the call screen's message button whether unread messages are waiting.
 */
public class AVChatPrivateLetterFragment extends SpeedDatingPushPrivateLetterFragment {

    /**
     * Redraws the conversations and re-announces ("AVChat_setUnRead") whether any non-system
     * conversation has unread messages.
     */
    public void updateMsgBoxCount() {
        refresh();
        List<com.pelvonor.chat.db.models.LKChatMessage> unread = ChatRepository.getInstance().getListByUnreadNoSystem();
        Intent intent = new Intent("AVChat_setUnRead");
        intent.putExtra("unread", unread != null && !unread.isEmpty());
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(intent);
    }
}
