package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's API server (see ApiServer): masters and apprentices (the
 * user/info fields of the apprentice page and of the lists of apprentices, user/get-invite-money). Whoever enters a user's
 * invitation code (UserApi, key "inviter") becomes that user's apprentice, and the apprentices of
 * an apprentice are the master's grand-apprentices. Each apprentice earns the master
 * APPRENTICE_REWARD points and each grand-apprentice GRAND_REWARD; what is not yet claimed is
 * claimed at once into the master's money.
 */
final class ApprenticeApi {

    static final long APPRENTICE_REWARD = 100;
    static final long GRAND_REWARD = 20;

    /** Points claimed so far, by uid. */
    private final Map<Integer, Long> claimed = new HashMap<>();

    private ApprenticeApi() {
    }

    static void register(ApiServer s) {
        ApprenticeApi a = new ApprenticeApi();
        InfoApi.field("master_son_rule", (sv, r, me, t, o) -> o.put("master_son_rule",
                "好友注册时填写你的邀请码即成为你的徒弟，每收一个徒弟奖励" + APPRENTICE_REWARD
                        + "积分，徒弟每收一个徒弟再奖励你" + GRAND_REWARD + "积分。"));
        InfoApi.field("inviter_page_rates", (sv, r, me, t, o) -> {
            JSONArray rates = new JSONArray();
            rates.add("每收一个徒弟奖励<font color='#FF4D81'>" + APPRENTICE_REWARD + "</font>积分");
            rates.add("徒弟每收一个徒弟奖励<font color='#FF4D81'>" + GRAND_REWARD + "</font>积分");
            o.put("inviter_page_rates", rates);
        });
        InfoApi.field("my_inviter_code", (sv, r, me, t, o) -> o.put("invitation_code", String.valueOf(t.uid)));
        InfoApi.field("top_inviter", (sv, r, me, t, o) -> {
            Store.UserRec master = t.inviter == 0 ? null : sv.store.user(t.inviter);
            if (master == null) return;
            JSONObject m = new JSONObject(true);
            m.put("avatar", master.avatar);
            m.put("nickname", master.nickname);
            m.put("wechat", master.settings.getOrDefault("wechat", ""));
            o.put("top_inviter", m);
        });
        InfoApi.field("inviter_num", (sv, r, me, t, o) -> o.put("inviter_num", String.valueOf(apprentices(sv, t.uid).size())));
        InfoApi.field("inviter_son_number", (sv, r, me, t, o) -> o.put("inviter_son_number", String.valueOf(grand(sv, t.uid).size())));
        InfoApi.field("inviter_data", (sv, r, me, t, o) -> o.put("inviter_data", a.data(sv, t)));
        InfoApi.field("inviter_log", (sv, r, me, t, o) -> o.put("inviter_log", log(sv, t, r.page())));
        InfoApi.field("inviter_user", (sv, r, me, t, o) -> o.put("inviter_user", people(sv, t, r)));
        s.route("user/get-invite-money", r -> a.claim(s, r));
    }

    private static List<Store.UserRec> apprentices(ApiServer s, int uid) {
        List<Store.UserRec> list = new ArrayList<>();
        for (Store.UserRec u : s.store.allUsers()) {
            if (u.inviter == uid && uid != 0) list.add(u);
        }
        return list;
    }

    private static List<Store.UserRec> grand(ApiServer s, int uid) {
        List<Store.UserRec> list = new ArrayList<>();
        for (Store.UserRec a : apprentices(s, uid)) list.addAll(apprentices(s, a.uid));
        return list;
    }

    /** Reward entries, newest first: {unix seconds, points, uid of whom it is for}. */
    private static List<long[]> rewards(ApiServer s, int uid) {
        List<long[]> list = new ArrayList<>();
        for (Store.UserRec a : apprentices(s, uid)) list.add(new long[]{a.createdAt, APPRENTICE_REWARD, a.uid});
        for (Store.UserRec g : grand(s, uid)) list.add(new long[]{g.createdAt, GRAND_REWARD, g.uid});
        list.sort((x, y) -> Long.compare(y[0], x[0]));
        return list;
    }

