/*
 * Shows a grid of video thumbnails, each with its length, a play icon and an overlay shown while
 * the video is unpublished, and reports taps through OnVideoListItemClickListener. refresh and
 * clear replace or empty the public data list and redraw it. showLayer chooses which cover field
 * is loaded on the next bind. Each holder computes its cell size from the screen width so that
 * three cells and two gaps fill a row.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    private Context context;
    /**
     * true loads the cover field and false the cover filename; changing it does not redraw, so it
     * takes effect only for rows bound afterwards.
     */
    private boolean showLayer = true;
    private OnVideoListItemClickListener mListener;
    /**
     * Public and mutable; changes made to it directly are not shown until a notify call.
     */
    public ArrayList<Video> data = new ArrayList<>();

    public VideoListAdapter(Context context) {
        this.context = context;
    }

    public void setOnVideoListItemClickListener(OnVideoListItemClickListener listener) {
        this.mListener = listener;
    }

    public void refresh(List<Video> data) {
        // A null list is ignored and leaves the current rows in place, unlike clear.
        if (data == null) return;
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void showLayer(boolean showLayer) {
        this.showLayer = showLayer;
    }

    public void clear() {
        ArrayList<?> arrayList = data;
        if (arrayList != null) data.clear();
        notifyDataSetChanged();
    }

    public Video getItem(final int position) {
		if (data == null) return null;
		return data.get(position);
	}

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.me_video_list_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Video video = getItem(position);

        // The length is divided by 1000 before formatting, so 65000 is formatted from 65; zero or
        // negative lengths show 00:00.
        holder.length.setText(video.getLength() > 0 ? OtherUtils.getTimeStr2(video.getLength() / 1000) : "00:00");
        // The overlay shows whenever public_at is 0 or less and hides once it is positive.
        holder.check_bg.setVisibility(video.getPublic_at() > 0 ? View.GONE : View.VISIBLE);
        holder.play_icon.setVisibility(View.VISIBLE);

        if (showLayer) {
            holder.img.setImageURI(OtherUtils.getFileUrl(video.getCover()));
        } else {
            holder.img.setImageURI(OtherUtils.getFileUrl(video.getCover_filename()));
        }
        // The click hands back the Video object bound here, not a position.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onVideoItemClick(video);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView img;
        TextView length;
        ImageView play_icon;
        View check_bg;
        /**
         * Two gaps of dip2px(2) are taken off the screen width and the rest is split three ways;
         * with a 1080 px screen and dip2px(2) returning 6, this is (1080 - 12) / 3 = 356.
         */
        int imgSize = (OtherUtils.getScreenWidth(context) - ScreenUtil.dip2px(2) * 2) / 3;

        public ViewHolder(View convertView) {
            super(convertView);
            img = (SimpleDraweeView) convertView.findViewById(R.id.img);
            // The image's layout params must be ConstraintLayout params, so img has to sit
            // directly in a ConstraintLayout in me_video_list_item.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) img.getLayoutParams();
            layoutParams.width = imgSize;
            layoutParams.height = imgSize;
            img.setLayoutParams(layoutParams);
            length = (TextView) convertView.findViewById(R.id.length);
            play_icon = (ImageView) convertView.findViewById(R.id.play_icon);
            check_bg = convertView.findViewById(R.id.check_bg);
            convertView.setTag(this);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnVideoListItemClickListener {

        void onVideoItemClick(Video video);
    }

}
