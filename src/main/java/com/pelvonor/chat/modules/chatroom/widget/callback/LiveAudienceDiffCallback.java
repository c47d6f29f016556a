package com.pelvonor.chat.modules.chatroom.widget.callback;

import androidx.recyclerview.widget.DiffUtil;

import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;

import java.util.List;

/**
 * Compares the room's audience before and after an update: a member is the same item when the
 * user id is, and unchanged when all shown data is equal.
 */
public class LiveAudienceDiffCallback extends DiffUtil.Callback {
    private final List<ChatRoomMemberList.ChatRoomMember> oldList;
    private final List<ChatRoomMemberList.ChatRoomMember> newList;

    public LiveAudienceDiffCallback(List<ChatRoomMemberList.ChatRoomMember> oldList, List<ChatRoomMemberList.ChatRoomMember> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).getId() == newList.get(newItemPosition).getId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }
}
