package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the noble ranks, read through
 * user/info - the tabs (noble_tabs, highest rank first, as the app's pages run from rank 7 down),
 * each rank's prices and privileges (noble_level_data, for "level" or else for one's own rank),
 * and one's rank (noble_level); the pay sheet's channels are PayApi's. A rank is bought with money
 * through a payment channel; none reaches this machine, so a rank is held only where a test says
 * an order was paid (Fixtures.paidNoble).
 */
final class NobleApi {

    /** Ranks 1..7: name, yuan per month (named as the app's art for them). */
    static final String[][] RANKS = {{"剑士", "30"}, {"骑士", "68"}, {"领主", "128"}, {"公爵", "328"},
            {"君王", "648"}, {"帝皇", "1288"}, {"超神", "2888"}};
    /** Terms offered for every rank: months, percent of the monthly price paid per month. */
    private static final int[][] TERMS = {{1, 100}, {3, 90}, {12, 80}};
    /** Privileges, one more with each rank: title, content. */
    private static final String[][] PRIVILEGES = {{"贵族勋章", "专属贵族标识"}, {"进场特效", "进入房间时的专属特效"},
            {"专属礼物", "可赠送贵族专属礼物"}, {"防踢", "不会被房管踢出房间"}, {"隐身进场", "进入房间时不显示"},
            {"全服广播", "开通时全服通知"}, {"专属客服", "一对一专属客服"}};
    private static final long MONTH_S = 30L * 24 * 3600;

    /** uid -> {rank, end time in seconds}; written only by Fixtures.paidNoble. */
    static final Map<Integer, long[]> HELD = new HashMap<>();

    private NobleApi() {
    }

    static void register(ApiServer s) {
        InfoApi.field("noble_list_data", (s1, r, me, t, o) -> o.put("noble_list_data", new JSONObject()));
        InfoApi.field("noble_tabs", (s1, r, me, t, o) -> {
            int mine = rank(t);
            JSONArray a = new JSONArray();
            for (int level = RANKS.length; level >= 1; level--) {
                JSONObject x = new JSONObject(true);
                x.put("noble_level", level);
                x.put("noble_name", RANKS[level - 1][0]);
                // With no rank, the lowest rank's page is the one shown first.
                x.put("pick", mine == 0 && level == 1 ? 1 : 0);
                a.add(x);
            }
            o.put("noble_tabs", a);
        });
        InfoApi.field("noble_level", (s1, r, me, t, o) -> o.put("noble_level", rank(t)));
        InfoApi.field("noble_level_data", (s1, r, me, t, o) -> {
            int level = r.has("level") ? (int) r.num("level", 0) : rank(t);
            if (level < 1 || level > RANKS.length) {
                if (r.has("level")) throw new ApiError("param_err", "贵族等级不正确");
                return;
            }
            o.put("noble_level_data", levelData(level, level == rank(t) ? held(t)[1] : 0));
        });
    }

    private static long[] held(Store.UserRec u) {
        synchronized (HELD) {
            long[] h = u == null ? null : HELD.get(u.uid);
            return h == null || h[1] <= InfoApi.now() ? new long[2] : h.clone();
        }
    }

    static int rank(Store.UserRec u) {
        return (int) held(u)[0];
    }

    /** Marks a paid order of the rank for this many months. */
    static void grant(Store.UserRec u, int level, int months) {
        synchronized (HELD) {
            long[] h = HELD.computeIfAbsent(u.uid, k -> new long[2]);
            long now = InfoApi.now();
            h[1] = (h[0] == level ? Math.max(h[1], now) : now) + months * MONTH_S;
            h[0] = level;
        }
    }

    /** A rank's term as PayApi sells it (noble_<level>_<months>): id, coins, price in yuan, subject; null for none. */
    static String[] goods(String id) {
        for (int level = 1; level <= RANKS.length; level++) {
            for (int[] term : TERMS) {
                if (id.equals("noble_" + level + "_" + term[0])) {
                    return new String[]{id, "0", String.valueOf(price(level, term)), RANKS[level - 1][0] + term[0] + "个月"};
                }
            }
        }
        return null;
    }

    /** The yuan a term of the rank costs. */
    private static long price(int level, int[] term) {
        return Long.parseLong(RANKS[level - 1][1]) * term[0] * term[1] / 100;
    }

    private static JSONObject levelData(int level, long endAt) {
        JSONObject o = new JSONObject(true);
        o.put("level", level);
        o.put("icon", MaterialApi.stored("noble/" + level + ".png"));
        o.put("end_at", endAt == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(endAt * 1000)) + "到期");
        JSONArray amount = new JSONArray();
        for (int[] term : TERMS) {
            JSONObject x = new JSONObject(true);
            long rmb = price(level, term);
            x.put("id", "noble_" + level + "_" + term[0]);
            x.put("category", "noble");
            x.put("month", term[0] + "个月");
            x.put("rmb", rmb);
            x.put("giveaway", "赠送" + rmb * 10 + "金币");
            amount.add(x);
        }
        o.put("amount", amount);
        JSONArray intro = new JSONArray();
        for (int i = 0; i < level; i++) {
            JSONObject x = new JSONObject(true);
            x.put("icon", MaterialApi.stored("noble/privilege_" + (i + 1) + ".png"));
            x.put("title", PRIVILEGES[i][0]);
            x.put("content", PRIVILEGES[i][1]);
            intro.add(x);
        }
        o.put("intro_list", intro);
        return o;
    }
}
