package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * For tests: the other person of a call or a dating, on their own phone. It signs up by phone
 * and then makes its calls to the stub API server over HTTP, signed with its uid and token the
 * way the app signs them, so that the server answers and notifies the app under test as it would
 * for a second device. It hears what the server sends to its user topic on the broker.
 */
public final class Peer {

    public final int uid;
    private final String token;
    private final ApiServer server;
    private final BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();
    private MqttClient mqtt;

    private Peer(ApiServer server, int uid, String token) {
        this.server = server;
        this.uid = uid;
        this.token = token;
    }

    /** Signs up a new user with this phone number, gender (1 man, 2 woman) and nickname. */
    public static Peer signUp(ApiServer server, String phone, int gender, String nickname) throws IOException {
        send(server, "sms/send", "phone=" + phone);
        JSONObject login = send(server, "user/login", "platform=phone&phone=" + phone + "&sms_code=" + server.sentCode(phone));
        Peer p = new Peer(server, login.getIntValue("uid"), login.getString("token"));
        p.call("user/set-gender", "gender=" + gender);
        p.call("user/set", "key=nickname&value=" + URLEncoder.encode(nickname, "UTF-8"));
        try {
            MqttClient mqtt = new MqttClient("tcp://" + server.broker.address, "peer-" + p.uid + "-" + Crypto.randomHex(4),
                    new MemoryPersistence());
            mqtt.connect();
            p.mqtt = mqtt;
            mqtt.subscribe(Broker.userTopic(p.uid), (topic, m) ->
                    p.heard.add(JSON.parseObject(new String(m.getPayload(), StandardCharsets.UTF_8))));
        } catch (MqttException e) {
            throw new IOException("no MQTT broker at " + server.broker.address, e);
        }
        return p;
    }

    /** Enters the open room as a viewer (room/in) and from then on hears what the server sends to that room too. */
    public void enterRoom(int roomId) throws IOException, MqttException {
        call("room/in", "id=" + roomId);
        mqtt.subscribe(RoomApi.topic(roomId), (topic, m) -> heard.add(JSON.parseObject(new String(m.getPayload(), StandardCharsets.UTF_8))));
    }

    /** The next message of this type that reaches this user, waiting up to ten seconds. */
    public JSONObject heard(String type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        for (JSONObject m; (m = heard.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (type.equals(m.getString("type"))) return m;
        }
        throw new AssertionError("no " + type + " message reached user " + uid);
    }

    /** One signed call; answers the server's JSON (status "ok" or an err_code). */
    public JSONObject call(String path, String query) throws IOException {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = Crypto.md5(uid + time + Crypto.SIGN_KEY + token);
        return send(server, path, query + "&_uid=" + uid + "&token=" + token + "&_mtime=" + time + "&_sign=" + sign);
    }

    /**
     * Uploads a file to the object store as the app's OSS client does: upload credentials from
     * file/sign, then a signed PUT of the bytes under key in the bucket they name.
     */
    public void upload(String key, byte[] bytes) throws Exception {
        JSONObject sts = JSON.parseObject(Crypto.aesDecrypt(call("file/sign", "").getString("code")));
        String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
        String resource = "/" + sts.getString("BucketName") + "/" + key;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(sts.getString("AccessKeySecret").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(("PUT\n\napplication/octet-stream\n" + date
                + "\nx-oss-security-token:" + sts.getString("SecurityToken") + "\n" + resource).getBytes(StandardCharsets.UTF_8)));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + resource).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        c.setRequestProperty("Date", date);
        c.setRequestProperty("x-oss-security-token", sts.getString("SecurityToken"));
        c.setRequestProperty("Authorization", "OSS " + sts.getString("AccessKeyId") + ":" + signature);
        try (OutputStream out = c.getOutputStream()) {
            out.write(bytes);
        }
        if (c.getResponseCode() != 200) throw new IOException("upload of " + key + " refused: " + c.getResponseCode());
        c.disconnect();
    }

    private static JSONObject send(ApiServer server, String path, String query) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path + "?" + query).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }
}
