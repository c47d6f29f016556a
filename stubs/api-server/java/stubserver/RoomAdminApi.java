package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the stand-in for the app's API server (see ApiServer): a room's admins. The anchor of a
 * room (its id is their uid) makes a user an admin with room/set-admin, and the same call takes
 * the role back (the app sends no direction); user/info's room_admin lists the admins of the
 * session user's own room, and is_admin tells whether a user is an admin of the room created_in_id.
 * The anchor and the admins moderate the room's other users: room/shut-up mutes one (the same call
 * lets them speak again), so that room/send and room/send-bullet refuse them, and room/kick puts one
 * out of the room and its seat, after which room/in refuses them for KICK_MINUTES.
 */
final class RoomAdminApi {

    /** How long a kicked user stays out of the room. */
    static final int KICK_MINUTES = 5;

    private RoomAdminApi() {
    }

    static void register(ApiServer s) {
        // Whether the user (uid, else the session user) is an admin of the room created_in_id.
        InfoApi.field("is_admin", (sv, r, me, t, o) -> {
            synchronized (sv.store) {
                Store.Room room = sv.store.rooms.get((int) r.num("created_in_id", 0));
                o.put("is_admin", room != null && room.admins.contains(t.uid) ? 1 : 0);
            }
        });
        InfoApi.field("room_admin", (sv, r, me, t, o) -> {
            JSONArray list = new JSONArray();
            synchronized (sv.store) {
                Store.Room room = sv.store.rooms.get(t.uid);
                if (room != null) {
                    long now = InfoApi.now();
                    for (int uid : room.admins) {
                        Store.UserRec u = sv.store.user(uid);
                        if (u == null) continue;
                        JSONObject a = InfoApi.profile(sv, u, now);
                        a.put("vip_data", StoreApi.vipData(u));
                        list.add(a);
                    }
                }
            }
            o.put("room_admin", list);
        });
        // What the session user may do to the user (uid) in the room created_in_id, and that user's state there.
        for (String name : new String[]{"can_shut_up", "can_kick", "can_invite_talk"}) {
            InfoApi.field(name, (sv, r, me, t, o) -> o.put(name, moderates(sv.store.rooms.get((int) r.num("created_in_id", 0)), me, t.uid)));
        }
        InfoApi.field("shut_up_state", (sv, r, me, t, o) -> {
            Store.Room room = sv.store.rooms.get((int) r.num("created_in_id", 0));
            o.put("shut_up_state", room != null && room.muted.contains(t.uid) ? 1 : 0);
        });
        InfoApi.field("room_in_talk", (sv, r, me, t, o) -> {
            Store.Room room = sv.store.rooms.get((int) r.num("created_in_id", 0));
            int[] seated = room == null ? new int[0] : VoiceRoomApi.seated(sv, room);
            o.put("room_in_talk", java.util.Arrays.stream(seated).anyMatch(uid -> uid == t.uid) ? 1 : 0);
        });
        s.route("room/shut-up", r -> {
            Store.Room room = openRoom(s, r);
            Store.UserRec u = moderated(s, room, r);
            boolean muted = room.muted.add(u.uid);
            if (!muted) room.muted.remove(u.uid);
            JSONObject data = new JSONObject(true);
            data.put("user", RoomApi.roomUser(u));
            data.put("text", u.nickname + (muted ? "被禁言" : "被解除禁言"));
            data.put("time", "0"); // minutes; a mute lasts until it is lifted
            RoomApi.publish(s, room, muted ? "room_set_shut_up" : "room_unset_shut_up", data);
            return new JSONObject();
        });
        s.route("room/kick", r -> {
            Store.Room room = openRoom(s, r);
            Store.UserRec u = moderated(s, room, r);
            if (!room.viewers.contains(u.uid)) throw new ApiError("not_in_room", "用户不在房间");
            room.kicked.put(u.uid, InfoApi.now() + KICK_MINUTES * 60L);
            JSONObject data = new JSONObject(true);
            data.put("user", RoomApi.roomUser(u));
            data.put("time", String.valueOf(KICK_MINUTES));
            RoomApi.publish(s, room, "room_kick", data);
            room.viewers.remove(u.uid);
            VoiceRoomApi.leave(s, room, u.uid);
            RoomApi.publishUsers(s, room);
            return new JSONObject();
        });
        s.route("room/set-admin", r -> {
            Store.UserRec me = r.me();
            synchronized (s.store) {
                if (r.num("id", 0) != me.uid) throw new ApiError("permission_denied", "只有主播可以设置管理员");
                Store.UserRec u = s.store.user((int) r.num("uid", 0));
                if (u == null) throw new ApiError("user_not_exist", "用户不存在");
                if (u.uid == me.uid) throw new ApiError("param_err", "不能设置自己为管理员");
                Store.Room room = s.store.rooms.computeIfAbsent(me.uid, Store.Room::new);
                boolean admin = !room.admins.remove(u.uid);
                if (admin) room.admins.add(u.uid);
                JSONObject o = new JSONObject();
                o.put("is_admin", admin ? 1 : 0);
                return o;
            }
        });
    }

    /** Whether me, the room's anchor or one of its admins, may mute, kick or invite uid there (never its anchor or themself). */
    private static boolean moderates(Store.Room room, Store.UserRec me, int uid) {
        return room != null && (me.uid == room.id || room.admins.contains(me.uid)) && uid != room.id && uid != me.uid;
    }

    private static Store.Room openRoom(ApiServer s, Req r) throws ApiError {
        Store.Room room = s.store.rooms.get((int) r.num("id", 0));
        if (room == null || !room.open) throw new ApiError("room_404", "直播已结束");
        return room;
    }

    /** The user (uid) the session user moderates in the room. */
    private static Store.UserRec moderated(ApiServer s, Store.Room room, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Store.UserRec u = s.store.user((int) r.num("uid", 0));
        if (u == null) throw new ApiError("user_not_exist", "用户不存在");
        if (!moderates(room, me, u.uid)) throw new ApiError("no_power", "没有权限");
        return u;
    }

    /** room/in: a user kicked from the room stays out until their time is up. */
    static void checkNotKicked(Store.Room room, int uid) throws ApiError {
        long left = room.kicked.getOrDefault(uid, 0L) - InfoApi.now();
        if (left > 0) throw new ApiError("room_kick", "你已被踢出房间，" + (left + 59) / 60 + "分钟内无法进入");
    }

    /** room/send and room/send-bullet: a muted user is not heard. */
    static void checkNotMuted(Store.Room room, int uid) throws ApiError {
        if (room.muted.contains(uid)) throw new ApiError("shut_up", "你已被禁言");
    }
}
