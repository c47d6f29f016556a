/*
 * Extracts a zip archive into a folder in one pass over its entries, creating directories as they
 * are met and copying each file entry through one shared 8 KB buffer. Each entry's target is
 * resolved against the folder and compared by canonical path before anything is written, so the
 * check holds whichever form folderPath was given in.
 */
package com.pelvonor.chat.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks zip archives (the downloaded effect and gift resources).
 */
public class ZipUtils {

    /**
     * Extracts every entry of zipFile under folderPath, keeping the paths inside the archive and
     * overwriting files already there. Entries that would land outside folderPath are skipped.
     */
    public static void upZipFile(File zipFile, String folderPath) throws IOException {
        File dest = new File(folderPath);
        if (!dest.exists()) {
            dest.mkdirs();
        }
        // The trailing separator makes the prefix test match only paths inside the folder: for
        // /data/x, an entry resolving to /data/x2/a fails it, as does one like ../b that resolves
        // to /data/b.
        String destCanonical = dest.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipFile zf = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(destCanonical)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (InputStream in = zf.getInputStream(entry);
                     OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
