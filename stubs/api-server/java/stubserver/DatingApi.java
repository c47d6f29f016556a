package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the stand-in for the app's API server (see ApiServer): speed dating and the video
 * match. A host opens a dating session (room/start-dating) with its dating topic (dating/HOST);
 * a guest joins a free open session (room/join-dating, -rand, -from-index) or is told there is
 * none, and moves on (room/refuse-dating); the host sees the guest through room_user_list on the
 * dating topic, and the guest sees end_dating when the host closes; a call of the host ends her
 * session too, as her app's call screen does when it closes. In the video match a user
 * waits (room/start-video-match) and is offered, as pop_dialog on their order topic, to the
 * online users of the other gender; when one takes the offer (room/connect-video-match) the one
 * who waited is told who (video_match, on their user topic) and calls her, and the offer is
 * withdrawn from the others (video_match_remove).
 */
final class DatingApi {

    private DatingApi() {
    }

    static String topic(int host) {
        return "dating/" + host;
    }

    static void register(ApiServer s) {
        s.route("room/start-dating", r -> {
            Store.UserRec me = r.me();
            // Her dating card shows her cover (set on the start page), else her avatar.
            if (cover(me).isEmpty()) throw new ApiError("param_err", "请先上传封面");
            Store.Dating d = s.store.datings.computeIfAbsent(me.uid, Store.Dating::new);
            d.open = true;
            d.guest = 0;
            d.startedAt = InfoApi.now();
            JSONObject o = new JSONObject(true);
            o.put("dating_server_topic", topics(d.host));
            o.put("room_chat_server", s.broker.address);
            o.put("stream_id", "dating_" + me.uid);
            o.put("room_background", "");
            o.put("room_enter_cover", cover(me));
            o.put("mic", "1");
            return o;
        });
        s.route("room/end-dating", r -> {
            endDating(s, r.me().uid);
            return new JSONObject();
        });
        s.route("room/join-dating", r -> join(s, r, 0));
        s.route("room/join-dating-rand", r -> join(s, r, 0));
        s.route("room/join-dating-from-index", r -> join(s, r, (int) r.num("to_uid", 0)));
        s.route("room/refuse-dating", r -> {
            Store.UserRec me = r.me();
            leave(s, me);
            return new JSONObject();
        });
        s.route("room/start-video-match", r -> startMatch(s, r.me()));
        s.route("room/end-video-match", r -> {
            endMatch(s, r.me().uid, 0);
            return new JSONObject();
        });
        s.route("room/out-video-match", r -> {
            endMatch(s, r.me().uid, 0);
            return new JSONObject();
        });
        s.route("room/connect-video-match", r -> connect(s, r));
    }

    /** Closes host's dating session if it is open, and tells its topic (end_dating). */
    static void endDating(ApiServer s, int host) {
        Store.Dating d = s.store.datings.get(host);
        if (d != null && d.open) {
            d.open = false;
            JSONObject data = new JSONObject();
            data.put("id", String.valueOf(d.host));
            publish(s, d.host, "end_dating", data);
            d.guest = 0;
        }
    }

    static String cover(Store.UserRec u) {
        String cover = u.settings.getOrDefault("room_cover", "");
        return cover.isEmpty() ? u.avatar : cover;
    }

    static JSONArray topics(int host) {
        JSONArray a = new JSONArray();
        a.add(topic(host));
        return a;
    }

    private static Object join(ApiServer s, Req r, int wanted) throws ApiError {
        Store.UserRec me = r.me();
        leave(s, me);
        List<Store.Dating> free = new ArrayList<>();
        for (Store.Dating d : s.store.datings.values()) {
            Store.UserRec host = s.store.user(d.host);
            if (!d.open || d.guest != 0 || d.host == me.uid || host.blacks.contains(me.uid) || me.blacks.contains(d.host)) continue;
            if (wanted != 0 && d.host != wanted) continue;
            free.add(d);
        }
        JSONObject o = new JSONObject(true);
        o.put("city", me.city);
        if (free.isEmpty()) {
            if (wanted != 0) throw new ApiError("dating_busy", "TA现在不在约会中");
            o.put("action", "room/no-dating");
            o.put("msg", "暂时没有正在约会的人");
            o.put("intro", "稍后再来看看吧");
            o.put("live_list", new JSONArray());
            return o;
        }
        Store.Dating d = free.get(Crypto.randomInt(free.size()));
        d.guest = me.uid;
        Store.UserRec host = s.store.user(d.host);
        o.put("id", String.valueOf(host.uid));
        o.put("home_id", host.uid);
        o.put("nickname", host.nickname);
        o.put("avatar", host.avatar);
        o.put("city", host.city);
        o.put("sign", host.sign);
        o.put("age", host.age(InfoApi.now()));
        o.put("live_level", String.valueOf(InfoApi.level(host.earned)));
        o.put("is_fav", me.favs.contains(host.uid) ? 1 : 0);
        o.put("video_chat_price", (int) CallApi.price(host));
        o.put("dating_cover", cover(host));
        o.put("dating_play_url", "");
        o.put("home_play_url", "");
        o.put("room_chat_server", s.broker.address);
        o.put("dating_server_topic", topics(host.uid));
        o.put("dating_next_time", 10);
        o.put("dating_loading_time", 3);
        o.put("mic", "1");
        publishGuests(s, d);
        return o;
    }

