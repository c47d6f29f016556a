/*
 * Lists online room members by avatar and nickname, never adding the same member twice. The tapped
 * member is passed to an optional OnOnLineMemberClickListener.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class HiLiveRoomOnLineUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<ChatRoomMemberList.ChatRoomMember> data;
    private OnOnLineMemberClickListener listener;

    public void setOnOnLineMemberClickListener(OnOnLineMemberClickListener listener) {
        this.listener = listener;
    }

    public HiLiveRoomOnLineUserAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        data = new ArrayList<>();
    }

    /**
     * A member is added only if contains (based on equals) finds no match, and only the members
     * actually added are reported. For example, 5 rows plus 4 members with one duplicate gives
     * notifyItemRangeInserted(5, 3). A null d throws at the loop.
     */
    public void refresh(boolean isclear, List<ChatRoomMemberList.ChatRoomMember> d) {
        if (isclear) {
            data.clear();
        }

        int startPosition = data.size();

        for (ChatRoomMemberList.ChatRoomMember member : d) {
            if (!data.contains(member)) {
                data.add(member);
            }
        }

        if (isclear) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(startPosition, data.size() - startPosition);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it keeps the row root's layout params.
        return new OnLineMemberViewHolder(inflater.inflate(R.layout.adapter_hilive_room_online_user, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OnLineMemberViewHolder h = (OnLineMemberViewHolder) holder;

        final ChatRoomMemberList.ChatRoomMember member = data.get(position);
        h.tvName.setText(member.getNickname());
        h.sdvAvatar.setImageURI(OtherUtils.getFileUrl(member.getAvatar()));

        // The listener is read when the click happens. The member is the one bound to the row at
        // that time.
        h.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onOnLineMemberClick(member);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnOnLineMemberClickListener {

        void onOnLineMemberClick(ChatRoomMemberList.ChatRoomMember comingMember);

    }


    static class OnLineMemberViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView sdvAvatar;
        private TextView tvName;

        public OnLineMemberViewHolder(View itemView) {
            super(itemView);

            sdvAvatar = itemView.findViewById(R.id.sdv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
