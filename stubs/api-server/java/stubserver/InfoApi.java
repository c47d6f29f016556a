package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's API server (see ApiServer): user/info, the call through
 * which the app reads most of its data. "infos" names the wanted fields, joined by "|"; each is
 * computed here from the store for the session user, or for the user named by "uid". Fields this
 * server has no data for are left out, as the app's models allow. Before login (no valid session)
 * only the server configuration fields are answered.
 */
final class InfoApi {

    interface Field {
        /** Puts the field into out; me may be null before login. */
        void put(ApiServer s, Req r, Store.UserRec me, Store.UserRec target, JSONObject out) throws ApiError;
    }

    private static final Map<String, Field> FIELDS = new HashMap<>();
    /** Fields answered without a login. */
    private static final List<String> PUBLIC = new ArrayList<>();
    /** The users who passed the real-person check (real_person_state 1); only a test says so (Fixtures). */
    static final java.util.Set<Store.UserRec> REAL_PERSONS = java.util.Collections.synchronizedSet(
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>()));
    static final int PAGE_SIZE = 20;
    static final long ONLINE_SECONDS = 5 * 60;

    private InfoApi() {
    }

    static void register(ApiServer s) {
        s.route("user/info", r -> info(s, r));
        // The chat with the service account (staff_uid) marks what it wrote to me read on opening.
        s.route("staff/read", r -> {
            Store.UserRec me = r.me();
            int n = 0;
            for (Store.ChatMsg m : s.store.messages) {
                if (m.to == me.uid && m.from == s.store.staff.uid && !m.read) {
                    m.read = true;
                    n++;
                }
            }
            JSONObject o = new JSONObject();
            o.put("read", n);
            return o;
        });
    }

    private static Object info(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.user;
        Store.UserRec target = me;
        if (r.num("uid", 0) > 0 && (me == null || r.num("uid", 0) != me.uid)) {
            target = s.store.user((int) r.num("uid", 0));
            if (target == null && me != null) throw new ApiError("user_not_exist", "用户不存在");
            boolean profileView = !r.str("infos").contains("msg_list")
                    && (r.str("infos").contains("nickname") || r.str("infos").contains("avatar"));
            if (profileView && me != null && target != null && target.uid != me.uid) {
                if (!target.visitors.contains(me.uid)) target.visitors.add(me.uid);
                target.newVisits++;
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("status", "ok");
        for (String name : r.str("infos").split("\\|")) {
            name = name.trim();
            if (name.isEmpty()) continue;
            Field f = FIELDS.get(name);
            if (f == null) continue;
            if (me == null && !PUBLIC.contains(name)) {
                throw new ApiError("uid_or_token_err", "登录已失效，请重新登录");
            }
            f.put(s, r, me, target, out);
        }
        return out;
    }

    static void field(String name, Field f) {
        FIELDS.put(name, f);
    }

    private static void publicField(String name, Field f) {
        FIELDS.put(name, f);
        PUBLIC.add(name);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static int level(long amount) {
        return (int) Math.floor(Math.sqrt(amount / 100.0));
    }

    static String lastOnlineText(long lastActive, long now) {
        long d = Math.max(0, now - lastActive);
        if (d < ONLINE_SECONDS) return "刚刚";
        if (d < 3600) return (d / 60) + "分钟前";
        if (d < 86400) return (d / 3600) + "小时前";
        return (d / 86400) + "天前";
    }

    static boolean online(Store.UserRec u, long now) {
        return now - u.lastActiveAt < ONLINE_SECONDS;
    }

    /** Great-circle distance in km, or -1 when either position is unknown. */
    static double distanceKm(Store.UserRec a, Store.UserRec b) {
        if (a == null || b == null || !a.located || !b.located) return -1;
        double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat);
        double dp = p2 - p1, dl = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static String distanceText(Store.UserRec me, Store.UserRec u) {
        double km = distanceKm(me, u);
        if (km < 0) return "";
        if (km < 1) return Math.max(10, Math.round(km * 100) * 10) + "m";
        return String.format("%.1fkm", km);
    }

    static JSONArray interests(ApiServer s, Store.UserRec u) {
        JSONArray list = new JSONArray();
        for (String id : u.interests) {
            JSONObject t = new JSONObject();
            t.put("id", id);
            t.put("name", s.store.tags.get(id));
            t.put("is_select", 1);
            list.add(t);
        }
        return list;
    }

    /** The profile fields of the login answer and of list entries. */
    static JSONObject profile(ApiServer s, Store.UserRec u, long now) {
        JSONObject o = new JSONObject(true);
        o.put("uid", u.uid);
        o.put("id", u.uid);
        o.put("nickname", u.nickname);
        o.put("gender", u.gender);
        o.put("avatar", u.avatar);
        o.put("age", u.age(now));
        o.put("birthday", u.birthday);
        o.put("sign", u.sign);
        o.put("city", u.city);
        o.put("user_interest", interests(s, u));
        o.put("wealth_level", level(u.spent));
        o.put("live_level", level(u.earned));
        o.put("detail_wechat", u.settings.getOrDefault("wechat", ""));
        o.put("is_video_auth", 0);
        o.put("is_auth", 0);
        o.put("real_person_state", REAL_PERSONS.contains(u) ? 1 : 0);
        o.put("is_online", online(u, now) ? "1" : "0");
        o.put("last_online_at_text", lastOnlineText(u.lastActiveAt, now));
        Store.Room in = RoomApi.roomOf(s, u);
        o.put("in_room", in == null ? "0" : String.valueOf(in.id));
        if (in != null) o.put("in_room_text", "在房间中");
        return o;
    }

    static JSONObject listEntry(ApiServer s, Store.UserRec me, Store.UserRec u, long now) {
        JSONObject o = profile(s, u, now);
        o.put("distance_text", distanceText(me, u));
        o.put("created_at_text", lastOnlineText(u.createdAt, now));
        o.put("room_cover", u.settings.getOrDefault("room_cover", ""));
        o.put("is_fav", me != null && me.favs.contains(u.uid) ? 1 : 0);
        return o;
    }

    static JSONArray users(ApiServer s, Store.UserRec me, List<Store.UserRec> list, long now) {
        JSONArray a = new JSONArray();
        for (Store.UserRec u : list) a.add(listEntry(s, me, u, now));
        return a;
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** Users other than me that I have not blacklisted and who have not blacklisted me, with a finished profile. */
    static List<Store.UserRec> others(ApiServer s, Store.UserRec me) {
        List<Store.UserRec> list = new ArrayList<>();
        for (Store.UserRec u : s.store.allUsers()) {
            if (me != null && (u.uid == me.uid || me.blacks.contains(u.uid) || u.blacks.contains(me.uid))) continue;
            if (u.gender == 0 || u.nickname.isEmpty()) continue;
            list.add(u);
        }
        return list;
    }

    static List<Store.UserRec> fans(ApiServer s, Store.UserRec u) {
        List<Store.UserRec> list = new ArrayList<>();
        for (Store.UserRec o : s.store.allUsers()) {
            if (o.favs.contains(u.uid)) list.add(o);
        }
        return list;
    }

    static List<Store.UserRec> favs(ApiServer s, Store.UserRec u) {
        List<Store.UserRec> list = new ArrayList<>();
        for (int id : u.favs) {
            Store.UserRec o = s.store.user(id);
            if (o != null) list.add(o);
        }
        return list;
    }

    static {
        // Server configuration, answered before login too.
        publicField("domain", (s, r, me, t, o) -> o.put("domain", s.baseUrl()));
        publicField("file_domain", (s, r, me, t, o) -> o.put("file_domain", s.baseUrl() + "file/"));
        publicField("white_domain", (s, r, me, t, o) -> {
            JSONArray a = new JSONArray();
            a.add("127.0.0.1");
            o.put("white_domain", a);
        });
        publicField("sys_config", (s, r, me, t, o) -> o.put("sys_config", s.config.sysConfig()));
        publicField("display_config", (s, r, me, t, o) -> { });
        publicField("download_data", (s, r, me, t, o) -> { });
        publicField("soft_version", (s, r, me, t, o) -> o.put("soft_version", ""));

        // The profile.
        field("uid", (s, r, me, t, o) -> o.put("uid", t.uid));
        // A user's invitation code is their uid (see UserApi, key "inviter").
        field("invitation_code", (s, r, me, t, o) -> o.put("invitation_code", String.valueOf(t.uid)));
        field("nickname", (s, r, me, t, o) -> o.put("nickname", t.nickname));
        field("gender", (s, r, me, t, o) -> o.put("gender", t.gender));
        field("avatar", (s, r, me, t, o) -> o.put("avatar", t.avatar));
        field("age", (s, r, me, t, o) -> o.put("age", t.age(now())));
        field("birthday", (s, r, me, t, o) -> o.put("birthday", t.birthday));
        field("sign", (s, r, me, t, o) -> o.put("sign", t.sign));
        field("introduction", (s, r, me, t, o) -> o.put("introduction", t.sign));
        field("city", (s, r, me, t, o) -> o.put("city", t.city));
        field("user_interest", (s, r, me, t, o) -> o.put("user_interest", interests(s, t)));
        // One's own number with its country code before it, as BindPhoneActivity stores and masks it.
        field("phone", (s, r, me, t, o) -> o.put("phone", t == me ? t.phoneCode + t.phone
                : t.phone.substring(0, 3) + "****" + t.phone.substring(t.phone.length() - 4)));
        field("token", (s, r, me, t, o) -> { if (t == me) o.put("token", me.token); });
        field("tls_sign", (s, r, me, t, o) -> { if (t == me) o.put("tls_sign", me.tlsSign); });
        // One's own balance, also when another user's fields are asked (uid=): a balance is
        // private, and the callers that ask so (a call's coin check, a gift list) weigh what they pay.
        field("coins", (s, r, me, t, o) -> o.put("coins", me.coins));
        field("money", (s, r, me, t, o) -> o.put("money", t.money));
        field("beans", (s, r, me, t, o) -> o.put("beans", t.beans));
        field("rmb", (s, r, me, t, o) -> o.put("rmb", t.money / 100));
        field("wealth_level", (s, r, me, t, o) -> o.put("wealth_level", level(t.spent)));
        field("live_level", (s, r, me, t, o) -> o.put("live_level", level(t.earned)));
        field("wealth_next_level", (s, r, me, t, o) -> o.put("wealth_next_level", level(t.spent) + 1));
        field("wealth_next_level_need_coins", (s, r, me, t, o) -> {
            int next = level(t.spent) + 1;
            o.put("wealth_next_level_need_coins", Math.max(0, (long) next * next * 100 - t.spent));
        });
        field("wealth_next_level_progress", (s, r, me, t, o) -> {
            int l = level(t.spent);
            long from = (long) l * l * 100, to = (long) (l + 1) * (l + 1) * 100;
            o.put("wealth_next_level_progress", (int) ((t.spent - from) * 100 / (to - from)));
        });
        field("wealth_level_percent", (s, r, me, t, o) -> o.put("wealth_level_percent", String.valueOf(RoomApi.levelPercent(t.spent))));
        field("photo_list", (s, r, me, t, o) -> o.put("photo_list", ProfileApi.photoList(s, me, t, r.page())));
        field("public_photo_list", (s, r, me, t, o) -> o.put("public_photo_list", UserApi.photoList(t, 1)));
        field("photo_count", (s, r, me, t, o) -> o.put("photo_count", t.photos.size()));
        field("dynamic_count", (s, r, me, t, o) -> {
            int n = 0;
            for (Store.Moment m : s.store.moments) if (m.uid == t.uid) n++;
            o.put("dynamic_count", n);
        });
        field("is_new_user", (s, r, me, t, o) -> o.put("is_new_user", t.isNew ? 1 : 0));
        field("is_video_auth", (s, r, me, t, o) -> o.put("is_video_auth", 0));
        // Another user's photos from the third on open once the viewer has photos of their own
        // (what 立即上传 asks for); the chat's 规则 are the server's settings (Config).
        field("is_photo_auth", (s, r, me, t, o) -> o.put("is_photo_auth", me.photos.isEmpty() ? 0 : 1));
        field("friend_rule", (s, r, me, t, o) -> o.put("friend_rule", s.config.friendRule()));
        field("is_auth", (s, r, me, t, o) -> o.put("is_auth", 0));
        field("real_person_state", (s, r, me, t, o) -> o.put("real_person_state", REAL_PERSONS.contains(t) ? 1 : 0));
        field("detail_wechat", (s, r, me, t, o) -> o.put("detail_wechat", t.settings.getOrDefault("wechat", "")));
        field("background", (s, r, me, t, o) -> o.put("background", t.settings.getOrDefault("background", "")));
        // The backgrounds offered for a private chat and for a voice or party room (ChatApi).
        field("default_chat_background_list", (s, r, me, t, o) -> o.put("default_chat_background_list", ChatApi.backgrounds(ChatApi.CHAT_BACKGROUNDS, r.page())));
        field("default_room_background_list", (s, r, me, t, o) -> o.put("default_room_background_list", ChatApi.backgrounds(ChatApi.ROOM_BACKGROUNDS, r.page())));
        field("room_cover", (s, r, me, t, o) -> o.put("room_cover", t.settings.getOrDefault("room_cover", "")));
        field("last_online_at_text", (s, r, me, t, o) -> o.put("last_online_at_text", lastOnlineText(t.lastActiveAt, now())));
        field("last_active_time", (s, r, me, t, o) -> o.put("last_active_time", t.lastActiveAt));
        field("distance_text", (s, r, me, t, o) -> o.put("distance_text", distanceText(me, t)));
        field("is_fav", (s, r, me, t, o) -> o.put("is_fav", me.favs.contains(t.uid) ? 1 : 0));
        field("is_black", (s, r, me, t, o) -> o.put("is_black", me.blacks.contains(t.uid) ? 1 : 0));
        field("in_room", (s, r, me, t, o) -> {
            Store.Room in = RoomApi.roomOf(s, t);
            o.put("in_room", in == null ? "0" : String.valueOf(in.id));
        });
        field("room_id", (s, r, me, t, o) -> o.put("room_id", 0));
        field("roomid", (s, r, me, t, o) -> o.put("roomid", ""));
        field("state", (s, r, me, t, o) -> o.put("state", Integer.parseInt(t.settings.getOrDefault("state", "0"))));
        field("state_at", (s, r, me, t, o) -> o.put("state_at", 0));
        field("staff_uid", (s, r, me, t, o) -> o.put("staff_uid", String.valueOf(s.store.staff.uid)));
        field("user_setting", (s, r, me, t, o) -> {
            if (t != me) return;
            JSONObject set = new JSONObject(true);
            for (Map.Entry<String, String> e : me.settings.entrySet()) set.put(e.getKey(), e.getValue());
            o.put("user_setting", set);
        });
        field("dating_time_display", (s, r, me, t, o) -> o.put("dating_time_display", 0));
        field("club_pick", (s, r, me, t, o) -> o.put("club_pick", FansClubApi.pick(s, t)));
        field("is_show_mass", (s, r, me, t, o) -> o.put("is_show_mass", "0"));
        field("send_message_tip", (s, r, me, t, o) -> o.put("send_message_tip", ""));
        field("live_audio_suffix", (s, r, me, t, o) -> o.put("live_audio_suffix", ""));
        field("live_play_prefix", (s, r, me, t, o) -> o.put("live_play_prefix", ""));
        field("live_play_suffix", (s, r, me, t, o) -> o.put("live_play_suffix", ""));
        field("live_push_prefix", (s, r, me, t, o) -> o.put("live_push_prefix", ""));
        field("live_push_suffix", (s, r, me, t, o) -> o.put("live_push_suffix", ""));

        // Relations.
        field("fav_count", (s, r, me, t, o) -> o.put("fav_count", t.favs.size()));
        field("follow_count", (s, r, me, t, o) -> o.put("follow_count", fans(s, t).size()));
        field("friend_count", (s, r, me, t, o) -> o.put("friend_count", t.visitors.size()));
        field("fav_list", (s, r, me, t, o) -> o.put("fav_list", ChatApi.withShared(s, t, PkApi.withRooms(s, users(s, me, page(favs(s, t), r.page()), now())))));
        field("follow_list", (s, r, me, t, o) -> o.put("follow_list", users(s, me, page(fans(s, t), r.page()), now())));
        field("black_list", (s, r, me, t, o) -> {
            List<Store.UserRec> list = new ArrayList<>();
            for (int id : me.blacks) if (s.store.user(id) != null) list.add(s.store.user(id));
            o.put("black_list", users(s, me, page(list, r.page()), now()));
        });
        field("report_options", (s, r, me, t, o) -> o.put("report_options", ListApi.reportOptions()));
        field("view_new", (s, r, me, t, o) -> {
            JSONObject v = new JSONObject();
            v.put("count", String.valueOf(me.newVisits));
            o.put("view_new", v);
        });
        field("view_list", (s, r, me, t, o) -> {
            me.newVisits = 0;
            List<Store.UserRec> list = new ArrayList<>();
            for (int i = me.visitors.size() - 1; i >= 0; i--) {
                Store.UserRec v = s.store.user(me.visitors.get(i));
                if (v != null) list.add(v);
            }
            o.put("view_list", users(s, me, page(list, r.page()), now()));
        });
        field("today_stat", (s, r, me, t, o) -> {
            JSONObject v = new JSONObject();
            v.put("money", String.valueOf(me.todayIncome(now())));
            o.put("today_stat", v);
        });

        // Lists of the home tabs.
        field("near", (s, r, me, t, o) -> o.put("near", users(s, me, page(ListApi.near(s, me, r.str("type")), r.page()), now())));
        field("dating_list", (s, r, me, t, o) -> o.put("dating_list",
                users(s, me, page(ListApi.datingList(s, me, r.str("type")), r.page()), now())));
        field("new_user_list", (s, r, me, t, o) -> o.put("new_user_list", users(s, me, page(ListApi.newUsers(s, me), r.page()), now())));
        field("live_list2", (s, r, me, t, o) -> o.put("live_list2", RoomApi.liveList(s, me, r.str("type"), r.page())));
        field("ad_list", (s, r, me, t, o) -> o.put("ad_list", IndexApi.ads(s, r.str("code"))));

        // Call prices.
        field("chat_price_list", (s, r, me, t, o) -> o.put("chat_price_list", CallApi.priceList(t)));
        field("current_price", (s, r, me, t, o) -> o.put("current_price", String.valueOf(CallApi.price(t))));
        field("video_chat_price", (s, r, me, t, o) -> o.put("video_chat_price", String.valueOf(CallApi.price(t))));
        field("video_chat_price_text", (s, r, me, t, o) -> {
            long p = CallApi.price(t);
            o.put("video_chat_price_text", p == 0 ? "免费" : p + "金币/分钟");
        });
        // One price per user for video and voice; "money" is the callee's share of it.
        field("video_chat_money", (s, r, me, t, o) -> o.put("video_chat_money", CallApi.price(t) * WalletApi.RECIPIENT_SHARE / 100));
        field("voice_chat_price", (s, r, me, t, o) -> o.put("voice_chat_price", CallApi.price(t)));
        field("voice_chat_money", (s, r, me, t, o) -> o.put("voice_chat_money", CallApi.price(t) * WalletApi.RECIPIENT_SHARE / 100));
        field("video_bottom_text", (s, r, me, t, o) -> {
            // The call screen's line: what one pays the other (CallApi.payee), or what one earns
            // from the other; answer=1 when me is the callee.
            Store.UserRec payee = r.num("answer", 0) == 1 ? CallApi.payee(t, me) : CallApi.payee(me, t);
            long p = CallApi.price(payee);
            o.put("video_bottom_text", p == 0 ? "免费通话" : payee == me
                    ? "通话收益 " + p * WalletApi.RECIPIENT_SHARE / 100 + "/分钟" : p + "金币/分钟");
        });

        // Gifts.
        field("pay_index", (s, r, me, t, o) -> o.put("pay_index", PayApi.payIndex()));
        field("coin_log_list", (s, r, me, t, o) -> o.put("coin_log_list", WalletApi.coinLogList(me, r)));
        field("withdraw_rule", (s, r, me, t, o) -> o.put("withdraw_rule", WalletApi.withdrawRules(s, me)));
        field("transfer_ratio", (s, r, me, t, o) -> o.put("transfer_ratio", WalletApi.TRANSFER_FEE + "%"));
        field("transfer_info", (s, r, me, t, o) -> o.put("transfer_info", "转账收取" + WalletApi.TRANSFER_FEE + "%手续费，最低1金币"));
        field("task_tag", (s, r, me, t, o) -> o.put("task_tag", TaskApi.tags()));
        field("task_list", (s, r, me, t, o) -> o.put("task_list", TaskApi.list(s, r, me)));
        field("gift_wall", (s, r, me, t, o) -> o.put("gift_wall", WalletApi.giftWall(t)));
        field("gift_list", (s, r, me, t, o) -> o.put("gift_list", WalletApi.giftList()));
        field("egg_list", (s, r, me, t, o) -> o.put("egg_list", new JSONArray()));

        // Chat service and presence.
        field("chat_server_data", (s, r, me, t, o) -> o.put("chat_server_data", ChatApi.chatServerData(s, me)));
        field("heart_beat", (s, r, me, t, o) -> me.lastActiveAt = now());
        field("seen_burn_switch", (s, r, me, t, o) -> o.put("seen_burn_switch", s.config.seenBurnSwitch));
        field("msg_list", (s, r, me, t, o) -> {
            if (t == me) throw new ApiError("param_err", "参数错误");
            o.put("msg_list", ChatApi.msgList(s, r, me, t));
        });
        field("message_box_unread", (s, r, me, t, o) -> o.put("message_box_unread", ChatApi.unread(s, me)));
    }
}
