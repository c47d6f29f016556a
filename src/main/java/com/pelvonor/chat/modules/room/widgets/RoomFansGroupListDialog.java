package com.pelvonor.chat.modules.room.widgets;

import androidx.fragment.app.Fragment;

import com.pelvonor.chat.modules.room.fragments.RoomFansGroupListFragment;

/**
 * The members of the anchor's fans group; the list sets the title with the member count.
 */
public class RoomFansGroupListDialog extends RoomListContainerDialog {

    @Override
    protected Fragment createListFragment() {
        return new RoomFansGroupListFragment();
    }
}
