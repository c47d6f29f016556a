/*
 * Shows a list of recommended text strings as tappable items and returns the tapped text through a
 * PreformRecommendClick callback. Items arrive through addAll, which appends, and are removed by
 * clear, which empties and redraws. setmPreformRecommendClick sets the callback separately. It
 * must be set before any item is tapped, because onClick calls it with no null check.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;

import java.util.ArrayList;
import java.util.List;

public class PreformRecommendAdapter extends RecyclerView.Adapter<PreformRecommendAdapter.ViewHolder> {
    private Context context;
    private List<String> mDatas = new ArrayList<>();
    private PreformRecommendClick mPreformRecommendClick;

    public PreformRecommendAdapter(Context context) {
        this.context = context;
    }

    public void setmPreformRecommendClick(PreformRecommendClick preformRecommendClick) {
        mPreformRecommendClick = preformRecommendClick;
    }

    @Override
    public PreformRecommendAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recommend, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Empties the list and redraws every row.
     */
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends and notifies only the new range as inserted, starting at the old size. An empty
     * list notifies nothing.
     */
    public void addAll(List<String> jobs) {
        int lastIndex = this.mDatas.size();
        if (this.mDatas.addAll(jobs)) {
            notifyItemRangeInserted(lastIndex, jobs.size());
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The string is both the label shown and the value passed to the callback.
        holder.mRecommend.setText(mDatas.get(position));
        holder.mRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPreformRecommendClick.RecommendClick(mDatas.get(position));
            }
        });
    }

    /**
     * Receives the exact text of the tapped item.
     */
    public interface PreformRecommendClick {
        void RecommendClick(String content);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mRecommend;

        public ViewHolder(View itemView) {
            super(itemView);
            mRecommend = (TextView) itemView.findViewById(R.id.item_checkbox);
        }
    }
}
