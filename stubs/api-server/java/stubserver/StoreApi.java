package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the store. Names the store's
 * pages (user/info mall_data), lists the cars for sale with what the caller holds of each
 * (limo/list), and sells a car for its coins for a number of days, a second purchase of the same
 * car adding its days to what is left (limo/create, refusing with no_coin when the coins fall
 * short).
 */
final class StoreApi {

    /** One car of the catalogue: id, name, price in coins, days bought with it. */
    private static final String[][] CARS = {
            {"1", "白色单车", "100", "7"}, {"2", "红色跑车", "1000", "7"}, {"3", "黑色房车", "3000", "30"}};

    static final long DAY = 86400;

    /** uid -> car id -> unix seconds the car runs out. */
    private static final Map<Integer, Map<String, Long>> OWNED = new HashMap<>();

    private StoreApi() {
    }

    static void register(ApiServer s) {
        s.route("limo/list", r -> list(r));
        s.route("limo/create", r -> buy(r));
        InfoApi.field("mall_data", (s2, r, me, t, o) -> {
            JSONArray pages = new JSONArray();
            JSONObject cars = new JSONObject(true);
            cars.put("title", "座驾");
            cars.put("action", "limo/list");
            pages.add(cars);
            o.put("mall_data", pages);
        });
    }

    private static String[] car(String id) {
        for (String[] c : CARS) if (c[0].equals(id)) return c;
        return null;
    }

    /** Seconds left of u's car, 0 when not held or run out. */
    private static long rest(Store.UserRec u, String id, long now) {
        synchronized (OWNED) {
            Long end = OWNED.getOrDefault(u.uid, new HashMap<>()).get(id);
            return end == null ? 0 : Math.max(0, end - now);
        }
    }

    private static Object list(Req r) throws ApiError {
        Store.UserRec me = r.me();
        long now = InfoApi.now();
        List<String[]> all = new ArrayList<>();
        for (String[] c : CARS) all.add(c);
        JSONArray a = new JSONArray();
        for (String[] c : InfoApi.page(all, r.page())) {
            long rest = rest(me, c[0], now);
            JSONObject o = new JSONObject(true);
            o.put("id", c[0]);
            o.put("name", c[1]);
            o.put("image", "limo/" + c[0] + ".png");
            o.put("coins", c[2]);
            o.put("price", c[2]);
            o.put("days", c[3] + "天");
            o.put("rest", rest);
            o.put("active", rest > 0 ? "1" : "0");
            a.add(o);
        }
        JSONObject out = new JSONObject(true);
        out.put("data", a);
        return out;
    }

    private static Object buy(Req r) throws ApiError {
        Store.UserRec me = r.me();
        String[] c = car(r.str("id"));
        if (c == null) throw new ApiError("param_err", "座驾不存在");
        long price = Long.parseLong(c[2]);
        if (me.coins < price) throw new ApiError("no_coin", "金币不足，还差" + (price - me.coins) + "金币");
        long now = InfoApi.now();
        me.coins -= price;
        me.spent += price;
        me.ledger.add(new Store.Entry(now, "购买座驾「" + c[1] + "」" + c[3] + "天", -price, 0, me.coins, me.money));
        long end;
        synchronized (OWNED) {
            Map<String, Long> mine = OWNED.computeIfAbsent(me.uid, k -> new LinkedHashMap<>());
            end = Math.max(now, mine.getOrDefault(c[0], 0L)) + Long.parseLong(c[3]) * DAY;
            mine.put(c[0], end);
        }
        JSONObject out = new JSONObject(true);
        out.put("coins", me.coins);
        out.put("end_at", end);
        return out;
    }
}
