/*
 * Shows SKU offers in a RecyclerView, each row with a price, a coin count and an optional intro,
 * with one row selected. refresh sets the selection together with the data, taps move it, and
 * getSelected returns the SkuDetails at that index.
 */
package com.pelvonor.chat.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class SkuAdapter extends RecyclerView.Adapter<SkuAdapter.SkuViewHolder> {

    private int mSelectedPos = 0;
    private List<SkuDetails> mData = new ArrayList<>();

    /**
     * Resets the selection to the first row.
     */
    public void refresh(List<SkuDetails> data) {
        refresh(0, data);
    }

    public void refresh(int selectedPos, List<SkuDetails> data) {
        this.mSelectedPos = selectedPos;

        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException if the list is empty or mSelectedPos lies past its end, so
     * call it only after refresh with data that holds that index.
     */
    public SkuDetails getSelected() {
        return mData.get(mSelectedPos);
    }

    @NonNull
    @Override
    public SkuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SkuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sku_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SkuViewHolder holder, int position) {
        final SkuDetails skuDetails = mData.get(position);

        holder.tvPrice.setText(skuDetails.getPrice());
        holder.tvSkuCount.setText(skuDetails.getCoins());

        // Both branches set visibility because a recycled holder may still carry GONE or VISIBLE
        // from the row it showed before.
        if (TextUtils.isEmpty(skuDetails.getIntro())) {
            holder.tvIntro.setVisibility(View.GONE);
        } else {
            holder.tvIntro.setVisibility(View.VISIBLE);
            holder.tvIntro.setText(skuDetails.getIntro());
        }

        holder.viewRoot.setSelected(mSelectedPos == position);

        // Captures the position of this bind; notifyDataSetChanged rebinds all rows, so the old
        // selected background clears.
        holder.itemView.setOnClickListener(view -> {
            mSelectedPos = position;
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    static class SkuViewHolder extends RecyclerView.ViewHolder {
        public SkuViewHolder(@NonNull View itemView) {
            super(itemView);
            tvIntro = itemView.findViewById(R.id.tv_intro);
            tvSkuCount = itemView.findViewById(R.id.tv_count);
            tvPrice = itemView.findViewById(R.id.tv_price);
            viewRoot = itemView.findViewById(R.id.cl_root);
        }

        private TextView tvIntro;
        private TextView tvSkuCount;
        private TextView tvPrice;
        private View viewRoot;
    }
}
