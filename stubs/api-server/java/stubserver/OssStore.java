package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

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

    /**
     * A picture as OSS image processing gives it for an x-oss-process value such as
     * "image/resize,w_360/blur,r_50,s_24/format,jpg": resize,w_ narrows it to that width keeping
     * the ratio (a narrower picture stays as it is, as OSS does by default), blur,r_,s_ blurs it
     * with a Gaussian of that radius and standard deviation; it is encoded again in its own format
     * and other steps are left out. A file that is no picture ImageIO reads comes back as it is.
     */
    static byte[] process(byte[] file, String value) throws IOException {
        if (!value.startsWith("image/")) return file;
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(file));
        java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
        if (!readers.hasNext()) return file;
        ImageReader reader = readers.next();
        reader.setInput(in);
        String format = reader.getFormatName().toLowerCase();
        BufferedImage img = reader.read(0);
        for (String step : value.substring(6).split("/")) {
            Map<String, Integer> p = new java.util.HashMap<>();
            for (String a : step.split(",")) {
                if (a.matches("[a-z]+_\\d+")) p.put(a.substring(0, a.indexOf('_')), Integer.valueOf(a.substring(a.indexOf('_') + 1)));
            }
            if (step.startsWith("resize,") && p.getOrDefault("w", img.getWidth()) < img.getWidth()) {
                BufferedImage small = new BufferedImage(p.get("w"), Math.max(1, img.getHeight() * p.get("w") / img.getWidth()),
                        BufferedImage.TYPE_INT_ARGB);
                java.awt.Graphics2D g = small.createGraphics();
                g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(img, 0, 0, small.getWidth(), small.getHeight(), null);
                g.dispose();
                img = small;
            } else if (step.startsWith("blur,")) {
                img = blur(img, Math.max(1, p.getOrDefault("r", 1)), Math.max(1, p.getOrDefault("s", 1)));
            }
        }
        boolean jpeg = format.equals("jpeg") || format.equals("jpg");
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, img.getWidth(), img.getHeight(), img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth()), 0, img.getWidth());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (!ImageIO.write(out, format, bytes)) ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }

    /** The picture blurred by a Gaussian of radius r and standard deviation s, across then down. */
    private static BufferedImage blur(BufferedImage img, int r, int s) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        float[] k = new float[2 * r + 1];
        float total = 0;
        for (int i = -r; i <= r; i++) total += k[i + r] = (float) Math.exp(-i * i / (2.0 * s * s));
        for (int pass = 0; pass < 2; pass++) {
            int[] out = new int[px.length];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float[] sum = new float[4];
                    for (int i = -r; i <= r; i++) {
                        int c = pass == 0 ? px[y * w + Math.min(w - 1, Math.max(0, x + i))]
                                : px[Math.min(h - 1, Math.max(0, y + i)) * w + x];
                        for (int ch = 0; ch < 4; ch++) sum[ch] += (c >>> (8 * ch) & 0xFF) * k[i + r];
                    }
                    for (int ch = 0; ch < 4; ch++) out[y * w + x] |= Math.min(255, Math.round(sum[ch] / total)) << (8 * ch);
                }
            }
            px = out;
        }
        BufferedImage blurred = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        blurred.setRGB(0, 0, w, h, px, 0, w);
        return blurred;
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
