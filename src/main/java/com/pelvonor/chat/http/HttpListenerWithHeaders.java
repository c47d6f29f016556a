package com.pelvonor.chat.http;

import java.util.Map;

/**
 * Success callback of FastJsonRequest: the parsed body and the response headers.
 */
public interface HttpListenerWithHeaders<T> {
    void onResponse(T response, Map<String, String> headers);
}
