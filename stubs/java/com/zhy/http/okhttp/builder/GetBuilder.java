// Stand-in for okhttputils (com.zhy.http.okhttp): collects the url and headers of a GET request.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public class GetBuilder {

    private String mUrl;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    public GetBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public GetBuilder headers(Map<String, String> headers) {
        if (headers != null) mHeaders.putAll(headers);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(mUrl, mHeaders);
    }
}
