package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the stand-in for the app's API server (see ApiServer): what the main tabs ask for
 * besides the lists of ListApi. User search (user/find, by id or a part of the nickname), the
 * ranks of RankActivity (charm by money earned, wealth by coins spent, over a day, a week or all
 * time; their tabs come in site/menu's "rank"; yesterday's top three each claim a prize once, by
 * rank/receive), the "recently viewed" profiles of the search page
 * (live_list_history), the greeting presets of the new-user list (one video, picture and voice
 * slot per user: user-greet-setting/*, listed in greet_setting, and sent to the chosen users as a
 * chat message by chat/send-greet), and the online notice: when a user comes online (registers
 * their push client), the users who follow them and are online themselves get an online_notice
 * on their user topic.
 */
final class TabsApi {

    static final int RANK_PAGE_SIZE = 10;
    private static final long DAY = 86400;

    /** Greeting presets per server and user: uid -> slot type ("1" video, "2" picture, "3" voice) -> item. */
    private static final Map<ApiServer, Map<Integer, Map<String, JSONObject>>> GREETINGS = new WeakHashMap<>();
    private static final String[] GREETING_TYPES = {"1", "2", "3"};
    private static int nextSettingId = 1;

    private TabsApi() {
    }

    static void register(ApiServer s) {
        s.route("user/find", r -> {
            Store.UserRec me = r.me();
            String key = r.str("search").trim().toLowerCase(Locale.ROOT);
            List<Store.UserRec> found = new ArrayList<>();
            if (!key.isEmpty()) {
                for (Store.UserRec u : InfoApi.others(s, me)) {
                    if (String.valueOf(u.uid).equals(key) || u.nickname.toLowerCase(Locale.ROOT).contains(key)) found.add(u);
                }
            }
            JSONObject o = new JSONObject();
            o.put("near", InfoApi.users(s, me, InfoApi.page(found, r.page()), InfoApi.now()));
            return o;
        });
        s.route("rank/charm", r -> rank(s, r, true));
        s.route("rank/wealth", r -> rank(s, r, false));
        s.route("rank/receive", r -> receive(s, r));
        InfoApi.field("live_list_history", (s2, r, me, t, o) -> {
            List<Store.UserRec> viewed = new ArrayList<>();
            for (Store.UserRec u : InfoApi.others(s2, me)) {
                if (u.visitors.contains(me.uid)) viewed.add(u);
            }
            o.put("live_list_history", InfoApi.users(s2, me, InfoApi.page(viewed, r.page()), InfoApi.now()));
        });
        InfoApi.field("greet_setting", (s2, r, me, t, o) -> {
            JSONArray set = new JSONArray();
            set.addAll(greetings(s2, me).values());
            o.put("greet_setting", set);
        });
        s.route("user-greet-setting/setting-data", r -> {
            Map<String, JSONObject> mine = greetings(s, r.me());
            JSONArray info = new JSONArray();
            for (String type : GREETING_TYPES) {
                JSONObject slot = mine.get(type);
                if (slot == null) {
                    slot = new JSONObject(true);
                    slot.put("type", type);
                    slot.put("setting_id", 0);
                    slot.put("status", -1);
                }
                info.add(slot);
            }
            JSONObject o = new JSONObject();
            o.put("info", info);
            return o;
        });
        s.route("user-greet-setting/update-setting", r -> {
            Store.UserRec me = r.me();
            String type = r.str("type");
            if (!java.util.Arrays.asList(GREETING_TYPES).contains(type)) throw new ApiError("param_err", "参数错误");
            if (r.str("filename").trim().isEmpty()) throw new ApiError("param_err", "请先上传文件");
            JSONObject slot = new JSONObject(true);
            int id = nextSettingId++;
            slot.put("id", String.valueOf(id));
            slot.put("setting_id", id);
            slot.put("type", type);
            slot.put("status", 1);
            slot.put("content", r.str("content"));
            slot.put("filename", r.str("filename"));
            slot.put("cover_filename", r.str("cover_filename"));
            slot.put("length", r.num("length", 0));
            greetings(s, me).put(type, slot);
            return new JSONObject();
        });
        s.route("chat/send-greet", r -> sendGreet(s, r));
        s.route("user-greet-setting/delete-setting", r -> {
            String id = r.str("setting_id");
            greetings(s, r.me()).values().removeIf(slot -> id.equals(slot.getString("id")));
            return new JSONObject();
        });
    }

    private static Map<String, JSONObject> greetings(ApiServer s, Store.UserRec me) {
        return GREETINGS.computeIfAbsent(s, k -> new HashMap<>()).computeIfAbsent(me.uid, k -> new java.util.TreeMap<>());
    }

    /**
     * Sends one of the sender's greetings (named by its id under video, picture or voice) to each
     * of to_uids as a chat message; answers the messages as sent, as MassMessageHelper reads them.
     */
    private static Object sendGreet(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        JSONObject greeting = null;
        for (JSONObject slot : greetings(s, me).values()) {
            String key = "1".equals(slot.getString("type")) ? "video" : "2".equals(slot.getString("type")) ? "picture" : "voice";
            if (r.has(key) && r.str(key).equals(slot.getString("id"))) greeting = slot;
        }
        if (greeting == null) throw new ApiError("param_err", "请先设置打招呼内容");
        JSONObject data = new JSONObject(true);
        switch (greeting.getString("type")) {
            case "1":
                data.put("data_type", "video");
                data.put("filename", greeting.getString("filename"));
                data.put("cover", greeting.getString("cover_filename"));
                data.put("length", greeting.getLongValue("length"));
                break;
            case "2":
                data.put("data_type", "picture");
                data.put("filename", greeting.getString("filename"));
                data.put("cover", greeting.getString("filename"));
                break;
            default:
                data.put("data_type", "audio");
                data.put("url", greeting.getString("filename"));
                data.put("length", greeting.getLongValue("length"));
        }
        data.put("id", greeting.getString("id"));
        data.put("content", greeting.getString("content"));
        JSONArray sent = new JSONArray();
        for (String id : r.str("to_uids").split(",")) {
            Store.UserRec to;
            try {
                to = s.store.user(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                to = null;
            }
            if (to == null || to.uid == me.uid || to.blacks.contains(me.uid)) continue;
            sent.add(ChatApi.deliver(s, me, to, new JSONObject(new java.util.LinkedHashMap<>(data))));
        }
        if (sent.isEmpty()) throw new ApiError("param_err", "请选择要打招呼的用户");
        return ChatApi.groupList(sent);
    }

    /** site/menu's "rank": the two boards, each with its periods (name is the call to make). */
    static JSONArray menu() {
        JSONArray a = new JSONArray();
        a.add(board("魅力榜", 0xFFFF4D81, "rank/charm"));
        a.add(board("财富榜", 0xFFFFA41B, "rank/wealth"));
        a.getJSONObject(0).put("pick", "1");
        return a;
    }

    private static JSONObject board(String label, int color, String call) {
        JSONObject attr = new JSONObject(true);
        attr.put("color", color);
        attr.put("light_color", color & 0x66FFFFFF);
        JSONArray children = new JSONArray();
        String[][] periods = {{"日榜", "day"}, {"昨日榜", "yesterday"}, {"周榜", "week"}, {"总榜", "all"}};
        for (String[] p : periods) {
            JSONObject c = new JSONObject(true);
            c.put("label", p[0]);
            c.put("name", call + "?period=" + p[1]);
            c.put("type", p[1]);
            c.put("pick", "day".equals(p[1]) ? "1" : "0");
            children.add(c);
        }
        JSONObject b = new JSONObject(true);
        b.put("label", label);
        b.put("attr", attr);
        b.put("pick", "0");
        b.put("children", children);
        return b;
    }

    /** The score of u on a board over [since, until): money earned (charm) or coins spent (wealth). */
    static long score(Store.UserRec u, boolean charm, long[] period) {
        long sum = 0;
        if (charm) {
            for (long[] i : u.incomes) if (i[0] >= period[0] && i[0] < period[1]) sum += i[1];
        } else {
            for (Store.Entry e : u.ledger) if (e.at >= period[0] && e.at < period[1] && e.coins < 0) sum -= e.coins;
        }
        return sum;
    }

    /**
     * The span of a period, {since, until} in unix seconds (days and weeks start at 00:00 Beijing
     * time, weeks on Monday): today, yesterday, this week, or all time. Yesterday has ended: its top
     * three may claim their prize.
     */
    static long[] period(String period, long now) {
        long today = now - Math.floorMod(now + 8 * 3600, DAY);
        switch (period) {
            case "day":
                return new long[]{today, Long.MAX_VALUE};
            case "yesterday":
                return new long[]{today - DAY, today};
            case "week":
                return new long[]{now - Math.floorMod(now + 8 * 3600 + 3 * DAY, 7 * DAY), Long.MAX_VALUE};
            default:
                return new long[]{0, Long.MAX_VALUE};
        }
    }

    static List<Store.UserRec> board(ApiServer s, boolean charm, long[] period) {
        List<Store.UserRec> board = new ArrayList<>();
        for (Store.UserRec u : s.store.allUsers()) {
            if (u.gender != 0 && !u.nickname.isEmpty() && score(u, charm, period) > 0) board.add(u);
        }
        board.sort(Comparator.comparingLong((Store.UserRec u) -> -score(u, charm, period)).thenComparingInt(u -> u.uid));
        return board;
    }

    private static Object rank(ApiServer s, Req r, boolean charm) throws ApiError {
        Store.UserRec me = r.me();
        long now = InfoApi.now();
        String name = r.str("period");
        long[] period = period(name, now);
        boolean ended = period[1] != Long.MAX_VALUE;
        List<Store.UserRec> board = board(s, charm, period);
        int from = (r.page() - 1) * RANK_PAGE_SIZE;
        JSONArray list = new JSONArray();
        for (Store.UserRec u : ListApi.pageOf(board, r.page(), RANK_PAGE_SIZE)) {
            JSONObject row = rankUser(u, ++from, score(u, charm, period));
            if (ended) prize(s, row, charm, period, from - 1, u, me);
            list.add(row);
        }
        int mine = board.indexOf(me);
        JSONObject myself = rankUser(me, mine + 1, score(me, charm, period));
        myself.put("rank", mine < 0 ? "" : String.valueOf(mine + 1));
        myself.put("text", mine < 0 ? "未上榜" : "第" + (mine + 1) + "名");
        myself.put("button_click", "0");
        myself.put("button_text", "");
        if (ended) prize(s, myself, charm, period, mine, me, me);
        JSONObject o = new JSONObject(true);
        o.put("list", list);
        o.put("myself", myself);
        long end = "day".equals(name) ? period[0] + DAY : "week".equals(name) ? period[0] + 7 * DAY : 0;
        o.put("countdown", end == 0 ? 0 : Math.max(0, end - now));
        o.put("intro", charm ? "按收到礼物的收益排名，昨日前三名可领取奖励" : "按送出礼物的金币排名，昨日前三名可领取奖励");
        o.put("click_link", ended ? "rank/receive?board=" + (charm ? "charm" : "wealth") + "&period=" + name : "");
        return o;
    }

    /** The prizes of the top three of an ended board: beans (money) on the charm board, coins on the wealth board. */
    private static final long[] PRIZES = {1000, 500, 200};
    /** Prizes claimed per server: board:period start:uid. */
    private static final Map<ApiServer, java.util.Set<String>> CLAIMED = new WeakHashMap<>();

    private static String claimKey(boolean charm, long[] period, Store.UserRec u) {
        return (charm ? "charm" : "wealth") + ":" + period[0] + ":" + u.uid;
    }

    /** Puts the prize of the place index (from 0) on row, and the claim button on the viewer's own row. */
    private static void prize(ApiServer s, JSONObject row, boolean charm, long[] period, int index, Store.UserRec u, Store.UserRec me) {
        if (index < 0 || index >= PRIZES.length) return;
        row.put("prize", (charm ? "[bb]" : "[dd]") + PRIZES[index]);
        if (u.uid != me.uid) return;
        boolean claimed = CLAIMED.computeIfAbsent(s, k -> new java.util.HashSet<>()).contains(claimKey(charm, period, me));
        row.put("button_text", claimed ? "已领取" : "领取");
        row.put("button_click", claimed ? "0" : "1");
    }

    /** rank/receive: the viewer claims the prize of their place (rank) on an ended board. */
    private static Object receive(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        long now = InfoApi.now();
        boolean charm = "charm".equals(r.str("board"));
        if (!charm && !"wealth".equals(r.str("board"))) throw new ApiError("param_err", "参数错误");
        long[] period = period(r.str("period"), now);
        if (period[1] == Long.MAX_VALUE) throw new ApiError("rank_not_end", "榜单尚未结束，暂不能领取");
        int mine = board(s, charm, period).indexOf(me);
        if (mine < 0 || mine >= PRIZES.length || !String.valueOf(mine + 1).equals(r.str("rank"))) {
            throw new ApiError("no_prize", "未获得该奖励");
        }
        if (!CLAIMED.computeIfAbsent(s, k -> new java.util.HashSet<>()).add(claimKey(charm, period, me))) {
            throw new ApiError("prize_received", "奖励已领取");
        }
        long prize = PRIZES[mine];
        if (charm) {
            me.money += prize;
            me.ledger.add(new Store.Entry(now, "榜单奖励", 0, prize, me.coins, me.money));
        } else {
            me.coins += prize;
            me.ledger.add(new Store.Entry(now, "榜单奖励", prize, 0, me.coins, me.money));
        }
        JSONObject o = new JSONObject(true);
        o.put("prize", String.valueOf(prize));
        o.put("prize_type", charm ? "money" : "coins");
        return o;
    }

    static JSONObject rankUser(Store.UserRec u, int rank, long score) {
        JSONObject o = new JSONObject(true);
        o.put("uid", String.valueOf(u.uid));
        o.put("nickname", u.nickname);
        o.put("avatar", u.avatar);
        o.put("rank", String.valueOf(rank));
        o.put("score", String.valueOf(score));
        o.put("wealth_level", String.valueOf(InfoApi.level(u.spent)));
        o.put("live_level", String.valueOf(InfoApi.level(u.earned)));
        return o;
    }

    /**
     * u has come online: each online follower of u gets an online_notice with u in its user list,
     * on their user topic.
     */
    static void cameOnline(ApiServer s, Store.UserRec u) {
        long now = InfoApi.now();
        for (Store.UserRec f : InfoApi.fans(s, u)) {
            if (f.uid == u.uid || !InfoApi.online(f, now) || u.blacks.contains(f.uid)) continue;
            JSONObject item = new JSONObject(true);
            item.put("id", String.valueOf(u.uid));
            item.put("nickname", u.nickname);
            item.put("avatar", u.avatar);
            JSONArray users = new JSONArray();
            users.add(item);
            JSONObject data = new JSONObject(true);
            data.put("user_list", users);
            JSONObject n = new JSONObject(true);
            n.put("type", "online_notice");
            n.put("msg_id", Crypto.randomHex(12));
            n.put("created_at_ms", System.currentTimeMillis());
            n.put("data", ApiServer.json(data));
            s.broker.publish(Broker.userTopic(f.uid), ApiServer.json(n));
        }
    }
}
