/*
 * Posts a map of byte-array values as a URL-encoded form and parses the reply as a JSON object.
 * getBody turns the map into name=value pairs, getBodyContentType labels them with Volley's
 * parameter encoding, and a successful reply goes to the listener given at construction.
 */
package com.pelvonor.chat.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyPostBinaryFormRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> mListener;
    private Map<String, byte[]> mMap;

    public VolleyPostBinaryFormRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, byte[]> map) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mMap = map;
    }


    private Map<String, byte[]> getPostByteParams() {
        return mMap;
    }

    /**
     * 重寫getBody()  Post的参数传递由getBody()方法的返回值实现。
     *
     * @throws AuthFailureError
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        // An empty or null map sends no body at all.
        if (getPostByteParams() != null && getPostByteParams().size() > 0) {
            return encodeParameters(getPostByteParams(), getParamsEncoding());
        }
        return null;
    }

    private byte[] encodeParameters(Map<String, byte[]> params,
                                    String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, byte[]> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(),
                        paramsEncoding));
                encodedParams.append('=');
                // ISO-8859-1 maps each byte to one char and back, so raw bytes survive: {0x41,
                // 0x20, 0xFF} becomes A+%FF. Keys, by contrast, use the request's parameter
                // encoding.
                encodedParams.append(URLEncoder.encode(new String(entry.getValue(), "ISO-8859-1"),
                        "ISO-8859-1"));
                // Every pair, including the last, ends with &; for {a: [0x41]} the body is a=A&.
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: "
                    + paramsEncoding, uee);
        }

    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is always decoded as UTF-8, whatever charset the headers state. Text that
            // is not a JSON object becomes a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Deliver the result to the listener provided at creation.
        mListener.onResponse(response);
    }

    /**
     * 重寫getBodyContentType()  设置提交的数据的类型
     */
    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

}
