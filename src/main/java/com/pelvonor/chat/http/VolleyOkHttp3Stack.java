/*
 * Lets Volley send its requests through OkHttp. Each call derives a client from the shared one
 * with the request's timeout, translates URL, headers, method and body into an OkHttp request,
 * runs it synchronously, and wraps status, headers and body stream into Volley's HttpResponse. For
 * requests flagged encrypt, HttpParamsUtil folds the query and params into one X-Request-Code
 * header before headers and body are built. The body stream is handed to Volley unread.
 */
package com.pelvonor.chat.http;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.pelvonor.common.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An implementation of {@link BaseHttpStack} based on OkHttp3.
 */
public class VolleyOkHttp3Stack extends BaseHttpStack {
    private final OkHttpClient mClient;
    private final List<Interceptor> mInterceptors = new ArrayList<>();

    public VolleyOkHttp3Stack(OkHttpClient client) {
        this.mClient = client;
    }

    @Override
    public HttpResponse executeRequest(com.android.volley.Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // newBuilder shares the base client's pool and settings, so per-request timeouts do not
        // change mClient for other calls.
        OkHttpClient.Builder clientBuilder = mClient.newBuilder();

        //  设置请求超时时间
        int timeoutMs = request.getTimeoutMs();
        // One value is used for connect, read and write. It comes from the retry policy's current
        // timeout, so it grows between retries.
        clientBuilder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);

        okhttp3.Request.Builder okHttpRequestBuilder = new okhttp3.Request.Builder();
        if (request.encrypt) {      //  加密请求参数，放入请求头
            URL url = new URL(request.getUrl());
            String query = url.getQuery();
            String cipher = HttpParamsUtil.INSTANCE.getRequestEncryptParams(query, request.getParams());
            // When no cipher comes back, the original URL with its query is used and the params
            // stay in place.
            if (TextUtils.isEmpty(cipher)) {
                okHttpRequestBuilder.url(request.getUrl());
            } else {
                okHttpRequestBuilder.url(url.getProtocol() + "://" + url.getAuthority() + url.getPath());
                okHttpRequestBuilder.addHeader("X-Request-Code", cipher);
                // This happens before setConnectionParametersForRequest reads the body below, so
                // the body is built after the parameters were moved into the header.
                request.clearParams();
            }
        } else {
            okHttpRequestBuilder.url(request.getUrl());
        }

        // addHeader appends rather than replaces, so a name present in both maps is sent twice.
        Map<String, String> headers = request.getHeaders();
        for (final String name : headers.keySet()) {
            okHttpRequestBuilder.addHeader(name, headers.get(name));
        }
        for (final String name : additionalHeaders.keySet()) {
            okHttpRequestBuilder.addHeader(name, additionalHeaders.get(name));
        }
        setConnectionParametersForRequest(okHttpRequestBuilder, request);

        // Network interceptors from the list are attached to this call's client only.
        for (Interceptor interceptor : mInterceptors) {
            clientBuilder.addNetworkInterceptor(interceptor);
        }

        okhttp3.Request okHttpRequest = okHttpRequestBuilder.build();
        okhttp3.Call okHttpCall = clientBuilder.build().newCall(okHttpRequest);
        // A blocking call; Volley runs it on its own network thread.
        Response okHttpResponse = okHttpCall.execute();

        int code = okHttpResponse.code();

        ResponseBody responseBody = okHttpResponse.body();
        InputStream responseBodyIs = (responseBody == null) ? null : responseBody.byteStream();
        // OkHttp reports an unknown length as -1, and that value is passed on to Volley.
        int contentLength = (responseBody == null) ? 0 : (int) responseBody.contentLength();

        List<Header> headerList = mapHeaders(okHttpResponse.headers());
        return new HttpResponse(code, headerList, contentLength, responseBodyIs);
    }

    private static void setConnectionParametersForRequest(okhttp3.Request.Builder builder,
                                                          com.android.volley.Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            // The legacy method becomes a POST when the body is non-null; otherwise the builder
            // keeps its default GET.
            case com.android.volley.Request.Method.DEPRECATED_GET_OR_POST:
                // null-body POST => GET and this allows cache-control override-ability
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), postBody));
                }
                break;
            case com.android.volley.Request.Method.GET:
                builder.get();
                break;
            case com.android.volley.Request.Method.POST:
                builder.post(createRequestBody(request));
                break;
            case com.android.volley.Request.Method.PUT:
                builder.put(createRequestBody(request));
                break;
            case com.android.volley.Request.Method.DELETE:
                builder.delete(createRequestBody(request));
                break;
            case com.android.volley.Request.Method.HEAD:
                builder.head();
                break;
            case com.android.volley.Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;
            case com.android.volley.Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case com.android.volley.Request.Method.PATCH:
                builder.patch(createRequestBody(request));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * The content type comes from the Volley request, as in the legacy branch, and a missing body
     * maps to null.
     */
    private static RequestBody createRequestBody(com.android.volley.Request r) throws AuthFailureError {
        final byte[] body = r.getBody();
        return (body == null) ? null : RequestBody.create(MediaType.parse(r.getBodyContentType()), body);
    }

    private List<Header> mapHeaders(Headers responseHeaders) {
        List<Header> headers = new ArrayList<>();
        for (int i = 0, len = responseHeaders.size(); i < len; i++) {
            final String name = responseHeaders.name(i), value = responseHeaders.value(i);
            // Entries without a name are skipped.
            if (name != null) {
                headers.add(new Header(name, value));
            }
        }
        return headers;
    }

    /**
     * Logs each network call's duration in milliseconds as the nanoTime difference divided by 1e6;
     * for example, 250000000 ns gives 250.0.
     */
    class LoggingTimeInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request request = chain.request();
            long t1 = System.nanoTime();
            okhttp3.Response response = chain.proceed(request);
            long t2 = System.nanoTime();
            Log.d("RequestTime", String.valueOf(response.request().url()) + " " + (t2 - t1) / 1e6d);
            return response;
        }
    }
}
