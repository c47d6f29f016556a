package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Part of the stand-in for the app's API server (see ApiServer): PK invitations between two live
 * anchors. An anchor's switch (pk/switch, on unless turned off) says whether friends may invite
 * them; an anchor live in their room invites an anchor live in theirs (pk/apply), who hears it on
 * their room's topic as pk_apply and may answer until it times out; pk/refuse tells the inviter on
 * their room's topic (pk_refuse). The friend-PK list is fav_list with each followed user's room
 * and an invite button (withRooms).
 */
final class PkApi {

    /** Seconds an invitation waits for its answer. */
    static final int TIMEOUT = 10;

    private static final class State {
        /** Anchors whose switch is off. */
        final Set<Integer> off = new HashSet<>();
        /** Open invitations, "from:to" -> when sent. */
        final Map<String, Long> applies = new HashMap<>();
    }

    private static final Map<ApiServer, State> STATES = new WeakHashMap<>();

    private PkApi() {
    }

    private static synchronized State state(ApiServer s) {
        return STATES.computeIfAbsent(s, k -> new State());
    }

    static void register(ApiServer s) {
        s.route("pk/switch", r -> {
            Store.UserRec me = r.me();
            State st = state(s);
            if ("1".equals(r.str("status"))) st.off.remove(me.uid);
            if ("0".equals(r.str("status"))) st.off.add(me.uid);
            JSONObject o = new JSONObject(true);
            o.put("switch", st.off.contains(me.uid) ? "0" : "1");
            return o;
        });
        s.route("pk/apply", r -> {
            Store.UserRec to = s.store.user((int) r.num("to_uid", 0));
            if (to == null) throw new ApiError("user_not_exist", "用户不存在");
            apply(s, r.me(), to);
            return new JSONObject();
        });
        s.route("pk/refuse", r -> {
            Store.UserRec me = r.me();
            Store.UserRec from = s.store.user((int) r.num("to_uid", 0));
            if (from == null || !take(s, from, me)) throw new ApiError("pk_expired", "邀请已失效");
            JSONObject data = new JSONObject(true);
            data.put("from_user", pkUser(s, me));
            data.put("to_user", pkUser(s, from));
            Store.Room room = s.store.rooms.get(from.uid);
            if (room != null && room.open) RoomApi.publish(s, room, "pk_refuse", data);
            return new JSONObject();
        });
    }

    /** from, live in their room, invites to, live in theirs with the switch on; to's room hears pk_apply. */
    static void apply(ApiServer s, Store.UserRec from, Store.UserRec to) throws ApiError {
        if (!live(s, from)) throw new ApiError("not_live", "开播后才能邀请PK");
        if (to.uid == from.uid) throw new ApiError("param_err", "不能邀请自己");
        if (!live(s, to)) throw new ApiError("not_live", "对方未在直播");
        State st = state(s);
        long now = InfoApi.now();
        synchronized (st) {
            if (st.off.contains(to.uid)) throw new ApiError("pk_closed", "对方未开启好友PK邀请");
            Long sent = st.applies.get(from.uid + ":" + to.uid);
            if (sent != null && now - sent <= TIMEOUT) throw new ApiError("pk_applied", "已发出邀请，请等待对方回应");
            st.applies.put(from.uid + ":" + to.uid, now);
        }
        JSONObject data = new JSONObject(true);
        data.put("from_user", pkUser(s, from));
        data.put("to_user", pkUser(s, to));
        data.put("timeout", TIMEOUT);
        RoomApi.publish(s, s.store.rooms.get(to.uid), "pk_apply", data);
    }

    /** Removes the invitation from -> to; false when there is none or it has timed out. */
    private static boolean take(ApiServer s, Store.UserRec from, Store.UserRec to) {
        State st = state(s);
        synchronized (st) {
            Long sent = st.applies.remove(from.uid + ":" + to.uid);
            return sent != null && InfoApi.now() - sent <= TIMEOUT;
        }
    }

    private static boolean live(ApiServer s, Store.UserRec u) {
        Store.Room room = s.store.rooms.get(u.uid);
        return room != null && room.open && "live".equals(room.type);
    }

    private static JSONObject pkUser(ApiServer s, Store.UserRec u) {
        JSONObject o = new JSONObject(true);
        o.put("uid", String.valueOf(u.uid));
        o.put("nickname", u.nickname);
        o.put("avatar", u.avatar);
        o.put("live_level", String.valueOf(InfoApi.level(u.earned)));
        o.put("wealth_level", InfoApi.level(u.spent));
        o.put("room_cover", u.settings.getOrDefault("room_cover", u.avatar));
        o.put("room_server", s.broker.address);
        return o;
    }

    /** fav_list rows with each user's room (in_room, is_live) and, for one live now, the PK invite button. */
    static JSONArray withRooms(ApiServer s, JSONArray rows) {
        State st = state(s);
        for (Object o : rows) {
            JSONObject row = (JSONObject) o;
            Store.UserRec u = s.store.user(row.getIntValue("uid"));
            RoomApi.putRoomOf(s, row, u);
            boolean live = "1".equals(row.getString("is_live"));
            boolean open = !st.off.contains(u.uid);
            row.put("button_text", !live ? "" : open ? "邀请PK" : "未开启");
            row.put("button_click", live && open ? "1" : "0");
        }
        return rows;
    }
}
