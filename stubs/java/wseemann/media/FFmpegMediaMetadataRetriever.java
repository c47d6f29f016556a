// Stand-in for FFmpegMediaMetadataRetriever's wseemann.media.FFmpegMediaMetadataRetriever (it decodes with a native
// FFmpeg build): nothing is decoded. A local file gives a plain grey portrait frame (360 x 640) at any time, unrotated
// (rotation 0); its size is the file's, and its duration the one its MP4 movie header (moov/mvhd) holds, as the
// recorder stand-in (com.benqu.demo.wutasdk.WTBeauty) writes it. Other metadata, and all of a source that is no
// local file, are absent (null), as for a source FFmpeg cannot read.
package wseemann.media;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class FFmpegMediaMetadataRetriever {

    public static final String METADATA_KEY_DURATION = "duration";
    public static final String METADATA_KEY_FILESIZE = "filesize";
    public static final String METADATA_KEY_ALBUM = "album";
    public static final String METADATA_KEY_VIDEO_ROTATION = "rotate";

    public static final int OPTION_CLOSEST = 3;

    private File file;

    public void setDataSource(String path) throws IllegalArgumentException {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Invalid data source: " + path);
        }
        this.file = new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
    }

    public String extractMetadata(String key) {
        if (file == null || !file.isFile()) {
            return null;
        }
        switch (key) {
            case METADATA_KEY_FILESIZE:
                return String.valueOf(file.length());
            case METADATA_KEY_VIDEO_ROTATION:
                return "0";
            case METADATA_KEY_DURATION:
                return movieDuration();
            default:
                return null;
        }
    }

    public Bitmap getFrameAtTime() {
        return getFrameAtTime(0, OPTION_CLOSEST);
    }

    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (file == null || file.length() == 0) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        return frame;
    }

    public void release() {
        file = null;
    }

    /** The duration in milliseconds that the movie header of an MP4 file holds, or null. */
    private String movieDuration() {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long at = 0;
            long end = in.length();
            byte[] type = new byte[4];
            while (at + 8 <= end) {
                in.seek(at);
                long size = in.readInt() & 0xFFFFFFFFL;
                in.readFully(type);
                long body = at + 8;
                if (size == 1) {
                    size = in.readLong();
                    body += 8;
                } else if (size == 0) {
                    size = end - at;
                }
                if (size < body - at) {
                    return null;
                }
                String box = new String(type, StandardCharsets.US_ASCII);
                if (box.equals("moov")) {
                    end = Math.min(end, at + size);
                    at = body;
                } else if (box.equals("mvhd")) {
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return timescale == 0 ? null : String.valueOf(duration * 1000 / timescale);
                } else {
                    at += size;
                }
            }
        } catch (IOException e) {
            // not an MP4 file, or a cut one
        }
        return null;
    }
}
