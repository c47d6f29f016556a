package com.pelvonor.chat.modules.room.fragments;

import androidx.fragment.app.Fragment;

/**
 * Common base of the fragments that make up a room screen (live, voice, PK and the call's
 * live-room look). Each keeps its own root view and tells the room helper when its activity is
 * created; nothing else is shared.
 */
public abstract class BaseRoomFragment extends Fragment {
}
