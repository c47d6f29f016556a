package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Part of the stand-in for the app's API server (see ApiServer): an anchor's fans club. Every
 * anchor has one, named after them until they rename it; a user joins it for JOIN_PRICE coins for
 * DAYS days (joining again adds DAYS more). The club's rank is its place among all clubs by
 * members; its member list is in the order of joining. A member wears the badge of one club at a
 * time, while their membership lasts.
 */
final class FansClubApi {

    static final long JOIN_PRICE = 100;
    static final int DAYS = 30;
    /** A club's level: the server keeps no levels, so every club is at the first (as fans-club/rank says). */
    static final String LEVEL = "1";

    private static final class Club {
        String name;
        /** Member uid to the end of their membership (epoch seconds), in the order of joining. */
        final Map<Integer, Long> members = new LinkedHashMap<>();
        /** Members wearing its badge. */
        final Set<Integer> wearers = new HashSet<>();
    }

    /** Each server's clubs, by their anchor's uid. */
    private static final Map<ApiServer, Map<Integer, Club>> CLUBS = new WeakHashMap<>();

    private FansClubApi() {
    }

    static void register(ApiServer s) {
        Map<Integer, Club> clubs = clubs(s);
        s.route("fans-club/detail", r -> {
            Store.UserRec me = r.me();
            Store.UserRec anchor = anchor(s, r, "uid");
            synchronized (clubs) {
                Club club = club(clubs, anchor);
                long now = InfoApi.now();
                Long end = club.members.get(me.uid);
                JSONObject name = new JSONObject(true);
                name.put("status", 2);
                name.put("value", club.name);
                name.put("is_editable", 1);
                name.put("not_editable_hint", "");
                name.put("price_text", "");
                JSONArray avatars = new JSONArray();
                for (int uid : club.members.keySet()) {
                    if (avatars.size() == 3) break;
                    avatars.add(s.store.user(uid).avatar);
                }
                JSONObject help = new JSONObject(true);
                help.put("title", "粉丝团说明");
                help.put("content", "加入粉丝团需" + JOIN_PRICE + "金币，有效期" + DAYS + "天，续费顺延。");
                JSONObject c = new JSONObject(true);
                c.put("club_help", help);
                c.put("club_rank", rank(clubs, club));
                c.put("member_avatar", avatars);
                c.put("member_count", club.members.size());
                c.put("name", name);
                c.put("prerogative_list", prerogatives());
                c.put("join_price", (end != null && end > now ? "续费" : "加入") + "(" + JOIN_PRICE + "金币)");
                c.put("is_join", end != null && end > now ? 1 : 0);
                c.put("end_at", end == null ? "" : day(end));
                c.put("renew_title", club.name + "粉丝团");
                c.put("renew_content", "花费" + JOIN_PRICE + "金币" + (end != null && end > now ? "续费" : "加入") + "粉丝团，有效期" + DAYS + "天");
                JSONObject o = new JSONObject(true);
                o.put("avatar", anchor.avatar);
                o.put("nickname", anchor.nickname);
                o.put("sign", anchor.sign);
                o.put("club", c);
                return o;
            }
        });
        s.route("fans-club/join", r -> {
            Store.UserRec me = r.me();
            Store.UserRec anchor = anchor(s, r, "to_uid");
            if (anchor.uid == me.uid) throw new ApiError("param_err", "不能加入自己的粉丝团");
            synchronized (clubs) {
                Club club = club(clubs, anchor);
                synchronized (s.store) {
                    if (me.coins < JOIN_PRICE) throw new ApiError("no_coin", "金币不足，还差" + (JOIN_PRICE - me.coins) + "金币");
                    me.coins -= JOIN_PRICE;
                    me.spent += JOIN_PRICE;
                    me.ledger.add(new Store.Entry(InfoApi.now(), "加入粉丝团", -JOIN_PRICE, 0, me.coins, me.money));
                }
                long now = InfoApi.now();
                Long end = club.members.get(me.uid);
                long newEnd = Math.max(end == null ? 0 : end, now) + DAYS * 86400L;
                club.members.put(me.uid, newEnd);
                JSONObject o = new JSONObject(true);
                o.put("end_at", day(newEnd));
                o.put("has_coins", me.coins);
                return o;
            }
        });
        s.route("fans-club/card-list", r -> {
            Store.UserRec me = r.me();
            synchronized (clubs) {
                long now = InfoApi.now();
                // The clubs I belong to, the longest membership first.
                List<Integer> mine = new ArrayList<>();
                for (Map.Entry<Integer, Club> c : clubs.entrySet()) if (c.getValue().members.containsKey(me.uid)) mine.add(c.getKey());
                mine.sort((a, b) -> Long.compare(clubs.get(b).members.get(me.uid), clubs.get(a).members.get(me.uid)));
                JSONArray data = new JSONArray();
                for (int uid : InfoApi.page(mine, r.page())) {
                    Club club = clubs.get(uid);
                    JSONObject o = new JSONObject(true);
                    o.put("to_uid", String.valueOf(uid));
                    o.put("nickname", s.store.user(uid).nickname);
                    o.put("club_name", club.name);
                    o.put("club_level", LEVEL);
                    o.put("pick", club.wearers.contains(me.uid) ? "1" : "0");
                    o.put("show_end", club.members.get(me.uid) <= now ? "1" : "0");
                    o.put("renew_title", club.name + "粉丝团");
                    o.put("renew_content", "花费" + JOIN_PRICE + "金币续费粉丝团，有效期" + DAYS + "天");
                    data.add(o);
                }
                // The join button and its question, shown while I belong to no club, join the room's.
                JSONObject o = new JSONObject(true);
                o.put("join_text", "加入粉丝团(" + JOIN_PRICE + "金币)");
                o.put("renew_title", "加入粉丝团");
                o.put("renew_content", "花费" + JOIN_PRICE + "金币加入粉丝团，有效期" + DAYS + "天");
                o.put("data", data);
                return o;
            }
        });
        s.route("fans-club/pick", r -> {
            Store.UserRec me = r.me();
            Store.UserRec anchor = anchor(s, r, "to_uid");
            synchronized (clubs) {
                Club club = club(clubs, anchor);
                Long end = club.members.get(me.uid);
                if (end == null || end <= InfoApi.now()) throw new ApiError("param_err", "请先加入粉丝团");
                // Wearing one badge takes off any other; the worn one again takes it off.
                boolean wear = club.wearers.add(me.uid);
                for (Club other : clubs.values()) other.wearers.remove(me.uid);
                if (wear) club.wearers.add(me.uid);
                JSONObject o = new JSONObject(true);
                o.put("club_pick", pick(s, me));
                return o;
            }
        });
        s.route("fans-club/edit-name", r -> {
            Store.UserRec me = r.me();
            String name = r.str("name").trim();
            if (name.length() < 2 || name.length() > 3) throw new ApiError("param_err", "粉丝团名称为2-3个字");
            synchronized (clubs) {
                club(clubs, me).name = name;
            }
            return new JSONObject();
        });
        s.route("fans-club/rank", r -> {
            r.me();
            Store.UserRec anchor = anchor(s, r, "uid");
            synchronized (clubs) {
                Club club = club(clubs, anchor);
                JSONArray list = new JSONArray();
                long now = InfoApi.now();
                for (Map.Entry<Integer, Long> m : club.members.entrySet()) {
                    if (m.getValue() <= now) continue;
                    Store.UserRec u = s.store.user(m.getKey());
                    JSONObject data = new JSONObject(true);
                    data.put("name", club.name);
                    data.put("club_level", "1");
                    data.put("percent", "0");
                    data.put("badge", "");
                    JSONObject o = new JSONObject(true);
                    o.put("uid", String.valueOf(u.uid));
                    o.put("avatar", u.avatar);
                    o.put("rank", String.valueOf(list.size() + 1));
                    o.put("title", u.nickname);
                    o.put("gender", String.valueOf(u.gender));
                    o.put("age", String.valueOf(u.age(now)));
                    o.put("wealth_level", InfoApi.level(u.spent));
                    o.put("sign", u.sign);
                    o.put("text", "到期 " + day(m.getValue()));
                    o.put("join_club_data", data);
                    list.add(o);
                }
                JSONObject o = new JSONObject(true);
                o.put("list", list);
                return o;
            }
        });
    }

