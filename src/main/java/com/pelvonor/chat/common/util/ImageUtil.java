package com.pelvonor.chat.common.util;

/**
 * Sizes of picture and video thumbnails in the chat.
 */
public class ImageUtil {

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The size a thumbnail of a srcWidth x srcHeight picture is shown at: the longer side scaled
     * to at most maxEdge, the shorter kept at least minEdge (the longer side is then capped at
     * maxEdge again, which crops very long pictures). A picture with no size shows as a
     * minEdge square.
     */
    public static ImageSize getThumbnailDisplaySize(float srcWidth, float srcHeight, float maxEdge, float minEdge) {
        if (srcWidth <= 0 || srcHeight <= 0) {
            return new ImageSize((int) minEdge, (int) minEdge);
        }
        float longer = Math.max(srcWidth, srcHeight);
        float shorter = Math.min(srcWidth, srcHeight);
        float scale = 1f;
        if (longer > maxEdge) {
            scale = maxEdge / longer;
        }
        float newLonger = longer * scale;
        float newShorter = shorter * scale;
        if (newShorter < minEdge) {
            float up = minEdge / newShorter;
            newShorter = minEdge;
            newLonger = Math.min(maxEdge, newLonger * up);
        }
        if (srcWidth >= srcHeight) {
            return new ImageSize((int) newLonger, (int) newShorter);
        }
        return new ImageSize((int) newShorter, (int) newLonger);
    }
}
