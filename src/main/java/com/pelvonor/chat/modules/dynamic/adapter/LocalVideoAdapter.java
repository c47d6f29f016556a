/*
 * Shows local videos in a grid, each with a thumbnail and a duration label, and hands the tapped
 * item to an optional OnLocalVideoItemClickListener. The thumbnail is loaded through
 * GlideImgLoader. refresh swaps the list contents in place and redraws every cell.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.renredex.imagepicker.GlideImgLoader;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.bean.VideoItem;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class LocalVideoAdapter extends RecyclerView.Adapter<LocalVideoAdapter.LocalVideoViewHolder> {

    /**
     * Typed as ImageItem, but every element must be a VideoItem, because onBindViewHolder casts
     * it.
     */
    private List<ImageItem> mData;
    private LayoutInflater mInflater;

    private OnLocalVideoItemClickListener mListener;

    private GlideImgLoader mImageLoader;

    public LocalVideoAdapter(Context context, List<ImageItem> data) {
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
        this.mImageLoader = new GlideImgLoader();
    }

    public void setOnLocalVideoItemClickListener(OnLocalVideoItemClickListener mListener) {
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public LocalVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LocalVideoViewHolder(mInflater.inflate(R.layout.local_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LocalVideoViewHolder holder, int position) {
        ImageItem item = mData.get(position);

        mImageLoader.onPresentImage(holder.imageView, item.path, 0);

        // Any element that is not a VideoItem throws ClassCastException here.
        long duration = ((VideoItem) item).duration;
        // The duration is divided by 1000 before formatting, so 65000 is passed as 65. Zero or a
        // negative value shows "00:00".
        holder.tvDuration.setText(duration > 0 ? OtherUtils.getTimeStr2((int) (duration/1000)) : "00:00");

        holder.itemView.setOnClickListener(v -> {
            if(mListener != null){
                // The item itself is passed instead of its position, so the listener gets the
                // bound item even if positions shift later.
                mListener.onLocalVideoItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void refresh(List<ImageItem> data){
        // Changes the caller's original list, since mData is kept by reference.
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    static class LocalVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tvDuration;

        public LocalVideoViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.imageview);
            this.tvDuration = itemView.findViewById(R.id.tv_duration);
        }
    }

    public interface OnLocalVideoItemClickListener {
        void onLocalVideoItemClick(ImageItem item);
    }
}
