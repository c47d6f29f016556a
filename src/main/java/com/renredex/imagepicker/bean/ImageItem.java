package com.renredex.imagepicker.bean;

import java.io.Serializable;

/**
 * One local picture (or, as {@link VideoItem}, one video) picked from the device: its file path,
 * its file name and the time it was added.
 */
public class ImageItem implements Serializable {

    public String path;
    public String name;
    public long time;

    public ImageItem() {
    }

    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Two items are the same picture when their paths match, so copies passed through an Intent
     * still find each other in a selection list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageItem)) {
            return false;
        }
        String otherPath = ((ImageItem) o).path;
        return path == null ? otherPath == null : path.equals(otherPath);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
