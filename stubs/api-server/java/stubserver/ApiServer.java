package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's production API server (ApiUtils.getHost() and its URL builders), for
 * running the app on this machine: a plain JDK HTTP server answering the calls the app makes,
 * each answer computed from what this server holds in memory (Store) and what the request sent.
 * It reads requests the way the app sends them (the common query of ApiUtils, the AES
 * X-Request-Code header, form posts), checks the _sign of signed calls, answers in the JSON
 * shapes the app's parsers read, and publishes the messages the app expects from the server to
 * the MQTT broker (Broker). Where the real server would send an SMS, it prints the code on its
 * console.
 *
 * Areas: UserApi (sms, login, sign-up steps, settings), InfoApi (user/info and its fields),
 * ListApi (index lists, nearby, follows), ChatApi (messages, conversations), PageApi (agreement
 * pages, app config), FileApi (upload sign and check), WalletApi (gifts and coins), MomentApi
 * (moments, likes, comments), RoomApi (live and voice rooms), CallApi (private video calls),
 * DatingApi (speed dating and the video match), PayApi (recharge orders, left unpaid).
 */
public final class ApiServer {

    /** One served call; returns a JSONObject (sent as JSON) or a String (sent as HTML). */
    interface Route {
        Object handle(Req r) throws ApiError;
    }

    /** An answer to send as {"code": AES(json)}, the form HttpParamsUtil.decodeResponse reads. */
    static final class Coded {
        final JSONObject body;

        Coded(JSONObject body) {
            this.body = body;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    final Store store = new Store();
    final Config config = new Config();
    final Broker broker;
    private final HttpServer http;
    private final ExecutorService pool;
    private final PrintStream console;

    private ApiServer(int port, PrintStream console) throws IOException {
        this.console = console;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        broker = new Broker(System.getProperty("stubserver.mqtt", "127.0.0.1:1883"), console);
        UserApi.register(this);
        InfoApi.register(this);
        ListApi.register(this);
        ChatApi.register(this);
        PageApi.register(this);
        FileApi.register(this);
        WalletApi.register(this);
        MomentApi.register(this);
        RoomApi.register(this);
        VoiceRoomApi.register(this);
        FansClubApi.register(this);
        CallApi.register(this);
        DatingApi.register(this);
        PayApi.register(this);
        TabsApi.register(this);
        TeensApi.register(this);
        TaskApi.register(this);
        RoomTaskApi.register(this);
        TicketApi.register(this);
        BottleApi.register(this);
        FactionApi.register(this);
        InviteApi.register(this);
        MeApi.register(this);
        NobleApi.register(this);
        IndexApi.register(this);
        MaterialApi.register(this);
        ProfileApi.register(this);
        StoreApi.register(this);
        ApprenticeApi.register(this);
        PkApi.register(this);
        RoomAdminApi.register(this);
        RoomSignInApi.register(this);
        SkillApi.register(this);
        GameApi.register(this);
        ShareApi.register(this);
        OssStore.register(this, http);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port); see port(). */
    public static ApiServer start(int port) {
        return start(port, System.out);
    }

    /** As start(port), writing its console (requests, SMS codes, broker messages) to console. */
    public static ApiServer start(int port, PrintStream console) {
        try {
            ApiServer s = new ApiServer(port, console);
            s.http.start();
            s.log("API server stand-in listening on " + s.baseUrl());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API server on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        broker.close();
    }

    /**
     * The verification code last sent to phone and still valid, as the console printed it (what
     * the person reads off their SMS), or null.
     */
    public String sentCode(String phone) {
        synchronized (store) {
            Store.SmsCode c = store.smsCodes.get(phone);
            return c == null || c.expiresAt < System.currentTimeMillis() ? null : c.code;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /**
     * The host as ApiUtils.getHost() should give it: with a trailing slash, under the base path
     * api/ (the app also joins it as host + "/gif", and "//gif" alone would read as a host name).
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }

    void route(String path, Route r) {
        routes.put(path, r);
    }

    void log(String line) {
        console.println("[api-server] " + line);
        console.flush();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r;
            try {
                r = new Req(ex);
            } catch (IllegalArgumentException e) {
                send(ex, 400, "text/plain", e.getMessage());
                return;
            }
            r.server = this;
            Route route = routes.get(r.path);
            byte[] file = r.path.startsWith("file/") ? OssStore.OBJECTS.get(r.path.substring(5)) : null;
            if (file != null) {
                // The file domain (file_domain) serves what was uploaded to the object store, a
                // picture with the image processing its x-oss-process asks for.
                if (r.has("x-oss-process")) file = OssStore.process(file, r.str("x-oss-process"));
                log(r.method + " /" + r.path + " -> file");
                ex.sendResponseHeaders(200, file.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(file);
                }
                return;
            }
            if (route == null) {
                log(r.method + " /" + r.path + " -> 404");
                send(ex, 404, "text/plain", "no such call: /" + r.path);
                return;
            }
            Object out;
            synchronized (store) {
                try {
                    authenticate(r);
                    out = route.handle(r);
                } catch (ApiError e) {
                    out = e.toJson();
                }
            }
            String who = r.user != null ? " uid=" + r.user.uid : "";
            if (out instanceof JSONObject) {
                JSONObject o = (JSONObject) out;
                if (!o.containsKey("status")) o.put("status", "ok");
                log(r.method + " /" + r.path + who + " -> " + o.getString("status")
                        + (o.containsKey("err_code") ? " " + o.getString("err_code") : ""));
                send(ex, 200, "application/json; charset=utf-8", json(o));
            } else if (out instanceof Coded) {
                JSONObject o = ((Coded) out).body;
                if (!o.containsKey("status")) o.put("status", "ok");
                log(r.method + " /" + r.path + who + " -> " + o.getString("status") + " (coded)");
                JSONObject wrap = new JSONObject();
                wrap.put("code", Crypto.aesEncrypt(json(o)));
                send(ex, 200, "application/json; charset=utf-8", json(wrap));
            } else {
                log(r.method + " /" + r.path + who + " -> page");
                send(ex, 200, "text/html; charset=utf-8", String.valueOf(out));
            }
        } catch (RuntimeException e) {
            e.printStackTrace(console);
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    static String json(JSONObject o) {
        return o.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
    }

    /**
     * A signed call (with _sign) must carry the md5 of _uid, _mtime, the sign key and token, as
     * ApiUtils.getSign makes it; for a known uid the token must be that user's current one.
     */
    private void authenticate(Req r) throws ApiError {
        if (!r.params.containsKey("_sign")) return;
        String uid = r.str("_uid");
        String token = r.str("token");
        String expected = Crypto.md5(uid + r.str("_mtime") + Crypto.SIGN_KEY + token);
        if (!expected.equalsIgnoreCase(r.str("_sign"))) {
            throw new ApiError("sign_err", "签名错误");
        }
        long id = r.num("_uid", 0);
        if (id <= 0) return;
        Store.UserRec u = store.user((int) id);
        if (u == null || token.isEmpty() || !token.equals(u.token)) return;
        r.user = u;
        u.lastActiveAt = System.currentTimeMillis() / 1000;
        double lat = r.dbl("x", 0), lon = r.dbl("y", 0);
        if (lat != 0 || lon != 0) {
            u.lat = lat;
            u.lon = lon;
            u.located = true;
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
