/*
 * Shows video price options as a single-choice list with a checked icon on the chosen one. The
 * choice lives in each VideoPrice's is_select flag, and mCurrentSelectedPosition tracks its index.
 * The constructor and refresh find the first flagged item, binding moves the index to any flagged
 * row it draws, and a tap moves the flag from the old row to the tapped one. getSelectedItem then
 * returns the item at the tracked index, so the list needs at least one item when it is called.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.VideoPrice;

import java.util.List;

public class VideoPriceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int mCurrentSelectedPosition = 0;
    private List<VideoPrice> mData;
    private LayoutInflater mInflater;
    private TagItemClickListener mListener;

    public VideoPriceAdapter(Context context, List<VideoPrice> data) {
        // Keeps the caller's list itself, so refresh clears and refills that same list.
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
        mCurrentSelectedPosition = findSelectedPosition();
    }

    /**
     * Returns the first item whose is_select is 1, or 0 when none is; for flags 0, 1, 1 it returns
     * 1.
     */
    private int findSelectedPosition() {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getIs_select() == 1) {
                return i;
            }
        }
        return 0;
    }

    public interface TagItemClickListener {
        void onTagItemClick(int position);
    }

    public void setPriceItemClickListener(TagItemClickListener l) {
        this.mListener = l;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoPriceViewHolder(mInflater.inflate(R.layout.user_tag_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final VideoPriceViewHolder holder = (VideoPriceViewHolder) viewHolder;
        final VideoPrice item = mData.get(position);
        holder.tvName.setText(item.getPrice_detail());
        // The selected index is also kept in step while binding.
        if (item.getIs_select() == 1) {
            mCurrentSelectedPosition = position;
        }
        // Any is_select other than 0 draws the checked icon, while the selection logic elsewhere
        // tests for exactly 1.
        holder.ivCheckStatus.setImageResource(item.getIs_select() == 0 ? R.drawable.ic_userinfo_default : R.drawable.ic_userinfo_checked);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position from this bind; the listener is replaced on each rebind.
                onItemClick(position);
            }
        });
    }

    private void onItemClick(int position) {
        // Tapping the row that is already selected does nothing.
        if (mCurrentSelectedPosition == position) {
            return;
        }
        //需要更新position处的数据
        mData.get(position).setIs_select(1);
        mData.get(mCurrentSelectedPosition).setIs_select(0);
        notifyItemChanged(position);
        notifyItemChanged(mCurrentSelectedPosition);
        mCurrentSelectedPosition = position;
    }

    static class VideoPriceViewHolder extends RecyclerView.ViewHolder {

        ImageView ivCheckStatus;
        TextView tvName;

        public VideoPriceViewHolder(View itemView) {
            super(itemView);
            ivCheckStatus = itemView.findViewById(R.id.iv_checked_status);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public void refresh(List<VideoPrice> data) {
        mData.clear();
        mData.addAll(data);
        mCurrentSelectedPosition = findSelectedPosition();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so flag changes made through it bypass the tracked index until the
     * next refresh or bind.
     */
    public List<VideoPrice> getData() {
        return mData;
    }

    /**
     * Returns the item at the tracked index, which is 0 when no item is selected.
     */
    public VideoPrice getSelectedItem() {
        return mData.get(mCurrentSelectedPosition);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
