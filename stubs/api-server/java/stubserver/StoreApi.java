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
 * pages (user/info mall_data: the cars and the VIP page), lists the cars for sale with what the
 * caller holds of each (limo/list), and sells a car for its coins for a number of days, a second
 * purchase of the same car adding its days to what is left (limo/create, refusing with no_coin when
 * the coins fall short). Offers the VIP levels (vip_level_data) and answers a user's VIP
 * (vip_data), held only after a paid order.
 */
final class StoreApi {

    /** One car of the catalogue: id, name, price in coins, days bought with it. */
    private static final String[][] CARS = {
            {"1", "白色单车", "100", "7"}, {"2", "红色跑车", "1000", "7"}, {"3", "黑色房车", "3000", "30"}};

    static final long DAY = 86400;

    /** uid -> car id -> unix seconds the car runs out. */
    private static final Map<Integer, Map<String, Long>> OWNED = new HashMap<>();

    /** VIP levels 1..3, offered on the store's VIP page: name, yuan a month. */
    static final String[][] VIP_LEVELS = {{"白银会员", "30"}, {"黄金会员", "68"}, {"钻石会员", "128"}};
    /** The terms in months the VIP page offers (pay_config vip). */
    static final String[] VIP_MONTHS = {"1", "3", "12"};
    /**
     * uid -> {VIP level, unix seconds it runs out}. A VIP is paid for with money through a payment
     * channel; none reaches this machine, so one is held only where a test says an order was paid
     * (Fixtures.paidVip).
     */
    private static final Map<Integer, long[]> VIP = new HashMap<>();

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
            JSONObject vip = new JSONObject(true);
            vip.put("title", "会员");
            vip.put("action", "pay/vip");
            pages.add(vip);
            o.put("mall_data", pages);
        });
        InfoApi.field("vip_data", (s2, r, me, t, o) -> o.put("vip_data", vipData(t)));
        InfoApi.field("vip_level_data", (s2, r, me, t, o) -> {
            long[] held = vip(t);
            JSONArray levels = new JSONArray();
            for (int level = 1; level <= VIP_LEVELS.length; level++) {
                JSONObject x = new JSONObject(true);
                x.put("level", String.valueOf(level));
                x.put("name", VIP_LEVELS[level - 1][0]);
                x.put("price", VIP_LEVELS[level - 1][1]);
                x.put("end_at_text", held[0] == level
                        ? new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(held[1] * 1000)) + "到期" : "");
                // No gift bag and no stealth come with a VIP here.
                x.put("is_renew", "0");
                x.put("can_get", "0");
                x.put("is_can_button", "0");
                x.put("is_stealth", "-1");
                // What the level gives beside an ordinary user: the badge that vip_data shows.
                JSONArray table = new JSONArray();
                table.add(java.util.Arrays.asList("特权", "普通用户", VIP_LEVELS[level - 1][0]));
                table.add(java.util.Arrays.asList("会员标识", "无", "专属会员图标"));
                x.put("vip_rule_text", table);
                levels.add(x);
            }
            o.put("vip_level_data", levels);
        });
    }

    /** u's VIP: {level, unix seconds it runs out}, {0, 0} for none or run out. */
    private static long[] vip(Store.UserRec u) {
        synchronized (VIP) {
            long[] v = VIP.get(u.uid);
            return v == null || v[1] <= InfoApi.now() ? new long[2] : v.clone();
        }
    }

    static int vipLevel(Store.UserRec u) {
        return (int) vip(u)[0];
    }

    /** Marks a paid VIP order of the level for this many months (a new level starts afresh). */
    static void grantVip(Store.UserRec u, int level, int months) {
        synchronized (VIP) {
            long[] v = VIP.computeIfAbsent(u.uid, k -> new long[2]);
            long now = InfoApi.now();
            v[1] = (v[0] == level ? Math.max(v[1], now) : now) + months * 30 * DAY;
            v[0] = level;
        }
    }

    /** The line of a pay prompt (vip_text) that offers u a VIP, empty for one who holds one. */
    static String vipText(Store.UserRec u) {
        return vipLevel(u) == 0 ? "开通VIP，尊享专属会员标识" : "";
    }

    /** vip_data: u's VIP level and its name ("普通用户" for none). */
    static JSONObject vipData(Store.UserRec u) {
        int level = vipLevel(u);
        JSONObject v = new JSONObject(true);
        v.put("level", String.valueOf(level));
        v.put("name", level == 0 ? "普通用户" : VIP_LEVELS[level - 1][0]);
        v.put("update_des", level < VIP_LEVELS.length ? "升级为" + VIP_LEVELS[level][0] + "，尊享更高等级的会员标识" : "");
        return v;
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
            o.put("image", MaterialApi.stored("limo/" + c[0] + ".png"));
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
