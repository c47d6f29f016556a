package com.pelvonor.chat.common.imageView;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * Thumbnail of an image or video message with rounded corners. The mask drawable shows while the
 * image loads and when it fails.
 */
public class MsgThumbImageView extends SimpleDraweeView {

    private static final float CORNER_RADIUS_DP = 8f;

    public MsgThumbImageView(Context context) {
        super(context);
        init();
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MsgThumbImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(radius));
    }

    /**
     * Shows a drawable resource in place of an image, e.g. the default or the error picture.
     */
    public void loadAsResource(int resId, int maskId) {
        setTag(null);
        if (maskId != 0) {
            getHierarchy().setPlaceholderImage(maskId);
        }
        setActualImageResource(resId);
    }

    /**
     * Loads a local file or a URL, decoded no larger than width x height. The callback gets the
     * decoded {width, height}, unless this view has been given another image (key) meanwhile.
     */
    public void loadAsPath(String path, final String key, int width, int height, int maskId, final Callback callback) {
        if (TextUtils.isEmpty(path)) {
            loadAsResource(maskId, maskId);
            return;
        }
        setTag(key);
        if (maskId != 0) {
            getHierarchy().setPlaceholderImage(maskId);
            getHierarchy().setFailureImage(maskId);
        }
        Uri uri = path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest request = builder.build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(getController())
                .setAutoPlayAnimations(true)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        if (callback == null || imageInfo == null) {
                            return;
                        }
                        Object tag = getTag();
                        if (key != null && !key.equals(tag)) {
                            return;
                        }
                        callback.success(new int[]{imageInfo.getWidth(), imageInfo.getHeight()});
                    }
                })
                .build();
        setController(controller);
    }

    public interface Callback {
        /**
         * The image is shown; bounds holds its width and height in pixels.
         */
        void success(int[] bounds);
    }
}
