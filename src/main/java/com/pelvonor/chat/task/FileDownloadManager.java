/*
 * Queues OSS downloads on a shared three-thread pool. Each doDownlod call submits a task that runs
 * AliOSS.getObjectSample on a worker, so progress and results reach the DownloadListener on that
 * worker thread. stopAll cancels running downloads through AliOSS and shuts the pool.
 */
package com.pelvonor.chat.task;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloadManager {
    public interface DownloadListener {
        void onDownloadSuccess();
        void onDownloadFailed();
        void onDownloadProgress(int percent);
    }
    private static FileDownloadManager instance = null;
    private static ExecutorService fixedThreadPool;
    private boolean bStop;
    /**
     * Lazy singleton without synchronization; the constructor creates the pool.
     */
    public static FileDownloadManager getInstance() {
        if (instance == null) {
            instance = new FileDownloadManager();
        }
        return instance;
    }

    private FileDownloadManager() {
        fixedThreadPool = Executors.newFixedThreadPool(3);
    }

    public void doDownlod(final Context context, final String key, final String downloadFilePath, final DownloadListener downloadListener) {
        bStop = false;

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AliOSS.getInstance(context.getApplicationContext()).getObjectSample(key, downloadFilePath, downloadListener);
            }
        };

        // The Thread is never started; the pool only calls its run(), which runs the target
        // runnable on a pool thread.
        Thread thread = new Thread(runnable);
        // A pool shut by stopAll is replaced here, so downloads can start again after a stop.
        if (fixedThreadPool.isShutdown()) {
            fixedThreadPool = Executors.newFixedThreadPool(3);
        }
        fixedThreadPool.execute(thread);
    }

    /**
     * Calls AliOSS.getInstance(null), so AliOSS must already exist. After shutdownNow this pool
     * rejects new work, and the next download creates a new pool.
     */
    public void stopAll() {
        bStop = true;
        // Running downloads end through the AliOSS generation check. Queued tasks that shutdownNow
        // drops never run, so their listeners get no callback.
        AliOSS.getInstance(null).stopAll();
        if (null != fixedThreadPool && !fixedThreadPool.isShutdown() && !fixedThreadPool.isTerminated()) {
            fixedThreadPool.shutdownNow();
        }
    }
}