    private static Map<Integer, Club> clubs(ApiServer s) {
        synchronized (CLUBS) {
            return CLUBS.computeIfAbsent(s, k -> new HashMap<>());
        }
    }

    /** The badge the user wears, as the JSON string user/info and fans-club/pick answer in club_pick. */
    static String pick(ApiServer s, Store.UserRec u) {
        Map<Integer, Club> clubs = clubs(s);
        synchronized (clubs) {
            JSONObject p = new JSONObject(true);
            p.put("pick", "0");
            for (Club club : clubs.values()) {
                if (club.wearers.contains(u.uid) && club.members.get(u.uid) > InfoApi.now()) {
                    p.put("pick", "1");
                    p.put("club_level", LEVEL);
                    p.put("club_name", club.name);
                }
            }
            return p.toJSONString();
        }
    }

    private static Store.UserRec anchor(ApiServer s, Req r, String key) throws ApiError {
        Store.UserRec anchor = s.store.user((int) r.num(key, 0));
        if (anchor == null) throw new ApiError("user_404", "用户不存在");
        return anchor;
    }

    private static Club club(Map<Integer, Club> clubs, Store.UserRec anchor) {
        return clubs.computeIfAbsent(anchor.uid, k -> {
            Club club = new Club();
            club.name = anchor.nickname.length() > 3 ? anchor.nickname.substring(0, 3) : anchor.nickname;
            return club;
        });
    }

    /** 1 for the club with most members; 0 for a club with none. */
    private static int rank(Map<Integer, Club> clubs, Club club) {
        if (club.members.isEmpty()) return 0;
        List<Club> all = new ArrayList<>(clubs.values());
        int rank = 1;
        for (Club other : all) {
            if (other.members.size() > club.members.size()) rank++;
        }
        return rank;
    }

    private static JSONArray prerogatives() {
        JSONArray a = new JSONArray();
        for (String name : new String[]{"专属徽章", "进场提示", "粉丝团标识"}) {
            JSONObject p = new JSONObject(true);
            p.put("name", name);
            p.put("pic", MaterialApi.stored("club/" + a.size() + ".png"));
            a.add(p);
        }
        return a;
    }

    private static String day(long epochSeconds) {
        return java.time.Instant.ofEpochSecond(epochSeconds).atZone(java.time.ZoneOffset.UTC).toLocalDate().toString();
    }
}
