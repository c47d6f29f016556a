/*
 * Talks to the online face service in two steps. initAccessTokenWithAkSk posts the key and secret
 * to the token endpoint and keeps the parsed token in this singleton. policeVerify later sends a
 * Base64 photo with a name and ID number under that token and returns the match score. Each call
 * runs on its own thread, turns service, JSON and I/O failures into FaceException codes, and posts
 * onResult or onError to the main thread.
 */
package com.pelvonor.chat.bdface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the online face API: gets an access token with the API key and secret
 * (initAccessTokenWithAkSk), then checks a photographed face against the public security
 * register for a name and ID number (policeVerify). Calls run on a background thread; the
 * listener is called on the main thread.
 */
public class APIService {

    private static final String TOKEN_URL = "https://aip.baidubce.com/oauth/2.0/token";
    private static final String VERIFY_URL = "https://aip.baidubce.com/rest/2.0/face/v3/person/verify";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Holder idiom: INSTANCE is created by class initialisation on the first getInstance call,
     * which the JVM does once across threads.
     */
    private static final class SingletonHolder {
        private static final APIService INSTANCE = new APIService();
    }

    public static APIService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Bound to the main looper, so listeners run on the UI thread whichever worker finishes.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient mClient;
    private Context mContext;
    private String mGroupId;
    /**
     * Set by the token thread; policeVerify reads whatever value is present when its own thread
     * runs.
     */
    private AccessToken mAccessToken;

    private APIService() {
    }

    public void init(Context context) {
        // Keeps the application context so the singleton does not hold a passed Activity, falling
        // back to the given context when there is none.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The client is built once; later init calls only replace the context.
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, final String ak, final String sk) {
        // The client is fetched on the caller's thread, before the worker starts.
        final OkHttpClient client = client();
        new Thread(() -> {
            try {
                RequestBody body = new FormBody.Builder()
                        .add("grant_type", "client_credentials")
                        .add("client_id", ak == null ? "" : ak)
                        .add("client_secret", sk == null ? "" : sk)
                        .build();
                String text = execute(client, new Request.Builder().url(TOKEN_URL).post(body).build());
                JSONObject json = new JSONObject(text);
                // The token endpoint signals failure with an "error" field, which becomes
                // ACCESS_TOKEN_PARSE_ERROR carrying error_description, or the error text when
                // there is no description.
                if (json.has("error")) {
                    throw new FaceException(FaceException.ACCESS_TOKEN_PARSE_ERROR, json.optString("error_description", json.optString("error")));
                }
                AccessToken token = new AccessTokenParser().parse(text);
                // Stored before delivery, so a policeVerify started from the listener finds it.
                mAccessToken = token;
                deliver(listener, token);
            } catch (FaceException e) {
                fail(listener, e);
            } catch (JSONException e) {
                fail(listener, new FaceException(FaceException.JSON_PARSE_ERROR, "Json parse error", e));
            } catch (IOException e) {
                fail(listener, new FaceException(FaceException.NETWORK_REQUEST_ERROR, "Network error", e));
            }
        }, "face-token").start();
    }

    /**
     * Compares the face in the picture at imagePath with the register photo of name and idNumber.
     * Needs the token of an earlier initAccessTokenWithAkSk.
     */
    public void policeVerify(final String name, final String idNumber, final String imagePath, final OnResultListener<LivenessVsIdcardResult> listener) {
        final OkHttpClient client = client();
        new Thread(() -> {
            try {
                // Read once into a local, so the check and the URL use the same token even if
                // another thread replaces it.
                AccessToken token = mAccessToken;
                if (token == null || token.getAccessToken() == null || token.getAccessToken().isEmpty()) {
                    throw new FaceException(FaceException.ACCESS_TOKEN_PARSE_ERROR, "No valid access token");
                }
                JSONObject request = new JSONObject();
                // The whole file is read into memory, and NO_WRAP keeps the Base64 value as one
                // string without newlines.
                request.put("image", Base64.encodeToString(readFile(new File(imagePath)), Base64.NO_WRAP));
                request.put("image_type", "BASE64");
                request.put("id_card_number", idNumber);
                request.put("name", name);
                // The service is asked for normal quality checks and no liveness check on this
                // photo.
                request.put("quality_control", "NORMAL");
                request.put("liveness_control", "NONE");
                // The token travels as a query parameter, not in the JSON body.
                String url = VERIFY_URL + "?access_token=" + token.getAccessToken();
                String text = execute(client, new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, request.toString())).build());
                JSONObject json = new JSONObject(text);
                // A missing error_code counts as 0, meaning success; any other value becomes a
                // FaceException with the service's own code and error_msg.
                int errorCode = json.optInt("error_code", 0);
                if (errorCode != 0) {
                    throw new FaceException(errorCode, json.optString("error_msg"));
                }
                JSONObject result = json.optJSONObject("result");
                LivenessVsIdcardResult verify = new LivenessVsIdcardResult();
                // A missing result object or score gives 0, the lowest score.
                verify.setScore(result == null ? 0 : result.optDouble("score", 0));
                deliver(listener, verify);
            } catch (FaceException e) {
                fail(listener, e);
            } catch (JSONException e) {
                fail(listener, new FaceException(FaceException.JSON_PARSE_ERROR, "Json parse error", e));
            } catch (IOException e) {
                fail(listener, new FaceException(FaceException.NETWORK_REQUEST_ERROR, "Network error", e));
            }
        }, "face-verify").start();
    }

    /**
     * Fallback when init was never called: a client with OkHttp's default timeouts.
     */
    private OkHttpClient client() {
        if (mClient == null) {
            mClient = new OkHttpClient();
        }
        return mClient;
    }

    /**
     * Blocking call; try-with-resources closes the response. Non-2xx replies are not rejected
     * here; their body is returned and the callers read its error fields.
     */
    private static String execute(OkHttpClient client, Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            if (response.body() == null) {
                throw new IOException("empty response, HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    /**
     * Reads in 8 KB chunks until end of stream. A missing file throws FileNotFoundException, an
     * IOException, which policeVerify reports as NETWORK_REQUEST_ERROR.
     */
    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * With a null listener the result is dropped.
     */
    private <T> void deliver(final OnResultListener<T> listener, final T result) {
        if (listener != null) {
            mMainHandler.post(() -> listener.onResult(result));
        }
    }

    private <T> void fail(final OnResultListener<T> listener, final FaceException e) {
        if (listener != null) {
            mMainHandler.post(() -> listener.onError(e));
        }
    }
}
