package com.pelvonor.chat.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Small string cache kept as files in the app's cache folder ("ACache"), one file per key. An
 * entry put with a lifetime in seconds reads as null once that time has passed, and its file is
 * removed then. Entries survive restarts of the app.
 */
public class ACache {

    private static final Map<String, ACache> INSTANCES = new HashMap<>();
    private static final char SEPARATOR = ' ';

    private final File mCacheDir;

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        synchronized (INSTANCES) {
            ACache cache = INSTANCES.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                INSTANCES.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    private ACache(File dir) {
        mCacheDir = dir;
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
    }

    /**
     * Stores value for key with no expiry.
     */
    public void put(String key, String value) {
        write(key, "-1" + SEPARATOR + value);
    }

    /**
     * Stores value for key for saveTime seconds.
     */
    public void put(String key, String value, int saveTime) {
        long deadline = System.currentTimeMillis() + saveTime * 1000L;
        write(key, deadline + String.valueOf(SEPARATOR) + value);
    }

    /**
     * The stored value, or null when there is none or it has expired.
     */
    public synchronized String getAsString(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        String content;
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            content = new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        int sep = content.indexOf(SEPARATOR);
        if (sep < 0) {
            file.delete();
            return null;
        }
        long deadline;
        try {
            deadline = Long.parseLong(content.substring(0, sep));
        } catch (NumberFormatException e) {
            file.delete();
            return null;
        }
        if (deadline >= 0 && System.currentTimeMillis() > deadline) {
            file.delete();
            return null;
        }
        return content.substring(sep + 1);
    }


    private synchronized void write(String key, String content) {
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(fileFor(key))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File fileFor(String key) {
        return new File(mCacheDir, hash(key));
    }

    private static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
