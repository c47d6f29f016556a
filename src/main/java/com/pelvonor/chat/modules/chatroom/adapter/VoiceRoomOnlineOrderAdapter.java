/*
 * Lists TalkUser entries in a RecyclerView, each row with avatar, nickname, wealth level and an
 * optional VIP badge. addAllOnlineOrder replaces the whole list and redraws it, and removeUserById
 * drops one entry and redraws. Tapping an avatar starts HomepageActivity for that user with
 * startActivityForResult, which requires the constructor's context to be an Activity.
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
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomOnlineOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int INTNET_ONLINE_BACK_REQUIRE_CODE = 300;

    private Context mContext;
    private List<TalkUserList.TalkUser> mOrderList = new ArrayList<>();

    public VoiceRoomOnlineOrderAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the entry at position, or null when that slot holds null; List.get throws for
     * positions outside the list.
     */
    public TalkUserList.TalkUser getItem(int position) {
        if (mOrderList.get(position) != null) {
            return mOrderList.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VoiceRoomOnlineOrderAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_room_voice_online_adapter, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        VoiceRoomOnlineOrderAdapter.ViewHolder viewHolder = (VoiceRoomOnlineOrderAdapter.ViewHolder) holder;

        viewHolder.civ_avatar.setImageURI(OtherUtils.getFileUrl(mOrderList.get(position).getAvatar()));
        viewHolder.name.setText(mOrderList.get(position).getNickname());

        // Every row shows the wealth level, whatever the user's id is.
        int wealth_level = mOrderList.get(position).getWealth_level();

        viewHolder.level.setWealthLevel(wealth_level);

        // "0" means no badge; any other level string is mapped to an image by
        // ImageRes.getVipLevel. Setting GONE matters because recycled holders may carry a previous
        // badge.
        if (!mOrderList.get(position).getVip_data().getLevel().equals("0")) {
            viewHolder.vip.setVisibility(View.VISIBLE);
            viewHolder.vip.setImageResource(ImageRes.getVipLevel(mOrderList.get(position).getVip_data().getLevel()));
        } else {
            viewHolder.vip.setVisibility(View.GONE);
        }

        // Reads the list with the bind-time position when clicked, relying on notifyDataSetChanged
        // after each change to keep rows and list in step. The id goes into the extra as an int.
        viewHolder.civ_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HomepageActivity.class);
                intent.putExtra("uid", (int) mOrderList.get(position).getId());
                intent.putExtra("voiceroom_online", true);
                ((Activity) mContext).startActivityForResult(intent, INTNET_ONLINE_BACK_REQUIRE_CODE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOrderList.size();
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

    /**
     * Empties the backing list without requesting a redraw; addAllOnlineOrder also clears the
     * list, but then notifies.
     */
    public void clear() {
        this.mOrderList.clear();
    }

    /**
     * A null list is ignored; any other list, including an empty one, becomes the full content and
     * every row is rebound.
     */
    public void addAllOnlineOrder(List<TalkUserList.TalkUser> list) {
        if (list != null && mOrderList != null) {
            mOrderList.clear();
            mOrderList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Only the first entry whose id equals uid is removed; with no match, nothing is removed or
     * redrawn.
     */
    public void removeUserById(long uid) {
        for (int i = 0; i < mOrderList.size(); i++) {
            if (mOrderList.get(i).getId() == uid) {
                mOrderList.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }
}
