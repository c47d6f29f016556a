/*
 * Loads the device's local media through the MediaStore and hands it to an OnImagesLoadedListener,
 * keeping the last result of each mode on the instance. provideMediaItems answers at once from
 * that cache when it holds a result for the mode, and otherwise falls through to
 * restartProvideMediaItems. restartProvideMediaItems runs the query on a new thread and posts both
 * the cache update and the callback to the main looper. The cache fields are written only on the
 * main thread, while a cache hit calls back synchronously on the caller's thread.
 */
package com.renredex.imagepicker.data.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.bean.ImageSet;
import com.renredex.imagepicker.bean.VideoItem;
import com.renredex.imagepicker.data.OnImagesLoadedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's media from the MediaStore on a background thread and reports on the main
 * thread. Mode 0: pictures, newest first, as albums; the first album holds all pictures, then one
 * per folder (bucket). Mode 1: videos, newest first, with duration and size of each. Files that no
 * longer exist are left out. provideMediaItems reuses this source's last result of the mode;
 * restartProvideMediaItems always reads again.
 */
public class LocalDataSource {

    /**
     * Any mode other than MODE_VIDEO is handled as pictures, both in the cache check and in the
     * query.
     */
    public static final int MODE_IMAGE = 0;
    public static final int MODE_VIDEO = 1;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Last results, null until a query of that mode has finished; an empty list still counts as
     * cached.
     */
    private List<ImageSet> mImageSets;
    private List<ImageItem> mVideos;

    public LocalDataSource(Context context) {
        // Keeps the application context when there is one, so a long-lived source does not hold on
        // to an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void provideMediaItems(OnImagesLoadedListener listener, int mode) {
        if (mode == MODE_VIDEO && mVideos != null) {
            listener.onVideoLoaded(mVideos);
            return;
        }
        if (mode != MODE_VIDEO && mImageSets != null) {
            listener.onImagesLoaded(mImageSets);
            return;
        }
        restartProvideMediaItems(listener, mode);
    }

    public void restartProvideMediaItems(final OnImagesLoadedListener listener, final int mode) {
        // Each call starts its own thread, so two calls in a row run two queries, and whichever
        // posts last overwrites the cache.
        new Thread(() -> {
            if (mode == MODE_VIDEO) {
                final List<ImageItem> videos = queryVideos();
                // Cache and callback are applied together on the main thread, so the listener may
                // touch views directly.
                mMainHandler.post(() -> {
                    mVideos = videos;
                    if (listener != null) listener.onVideoLoaded(videos);
                });
            } else {
                final List<ImageSet> sets = queryImages();
                mMainHandler.post(() -> {
                    mImageSets = sets;
                    if (listener != null) listener.onImagesLoaded(sets);
                });
            }
        }, "LocalDataSource").start();
    }

    private List<ImageSet> queryImages() {
        List<ImageSet> result = new ArrayList<>();
        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        ContentResolver resolver = mContext.getContentResolver();
        ImageSet all = new ImageSet();
        all.name = "所有图片";
        all.imageItems = new ArrayList<>();
        // Albums are keyed by parent folder path, not by bucket name, so two folders with the same
        // display name stay separate. LinkedHashMap keeps them in the order their newest picture
        // was met. Example, newest first: /a/x.jpg, /b/y.jpg, /a/z.jpg gives all [x, y, z], then
        // /a [x, z], then /b [y].
        Map<String, ImageSet> buckets = new LinkedHashMap<>();
        // Rows of size 0 are excluded by the selection.
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.SIZE + ">?", new String[]{"0"},
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows still listed for a file that is gone are dropped before they reach any
                    // album.
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) continue;
                    ImageItem item = new ImageItem(path, cursor.getString(1), cursor.getLong(2));
                    all.imageItems.add(item);
                    String bucket = cursor.getString(3);
                    if (bucket == null) bucket = "";
                    String folder = new File(path).getParent();
                    ImageSet set = buckets.get(folder);
                    if (set == null) {
                        set = new ImageSet();
                        // The album takes the bucket name of its first picture; a null bucket name
                        // becomes an empty string.
                        set.name = bucket;
                        set.imageItems = new ArrayList<>();
                        buckets.put(folder, set);
                    }
                    set.imageItems.add(item);
                }
            }
        } catch (RuntimeException e) {
            // A failing query is logged, and whatever was read before the failure is still
            // returned.
            e.printStackTrace();
        }
        // With no pictures the result is an empty list, without the all-pictures album.
        if (all.imageItems.isEmpty()) {
            return result;
        }
        result.add(all);
        result.addAll(buckets.values());
        return result;
    }

    private List<ImageItem> queryVideos() {
        List<ImageItem> result = new ArrayList<>();
        String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT
        };
        try (Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Video.Media.SIZE + ">?", new String[]{"0"},
                MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) continue;
                    // thumb and serverVideoId are not filled here; cover_w and cover_h take the
                    // video's own width and height.
                    VideoItem item = new VideoItem();
                    item.path = path;
                    item.name = cursor.getString(1);
                    item.time = cursor.getLong(2);
                    item.duration = cursor.getLong(3);
                    item.cover_w = cursor.getInt(4);
                    item.cover_h = cursor.getInt(5);
                    result.add(item);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return result;
    }
}
