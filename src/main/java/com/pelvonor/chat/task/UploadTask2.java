/*
 * Uploads a batch of prepared files and reports the successful ones through one callback. For each
 * file, checkFile asks the server whether the object already exists, sending the request query
 * only inside an encrypted header. Files the server already has count as uploaded at once; others
 * are put to object storage through AliOSS, whose callback completes them later. Every outcome
 * bumps uploadCount, and doInBackground polls until the count reaches the batch size, then returns
 * the successes in the batch's original order for onPostExecute to deliver.
 */
package com.pelvonor.chat.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.config.HttpHeaderOptions;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.HttpParamsUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class UploadTask2 extends AsyncTask<IUploadCallback, Integer, ArrayList<UploadFile>> {
    /**
     * Written by checkFile on the worker thread and by the storage callbacks; read only after
     * every file has been counted.
     */
    private ArrayList<UploadFile> uploadSuccessFiles = new ArrayList<>();
    /**
     * Each file adds exactly one, whether it succeeds, fails or is missing, which is what lets the
     * polling loop end.
     */
    private volatile int uploadCount = 0;
    private IUploadCallback[] iUploadCallbacks;
    private ArrayList<UploadFile> fileItems;

    public UploadTask2(ArrayList<UploadFile> fileItems) {
        this.fileItems = fileItems;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<UploadFile> doInBackground(IUploadCallback... params) {
        iUploadCallbacks = params;
        // An empty or null batch ends as null, so the callback receives onFailure.
        if (fileItems == null || fileItems.isEmpty()) {
            return null;
        } else {
            uploadCount = 0;
            uploadSuccessFiles.clear();
            // Checks run one after another on this thread; only the storage puts they start
            // continue asynchronously.
            for (UploadFile uploadFileItem : fileItems) {
                checkFile(uploadFileItem);
            }
            // Waits in 50 ms steps until all files are counted, because puts started by checkFile
            // finish on other threads after the loop above returns.
            while (true) {
                if (uploadCount == fileItems.size()) {
                    break;
                } else {
                    try {
                        Thread.currentThread().sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (params.length > 0 && params[0] != null) {
                if (uploadSuccessFiles == null || uploadSuccessFiles.isEmpty()) {
                    return null;
                } else {
                    ArrayList<UploadFile> fileList = new ArrayList<>();
                    // Rebuilds the results in the order of fileItems by matching local paths,
                    // since storage callbacks can finish in any order.
                    for (UploadFile fileItem : fileItems) {
                        for (UploadFile fileItem1 : uploadSuccessFiles) {
                            if (TextUtils.equals(fileItem1.getFile_path(), fileItem.getFile_path())) {
                                fileList.add(fileItem1);
                            }
                        }
                    }
                    return fileList;
                }
            } else {
                return null;
            }
        }
    }

    @Override
    protected void onPostExecute(ArrayList<UploadFile> uploadFileItems) {
        // Null covers an empty batch, no callback and no successes alike; a non-empty list reaches
        // onSuccess with status 0.
        if (uploadFileItems == null) {
            iUploadCallbacks[0].onFailure(0, 0, 0);
        } else if (!uploadFileItems.isEmpty()) {
            iUploadCallbacks[0].onSuccess(0, uploadFileItems);
        } else {
            iUploadCallbacks[0].onFailure(0, 0, 0);
        }
    }

    private void checkFile(UploadFile fileItem) {
        try {
            String fileName = fileItem.getFile_name();
            String localPath = fileItem.getFile_path();
            File tempFile = new File(localPath);
            // A missing local file is counted but not uploaded, so it is simply absent from the
            // result.
            if (!tempFile.exists()) {
                onLocalFileMissed();
                return;
            }
            // The file name from UploadFileTask2 is passed as the path parameter of the existence
            // check.
            String apiUrl = ApiUtils.getApiFileCheck("&path=" + fileName);

            URL apiUrlUrl = new URL(apiUrl);

            String apiQuery = apiUrlUrl.getQuery();

            String requestCode = HttpParamsUtil.INSTANCE.getRequestEncryptParams(apiQuery, null);

            Map<String, String> map = new ArrayMap<>();
            map.put("X-Request-Code", requestCode);

            Map<String, String> headerMap = HttpHeaderOptions.getInstance().getReqHeaders();
            map.putAll(headerMap);

            Response response = OkHttpUtils.get().headers(map).url(apiUrlUrl.getProtocol() + "://" + apiUrlUrl.getAuthority() + apiUrlUrl.getPath()).build().execute();
            if (response.isSuccessful()) {
                String responseString = new String(response.body().bytes());
                String jsonStr = HttpParamsUtil.INSTANCE.decodeResponse(responseString);
                JSONObject jsonObject = new JSONObject(jsonStr);
                // If showErrorCode returns true for the decoded response, the file fails without
                // looking at the other fields.
                if (MySingleton.showErrorCode(MyApplication.applicationContext, jsonObject)) {
                    onUploadFailed();
                    return;
                }
                if (jsonObject.has("exist")) {
                    int exist = jsonObject.optInt("exist");
                    String objName = jsonObject.optString("name");
                    // An exist of 0 means the object must still be uploaded, to the bucket and
                    // under the name the server gave; any other value means it is already stored
                    // and succeeds at once under that name.
                    if (exist == 0) {
                        syncPutObjectFromLocalFile(jsonObject.optString("bucket"), objName, localPath);
                    } else {
                        UploadFile successFile = new UploadFile();
                        successFile.setFile_name(objName);
                        successFile.setFile_path(localPath);
                        onUploadSuccess(successFile);
                    }
                } else {
                    onUploadFailed();
                }
            } else {
                response.close();
                onUploadFailed();
            }

        } catch (Exception e) {
            e.printStackTrace();
            onUploadFailed();
        }
    }

    /**
     * Despite the sync in its name, this only starts the put and returns; the counter moves when
     * the storage callback fires.
     */
    private void syncPutObjectFromLocalFile(String bucketName, final String objName,
                                            final String localPath) {
        AliOSS aliOSS = AliOSS.getInstance(MyApplication.applicationContext);
        aliOSS.asyncPutObjectFromLocalFile(bucketName, objName, localPath, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest ossRequest, OSSResult ossResult) {
                UploadFile fileItem = new UploadFile();
                fileItem.setFile_name(objName);
                fileItem.setFile_path(localPath);
                onUploadSuccess(fileItem);
            }

            @Override
            public void onFailure(OSSRequest ossRequest, ClientException e, ServiceException e1) {
                if (e != null) {
                    e.printStackTrace();
                }
                if (e1 != null) {
                    e1.printStackTrace();
                }
                onUploadFailed();
            }
        });
    }

    /**
     * Success records the server object name together with the local path, which the result
     * ordering matches on.
     */
    private void onUploadSuccess(UploadFile uploadFileItem) {
        uploadCount += 1;
        uploadSuccessFiles.add(uploadFileItem);
    }

    private void onLocalFileMissed() {
        uploadCount += 1;
    }

    private void onUploadFailed() {
        uploadCount += 1;
    }
}
