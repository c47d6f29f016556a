/*
 * Owns a shared pool of three threads and starts upload tasks on it, substituting no-op callbacks
 * when the caller passes none. Each overload hands the callbacks to the task as its execution
 * parameters, so the tasks can use params[0] without a null check.
 */
package com.pelvonor.chat.task;

import android.os.AsyncTask;

import com.pelvonor.chat.db.models.UploadFile;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadTaskManager {

    private static UploadTaskManager instance;

    /**
     * Static, yet assigned in the constructor, so it exists only after getInstance has first been
     * called.
     */
    private static ExecutorService fixedThreadPool;

    private UploadTaskManager() {
        fixedThreadPool = Executors.newFixedThreadPool(3);
    }

    public static UploadTaskManager getInstance() {
        if (instance == null) {
            instance = new UploadTaskManager();
        }
        return instance;
    }

    public void addTask(AsyncTask<Runnable, Integer, String> task) {
        addTask(task, null, null);
    }

    public void addTask(AsyncTask<Runnable, Integer, String> task, Runnable success) {
        addTask(task, success, null);
    }

    /**
     * The success runnable becomes params[0] and the failure runnable params[1]; either one is
     * replaced by an empty Runnable when null.
     */
    public void addTask(AsyncTask<Runnable, Integer, String> task, Runnable success, Runnable faild) {
        task.executeOnExecutor(fixedThreadPool, success != null ? success : new Runnable() {
            @Override
            public void run() {
            }
        }, faild != null ? faild : new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void addTask(AsyncTask<IUploadCallback, Integer, String> task, IUploadCallback iUploadCallback) {
        // A null callback becomes a no-op IUploadCallback, so tasks that call iUploadCallbacks[0]
        // do not receive a null.
        task.executeOnExecutor(fixedThreadPool, iUploadCallback != null ? iUploadCallback : new IUploadCallback() {
            @Override
            public void onFailure(int status, int failType, int extra) {
            }

            @Override
            public void onSuccess(int status, ArrayList<UploadFile> fileItems) {
            }
        });
    }

    /**
     * UploadVoiceTask calls iUploadCallbacks[0] directly in onPostExecute, so the no-op substitute
     * matters here too.
     */
    public void addVoiceUploadTask(UploadVoiceTask task, IUploadCallback iUploadCallback) {
        task.executeOnExecutor(fixedThreadPool, iUploadCallback != null ? iUploadCallback : new IUploadCallback() {
            @Override
            public void onFailure(int status, int failType, int extra) {
            }

            @Override
            public void onSuccess(int status, ArrayList<UploadFile> fileItems) {
            }
        });
    }
}
