package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the drift bottle (bottle/index,
 * send, find, reply, list, delete, clear). Each user may throw a few bottles and fish a few a day;
 * a fished bottle is one thrown by someone else that this user has not fished before, oldest
 * first; a bottle can be answered only by who fished it.
 */
final class BottleApi {

    static final int SENDS_A_DAY = 5;
    static final int FISHES_A_DAY = 10;
    static final int MAX_LENGTH = 60;

    private static final class Bottle {
        final int id;
        final int uid;
        final String content;
        final long createdAt;
        final Set<Integer> fishedBy = new HashSet<>();

        Bottle(int id, int uid, String content, long createdAt) {
            this.id = id;
            this.uid = uid;
            this.content = content;
            this.createdAt = createdAt;
        }
    }

    /** Uses of a day: {epoch day, sends, fishes}. */
    private final Map<Integer, long[]> used = new HashMap<>();
    private final List<Bottle> sea = new ArrayList<>();
    private int nextId = 1;

    private BottleApi() {
    }

    static void register(ApiServer s) {
        BottleApi b = new BottleApi();
        s.route("bottle/index", b::index);
        s.route("bottle/send", b::send);
        s.route("bottle/find", r -> b.find(s, r));
        s.route("bottle/reply", b::reply);
        s.route("bottle/list", b::list);
        s.route("bottle/delete", b::delete);
        s.route("bottle/clear", b::clear);
    }

    private long[] today(Store.UserRec me) {
        long day = LocalDate.now().toEpochDay();
        long[] u = used.get(me.uid);
        if (u == null || u[0] != day) {
            u = new long[]{day, 0, 0};
            used.put(me.uid, u);
        }
        return u;
    }

    private JSONObject index(Req r) throws ApiError {
        long[] u = today(r.me());
        JSONObject data = new JSONObject();
        data.put("send", String.valueOf(SENDS_A_DAY - u[1]));
        data.put("fishing", String.valueOf(FISHES_A_DAY - u[2]));
        data.put("white_webp", "bottle/sea_day.webp");
        data.put("night_webp", "bottle/sea_night.webp");
        data.put("fishing_white_webp", "bottle/fishing_day.webp");
        data.put("fishing_night_webp", "bottle/fishing_night.webp");
        data.put("white_send_webp", "bottle/throw_day.webp");
        data.put("night_send_webp", "bottle/throw_night.webp");
        JSONObject out = new JSONObject();
        out.put("data", data);
        return out;
    }

    private JSONObject send(Req r) throws ApiError {
        Store.UserRec me = r.me();
        String content = r.str("content");
        if (content.trim().isEmpty()) throw new ApiError("param_err", "请输入你想说的话");
        if (content.codePointCount(0, content.length()) > MAX_LENGTH) {
            throw new ApiError("param_err", "最多输入" + MAX_LENGTH + "个字");
        }
        long[] u = today(me);
        if (u[1] >= SENDS_A_DAY) throw new ApiError("bottle_no_chance", "今天扔瓶子的次数已用完");
        u[1]++;
        Bottle b = new Bottle(nextId++, me.uid, content, System.currentTimeMillis() / 1000);
        sea.add(b);
        JSONObject out = new JSONObject();
        out.put("id", String.valueOf(b.id));
        return out;
    }

    private JSONObject find(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        long[] u = today(me);
        if (u[2] >= FISHES_A_DAY) throw new ApiError("bottle_no_chance", "今天捞瓶子的次数已用完");
        for (Bottle b : sea) {
            if (b.uid == me.uid || b.fishedBy.contains(me.uid)) continue;
            Store.UserRec from = s.store.user(b.uid);
            if (from == null || me.blacks.contains(from.uid) || from.blacks.contains(me.uid)) continue;
            u[2]++;
            b.fishedBy.add(me.uid);
            JSONObject out = new JSONObject();
            out.put("id", String.valueOf(b.id));
            out.put("content", b.content);
            out.put("user", InfoApi.profile(s, from, InfoApi.now()));
            return out;
        }
        u[2]++;
        throw new ApiError("bottle_empty", "什么也没捞到，再试一次吧");
    }

    private JSONObject reply(Req r) throws ApiError {
        Store.UserRec me = r.me();
        Bottle b = bottle(r.num("id", 0));
        if (b == null || !b.fishedBy.contains(me.uid)) throw new ApiError("param_err", "瓶子不存在");
        return new JSONObject();
    }

    private JSONObject list(Req r) throws ApiError {
        Store.UserRec me = r.me();
        List<Bottle> mine = new ArrayList<>();
        for (int i = sea.size() - 1; i >= 0; i--) {
            if (sea.get(i).uid == me.uid) mine.add(sea.get(i));
        }
        JSONArray data = new JSONArray();
        for (Bottle b : InfoApi.page(mine, r.page())) {
            JSONObject o = new JSONObject();
            o.put("id", b.id);
            o.put("content", b.content);
            o.put("created_at", String.valueOf(b.createdAt));
            data.add(o);
        }
        JSONObject out = new JSONObject();
        out.put("data", data);
        return out;
    }

    private JSONObject delete(Req r) throws ApiError {
        Store.UserRec me = r.me();
        Bottle b = bottle(r.num("id", 0));
        if (b == null || b.uid != me.uid) throw new ApiError("param_err", "瓶子不存在");
        sea.remove(b);
        return new JSONObject();
    }

    private JSONObject clear(Req r) throws ApiError {
        Store.UserRec me = r.me();
        sea.removeIf(b -> b.uid == me.uid);
        return new JSONObject();
    }

    private Bottle bottle(long id) {
        for (Bottle b : sea) {
            if (b.id == id) return b;
        }
        return null;
    }
}
