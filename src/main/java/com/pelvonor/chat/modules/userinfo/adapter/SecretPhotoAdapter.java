/*
 * Shows a user's private photos in a RecyclerView and reports the clicked position through its own
 * OnSecretPhotoClickListener. Each row loads its photo by filename through OtherUtils.getFileUrl.
 * The status view is shown only for photos whose public_at is not positive. The list belongs to
 * the caller and is refreshed in place.
 */
package com.pelvonor.chat.modules.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * 私密界面显示adapter
 */
@SuppressWarnings("ALL")
public class SecretPhotoAdapter extends RecyclerView.Adapter<SecretPhotoAdapter.SecretPhotoHolder>{

    private LayoutInflater mInflater;
    private List<Photo>    mData;


    private OnSecretPhotoClickListener mListener;

    public SecretPhotoAdapter(Context context, List<Photo> data){
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public void setOnSecretPhotoClickListener(OnSecretPhotoClickListener listener){
        this.mListener = listener;
    }


    @Override
    public SecretPhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SecretPhotoHolder(mInflater.inflate(R.layout.secret_photo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SecretPhotoHolder holder, final int position) {
        holder.simpleDraweeView.setImageURI(OtherUtils.getFileUrl(mData.get(position).filename));
        // A public_at above zero hides the status view, while 0 or a negative value shows it.
        if(mData.get(position).public_at > 0) {
            holder.viewStatus.setVisibility(View.GONE);
        }else{
            holder.viewStatus.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    // Only the position is passed, so the receiver reads the photo from the same
                    // list it gave the adapter.
                    mListener.onSecretPhotoClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Empties and refills the list passed to the constructor, which the caller also holds, then
     * redraws all rows.
     */
    public void refresh(List<Photo> data){
        mData.clear();
        mData.addAll(data);

        notifyDataSetChanged();
    }

    static class SecretPhotoHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView simpleDraweeView;
        View viewStatus;
        public SecretPhotoHolder(View itemView) {
            super(itemView);
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.sdv);
            viewStatus = itemView.findViewById(R.id.tv_status);
        }
    }

    /**
     * Called on a row click with that row's position as of its last bind.
     */
    public interface OnSecretPhotoClickListener{
        public void onSecretPhotoClick(int position);
    }
}
