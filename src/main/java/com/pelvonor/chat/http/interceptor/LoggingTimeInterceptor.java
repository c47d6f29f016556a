/*
 * OkHttp interceptor that passes each request on unchanged through chain.proceed and returns the
 * response it gets back, also unchanged.
 */
package com.pelvonor.chat.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingTimeInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {//chain里面包含了request，请求结果通过proceed获取
        Request request = chain.request();

        System.nanoTime();//请求发起的时间

        // An IOException from later interceptors or from the network is not caught here, so it
        // reaches the caller.
        Response response = chain.proceed(request);
        System.nanoTime();//收到响应的时间

        return response;
    }
}
