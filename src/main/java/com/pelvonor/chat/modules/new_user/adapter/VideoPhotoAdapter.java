/*
 * Shows the user's photos and videos as tiles, followed by one extra tile at the end that opens
 * EditUserInfoActivity. At most one media tile can be selected, tracked by its position in
 * selectIndex. A tap on a tile picks it, and a second tap on the same tile clears it.
 * getSelectData hands the chosen item to the caller.
 */
package com.pelvonor.chat.modules.new_user.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.VideoPhotoItem;
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_ADD = 2;
    /**
     * Position of the selected tile in mData, or -1 when nothing is selected.
     */
    private int selectIndex = -1;

    private List<VideoPhotoItem> mData = new ArrayList<>();
    private Context context;

    public VideoPhotoAdapter(Context context) {
        this.context = context;
    }

    /**
     * The selection is cleared because an old position would point into the new list.
     */
    public void refresh(List<VideoPhotoItem> data) {
        mData.clear();
        mData.addAll(data);
        selectIndex = -1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the final position gets TYPE_ADD, per getItemViewType.
        if (viewType == TYPE_ADD) {
            return new AddHolder(LayoutInflater.from(context).inflate(R.layout.mass_dialog_add_video_photo_item, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.video_photo_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vholder, final int position) {
        // The add tile has no entry in mData, so it must be handled before mData.get(position).
        if (vholder instanceof AddHolder) {
            vholder.itemView.setOnClickListener(v -> {
                Intent intent=new Intent(v.getContext(), EditUserInfoActivity.class);
                v.getContext().startActivity(intent);
            });
        } else {
            final VideoPhotoItem item = mData.get(position);
            ViewHolder holder = (ViewHolder) vholder;
            // A non-empty length marks a video, shown by its cover image with a duration; anything
            // else is shown as a photo from its filename.
            if (!TextUtils.isEmpty(item.getLength())) {
                holder.mSdvPhoto.setImageURI(OtherUtils.getFileUrl(item.getCover_filename()));
                // Integer division by 1000 before formatting, e.g. "15999" gives 15; the length
                // must parse as an int.
                holder.mTvTime.setText(OtherUtils.getTimeStr2(Integer.parseInt(item.getLength()) / 1000));
                holder.mTvTime.setVisibility(View.VISIBLE);
            } else {
                holder.mSdvPhoto.setImageURI(OtherUtils.getFileUrl(item.getFilename()));
                holder.mTvTime.setVisibility(View.GONE);
            }

            // Set both ways so recycled holders don't keep an old check mark.
            if (selectIndex == position) {
                holder.mIvSelect.setImageResource(R.drawable.ic_common_checked);
            } else {
                holder.mIvSelect.setImageResource(R.drawable.all_default);
            }

            holder.mSdvPhoto.setOnClickListener(new NoDoubleClickListener(500) {
                @Override
                public void onNoDoubleClick(View v) {
                    // Picking a new tile moves the selection, and tapping the selected tile clears
                    // it.
                    if (selectIndex != position) {
                        selectIndex = position;
                    } else {
                        selectIndex = -1;
                    }
                    // Redraws every row, so the previously selected tile loses its check mark as
                    // well.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Returns null when the list is empty or nothing is selected.
     */
    public VideoPhotoItem getSelectData() {
        if (mData.size() != 0 && selectIndex != -1) {
            return mData.get(selectIndex);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // The extra count is the add tile, so an empty list still shows that one tile.
        return mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, positions 0 to 2 are media and position 3 is the add tile.
        return position < mData.size() ? TYPE_NORMAL : TYPE_ADD;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mSdvPhoto;
        private ImageView mIvSelect;
        private TextView mTvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            mSdvPhoto = itemView.findViewById(R.id.sdv_photo);
            mIvSelect = itemView.findViewById(R.id.tv_select);
            mTvTime = itemView.findViewById(R.id.tv_time);
        }
    }

    private static class AddHolder extends RecyclerView.ViewHolder {

        public AddHolder(View itemView) {
            super(itemView);
        }
    }
}
