/*
 * Prepares local media for upload and hands the prepared files to UploadFilesTaskManager. A task
 * takes any mix of picked images, one bitmap or local file paths. doInBackground first calls
 * saveLocalFile, which copies, compresses, moves or saves each source into the app's image or
 * video cache under a name built from the prefix, the user id, the size and a digest, and collects
 * the results in dest_files. It then wraps each result in an UploadFile and passes the list with
 * the first callback to the manager. Only early failures are reported from onPostExecute; the
 * upload's own outcome reaches the same callback later.
 */
package com.pelvonor.chat.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.utils.FileUtils;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFileTask2 extends AsyncTask<IUploadCallback, Integer, String> {
    public static final String DEFAULT_PREFIX = "user";
    /**
     * Kept from doInBackground so that onPostExecute, which runs on the UI thread, can report
     * failure; only element 0 is ever used.
     */
    private IUploadCallback[] iUploadCallbacks;
    private Bitmap imgBit;
    private List<String> localFileItems = new ArrayList<>();
    private List<ImageItem> imgItems;
    /**
     * Filled by saveLocalFile with one entry per prepared file, in the order picked images,
     * bitmap, then local paths.
     */
    private ArrayList<ImageItem> dest_files = new ArrayList<>();
    /**
     * True by default, so local files are moved into the cache with renameTo; false copies them
     * and leaves the source in place.
     */
    private boolean need_delete = true;
    /**
     * First path segment of every cache name, via getTempFolder, so each prefix gets its own
     * folder under the user id.
     */
    private String prefix = DEFAULT_PREFIX;

    public UploadFileTask2(Bitmap imgBit) {
        this.imgBit = imgBit;
    }

    public UploadFileTask2(String filepath) {
        this.localFileItems.add(filepath);
    }

    public UploadFileTask2(String prefix, String filepath) {
        this.prefix = prefix;
        this.localFileItems.add(filepath);
    }

    public UploadFileTask2(String prefix, String filepath, boolean need_delete) {
        this.prefix = prefix;
        this.localFileItems.add(filepath);
        this.need_delete = need_delete;
    }

    public UploadFileTask2(String prefix, List<ImageItem> imgItems) {
        this.prefix = prefix;
        this.imgItems = imgItems;
    }

    public UploadFileTask2(String filepath, boolean need_delete) {
        this.localFileItems.add(filepath);
        this.need_delete = need_delete;
    }

    public UploadFileTask2(List<ImageItem> imgItems) {
        this.imgItems = imgItems;
    }

    @Override
    protected String doInBackground(IUploadCallback... params) {
        try {
            iUploadCallbacks = params;
            // Must run before the list is built, because dest_files stays empty until
            // saveLocalFile fills it.
            boolean localFileIsOk = saveLocalFile();
            if (localFileIsOk) {
                ArrayList<UploadFile> fileItems = new ArrayList<>();
                UploadFile fileItem;
                for (int i = 0; i < dest_files.size(); i++) {
                    fileItem = new UploadFile();
                    fileItem.setFile_path(dest_files.get(i).path);
                    fileItem.setFile_name(dest_files.get(i).name);
                    fileItems.add(fileItem);
                }

                // Without a callback there is nobody to receive the upload result, so the task
                // reports failure instead of starting the upload.
                if (params.length > 0 && params[0] != null) {
                    UploadFilesTaskManager.getInstance().addFiles(fileItems, params[0]);
                } else {
                    return "failure";
                }
            } else {
                return "failure";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "failure";
        }
        // Null means the files were handed off; UploadTask2 later calls onSuccess or onFailure on
        // the same callback.
        return null;
    }

    @Override
    protected void onPostExecute(String res) {
        if ("failure".equals(res)) {
            // With no callback, failure is shown as a toast instead.
            if (iUploadCallbacks.length > 0 && iUploadCallbacks[0] != null) {
                iUploadCallbacks[0].onFailure(0, 0, 0);
            } else {
                ToastUtils.getInstance().showToast(MyApplication.applicationContext, "上传失败");
            }
        }
    }

    private boolean saveLocalFile() {
        try {
            // Each source list is processed independently, so a task built with both images and a
            // bitmap would prepare both.
            if (imgItems != null && imgItems.size() > 0) {
                for (int i = 0; i < imgItems.size(); i++) {
                    String dateRndStr = getFileName(prefix, imgItems.get(i).path);
                    // The cache name begins with prefix/userId, so this folder is the parent of
                    // toFilePath and must exist before the copy or compress writes into it.
                    File tempFolder = new File(AppHelper.getLBImgCachePathDir() + File.separator + getTempFolder(prefix));
                    if (!tempFolder.exists()) {
                        tempFolder.mkdirs();
                    }
                    String toFilePath = AppHelper.getLBImgCachePathDir() + File.separator + dateRndStr;

                    long file_size = getFileSize(imgItems.get(i).path);

                    // Images over 460,800 bytes (450 × 1024) are compressed into the cache;
                    // smaller ones are copied unchanged.
                    if (file_size > 450 * 1024) {
                        ImageUtils.compressAndGenImage(imgItems.get(i).path, toFilePath, false);
                    } else {
                        FileUtils.copyFile(imgItems.get(i).path, toFilePath);
                    }
                    file_size = getFileSize(toFilePath);

                    dest_files.add(new ImageItem(toFilePath, dateRndStr, System.currentTimeMillis()));
                }
            }

            if (imgBit != null) {
                String dateRndStr = getFileName(prefix, imgBit);
                File tempFolder = new File(AppHelper.getLBImgCachePathDir() + File.separator + getTempFolder(prefix));
                if (!tempFolder.exists()) {
                    tempFolder.mkdirs();
                }

                String toFilePath = AppHelper.getLBImgCachePathDir() + File.separator + dateRndStr;
                // The bitmap is written first and its size checked afterwards; above 1,048,576
                // bytes the written file is compressed in place, source and destination being the
                // same path.
                FileUtils.saveBitToLocal(imgBit, toFilePath);

                long file_size = getFileSize(toFilePath);

                if (file_size > 1024 * 1024) {
                    ImageUtils.compressAndGenImage(toFilePath, toFilePath, false);
                }

                dest_files.add(new ImageItem(toFilePath, dateRndStr, System.currentTimeMillis()));
            }

            if (localFileItems != null && localFileItems.size() > 0) {
                for (int i = 0; i < localFileItems.size(); i++) {
                    String dateRndStr = getFileName(prefix, localFileItems.get(i));

                    String extension = FileUtils.getExtension(localFileItems.get(i));
                    File tempFolder = new File(AppHelper.getLBImgCachePathDir() + File.separator + getTempFolder(prefix));
                    if (!tempFolder.exists()) {
                        tempFolder.mkdirs();
                    }

                    String toFilePath = AppHelper.getLBImgCachePathDir() + File.separator + dateRndStr;
                    // An mp4 extension, in any case, sends the file to the video cache instead of
                    // the image cache, with its own prefix/userId folder created first.
                    if (extension != null && extension.toLowerCase().equals("mp4")) {
                        File videoTempFolder = new File(AppHelper.getLBVideoCachePathDir() + File.separator + getTempFolder(prefix));
                        if (!videoTempFolder.exists()) {
                            videoTempFolder.mkdirs();
                        }
                        toFilePath = AppHelper.getLBVideoCachePathDir() + File.separator + dateRndStr;
                    }

                    if (need_delete) {
                        new File(localFileItems.get(i)).renameTo(new File(toFilePath));
                    } else {
                        FileUtils.copyFile(localFileItems.get(i), toFilePath);
                    }

                    dest_files.add(new ImageItem(toFilePath, dateRndStr, System.currentTimeMillis()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds prefix/userId/ext_length_digest.ext from the source file, or
     * prefix/userId/unknown_length_digest with no extension; for example a 2048-byte jpg with
     * prefix "user" becomes user/<userId>/jpg_2048_<digest>.jpg, so identical content yields the
     * same cache name.
     */
    public static String getFileName(String prefix, String file_path) {
        File f = new File(file_path);
        String dateRndStr;
        String extension = FileUtils.getExtension(f.getName());
        if (extension == null || extension.isEmpty()) {
            dateRndStr = getTempFolder(prefix) + File.separator + "unknown_" + f.length() + "_" + OtherUtils.md5_file_100KB(f);
        } else {
            dateRndStr = getTempFolder(prefix) + File.separator + extension + "_" + f.length() + "_" + OtherUtils.md5_file_100KB(f) + "." + extension;
        }
        return dateRndStr;
    }

    /**
     * A bitmap has no file, so its allocated byte count and a digest of its toString value stand
     * in for length and content digest.
     */
    private static String getFileName(String prefix, Bitmap bmp) {
        String dateRndStr = getTempFolder(prefix) + File.separator + "png_" + bmp.getAllocationByteCount() + "_" + OtherUtils.md5_code(bmp.toString()) + ".png";
        return dateRndStr;
    }

    private static long getFileSize(String file_path) {
        File i_file = new File(file_path);
        long file_size = i_file.length();
        return file_size;
    }

    /**
     * Gives prefix/userId, used both as the folder to create and as the leading part of each cache
     * name.
     */
    private static String getTempFolder(String prefix) {
        return prefix + File.separator + PreferenceManager.getInstance().getUserId();
    }
}
