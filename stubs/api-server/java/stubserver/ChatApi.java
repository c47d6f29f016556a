package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the stand-in for the app's API server (see ApiServer): private messages and the chat
 * service. Hands each logged-in app its broker and topics (chat_server_data), keeps the messages
 * sent with coin/text and delivers each to the recipient's user topic on the broker, in the form
 * MqttReceiver.handleChatMsg and the LKCustom*Message parsers read; marks messages read.
 */
final class ChatApi {

    private ChatApi() {
    }

    static void register(ApiServer s) {
        s.route("coin/text", r -> send(s, r));
        s.route("chat/text", r -> read(s, r.me(), (int) r.num("to_uid", 0), r.num("text_id", Long.MAX_VALUE)));
        s.route("chat/read", r -> read(s, r.me(), (int) r.num("to_uid", r.num("uid", 0)), Long.MAX_VALUE));
        s.route("chat/read-all", r -> {
            Store.UserRec me = r.me();
            for (Store.ChatMsg m : s.store.messages) if (m.to == me.uid) m.read = true;
            return new JSONObject();
        });
        s.route("chat/del", r -> {
            Store.UserRec me = r.me();
            int other = (int) r.num("to_uid", r.num("uid", 0));
            s.store.messages.removeIf(m -> (m.from == me.uid && m.to == other) || (m.to == me.uid && m.from == other));
            return new JSONObject();
        });
        s.route("chat/del-all", r -> {
            Store.UserRec me = r.me();
            s.store.messages.removeIf(m -> m.from == me.uid || m.to == me.uid);
            return new JSONObject();
        });
    }

    static JSONObject chatServerData(ApiServer s, Store.UserRec me) {
        JSONObject d = new JSONObject(true);
        d.put("server", s.broker.address);
        d.put("client_id", "app_" + me.uid + "_" + Crypto.randomHex(4));
        d.put("username", "u" + me.uid);
        d.put("password", me.token);
        JSONArray topics = new JSONArray();
        topics.add(Broker.userTopic(me.uid));
        topics.add(Broker.orderTopic(me.uid));
        topics.add(Broker.GROUPCHAT_TOPIC);
        d.put("topic", topics);
        return d;
    }

    static int unread(ApiServer s, Store.UserRec me) {
        int n = 0;
        for (Store.ChatMsg m : s.store.messages) if (m.to == me.uid && !m.read) n++;
        return n;
    }

    private static Object send(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Store.UserRec to = s.store.user((int) r.num("to_uid", 0));
        if (to == null) throw new ApiError("user_not_exist", "用户不存在");
        if (to.uid == me.uid) throw new ApiError("param_err", "不能给自己发消息");
        if (to.blacks.contains(me.uid)) throw new ApiError("user_block", "对方已将你拉黑，无法发送消息");
        String content = r.str("content");
        if (content.trim().isEmpty()) throw new ApiError("param_err", "消息不能为空");
        JSONObject data = null;
        if (content.trim().startsWith("{")) {
            try {
                data = JSON.parseObject(content);
            } catch (RuntimeException e) {
                data = null;
            }
        }
        if (data == null || !data.containsKey("data_type")) {
            data = new JSONObject(true);
            data.put("data_type", "text");
            data.put("content", content);
        }
        long nowMs = System.currentTimeMillis();
        Store.ChatMsg m = new Store.ChatMsg(Crypto.randomHex(12), s.store.nextTextId(), me.uid, to.uid,
                data.getString("data_type"), content, nowMs);
        s.store.messages.add(m);

        JSONObject msg = new JSONObject(true);
        msg.put("type", "text");
        msg.put("msg_id", m.msgId);
        msg.put("chat_text_id", String.valueOf(m.textId));
        msg.put("created_at_ms", String.valueOf(nowMs));
        msg.put("uid", String.valueOf(me.uid));
        msg.put("nickname", me.nickname);
        msg.put("avatar", me.avatar);
        msg.put("to_uid", String.valueOf(to.uid));
        msg.put("to_nickname", to.nickname);
        msg.put("to_avatar", to.avatar);
        msg.put("push", 1);
        msg.put("is_local", 1);
        msg.put("recipient_save", 1);
        msg.put("data", data);
        s.broker.publish(Broker.userTopic(to.uid), ApiServer.json(msg));

        JSONObject o = new JSONObject(true);
        o.put("msg", msg);
        return o;
    }

    private static Object read(ApiServer s, Store.UserRec me, int other, long upToTextId) {
        int n = 0;
        for (Store.ChatMsg m : s.store.messages) {
            if (m.to == me.uid && m.from == other && m.textId <= upToTextId && !m.read) {
                m.read = true;
                n++;
            }
        }
        JSONObject o = new JSONObject();
        o.put("read", n);
        return o;
    }
}
