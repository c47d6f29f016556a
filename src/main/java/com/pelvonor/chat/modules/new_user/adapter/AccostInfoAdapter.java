/*
 * Lists the user's accost items (video, photo or voice), showing either an add placeholder for an
 * empty slot or the saved media with a delete icon and, for some statuses, an audit badge. The
 * adapter neither plays voice nor deletes: voice, delete and row taps are passed to
 * OnClickItemListener with the flag, setting id or item. isPlayVoice, shared by all rows, only
 * chooses the voice icon. A voice tap flips it locally, and setIsPlayVoice lets the owner set it
 * and redraw all rows. refresh swaps in the caller's list.
 */
package com.pelvonor.chat.modules.new_user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.me.PhotoBigViewerActivity;
import com.pelvonor.chat.modules.me.VideoPlayerActivity;
import com.pelvonor.chat.modules.new_user.model.AccostInfoModel;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class AccostInfoAdapter extends RecyclerView.Adapter<AccostInfoAdapter.ViewHolder> {
    /**
     * Replaced by the caller's own list in refresh, not by a copy.
     */
    private List<AccostInfoModel.AccostItem> mData = new ArrayList<>();
    private OnClickItemListener mListener;
    /**
     * Follows the owner's player only through setIsPlayVoice and the local flip on a voice tap.
     */
    private boolean isPlayVoice = false;
    /**
     * Cast to Activity when a video is opened, so it has to be an Activity for video rows.
     */
    private Context mContext;

    public AccostInfoAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_accost_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AccostInfoModel.AccostItem item = mData.get(position);

        // Both badges are hidden first so a recycled holder doesn't keep one left over from
        // another type.
        holder.mTvAuditStatus.setVisibility(View.GONE);
        holder.mTvVoiceAuditStatus.setVisibility(View.GONE);
        switch (item.getType()) {
            case "1":
                holder.mTvTitle.setText(R.string.video);
                // The badge shows for any status other than -1 and 1; e.g. status 0 shows it,
                // status 1 hides it.
                holder.mTvAuditStatus.setVisibility(item.getStatus() != -1 && item.getStatus() != 1 ? View.VISIBLE : View.GONE);

                break;

            case "2":
                holder.mTvTitle.setText(R.string.photo);
                holder.mTvAuditStatus.setVisibility(item.getStatus() != -1 && item.getStatus() != 1 ? View.VISIBLE : View.GONE);

                break;

            case "3":
                holder.mTvTitle.setText(R.string.voice);
                // Voice items use their own badge view instead of the media badge.
                holder.mTvVoiceAuditStatus.setVisibility(item.getStatus() != -1 && item.getStatus() != 1 ? View.VISIBLE : View.GONE);

                break;
        }

        // A setting id of 0 marks an empty slot: the add icon shows, the media views are hidden
        // and the right icon becomes an arrow with no action, so the row click is what remains.
        if (item.getSetting_id() == 0) {
            holder.mIvAdd.setVisibility(View.VISIBLE);
            holder.mSdvCover.setVisibility(View.INVISIBLE);
            holder.mClVoice.setVisibility(View.GONE);
            holder.mIvPlay.setVisibility(View.GONE);
            holder.mIvRight.setImageResource(R.drawable.me_ic_arrow);
            // Holders are recycled, so the delete listener from an item bound earlier has to be
            // cleared here.
            holder.mIvRight.setOnClickListener(null);
            holder.mIvRight.setClickable(false);
        } else {
            // Every media view is reset first; the type switch then turns on only the views that
            // type uses.
            holder.mIvAdd.setVisibility(View.GONE);
            holder.mClVoice.setVisibility(View.GONE);
            holder.mIvPlay.setVisibility(View.GONE);
            holder.mSdvCover.setVisibility(View.VISIBLE);
            holder.mIvRight.setImageResource(R.drawable.search_delete);
            switch (item.getType()) {
                case "1": {
                    holder.mIvPlay.setVisibility(View.VISIBLE);
                    holder.mSdvCover.setImageURI(OtherUtils.getFileUrl(item.getCover_filename()));
                    break;
                }
                case "2": {
                    holder.mSdvCover.setImageURI(OtherUtils.getFileUrl(item.getFilename()));
                    break;
                }
                case "3": {
                    // INVISIBLE keeps the cover's space in the layout while the voice bar is
                    // shown.
                    holder.mSdvCover.setVisibility(View.INVISIBLE);
                    holder.mClVoice.setVisibility(View.VISIBLE);
                    break;
                }
            }

            holder.mSdvCover.setOnClickListener(new NoDoubleClickListener(500) {
                @Override
                public void onNoDoubleClick(View v) {
                    switch (item.getType()) {
                        case "1":
                            playVideo((Activity) mContext, item.getCover_filename(), item.getFilename());
                            break;
                        case "2":
                            Photo photo = new Photo();
                            photo.setFilename(item.getFilename());
                            toPhotoViewerActivity(photo);
                            break;
                    }
                }
            });

            // Drawn from the shared flag, so any voice row bound with the same flag shows the same
            // icon.
            holder.mIvVoicePlayStatus.setImageResource(isPlayVoice ? R.drawable.icon_voice_pause : R.drawable.icon_voice);
            holder.mClVoice.setOnClickListener(new NoDoubleClickListener(500) {
                @Override
                public void onNoDoubleClick(View v) {
                    if (mListener != null) {
                        // The flag passed is its value before the tap, so true means it was
                        // playing. The icon then flips on this row only, and the flag after it.
                        mListener.onClickPlayVoice(isPlayVoice, item.getFilename());
                        holder.mIvVoicePlayStatus.setImageResource(isPlayVoice ?  R.drawable.icon_voice : R.drawable.icon_voice_pause);
                        // Flipped only when a listener is set; without one the tap changes
                        // nothing.
                        isPlayVoice = !isPlayVoice;
                    }
                }
            });

            holder.mIvRight.setOnClickListener(new NoDoubleClickListener(500) {
                @Override
                public void onNoDoubleClick(View v) {
                    // The id check repeats the empty-slot rule, so only saved items reach
                    // onClickDeleteItem.
                    if (mListener != null && item.getSetting_id() > 0) {
                        mListener.onClickDeleteItem(item.getSetting_id());
                    }
                }
            });
        }

        holder.mTvContent.setText(item.getContent());
        // The line count exists only after layout, so a one-shot listener cuts the text to the end
        // of the third line minus three characters and adds "...".
        holder.mTvContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.mTvContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (holder.mTvContent.getLineCount() > 3) {
                    int end = holder.mTvContent.getLayout().getLineEnd(2);
                    String text = holder.mTvContent.getText().subSequence(0, end - 3) + "...";
                    holder.mTvContent.setText(text);
                }
            }
        });

        // Fires for empty and filled slots alike, passing the type string along with the item.
        holder.mClContainer.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                if (mListener != null) {
                    mListener.onClickItem(item.getType(), item);
                }
            }
        });
    }

    /**
     * Rebinds every row so all voice icons match the new value.
     */
    public void setIsPlayVoice(boolean isPlayVoice) {
        this.isPlayVoice = isPlayVoice;
        notifyDataSetChanged();
    }

    /**
     * Wraps both names in a Video and starts the player with from set to 2 and the like layout
     * hidden.
     */
    private void playVideo(Activity activity, String cover_filename, String filename) {
        Video video = new Video();
        video.setCover_filename(cover_filename);
        video.setFilename(filename);
        activity.startActivity(new Intent(activity, VideoPlayerActivity.class).
                putExtra("video", video).
                putExtra("from", 2).
                putExtra("showLikeLayout", false));
    }

    private void toPhotoViewerActivity(Photo photo) {
        Intent intent = new Intent(mContext, PhotoBigViewerActivity.class);
        intent.putExtra("photo", photo);
        intent.putExtra("showLikeLayout", false);
        intent.putExtra("public", true);
        mContext.startActivity(intent);
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void refresh(List<AccostInfoModel.AccostItem> list) {
        // Clearing before the swap also empties the list object the caller passed in the previous
        // refresh.
        mData.clear();
        mData = list;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mSdvCover;

        public TextView mTvTitle, mTvContent, mTvAuditStatus, mTvVoiceAuditStatus;

        public ImageView mIvAdd, mIvRight, mIvVoicePlayStatus, mIvPlay;

        public View mClVoice, mClContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mTvContent = itemView.findViewById(R.id.tv_content);
            mIvAdd = itemView.findViewById(R.id.iv_add);
            mIvPlay = itemView.findViewById(R.id.iv_play);
            mSdvCover = itemView.findViewById(R.id.sdv_cover);
            mClVoice = itemView.findViewById(R.id.cl_voice);
            mClContainer = itemView.findViewById(R.id.cl_container);
            mIvRight = itemView.findViewById(R.id.iv_right);
            mIvVoicePlayStatus = itemView.findViewById(R.id.iv_voice_play_status);
            mTvAuditStatus = itemView.findViewById(R.id.tv_audit_status);
            mTvVoiceAuditStatus = itemView.findViewById(R.id.tv_voice_audit_status);
        }
    }

    public interface OnClickItemListener {
        void onClickItem(String type, AccostInfoModel.AccostItem item);

        void onClickDeleteItem(int id);

        /**
         * isPlayVoice is the adapter's state before the tap, not the state being asked for.
         */
        void onClickPlayVoice(boolean isPlayVoice, String url);
    }
}
