/*
 * Loads the emoji table from assets once, on first use, into an ordered list for the picker and a
 * tag-to-entry map for lookups. Images are decoded from assets only when asked for and kept in an
 * LRU cache keyed by asset path. Each getDrawable call wraps the cached bitmap in a new
 * BitmapDrawable. getPattern finds candidate tags in text, and getDrawable tells which of them are
 * real emoji.
 */
package com.pelvonor.chat.common.emoji;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.pelvonor.common.log.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The emoji set: tags such as "[微笑]" and their images, read from assets/emoji/emoji.txt (one
 * "tag,file" per line; the files lie beside it).
 */
public class EmojiManager {

    private static final String TAG = "EmojiManager";

    private static final String EMOJI_DIR = "emoji/";
    private static final String EMOJI_LIST = EMOJI_DIR + "emoji.txt";

    /**
     * A tag is one to six characters in square brackets.
     */
    private static final Pattern pattern = Pattern.compile("\\[[^\\[\\]]{1,6}\\]");

    /**
     * Kept in the order of emoji.txt, which is also the order of the picker grid.
     */
    private static final List<Entry> defaultEntries = new ArrayList<>();
    /**
     * A tag listed twice keeps its last file here but appears twice in defaultEntries.
     */
    private static final Map<String, Entry> text2entry = new HashMap<>();
    /**
     * Created inside load, so every use must go through load first.
     */
    private static LruCache<String, Bitmap> drawableCache;
    private static boolean loaded;

    private static class Entry {
        String text;
        String assetPath;

        Entry(String text, String assetPath) {
            this.text = text;
            this.assetPath = assetPath;
        }
    }

    public static Pattern getPattern() {
        return pattern;
    }

    public static int getDisplayCount(Context context) {
        load(context);
        return defaultEntries.size();
    }

    public static String getDisplayText(Context context, int index) {
        load(context);
        // An out-of-range index gives null rather than throwing.
        return index >= 0 && index < defaultEntries.size() ? defaultEntries.get(index).text : null;
    }

    public static Drawable getDisplayDrawable(Context context, int index) {
        String text = getDisplayText(context, index);
        return text == null ? null : getDrawable(context, text);
    }

    /**
     * The image of a tag, or null when the tag is no emoji of the set.
     */
    public static Drawable getDrawable(Context context, String text) {
        load(context);
        Entry entry = text2entry.get(text);
        if (entry == null) {
            return null;
        }
        // Keyed by asset path, so two tags that name the same file share one bitmap.
        Bitmap bitmap = drawableCache.get(entry.assetPath);
        if (bitmap == null) {
            bitmap = loadAssetBitmap(context, entry.assetPath);
            // A failed decode is not cached, so the next call tries again.
            if (bitmap == null) {
                return null;
            }
            drawableCache.put(entry.assetPath, bitmap);
        }
        // A new drawable on each call, since a drawable keeps its own bounds and state per view,
        // while the bitmap is shared.
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private static synchronized void load(Context context) {
        if (loaded) {
            return;
        }
        // Set before reading, so a missing or broken list is never retried: the set stays empty,
        // or holds the lines read before the failure.
        loaded = true;
        // LruCache counts each bitmap as one, so the limit is 64 images whatever their byte size.
        drawableCache = new LruCache<String, Bitmap>(64);
        AssetManager assets = context.getApplicationContext().getAssets();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(EMOJI_LIST), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // lastIndexOf lets a tag contain commas, and a comma at 0 means no tag, so the
                // line is skipped. For example "[ok],ok.png" gives the tag "[ok]" and the asset
                // "emoji/ok.png".
                int comma = line.lastIndexOf(',');
                if (comma <= 0) {
                    continue;
                }
                Entry entry = new Entry(line.substring(0, comma).trim(), EMOJI_DIR + line.substring(comma + 1).trim());
                defaultEntries.add(entry);
                text2entry.put(entry.text, entry);
            }
        } catch (Exception e) {
            Log.e(TAG, "load emoji list failed: " + e);
        }
    }

    /**
     * An open or decode failure returns null; BitmapDecoder also turns an OutOfMemoryError into
     * null.
     */
    private static Bitmap loadAssetBitmap(Context context, String assetPath) {
        try (InputStream is = context.getApplicationContext().getAssets().open(assetPath)) {
            return BitmapDecoder.decodeSampled(is);
        } catch (Exception e) {
            Log.e(TAG, "load emoji " + assetPath + " failed: " + e);
            return null;
        }
    }
}
