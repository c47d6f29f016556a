package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's API server (see ApiServer). One request as the app sends it:
 * the path (host and doubled slashes of ApiUtils' "host + /path" dropped), and the parameters from
 * the query, a form body and the AES-encrypted X-Request-Code header (VolleyOkHttp3Stack moves the
 * query and the post params there). Signed calls (those with _sign) are checked like ApiUtils.getSign
 * makes them; the session user is the one whose uid and token were sent.
 */
final class Req {

    private static final Pattern PERCENT = Pattern.compile("%[0-9A-Fa-f]{2}");

    final String method;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, String> headers = new LinkedHashMap<>();
    /** The server answering this request. */
    ApiServer server;
    /** The logged-in user of a signed call with a valid uid and token, else null. */
    Store.UserRec user;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        java.net.URI uri = ex.getRequestURI();
        String rawPath = uri.getRawPath();
        if (uri.getScheme() == null && uri.getRawAuthority() != null) {
            // "host/" + "/user/info" gives a request line "//user/info", which reads as an
            // authority "user" and a path "/info".
            rawPath = "/" + uri.getRawAuthority() + (rawPath == null ? "" : rawPath);
        }
        path = normalize(rawPath);
        for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
        }
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = headers.getOrDefault("content-type", "");
        if (body.length > 0 && (type.isEmpty() || type.contains("x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        String code = headers.get("x-request-code");
        if (code != null && !code.isEmpty()) {
            // HttpParamsUtil puts the raw query values (as ApiUtils concatenated them) and the
            // post params into one JSON object.
            JSONObject obj = JSON.parseObject(Crypto.aesDecrypt(code));
            for (Map.Entry<String, Object> e : obj.entrySet()) {
                String v = e.getValue() == null ? "" : String.valueOf(e.getValue());
                params.put(e.getKey(), PERCENT.matcher(v).find() ? decode(v) : v);
            }
        }
    }

    /** The call's path, slashes trimmed, after the base path api/ (see ApiServer.baseUrl). */
    static String normalize(String rawPath) {
        String p = rawPath == null ? "" : rawPath.replaceAll("/{2,}", "/");
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.startsWith("api/") ? p.substring(4) : p.equals("api") ? "" : p;
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    String str(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    boolean has(String key) {
        String v = params.get(key);
        return v != null && !v.isEmpty();
    }

    long num(String key, long def) {
        try {
            return Long.parseLong(str(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double dbl(String key, double def) {
        try {
            return Double.parseDouble(str(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The page of a paged list, from 1. */
    int page() {
        long p = num("page", 1);
        return p < 1 ? 1 : (int) p;
    }

    /** The session user, or an uid_or_token_err answer when the call carries no valid login. */
    Store.UserRec me() throws ApiError {
        if (user == null) {
            throw new ApiError("uid_or_token_err", "登录已失效，请重新登录");
        }
        return user;
    }
}
