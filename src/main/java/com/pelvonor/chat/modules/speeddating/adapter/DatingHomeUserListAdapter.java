/*
 * Lists users as avatar tiles with an optional VIP badge and forwards taps and long presses on a
 * tile to an OnRecyclerViewListener as an item index. For the logged-in user, the tile shows the
 * avatar stored in local preferences instead of the one in the data. The adapter keeps the
 * caller's list, so addAll and clear change the caller's list.
 */
package com.pelvonor.chat.modules.speeddating.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.modules.speeddating.model.HomeUserListBean;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class DatingHomeUserListAdapter extends RecyclerView.Adapter {

    private static final String TAG = "DatingHomeUserListAdapter";
    /**
     * Must be non-null, since getItemCount and addAll read it without a check.
     */
    private List<HomeUserListBean.DataBean> list;
    private Context context;
    private OnRecyclerViewListener onRecyclerViewListener;

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public DatingHomeUserListAdapter(Context context, List<HomeUserListBean.DataBean> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Notifies only the new tail: 4 users plus 3 new ones calls notifyItemRangeInserted(4, 3). An
     * empty input adds nothing and sends no notification.
     */
    public void addAll(List<HomeUserListBean.DataBean> list) {
        int startPosition = this.list.size();
        if (this.list.addAll(list)) {
            this.notifyItemRangeInserted(startPosition, list.size());
        }
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.room_audience_list_item, viewGroup, false);
        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PersonViewHolder holder = (PersonViewHolder) viewHolder;
        // Stores the bound index on the holder; the click handlers report this stored value.
        holder.position = i;

        HomeUserListBean.DataBean dataBean = list.get(i);
        // Compares the entry id, ignoring case, with the current user id as a string, and uses the
        // locally stored avatar on a match. getId must not return null here.
        final String avatarUrl = dataBean.getId().equalsIgnoreCase(String.valueOf(PreferenceManager.getInstance().getUserId())) ? PreferenceManager.getInstance().getUserAvatar() : dataBean.getAvatar();
        // Loads the image unless the tag under R.id.image_id already equals this URL, ignoring
        // case.
        if (holder.headImageView.getTag(R.id.image_id) == null || !((String) holder.headImageView.getTag(R.id.image_id)).equalsIgnoreCase(avatarUrl)) {
            holder.headImageView.setImageURI(OtherUtils.getFileUrl(avatarUrl));
        }

        // An entry without VIP data hides the badge, so a recycled tile does not keep an earlier
        // user's badge.
        if (dataBean.getVip_data() != null) {
            showVipLevel(holder.iv_vip_level, dataBean.getVip_data().getLevel());
        } else {
            holder.iv_vip_level.setVisibility(View.GONE);
        }
    }

    /**
     * A null level or "0" hides the badge, and any other level shows the matching icon.
     */
    private void showVipLevel(ImageView iv_vip_level, String vip_level) {
        if (vip_level != null && !"0".equalsIgnoreCase(vip_level)) {
            iv_vip_level.setImageResource(ImageRes.getVipLevel(vip_level));
            iv_vip_level.setVisibility(View.VISIBLE);
        } else {
            iv_vip_level.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The whole tile takes taps and long presses and reports the index saved in onBindViewHolder.
     */
    class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public View rootView;
        public SimpleDraweeView headImageView;
        public ImageView iv_vip_level;
        public int position;

        public PersonViewHolder(View view) {
            super(view);
            headImageView = view.findViewById(R.id.imageView_header);
            iv_vip_level = view.findViewById(R.id.iv_vip_level);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns the listener's answer on whether the long press is used. Without a listener
            // it returns false, so the press is not consumed.
            if (onRecyclerViewListener != null) {
                return onRecyclerViewListener.onItemLongClick(position);
            }
            return false;
        }
    }

    /**
     * Both methods receive the index that was stored when the tile was last bound.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
