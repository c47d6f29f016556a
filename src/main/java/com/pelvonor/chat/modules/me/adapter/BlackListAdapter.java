/*
 * RecyclerView adapter for the block list. Each row shows a user's avatar and nickname. Tapping
 * the row opens HomepageActivity with that user's uid. The remove button, debounced to one tap per
 * 500 ms, passes the row position and uid to the onClickRemove listener. The adapter keeps its own
 * list, filled by refresh; itemRemoved takes out one row and redraws the whole list.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class BlackListAdapter extends RecyclerView.Adapter<BlackListAdapter.ViewHolder> {

    private Context context;
    private List<User> data = new ArrayList<>();
    /**
     * This may be null, in which case remove taps are ignored.
     */
    public onClickRemove mListener;

    public interface onClickRemove {
        public void clickRemove(int pos, int uId);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdv_avatar;
        TextView tv_nickname, tv_remove;
        View.OnClickListener onClickListener;

        ViewHolder(View itemView) {
            super(itemView);
            // The uid is read from the item view's tag, which onBindViewHolder sets to an int uid.
            // The cast fails if the tag is ever missing.
            onClickListener = v -> {
                int uId = (int) itemView.getTag();
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", uId);
                context.startActivity(intent);
            };
            itemView.setOnClickListener(onClickListener);
            sdv_avatar = itemView.findViewById(R.id.sdv_avatar);
            tv_nickname = itemView.findViewById(R.id.tv_nickname);
            tv_remove = itemView.findViewById(R.id.tv_remove);
        }
    }

    public BlackListAdapter(Context context) {
        this.context = context;
    }

    public void setClickRemoveListener(onClickRemove listener) {
        mListener = listener;
    }

    /**
     * Example: with 10 rows, appending 5 users notifies the inserted range (10, 5), so only the
     * new rows are bound. With clear set, the list is replaced and every row is redrawn.
     */
    public void refresh(boolean clear, List<User> list) {
        if (clear) {
            data.clear();
        }

        int originalSize = data.size();
        data.addAll(list);

        if (clear) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(originalSize, list.size());
        }
    }

    public void itemRemoved(int pos) {
        data.remove(pos);
        // A full redraw is used so every row is bound again and its listeners pick up the shifted
        // positions.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blacklist_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        User item = data.get(position);
        holder.sdv_avatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
        holder.tv_nickname.setText(item.getNickname());
        // The uid goes on the tag so the holder-level click listener can find which user the row
        // shows.
        holder.itemView.setTag(item.getUid());
        // This replaces the listener set in the ViewHolder constructor. It reads the uid from the
        // list at the bound position.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, HomepageActivity.class);
            intent.putExtra("uid", data.get(position).getUid());
            context.startActivity(intent);
        });
        holder.tv_remove.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View view) {
                if (mListener != null) {
                    // The position and uid are those captured at bind time. The listener can pass
                    // the position to itemRemoved.
                    mListener.clickRemove(position, item.getUid());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
