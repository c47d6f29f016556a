// Stand-in for FFmpegMediaMetadataRetriever's wseemann.media.FFmpegMediaMetadataRetriever (it decodes with a native
// FFmpeg build): nothing is decoded, so no frame comes back (null) and only the file size of a local file is known;
// other metadata is absent (null), as for a source FFmpeg cannot read.
package wseemann.media;

import android.graphics.Bitmap;

import java.io.File;

public class FFmpegMediaMetadataRetriever {

    public static final String METADATA_KEY_DURATION = "duration";
    public static final String METADATA_KEY_FILESIZE = "filesize";
    public static final String METADATA_KEY_ALBUM = "album";
    public static final String METADATA_KEY_VIDEO_ROTATION = "rotate";

    public static final int OPTION_CLOSEST = 3;

    private String path;

    public void setDataSource(String path) throws IllegalArgumentException {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Invalid data source: " + path);
        }
        this.path = path;
    }

    public String extractMetadata(String key) {
        if (path != null && METADATA_KEY_FILESIZE.equals(key)) {
            File file = new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
            return file.isFile() ? String.valueOf(file.length()) : null;
        }
        return null;
    }

    public Bitmap getFrameAtTime() {
        return null;
    }

    public Bitmap getFrameAtTime(long timeUs, int option) {
        return null;
    }

    public void release() {
        path = null;
    }
}
