/*
 * Turns a list of image items into grid cells for the video picker fragment. Selection state comes
 * from the shared AndroidImagePicker singleton, while thumbnail loading and item clicks are handed
 * back to the fragment. Because getItemViewType returns 2 for every position, each row is inflated
 * from image_grid_item and bound as a ViewHolderOther. Binding reads images at the adapter
 * position, so the list must stay in step with getItemCount, and refreshData is the way to swap
 * it.
 */
package com.renredex.imagepicker.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.bean.VideoItem;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.io.IOException;
import java.util.List;

public class VideoRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Rows backing the grid; after construction it is replaced only by refreshData, and only with
     * a non-empty list.
     */
    List<ImageItem> images;
    Context mContext;
    AndroidImagePicker androidImagePicker;
    VideoGridFragment fragment;


    public VideoRecyclerAdapter(VideoGridFragment fragment, List<ImageItem> images) {
        this.images = images;
        this.fragment = fragment;
        // The context is read once here and reused for inflation, toasts and intents.
        mContext = fragment.getContext();
        androidImagePicker = AndroidImagePicker.getInstance();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 0 gives the camera cell, 1 the photo-list cell and anything else the media
        // cell; with getItemViewType returning 2, the last branch is the one taken.
        if (viewType == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.grid_item_camera, parent, false);
            return new ViewHolderCamera(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(mContext).inflate(R.layout.grid_item_private_photo, parent, false);
            return new ViewHolderPhoto(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.image_grid_item, parent, false);
            return new ViewHolderOther(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolderCamera) {
            //相机
        } else if (holder instanceof ViewHolderPhoto) {
        } else if (holder instanceof ViewHolderOther) {

            final ViewHolderOther viewHolder = (ViewHolderOther) holder;
            final ImageView imageItemView = viewHolder.ivPic;
            final ImageItem item = images.get(position);

            viewHolder.cbSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A toast appears only when the selected count already exceeds the limit and
                    // this item is unselected. With a limit of 9, a count of 10 shows the tip and
                    // a count of 9 does nothing. The check view is also hidden in
                    // ViewHolderOther's constructor.
                    if (androidImagePicker.getSelectImageCount() > androidImagePicker.getSelectLimit()){
                        if (!androidImagePicker.isSelect(position, item)) {
                            String tips = mContext.getResources().getString(R.string.you_have_a_select_limit, androidImagePicker.getSelectLimit());
                            Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });


            // Both branches set the icon and the selected flag, so a recycled holder never keeps
            // the state of its previous item.
            if (androidImagePicker.isSelect(position,item)){
                viewHolder.cbSelected.setImageResource(R.drawable.ic_photo_checked);
                viewHolder.ivPic.setSelected(true);
            }else {
                viewHolder.cbSelected.setImageResource(R.drawable.ic_photo_check);
                viewHolder.ivPic.setSelected(false);
            }

            imageItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is passed as both position and id, matching getItemId, and the
                    // parent argument is null.
                    fragment.getmOnItemClickListener().onItemClick(null,imageItemView,position,position);
                }
            });

            // 只有当前显示的路径与tag不同时才重新加载图片
            if (!item.path.equals(viewHolder.ivPic.getTag(R.id.image_id))) {
                // Storing the path as the tag lets a later bind with the same path skip reloading,
                // while a recycled holder showing another path reloads.
                viewHolder.ivPic.setTag(R.id.image_id,item.path);
                LogUtil.log("path --> "+item.path);
                fragment.getImgLoader().onPresentImage(viewHolder.ivPic, item.path, 0);
            }

            // Duration text is written only for VideoItem rows, so other items keep whatever text
            // the recycled view held.
            if (item instanceof VideoItem) {
                long videoDuration = ((VideoItem) item).duration;
                // The duration is divided by 1000 to get seconds, so 65000 becomes 65 before
                // formatting. Zero or negative durations show 00:00.
                viewHolder.tvVideoDuration.setText(videoDuration > 0 ? OtherUtils.getTimeStr2((int) (videoDuration / 1000)) : "00:00");
            }
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * A null or empty list leaves the old data in place, but the grid is still redrawn.
     */
    public void refreshData(List<ImageItem> data) {

        if (data != null && data.size() > 0) {
            this.images = data;
        }

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever the list is reordered or replaced.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    class ViewHolderCamera extends RecyclerView.ViewHolder {
        public ImageView ivPic;
        public ImageView cbSelected;
        public View cbPanel;

        public ViewHolderCamera(View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.iv_thumb);
            cbSelected = itemView.findViewById(R.id.iv_thumb_check);
            cbPanel = itemView.findViewById(R.id.thumb_check_panel);
            itemView.setTag(R.id.image_id, null);
            // Tapping starts the camera through the picker with request code 1431. An IOException
            // is only printed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        androidImagePicker.takePicture(fragment, 1431);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    class ViewHolderPhoto extends RecyclerView.ViewHolder {
        public ImageView ivPic;
        public ImageView cbSelected;
        public View cbPanel;

        public ViewHolderPhoto(View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.iv_thumb);
            cbSelected = itemView.findViewById(R.id.iv_thumb_check);
            cbPanel = itemView.findViewById(R.id.thumb_check_panel);
            itemView.setTag(R.id.image_id, null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mContext, PhotoListActivity.class);
                    intent.putExtra("type", "select");
                    // The request is started from the hosting activity, so the result with code
                    // 1698 reaches the activity's onActivityResult.
                    fragment.getActivity().startActivityForResult(intent, 1698);
                }
            });

        }
    }

    class ViewHolderOther extends RecyclerView.ViewHolder {

        public ImageView ivPic;
        public ImageView cbSelected;
        public View cbPanel;
        public TextView tvVideoDuration;

        public ViewHolderOther(View itemView) {
            super(itemView);

            ivPic = itemView.findViewById(R.id.iv_thumb);
            cbSelected = itemView.findViewById(R.id.iv_thumb_check);
            cbPanel = itemView.findViewById(R.id.thumb_check_panel);
            tvVideoDuration = itemView.findViewById(R.id.tv_video_time);

            // The duration label is always shown for media cells, while the check icon stays
            // hidden.
            tvVideoDuration.setVisibility(View.VISIBLE);
            // The item view's tag holds this holder, which is separate from the path tag kept on
            // ivPic.
            itemView.setTag(R.id.image_id, this);

            cbSelected.setVisibility(View.GONE);

        }
    }

}
