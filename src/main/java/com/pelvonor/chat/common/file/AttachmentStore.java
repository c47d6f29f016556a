package com.pelvonor.chat.common.file;

import android.text.TextUtils;

import java.io.File;

/**
 * Files of chat attachments and recordings.
 */
public class AttachmentStore {

    /**
     * Deletes the file at path; true when it existed and is gone. Null or empty paths do nothing.
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);
        if (!f.exists()) {
            return false;
        }
        // renamed first, so a writer still holding the old name cannot recreate it half-way
        File renamed = new File(f.getParent(), System.currentTimeMillis() + ".tmp");
        if (f.renameTo(renamed)) {
            return renamed.delete();
        }
        return f.delete();
    }
}
