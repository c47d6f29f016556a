/*
 * Answers the home-tab, friend, follow, black-list and report calls for the caller that r.me()
 * names, building each user list from candidates() and then sorting and paging it. A friend is a
 * followed user who follows back. A follow notice goes out only when me.favs.add reports a new
 * entry, so following the same user again sends nothing. Blacklisting also drops the caller's own
 * follow of that user, while the other user's follow is left alone. target() falls back to the
 * "uid" key and treats a value that does not parse as a missing user.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the user lists of the home tabs
 * (popular, nearby, new users, dating data), friends, follows (the followed user gets a
 * user_relation notice on their user topic), black lists and reports. Lists hold the
 * other registered users with a finished profile, of the other gender when the viewer has one,
 * ordered as each list asks (level and presence, distance from the viewer's last position, sign-up
 * time), in pages of InfoApi.PAGE_SIZE.
 */
final class ListApi {

    private ListApi() {
    }

    static void register(ApiServer s) {
        s.route("index/dating-list", r -> {
            Store.UserRec me = r.me();
            JSONObject o = new JSONObject();
            o.put("dating_list", InfoApi.users(s, me, InfoApi.page(datingList(s, me, r.str("type")), r.page()), InfoApi.now()));
            return o;
        });
        s.route("index/dating-data", r -> datingData(s, r.me()));
        s.route("index/new-user", r -> {
            Store.UserRec me = r.me();
            JSONObject o = new JSONObject();
            o.put("user_list", InfoApi.users(s, me, InfoApi.page(newUsers(s, me), r.page()), InfoApi.now()));
            return o;
        });
        s.route("user-relation/friend-list", r -> {
            Store.UserRec me = r.me();
            List<Store.UserRec> friends = new ArrayList<>();
            for (Store.UserRec u : InfoApi.favs(s, me)) {
                if (u.favs.contains(me.uid)) friends.add(u);
            }
            JSONObject o = new JSONObject();
            o.put("friend_list", InfoApi.users(s, me, pageOf(friends, r.page(), 10), InfoApi.now()));
            return o;
        });
        s.route("user-fav/create", r -> {
            Store.UserRec me = r.me();
            Store.UserRec u = target(s, r, "fuid");
            if (u.uid == me.uid) throw new ApiError("param_err", "不能关注自己");
            if (u.blacks.contains(me.uid)) throw new ApiError("user_block", "对方已将你拉黑");
            if (me.favs.add(u.uid)) {
                JSONObject n = new JSONObject(true);
                n.put("type", "user_relation");
                n.put("msg_id", Crypto.randomHex(12));
                n.put("created_at_ms", String.valueOf(System.currentTimeMillis()));
                n.put("uid", String.valueOf(me.uid));
                n.put("nickname", me.nickname);
                n.put("avatar", me.avatar);
                n.put("to_uid", String.valueOf(u.uid));
                n.put("relation", me.favs.contains(u.uid) && u.favs.contains(me.uid) ? "friend" : "fav");
                n.put("content", me.nickname + " 关注了你");
                s.broker.publish(Broker.userTopic(u.uid), ApiServer.json(n));
            }
            JSONObject o = new JSONObject();
            o.put("is_fav", 1);
            o.put("fav_count", me.favs.size());
            return o;
        });
        s.route("user-fav/delete", r -> {
            Store.UserRec me = r.me();
            Store.UserRec u = target(s, r, "fuid");
            me.favs.remove(u.uid);
            JSONObject o = new JSONObject();
            o.put("is_fav", 0);
            o.put("fav_count", me.favs.size());
            return o;
        });
        s.route("user-blacklist/create", r -> {
            Store.UserRec me = r.me();
            Store.UserRec u = target(s, r, "uid");
            if (u.uid == me.uid) throw new ApiError("param_err", "不能拉黑自己");
            me.blacks.add(u.uid);
            me.favs.remove(u.uid);
            JSONObject o = new JSONObject();
            o.put("is_black", 1);
            return o;
        });
        s.route("user-report/create", r -> {
            Store.UserRec me = r.me();
            Store.UserRec u = target(s, r, "to_uid");
            boolean known = false;
            for (String[] x : REPORT_REASONS) known |= x[0].equals(r.str("type_id"));
            if (!known) throw new ApiError("param_err", "请选择举报原因");
            s.store.reports.add(new String[]{String.valueOf(me.uid), String.valueOf(u.uid), r.str("type_id"), r.str("content")});
            s.log("report by " + me.uid + " on " + u.uid + ": reason " + r.str("type_id") + " " + r.str("content"));
            return new JSONObject();
        });
        s.route("user-blacklist/delete", r -> {
            Store.UserRec me = r.me();
            me.blacks.remove(target(s, r, "uid").uid);
            JSONObject o = new JSONObject();
            o.put("is_black", 0);
            return o;
        });
    }

