/*
 * Shows local images in a grid with a checkmark toggle on each cell, and keeps its own list of
 * selected items capped at nine. Each toggle redraws that cell and posts a
 * LocalPhotoSelectedChangeEvent with the new selected count over EventBus. A tap on the cell
 * itself is passed, as a position, to the optional OnLocalPhotoClickListener.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.model.event.LocalPhotoSelectedChangeEvent;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalPhotoAdapter extends RecyclerView.Adapter<LocalPhotoAdapter.LocalPhotoViewHolder> {

    private LayoutInflater mInflater;
    private List<ImageItem> mData;
    /**
     * Holds at most 9 items. Membership is checked with ImageItem equality through contains and
     * remove.
     */
    private List<ImageItem> mSelectedItem;

    private OnLocalPhotoClickListener mListener;

    public void setOnLocalPhotoClickListener(OnLocalPhotoClickListener mListener) {
        this.mListener = mListener;
    }

    public LocalPhotoAdapter(Context context, List<ImageItem> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        mSelectedItem = new ArrayList<>();
    }

    /**
     * A null argument is ignored. Otherwise the items are copied in, replacing the old selection.
     */
    public void setSelectedItems(List<ImageItem> selecteds){
        if(selecteds != null){
            mSelectedItem.clear();
            mSelectedItem.addAll(selecteds);
        }
    }

    /**
     * Returns the live selection list, so callers see later toggles and can change it.
     */
    public List<ImageItem> getSelecteds(){
        return mSelectedItem;
    }

    public List<ImageItem> getData() {
        return mData;
    }

    /**
     * Clears and refills mData in place, so the list passed to the constructor changes too.
     */
    public void refresh(List<ImageItem> data){
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LocalPhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LocalPhotoViewHolder(mInflater.inflate(R.layout.local_photo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LocalPhotoAdapter.LocalPhotoViewHolder holder, int position) {
        ImageItem item = mData.get(position);

        Glide.with(holder.itemView).load(item.path).placeholder(R.drawable.loading_pic_default).into(holder.ivPhoto);
        holder.ivCheckedStatus.setOnClickListener(v -> {
            if(mSelectedItem.contains(item)){
                mSelectedItem.remove(item);
            }else{
                // Removing is always allowed. Adding a tenth item is refused with a toast, and no
                // event is posted.
                if(mSelectedItem.size() == 9) {
                    ToastUtils.getInstance().showToast("最多能选择9张图片");
                    return;
                }
                mSelectedItem.add(item);
            }
            // Only this cell is rebound, which updates its checkmark icon below.
            notifyItemChanged(position);
            EventBus.getDefault().post(new LocalPhotoSelectedChangeEvent(mSelectedItem.size()));
        });

        if(mSelectedItem.contains(item)){
            holder.ivCheckedStatus.setImageResource(R.drawable.ic_photo_checked);
        }else{
            holder.ivCheckedStatus.setImageResource(R.drawable.ic_photo_check);
        }

        holder.itemView.setOnClickListener(v -> {
            if(mListener != null){
                // Passes the position captured at bind time.
                mListener.onLocalPhotoItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class LocalPhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        ImageView ivCheckedStatus;

        public LocalPhotoViewHolder(View itemView) {
            super(itemView);
            this.ivPhoto = itemView.findViewById(R.id.iv_photo);
            this.ivCheckedStatus = itemView.findViewById(R.id.iv_checked_status);
        }
    }

    public interface OnLocalPhotoClickListener {
        void onLocalPhotoItemClick(int postion);
    }
}
