package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the stand-in for the app's API server (see ApiServer): private messages and the chat
 * service. Hands each logged-in app its broker and topics (chat_server_data), keeps the messages
 * sent with coin/text and delivers each to the recipient's user topic on the broker, in the form
 * MqttReceiver.handleChatMsg and the LKCustom*Message parsers read; answers the history with a
 * user and the message box (users who wrote and got no answer yet); marks messages read. Also
 * each user's greeting texts (chat/greet-list beside the server's own suggestions, create-greet,
 * detele-greet), a hi with one of them (chat/click-hi), the sending of a photo of one's private
 * library (photo/send), of a video recorded in the chat (user/send-video) and of an invitation
 * to a dating (user/share; fav_list then says who has one).
 */
final class ChatApi {

    /** The gif faces this server offers (file names under the file domain). */
    static final String[] GIF_FACES = {"gif/face_hello.gif", "gif/face_smile.gif", "gif/face_love.gif", "gif/face_bye.gif"};

    /** The backgrounds this server offers for a private chat and for a room (file names; plain pictures of one colour). */
    static final String[] CHAT_BACKGROUNDS = {"background/chat_sky.jpg", "background/chat_sea.jpg", "background/chat_flowers.jpg"};
    static final String[] ROOM_BACKGROUNDS = {"background/room_stage.jpg", "background/room_night.jpg", "background/room_garden.jpg"};

    /** The greeting texts this server suggests to everyone (chat/greet-list's system_greet_list). */
    static final String[] SYSTEM_GREETS = {"你好，很高兴认识你", "在吗？想和你聊聊天", "今天过得怎么样？"};

    /** Each user's own greeting texts, per server: uid -> {id, content}, in the order written. */
    private static final java.util.Map<ApiServer, java.util.Map<Integer, java.util.List<String[]>>> GREETS = new java.util.WeakHashMap<>();
    private static int nextGreetId = 1;

    /** The dating invitations sent, per server: "from>to". */
    private static final java.util.Map<ApiServer, java.util.Set<String>> SHARED = new java.util.WeakHashMap<>();

    private ChatApi() {
    }

    private static synchronized java.util.List<String[]> greets(ApiServer s, Store.UserRec me) {
        return GREETS.computeIfAbsent(s, k -> new java.util.HashMap<>()).computeIfAbsent(me.uid, k -> new java.util.ArrayList<>());
    }

    /** A greeting text as MassCopyModel.MassCopyItem reads it (status "1": in use). */
    private static JSONObject greet(String id, String content) {
        JSONObject g = new JSONObject(true);
        g.put("id", id);
        g.put("content", content);
        g.put("status", "1");
        return g;
    }

