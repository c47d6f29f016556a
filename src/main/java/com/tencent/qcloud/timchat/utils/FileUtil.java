package com.tencent.qcloud.timchat.utils;

import android.content.Context;

import com.pelvonor.chat.MyApplication;

import java.io.File;

/**
 * The chat's file cache: downloaded voice and image files and recordings, kept by file name in
 * one directory.
 */
public class FileUtil {

    private static final String CACHE_DIR = "chat";

    /**
     * Cache directory path, created when missing. External cache is used when the device has it.
     */
    public static String getCache() {
        Context context = MyApplication.applicationContext;
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Path in the cache for the given file name. The file need not exist.
     */
    public static String getCacheFilePath(String fileName) {
        return getCache() + File.separator + fileName;
    }

    /**
     * Deletes a cached file, given by its full path or by its name in the cache.
     */
    public static boolean deleteCacheFile(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        File file = new File(fileName);
        if (!file.isAbsolute()) {
            file = new File(getCache(), fileName);
        }
        return file.exists() && file.delete();
    }
}
