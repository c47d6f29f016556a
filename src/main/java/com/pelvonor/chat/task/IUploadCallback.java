package com.pelvonor.chat.task;

import com.pelvonor.chat.db.models.UploadFile;

import java.util.ArrayList;

/**
 * Outcome of an upload task (UploadTask2, UploadFileTask2, UploadVoiceTask): onSuccess with the
 * uploaded files as the server named them, or onFailure with the task's status and reason codes.
 */
public interface IUploadCallback {

    void onFailure(int status, int failType, int extra);

    void onSuccess(int status, ArrayList<UploadFile> fileItems);
}
