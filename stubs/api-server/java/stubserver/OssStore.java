package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the object store the app uploads to (AliOSS, over the OSS SDK): the bucket that
 * file/sign names, served path-style on the API server's own port (the SDK addresses an IP
 * endpoint as http://host:port/bucket/key). PUT stores the object's bytes, GET and HEAD give
 * them back, answering with the ETag (the body's MD5) the SDK reads. A put needs the SDK's
 * "OSS id:signature" Authorization with a security token from file/sign.
 */
final class OssStore {

    /** Stored objects by key (the name file/check handed out). */
    static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();

    private OssStore() {
    }

    static void register(ApiServer s, HttpServer http) {
        http.createContext("/" + FileApi.BUCKET + "/", ex -> {
            try {
                serve(s, ex);
            } finally {
                ex.close();
            }
        });
    }

    static boolean has(String key) {
        return OBJECTS.containsKey(key);
    }

    private static void serve(ApiServer s, HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath().substring(FileApi.BUCKET.length() + 2);
        String key = URLDecoder.decode(raw, "UTF-8");
        String method = ex.getRequestMethod();
        if ("PUT".equals(method)) {
            byte[] body = readAll(ex.getRequestBody());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
            if (auth == null || !auth.startsWith("OSS ") || token == null || token.isEmpty() || key.isEmpty()) {
                s.log("PUT /" + FileApi.BUCKET + "/" + key + " -> 403");
                send(ex, 403, error("AccessDenied", "missing or bad credentials"));
                return;
            }
            OBJECTS.put(key, body);
            ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", Crypto.randomHex(12));
            ex.getResponseHeaders().set("x-oss-hash-crc64ecma", String.valueOf(crc64(body)));
            s.log("PUT /" + FileApi.BUCKET + "/" + key + " -> stored " + body.length + " bytes");
            send(ex, 200, new byte[0]);
            return;
        }
        byte[] obj = OBJECTS.get(key);
        if (obj == null) {
            send(ex, 404, error("NoSuchKey", "The specified key does not exist."));
            return;
        }
        ex.getResponseHeaders().set("ETag", "\"" + md5(obj) + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", Crypto.randomHex(12));
        if ("HEAD".equals(method)) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(obj.length));
            ex.sendResponseHeaders(200, -1);
        } else {
            send(ex, 200, obj);
        }
    }

    private static byte[] error(String code, String message) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + Crypto.randomHex(12) + "</RequestId><HostId>127.0.0.1</HostId></Error>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02X", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** CRC-64/ECMA-182 as OSS reports it (reflected, all bits set in and out), unsigned. */
    private static String crc64(byte[] b) {
        long poly = 0xC96C5795D7870F42L;
        long crc = -1L;
        for (byte x : b) {
            crc ^= x & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ poly : crc >>> 1;
            }
        }
        return Long.toUnsignedString(~crc);
    }
}
