/*
 * Lists User records in the shared CommonUserListItemHolder layout, each row showing nickname,
 * view-time text, avatar, gender and age, online state and a verification badge. refresh either
 * replaces the list or appends a page. Tapping a row opens that user's HomepageActivity for a
 * result, except when the adapter is hosted by ProtectChooseFriendActivity.
 */
package com.pelvonor.chat.modules.me.adapter;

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

public class SeenMeAdapter extends RecyclerView.Adapter<CommonUserListItemHolder> {

    private List<User> mData = new ArrayList<>();
    private Context context;

    private LayoutInflater inflater;

    public SeenMeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * With refresh true, the list is replaced and fully redrawn. Otherwise the page is appended
     * and only the new range is notified; e.g. 20 existing plus 10 new inserts positions 20
     * through 29.
     */
    public void refresh(boolean refresh, List<User> list) {

        if (refresh) {
            mData.clear();
        }

        int pos = mData.size();
        mData.addAll(list);

        if (refresh)
            notifyDataSetChanged();
        else
            notifyItemRangeInserted(pos, list.size());

    }


    @NonNull
    @Override
    public CommonUserListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommonUserListItemHolder(inflater.inflate(R.layout.common_user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommonUserListItemHolder holder, int position) {
        User user = mData.get(position);

        holder.nicknameView.setText(user.getNickname());
        holder.signView.setText(user.getView_at_text());
        holder.avatarView.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.genderAgeView.setData(String.valueOf(user.getGender()), String.valueOf(user.getAge()));
        // The online views are hidden only when is_online equals "0"; any other value, null
        // included, shows them.
        holder.onlineStatus.setVisibility(TextUtils.equals(user.getIs_online(), "0") ? View.GONE : View.VISIBLE);
        holder.tvOnline.setVisibility(TextUtils.equals(user.getIs_online(), "0") ? View.GONE : View.VISIBLE);
        holder.mAuthView.setVisibility(user.getReal_person_state() == 1 ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(v -> {
            // Under ProtectChooseFriendActivity, taps do nothing; anywhere else the context must
            // be an Activity for the cast below.
            if (!(context instanceof ProtectChooseFriendActivity)) {
                Intent intent = new Intent(context, HomepageActivity.class);
                // The user is looked up again by the bind-time position when the tap happens, and
                // the homepage is started for a result with request code 1.
                intent.putExtra("uid", mData.get(position).getUid());
                ((Activity) context).startActivityForResult(intent, 1);
            }

        });

        holder.statusView.setOnlineStatus(user);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