    /** A face of the set as the file domain serves it: a plain 32x32 GIF of one colour (placeholder art). */
    private static byte[] placeholderGif(int rgb) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, rgb | 0x404040);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "gif", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** One page of backgrounds as the app's Image beans read them; the chosen one is user/set. */
    static JSONArray backgrounds(String[] names, int page) {
        JSONArray list = new JSONArray();
        for (String name : InfoApi.page(java.util.Arrays.asList(names), page)) {
            JSONObject b = new JSONObject(true);
            b.put("filename", name);
            list.add(b);
        }
        return list;
    }

    static void register(ApiServer s) {
        s.route("coin/text", r -> send(s, r));
        s.route("coin/group", r -> group(s, r));
        s.route("user/send", r -> notice(s, r));
        for (String name : GIF_FACES) OssStore.OBJECTS.computeIfAbsent(name, k -> placeholderGif(k.hashCode()));
        for (String name : CHAT_BACKGROUNDS) MaterialApi.stored(name);
        for (String name : ROOM_BACKGROUNDS) MaterialApi.stored(name);
        s.route("gif", r -> {
            // The gif faces a chat offers: the files of the app's face set, by name.
            JSONArray faces = new JSONArray();
            for (String name : GIF_FACES) {
                JSONObject f = new JSONObject(true);
                f.put("filename", name);
                faces.add(f);
            }
            JSONObject o = new JSONObject(true);
            o.put("gif_face", faces);
            return o;
        });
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
        s.route("chat/message-box-list", r -> {
            Store.UserRec me = r.me();
            JSONArray rows = new JSONArray();
            java.util.List<Integer> peers = boxPeers(s, me);
            for (int peer : InfoApi.page(peers, r.page())) rows.add(conversation(s, me, s.store.user(peer), "msg_box"));
            JSONObject box = new JSONObject(true);
            box.put("list", rows);
            JSONObject o = new JSONObject(true);
            o.put("msg_box_list", box);
            return o;
        });
        s.route("chat/message-box-read-all", r -> {
            Store.UserRec me = r.me();
            java.util.List<Integer> peers = boxPeers(s, me);
            for (Store.ChatMsg m : s.store.messages) if (m.to == me.uid && peers.contains(m.from)) m.read = true;
            return new JSONObject();
        });
        s.route("chat/del-message-box", r -> {
            Store.UserRec me = r.me();
            java.util.List<Integer> peers = boxPeers(s, me);
            s.store.messages.removeIf(m -> m.to == me.uid && peers.contains(m.from));
            return new JSONObject();
        });
        s.route("chat/greet-list", r -> {
            JSONArray mine = new JSONArray();
            for (String[] g : greets(s, r.me())) mine.add(greet(g[0], g[1]));
            JSONArray system = new JSONArray();
            for (int i = 0; i < SYSTEM_GREETS.length; i++) system.add(greet("s" + (i + 1), SYSTEM_GREETS[i]));
            JSONObject o = new JSONObject(true);
            o.put("me_greet_list", mine);
            o.put("system_greet_list", system);
            return o;
        });
        s.route("chat/create-greet", r -> {
            String content = r.str("content").trim();
            if (content.isEmpty()) throw new ApiError("param_err", "请输入打招呼内容");
            synchronized (ChatApi.class) {
                greets(s, r.me()).add(new String[]{String.valueOf(nextGreetId++), content});
            }
            return new JSONObject();
        });
        s.route("chat/detele-greet", r -> {
            String id = r.str("greet_id");
            if (!greets(s, r.me()).removeIf(g -> g[0].equals(id))) throw new ApiError("not_exist", "该问候语不存在");
            return new JSONObject();
        });
        s.route("photo/send", r -> {
            Store.UserRec me = r.me();
            Store.UserRec to = recipient(s, r, me);
            String id = r.str("id").trim();
            String[] photo = null;
            for (String[] p : me.photos) if (p[0].equals(id)) photo = p;
            if (photo == null) throw new ApiError("not_exist", "照片不存在");
            JSONObject data = new JSONObject(true);
            data.put("data_type", "private_photo");
            data.put("id", Integer.parseInt(photo[0]));
            data.put("uid", me.uid);
            data.put("filename", photo[1]);
            data.put("cover", UserApi.cover(photo[1]));
            JSONObject o = new JSONObject(true);
            o.put("msg", deliver(s, me, to, data));
            return o;
        });
        s.route("chat/click-hi", r -> {
            // A hi from a list: one of my own greetings (chat/greet-list), else one of the server's.
            Store.UserRec me = r.me();
            Store.UserRec to = recipient(s, r, me);
            java.util.List<String[]> mine = greets(s, me);
            String text = mine.isEmpty() ? SYSTEM_GREETS[Crypto.randomInt(SYSTEM_GREETS.length)] : mine.get(Crypto.randomInt(mine.size()))[1];
            JSONArray sent = new JSONArray();
            sent.add(deliver(s, me, to, messageData(text)));
            return groupList(sent);
        });
        s.route("user/send-video", r -> {
            // A video recorded in the chat: its cover and file as uploaded, its length in ms.
            Store.UserRec me = r.me();
            Store.UserRec to = recipient(s, r, me);
            if (r.str("cover").trim().isEmpty() || r.str("url").trim().isEmpty()) throw new ApiError("param_err", "请上传视频和封面");
            JSONObject data = new JSONObject(true);
            data.put("data_type", "video");
            data.put("cover", r.str("cover"));
            data.put("filename", r.str("url"));
            data.put("length", r.num("length", 0));
            JSONObject o = new JSONObject(true);
            o.put("msg", deliver(s, me, to, data));
            return o;
        });
        s.route("user/share", r -> {
            // An invitation to a dating (the host's uid): its card, with the host's dating cover.
            Store.UserRec me = r.me();
            Store.UserRec to = recipient(s, r, me);
            Store.UserRec host = s.store.user((int) r.num("dating_id", 0));
            if (host == null) throw new ApiError("user_not_exist", "用户不存在");
            JSONObject data = new JSONObject(true);
            data.put("data_type", "share_dating");
            data.put("dating_id", String.valueOf(host.uid));
            data.put("room_cover", DatingApi.cover(host));
            data.put("bottom_text_left", host.nickname);
            data.put("bottom_text_right", "邀请你视频约会");
            synchronized (ChatApi.class) {
                SHARED.computeIfAbsent(s, k -> new java.util.HashSet<>()).add(me.uid + ">" + to.uid);
            }
            JSONObject o = new JSONObject(true);
            o.put("msg", deliver(s, me, to, data));
            return o;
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

    /**
     * The message box: users who wrote to me and got no answer yet, latest first. A reply moves the
     * conversation out of the box.
     */
    static java.util.List<Integer> boxPeers(ApiServer s, Store.UserRec me) {
        java.util.LinkedHashMap<Integer, Long> last = new java.util.LinkedHashMap<>();
        java.util.Set<Integer> answered = new java.util.HashSet<>();
        for (Store.ChatMsg m : s.store.messages) {
            if (m.from == me.uid) answered.add(m.to);
            if (m.to == me.uid) last.put(m.from, m.createdAtMs);
        }
        java.util.List<Integer> peers = new java.util.ArrayList<>();
        for (int p : last.keySet()) if (!answered.contains(p) && s.store.user(p) != null) peers.add(p);
        peers.sort((a, b) -> Long.compare(last.get(b), last.get(a)));
        return peers;
    }

    /** One conversation row (LKChatMessage) of me with peer. */
    static JSONObject conversation(ApiServer s, Store.UserRec me, Store.UserRec peer, String chatType) {
        Store.ChatMsg lastMsg = null;
        int unreads = 0;
        long score = 0;
        for (Store.ChatMsg m : s.store.messages) {
            boolean mine = (m.from == me.uid && m.to == peer.uid) || (m.to == me.uid && m.from == peer.uid);
            if (!mine) continue;
            lastMsg = m;
            if (m.to == me.uid && !m.read) unreads++;
            // Intimacy: each message either sent counts 1, a gift its price in coins.
            score += "gift".equals(m.dataType) ? m.data.getLongValue("price") * m.data.getLongValue("number") : 1;
        }
        JSONObject row = new JSONObject(true);
        row.put("uid", peer.uid);
        row.put("to_uid", String.valueOf(peer.uid));
        row.put("nickname", peer.nickname);
        row.put("avatar", peer.avatar);
        row.put("unreads", unreads);
        row.put("score", String.valueOf(score));
        row.put("chat_type", chatType);
        row.put("chat_list_id", Math.min(me.uid, peer.uid) + "_" + Math.max(me.uid, peer.uid));
        if (lastMsg != null) {
            JSONObject lm = new JSONObject(true);
            lm.put("from_uid", lastMsg.from);
            lm.put("to_uid", lastMsg.to);
            lm.put("data_type", lastMsg.dataType);
            lm.put("content", lastMsg.data.getString("content") != null ? lastMsg.data.getString("content") : "[" + lastMsg.dataType + "]");
            row.put("last_msg", lm);
            row.put("last_time", lastMsg.createdAtMs / 1000);
            row.put("updated_at", lastMsg.createdAtMs / 1000);
        }
        return row;
    }

    static int unread(ApiServer s, Store.UserRec me) {
        int n = 0;
        for (Store.ChatMsg m : s.store.messages) if (m.to == me.uid && !m.read) n++;
        return n;
    }

    /** The user to_uid names, who may get a message from me. */
    static Store.UserRec recipient(ApiServer s, Req r, Store.UserRec me) throws ApiError {
        Store.UserRec to = s.store.user((int) r.num("to_uid", 0));
        if (to == null) throw new ApiError("user_not_exist", "用户不存在");
        if (to.uid == me.uid) throw new ApiError("param_err", "不能给自己发消息");
        if (to.blacks.contains(me.uid)) throw new ApiError("user_block", "对方已将你拉黑，无法发送消息");
        return to;
    }

    private static Object send(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Store.UserRec to = recipient(s, r, me);
        JSONObject data = messageData(r.str("content"));
        if (data == null) throw new ApiError("param_err", "消息不能为空");
        JSONObject o = new JSONObject(true);
        o.put("msg", deliver(s, me, to, data));
        return o;
    }

    /**
     * A notice that is no message (type typing): not stored, only passed on to the other user's
     * topic with the sender's uid, as MqttReceiver reads it.
     */
    private static Object notice(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Store.UserRec to = s.store.user((int) r.num("to_uid", 0));
        if (to == null) throw new ApiError("user_not_exist", "用户不存在");
        if (!"typing".equals(r.str("type"))) throw new ApiError("param_err", "参数错误");
        if (to.blacks.contains(me.uid)) return new JSONObject();
        JSONObject msg = new JSONObject(true);
        msg.put("type", "typing");
        msg.put("uid", String.valueOf(me.uid));
        msg.put("to_uid", String.valueOf(to.uid));
        msg.put("content", r.str("content"));
        s.broker.publish(Broker.userTopic(to.uid), ApiServer.json(msg));
        return new JSONObject();
    }

    /**
     * The data of a message: a JSON object with data_type as sent; one with type (a gif face, a
     * private photo or video, as the app's actions send them) becomes a message of that data_type,
     * its photo_id or video_id the id of what it shows; else plain text; null when empty.
     */
    private static JSONObject messageData(String content) {
        if (content.trim().isEmpty()) return null;
        if (content.trim().startsWith("{")) {
            try {
                JSONObject d = JSON.parseObject(content);
                if (d.containsKey("data_type")) return d;
                if (d.getString("type") != null && !d.getString("type").isEmpty()) {
                    d.put("data_type", d.remove("type"));
                    if (d.containsKey("photo_id")) d.put("id", d.get("photo_id"));
                    if (d.containsKey("video_id")) d.put("id", d.get("video_id"));
                    return d;
                }
            } catch (RuntimeException e) {
                // plain text that starts with a brace
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("data_type", "text");
        d.put("content", content);
        return d;
    }

    /** owner's fav_list rows with is_dating_shared: "1" for a user owner sent a dating invitation (user/share). */
    static synchronized JSONArray withShared(ApiServer s, Store.UserRec owner, JSONArray rows) {
        java.util.Set<String> shared = SHARED.getOrDefault(s, java.util.Collections.emptySet());
        for (Object row : rows) {
            JSONObject u = (JSONObject) row;
            u.put("is_dating_shared", shared.contains(owner.uid + ">" + u.getString("uid")) ? "1" : "0");
        }
        return rows;
    }

    /** Messages just sent, as one group of group_list, the shape MassMessageHelper saves. */
    static JSONObject groupList(JSONArray sent) {
        JSONObject group = new JSONObject(true);
        group.put("list", sent);
        JSONArray groups = new JSONArray();
        groups.add(group);
        JSONObject o = new JSONObject();
        o.put("group_list", groups);
        return o;
    }

    /** Stores a message and publishes it on the recipient's user topic; returns it as sent. */
    static JSONObject deliver(ApiServer s, Store.UserRec me, Store.UserRec to, JSONObject data) {
        long nowMs = System.currentTimeMillis();
        Store.ChatMsg m = new Store.ChatMsg(Crypto.randomHex(12), s.store.nextTextId(), me.uid, to.uid,
                data.getString("data_type"), data, nowMs);
        s.store.messages.add(m);
        JSONObject msg = messageJson(m, me, to);
        msg.put("type", "text");
        msg.put("push", 1);
        msg.put("is_local", 1);
        msg.put("recipient_save", 1);
        JSONObject push = msg;
        if ("share_dating".equals(m.dataType)) {
            // A pushed dating card is read from the message's msg.data (LKCustomShareDatingMessage).
            push = new JSONObject(new java.util.LinkedHashMap<>(msg));
            push.put("msg", new JSONObject(java.util.Collections.singletonMap("data", data)));
        }
        s.broker.publish(Broker.userTopic(to.uid), ApiServer.json(push));
        return msg;
    }

    private static JSONObject messageJson(Store.ChatMsg m, Store.UserRec from, Store.UserRec to) {
        JSONObject msg = new JSONObject(true);
        msg.put("msg_id", m.msgId);
        msg.put("chat_text_id", String.valueOf(m.textId));
        msg.put("created_at_ms", String.valueOf(m.createdAtMs));
        msg.put("uid", String.valueOf(from.uid));
        msg.put("nickname", from.nickname);
        msg.put("avatar", from.avatar);
        msg.put("to_uid", String.valueOf(to.uid));
        msg.put("to_nickname", to.nickname);
        msg.put("to_avatar", to.avatar);
        msg.put("data", m.data);
        return msg;
    }

    /**
     * A group send (to_uid: ids joined by commas): picks the users who take the content and
     * answers them (to_uid, and send_list with each one's content, nickname and avatar); the app
     * then sends the message to each of them itself (coin/text, or the private photo/video send).
     */
    private static Object group(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        String content = r.str("content");
        if (content.trim().isEmpty()) throw new ApiError("param_err", "消息不能为空");
        JSONArray accepted = new JSONArray();
        JSONArray sendList = new JSONArray();
        for (String id : r.str("to_uid").split(",")) {
            Store.UserRec to;
            try {
                to = s.store.user(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                continue;
            }
            if (to == null || to.uid == me.uid || to.blacks.contains(me.uid) || accepted.contains(String.valueOf(to.uid))) continue;
            accepted.add(String.valueOf(to.uid));
            JSONObject one = new JSONObject(true);
            one.put("uid", to.uid);
            one.put("content", content);
            one.put("nickname", to.nickname);
            one.put("avatar", to.avatar);
            sendList.add(one);
        }
        if (accepted.isEmpty()) throw new ApiError("param_err", "没有可发送的用户");
        JSONObject o = new JSONObject(true);
        o.put("to_uid", accepted);
        o.put("content", content);
        o.put("send_list", sendList);
        return o;
    }

    /**
     * Messages between me and peer, oldest first: with all=0 and a chat_text_id, the first page of
     * those after it (over "1": more follow); else the last page of those older than chat_text_id
     * when given (over "1": no older ones).
     */
    static JSONObject msgList(ApiServer s, Req r, Store.UserRec me, Store.UserRec peer) {
        boolean after = "0".equals(r.str("all")) && r.has("chat_text_id");
        long id = r.num("chat_text_id", Long.MAX_VALUE);
        java.util.List<Store.ChatMsg> all = new java.util.ArrayList<>();
        boolean mine = false, theirs = false;
        for (Store.ChatMsg m : s.store.messages) {
            boolean a = m.from == me.uid && m.to == peer.uid, b = m.to == me.uid && m.from == peer.uid;
            if (!a && !b) continue;
            mine |= a;
            theirs |= b;
            if (after ? m.textId > id : m.textId < id) all.add(m);
        }
        int from = after ? 0 : Math.max(0, all.size() - InfoApi.PAGE_SIZE);
        int to = after ? Math.min(all.size(), InfoApi.PAGE_SIZE) : all.size();
        JSONArray list = new JSONArray();
        for (Store.ChatMsg m : all.subList(from, to)) {
            Store.UserRec f = m.from == me.uid ? me : peer, t = m.from == me.uid ? peer : me;
            JSONObject j = messageJson(m, f, t);
            j.put("created_at_ms", m.createdAtMs);
            j.put("recieve_at", m.createdAtMs / 1000);
            j.put("_created_at", java.time.Instant.ofEpochMilli(m.createdAtMs).toString());
            list.add(j);
        }
        JSONObject o = new JSONObject(true);
        o.put("is_bout", mine && theirs ? 1 : 0);
        o.put("over", (after ? to < all.size() : from == 0) ? "1" : "0");
        o.put("list", list);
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
