/*
 * Holds the list of users behind a RecyclerView and binds each one to the shared user-list row
 * layout. Pages arrive through refresh, which replaces or extends the adapter's own list and sends
 * the matching change notice. Each row shows nickname, sign, avatar, gender and age, online marks
 * and a real-person badge. A tap starts HomepageActivity for that user with request code 1. The
 * tap does nothing when the context is a ProtectChooseFriendActivity, and otherwise it relies on
 * the context being an Activity.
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

public class FavAdapter extends RecyclerView.Adapter<CommonUserListItemHolder> {
    private Context context;
    /**
     * Owned by the adapter: refresh copies incoming users in, so later changes to the caller's
     * list do not reach the rows.
     */
    private List<User> mData = new ArrayList<>();

    public FavAdapter(Context context) {
        this.context = context;
    }

    /**
     * With isRefresh the list is replaced and fully redrawn. Otherwise new users go after the
     * current end: 15 shown plus 5 loaded inserts positions 15 to 19. start is read after the
     * clear and before addAll.
     */
    public void refresh(boolean isRefresh, List<User> data) {
        if (isRefresh)
            mData.clear();
        int start = this.mData.size();
        mData.addAll(data);
        if (isRefresh) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, data.size());
        }
    }

    /**
     * Any position outside 0 to getItemCount() - 1 throws IndexOutOfBoundsException.
     */
    public User getItem(int position) {
        return mData.get(position);
    }

    @NonNull
    @Override
    public CommonUserListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A single layout serves every row, so viewType plays no part, and attachToRoot is false
        // so the RecyclerView can attach the view itself.
        return new CommonUserListItemHolder(LayoutInflater.from(context).inflate(R.layout.common_user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommonUserListItemHolder holder, final int position) {
        User user = getItem(position);
        holder.nicknameView.setText(user.getNickname());
        holder.signView.setText(user.getSign());
        holder.avatarView.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.genderAgeView.setData(String.valueOf(user.getGender()), String.valueOf(user.getAge()));
        // The online flag is a string, and only an exact "0" hides both marks; null or any other
        // value leaves them visible.
        holder.onlineStatus.setVisibility(TextUtils.equals(user.getIs_online(), "0") ? View.GONE : View.VISIBLE);
        holder.tvOnline.setVisibility(TextUtils.equals(user.getIs_online(), "0") ? View.GONE : View.VISIBLE);
        // Shown only for a state of exactly 1.
        holder.mAuthView.setVisibility(user.getReal_person_state() == 1 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(context instanceof ProtectChooseFriendActivity)) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    // Reads the user again from mData at the position this listener was bound
                    // with, and passes its uid to the profile screen.
                    intent.putExtra("uid", mData.get(position).getUid());
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            }
        });
        // statusView is handed the whole User object rather than one field.
        holder.statusView.setOnlineStatus(user);

    }

    @Override
    public int getItemCount() {
        // This count bounds every position the RecyclerView passes to onBindViewHolder and
        // getItem.
        return mData.size();
    }
}
