/*
 * Contract for an image-loading backend driven by ImageLoader requests: async and blocking loads,
 * plus clearing a view.
 */
package com.pelvonor.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BaseImgLoader {

    void init(Context context);

    boolean isInited();

    void loadImage(Context context, ImageLoader imageLoader);

    Bitmap loadImageSync(Context context, ImageLoader imageLoader);

    void clear(ImageView view);
}
