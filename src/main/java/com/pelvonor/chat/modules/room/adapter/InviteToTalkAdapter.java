/*
 * Lists users who can be invited to talk, showing avatar, nickname and wealth level. Tapping a row
 * reports that user to the OnInviteToTalkUserListener given at construction. Tapping only the
 * avatar opens that user's homepage instead. The list starts empty and changes only through
 * refresh, which either replaces it or appends to it.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteToTalkAdapter extends RecyclerView.Adapter<InviteToTalkAdapter.InviteToTalkViewHolder> {
    /**
     * Built once from the constructor's context and reused to inflate every row.
     */
    private LayoutInflater mInflater;
    private List<User> mData;
    private OnInviteToTalkUserListener mListener;

    public InviteToTalkAdapter(Context context, OnInviteToTalkUserListener listener) {
        mInflater = LayoutInflater.from(context);
        mData = new ArrayList<>();
        mListener = listener;
    }

    @Override
    public InviteToTalkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InviteToTalkViewHolder(mInflater.inflate(R.layout.adapter_invite_to_talk_item, parent, false));
    }

    @Override
    public void onBindViewHolder(InviteToTalkViewHolder holder, int position) {
        User user = mData.get(position);
        // OtherUtils.getFileUrl expands the avatar filename to a full address.
        holder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.tvName.setText(user.getNickname());
        holder.levelView.setWealthLevel(user.getWealth_level());
        // With a null listener, tapping a row does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onInviteToTalk(user);
            }
        });
        // The avatar has its own click listener, so a tap on the avatar opens the homepage and
        // does not fire the row's invite.
        holder.sdvAvatar.setOnClickListener(v -> {
                Intent i = new Intent(v.getContext(), HomepageActivity.class);
                i.putExtra("uid", user.getUid());
                v.getContext().startActivity(i);
        });
    }

    /**
     * When isRefresh is true, the list is replaced and fully redrawn. When false, the data is
     * appended and only the new range is notified as inserted. For example, 10 rows plus 5 new
     * ones inserts positions 10 to 14.
     */
    public void refresh(boolean isRefresh, List<User> data) {
        if (isRefresh) {
            mData.clear();
        }
        // Read after the optional clear. On refresh this is 0, and on append it is the first new
        // position.
        int orginPos = mData.size();
        mData.addAll(data);
        if (isRefresh ) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(orginPos, data.size());
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class InviteToTalkViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView sdvAvatar;
        private TextView tvName;
        private LevelView levelView;

        public InviteToTalkViewHolder(View itemView) {
            super(itemView);
            sdvAvatar = itemView.findViewById(R.id.sdv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            levelView = itemView.findViewById(R.id.level_view);
        }
    }

    /**
     * Receives the user whose row was tapped.
     */
    public interface OnInviteToTalkUserListener {
        void onInviteToTalk(User user);
    }
}
