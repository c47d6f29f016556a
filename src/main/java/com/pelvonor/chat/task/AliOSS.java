/*
 * Wraps the Alibaba Cloud OSS SDK client for uploads and downloads, with credentials fetched on
 * demand from the app's file-sign API. A singleton holds one static client whose credential
 * provider calls initAliOssKey. That method signs and sends a blocking GET, decodes the reply into
 * a temporary token and stores the bucket name in a static field. Upload and download methods
 * first fetch credentials if no bucket name is known, then build requests against that bucket.
 * Downloads run synchronously on the calling thread and can be cancelled from another thread
 * through stopAll, which bumps a generation counter checked on every chunk.
 */
package com.pelvonor.chat.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.emoji.FileUtil;
import com.pelvonor.chat.config.HttpHeaderOptions;
import com.pelvonor.chat.http.HttpParamsUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.common.log.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class AliOSS {

    /**
     * Default endpoint; getEndPoint returns it unless the oss.endpoint system property is set.
     */
    private static final String ENDPOINT = "https://oss-cn-shanghai.aliyuncs.com";
    /**
     * Empty until initAliOssKey succeeds. Each upload and download method checks it to decide
     * whether to fetch credentials first; if that fetch fails it stays empty and the request is
     * built with an empty bucket name.
     */
    private static String BUCKED_NAME = "";
    private static AliOSS instance = null;
    private static Context context;
    /**
     * Static, so the client built by the first instance is shared by every call; getOss rebuilds
     * it only while it is null.
     */
    private static OSS oss;
    /**
     * Cleared at the start of every download, so on its own it cannot stop a download once a newer
     * one has started.
     */
    private volatile boolean bStop;
    /**
     * Incremented by stopAll. Each download captures it at start and stops once the live value
     * differs, even after a newer download has reset bStop.
     */
    private volatile int stopGeneration;


    /**
     * Receives the decoded token response through JSONUtil.fromJSON. initAliOssKey copies the
     * bucket name into BUCKED_NAME and the other four values into an OSSFederationToken.
     */
    static class AliossKey {
        public String AccessKeyId;
        public String AccessKeySecret;
        public String BucketName;
        public String Expiration;
        public String SecurityToken;

        public String getExpiration() {
            return Expiration;
        }

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public String getBucketName() {
            return BucketName;
        }
    }

    private AliOSS() {
        initOSS();
    }

    /**
     * Synchronized lazy singleton. The Context is kept only from the first non-null argument, and
     * the constructor dereferences it, so the call that creates the instance needs a non-null
     * Context; later calls such as getInstance(null) just return the instance.
     */
    public static synchronized AliOSS getInstance(Context ct) {
        if (context == null && ct != null) {
            context = ct;
        }
        if (instance == null) {
            instance =  new AliOSS();
        }
        return instance;
    }

    private void initOSS() {
        // Whenever the SDK asks this provider for credentials, it gets a freshly fetched token
        // from initAliOssKey, or null if that fetch fails.
        OSSFederationCredentialProvider ossFederationCredentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                return initAliOssKey();
            }
        };

        oss = new OSSClient(context.getApplicationContext(), getEndPoint(), ossFederationCredentialProvider);
    }

    private OSS getOss() {
        // Same construction as initOSS, used only if the static client is still null.
        if (oss == null) {
            OSSFederationCredentialProvider ossFederationCredentialProvider = new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {
                    return initAliOssKey();
                }
            };
            oss = new OSSClient(context.getApplicationContext(), getEndPoint(), ossFederationCredentialProvider);
        }
        return oss;
    }

    //向开发服务器获取密钥
    public OSSFederationToken initAliOssKey() {
        // Returns a token only for a 2xx reply that MySingleton.showErrorCode does not flag. It
        // returns null on a non-2xx status, on any exception, or when an error code is shown.
        // execute() blocks, so on Android this cannot run on the main thread.
        String stsServer = ApiUtils.getApiFileSign();
        try {
            URL url = new URL(stsServer);
            String query = url.getQuery();
            String xRequestCode = HttpParamsUtil.INSTANCE.getRequestEncryptParams(query, null);
            Map<String, String> headerMap = new ArrayMap<>();
            headerMap.put("X-Request-Code", xRequestCode);
            headerMap.putAll(HttpHeaderOptions.getInstance().getReqHeaders());

            GetBuilder getBuilder = OkHttpUtils.get().headers(headerMap).url(url.getProtocol() + "://" + url.getAuthority() + url.getPath());
            Response response;
            response = getBuilder.build().execute();
            if (response.isSuccessful()) {
                byte[] data;
                data = response.body().bytes();
                String result = new String(data);

                try {
                    // The body is decoded with HttpParamsUtil.decodeResponse before JSON parsing,
                    // and the bucket name is stored as a side effect before the token is returned.
                    JSONObject jsonObject = new JSONObject(HttpParamsUtil.INSTANCE.decodeResponse(result));
                    if (!MySingleton.showErrorCode(context, jsonObject)) {
                        AliossKey info;
                        info = JSONUtil.fromJSON(jsonObject, AliossKey.class);
                        BUCKED_NAME = info.getBucketName();
                        String ak = info.getAccessKeyId();
                        String sk = info.getAccessKeySecret();
                        String token = info.getSecurityToken();
                        String expiration = info.getExpiration();
                        return new OSSFederationToken(ak, sk, token, expiration);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                int statusCode = 0;
                statusCode = response.code();
                // Non-2xx responses are closed here and fall through to return null.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Interrupts nothing itself; a running download sees the flag or the changed generation only
     * after its next read returns.
     */
    public void stopAll() {
        bStop = true;
        stopGeneration++;
    }

    private static long time = System.currentTimeMillis();
    public void asyncPutObjectFromLocalFile(String dir, String key, final String uploadFilePath, OSSCompletedCallback completedCallback) {
        if (TextUtils.isEmpty(BUCKED_NAME)) {
            initAliOssKey();
        }
        PutObjectRequest put = new PutObjectRequest(BUCKED_NAME, key, uploadFilePath);
        try {
            // This blocking putObject runs first and logs its request id or exception. The same
            // request then gets metadata and a progress callback and is submitted again with
            // asyncPutObject, whose outcome goes to completedCallback.
            PutObjectResult putResult = oss.putObject(put);
            LogUtil.log("OSS-RequestId===> "+putResult.getRequestId());
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }

        // 手动传递x-oss-expires 参数
        ObjectMetadata objectMetadata = new ObjectMetadata();
        // Set to the current Unix time in seconds minus 600, ten minutes in the past; at 1000000 s
        // it is 999400.
        objectMetadata.addUserMetadata("x-oss-expires", String.valueOf(System.currentTimeMillis() / 1000 - 600));
        put.setMetadata(objectMetadata);
        // time is static, so this reset and the 100 ms throttle below are shared by all uploads
        // running at once.
        time = System.currentTimeMillis();
        //异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Reports at most once per 100 ms: of callbacks 40 ms and 130 ms after the reset,
                // only the second is sent, and it restarts the window. A final callback landing
                // inside a window is not sent.
                if (System.currentTimeMillis() - time >= 100) {
                    time = System.currentTimeMillis();
                    UserHelper.getInstance().sendFileUploadProgressReceive(FileUtil.getFileNameFromPath(uploadFilePath), currentSize, totalSize);
                }
            }
        });
        getOss().asyncPutObject(put, completedCallback);
    }
    /**
     * Same bucket check as above, but with no blocking put, metadata or progress reporting: one
     * asynchronous upload reported to completedCallback.
     */
    public void asyncPutObjectFromFile(String key, final String uploadFilePath, OSSCompletedCallback completedCallback) {
        if (TextUtils.isEmpty(BUCKED_NAME)) {
            initAliOssKey();
        }
        PutObjectRequest put = new PutObjectRequest(BUCKED_NAME, key, uploadFilePath);
        getOss().asyncPutObject(put, completedCallback);
    }
    /**
     * 从OSS下载文件到本地
     *
     * @param downloadFilePath 文件本地路径
     */
    public void getObjectSample(String key, String downloadFilePath, FileDownloadManager.DownloadListener downloadListener) {
        if (TextUtils.isEmpty(BUCKED_NAME)) {
            initAliOssKey();
        }
        // Captured before reading, so a stopAll issued during this download ends it even if a
        // later download clears bStop meanwhile.
        final int generation = stopGeneration;
        bStop = false;
        GetObjectRequest get = new GetObjectRequest(BUCKED_NAME, key);
        try {
            // getObject and the read loop block the calling thread; FileDownloadManager runs this
            // on a pool thread.
            GetObjectResult getResult = getOss().getObject(get);
            Log.d("Content-Length", "" + getResult.getContentLength());

            InputStream input = getResult.getObjectContent();
            long total = getResult.getContentLength();
            long cur = 0;
            byte[] buffer = new byte[2048];
            int byteCount = 0;
            FileOutputStream fileOutput = null;
            try {
                File file = new File(downloadFilePath);
                if (file.exists()) {
                    Log.e("AliOSS", "file is exists");
                } else {
                    Log.e("AliOSS", "file is not exists");
                }
                // FileOutputStream truncates an existing file, so any file at this path is
                // overwritten; the exists check above only logs.
                fileOutput = new FileOutputStream(file);
                boolean stopped = false;
                // 下载
                while ((byteCount = input.read(buffer)) != -1) {
                    // The check follows read and precedes write, so the chunk just read is
                    // dropped. The partial file stays on disk, and onDownloadFailed is reported
                    // instead of success.
                    if (bStop || generation != stopGeneration) {
                        stopped = true;
                        break;
                    }
                    Log.d("asyncGetObjectSample", "read length: " + byteCount);
                    fileOutput.write(buffer, 0, byteCount);

                    cur += byteCount;
                    // Percent of bytes written so far: 1024 of 4096 gives (int)(0.25 * 100) = 25.
                    // It is reported after every chunk of up to 2048 bytes.
                    downloadListener.onDownloadProgress((int)((cur * 1f / total) * 100f));
                }
                if (stopped) {
                    downloadListener.onDownloadFailed();
                    return;
                }
                Log.d("asyncGetObjectSample", "download success.");
                downloadListener.onDownloadSuccess();
                // 控制台打印object的meta。
                Log.d("ContentType", getResult.getMetadata().getContentType());
            } catch (Exception e) {
                e.printStackTrace();
                downloadListener.onDownloadFailed();
            } finally {
                // Both streams are closed on every path, including the stopped return; close
                // failures are ignored.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }
                if (fileOutput != null) {
                    try {
                        fileOutput.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (ClientException clientExcepion) {
            clientExcepion.printStackTrace();
            downloadListener.onDownloadFailed();
        } catch (ServiceException serviceException) {
            // Service errors log the request id, error code, host id and raw message before
            // reporting failure.
            Log.e("RequestId", serviceException.getRequestId());
            Log.e("ErrorCode", serviceException.getErrorCode());
            Log.e("HostId", serviceException.getHostId());
            Log.e("RawMessage", serviceException.getRawMessage());
            downloadListener.onDownloadFailed();
        } catch (Exception e) {
            e.printStackTrace();
            downloadListener.onDownloadFailed();
        }
    }
    /**
     * 返回OSS访问域名
     */
    private String getEndPoint() {
        // The "oss.endpoint" setting points uploads at another store (the stand-in on this machine).
        return System.getProperty("oss.endpoint", ENDPOINT);
    }
}
