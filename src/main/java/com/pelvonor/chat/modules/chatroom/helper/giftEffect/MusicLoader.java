/*
 * Gets a sound into a MySoundPool, either directly or after downloading it. Local paths, and URLs
 * that MusicCache already maps to a file, are loaded straight away. Other URLs are queued on a
 * five-thread pool, where each task downloads the file into the app's audio cache directory under
 * the MD5 of the URL. On success, the task posts a load of that cached file back through the
 * Handler. Each load in the three-argument path passes the original URL or path as its last
 * argument, so the pool entry is keyed by that string rather than by the cache file name.
 */
package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import android.content.Context;
import android.os.Handler;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;

public class MusicLoader {
    /**
     * Created with no Looper argument, so it posts to the thread that constructed the loader; the
     * delayed load in SoundLoader runs there.
     */
    private Handler mHandler = new Handler();
    private ExecutorService executorService;

    public MusicLoader() {
        executorService = Executors.newFixedThreadPool(5);
    }

    public void LoadSound(String url, MySoundPool mysoundpool, boolean is_local) {
        if (is_local) {
            mysoundpool.load(url, 1, url);
            return;
        }

        String filePath = MusicCache.getSound(url);
        if (filePath != null) {
            mysoundpool.load(filePath, 1,url);
        } else {
            queueSound(url, mysoundpool);
        }
    }

    public void LoadSound(Context context, String url, MySoundPool mysoundpool,int music_id) {
        mysoundpool.load(context,url,music_id,1);
    }

    private void queueSound(String url, MySoundPool mysoundpool) {
        SoundToLoad p = new SoundToLoad(url, mysoundpool);
        executorService.submit(new SoundLoader(p));
    }

    private class SoundToLoad {
        public String url;
        public MySoundPool soundPool;

        public SoundToLoad(String u, MySoundPool sp) {
            url = u;
            soundPool = sp;
        }
    }

    class SoundLoader implements Runnable {
        SoundToLoad soundToload;

        SoundLoader(SoundToLoad soundToload) {
            this.soundToload = soundToload;
        }

        @Override
        public void run() {
            try {
                //网络请求
                OkHttpUtils.get()
                        .url(soundToload.url)
                        .build()
                        .execute(new FileCallBack(AppHelper.getLBAudioCachePathDir(), OtherUtils.md5_code(soundToload.url)) {
                                     @Override
                                     public void onError(Call call, Exception e, int id) {
                                     }

                                     @Override
                                     public void onResponse(File response, int id) {
                                         // Loads 200 ms after the download finishes, rebuilding
                                         // the same cache path that the FileCallBack wrote to. A
                                         // failed download reaches the empty onError, so nothing
                                         // is loaded and no sound plays for that URL.
                                         mHandler.postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 if (soundToload != null && soundToload.soundPool != null) {
                                                     soundToload.soundPool.load(AppHelper.getLBAudioCachePathDir() + File.separator + OtherUtils.md5_code(soundToload.url), 1,soundToload.url);
                                                 }
                                             }
                                         }, 200);
                                     }
                                 }
                        );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
