/*
 * Shows one image full screen inside the photo viewer pager, with an animated loading spinner
 * until the image arrives. The address comes from the "ImageUrl" argument set by
 * PhotoViewerActivity's adapter and is read in onCreate. URLs containing "gif" go through the
 * project ImageLoader, and the file it downloads is decoded into a GifDrawable for the
 * GifImageView; other URLs are loaded by Glide straight into the zoomable PhotoView. Each
 * completion path leaves one of the two image views visible, and a tap on either view asks the
 * host activity to toggle its top bar.
 */
package com.pelvonor.chat.modules.me;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.GlideApp;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.image.LoadImgListener;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PhotoViewFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Image address from the fragment arguments; it is null when no arguments were set, and a null
     * address takes the Glide branch in onViewCreated.
     */
    private String mImageUrl;
    private PhotoView mIv;
    private GifImageView iv_GifImageView;
    /**
     * Inflated once and kept for the life of the fragment, so the view fields below stay bound to
     * the same widgets when the view is created again.
     */
    private View rootView;
    private ImageView loading_img;
    private LinearLayout loading_layout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageUrl = getArguments() != null ? getArguments().getString("ImageUrl") : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and binding happen only on the first call; later calls hand back the kept
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_photo_view, container, false);
            mIv = rootView.findViewById(R.id.iv_photoview);
            iv_GifImageView = rootView.findViewById(R.id.iv_GifImageView);
            loading_img = rootView.findViewById(R.id.loading_img);
            loading_layout = rootView.findViewById(R.id.loading);
            mIv.setOnClickListener(this);
            iv_GifImageView.setOnClickListener(this);
        }
        // A reused view can still be attached to its previous container, and Android throws
        // IllegalStateException when adding a view that already has a parent, so it is detached
        // before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, so the spinner restarts and both image views stay hidden
        // until a load callback decides which one to show.
        loading_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.loading_img_anim));
        AnimationDrawable animationDrawable = (AnimationDrawable) loading_img.getDrawable();
        animationDrawable.start();
        loading_layout.setVisibility(View.VISIBLE);

        mIv.setVisibility(View.GONE);
        iv_GifImageView.setVisibility(View.GONE);

        // Any URL containing "gif" takes this path, for example "a/b.gif"; the completion callback
        // checks the URI again before treating the file as animated.
        if (mImageUrl != null && (mImageUrl.contains("gif") || mImageUrl.contains("gif_"))) {
            ImageLoader imageLoader = new ImageLoader.Builder()
                    .url(OtherUtils.getFileUrl(mImageUrl))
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
                                // The GIF decoder needs a local file, so the downloaded copy is
                                // looked up by the same URI in the Universal Image Loader disk
                                // cache; a null result sends control to the else branch.
                                File imageFile = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(imageUri);
                                // A URI with "gif" but neither ".gif" nor "gif_", such as
                                // "x/gifts.png", falls to the else branch and shows the PhotoView,
                                // the view handed to the builder through imgView.
                                if ((imageUri.contains(".gif") || imageUri.contains("gif_")) && imageFile != null && imageFile.exists()) {
                                    GifDrawable gifDrawable = new GifDrawable(imageFile);
                                    // A GifDrawable holds its frame buffer in native memory, so
                                    // the one already shown is recycled before it is replaced.
                                    Drawable oldDrawable = iv_GifImageView.getDrawable();
                                    if (oldDrawable instanceof GifDrawable) {
                                        ((GifDrawable) oldDrawable).recycle();
                                    }
                                    iv_GifImageView.setImageDrawable(gifDrawable);
                                    gifDrawable.start();
                                    mIv.setVisibility(View.GONE);
                                    iv_GifImageView.setVisibility(View.VISIBLE);
                                } else {
                                    mIv.setVisibility(View.VISIBLE);
                                    iv_GifImageView.setVisibility(View.GONE);
                                }

                                // The spinner is only stopped on completion. On failure or on
                                // cancellation, it keeps spinning and no image view is shown.
                                AnimationDrawable animationDrawable = (AnimationDrawable) loading_img.getDrawable();
                                animationDrawable.stop();
                                loading_layout.setVisibility(View.GONE);
                            } catch (IOException e) {
                                // When the cached file cannot be decoded, the PhotoView is shown
                                // instead and the spinner is still stopped and hidden.
                                e.printStackTrace();
                                mIv.setVisibility(View.VISIBLE);
                                iv_GifImageView.setVisibility(View.GONE);
                                ((AnimationDrawable) loading_img.getDrawable()).stop();
                                loading_layout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    })
                    .imgView(mIv)
                    .build();
            ImageLoaderUtil.getInstance().loadImage(getContext(), imageLoader);
        } else {
            // Glide binds the request to this fragment's lifecycle; the target sets the drawable
            // itself so the spinner and view visibility change in the same step.
            GlideApp.with(this).load(OtherUtils.getFileUrl(mImageUrl)).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mIv.setImageDrawable(resource);
                    mIv.setVisibility(View.VISIBLE);
                    iv_GifImageView.setVisibility(View.GONE);

                    AnimationDrawable animationDrawable = (AnimationDrawable) loading_img.getDrawable();
                    animationDrawable.stop();
                    loading_layout.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Frees the native memory of a GIF still shown when the fragment is destroyed.
        if (iv_GifImageView != null && iv_GifImageView.getDrawable() instanceof GifDrawable) {
            ((GifDrawable) iv_GifImageView.getDrawable()).recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_GifImageView || id == R.id.iv_photoview) {
            // requireNonNull throws if the fragment is no longer attached; the toggle is sent only
            // when the host is a PhotoViewerActivity.
            if (Objects.requireNonNull(getActivity()) instanceof PhotoViewerActivity)
                ((PhotoViewerActivity) Objects.requireNonNull(getActivity())).setTopTitleVisibility();
        }
    }
}
