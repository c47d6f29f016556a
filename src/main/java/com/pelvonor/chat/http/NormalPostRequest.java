package com.pelvonor.chat.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pelvonor.chat.config.HttpHeaderOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Form POST of a string map, answered with a JSON object. With encrypt set (the default of the
 * patched Volley Request) VolleyOkHttp3Stack moves the params, AES-encrypted, into the
 * X-Request-Code header and calls clearParams(), so they are not sent a second time in the body;
 * with encrypt = false they go as a plain url-encoded body.
 */
public class NormalPostRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> mListener;
    private Map<String, String> mMap;

    public NormalPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> map) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mMap = map;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return mMap;
    }

    /**
     * Drops this request's params. The caller's map is left as it was (several callers read it
     * again after the response), only this request stops referring to it.
     */
    @Override
    public void clearParams() {
        mMap = new HashMap<>();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        headers.putAll(HttpHeaderOptions.getInstance().getReqHeaders());
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
