/*
 * Inflates the finish layout and fills avatar and nickname from the RoomStateInfo of
 * RoomController's current room manager. It wires the close button to the host activity's back
 * handling. The room data is read once, when the view is created.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * Shown over a live room whose anchor has ended the live: the anchor and "live has ended", with a
 * button that leaves the room. Removed again when the stream comes back.
 */
public class FinishFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_finish, container, false);
        SimpleDraweeView avatar = view.findViewById(R.id.iv_finish_avatar);
        avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        // With no room manager or no state info, the avatar and nickname keep whatever the layout
        // shows.
        RoomStateInfo info = RoomController.getInstance().getRoomManager() == null ? null
                : RoomController.getInstance().getRoomManager().getRoomStateInfo();
        if (info != null) {
            avatar.setImageURI(OtherUtils.getFileUrl(info.getAvatar()));
            ((TextView) view.findViewById(R.id.tv_finish_nickname)).setText(info.getNickname());
        }
        // Closing goes through onBackPressed, so it leaves the room by the same path as the back
        // key; after the fragment is detached getActivity is null and the tap does nothing.
        view.findViewById(R.id.btn_finish_close).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }
}
