/*
 * Shows a list of video cover thumbnails, each with a status marker, and reports the tapped
 * position to an optional listener. refresh replaces the caller's list contents in place, and
 * getVideoPath returns the first video's filename.
 */
package com.pelvonor.chat.modules.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class VideoShowAdapter extends RecyclerView.Adapter<VideoShowAdapter.VideoShowHolder> {

    private OnVideoShowClickListenr listenr;
    private List<Video> mData;
    /**
     * Query suffix added to every cover filename; it is built once in the constructor.
     */
    private String noBlurSuffix;
    private LayoutInflater mInflater;

    public VideoShowAdapter(Context mContext, List<Video> mData) {
        this.mData = mData;
        mInflater = LayoutInflater.from(mContext);
        // The width value is dpToPx(76), so the resize width is in pixels for the current screen
        // density.
        noBlurSuffix = "?x-oss-process=image/resize,w_" + OtherUtils.dpToPx(76);
    }

    public void setOnVideoShowClickListenr(OnVideoShowClickListenr listenr) {
        this.listenr = listenr;
    }

    public void refresh(List<Video> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns "" when the list is null or empty, otherwise the first video's filename.
     */
    public String getVideoPath() {
        if (mData != null && mData.size() > 0) {
            return mData.get(0).getFilename();
        }
        return "";
    }

    @Override
    public VideoShowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoShowHolder(mInflater.inflate(R.layout.video_show_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoShowHolder holder, int position) {
        Video data = mData.get(position);
        // The suffix is appended to the filename before getFileUrl builds the address.
        holder.simpleDraweeView.setImageURI(OtherUtils.getFileUrl(data.cover_filename + noBlurSuffix));
        // The status view shows while public_at is 0 or less, and hides once it is positive.
        holder.viewStatus.setVisibility(data.public_at > 0 ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound; if no listener is set, the tap
                // does nothing.
                if (listenr != null) listenr.onVideoShowClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class VideoShowHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView simpleDraweeView;
        View viewStatus;

        public VideoShowHolder(View itemView) {
            super(itemView);
            simpleDraweeView = itemView.findViewById(R.id.sdv);
            viewStatus = itemView.findViewById(R.id.tv_status);
        }
    }

    public interface OnVideoShowClickListenr {
        void onVideoShowClick(int position);
    }
}
