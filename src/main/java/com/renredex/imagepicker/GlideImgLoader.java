package com.renredex.imagepicker;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Shows the thumbnails of the picker's grids: a local picture or video (its first frame) by path,
 * centre-cropped, at size pixels when size is above 0.
 */
public class GlideImgLoader {

    public void onPresentImage(ImageView imageView, String imageUri, int size) {
        if (imageView == null || imageUri == null) {
            return;
        }
        Object model = imageUri.startsWith("/") ? new File(imageUri) : imageUri;
        RequestOptions options = new RequestOptions().centerCrop().dontAnimate();
        if (size > 0) {
            options = options.override(size, size);
        }
        Glide.with(imageView.getContext()).load(model).apply(options).into(imageView);
    }
}
