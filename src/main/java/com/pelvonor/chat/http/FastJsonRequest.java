/*
 * Volley calls parseNetworkResponse first, on its network thread, which stores the response
 * headers in a field and maps the body. deliverResponse then hands the bean together with those
 * stored headers to the listener, so it relies on that order of calls. The four-argument
 * constructor makes a GET request, and getHeaders adds the app's shared request headers to every
 * request.
 */
package com.pelvonor.chat.http;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pelvonor.chat.config.HttpHeaderOptions;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * GET request whose JSON body is mapped with fastjson onto clazz. The listener gets the bean and
 * the response headers; a body that is not JSON becomes a ParseError for the error listener.
 */
public class FastJsonRequest<T> extends Request<T> {

    private final Class<T> mClazz;
    private final HttpListenerWithHeaders<T> mListener;
    /**
     * Starts as an empty map, so the listener gets a map even if no headers were stored.
     */
    private Map<String, String> mResponseHeaders = new HashMap<>();

    public FastJsonRequest(String url, Class<T> clazz, HttpListenerWithHeaders<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, listener, errorListener);
    }

    /**
     * Lets a caller choose a method other than GET; nothing adds a request body.
     */
    public FastJsonRequest(int method, String url, Class<T> clazz, HttpListenerWithHeaders<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The app headers are added last, so they replace any of Volley's headers with the same
        // name.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        headers.putAll(HttpHeaderOptions.getInstance().getReqHeaders());
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type, with UTF-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            mResponseHeaders = response.headers == null ? new HashMap<String, String>() : response.headers;
            // A fastjson failure, such as a body that is not JSON, reaches the general catch and
            // becomes a ParseError.
            T bean = JSON.parseObject(json, mClazz);
            return Response.success(bean, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Without a listener the parsed bean is dropped.
        if (mListener != null) {
            mListener.onResponse(response, mResponseHeaders);
        }
    }
}
