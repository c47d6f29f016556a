// Stand-in for okhttputils (com.zhy.http.okhttp): one built GET request, run either on the calling
// thread (execute()) or on OkHttp's dispatcher with the callback on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final String mUrl;
    private final Map<String, String> mHeaders;
    // Requests are not numbered: every callback gets id 0.
    private final int mId = 0;

    public RequestCall(String url, Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder().url(mUrl).get();
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder.build();
    }

    /** Runs the request on the calling thread. */
    public Response execute() throws IOException {
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(buildRequest()).execute();
    }

    /** Runs the request in the background; every callback method is called on the main thread. */
    public void execute(final Callback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final Request request;
        try {
            request = buildRequest();
        } catch (final IllegalArgumentException | NullPointerException e) {
            // A missing or malformed url fails like a request that could not be sent.
            utils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, e, mId);
                }
            });
            return;
        }
        utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, mId);
            }
        });
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                fail(utils, callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        fail(utils, callback, call, new IOException("Canceled"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        fail(utils, callback, call, new IOException("request failed, response code: " + response.code()));
                        return;
                    }
                    final Object result = callback.parseNetworkResponse(response, mId);
                    utils.runOnMain(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            callback.onResponse(result, mId);
                        }
                    });
                } catch (Exception e) {
                    fail(utils, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void fail(OkHttpUtils utils, final Callback callback, final Call call, final Exception e) {
        utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, mId);
            }
        });
    }
}
