/*
 * Routes picture loads between two engines held by one process-wide instance. init sets up the
 * GlideImgLoader on every call, and universal-image-loader only on its first call. Until
 * universal-image-loader is set up, loadImage sends every request, with or without a listener, to
 * the GlideImgLoader; loadImageSync and clear always go there. A load with a listener has its four
 * callbacks relayed one to one from universal-image-loader to LoadImgListener.
 */
package com.pelvonor.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The app's picture loading entry. init sets up the universal-image-loader (memory and disk cache;
 * the app also reads its disk cache directly, e.g. to play a loaded GIF from the cached file) and
 * the Glide loader. A load with a listener goes through universal-image-loader, so the file is in
 * that disk cache when onLoadingComplete runs; a plain load goes to the Glide loader.
 */
public class ImageLoaderUtil {

    /**
     * When true, plain loads (without a listener) are skipped, to save mobile data.
     */
    public static boolean wifiFlag = false;

    /**
     * Holder class: INSTANCE is created on the first getInstance call, and class initialisation
     * makes that happen once.
     */
    private static final class SingletonHolder {
        private static final ImageLoaderUtil INSTANCE = new ImageLoaderUtil();
    }

    public static ImageLoaderUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final BaseImgLoader mImgLoader = new GlideImgLoader();

    private ImageLoaderUtil() {
    }

    public void init(Context context) {
        mImgLoader.init(context);
        com.nostra13.universalimageloader.core.ImageLoader uil = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The isInited guard keeps a second init from reconfiguring the library, so the first call
        // fixes the configuration below and later contexts do not change it.
        if (!uil.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Loads run two steps below normal thread priority, the newest queued request is
            // served first (LIFO), one size per picture is kept in memory, and the disk cache
            // holds up to 100 MB under MD5 file names.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(100 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .defaultDisplayImageOptions(options)
                    .build();
            uil.init(config);
        }
    }

    public void loadImage(Context context, final ImageLoader img) {
        final LoadImgListener listener = img.getLoadImgListener();
        com.nostra13.universalimageloader.core.ImageLoader uil = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (listener == null || !uil.isInited()) {
            mImgLoader.loadImage(context, img);
            return;
        }
        // Fresh options per request: they cache in memory and on disk like the defaults, but do
        // not carry the RGB_565 setting given in init.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
        if (img.getPlaceHolder() != 0) {
            builder.showImageOnLoading(img.getPlaceHolder())
                    .showImageForEmptyUri(img.getPlaceHolder())
                    .showImageOnFail(img.getPlaceHolder());
        }
        ImageLoadingListener uilListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The FailReason is dropped; the listener learns only that the load failed.
                listener.onLoadingFailed(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        };
        // With a view the picture is displayed in it; without one it is only decoded, at the
        // requested size if one was given, and reaches the caller through onLoadingComplete.
        ImageView view = img.getImgView();
        if (view != null) {
            uil.displayImage(img.getUrl(), view, builder.build(), uilListener);
        } else if (img.getImageSize() != null) {
            uil.loadImage(img.getUrl(), new com.nostra13.universalimageloader.core.assist.ImageSize(
                    img.getImageSize().width, img.getImageSize().height), builder.build(), uilListener);
        } else {
            uil.loadImage(img.getUrl(), builder.build(), uilListener);
        }
    }

    public Bitmap loadImageSync(Context context, ImageLoader img) {
        return mImgLoader.loadImageSync(context, img);
    }

    public void clear(ImageView view) {
        mImgLoader.clear(view);
    }
}
