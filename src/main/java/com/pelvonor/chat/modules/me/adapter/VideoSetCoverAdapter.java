package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class VideoSetCoverAdapter extends RecyclerView.Adapter<VideoSetCoverAdapter.ImgVh> {

    private AdapterView.OnItemClickListener onItemClickListener;
    private Context mContext;
    /**
     * The caller's list is kept by reference, and a null list shows zero rows.
     */
    private List<Image> imgList;

    public VideoSetCoverAdapter(Context context, AdapterView.OnItemClickListener  onItemClickListener, List<Image> imgList) {
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;
        this.imgList = imgList;
    }

    @Override
    public ImgVh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImgVh(LayoutInflater.from(mContext).inflate(R.layout.item_me_video_set_cover_recyclerview, parent, false));
    }

    @Override
    public void onBindViewHolder(ImgVh holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return imgList == null ? 0 : imgList.size();
    }

    public class ImgVh extends RecyclerView.ViewHolder {

        private ImageView ivImg;
        private View vBg;

        public ImgVh(View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.small_img);
            vBg = itemView.findViewById(R.id.vBg);
        }

        public void setData(final int position) {
            String fileUrl = "file://" + imgList.get(position).getFilename();
            // Both branches set the background, so a recycled holder never keeps the highlight of
            // an earlier row.
            if(imgList.get(position).isSelected()) {
                vBg.setBackgroundColor(Color.parseColor("#FE5F99"));
            } else {
                vBg.setBackgroundColor(Color.TRANSPARENT);
            }
            OtherUtils.displayImage(mContext, fileUrl, ivImg);
            ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The listener gets a null parent and view, and the position as both
                        // position and id. The position is the one captured when this row was
                        // bound.
                        onItemClickListener.onItemClick(null, null, position, position);
                    }
                }
            });
        }

    }
}
