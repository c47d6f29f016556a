/*
 * Shows music entries as a grid of square covers with names, each cover one third of the screen
 * width left after fixed dp margins. The adapter keeps the very list passed to its constructor,
 * and refresh changes that list in place before telling the RecyclerView what changed. A tap on an
 * item is passed to an optional listener with the bound position and entry.
 */
package com.pelvonor.chat.modules.videoauth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.videoauth.model.MusicEntity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicItemHolder> {

    private LayoutInflater mInflater;
    private List<MusicEntity> mData;

    private OnMusicItemClickListener mListener;

    public void setOnMusicItemClickListener(OnMusicItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * data must not be null, because getItemCount and refresh call methods on it directly.
     */
    public MusicListAdapter(Context context, List<MusicEntity> data) {
        mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    /**
     * A null list is ignored. With clearAll the list is emptied and the whole view is rebuilt;
     * otherwise items are appended and only the new range is announced, e.g. 5 existing plus 3 new
     * gives notifyItemRangeInserted(5, 3). clearAll with an empty list just clears the display.
     */
    public void refresh(boolean clearAll, List<MusicEntity> musics) {
        if (musics == null) {
            return;
        }
        if (clearAll) {
            mData.clear();
        }
        // Read before addAll, so it is the index of the first appended item.
        int start = mData.size();
        mData.addAll(musics);
        if (clearAll) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, musics.size());
        }
    }

    @NonNull
    @Override
    public MusicItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MusicItemHolder(mInflater.inflate(R.layout.music_list_item_online, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MusicItemHolder holder, final int position) {
        final MusicEntity music = mData.get(position);
        holder.sdvCover.setImageURI(OtherUtils.getFileUrl(music.getCover()));
        holder.tvName.setText(music.getName());
        // The listener is read when the click happens, so one set after binding still receives it;
        // with none set, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onMusicItemClick(position, music);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class MusicItemHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdvCover;
        TextView tvName;
        TextView tvAutor;

        public MusicItemHolder(@NonNull View itemView) {
            super(itemView);
            sdvCover = itemView.findViewById(R.id.sdv_music_cover);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAutor = itemView.findViewById(R.id.tv_autor);
            // Screen width minus two 16dp and two 11dp margins, split three ways; e.g. a 1080 px
            // screen where dpToPx gives 48 and 33 yields (1080 - 96 - 66) / 3 = 306 px for both
            // sides.
            int width = (OtherUtils.getScreenWidth(itemView.getContext()) - OtherUtils.dpToPx(16) * 2 - OtherUtils.dpToPx(11) * 2) / 3;
            ConstraintLayout.LayoutParams coverParams = (ConstraintLayout.LayoutParams) sdvCover.getLayoutParams();
            coverParams.width = width;
            coverParams.height = width;
            sdvCover.setLayoutParams(coverParams);
        }
    }

    public interface OnMusicItemClickListener {

        void onMusicItemClick(int position, MusicEntity music);
    }
}
