/*
 * Lists room keepers with avatar and nickname, and shows a ward badge for keepers whose ward level
 * is set and not "0". The list given to the constructor is kept as is, not copied.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomKeeperAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    /**
     * The constructor replaces this starting list, and a null list gives a count of 0.
     */
    private List<User> mData = new ArrayList<>();

    public RoomKeeperAdapter(Context context, List<User> mData) {
        mContext = context;
        this.mData = mData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_room_keeper_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        User user = mData.get(position);
        viewHolder.civ_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        viewHolder.tv_name.setText(user.getNickname());

        // The badge is hidden and its image cleared on every bind, so a recycled row never keeps
        // another keeper's badge.
        viewHolder.iv_protect_icon.setVisibility(View.GONE);
        viewHolder.iv_protect_icon.setImageResource(R.color.transparent);

        // The level string is passed unchanged to getVoiceWardLevel. A null or "0" level leaves
        // the badge hidden.
        if(user.getWard_data()!=null && user.getWard_data().getLevel()!=null &&
                !"0".equalsIgnoreCase(user.getWard_data().getLevel())) {
            viewHolder.iv_protect_icon.setImageResource(ImageRes.getVoiceWardLevel(user.getWard_data().getLevel()));
            viewHolder.iv_protect_icon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView civ_avatar;
        public TextView tv_name;

        public ImageView iv_protect_icon; //守护

        public ViewHolder(View itemView) {
            super(itemView);
            civ_avatar = (SimpleDraweeView) itemView.findViewById(R.id.civ_avatar);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_protect_icon = itemView.findViewById(R.id.iv_protect_icon);
        }
    }
}
