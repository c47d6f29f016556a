/*
 * Resolves and creates the on-device directories the app uses for caches, media, downloads,
 * resources and its database, and holds lazily created shared DAO instances plus two image-picker
 * entry points. Each directory getter except getSaveImagePathDir first asks the application
 * context for an app-specific external files directory. Only when that returns null does it build
 * a path from the shared external storage root, the AppConstants._CACHE_FOOT_DIRECTORY folder and
 * a subfolder, creating the folder if absent. The database path joins the db directory with a
 * per-user file name, so it depends on the user id held by PreferenceManager when it is called.
 * The getters read MyApplication.applicationContext, so it must be set before they run.
 */
package com.pelvonor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.renredex.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.config.AppConstants;
import com.pelvonor.chat.db.SearchHistoryDao;
import com.pelvonor.chat.db.UploadFileDao;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;

public class AppHelper {

    protected static final String TAG = "AppHelper";
    private static UploadFileDao uploadFileDao;
    private static SearchHistoryDao searchHistoryDao;

    /**
     * Uses checkCallingOrSelfPermission, so during an incoming IPC call the result is true if
     * either the calling process or this app holds the permission; outside IPC it reflects this
     * app's own grant.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the root app directory and is the only getter that makes sure a .nomedia marker file
     * exists, so media scanners skip what is stored there. Passing "" to getExternalFilesDir
     * yields the app-specific files directory itself rather than a named subfolder.
     */
    public static String getLBRootCachePathDir() {
        File cacheFile = MyApplication.applicationContext.getExternalFilesDir("");
        String cacheDir = "";
        if (cacheFile != null) {
            cacheDir = cacheFile.getAbsolutePath();
        } else {
            // Fallback for when getExternalFilesDir returns null, which happens when shared
            // storage is not currently available; the path becomes the external storage root
            // joined with AppConstants._CACHE_FOOT_DIRECTORY.
            cacheDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuffer buffer = new StringBuffer();
            buffer.append(cacheDir);
            buffer.append(File.separator);
            buffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
            cacheFile = new File(buffer.toString());
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            cacheDir = buffer.toString();
        }
        // The marker goes into whichever directory was chosen above; a failure to create it is
        // only printed, and the path is still returned.
        File nomedia = new File(cacheFile, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cacheDir;
    }

    /**
     * Same lookup as the root getter but for the "cache" subfolder, and no .nomedia file is
     * created; in the fallback the path is root, then _CACHE_FOOT_DIRECTORY, then cache.
     */
    public static String getLBWebCachePathDir() {
        File cacheFile = MyApplication.applicationContext.getExternalFilesDir("cache");
        String cacheDir = "";
        if (cacheFile != null) {
            cacheDir = cacheFile.getAbsolutePath();
        } else {
            cacheDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuffer buffer = new StringBuffer();
            buffer.append(cacheDir);
            buffer.append(File.separator);
            buffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
            buffer.append(File.separator);
            buffer.append("cache");
            cacheFile = new File(buffer.toString());
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            cacheDir = buffer.toString();
        }
        return cacheDir;
    }

    /**
     * The audio, video, apk, ZipResource, Resource and db getters follow this same pattern with
     * their own subfolder name, so a change to the fallback rule has to be repeated in each of
     * them.
     */
    public static String getLBAudioCachePathDir() {
        File cacheFile = MyApplication.applicationContext.getExternalFilesDir("audio");
        String cacheDir = "";
        if (cacheFile != null) {
            cacheDir = cacheFile.getAbsolutePath();
        } else {
            cacheDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuffer buffer = new StringBuffer();
            buffer.append(cacheDir);
            buffer.append(File.separator);
            buffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
            buffer.append(File.separator);
            buffer.append("audio");
            cacheDir = buffer.toString();
            cacheFile = new File(cacheDir);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
        }
        return cacheDir;
    }

    public static String getLBVideoCachePathDir() {
        File cacheFile = MyApplication.applicationContext.getExternalFilesDir("video");
        String cacheDir = "";
        if (cacheFile != null) {
            cacheDir = cacheFile.getAbsolutePath();
        } else {
            cacheDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuffer buffer = new StringBuffer();
            buffer.append(cacheDir);
            buffer.append(File.separator);
            buffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
            buffer.append(File.separator);
            buffer.append("video");
            cacheDir = buffer.toString();
            cacheFile = new File(cacheDir);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
        }
        return cacheDir;
    }

    /**
     * The app-specific subfolder is "images" while the fallback path ends in "img", so the two
     * branches yield differently named folders.
     */
    public static String getLBImgCachePathDir() {
        File cacheFile = MyApplication.applicationContext.getExternalFilesDir("images");
        String cacheDir = "";
        if (cacheFile != null) {
            cacheDir = cacheFile.getAbsolutePath();
        } else {
            cacheDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuffer buffer = new StringBuffer();
            buffer.append(cacheDir);
            buffer.append(File.separator);
            buffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
            buffer.append(File.separator);
            buffer.append("img");
            cacheDir = buffer.toString();
            cacheFile = new File(cacheDir);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
        }
        return cacheDir;
    }

    /**
     * Always built under the shared external storage root, never the app-specific directory.
     * Unlike the other getters, the returned string ends with File.separator, so a file name can
     * be appended without adding another separator.
     */
    public static String getSaveImagePathDir() {
        String mCachePathDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuilder buffer = new StringBuilder();
        buffer.append(mCachePathDir);
        buffer.append(File.separator);
        buffer.append("Pictures");
        buffer.append(File.separator);
        buffer.append("laolaiyue");
        buffer.append(File.separator);
        File file = new File(buffer.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return buffer.toString();
    }

    public static String getLBApkCachePathDir() {
        File cacheFile = MyApplication.applicationContext.getExternalFilesDir("apk");
        String cacheDir = "";
        if (cacheFile != null) {
            cacheDir = cacheFile.getAbsolutePath();
        } else {
            cacheDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuffer buffer = new StringBuffer();
            buffer.append(cacheDir);
            buffer.append(File.separator);
            buffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
            buffer.append(File.separator);
            buffer.append("apk");
            cacheDir = buffer.toString();
            cacheFile = new File(cacheDir);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
        }
        return cacheDir;
    }

    public static String getExternalZipResourceDir() {
        File cacheFile = MyApplication.applicationContext.getExternalFilesDir("ZipResource");
        String cacheDir = "";
        if (cacheFile != null) {
            cacheDir = cacheFile.getAbsolutePath();
        } else {
            cacheDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuffer buffer = new StringBuffer();
            buffer.append(cacheDir);
            buffer.append(File.separator);
            buffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
            buffer.append(File.separator);
            buffer.append("ZipResource");
            cacheDir = buffer.toString();
            cacheFile = new File(cacheDir);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
        }
        return cacheDir;
    }

    public static String getExternalResourceDir() {
        File cacheFile = MyApplication.applicationContext.getExternalFilesDir("Resource");
        String cacheDir = "";
        if (cacheFile != null) {
            cacheDir = cacheFile.getAbsolutePath();
        } else {
            cacheDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuffer buffer = new StringBuffer();
            buffer.append(cacheDir);
            buffer.append(File.separator);
            buffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
            buffer.append(File.separator);
            buffer.append("Resource");
            cacheDir = buffer.toString();
            cacheFile = new File(cacheDir);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
        }
        return cacheDir;
    }

    /**
     * Directory that holds the per-user database file whose full path getDatabasePath builds.
     */
    public static String getDatabaseCachePathDir() {
        File cacheFile = MyApplication.applicationContext.getExternalFilesDir("db");
        String cacheDir = "";
        if (cacheFile != null) {
            cacheDir = cacheFile.getAbsolutePath();
        } else {
            cacheDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuffer buffer = new StringBuffer();
            buffer.append(cacheDir);
            buffer.append(File.separator);
            buffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
            buffer.append(File.separator);
            buffer.append("db");
            cacheDir = buffer.toString();
            cacheFile = new File(cacheDir);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
        }
        return cacheDir;
    }

    public static String getDatabasePath() {
        // Example: with db directory D and stored user id 42, the result is D, a separator, then
        // "xiaosuiyue_42.db".
        return getDatabaseCachePathDir() + File.separator + getDatabaseName();
    }

    public static String getDatabaseName() {
        // Derived from the current user id on every call, so a different stored user id selects a
        // different database file.
        return "xiaosuiyue_" + PreferenceManager.getInstance().getUserId() + ".db";
    }

    /**
     * Created on the first call; the same instance is returned on every later call.
     */
    public static UploadFileDao getUploadFileDao() {
        if (null == uploadFileDao)
            uploadFileDao = new UploadFileDao();
        return uploadFileDao;
    }

    /**
     * Same lazy creation as getUploadFileDao, with its own separate instance.
     */
    public static SearchHistoryDao getSearchHistoryDao() {
        if (null == searchHistoryDao)
            searchHistoryDao = new SearchHistoryDao();
        return searchHistoryDao;
    }

    /**
     * Any exception thrown while starting the camera is logged and a toast tells the user.
     */
    public static void launchCamera(Activity activity, int reqCode) {
        try {
            AndroidImagePicker.getInstance().takePicture(activity, reqCode);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.getInstance().showToast(activity, "无法启动相机");
        }
    }

    /**
     * Opens the shared picker in multi-select mode for up to limit images and delivers the
     * selection to the given listener.
     */
    public static void pickPhotos(Context context, int limit, boolean showCamera, boolean showPrivateBucket, AndroidImagePicker.OnImagePickCompleteListener onImagePickCompleteListener) {
        boolean _showCamera;
        // The camera entry is hidden whenever RoomController.isNeedFloat() or isExistZegoRoom() is
        // true, whatever the caller asked. For example, showCamera=true while either is true still
        // yields false.
        if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
            _showCamera = false;
        } else {
            _showCamera = showCamera;
        }
        // The limit is stored on the picker singleton, so it is set before pickMulti opens the
        // picker.
        AndroidImagePicker.getInstance().setSelectLimit(limit);
        AndroidImagePicker.getInstance().pickMulti(context, _showCamera, showPrivateBucket, onImagePickCompleteListener);
    }
}