    /** The reasons a user can be reported for: id -> text. */
    static final String[][] REPORT_REASONS = {{"1", "色情低俗"}, {"2", "骚扰谩骂"}, {"3", "诈骗广告"}, {"4", "虚假资料"}, {"5", "其他"}};

    static JSONArray reportOptions() {
        JSONArray a = new JSONArray();
        for (String[] x : REPORT_REASONS) {
            JSONObject o = new JSONObject(true);
            o.put("id", x[0]);
            o.put("details", x[1]);
            a.add(o);
        }
        return a;
    }

    private static Store.UserRec target(ApiServer s, Req r, String key) throws ApiError {
        String v = r.has(key) ? r.str(key) : r.str("uid");
        Store.UserRec u;
        try {
            u = s.store.user(Integer.parseInt(v.trim()));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null) throw new ApiError("user_not_exist", "用户不存在");
        return u;
    }

    /**
     * Pages are counted from 1: page 2 of size 10 starts at index 10, and a page past the end
     * gives an empty list.
     */
    static <T> List<T> pageOf(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Others of the viewer's other gender (all others while the viewer has none). */
    static List<Store.UserRec> candidates(ApiServer s, Store.UserRec me) {
        List<Store.UserRec> list = InfoApi.others(s, me);
        if (me != null && me.gender != 0) {
            list.removeIf(u -> u.gender == me.gender);
        }
        return list;
    }

    static List<Store.UserRec> nearby(ApiServer s, Store.UserRec me) {
        List<Store.UserRec> list = candidates(s, me);
        list.sort(Comparator.comparingDouble(u -> {
            double d = InfoApi.distanceKm(me, u);
            return d < 0 ? Double.MAX_VALUE : d;
        }));
        return list;
    }

    /** The list of the nearby tab's sub-tab named type (see Config.menu). */
    static List<Store.UserRec> near(ApiServer s, Store.UserRec me, String type) {
        if ("new".equals(type)) return newUsers(s, me);
        if ("hot".equals(type)) return datingList(s, me, "1");
        List<Store.UserRec> list = nearby(s, me);
        if ("online".equals(type)) {
            long now = InfoApi.now();
            list.removeIf(u -> !InfoApi.online(u, now));
        }
        return list;
    }

    static List<Store.UserRec> newUsers(ApiServer s, Store.UserRec me) {
        List<Store.UserRec> list = candidates(s, me);
        list.sort(Comparator.comparingLong((Store.UserRec u) -> u.createdAt).thenComparingInt(u -> u.uid).reversed());
        return list;
    }

    /** type 1 (or hot): popular, 2 (or distance): nearby, 3: new users. */
    static List<Store.UserRec> datingList(ApiServer s, Store.UserRec me, String type) {
        if ("2".equals(type) || "distance".equals(type)) return nearby(s, me);
        if ("3".equals(type) || "new".equals(type)) return newUsers(s, me);
        long now = InfoApi.now();
        List<Store.UserRec> list = candidates(s, me);
        list.sort(Comparator.comparing((Store.UserRec u) -> !InfoApi.online(u, now))
                .thenComparing(u -> -(u.earned + u.spent))
                .thenComparing(u -> -u.lastActiveAt));
        return list;
    }

    private static JSONObject datingData(ApiServer s, Store.UserRec me) {
        long now = InfoApi.now();
        int online = 0;
        String girl = "", man = "";
        for (Store.UserRec u : InfoApi.others(s, me)) {
            if (!InfoApi.online(u, now)) continue;
            online++;
            if (u.gender == 2 && girl.isEmpty()) girl = u.avatar;
            if (u.gender == 1 && man.isEmpty()) man = u.avatar;
        }
        JSONObject d = new JSONObject();
        d.put("girl_portrait", girl);
        d.put("man_portrait", man);
        d.put("online_count", String.valueOf(online));
        JSONObject o = new JSONObject();
        o.put("dating_data", d);
        return o;
    }
}
