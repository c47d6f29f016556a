package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
            mqtt.subscribe(Broker.userTopic(p.uid), (topic, m) ->
                    p.heard.add(JSON.parseObject(new String(m.getPayload(), StandardCharsets.UTF_8))));
        } catch (MqttException e) {
            throw new IOException("no MQTT broker at " + server.broker.address, e);
        }
        return p;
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
