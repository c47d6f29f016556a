// Stand-in for the WuTa beauty SDK's com.benqu.wutasdk.util.Size: a width and height, as the camera code uses it.
package com.benqu.wutasdk.util;

public class Size {

    public int width;
    public int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void set(Size other) {
        this.width = other.width;
        this.height = other.height;
    }

    /** Number of pixels. */
    public int size() {
        return width * height;
    }

    /** Bytes of one YUV 4:2:0 frame of this size. */
    public int getYUVSize() {
        return width * height * 3 / 2;
    }

    /** Whether width:height equals w:h, either way round. */
    public boolean isRatio(int w, int h) {
        return width * h == height * w || width * w == height * h;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
