/*
 * Holds the users from the search results that SearchResultFragment loads page by page. The
 * fragment calls clear for page 1 and addAll for each page that has results. Each row shows the
 * avatar URL built by OtherUtils.getFileUrl and the nickname. Tapping a row opens HomepageActivity
 * with that user's uid.
 */
package com.pelvonor.chat.modules.search.adapter;

import android.content.Context;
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

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {
    private List<User> mData;
    private Context mContext;

    public SearchResultAdapter(Context mContext) {
        // Starts with an empty list; only addAll fills it.
        mData = new ArrayList<>();
        this.mContext = mContext;
    }

    public void clear() {
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Notifies only the rows that were added. For example, adding 10 users to 20 inserts positions
     * 20 to 29. An empty list makes addAll return false, so no notification is sent.
     */
    public void addAll(List<User> list) {
        int oldSize = mData.size();
        boolean b = mData.addAll(list);
        if (b) {
            notifyItemRangeInserted(oldSize, list.size());
        }
    }

    @NonNull
    @Override
    public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_search_result, parent, false);
        SearchResultViewHolder holder = new SearchResultViewHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultViewHolder holder, int position) {
        User user = mData.get(position);
        // The avatar field is passed through OtherUtils.getFileUrl to get the address the image
        // view loads.
        holder.civ_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.tv_name.setText(user.getNickname());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomepageActivity.class);
                // The clicked row's uid is passed to HomepageActivity under the extra key "uid".
                intent.putExtra("uid", user.getUid());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null.
        return mData == null ? 0 : mData.size();
    }

    class SearchResultViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView civ_avatar;
        private TextView tv_name;

        SearchResultViewHolder(@NonNull View itemView) {
            super(itemView);
            civ_avatar = itemView.findViewById(R.id.civ_avatar);
            tv_name = itemView.findViewById(R.id.textView_nickname);
        }
    }
}
