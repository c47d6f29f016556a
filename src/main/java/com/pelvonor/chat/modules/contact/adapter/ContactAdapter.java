/*
 * Shows a list of users in a RecyclerView, one common_user_list_item row per User, read by
 * position from a list that refresh either replaces or extends. Each row shows the user's
 * nickname, sign, avatar, gender and age, online state and real-person badge. What a row tap does
 * depends on the context passed in. Inside ProtectChooseFriendActivity it returns that user's id,
 * name and avatar as the activity result and closes the screen. Anywhere else it opens
 * HomepageActivity for that user with request code 1, so a tap needs the context to be an
 * Activity.
 */
package com.pelvonor.chat.modules.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.holder.CommonUserListItemHolder;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.protect.ProtectChooseFriendActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<CommonUserListItemHolder> {

    /**
     * Used both to inflate rows and as the Activity that receives the tap result or starts the
     * homepage; a context that is not an Activity fails the cast on tap.
     */
    private Context context;
    /**
     * Starts empty, so getItemCount is 0 until the first refresh; refresh is the only method that
     * changes it.
     */
    private List<User> mData = new ArrayList<>();

    public ContactAdapter(Context context) {
        this.context = context;
    }

    /**
     * With clearOld the list is replaced and fully redrawn. Otherwise the items are appended and
     * only the new tail is notified as inserted, e.g. 10 existing plus 5 new inserts positions 10
     * to 14.
     */
    public void refresh(boolean clearOld, List<User> list) {
        if (clearOld) {
            mData.clear();
        }
        int before = mData.size();
        mData.addAll(list);
        if (clearOld) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(before, list.size());
        }
    }

    public User getItem(int position) {
        // Throws IndexOutOfBoundsException for any position outside 0 to size minus 1.
        return mData.get(position);
    }

    @Override
    public CommonUserListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonUserListItemHolder(LayoutInflater.from(context).inflate(R.layout.common_user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommonUserListItemHolder holder, final int position) {
        final User item = getItem(position);
        holder.nicknameView.setText(item.getNickname());
        holder.signView.setText(item.getSign());
        holder.avatarView.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));

        // Both numbers are passed as text, e.g. age 25 becomes "25".
        holder.genderAgeView.setData(String.valueOf(item.getGender()), String.valueOf(item.getAge()));
        // Only the exact string "0" hides the online dot and label; any other value, null
        // included, shows them.
        holder.onlineStatus.setVisibility(TextUtils.equals(item.getIs_online(), "0") ? View.GONE : View.VISIBLE);
        holder.tvOnline.setVisibility(TextUtils.equals(item.getIs_online(), "0") ? View.GONE : View.VISIBLE);

        // The badge shows only when the state is exactly 1; every other value hides it.
        holder.mAuthView.setVisibility(item.getReal_person_state() == 1 ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ProtectChooseFriendActivity) {
                    Intent intent = new Intent();
                    User user = mData.get(position);
                    // The id is sent as a string through String.valueOf, next to the raw name and
                    // avatar path.
                    intent.putExtra("user_id", String.valueOf(user.getUid()));
                    intent.putExtra("user_name", user.getNickname());
                    intent.putExtra("user_avatar", user.getAvatar());
                    ((Activity) context).setResult(Activity.RESULT_OK, intent);
                    ((Activity) context).finish();
                } else {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    // Here the uid is passed as getUid returns it, without the string conversion
                    // used for the chooser result.
                    intent.putExtra("uid", mData.get(position).getUid());
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            }
        });

        holder.statusView.setOnlineStatus(item);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
