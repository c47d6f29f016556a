/*
 * Holds a list of users, each shown with an avatar and a nickname. addAll leaves out users already
 * in the list (compared with User.equals) and notifies only the rows that were added. Tapping a
 * row hides the soft keyboard, then opens HomepageActivity with the user's uid. clear empties the
 * list without sending a notification.
 */
package com.pelvonor.chat.modules.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchViewedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty, and only addAll adds users.
     */
    private List<User> mDatas = new ArrayList<>();

    public SearchViewedAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_viewed_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        User user = mDatas.get(position);
        ViewHolder holder1 = (ViewHolder) holder;
        holder1.avator.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder1.nickName.setText(user.getNickname());

        holder1.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden from the tapped view before the next activity opens.
                OtherUtils.hideSoftInputFromWindow(v);
                Intent intent = new Intent(mContext, HomepageActivity.class);
                intent.putExtra("uid", user.getUid());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void addAll(List<User> list) {
        int oldSize = mDatas.size();
        // Each user is checked against the list as it grows, so duplicates within the new list are
        // skipped as well. For example, 5 users plus 4 new ones of which 2 are already present
        // inserts 2 rows at position 5.
        for (User item : list) {
            if (!mDatas.contains(item)) {
                mDatas.add(item);
            }
        }
        if (oldSize != mDatas.size()) {
            // Items are only ever added here, so the difference is never negative and always
            // equals the number inserted.
            notifyItemRangeInserted(oldSize, Math.abs(mDatas.size() - oldSize));
        }
    }

    /**
     * No change notification is sent here; the view updates only when the adapter is notified
     * somewhere else.
     */
    public void clear() {
        mDatas.clear();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private SimpleDraweeView avator;
        private TextView nickName;

        public ViewHolder(View inflate) {
            super(inflate);
            root = inflate;
            avator = inflate.findViewById(R.id.gift_user_avator);
            nickName = inflate.findViewById(R.id.gift_user_nickname);
        }

    }
}
