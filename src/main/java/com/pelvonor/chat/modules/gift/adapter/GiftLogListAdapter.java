/*
 * Binds a growing list of gift log records into cards showing the gift, its price, the time, and
 * the other party's name, avatar and VIP badge. Pages are appended with addAll and dropped with
 * clear, and each bind reads one record by position. The constructor reads a gender extra from the
 * hosting activity's intent, and that value decides whether each card shows the sender's or the
 * recipient's details.
 */
package com.pelvonor.chat.modules.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.GiftLogList;
import com.pelvonor.chat.modules.gift.GiftLogListActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GiftLogListAdapter extends RecyclerView.Adapter<GiftLogListAdapter.ViewHolder> {

    private Context context;

    private List<GiftLogList.GiftLogListBean> data = new ArrayList<>();

    private int gender = 0;

    public GiftLogListAdapter(Context context) {
        this.context = context;

        // The context must be a GiftLogListActivity or this cast throws; a missing extra gives 0.
        gender = ((GiftLogListActivity) context).getIntent().getIntExtra("gender", 0);
    }

    public void addAll(List<GiftLogList.GiftLogListBean> list) {
        int curSize = data.size();
        // Notifies only the appended range: with 10 rows and 5 new ones, positions 10 to 14 are
        // inserted. An empty list changes nothing, so addAll returns false and no notification is
        // sent.
        if (data.addAll(list)) {
            notifyItemRangeInserted(curSize, list.size());
        }
    }

    public void clear() {
        if (data != null) {
            data.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public GiftLogListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_receive_gift, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GiftLogListAdapter.ViewHolder holder, int position) {
        GiftLogList.GiftLogListBean giftLogInfo = data.get(position);
        holder.tv_gift_name.setText(giftLogInfo.getName());
        holder.tv_gift_price.setText("价格：" + giftLogInfo.getPrice() + "金币");
        // created_at is a string of seconds; it is parsed and multiplied by 1000 because Date
        // takes milliseconds, so "60" becomes 60000 ms. A non-numeric string makes Long.valueOf
        // throw.
        holder.tv_receive_date.setText(OtherUtils.dateToDateHour(new Date(Long.valueOf(giftLogInfo.getCreated_at()) * 1000)));
        // Gender 2 shows the sender's nickname and avatar; every other value shows the
        // recipient's.
        holder.tv_giver_name.setText(gender == 2 ? giftLogInfo.getUser_nickname() : giftLogInfo.getTo_nickname());
        holder.iv_gift_icon.setImageURI(OtherUtils.getFileUrl(giftLogInfo.getFilename()));
        holder.civ_giver_avatar.setImageURI(OtherUtils.getFileUrl(gender == 2 ? giftLogInfo.getUser_avatar() : giftLogInfo.getTo_user_avatar()));
        // Every branch sets the badge's visibility because recycled holders would otherwise keep
        // the previous record's state.
        if (giftLogInfo.getVip_data() != null && giftLogInfo.getVip_data().getLevel() != null) {
            // Level "0" hides the badge; a null vip data or level also hides it.
            if (!"0".equalsIgnoreCase(giftLogInfo.getVip_data().getLevel())) {
                holder.iv_vip_level.setImageResource(ImageRes.getVipLevel(giftLogInfo.getVip_data().getLevel()));
                holder.iv_vip_level.setVisibility(View.VISIBLE);
            } else {
                holder.iv_vip_level.setVisibility(View.GONE);
            }
        } else {
            holder.iv_vip_level.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iv_gift_icon;
        TextView tv_gift_name;
        TextView tv_gift_price;
        TextView tv_receive_date;
        SimpleDraweeView civ_giver_avatar;
        TextView tv_giver_name;
        ImageView iv_vip_level;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_gift_icon = itemView.findViewById(R.id.iv_gift_icon);
            tv_gift_name = itemView.findViewById(R.id.tv_gift_name);
            tv_gift_price = itemView.findViewById(R.id.tv_gift_price);
            tv_receive_date = itemView.findViewById(R.id.tv_receive_date);
            civ_giver_avatar = itemView.findViewById(R.id.civ_giver_avatar);
            tv_giver_name = itemView.findViewById(R.id.tv_giver_name);
            iv_vip_level = itemView.findViewById(R.id.iv_vip_level);
        }
    }
}
