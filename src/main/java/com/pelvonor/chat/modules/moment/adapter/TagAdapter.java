/*
 * Lists MomentTag names as tappable rows and reports a tapped tag through OnTagItemClickListener.
 * refresh() replaces the list contents in place and redraws every row.
 */
package com.pelvonor.chat.modules.moment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.moment.model.MomentTag;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    private List<MomentTag> mData;
    private LayoutInflater mInflater;
    private OnTagItemClickListener mListener;

    public void setOnTagItemClickListener(OnTagItemClickListener listener) {
        this.mListener = listener;
    }

    public TagAdapter(Context context, List<MomentTag> data) {
        // The list is kept by reference; refresh() clears and refills this same list.
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new TagViewHolder(mInflater.inflate(R.layout.moment_tag_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder viewHolder, int position) {
        final MomentTag tag = mData.get(position);
        viewHolder.tv.setText(tag.getName());
        // The tag is captured per bind, so a recycled row reports the tag it currently shows.
        viewHolder.tv.setOnClickListener(v -> {
            if (mListener != null)
                mListener.onTagClick(tag);
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Null leaves the list empty. Because mData is cleared first, passing the adapter's own list
     * also leaves it empty.
     */
    public void refresh(List<MomentTag> data) {
        mData.clear();
        if (data != null)
            mData.addAll(data);
        notifyDataSetChanged();
    }

    public interface OnTagItemClickListener {
        public void onTagClick(MomentTag tag);
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public TagViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_tag);
        }
    }
}
