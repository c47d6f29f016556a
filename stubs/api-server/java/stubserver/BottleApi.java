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
        // The sea behind the page and the fishing and throwing animations that bottle/index names, served from the file domain.
        OssStore.OBJECTS.computeIfAbsent("bottle/sea_day.webp", k -> animatedWebp(0xFF26C6DA));
        OssStore.OBJECTS.computeIfAbsent("bottle/sea_night.webp", k -> animatedWebp(0xFF0D1B3E));
        OssStore.OBJECTS.computeIfAbsent("bottle/fishing_day.webp", k -> animatedWebp(0xFF4FC3F7));
        OssStore.OBJECTS.computeIfAbsent("bottle/fishing_night.webp", k -> animatedWebp(0xFF1A237E));
        OssStore.OBJECTS.computeIfAbsent("bottle/throw_day.webp", k -> animatedWebp(0xFF81D4FA));
        OssStore.OBJECTS.computeIfAbsent("bottle/throw_night.webp", k -> animatedWebp(0xFF283593));
    }

    /**
     * An animated WebP of 64x64 in FRAMES frames of FRAME_MS each, looping forever; frame i is
     * a lossless (VP8L) square of argb, lighter with each frame.
     */
    static final int FRAMES = 4;
    static final int FRAME_MS = 250;

    static byte[] animatedWebp(int argb) {
        int size = 64;
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        body.write('W'); body.write('E'); body.write('B'); body.write('P');
        byte[] vp8x = new byte[10];
        vp8x[0] = 0x12; // animation and alpha
        le(vp8x, 4, size - 1, 3);
        le(vp8x, 7, size - 1, 3);
        chunk(body, "VP8X", vp8x);
        byte[] anim = new byte[6];
        le(anim, 0, 0, 4); // background colour
        le(anim, 4, 0, 2); // loop forever
        chunk(body, "ANIM", anim);
        for (int i = 0; i < FRAMES; i++) {
            int c = argb;
            for (int k = 0; k < 3; k++) {
                int v = (argb >> (8 * k)) & 0xff;
                v = v + (255 - v) * i / (2 * FRAMES);
                c = (c & ~(0xff << (8 * k))) | (v << (8 * k));
            }
            java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
            byte[] head = new byte[16];
            le(head, 6, size - 1, 3);
            le(head, 9, size - 1, 3);
            le(head, 12, FRAME_MS, 3);
            head[15] = 0x02; // do not blend, keep
            frame.write(head, 0, head.length);
            chunk(frame, "VP8L", solidVp8l(size, size, c));
            chunk(body, "ANMF", frame.toByteArray());
        }
        java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
        chunk(file, "RIFF", body.toByteArray());
        return file.toByteArray();
    }

    /**
     * A VP8L bitstream of one colour: no transform, no colour cache, one prefix code group whose
     * five codes each hold a single symbol (green, red, blue, alpha, distance 0), so the pixels
     * themselves take no bits.
     */
    private static byte[] solidVp8l(int width, int height, int argb) {
        long[] bits = {0, 0};
        int[] n = {0};
        java.util.function.BiConsumer<Integer, Integer> put = (value, count) -> {
            for (int i = 0; i < count; i++) {
                if (((value >> i) & 1) != 0) bits[n[0] / 64] |= 1L << (n[0] % 64);
                n[0]++;
            }
        };
        put.accept(0x2f, 8);
        put.accept(width - 1, 14);
        put.accept(height - 1, 14);
        put.accept(1, 1); // alpha used
        put.accept(0, 3); // version
        put.accept(0, 1); // no transform
        put.accept(0, 1); // no colour cache
        put.accept(0, 1); // no meta prefix codes
        int[] symbols = {(argb >> 8) & 0xff, (argb >> 16) & 0xff, argb & 0xff, (argb >>> 24) & 0xff};
        for (int symbol : symbols) {
            put.accept(1, 1); // simple code
            put.accept(0, 1); // one symbol
            put.accept(1, 1); // of 8 bits
            put.accept(symbol, 8);
        }
        put.accept(1, 1);
        put.accept(0, 1);
        put.accept(0, 1); // distance symbol of 1 bit
        put.accept(0, 1);
        byte[] out = new byte[(n[0] + 7) / 8];
        for (int i = 0; i < out.length; i++) out[i] = (byte) (bits[i / 8] >>> (8 * (i % 8)));
        return out;
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String tag, byte[] data) {
        byte[] head = new byte[8];
        for (int i = 0; i < 4; i++) head[i] = (byte) tag.charAt(i);
        le(head, 4, data.length, 4);
        out.write(head, 0, 8);
        out.write(data, 0, data.length);
        if ((data.length & 1) != 0) out.write(0);
    }

    private static void le(byte[] to, int at, int value, int bytes) {
        for (int i = 0; i < bytes; i++) to[at + i] = (byte) (value >>> (8 * i));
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