    private JSONObject data(ApiServer s, Store.UserRec u) {
        long now = InfoApi.now();
        long dayStart = now - Math.floorMod(now + 8 * 3600, 86400);
        long sum = 0, today = 0;
        for (long[] e : rewards(s, u.uid)) {
            sum += e[1];
            if (e[0] >= dayStart) today += e[1];
        }
        JSONObject d = new JSONObject(true);
        d.put("money", String.valueOf(sum - claimed.getOrDefault(u.uid, 0L)));
        d.put("sum_money", String.valueOf(sum));
        d.put("today_money", String.valueOf(today));
        d.put("downline", String.valueOf(apprentices(s, u.uid).size()));
        return d;
    }

    private static JSONArray log(ApiServer s, Store.UserRec u, int page) {
        JSONArray list = new JSONArray();
        for (long[] e : InfoApi.page(rewards(s, u.uid), page)) {
            Store.UserRec who = s.store.user((int) e[2]);
            JSONObject o = new JSONObject(true);
            o.put("money", "+" + e[1]);
            o.put("type_text", (e[1] == APPRENTICE_REWARD ? "收徒：" : "收徒孙：") + who.nickname);
            o.put("created_at_text", InfoApi.lastOnlineText(e[0], InfoApi.now()));
            list.add(o);
        }
        return list;
    }

    /** One's apprentices (is_son 0) or grand-apprentices (is_son 1), newest first unless sorted otherwise, paged. */
    private static JSONArray people(ApiServer s, Store.UserRec u, Req r) {
        List<Store.UserRec> all = "1".equals(r.str("is_son")) ? grand(s, u.uid) : apprentices(s, u.uid);
        // Sorted by order_key (join_time, inviter_num), order_val 0 ascending else descending; filter > 0 keeps that VIP level.
        java.util.Comparator<Store.UserRec> by = "inviter_num".equals(r.str("order_key"))
                ? java.util.Comparator.comparingInt(a -> apprentices(s, a.uid).size()) : java.util.Comparator.comparingLong(a -> a.createdAt);
        all.sort("0".equals(r.str("order_val")) ? by : by.reversed());
        if (r.num("filter", 0) > 0) all.removeIf(a -> StoreApi.vipLevel(a) != r.num("filter", 0));
        long now = InfoApi.now();
        long dayStart = now - Math.floorMod(now + 8 * 3600, 86400);
        JSONArray list = new JSONArray();
        for (Store.UserRec a : InfoApi.page(all, r.page())) {
            JSONObject o = new JSONObject(true);
            o.put("avatar", a.avatar);
            o.put("nickname", a.nickname);
            o.put("count", String.valueOf(apprentices(s, a.uid).size()));
            long today = 0;
            for (Store.UserRec b : apprentices(s, a.uid)) if (b.createdAt >= dayStart) today++;
            o.put("today", String.valueOf(today));
            // Today's turnover: the coins the apprentice paid out today, from their ledger.
            long turnover = 0;
            for (Store.Entry e : a.ledger) if (e.at >= dayStart && e.coins < 0) turnover -= e.coins;
            o.put("today_turnover", String.valueOf(turnover));
            o.put("inviter_effect", String.valueOf(apprentices(s, a.uid).size() * GRAND_REWARD));
            o.put("vip", String.valueOf(StoreApi.vipLevel(a)));
            o.put("inviter_code", String.valueOf(a.uid));
            o.put("wechat", a.settings.getOrDefault("wechat", ""));
            o.put("created_at", String.valueOf(a.createdAt));
            Store.UserRec up = s.store.user(a.inviter);
            if (up != null) {
                JSONObject upline = new JSONObject();
                upline.put("nickname", up.nickname);
                o.put("upline", upline);
            }
            list.add(o);
        }
        return list;
    }

    private JSONObject claim(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        long sum = 0;
        for (long[] e : rewards(s, me.uid)) sum += e[1];
        long open = sum - claimed.getOrDefault(me.uid, 0L);
        if (open <= 0) throw new ApiError("no_invite_money", "暂无可领取的积分");
        claimed.put(me.uid, sum);
        me.money += open;
        me.ledger.add(new Store.Entry(InfoApi.now(), "收徒奖励", 0, open, me.coins, me.money));
        JSONObject o = new JSONObject();
        o.put("money", String.valueOf(open));
        return o;
    }
}
