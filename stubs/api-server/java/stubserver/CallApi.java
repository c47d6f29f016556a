package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the signalling of private video
 * and voice calls. coin/chat-to invites (refused when either side is busy or the caller cannot pay
 * the first minute it pays), chat-start takes the call, chat-refuse / chat-cancel / chat-end end
 * it; each step reaches the other side as a chat_to, chat_start, chat_refuse, chat_cancel or
 * chat_end message on their user topic, as AVChatController reads them; room/dating-in gives the
 * call screen the partner's card and the call's chat topic, on which room/dating-send publishes
 * the messages of the call. At the end the man pays the woman's price per started minute (as far
 * as his coins go), whichever of them called, as the app's call screen weighs his coins against
 * her price, and she earns the share of it; between two men or two women the caller pays the
 * callee's price. The media go through the RTC engine, which is not part of this server: stream
 * ids are named, servers are empty.
 */
final class CallApi {

    /** The prices a user can set for a minute of video call: id -> coins. */
    static final Map<String, Long> PRICES = new LinkedHashMap<>();

    static {
        PRICES.put("1", 0L);
        PRICES.put("2", 10L);
        PRICES.put("3", 20L);
        PRICES.put("4", 50L);
    }

    private CallApi() {
    }

    static long price(Store.UserRec u) {
        Long p = PRICES.get(u.settings.getOrDefault("video_chat_price_id", "1"));
        return p == null ? 0 : p;
    }

    /** The one of a call whose price is paid: the woman in a call of a man and a woman, else the callee. */
    static Store.UserRec payee(Store.UserRec caller, Store.UserRec callee) {
        return caller.gender == 2 && callee.gender == 1 ? caller : callee;
    }

    static JSONArray priceList(Store.UserRec u) {
        JSONArray a = new JSONArray();
        String mine = u.settings.getOrDefault("video_chat_price_id", "1");
        for (Map.Entry<String, Long> e : PRICES.entrySet()) {
            JSONObject o = new JSONObject(true);
            o.put("id", e.getKey());
            o.put("price_detail", e.getValue() == 0 ? "免费" : e.getValue() + "金币/分钟");
            o.put("is_select", e.getKey().equals(mine) ? 1 : 0);
            a.add(o);
        }
        return a;
    }

    static void register(ApiServer s) {
        s.route("user/set-chat-price", r -> {
            Store.UserRec me = r.me();
            if (!PRICES.containsKey(r.str("id"))) throw new ApiError("param_err", "价格不存在");
            me.settings.put("video_chat_price_id", r.str("id"));
            JSONObject o = new JSONObject();
            o.put("current_price", price(me));
            return o;
        });
        s.route("coin/chat-to", r -> invite(s, r));
        s.route("coin/chat-start", r -> {
            Store.UserRec me = r.me();
            Store.Call c = call(s, me, r);
            if (c.callee != me.uid) throw new ApiError("param_err", "只能接听别人的来电");
            if (c.startedAt == 0) c.startedAt = System.currentTimeMillis();
            notify(s, "chat_start", me, c);
            return streams(c, me.uid);
        });
        s.route("coin/chat-refuse", r -> end(s, r, "chat_refuse"));
        s.route("coin/chat-cancel", r -> end(s, r, "chat_cancel"));
        s.route("coin/pop-chat-cancel", r -> end(s, r, "chat_cancel"));
        s.route("coin/chat-end", r -> end(s, r, "chat_end"));
        s.route("room/dating-send", r -> send(s, r));
        s.route("room/dating-in", r -> {
            // The call screen's room: the partner's card and the topic both sides' messages share.
            Store.UserRec me = r.me();
            Store.Call c = s.store.calls.get(me.uid);
            if (c == null || c.other(me.uid) != r.num("id", 0)) throw new ApiError("chat_not_exist", "通话已结束");
            JSONObject o = InfoApi.listEntry(s, me, s.store.user(c.other(me.uid)), InfoApi.now());
            o.put("id", String.valueOf(c.other(me.uid)));
            o.put("room_show_check_in", "0");
            o.put("room_icon_list", new JSONArray());
            JSONArray topics = new JSONArray();
            topics.add(topic(c));
            o.put("dating_chat_topic", topics);
            return o;
        });
    }

    /** A text message in the call, published to both sides on the call's topic. */
    private static Object send(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Store.Call c = s.store.calls.get(me.uid);
        if (c == null || c.other(me.uid) != r.num("id", 0)) throw new ApiError("chat_not_exist", "通话已结束");
        String content = r.str("content").trim();
        if (content.isEmpty()) throw new ApiError("param_err", "消息不能为空");
        if (content.length() > 100) throw new ApiError("param_err", "消息不能超过100字");
        JSONObject data = new JSONObject(true);
        data.put("user", RoomApi.roomUser(me));
        data.put("content", content);
        data.put("raw_content", content);
        JSONObject msg = new JSONObject(true);
        msg.put("type", "room_text");
        msg.put("msg_id", Crypto.randomHex(12));
        msg.put("created_at_ms", String.valueOf(System.currentTimeMillis()));
        msg.put("room_id", String.valueOf(c.callee));
        msg.put("data", data);
        s.broker.publish(topic(c), ApiServer.json(msg));
        JSONObject o = new JSONObject(true);
        o.put("content", content);
        return o;
    }

