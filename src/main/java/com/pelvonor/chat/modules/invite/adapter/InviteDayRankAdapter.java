/*
 * Shows a ranked list of users in a RecyclerView, each row with a rank marker, avatar, nickname
 * and score, and opens HomepageActivity for the tapped user. The caller fills the single backing
 * list through clear and addAll, which send the matching change notifications. onCreateViewHolder
 * inflates a row whose child views the ViewHolder caches, and onBindViewHolder fills them from the
 * user at the row's position.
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
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteDayRankAdapter extends RecyclerView.Adapter<InviteDayRankAdapter.ViewHolder> {
    /**
     * Backing list owned by the adapter; a user's index in it is the row position, and the rank
     * shown is derived from that position.
     */
    private List<User> mDatas;

    public InviteDayRankAdapter() {
        this.mDatas = new ArrayList<>();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<User> newDatas) {
        // The old size is read before appending so the notified range starts at the first new row;
        // with 10 rows and 5 new users, rows 10 to 14 are reported inserted. When newDatas is
        // empty, ArrayList.addAll returns false and nothing is notified.
        int startIndex = mDatas.size();
        boolean result = mDatas.addAll(newDatas);
        if (result) {
            notifyItemRangeInserted(startIndex, newDatas.size());
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_noble_small, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final User user = mDatas.get(position);
        // The first three positions show a fixed drawable in sdv_rank and hide tv_rank, while
        // every later row hides the image and prints the 1-based rank, so position 3 shows "4".
        // Both views are set in every branch because recycled holders keep the visibility from
        // their last row.
        if (position == 0) {
            holder.sdv_rank.setVisibility(View.VISIBLE);
            holder.tv_rank.setVisibility(View.GONE);
            holder.sdv_rank.setImageResource(R.drawable.icon_styq_shoutupaihang);
        } else if (position == 1) {
            holder.sdv_rank.setVisibility(View.VISIBLE);
            holder.tv_rank.setVisibility(View.GONE);
            holder.sdv_rank.setImageResource(R.drawable.icon_success);
        } else if (position == 2) {
            holder.sdv_rank.setVisibility(View.VISIBLE);
            holder.tv_rank.setVisibility(View.GONE);
            holder.sdv_rank.setImageResource(R.drawable.icon_supei_huan);
        } else {
            holder.sdv_rank.setVisibility(View.GONE);
            holder.tv_rank.setVisibility(View.VISIBLE);
            holder.tv_rank.setText(String.valueOf(position + 1));
        }
        holder.sdv_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.tv_name.setText(user.getNickname());
        holder.tv_money.setText(String.valueOf(user.getScore()));
        // The listener is replaced on each bind so a recycled row opens the profile of the user it
        // now shows; the uid is passed as an Integer under the "uid" key.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(holder.itemView.getContext(), HomepageActivity.class);
                intent.putExtra("uid", Integer.valueOf(user.getUid()));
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
        private final SimpleDraweeView sdv_rank;
        private final TextView tv_rank;
        private final SimpleDraweeView sdv_avatar;
        private final TextView tv_name;
        private final TextView tv_money;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            sdv_rank = itemView.findViewById(R.id.selectAll);
            tv_rank = itemView.findViewById(R.id.tv_task_string2);
            sdv_avatar = itemView.findViewById(R.id.sdv_wealth_level);
            tv_name = itemView.findViewById(R.id.tv_redo);
            tv_money = itemView.findViewById(R.id.tv_ratio);
        }
    }
}
