package com.pelvonor.chat.common.util.storage;

import android.content.Context;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;

/**
 * Free-space checks before writing files.
 */
public class StorageUtil {

    /**
     * True when the app's external files folder (or its internal one when there is none) has at
     * least the space the file type needs. Otherwise, with showToast, the user is told.
     */
    public static boolean hasEnoughSpaceForWrite(Context context, StorageType fileType, boolean showToast) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        long available;
        try {
            StatFs stat = new StatFs(dir.getAbsolutePath());
            available = stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            available = dir.getUsableSpace();
        }
        if (available >= fileType.getStorageMinSize()) {
            return true;
        }
        if (showToast) {
            Toast.makeText(context, "存储空间不足", Toast.LENGTH_LONG).show();
        }
        return false;
    }
}
