/*
 * Shows the users of one online notice as name chips. Tapping a chip marks that user as clicked,
 * opens a chat with them through ChatActivity from the top activity, and redraws just that chip so
 * it switches to the selected background and white text.
 */
package com.pelvonor.chat.modules.online.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.online.model.OnlineUsers;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class OnLineUserAdapter extends RecyclerView.Adapter<OnLineUserAdapter.ViewHolder> {

    /**
     * Holds whatever list was last passed to refresh, not a copy, so the click flags set here land
     * on the caller's UserItem objects.
     */
    private List<OnlineUsers.UserItem> mList = new ArrayList<>();

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_online_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OnlineUsers.UserItem item = mList.get(position);
        // The clicked state lives on the item, not the view, so a recycled view is restyled
        // correctly on every bind.
        if (item.isClick()) {
            holder.mTvName.setBackgroundResource(R.drawable.online_user_select_bg);
            holder.mTvName.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));
        } else {
            holder.mTvName.setBackgroundResource(R.drawable.online_user_item_bg);
            holder.mTvName.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.common_black));
        }

        holder.mTvName.setText(item.getNickname());

        // A new listener replaces the old one on each bind, so a recycled view always acts on the
        // item it currently shows.
        holder.itemView.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                item.setClick(true);
                ChatActivity.navToChat(MyApplication.getInstance().getTopAct(), item.getId(), item.getNickname(), item.getAvatar());
                // Uses the position captured at bind time to redraw only this chip instead of the
                // whole list.
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Swaps in the new list and redraws every row; the owning row adapter calls this on each bind
     * with that notice's users.
     */
    public void refresh(List<OnlineUsers.UserItem> user_list) {
        mList = user_list;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as the inherited itemView field.
         */
        public View itemView;
        public TextView mTvName;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            mTvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