    /** The chat topic of a call, on which the messages and gifts in it reach both sides. */
    static String topic(Store.Call c) {
        return "dating/call_" + c.caller + "_" + c.callee;
    }

    private static Store.Call call(ApiServer s, Store.UserRec me, Req r) throws ApiError {
        Store.Call c = s.store.calls.get(me.uid);
        if (c == null || c.other(me.uid) != r.num("to_uid", 0)) throw new ApiError("chat_not_exist", "通话已结束");
        return c;
    }

    private static Object invite(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Store.UserRec to = s.store.user((int) r.num("to_uid", 0));
        if (to == null) throw new ApiError("user_not_exist", "用户不存在");
        if (to.uid == me.uid) throw new ApiError("param_err", "不能呼叫自己");
        if (to.blacks.contains(me.uid)) throw new ApiError("user_block", "对方已将你拉黑");
        if (s.store.calls.containsKey(me.uid)) throw new ApiError("busy", "你正在通话中");
        if (s.store.calls.containsKey(to.uid)) throw new ApiError("busy", "对方正在通话中，请稍后再试");
        long price = price(payee(me, to));
        if (payee(me, to) == to && me.coins < price) throw new ApiError("no_coin", "金币不足，与TA视频需要" + price + "金币/分钟");
        return open(s, me, to, r.has("type") ? r.str("type") : "video", r.str("created_in"), r.str("created_from"), r.str("extra_info"));
    }

    /** Starts a call from me to to and rings them; answers my stream parameters. */
    static JSONObject open(ApiServer s, Store.UserRec me, Store.UserRec to, String type, String createdIn,
                           String createdFrom, String extraInfo) {
        long price = price(payee(me, to));
        Store.Call c = new Store.Call(me.uid, to.uid, type, price, System.currentTimeMillis());
        c.createdIn = createdIn;
        c.createdFrom = createdFrom;
        c.extraInfo = extraInfo;
        s.store.calls.put(me.uid, c);
        s.store.calls.put(to.uid, c);
        notify(s, "chat_to", me, c);
        JSONObject o = streams(c, me.uid);
        o.put("price", price);
        return o;
    }

    private static Object end(ApiServer s, Req r, String type) throws ApiError {
        Store.UserRec me = r.me();
        Store.Call c = call(s, me, r);
        s.store.calls.remove(c.caller);
        s.store.calls.remove(c.callee);
        // The end of a call ends a speed date of either side, as the call screen's close does in
        // the app (AVChatActivity.finish).
        DatingApi.endDating(s, c.caller);
        DatingApi.endDating(s, c.callee);
        JSONObject o = new JSONObject(true);
        long seconds = c.startedAt == 0 ? 0 : (System.currentTimeMillis() - c.startedAt) / 1000;
        long cost = 0;
        if (c.startedAt != 0 && c.price > 0) {
            Store.UserRec caller = s.store.user(c.caller), callee = s.store.user(c.callee);
            Store.UserRec payee = payee(caller, callee), payer = payee == callee ? caller : callee;
            long minutes = Math.max(1, (seconds + 59) / 60);
            cost = Math.min(payer.coins, minutes * c.price);
            long income = cost * WalletApi.RECIPIENT_SHARE / 100;
            WalletApi.pay(payer, payee, cost, income, "与" + payee.nickname + "视频通话" + minutes + "分钟",
                    "与" + payer.nickname + "视频通话" + minutes + "分钟", InfoApi.now());
        }
        JSONObject n = notify(s, type, me, c);
        n.put("duration", seconds);
        o.put("duration", seconds);
        o.put("coins", cost);
        o.put("has_coins", me.coins);
        return o;
    }

    /** Tells the other side of the call what me did. */
    private static JSONObject notify(ApiServer s, String type, Store.UserRec me, Store.Call c) {
        JSONObject n = new JSONObject(true);
        n.put("type", type);
        n.put("msg_id", Crypto.randomHex(12));
        n.put("created_at_ms", String.valueOf(System.currentTimeMillis()));
        n.put("uid", String.valueOf(me.uid));
        n.put("from_uid", String.valueOf(me.uid));
        n.put("nickname", me.nickname);
        n.put("avatar", me.avatar);
        n.put("to_uid", String.valueOf(c.other(me.uid)));
        n.put("chat_type", c.type);
        n.put("created_in", c.createdIn);
        n.put("created_from", c.createdFrom);
        if (!c.extraInfo.isEmpty()) n.put("extra_info", c.extraInfo);
        n.put("price", c.price);
        n.putAll(streams(c, c.other(me.uid)));
        s.broker.publish(Broker.userTopic(c.other(me.uid)), ApiServer.json(n));
        return n;
    }

    /** The stream parameters for one side of a call. */
    private static JSONObject streams(Store.Call c, int side) {
        JSONObject o = new JSONObject(true);
        o.put("stream_id", "call_" + c.caller + "_" + c.callee + "_" + side);
        o.put("room_server", "");
        o.put("live_push_prefix", "");
        o.put("live_push_suffix", "");
        o.put("live_play_prefix", "");
        o.put("live_play_suffix", "");
        o.put("live_audio_suffix", "");
        o.put("enable", "0");
        o.put("domain", "");
        return o;
    }
}
