/*
 * Lists performance entries for a dialog. Each row pairs a text with a gift (name, image,
 * formatted price and count) and has a send button. All rows live in one list: addAll grows it
 * from the end, and clear and deleteItem shrink it. Every bind reads from that list. Pressing a
 * row's send button passes that row's gift id and skill id to the owning AnchorPerformanceDialog's
 * sendGift.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.room.model.SkillList;
import com.pelvonor.chat.modules.room.widgets.AnchorPerformanceDialog;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class AnchorPerformanceAdapter extends RecyclerView.Adapter<AnchorPerformanceAdapter.ViewHolder> {
    private Context mContext;
    private List<SkillList.SkillListBean> mDatas = new ArrayList<>();
    /**
     * Receives send clicks. When it is null, a click on send does nothing.
     */
    private AnchorPerformanceDialog mDialog;

    public AnchorPerformanceAdapter(AnchorPerformanceDialog dialog, Context context) {
        mContext = context;
        mDialog = dialog;
    }

    /**
     * Appends to the end and notifies only the appended range as inserted, starting at the old
     * size. For example, 4 rows plus 3 new ones inserts positions 4 to 6. An empty list adds
     * nothing and notifies nothing.
     */
    public void addAll(List<SkillList.SkillListBean> users) {
        int lastIndex = this.mDatas.size();
        if (this.mDatas.addAll(users)) {
            notifyItemRangeInserted(lastIndex, users.size());
        }
    }

    /**
     * Empties the list and redraws every row, instead of notifying a removed range.
     */
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public AnchorPerformanceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnchorPerformanceAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_anchor_performance, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mPerformanceName.setText(mDatas.get(position).getContent());
        holder.mGiftName.setText(mDatas.get(position).getGift_name());
        // OtherUtils.getFileUrl turns the stored gift filename into a full image address before
        // the image loads.
        holder.mGiftImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(position).getGift_filename()));
        // The price is shown through OtherUtils.format3Num, not as the raw value.
        holder.mPrice.setText(OtherUtils.format3Num(mDatas.get(position).getGift_price()));
        holder.mGiftCount.setText(mDatas.get(position).getCount());
        // Each bind sets a new listener, which replaces the one a recycled row kept from its
        // previous item.
        holder.mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.sendGift(mDatas.get(position).getGift_id(), mDatas.get(position).getSkill_id());
                }
            }
        });
    }

    /**
     * The row is removed only when position is below the size, but the whole list redraws either
     * way. For example, with 3 rows, position 5 removes nothing and still refreshes.
     */
    public void deleteItem(int position) {
        if (mDatas.size() > position)
            mDatas.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Looks up the row's six views once for each inflated item, so binding needs no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mPerformanceName;
        private TextView mSend;
        private TextView mGiftName;
        private SimpleDraweeView mGiftImage;
        private TextView mPrice;
        private TextView mGiftCount;

        public ViewHolder(View itemView) {
            super(itemView);
            mPerformanceName = (TextView) itemView.findViewById(R.id.item_name);
            mSend = (TextView) itemView.findViewById(R.id.item_send);
            mGiftName = (TextView) itemView.findViewById(R.id.item_gift_name);
            mGiftImage = (SimpleDraweeView) itemView.findViewById(R.id.item_gift_image);
            mPrice = (TextView) itemView.findViewById(R.id.item_gift_price);
            mGiftCount = itemView.findViewById(R.id.gift_count);
        }
    }
}
