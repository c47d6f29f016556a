/*
 * Finds or downloads a gift's image file and optional audio file, then reports both local paths to
 * a listener. Each file is cached in the image or audio cache folder under the MD5 of its URL, so
 * a cache lookup and a finished download resolve to the same path. downLoadMedias checks the cache
 * first and downloads only what is missing: the image first, then the audio, with each step
 * passing the image path forward. A single shared instance is created lazily by getInstance.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import android.text.TextUtils;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Call;

public class GiftHelper {
    private String mWebpUrl;
    private String mAudioUrl;
    private OnDownLoadWebpListener mListener;
    private static GiftHelper instance;

    /**
     * Created on first call and shared afterwards; the null check and assignment are not
     * synchronized.
     */
    public static GiftHelper getInstance() {
        if (instance == null) {
            instance = new GiftHelper();
        }
        return instance;
    }

    /**
     * URLs and listener are stored in fields; each download passes on its own call's listener and
     * audio URL, so a later call does not take over the callbacks of a download still running.
     */
    public void downLoadMedias(String webpUrl, String audioUrl, OnDownLoadWebpListener listener) {
        mListener = listener;
        mWebpUrl = webpUrl;
        mAudioUrl = audioUrl;

        // A null or empty audio URL means the gift has no sound, and success then reports an empty
        // audio path.
        boolean hasAudio = !TextUtils.isEmpty(audioUrl);
        // With no listener there is nobody to notify, so nothing is looked up or downloaded.
        if (mListener == null) {
            return;
        }

        if (webpUrl == null) {
            mListener.fail();
            return;
        }
        try {
            // A non-null path means the image is already cached under the MD5 name of its URL.
            String webpPath = getWebpPath(webpUrl);
            if (webpPath != null) {
                if (hasAudio) {
                    String audioPath = getAudioPath(audioUrl);
                    if (TextUtils.isEmpty(audioPath)) {
                        // Image cached but audio not: only the audio is fetched, and success
                        // carries the cached image path.
                        downloadAudio(webpPath, audioUrl, listener);
                    } else {
                        mListener.downloadSuccess(webpPath, audioPath);
                    }
                } else {
                    mListener.downloadSuccess(webpPath, "");
                }
            } else {
                // Image missing: it is downloaded, then the audio is fetched if there is an audio
                // URL, whatever the audio cache holds.
                downLoadWebp(webpUrl, audioUrl, listener);
            }
        } catch (Exception ex) {
            mListener.fail();
        }
    }

    private void downLoadWebp(String webpUrl, final String audioUrl, final OnDownLoadWebpListener listener) {
        // The image URL goes through getFileUrl, and the file is saved in the image cache folder
        // as the URL's MD5, the same name getWebpPath looks for.
        OkHttpUtils.get().url(OtherUtils.getFileUrl(webpUrl)).build().execute(new FileCallBack(AppHelper.getLBImgCachePathDir(), OtherUtils.md5_code(webpUrl)) {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed image download ends the chain; the audio is never tried.
                listener.fail();
            }

            @Override
            public void onResponse(File response, int id) {
                if (!TextUtils.isEmpty(audioUrl)) {
                    downloadAudio(response.getAbsolutePath(), audioUrl, listener);
                } else {
                    listener.downloadSuccess(response.getAbsolutePath(), "");
                }
            }
        });
    }

    private void downloadAudio(final String webpPath, String audioUrl, final OnDownLoadWebpListener listener) {
        // The audio URL goes through getFileDomainUrl instead, and the file is saved in the audio
        // cache folder.
        OkHttpUtils.get().url(OtherUtils.getFileDomainUrl(audioUrl)).build().execute(new FileCallBack(AppHelper.getLBAudioCachePathDir(), OtherUtils.md5_code(audioUrl)) {
            @Override
            public void onError(Call call, Exception e, int id) {
                listener.fail();
            }

            @Override
            public void onResponse(File response, int id) {
                // Success is reported only once both files exist locally.
                listener.downloadSuccess(webpPath, response.getAbsolutePath());
            }
        });
    }

    /**
     * Returns null when the URL is null, external storage is absent, the cache folder is missing,
     * or no file exists for the URL's MD5.
     */
    private String getWebpPath(String remoteUrl) {
        if (remoteUrl == null) {
            return null;
        }
        if (!OtherUtils.existSD()) {
            return null;
        }
        File dir = new File(AppHelper.getLBImgCachePathDir());
        if (!dir.exists() || !dir.isDirectory()) {
            return null;
        }
        File file = new File(dir + File.separator + OtherUtils.md5_code(remoteUrl));
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            // Opening the stream checks that the file can be read; finally closes it before the
            // path reaches the caller.
            fis = new FileInputStream(file);
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same lookup as getWebpPath, in the audio cache folder.
     */
    private String getAudioPath(String audioUrl) {
        if (audioUrl == null) {
            return null;
        }
        if (!OtherUtils.existSD()) {
            return null;
        }
        File dir = new File(AppHelper.getLBAudioCachePathDir());
        if (!dir.exists() || !dir.isDirectory()) {
            return null;
        }
        File file = new File(dir + File.separator + OtherUtils.md5_code(audioUrl));
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnDownLoadWebpListener {

        /**
         * audioPath is empty when the gift has no audio URL.
         */
        void downloadSuccess(String imgPath, String audioPath);

        void fail();
    }
}
