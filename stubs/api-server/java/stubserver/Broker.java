package stubserver;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in for the app's API server (see ApiServer). The server's side of the chat
 * service: the broker it hands the app in chat_server_data (a local mosquitto) and the publishing
 * to it on the topics MqttReceiver reads (user/..., room/..., dating/..., groupchat/...,
 * order/...). It connects on first use and again after a lost connection; with no broker
 * running, a publish is logged and dropped, as a message to an offline chat service would be.
 */
final class Broker {

    /** host:port as the app gets it in chat_server_data.server (MqttReceiver adds tcp://). */
    final String address;
    private final PrintStream console;
    private MqttClient client;
    /** When the last connect failed; no new attempt for RETRY_MS after it. */
    private long failedAt;
    private static final long RETRY_MS = 10_000L;

    Broker(String address, PrintStream console) {
        this.address = address;
        this.console = console;
    }

    static String userTopic(int uid) {
        return "user/" + uid;
    }

    static String orderTopic(int uid) {
        return "order/" + uid;
    }

    static final String GROUPCHAT_TOPIC = "groupchat/all";

    synchronized boolean publish(String topic, String payload) {
        try {
            if (client == null || !client.isConnected()) {
                if (System.currentTimeMillis() - failedAt < RETRY_MS) {
                    console.println("[api-server] mqtt " + topic + " dropped (no broker at " + address + ")");
                    return false;
                }
                try {
                    connect();
                } catch (MqttException e) {
                    failedAt = System.currentTimeMillis();
                    throw e;
                }
            }
            MqttMessage m = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
            m.setQos(1);
            client.publish(topic, m);
            console.println("[api-server] mqtt " + topic + " <- " + payload);
            return true;
        } catch (MqttException e) {
            console.println("[api-server] mqtt publish to " + topic + " failed (" + address + "): " + e.getMessage());
            return false;
        }
    }

    private void connect() throws MqttException {
        if (client == null) {
            client = new MqttClient("tcp://" + address, "api-server-" + Crypto.randomHex(4), new MemoryPersistence());
        }
        MqttConnectOptions o = new MqttConnectOptions();
        o.setCleanSession(true);
        o.setConnectionTimeout(3);
        client.connect(o);
    }

    synchronized void close() {
        if (client == null) return;
        try {
            if (client.isConnected()) client.disconnect();
            client.close();
        } catch (MqttException ignored) {
            // closing anyway
        }
        client = null;
    }
}
