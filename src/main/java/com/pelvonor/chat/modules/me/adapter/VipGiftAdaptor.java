/*
 * Lists VIP gift prizes, each row showing a picture loaded through OtherUtils.getFileUrl and its
 * trimmed number. The data lives in an internal list that callers fill with addAll and empty with
 * clear. Both calls notify the RecyclerView so the rows rebind.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class VipGiftAdaptor extends RecyclerView.Adapter<VipGiftAdaptor.Holder> {

    private Context context;
    /**
     * The list is created empty and never replaced, so getItemCount is 0 until addAll runs.
     */
    private List<PrizeBean> mDatas = new ArrayList<>();

    public VipGiftAdaptor(Context context) {
        this.context = context;
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * There is no bounds check here: position must be below getItemCount or List.get throws.
     */
    public PrizeBean getItem(int position) {
        return mDatas.get(position);
    }

    public void addAll(List<PrizeBean> giftBeanList) {
        // The old size is captured before appending so the inserted range starts at the old end.
        // For example, 3 existing items plus 2 new ones notifies positions 3 and 4.
        int start = mDatas.size();
        // addAll returns false for an empty list, so no empty range is ever notified.
        if (mDatas.addAll(giftBeanList)) {
            notifyItemRangeInserted(start, giftBeanList.size());
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VipGiftAdaptor.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_gift, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        if (mDatas == null || mDatas.size() == 0) return;

        holder.iv_gift.setImageURI(OtherUtils.getFileUrl(mDatas.get(position).getPic()));
        // Surrounding whitespace is removed from the number before it is shown.
        holder.tv_gift_num.setText(mDatas.get(position).getNumber().trim());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iv_gift;
        private TextView tv_gift_num;

        public Holder(View itemView) {
            super(itemView);
            iv_gift = itemView.findViewById(R.id.iv_gift);
            tv_gift_num = itemView.findViewById(R.id.tv_gift_num);
        }
    }

}
