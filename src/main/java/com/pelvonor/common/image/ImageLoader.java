/*
 * Immutable request for one picture load: the Builder collects the fields in any order, and build
 * copies them into final fields, so a built ImageLoader keeps its values when the Builder is set
 * again and reused. Nothing is checked here, and unset fields stay null, 0 or false. In its
 * listener path ImageLoaderUtil reads a placeholder of 0 as no placeholder, and a null view or
 * size as a load without one.
 */
package com.pelvonor.common.image;

import android.widget.ImageView;

/**
 * What to load and where: the url, the target view, the placeholder, an optional decode size, an
 * optional listener and whether the picture is shown rounded. Built with ImageLoader.Builder and
 * handed to ImageLoaderUtil.loadImage.
 */
public class ImageLoader {

    private final String url;
    private final ImageView imgView;
    private final int placeHolder;
    private final ImageSize imageSize;
    private final LoadImgListener loadImgListener;
    private final boolean circular;

    private ImageLoader(Builder builder) {
        this.url = builder.url;
        this.imgView = builder.imgView;
        this.placeHolder = builder.placeHolder;
        this.imageSize = builder.imageSize;
        this.loadImgListener = builder.loadImgListener;
        this.circular = builder.circular;
    }

    public String getUrl() {
        return url;
    }

    public ImageView getImgView() {
        return imgView;
    }

    public int getPlaceHolder() {
        return placeHolder;
    }

    public ImageSize getImageSize() {
        return imageSize;
    }

    public LoadImgListener getLoadImgListener() {
        return loadImgListener;
    }

    public boolean isCircular() {
        return circular;
    }

    /**
     * Each setter returns the same Builder so calls chain; setting a field twice keeps the last
     * value.
     */
    public static class Builder {
        private String url;
        private ImageView imgView;
        /**
         * Resource id of the picture shown while loading, for an empty url and on failure; 0 means
         * none.
         */
        private int placeHolder;
        private ImageSize imageSize;
        private LoadImgListener loadImgListener;
        private boolean circular;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder imgView(ImageView imgView) {
            this.imgView = imgView;
            return this;
        }

        public Builder placeHolder(int placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        public Builder imageSize(ImageSize imageSize) {
            this.imageSize = imageSize;
            return this;
        }

        public Builder loadImgListener(LoadImgListener loadImgListener) {
            this.loadImgListener = loadImgListener;
            return this;
        }

        public Builder circular(boolean circular) {
            this.circular = circular;
            return this;
        }

        public ImageLoader build() {
            return new ImageLoader(this);
        }
    }
}
