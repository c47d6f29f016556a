/*
 * Glide-backed image loader. loadImage picks a path. With a listener, it loads a Bitmap, puts it
 * into the view itself and notifies the listener. Without one, it loads only while
 * ImageLoaderUtil.wifiFlag is false. In the normal path, circular requests and SimpleDraweeView
 * targets get a rounded drawable whose corner radius comes from the view's rounding settings.
 * loadImageSync blocks until a bitmap of the request size arrives.
 */
package com.pelvonor.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.facebook.drawee.view.SimpleDraweeView;

public class GlideImgLoader implements BaseImgLoader {

    @Override
    public void init(Context context){

    }

    @Override
    public boolean isInited() {
        return true;
    }

    @Override
    public void loadImage(Context context, ImageLoader img) {
        // With no listener and wifiFlag set, no request is made and the view keeps whatever it
        // already shows.
        if(img.getLoadImgListener() != null)
            loadImage(context, img, img.getLoadImgListener());
        else if(!ImageLoaderUtil.wifiFlag)
            loadNormal(context, img);
    }

    @Override
    public Bitmap loadImageSync(final Context context, ImageLoader img) {
        try {
            // get() blocks the caller until the bitmap is decoded, and Glide requires this to run
            // off the main thread. Any failure, including a missing image size, is printed and
            // returned as null.
            int w = img.getImageSize().width;
            int h = img.getImageSize().height;
            return  Glide.with(context).asBitmap()
                                    .skipMemoryCache(false)
                                    .dontAnimate().
                                    placeholder(img.getPlaceHolder()).
                                    load(img.getUrl()).into(w,h).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void clear(ImageView view) {
        // Cancels any pending Glide load for the view and frees what it held.
        Glide.with(view).clear(view);
    }

    private void loadImage(Context context, final ImageLoader imageLoader, final LoadImgListener loadImgListener){
        String url = imageLoader.getUrl();
        ImageView view = imageLoader.getImgView();
        int placeHolder = imageLoader.getPlaceHolder();

        // On failure, the listener is told first and then the placeholder is set. In both
        // callbacks, returning false lets Glide also deliver the result to the view target.
        RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                loadImgListener.onLoadingFailed(imageLoader.getUrl(), imageLoader.getImgView());
                if (imageLoader.getImgView() != null)
                    imageLoader.getImgView().setImageResource(imageLoader.getPlaceHolder());
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (imageLoader.getImgView() != null)
                    imageLoader.getImgView().setImageBitmap(resource);
                loadImgListener.onLoadingComplete(imageLoader.getUrl(), imageLoader.getImgView(), resource);
                return false;
            }
        };

        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        // With a size, the bitmap is scaled to it and center-cropped; otherwise Glide sizes it
        // from the view and no crop is applied.
        if(imageLoader.getImageSize() != null){
            requestBuilder.override(imageLoader.getImageSize().width, imageLoader.getImageSize().height)
                    .centerCrop()
                    .listener(requestListener)
                    .skipMemoryCache(false)
                    .placeholder(placeHolder)
                    .dontAnimate()
                    .load(url).into(view);
        }else{
            requestBuilder
                    .listener(requestListener)
                    .skipMemoryCache(false)
                    .placeholder(placeHolder)
                    .dontAnimate()
                    .load(url).into(view);
        }

    }

    //TODO:缓存加载先预留
    private void loadCache(Context context, ImageLoader img){
        //Glide 自带缓存机制
    }

    private void loadNormal(final Context ctx, final ImageLoader img){
        final ImageView view = img.getImgView();
        int placeHolder = img.getPlaceHolder();

        // The view is treated as a SimpleDraweeView so its rounding settings can be read.
        if(img.isCircular() || view instanceof SimpleDraweeView){
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView)view;
            // The corner radii come from the view's rounding params, or an empty array when the
            // view has none.
            final float[] corners = simpleDraweeView.getHierarchy().getRoundingParams() != null
                    ? simpleDraweeView.getHierarchy().getRoundingParams().getCornersRadii() : new float[0];

            Glide.with(ctx).asBitmap()
                    .skipMemoryCache(false)
                    .centerCrop()
                    .placeholder(placeHolder)
                    .dontAnimate()
                    .load(img.getUrl()).into(new BitmapImageViewTarget(img.getImgView()) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(ctx.getResources(), resource);
                    // A positive first radius is used for all corners. Example: radii starting
                    // with 12 give 12 px corners, while an empty array or a first radius of 0
                    // gives a full circle.
                    if(corners.length > 0 && corners[0] > 0)
                        circularBitmapDrawable.setCornerRadius(corners[0]);
                    else
                        circularBitmapDrawable.setCircular(true);
                    img.getImgView().setImageDrawable(circularBitmapDrawable);
                }
            });

        }else{
            // Plain path: center-cropped load straight into the view, with no rounding.
            Glide.with(ctx).load(img.getUrl())
                    .dontAnimate()
                    .skipMemoryCache(false)
                    .placeholder(placeHolder)
                    .centerCrop()
                    .into(img.getImgView());
        }
    }
}
