package com.renredex.imagepicker.bean;

/**
 * A picked or recorded video: the path of the file, the path of its cover picture (thumb), its
 * length, the cover's size in pixels, and the id of the server copy it replaces, if any.
 */
public class VideoItem extends ImageItem {

    public String thumb;
    public long duration;
    public String serverVideoId;
    public int cover_w;
    public int cover_h;
}
