package com.pelvonor.chat.common.emoji;

/**
 * File name helpers.
 */
public class FileUtil {

    /**
     * The last path segment, e.g. "a.png" for "temp/chat/a.png" or for "/sdcard/a.png"; the path
     * itself when it has no separator.
     */
    public static String getFileNameFromPath(String filepath) {
        if (filepath == null || filepath.isEmpty()) {
            return filepath;
        }
        int split = filepath.lastIndexOf('/');
        if (split < 0) {
            split = filepath.lastIndexOf('\\');
        }
        return split < 0 ? filepath : filepath.substring(split + 1);
    }
}
