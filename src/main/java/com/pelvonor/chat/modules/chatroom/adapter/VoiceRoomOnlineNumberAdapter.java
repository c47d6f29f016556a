/*
 * Shows chat-room members in a RecyclerView, each row with avatar, nickname, a level and an
 * optional VIP badge. Members only accumulate through addAllOnlineNumber, which appends entries
 * not already present and announces just the inserted range. clear and removeUserById shrink the
 * list and redraw everything. The room id passed to the constructor picks which level a row shows,
 * and tapping an avatar opens that member's HomepageActivity for a result, so the context must be
 * an Activity.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

public class VoiceRoomOnlineNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<ChatRoomMemberList.ChatRoomMember> mMemberList = new ArrayList<>();
    private static final int INTNET_ONLINE_BACK_REQUIRE_CODE = 300;
    /**
     * Compared with each member's id to choose between the live level and the wealth level.
     */
    private long mRoomid;

    public VoiceRoomOnlineNumberAdapter(Context context, long roomid) {
        this.mContext = context;
        this.mRoomid = roomid;
    }

    /**
     * Returns the member at position, or null when that slot holds null; an out-of-range position
     * throws from List.get.
     */
    public ChatRoomMemberList.ChatRoomMember getItem(int position) {
        if (mMemberList.get(position) != null) {
            return mMemberList.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_room_voice_online_adapter, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        VoiceRoomOnlineNumberAdapter.ViewHolder viewHolder = (VoiceRoomOnlineNumberAdapter.ViewHolder) holder;

        viewHolder.civ_avatar.setImageURI(OtherUtils.getFileUrl(mMemberList.get(position).getAvatar()));
        viewHolder.name.setText(mMemberList.get(position).getNickname());

        int live_level = mMemberList.get(position).getLive_level();
        int wealth_level = mMemberList.get(position).getWealth_level();

        // A member whose id equals mRoomid shows its live level. Every other member shows its
        // wealth level. For example, with mRoomid 42, the member with id 42 gets setLiveLevel and
        // id 7 gets setWealthLevel.
        if (mRoomid == mMemberList.get(position).getId()) {
            viewHolder.level.setLiveLevel(live_level);
        } else {
            viewHolder.level.setWealthLevel(wealth_level);
        }

        // Level "0" hides the badge and any other string shows ImageRes.getVipLevel's image;
        // hiding explicitly clears a badge left on a recycled holder.
        if (!mMemberList.get(position).getVip_data().getLevel().equals("0")) {
            viewHolder.vip.setVisibility(View.VISIBLE);
            viewHolder.vip.setImageResource(ImageRes.getVipLevel(mMemberList.get(position).getVip_data().getLevel()));
        } else {
            viewHolder.vip.setVisibility(View.GONE);
        }

        viewHolder.civ_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HomepageActivity.class);
                // The id is narrowed to int before it goes into the extra, so HomepageActivity
                // must read "uid" as an int.
                intent.putExtra("uid", (int) mMemberList.get(position).getId());
                intent.putExtra("voiceroom_online", true);
                ((Activity) mContext).startActivityForResult(intent, INTNET_ONLINE_BACK_REQUIRE_CODE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMemberList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView civ_avatar = (SimpleDraweeView) itemView.findViewById(R.id.adapter_voice_room_online_avatar);
        private TextView name = (TextView) itemView.findViewById(R.id.adapter_voice_room_online_name);
        private LevelView level = (LevelView) itemView.findViewById(R.id.adapter_voice_room_online_level);
        private ImageView vip = (ImageView) itemView.findViewById(R.id.adapter_voice_room_online_vip);

        public ViewHolder(View inflate) {
            super(inflate);
        }
    }

    public void clear() {
        this.mMemberList.clear();
        notifyDataSetChanged();
    }

    /**
     * Null or empty input does nothing. Duplicates are skipped by contains, which compares with
     * ChatRoomMember.equals. Example: with 3 members held and 4 incoming, one of them already
     * present, previousSize is 3 and the size becomes 6. The adapter then calls
     * notifyItemRangeInserted(3, 3), so existing rows are not redrawn.
     */
    public void addAllOnlineNumber(ArrayList<ChatRoomMemberList.ChatRoomMember> msg) {
        if (msg != null && msg.size() != 0 && mMemberList != null) {
            int previousSize = mMemberList.size();
            for (ChatRoomMemberList.ChatRoomMember member : msg) {
                if (!mMemberList.contains(member)) {
                    mMemberList.add(member);
                }
            }
            // When every incoming member was already present the size is unchanged, and no
            // notification is sent.
            if (previousSize != mMemberList.size()) {
                notifyItemRangeInserted(previousSize, Math.abs(mMemberList.size() - previousSize));
            }
        }
    }

    /**
     * Removes only the first member whose id matches and stops; a miss leaves the list and rows
     * untouched.
     */
    public void removeUserById(long uid) {
        for (int i = 0; i < mMemberList.size(); i++) {
            if (mMemberList.get(i).getId() == uid) {
                mMemberList.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }
}
