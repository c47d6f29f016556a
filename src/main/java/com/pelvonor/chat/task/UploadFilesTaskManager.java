/*
 * Lazily creates one shared pool of five threads and runs each batch of files as its own
 * UploadTask2 on it, so up to five batches proceed at once.
 */
package com.pelvonor.chat.task;

import com.pelvonor.chat.db.models.UploadFile;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadFilesTaskManager {

    private static UploadFilesTaskManager instance;

    private static ExecutorService fixedThreadPool;

    private UploadFilesTaskManager() {
        fixedThreadPool = Executors.newFixedThreadPool(5);
    }

    public static UploadFilesTaskManager getInstance() {
        if (instance == null) {
            instance = new UploadFilesTaskManager();
        }
        return instance;
    }

    public void addFiles(ArrayList<UploadFile> fileItems, IUploadCallback iUploadCallback) {
        // The callback becomes the task's only parameter, which UploadTask2 reads as params[0].
        new UploadTask2(fileItems).executeOnExecutor(fixedThreadPool, iUploadCallback);
    }
}
