/*
 * Shows a grid of gift wall entries, each with a picture, a name and either how many were received
 * or a not-yet-received label. The adapter keeps the list passed to its constructor rather than a
 * copy, and refresh empties and refills that same list before redrawing, so the caller's list
 * changes too.
 */
package com.pelvonor.chat.modules.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.gift.model.GiftEnty;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class GiftWallAdapter extends RecyclerView.Adapter<GiftWallAdapter.GiftWallItemHolder> {

    private List<GiftEnty> mData;
    private LayoutInflater mInflater;

    public GiftWallAdapter(Context context, @NonNull List<GiftEnty> mData) {
        this.mData = mData;
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public GiftWallItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new GiftWallItemHolder(mInflater.inflate(R.layout.gift_wall_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GiftWallItemHolder giftWallItemHolder, int i) {
        final GiftEnty gift = mData.get(i);

        giftWallItemHolder.sdvGift.setImageURI(OtherUtils.getFileUrl(gift.getGift_pic()));
        giftWallItemHolder.tvGiftName.setText(gift.getGift_name());
        // A count of zero shows the not-received text slightly faded at 0.8 alpha; any other count
        // shows "x" and the number, so 3 becomes "x3". Alpha is set in both branches so recycled
        // holders don't carry over the faded look.
        if (gift.getNum() == 0){
            giftWallItemHolder.tvGiftStatus.setText("未获得");
            giftWallItemHolder.tvGiftStatus.setAlpha(0.8f);
        } else {
            giftWallItemHolder.tvGiftStatus.setText("x"+ gift.getNum());
            giftWallItemHolder.tvGiftStatus.setAlpha(1f);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class GiftWallItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvGift;
        TextView tvGiftName;
        TextView tvGiftStatus;

        public GiftWallItemHolder(@NonNull View itemView) {
            super(itemView);
            sdvGift = itemView.findViewById(R.id.sdv_gift);
            tvGiftName = itemView.findViewById(R.id.tv_gift_name);
            tvGiftStatus = itemView.findViewById(R.id.tv_gift_status);
        }

    }

    public void refresh(List<GiftEnty> data) {
        mData.clear();
        // A null argument just leaves the list empty.
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }
}
