/*
 * Shows a list of User records in a RecyclerView, one row per user with avatar, nickname, wealth
 * level and an optional VIP badge. addAllOnlineAdmin replaces the list wholesale and
 * removeUserById shrinks it, and both redraw every row with notifyDataSetChanged. Tapping an
 * avatar opens HomepageActivity for that user through startActivityForResult, so the adapter must
 * be built with an Activity as its context.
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
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomOnlineAdminAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Request code the hosting Activity gets back in onActivityResult when the opened homepage
     * returns; the other two online-list adapters here use the same value.
     */
    private static final int INTNET_ONLINE_BACK_REQUIRE_CODE = 300;

    private Context mContext;
    private List<User> mAdminList = new ArrayList<>();

    public VoiceRoomOnlineAdminAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the user at position, or null when that slot holds null; a position outside
     * 0..size-1 throws from List.get.
     */
    public User getItem(int position) {
        if (mAdminList.get(position) != null) {
            return mAdminList.get(position);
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
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.civ_avatar.setImageURI(OtherUtils.getFileUrl(mAdminList.get(position).getAvatar()));
        viewHolder.name.setText(mAdminList.get(position).getNickname());

        int wealth_level = mAdminList.get(position).getWealth_level();
        viewHolder.level.setWealthLevel(wealth_level);

        // A VIP level of exactly "0" hides the badge, and any other string shows the image
        // ImageRes.getVipLevel maps it to. The GONE branch is needed because a recycled holder may
        // still show a previous user's badge.
        if (!mAdminList.get(position).getVip_data().getLevel().equals("0")) {
            viewHolder.vip.setVisibility(View.VISIBLE);
            viewHolder.vip.setImageResource(ImageRes.getVipLevel(mAdminList.get(position).getVip_data().getLevel()));
        } else {
            viewHolder.vip.setVisibility(View.GONE);
        }

        // The listener reads the list at click time using the position captured at bind time. That
        // works because every list change here calls notifyDataSetChanged, which rebinds the rows.
        // Casting mContext to Activity throws ClassCastException if another Context was passed in.
        viewHolder.civ_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HomepageActivity.class);
                intent.putExtra("uid", mAdminList.get(position).getUid());
                intent.putExtra("voiceroom_online", true);
                ((Activity) mContext).startActivityForResult(intent, INTNET_ONLINE_BACK_REQUIRE_CODE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAdminList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(inflate) has set itemView, so these lookups find
         * views inside the inflated row.
         */
        private SimpleDraweeView civ_avatar = (SimpleDraweeView) itemView.findViewById(R.id.adapter_voice_room_online_avatar);
        private TextView name = (TextView) itemView.findViewById(R.id.adapter_voice_room_online_name);
        private LevelView level = (LevelView) itemView.findViewById(R.id.adapter_voice_room_online_level);
        private ImageView vip = (ImageView) itemView.findViewById(R.id.adapter_voice_room_online_vip);

        public ViewHolder(View inflate) {
            super(inflate);
        }
    }
    /**
     * A null list is ignored and leaves the rows as they are; an empty list clears them.
     */
    public void addAllOnlineAdmin(List<User> list) {
        if (list != null && mAdminList != null){
            mAdminList.clear();
            mAdminList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first user whose uid matches, then stops; with no match nothing changes and
     * no redraw is requested.
     */
    public void removeUserById(long uid) {
        for (int i = 0; i < mAdminList.size(); i++){
            if (mAdminList.get(i).getUid() == uid){
                mAdminList.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }
}
