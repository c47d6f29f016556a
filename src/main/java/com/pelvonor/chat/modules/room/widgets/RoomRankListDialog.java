package com.pelvonor.chat.modules.room.widgets;

import androidx.fragment.app.Fragment;

import com.pelvonor.chat.modules.room.fragments.RoomRankFragment;

/**
 * The room's rank list (argument "type", e.g. "day_type"), with its title and rule set by the
 * list once loaded.
 */
public class RoomRankListDialog extends RoomListContainerDialog {

    @Override
    protected Fragment createListFragment() {
        return new RoomRankFragment();
    }
}
