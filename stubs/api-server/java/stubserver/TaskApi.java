package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the task page. Offers one tab of
 * tasks (user/info task_tag), each task done or not as the user's own record says (user/info
 * task_list), and grants a done task's coins once (task-log/create), refusing a task not done or
 * already claimed. A second tab (task type 3) lists what the user has of apprentices (their
 * master, top_inviter, is ApprenticeApi's).
 */
final class TaskApi {

    /** One task: id, title, coins granted, and what counts as done. */
    private static final String[][] TASKS = {
            {"1", "完善个人签名", "5"}, {"2", "发布一条动态", "10"}, {"3", "送出一个礼物", "20"}};

    /** uid -> ids of the tasks whose reward was taken. */
    private static final Map<Integer, Set<String>> CLAIMED = new HashMap<>();

    private TaskApi() {
    }

    static void register(ApiServer s) {
        s.route("task-log/create", r -> claim(s, r));
    }

    static JSONArray tags() {
        JSONArray a = new JSONArray();
        JSONObject t = new JSONObject(true);
        t.put("task_type", "1");
        t.put("type_name", "每日任务");
        a.add(t);
        JSONObject recruit = new JSONObject(true);
        recruit.put("task_type", RECRUIT);
        recruit.put("type_name", "收徒任务");
        a.add(recruit);
        return a;
    }

    /** The tab of the apprentice tasks. */
    static final String RECRUIT = "3";

    /** user/info task_list of the apprentice tab: the apprentices u has, and how to get more. */
    static JSONObject recruitList(ApiServer s, Store.UserRec u) {
        int apprentices = 0;
        for (Store.UserRec o : s.store.allUsers()) if (o.inviter == u.uid) apprentices++;
        JSONArray gain = new JSONArray();
        gain.add("已收徒弟 " + apprentices + " 人");
        Store.UserRec master = s.store.user(u.inviter);
        gain.add(master == null ? "还没有拜师" : "我的师父：" + master.nickname);
        JSONArray how = new JSONArray();
        how.add("先拜师，再把自己的邀请码分享给好友");
        how.add("好友注册时填写你的邀请码，即成为你的徒弟");
        JSONObject content = new JSONObject(true);
        content.put("title", "如何收徒");
        content.put("list", how);
        JSONArray contents = new JSONArray();
        contents.add(content);
        JSONObject o = new JSONObject(true);
        o.put("gain", gain);
        o.put("contents", contents);
        return o;
    }

    private static boolean done(ApiServer s, Store.UserRec u, String id) {
        switch (id) {
            case "1":
                return !u.sign.trim().isEmpty();
            case "2":
                for (Store.Moment m : s.store.moments) if (m.uid == u.uid) return true;
                return false;
            default:
                return u.spent > 0;
        }
    }

    private static boolean claimed(Store.UserRec u, String id) {
        synchronized (CLAIMED) {
            return CLAIMED.getOrDefault(u.uid, new HashSet<>()).contains(id);
        }
    }

    /** user/info task_list: the tasks of the tab, with their state and button. */
    static Object list(ApiServer s, Req r, Store.UserRec u) {
        if ("live".equals(r.str("task_type"))) return RoomTaskApi.list(s, u);
        if (RECRUIT.equals(r.str("type_id"))) return recruitList(s, u);
        JSONArray tasks = new JSONArray();
        for (String[] t : TASKS) {
            boolean done = done(s, u, t[0]);
            boolean taken = claimed(u, t[0]);
            JSONObject o = new JSONObject(true);
            o.put("id", t[0]);
            o.put("code", "task_" + t[0]);
            o.put("title", t[1]);
            o.put("intro", t[1] + "，奖励" + t[2] + "金币");
            o.put("prize", t[2]);
            o.put("percent", done ? 100 : 0);
            o.put("percent_text", (done ? 1 : 0) + "/1");
            o.put("button_text", taken ? "已领取" : done ? "领取" : "未完成");
            o.put("button_click", done && !taken ? "1" : "0");
            o.put("action", "");
            tasks.add(o);
        }
        JSONObject group = new JSONObject(true);
        group.put("title", "每日任务");
        group.put("list", tasks);
        JSONArray a = new JSONArray();
        a.add(group);
        return a;
    }

    private static Object claim(ApiServer s, Req r) throws ApiError {
        if (RoomTaskApi.owns(r.str("task_id"))) return RoomTaskApi.claim(s, r);
        Store.UserRec me = r.me();
        String[] task = null;
        for (String[] t : TASKS) if (t[0].equals(r.str("task_id"))) task = t;
        if (task == null) throw new ApiError("param_err", "任务不存在");
        if (!done(s, me, task[0])) throw new ApiError("task_not_done", "任务还未完成");
        synchronized (CLAIMED) {
            if (!CLAIMED.computeIfAbsent(me.uid, k -> new HashSet<>()).add(task[0])) {
                throw new ApiError("task_has_get", "奖励已领取");
            }
        }
        long coins = Long.parseLong(task[2]);
        me.coins += coins;
        me.ledger.add(new Store.Entry(InfoApi.now(), "任务奖励「" + task[1] + "」", coins, 0, me.coins, me.money));
        JSONArray prize = new JSONArray();
        JSONObject p = new JSONObject(true);
        p.put("name", "金币");
        p.put("pic", "");
        p.put("number", String.valueOf(coins));
        prize.add(p);
        JSONObject o = new JSONObject(true);
        o.put("prize", prize);
        o.put("coins", me.coins);
        return o;
    }
}
