/*
 * Shows a selectable list of accost items, each a video, photo or voice clip with a text preview,
 * and opens or plays the item's media on tap. refresh installs a new list and puts the selection
 * on row 0. Tapping a row moves the selection through setSelectIndex, redraws all rows and then
 * notifies the listener, and getSelectData reads the chosen item back. One isPlayVoice flag drives
 * the voice icon on every row: playVoice sets it, fetches the clip into the cache when it is
 * missing, then plays it, and closeVoice or the player's stop event clears it. Redraws that carry
 * a payload refresh only that icon.
 */
package com.pelvonor.chat.modules.new_user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.me.PhotoBigViewerActivity;
import com.pelvonor.chat.modules.me.VideoPlayerActivity;
import com.pelvonor.chat.modules.new_user.model.AccostInfoModel;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.utils.FileUtil;
import com.tencent.qcloud.timchat.utils.MediaUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class AccostChatAdapter extends RecyclerView.Adapter<AccostChatAdapter.ViewHolder> {
    /**
     * Positions index straight into this list, so row numbers and selectIndex refer to its current
     * contents.
     */
    private List<AccostInfoModel.AccostItem> mData = new ArrayList<>();
    /**
     * Optional; a row tap calls it only when it has been set.
     */
    private OnClickAccostItemListener mListener;
    private Context mContext;
    /**
     * lastSelectIndex stays -1 until the first selection change after a refresh. A full bind
     * always draws media, text, the check mark and the voice icon.
     */
    private int selectIndex = 0;
    private int lastSelectIndex = -1;
    /**
     * One flag for the whole adapter rather than one per row: while it is true, every voice icon
     * drawn by a full bind shows pause, whichever row started playback.
     */
    private boolean isPlayVoice = false;

    public AccostChatAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_accost_chat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Passes an empty payload list, so a plain bind takes the full-redraw branch of the
        // three-argument overload.
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        AccostInfoModel.AccostItem item = mData.get(position);
        // Any non-empty payload, such as the 1 sent by the voice click, means only the play/pause
        // icon changed, so media, text and check mark keep what the holder already shows.
        if (payloads.size() > 0) {
            holder.mIvVoicePlayStatus.setImageResource(isPlayVoice ? R.drawable.icon_voice_pause : R.drawable.icon_voice);
        } else {
                // The type is compared as a string: "1" shows the video cover with a play badge,
                // "2" shows the photo itself, and "3" hides the cover but keeps its space and
                // shows the voice bar. Any other value leaves these views as the recycled holder
                // had them.
                switch (item.getType()) {
                    case "1":
                        holder.mIvPlay.setVisibility(View.VISIBLE);
                        holder.mSdvCover.setVisibility(View.VISIBLE);
                        holder.mSdvCover.setImageURI(OtherUtils.getFileUrl(item.getCover_filename()));
                        holder.mClVoice.setVisibility(View.GONE);
                        break;

                    case "2":
                        holder.mIvPlay.setVisibility(View.GONE);
                        holder.mSdvCover.setVisibility(View.VISIBLE);
                        holder.mSdvCover.setImageURI(OtherUtils.getFileUrl(item.getFilename()));
                        holder.mClVoice.setVisibility(View.GONE);
                        break;

                    case "3":
                        holder.mIvPlay.setVisibility(View.GONE);
                        holder.mSdvCover.setVisibility(View.INVISIBLE);
                        holder.mClVoice.setVisibility(View.VISIBLE);
                        break;
                }

                holder.mTvContent.setText(item.getContent());
                // The line count is known only after layout, so the check runs in a one-shot
                // layout listener that removes itself before doing anything else.
                holder.mTvContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        holder.mTvContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (holder.mTvContent.getLineCount() > 3) {
                            // getLineEnd(2) is the offset where the third line ends; cutting three
                            // characters before it leaves room for the dots. E.g. if the third
                            // line ends at offset 90, the text becomes characters 0 to 86 plus
                            // "...".
                            int end = holder.mTvContent.getLayout().getLineEnd(2);
                            String text = holder.mTvContent.getText().subSequence(0, end - 3) + "...";
                            holder.mTvContent.setText(text);
                        }
                    }
                });

            holder.mIvVoicePlayStatus.setImageResource(isPlayVoice ? R.drawable.icon_voice_pause : R.drawable.icon_voice);
            if (selectIndex == position) {
                holder.mIvSelect.setImageResource(R.drawable.ic_photo_checked);
            } else {
                holder.mIvSelect.setImageResource(R.drawable.cb_uncheck);
            }
        }


        // Listeners are set again on every bind, payload binds included, and capture the item and
        // position of that bind.
        holder.mSdvCover.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                // Type "3" and unknown types do nothing on a cover tap; voice is played from the
                // voice bar instead.
                switch (item.getType()) {
                    case "1":
                        playVideo(item.getCover_filename(), item.getFilename());
                        break;
                    case "2":
                        Photo photo = new Photo();
                        photo.setFilename(item.getFilename());
                        toPhotoViewerActivity(photo);
                        break;
                }
            }
        });

        holder.mClVoice.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                // The flag is shared by all rows, but only this row is redrawn. When starting,
                // playVoice sets the flag once the path is usable, so a pending download already
                // shows the pause icon.
                if (isPlayVoice) {
                    isPlayVoice = false;
                    MediaUtil.getInstance().stop();
                    notifyItemChanged(position, 1);
                } else {
                    playVoice(item.getFilename());
                    notifyItemChanged(position, 1);
                }
            }
        });

        // selectIndex is already updated when the listener runs, so the listener can call
        // getSelectData to read the new choice.
        holder.itemView.setOnClickListener(view -> {
            setSelectIndex(position);
            if (mListener != null) {
                mListener.onClickAccostItem();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Clears the list held so far, then keeps the caller's list itself rather than a copy.
     * Selection returns to the first row and lastSelectIndex resets.
     */
    public void refresh(List<AccostInfoModel.AccostItem> list) {
        mData.clear();
        mData = list;
        selectIndex = 0;
        lastSelectIndex = -1;
        notifyDataSetChanged();
    }

    public AccostInfoModel.AccostItem getSelectData() {
        // Needs at least one item, because selectIndex is 0 right after refresh and get(0) throws
        // on an empty list.
        return mData.get(selectIndex);
    }

    /**
     * Saves the old index in lastSelectIndex. Every row is rebound.
     */
    public void setSelectIndex(int selectIndex) {
        lastSelectIndex = this.selectIndex;
        this.selectIndex = selectIndex;
        notifyDataSetChanged();
    }

    /**
     * Wraps both names in a Video and starts the player with from set to 2 and the like layout
     * hidden.
     */
    private void playVideo(String cover_filename, String filename) {
        Video video = new Video();
        video.setCover_filename(cover_filename);
        video.setFilename(filename);
        mContext.startActivity(new Intent(mContext, VideoPlayerActivity.class).
                putExtra("video", video).
                putExtra("from", 2).
                putExtra("showLikeLayout", false));
    }

    /**
     * Opens the full-size photo viewer with public set to true and the like layout hidden.
     */
    private void toPhotoViewerActivity(Photo photo) {
        Intent intent = new Intent(mContext, PhotoBigViewerActivity.class);
        intent.putExtra("photo", photo);
        intent.putExtra("showLikeLayout", false);
        intent.putExtra("public", true);
        mContext.startActivity(intent);
    }

    /**
     * Redraws every row so that all voice icons go back to play; the player's stop event also
     * lands here.
     */
    public void closeVoice() {
        isPlayVoice = false;
        MediaUtil.getInstance().stop();
        notifyDataSetChanged();
    }

    /**
     * Early exits: a null path shows a failure toast, while an empty path or one with fewer than
     * four slash-separated parts returns silently and leaves the flag unchanged.
     */
    private void playVoice(String voice_path) {
        if (voice_path == null) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, mContext.getString(R.string.fail));
            return;
        }
        if (voice_path.equals("")) {
            return;
        }
        // The last segment becomes the cache file name. E.g. "a/b/c/d.mp3" splits into four parts
        // and gives "d.mp3", while "b/c/d.mp3" has only three and returns.
        String array[] = voice_path.split("/");
        if (array.length < 4) {
            return;
        }
        isPlayVoice = true;
        final String name = array[array.length - 1];
        final String path = FileUtil.getCacheFilePath(name);
        File file = new File(path);
        // A copy cached by an earlier download is played without any network request.
        if (file.exists()) {
            playLocalVoice(path);
        } else {
            String url = voice_path;
            // Rebuilds the download URL from the part of the path after the host name.
            url = OtherUtils.getFullImgFileNameUrl(OtherUtils.getUrlAfterHostName(url));
            // The callback saves the body under FileUtil.getCache() with the same name, so a later
            // tap on this clip finds it in the cache.
            OkHttpUtils.get().url(url).build().execute(
                    new FileCallBack(FileUtil.getCache(), name) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.getInstance().showToastBottom(MyApplication.applicationContext.getString(R.string.net_error));
                            // A failed download clears the flag and redraws all rows to restore
                            // the play icon.
                            isPlayVoice = false;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onResponse(File download_file, int id) {
                            // Plays from path, the cache location worked out above, rather than
                            // from download_file.
                            playLocalVoice(path);
                        }
                    });

        }
    }

    /**
     * The event listener is registered after play() is called, and onStop resets all state through
     * closeVoice. Any exception is printed and the voice flag is cleared.
     */
    private void playLocalVoice(String path) {
        try {
            MediaUtil.getInstance().play(path);
            MediaUtil.getInstance().setEventListener(new MediaUtil.EventListener() {
                @Override
                public void onStop() {
                    closeVoice();
                }

                @Override
                public void onStart() {
                    // Sets the flag without a redraw, so icons change only at the next bind.
                    isPlayVoice = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            isPlayVoice = false;
            notifyDataSetChanged();
        }
    }

    public void setOnClickAccostItemListener(OnClickAccostItemListener listener) {
        this.mListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view that the base class was given; each lookup below runs once per
         * holder.
         */
        public View itemView;

        public ImageView mIvSelect, mIvVoicePlayStatus, mIvPlay;

        public SimpleDraweeView mSdvCover;

        public TextView mTvContent;

        public ConstraintLayout mClVoice;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            mTvContent = itemView.findViewById(R.id.tv_content);
            mSdvCover = itemView.findViewById(R.id.sdv_cover);
            mIvSelect = itemView.findViewById(R.id.iv_select);
            mClVoice = itemView.findViewById(R.id.cl_voice);
            mIvVoicePlayStatus = itemView.findViewById(R.id.iv_voice_play_status);
            mIvPlay = itemView.findViewById(R.id.iv_play);
        }
    }

    /**
     * Fired after a row tap has moved the selection; it passes nothing, so read the choice through
     * getSelectData.
     */
    public interface OnClickAccostItemListener {
        void onClickAccostItem();
    }
}
