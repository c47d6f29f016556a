/*
 * Shows GIF faces in a RecyclerView and reports taps by position. Each bind resets the holder to a
 * spinning loading view, turns the item's filename into a full image URL, and hands the target
 * view and a listener to ImageLoaderUtil. When loading completes, a URL containing .gif is played
 * as an animated GifDrawable read from Universal Image Loader's disk cache copy, and the spinner
 * is swapped for the image. Taps go to the optional OnRecyclerViewListener with the holder's last
 * bound position.
 */
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.Gif_face;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.image.LoadImgListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The adapter is raw-typed, so onBindViewHolder casts each holder to the inner ViewHolder.
 */
public class GifFaceAdapter extends RecyclerView.Adapter {
    private List<Gif_face> data = new ArrayList();
    private Context context;
    private OnRecyclerViewListener onRecyclerViewListener;

    public interface OnRecyclerViewListener {
        void onItemClick(int pos);

        boolean onItemLongClick(int pos);
    }

    public GifFaceAdapter(Context context) {
        this.context = context;
    }

    public void addAll(List<Gif_face> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        this.data.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing when the position is at or past the end; a negative
     * position still throws.
     */
    public Gif_face getItem(int position) {
        if ((this.data != null) && (this.data.size() > position))
            return this.data.get(position);
        return null;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.gif_face_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        holder.setPosition(position);
        // Recycled holders may still show a previous face, so every bind restarts the loading
        // animation and hides the image. The cast needs loading_img_anim to be an animation-list
        // drawable.
        holder.loading_img.setImageResource(R.drawable.loading_img_anim);
        ((AnimationDrawable) holder.loading_img.getDrawable()).start();
        holder.loading.setVisibility(View.VISIBLE);
        holder.img.setVisibility(View.GONE);
        // The filename is cut down to the part after the host name and then rebuilt into a full
        // URL by OtherUtils.
        final String url = OtherUtils.getFullImgFileNameUrl(OtherUtils.getUrlAfterHostName(data.get(position).getFilename()));
        ImageLoader imageLoader = new ImageLoader.Builder().url(url)
                .loadImgListener(new LoadImgListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            // GIF files are played from the disk cache copy
                            File fileDir = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(imageUri);
                            // When the URL has no .gif or no cached file exists, no drawable is
                            // set here and only the visibility switch below runs.
                            if (imageUri.contains(".gif") && fileDir != null && fileDir.exists()){
                                GifDrawable exampleGif = null;
                                // Decoding from the file throws IOException if it is not a
                                // readable GIF, which lands in the catch below.
                                exampleGif = new GifDrawable(fileDir);
                                holder.img.setImageDrawable(exampleGif);
                                exampleGif.start();
                            }
                            ((AnimationDrawable) holder.loading_img.getDrawable()).stop();
                            holder.loading.setVisibility(View.GONE);
                            holder.img.setVisibility(View.VISIBLE);
                        }catch (IOException e){
                            e.printStackTrace();
                            ((AnimationDrawable) holder.loading_img.getDrawable()).stop();
                            holder.loading.setVisibility(View.GONE);
                            holder.img.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                })
                .imgView(holder.img)
                .build();
        ImageLoaderUtil.getInstance().loadImage(context,imageLoader);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        GifImageView img;
        LinearLayout loading;
        ImageView loading_img;
        /**
         * Written on each bind and read by the click listener.
         */
        public int position;

        private void setPosition(int position) {
            this.position = position;
        }

        public ViewHolder(View view) {
            super(view);
            this.img = view.findViewById(R.id.img);
            this.loading = view.findViewById(R.id.loading);
            this.loading_img = view.findViewById(R.id.loading_img);
            // Set once per holder; a tap with no listener registered is ignored.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onRecyclerViewListener != null) {
                        onRecyclerViewListener.onItemClick(position);
                    }
                }
            });

        }
    }
}
