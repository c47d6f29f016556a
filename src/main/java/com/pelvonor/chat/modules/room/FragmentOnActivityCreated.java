package com.pelvonor.chat.modules.room;

/**
 * Run by a room fragment once its activity has been created, for work that needs the fragment's
 * views and was asked for before they existed.
 */
public interface FragmentOnActivityCreated {
    void onActivityCreated();
}
