/*
 * Uploads one audio file to object storage under a given key and reports the outcome to a
 * callback. doInBackground starts an asynchronous put through AliOSS, then polls the volatile
 * status every 50 ms until the storage callback moves it away from its initial value.
 * onPostExecute logs the status and calls onSuccess with an empty list on success or onFailure
 * otherwise.
 */
package com.pelvonor.chat.task;

import android.os.AsyncTask;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.utils.LogUtil;

import java.util.ArrayList;

public class UploadVoiceTask extends AsyncTask<IUploadCallback, Integer, Integer> {
    private IUploadCallback[] iUploadCallbacks;

    private String objKey;
    private String filePath;
    private static final int UPLOAD_STATUS_INIT = 0;
    private static final int UPLOAD_STATUS_SUC = 1;
    private static final int UPLOAD_STATUS_FAIL = -1;
    /**
     * Starts at UPLOAD_STATUS_INIT and is changed once by the storage callback on another thread;
     * volatile lets the polling loop see that change.
     */
    private volatile int uploadStatus = UPLOAD_STATUS_INIT;

    public UploadVoiceTask(String objKey, String filePath) {
        this.objKey = objKey;
        this.filePath = filePath;
    }

    @Override
    protected Integer doInBackground(IUploadCallback... params) {
        iUploadCallbacks = params;

        AliOSS aliOSS = AliOSS.getInstance(MyApplication.applicationContext);
        aliOSS.asyncPutObjectFromFile(objKey, filePath, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest ossRequest, OSSResult ossResult) {
                uploadStatus = UPLOAD_STATUS_SUC;
            }

            @Override
            public void onFailure(OSSRequest ossRequest, ClientException e, ServiceException e1) {
                uploadStatus = UPLOAD_STATUS_FAIL;
            }
        });

        // Returns only after the status has left UPLOAD_STATUS_INIT, so the result is 1 for
        // success or -1 for failure.
        while (true) {
            if (uploadStatus == UPLOAD_STATUS_INIT) {
                try {
                    Thread.currentThread().sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                return uploadStatus;
            }
        }
    }

    @Override
    protected void onPostExecute(Integer uploadStatus) {
        LogUtil.log("上传音频回调 --> " + uploadStatus);
        switch (uploadStatus) {
            case UPLOAD_STATUS_SUC:
                // The success status 1 is passed on, and the empty list stands for having no
                // UploadFile entries to report.
                iUploadCallbacks[0].onSuccess(uploadStatus, new ArrayList<>());
                break;
            case UPLOAD_STATUS_FAIL:
            case UPLOAD_STATUS_INIT:
                iUploadCallbacks[0].onFailure(0, 0, 0);
                break;
        }
    }
}
