// Stand-in for Transferee (com.hitomi.tilibrary, customised): how the viewer gets its pictures.
package com.hitomi.tilibrary.loader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoader {

    /** Shows url in imageView, placeholder until it has arrived; callback reports the load. */
    void showImage(String url, ImageView imageView, Drawable placeholder, SourceCallback callback);

    /** True when the picture of url is already on the device. */
    boolean isLoaded(String url);

    interface SourceCallback {
        void onStart();

        /** progress from 0 to 100. */
        void onProgress(int progress);

        void onFinish(boolean success);
    }
}