    /** Takes me out of the dating session I am the guest of. */
    private static void leave(ApiServer s, Store.UserRec me) {
        for (Store.Dating d : s.store.datings.values()) {
            if (d.guest == me.uid) {
                d.guest = 0;
                if (d.open) publishGuests(s, d);
            }
        }
    }

    private static void publishGuests(ApiServer s, Store.Dating d) {
        JSONObject msg = new JSONObject(true);
        msg.put("type", "room_user_list");
        msg.put("msg_id", Crypto.randomHex(12));
        msg.put("created_at_ms", String.valueOf(System.currentTimeMillis()));
        msg.put("room_id", String.valueOf(d.host));
        JSONArray guests = new JSONArray();
        Store.UserRec g = d.guest == 0 ? null : s.store.user(d.guest);
        if (g != null) {
            JSONObject u = new JSONObject(true);
            u.put("id", g.uid);
            u.put("nickname", g.nickname);
            u.put("avatar", g.avatar);
            u.put("gender", g.gender);
            u.put("wealth_level", InfoApi.level(g.spent));
            u.put("live_level", InfoApi.level(g.earned));
            u.put("position", 1);
            guests.add(u);
        }
        msg.put("count", guests.size());
        msg.put("data", guests);
        s.broker.publish(topic(d.host), ApiServer.json(msg));
    }

    private static void publish(ApiServer s, int host, String type, JSONObject data) {
        JSONObject msg = new JSONObject(true);
        msg.put("type", type);
        msg.put("msg_id", Crypto.randomHex(12));
        msg.put("created_at_ms", String.valueOf(System.currentTimeMillis()));
        msg.put("room_id", String.valueOf(host));
        msg.put("data", data);
        s.broker.publish(topic(host), ApiServer.json(msg));
    }

    private static Object startMatch(ApiServer s, Store.UserRec me) throws ApiError {
        if (s.store.calls.containsKey(me.uid)) throw new ApiError("busy", "你正在通话中");
        Set<Integer> offered = new LinkedHashSet<>();
        s.store.videoMatch.put(me.uid, offered);
        long now = InfoApi.now();
        JSONObject data = InfoApi.profile(s, me, now);
        data.put("id", String.valueOf(me.uid));
        data.put("cover", cover(me));
        data.put("dating_play_url", "http://127.0.0.1:" + s.port() + "/live/match_" + me.uid + ".flv");
        for (Store.UserRec u : ListApi.candidates(s, me)) {
            if (!InfoApi.online(u, now) || s.store.calls.containsKey(u.uid)) continue;
            offered.add(u.uid);
            JSONObject msg = new JSONObject(true);
            msg.put("type", "pop_dialog");
            msg.put("msg_id", Crypto.randomHex(12));
            msg.put("created_at_ms", String.valueOf(System.currentTimeMillis()));
            msg.put("data", data);
            s.broker.publish(Broker.orderTopic(u.uid), ApiServer.json(msg));
        }
        JSONObject o = new JSONObject(true);
        o.put("offered", offered.size());
        o.put("dating_stream_id", "match_" + me.uid);
        return o;
    }

    /** Ends a wait in the video match and withdraws its offers (but from keep). */
    private static void endMatch(ApiServer s, int uid, int keep) {
        Set<Integer> offered = s.store.videoMatch.remove(uid);
        if (offered == null) return;
        JSONObject data = new JSONObject();
        data.put("id", String.valueOf(uid));
        for (int to : offered) {
            if (to == keep) continue;
            JSONObject msg = new JSONObject(true);
            msg.put("type", "video_match_remove");
            msg.put("msg_id", Crypto.randomHex(12));
            msg.put("created_at_ms", String.valueOf(System.currentTimeMillis()));
            msg.put("data", data);
            s.broker.publish(Broker.orderTopic(to), ApiServer.json(msg));
        }
    }

    private static Object connect(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        int waiting = (int) r.num("uid", 0);
        Set<Integer> offered = s.store.videoMatch.get(waiting);
        if (offered == null || !offered.contains(me.uid)) throw new ApiError("match_gone", "对方已被其他人抢走啦");
        if (s.store.calls.containsKey(me.uid) || s.store.calls.containsKey(waiting)) throw new ApiError("busy", "对方正在通话中");
        endMatch(s, waiting, me.uid);
        // The one who waited is told who took the offer, and calls her.
        JSONObject data = new JSONObject();
        data.put("match_uid", String.valueOf(me.uid));
        JSONObject msg = new JSONObject(true);
        msg.put("type", "video_match");
        msg.put("msg_id", Crypto.randomHex(12));
        msg.put("created_at_ms", String.valueOf(System.currentTimeMillis()));
        msg.put("data", data);
        s.broker.publish(Broker.userTopic(waiting), ApiServer.json(msg));
        return new JSONObject();
    }
}
