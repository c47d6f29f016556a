/*
 * Turns a remote image URL into a local file path, using a cache directory in which each file is
 * named by OtherUtils.md5_code of the URL. downLoadWebp answers at once from the cache when that
 * file exists, and otherwise downloads the file under the same name, reporting the path or a
 * failure through OnDownLoadWebpListener.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Call;

public class WebpHelper {
    /**
     * Created lazily by getInstance without synchronization.
     */
    private static WebpHelper instance;

    public static WebpHelper getInstance() {
        if (instance == null) {
            instance = new WebpHelper();
        }
        return instance;
    }

    public void downLoadWebp(String bodyUrl, final OnDownLoadWebpListener listener) {
        // Without a listener there is nowhere to report, so nothing is done; a null URL fails at
        // once.
        if (listener == null) {
            return;
        }
        if (bodyUrl == null) {
            listener.fail();
            return;
        }
        try {
            String path = getWebp(bodyUrl);
            // The cache key is the raw bodyUrl while the download fetches
            // OtherUtils.getFileUrl(bodyUrl), so a later call with the same string finds the saved
            // file.
            if (path != null) {
                listener.downloadSuccess(path);
            } else {
                OkHttpUtils
                        .get()
                        .url(OtherUtils.getFileUrl(bodyUrl))
                        .build()
                        .execute(new FileCallBack(AppHelper.getLBImgCachePathDir(), OtherUtils.md5_code(bodyUrl))
                        {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                listener.fail();
                            }
                            @Override
                            public void onResponse(File file, int id) {
                                listener.downloadSuccess(file.getAbsolutePath());
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.fail();
        }
    }

    /**
     * Returns the cached file's absolute path, or null when the URL is null, external storage is
     * absent, the cache directory is missing, or no file with that hashed name exists; the stream
     * is opened only to confirm the file can be read, then closed.
     */
    private String getWebp(String imgUrl) {
        if (imgUrl == null) {
            return null;
        }
        if (!OtherUtils.existSD()) {
            return null;
        }
        File b_path = new File(AppHelper.getLBImgCachePathDir());
        if (!b_path.exists() || !b_path.isDirectory()) {
            return null;
        }
        File file = new File(b_path + File.separator + OtherUtils.md5_code(imgUrl));
        if (file.exists()) {
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream(file);
                return file.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public interface OnDownLoadWebpListener {
        void fail();

        void downloadSuccess(String absolutePath);
    }

}
