/*
 * RecyclerView adapter for invitee users. Each row shows an avatar, nickname, wealth level, team
 * size and team recharge amount. refresh either replaces the whole backing list or appends a page
 * to it, and it sends the matching change notification. Binding reads rows from the same list
 * whose size getItemCount reports.
 */
package com.pelvonor.chat.modules.vip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteeAdapter extends RecyclerView.Adapter<InviteeAdapter.InviteeUserListItemHolder> {

    private Context context;
    /**
     * Backing list owned by the adapter. Callers' lists are copied into it with addAll rather than
     * kept.
     */
    private List<User> mData = new ArrayList<>();

    public InviteeAdapter(Context context) {
        this.context = context;
    }

    /**
     * isRefresh clears the list and notifies a full data change. Otherwise only the appended range
     * is notified. For example, appending 10 users to 20 calls notifyItemRangeInserted(20, 10).
     */
    public void refresh(boolean isRefresh, List<User> list) {
        if (isRefresh) {
            mData.clear();
        }
        // This size is read after any clear, so it is 0 on refresh and the old size on append.
        int lastCount = mData.size();
        mData.addAll(list);
        if (isRefresh) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(lastCount, list.size());
        }
    }

    public User getItem(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside 0 to size-1.
        return mData.get(position);
    }

    @Override
    public InviteeUserListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InviteeUserListItemHolder(LayoutInflater.from(context).inflate(R.layout.invitee_user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(InviteeUserListItemHolder holder, final int position) {
        User user = getItem(position);
        holder.nickname.setText(user.getNickname());
        holder.levelview.setWealthLevel(user.getWealth_level());
        holder.avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        // Both count lines format the value through %s, so a null value prints as "null".
        holder.tv_team_num.setText(String.format("Team：%s",user.getInviter_team_num()));
        holder.tv_taam_recharge.setText(String.format("Taam recharge：%s",user.getInviter_data().getRecharge()));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The holder looks up the five row views once per inflated row, so binding only sets their
     * contents.
     */
    public class InviteeUserListItemHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatar;
        TextView nickname,tv_team_num,tv_taam_recharge;
        LevelView levelview;

        public InviteeUserListItemHolder(View itemView) {
            super(itemView);

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            tv_team_num = (TextView) itemView.findViewById(R.id.tv_team_num);
            tv_taam_recharge = (TextView) itemView.findViewById(R.id.tv_taam_recharge);
            levelview = (LevelView) itemView.findViewById(R.id.levelview);
        }
    }
}
