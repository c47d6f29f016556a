package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the anchor's room tasks of the
 * day (RoomTaskFragment: user/info task_list with task_type=live), each done or not as the day's
 * record says (going live, income, viewers), rewarded in balance (money) once a day by
 * task-log/create (TaskApi hands the live_ ids over). The same tasks set the anchor's share rate
 * (RoomRateFragment: user/info rate_data and next_day_rate_data): the base share of income, raised
 * by each task done the day before for today's rate, and by each task done so far today for
 * tomorrow's.
 */
final class RoomTaskApi {

    /** id, title, balance granted, the count that makes it done, the rate it adds (%), and its name on the rate page. */
    private static final String[][] TASKS = {
            {"live_1", "今日开播一次", "5", "1", "2", "开播一次"}, {"live_2", "今日获得收益", "10", "1", "3", "获得收益"},
            {"live_3", "直播间累计3位观众", "20", "3", "5", "直播间累计3位观众"}};

    /** Per server: uid:task id:day start of each reward taken. */
    private static final Map<ApiServer, Set<String>> CLAIMED = new WeakHashMap<>();

    private RoomTaskApi() {
    }

    static void register(ApiServer s) {
        InfoApi.field("rate_data", (s1, r, me, t, o) -> o.put("rate_data",
                rate(s, me, TabsApi.period("yesterday", InfoApi.now()), "今日比例", "昨日")));
        InfoApi.field("next_day_rate_data", (s1, r, me, t, o) -> o.put("next_day_rate_data",
                rate(s, me, TabsApi.period("day", InfoApi.now()), "明日比例", "今日")));
    }

    private static long today() {
        return TabsApi.period("day", InfoApi.now())[0];
    }

    private static long count(ApiServer s, Store.UserRec u, String id) {
        return count(s, u, id, TabsApi.period("day", InfoApi.now()));
    }

    /**
     * How far u got with the task on the day: live that day, income that day, viewers of that day's
     * live. Today's live counts while it is on; a past day's counts if it started then (the store
     * keeps the last start of each room).
     */
    private static long count(ApiServer s, Store.UserRec u, String id, long[] day) {
        Store.Room room = s.store.rooms.get(u.uid);
        boolean live = room != null && (room.open || day[1] <= InfoApi.now()) && "live".equals(room.type)
                && room.startedAt >= day[0] && room.startedAt < day[1];
        switch (id) {
            case "live_1":
                return live ? 1 : 0;
            case "live_2":
                return TabsApi.score(u, true, day) > 0 ? 1 : 0;
            default:
                return live ? room.viewCount : 0;
        }
    }

    /** The rate set by the tasks done on the day: the base share, each done task's raise, the tasks with their progress. */
    private static JSONObject rate(ApiServer s, Store.UserRec u, long[] day, String what, String dayName) {
        int rate = WalletApi.RECIPIENT_SHARE;
        StringBuilder intro = new StringBuilder(what + "由" + dayName + "完成的直播任务决定：基础比例" + rate + "%");
        JSONArray rows = new JSONArray();
        for (String[] t : TASKS) {
            long need = Long.parseLong(t[3]);
            long count = Math.min(need, count(s, u, t[0], day));
            if (count >= need) rate += Integer.parseInt(t[4]);
            intro.append("，").append(t[5]).append("+").append(t[4]).append("%");
            JSONObject row = new JSONObject(true);
            row.put("content", t[5]);
            row.put("state_text", count >= need ? "已完成" : "未完成");
            row.put("rate_text", "+" + t[4] + "%");
            row.put("percent", String.valueOf(count * 100 / need));
            rows.add(row);
        }
        JSONObject group = new JSONObject(true);
        group.put("title", dayName + "直播任务");
        group.put("list", rows);
        JSONArray task = new JSONArray();
        task.add(group);
        JSONObject o = new JSONObject(true);
        o.put("default_rate", String.valueOf(WalletApi.RECIPIENT_SHARE));
        o.put("rate", String.valueOf(rate));
        o.put("intro", intro.toString());
        o.put("task", task);
        return o;
    }

    private static synchronized Set<String> claimed(ApiServer s) {
        return CLAIMED.computeIfAbsent(s, k -> new HashSet<>());
    }

    /** user/info task_list with task_type=live: the tasks, with progress and button. */
    static JSONArray list(ApiServer s, Store.UserRec u) {
        JSONArray a = new JSONArray();
        for (String[] t : TASKS) {
            long need = Long.parseLong(t[3]);
            long count = Math.min(need, count(s, u, t[0]));
            boolean taken = claimed(s).contains(u.uid + ":" + t[0] + ":" + today());
            JSONObject progress = new JSONObject(true);
            progress.put("percent", (int) (count * 100 / need));
            progress.put("percent_text", count + "/" + need);
            JSONArray bars = new JSONArray();
            bars.add(progress);
            JSONObject o = new JSONObject(true);
            o.put("id", t[0]);
            o.put("title", t[1]);
            o.put("intro", t[1] + "，奖励" + t[2] + "余额");
            o.put("money", t[2]);
            o.put("progress", bars);
            o.put("button_text", taken ? "已领取" : count >= need ? "领取" : "未完成");
            o.put("button_click", count >= need && !taken ? "1" : "0");
            a.add(o);
        }
        return a;
    }

    static boolean owns(String taskId) {
        return taskId.startsWith("live_");
    }

    /** task-log/create of a room task: grants its balance once a day, when done. */
    static Object claim(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        String[] task = null;
        for (String[] t : TASKS) if (t[0].equals(r.str("task_id"))) task = t;
        if (task == null) throw new ApiError("param_err", "任务不存在");
        if (count(s, me, task[0]) < Long.parseLong(task[3])) throw new ApiError("task_not_done", "任务还未完成");
        if (!claimed(s).add(me.uid + ":" + task[0] + ":" + today())) throw new ApiError("task_has_get", "奖励已领取");
        long money = Long.parseLong(task[2]);
        me.money += money;
        me.ledger.add(new Store.Entry(InfoApi.now(), "直播任务奖励「" + task[1] + "」", 0, money, me.coins, me.money));
        JSONObject p = new JSONObject(true);
        p.put("name", "余额");
        p.put("pic", "");
        p.put("number", String.valueOf(money));
        JSONArray prize = new JSONArray();
        prize.add(p);
        JSONObject o = new JSONObject(true);
        o.put("prize", prize);
        o.put("money", me.money);
        return o;
    }
}
