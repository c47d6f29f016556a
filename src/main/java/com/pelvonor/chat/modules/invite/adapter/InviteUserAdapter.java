/*
 * Lists inviter user entries in a RecyclerView, each row with avatar, nickname, wealth level and
 * live level, and opens HomepageActivity for the tapped user. The caller manages the single
 * backing list through clear and addAll, onCreateViewHolder inflates a row whose views the
 * ViewHolder caches, and onBindViewHolder fills them from the entry at that position.
 */
package com.pelvonor.chat.modules.invite.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.InviteUserList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteUserAdapter extends RecyclerView.Adapter<InviteUserAdapter.ViewHolder> {
    private List<InviteUserList.InviterUserBean> mDatas;

    public InviteUserAdapter() {
        this.mDatas = new ArrayList<>();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<InviteUserList.InviterUserBean> newDatas) {
        // Captured before appending so notifyItemRangeInserted starts at the first new row; an
        // empty batch leaves addAll false and sends no notification.
        int startIndex = mDatas.size();
        boolean result = mDatas.addAll(newDatas);
        if (result) {
            notifyItemRangeInserted(startIndex, newDatas.size());
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_protect_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final InviteUserList.InviterUserBean inviterUserBean = mDatas.get(position);
        holder.sdv_avatar.setImageURI(OtherUtils.getFileUrl(inviterUserBean.getAvatar()));
        holder.tv_name.setText(inviterUserBean.getNickname());
        // The level values are turned into ints with Integer.valueOf before being passed to the
        // LevelView setters, one for wealth level and one for live level.
        int wealthLevel = Integer.valueOf(inviterUserBean.getWealth_level());
        holder.sdv_wealth_level.setWealthLevel(wealthLevel);
        int liveLevel = Integer.valueOf(inviterUserBean.getLive_level());
        holder.sdv_live_level.setLiveLevel(liveLevel);
        // Set on every bind so a reused row opens the profile of its current entry, passing the
        // uid as an Integer under "uid".
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(holder.itemView.getContext(), HomepageActivity.class);
                intent.putExtra("uid", Integer.valueOf(inviterUserBean.getUid()));
                holder.itemView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mDatas == null) {
            return 0;
        }
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView sdv_avatar;
        private final TextView tv_name;
        private final LevelView sdv_wealth_level;
        private final LevelView sdv_live_level;

        /**
         * Looks up the row's child views once so binding does not search the layout each time.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            sdv_avatar = itemView.findViewById(R.id.sdv_wealth_level);
            tv_name = itemView.findViewById(R.id.tv_redo);
            sdv_wealth_level = itemView.findViewById(R.id.separator);
            sdv_live_level = itemView.findViewById(R.id.seat_1);
        }
    }
}
