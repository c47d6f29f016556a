package com.pelvonor.common.image;

/**
 * Width and height in pixels that a picture is decoded at.
 */
public class ImageSize {

    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
