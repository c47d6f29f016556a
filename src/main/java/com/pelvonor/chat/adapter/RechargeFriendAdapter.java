/*
 * Lists users in a RecyclerView, each row with avatar, nickname and a level badge; refresh
 * replaces the list and redraws all rows.
 */
package com.pelvonor.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.SimpleUserInfo;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class RechargeFriendAdapter extends RecyclerView.Adapter<RechargeFriendAdapter.RechargeFriendViewHolder> {

    private List<SimpleUserInfo> mData = new ArrayList<>();

    /**
     * The elements are copied into the adapter's own list, so later changes to the caller's list
     * do not show up here; a null list makes addAll throw NullPointerException.
     */
    public void refresh(List<SimpleUserInfo> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RechargeFriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RechargeFriendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_redcharege_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RechargeFriendViewHolder holder, int position) {
        final SimpleUserInfo userInfo = mData.get(position);

        holder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(userInfo.getAvatar()));
        holder.tvName.setText(userInfo.getNickname());

        // Gender "2" shows the live level and any other value shows the wealth level. The chosen
        // level string must be a decimal integer, or Integer.parseInt throws
        // NumberFormatException.
        if ("2".equalsIgnoreCase(userInfo.getGender()))
            holder.levelView.setLiveLevel(Integer.parseInt(userInfo.getLive_level()));
        else
            holder.levelView.setWealthLevel(Integer.parseInt(userInfo.getWealth_level()));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Looks up the three views once per inflated row, so that binds reuse them.
     */
    static class RechargeFriendViewHolder extends RecyclerView.ViewHolder {
        public RechargeFriendViewHolder(@NonNull View itemView) {
            super(itemView);

            sdvAvatar = itemView.findViewById(R.id.sdv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            levelView = itemView.findViewById(R.id.levelview);
        }

        private SimpleDraweeView sdvAvatar;
        private TextView tvName;
        private LevelView levelView;
    }
}
