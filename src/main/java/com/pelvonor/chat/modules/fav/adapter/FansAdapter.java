/*
 * Holds the list of users behind a RecyclerView and binds each user to one shared row layout.
 * Callers feed pages through refresh, which either replaces the list or appends to it and then
 * sends the matching change notice. Each bound row shows nickname, sign, avatar, gender and age,
 * online marks and a real-person badge. A tap opens HomepageActivity for that user with request
 * code 1, unless the context is a ProtectChooseFriendActivity, and that path casts the context to
 * Activity.
 */
package com.pelvonor.chat.modules.fav.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.holder.CommonUserListItemHolder;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.protect.ProtectChooseFriendActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class FansAdapter extends RecyclerView.Adapter<CommonUserListItemHolder> {
    private Context context;
    /**
     * The adapter's own list: refresh copies the caller's users into it, so adding to or removing
     * from the caller's list later does not change what is shown.
     */
    private List<User> data = new ArrayList<>();

    public FansAdapter(Context context) {
        this.context = context;
    }

    /**
     * With isRefresh the list is cleared first, so start is 0 and every row is redrawn. Otherwise
     * start is the old size and only the new tail is announced: 20 users plus a page of 10 inserts
     * positions 20 to 29. data must not be null.
     */
    public void refresh(boolean isRefresh, List<User> data) {
        if (isRefresh)
            this.data.clear();
        int start = this.data.size();
        this.data.addAll(data);
        if (isRefresh) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, data.size());
        }
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to getItemCount() - 1.
     */
    public User getItem(int position) {
        return data.get(position);
    }

    @NonNull
    @Override
    public CommonUserListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored, and attachToRoot is false so
        // that RecyclerView attaches the view itself.
        return new CommonUserListItemHolder(LayoutInflater.from(context).inflate(R.layout.common_user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommonUserListItemHolder holder, final int position) {
        User user = getItem(position);
        holder.nicknameView.setText(user.getNickname());
        holder.signView.setText(user.getSign());
        holder.avatarView.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.genderAgeView.setData(String.valueOf(user.getGender()), String.valueOf(user.getAge()));
        // Only the exact string "0" hides the two online marks, so any other value, null included,
        // shows them.
        holder.onlineStatus.setVisibility(TextUtils.equals(user.getIs_online(), "0") ? View.GONE : View.VISIBLE);
        holder.tvOnline.setVisibility(TextUtils.equals(user.getIs_online(), "0") ? View.GONE : View.VISIBLE);
        // The badge shows only when the state equals 1; 0 or any other number hides it.
        holder.mAuthView.setVisibility(user.getReal_person_state() == 1 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(context instanceof ProtectChooseFriendActivity)) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    // The user is read from the list at the position captured when this listener
                    // was bound.
                    intent.putExtra("uid", data.get(position).getUid());
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            }
        });
        // statusView receives the whole User object rather than a single field.
        holder.statusView.setOnlineStatus(user);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
